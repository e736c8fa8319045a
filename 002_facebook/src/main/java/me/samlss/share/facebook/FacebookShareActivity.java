/*
 * Shows a Facebook share dialog for content passed in through the launching Intent, and reports
 * the outcome to a callback. The callback is not in the Intent; it is looked up in
 * ShareCallbackManager by an int key that is also in the Intent, so the caller must store it under
 * that key before starting the activity. The dialog result comes back through onActivityResult,
 * which passes it to the SDK's CallbackManager and then finishes. onDestroy drops the stored
 * callback on every exit path.
 */
package me.samlss.share.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;
import com.facebook.share.widget.ShareDialog;

import me.samlss.share.base.ShareCallback;
import me.samlss.share.base.ShareCallbackManager;

public class FacebookShareActivity extends Activity {

    public static final String KEY_SHARE_CONTENT_CALLBACK_UNIQUE_KEY = "key_hash_code";
    public static final String KEY_SHARE_CONTENT = "key_content";

    private CallbackManager mCallbackManager;
    private ShareCallback mCallback;

    private ShareContent mShareContent;
    private int mContentHashCode;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mShareContent = getIntent().getParcelableExtra(KEY_SHARE_CONTENT);
        // Defaults to -1 when the extra is absent, so the callback lookup may return null and
        // every callback path is then skipped.
        mContentHashCode = getIntent().getIntExtra(KEY_SHARE_CONTENT_CALLBACK_UNIQUE_KEY, -1);

        // With no content there is nothing to share; onDestroy still removes the key.
        if (mShareContent == null) {
            finish();
            return;
        }

        handleShareDialog();
    }

    private void handleShareDialog() {
        ShareDialog shareDialog = new ShareDialog(this);
        mCallback = ShareCallbackManager.get().get(mContentHashCode);

        // When the SDK cannot show this content, the error is reported at once and the activity
        // finishes instead of staying open with no dialog.
        if(!shareDialog.canShow(mShareContent)){
            if(mCallback != null){
                mCallback.onError(new FacebookException("Can not show share dialog."));
            }
            finish();
            return;
        }

        // mCallbackManager stays null without a callback, which is why onActivityResult checks it
        // before forwarding.
        if (mCallback != null) {
            mCallbackManager = CallbackManager.Factory.create();

            shareDialog.registerCallback(mCallbackManager,
                    new FacebookCallback<Sharer.Result>() {
                @Override
                public void onSuccess(Sharer.Result result) {
                    if(mCallback != null){
                        mCallback.onSuccess();
                    }
                }

                @Override
                public void onCancel() {
                    if(mCallback != null){
                        mCallback.onCancel();
                    }
                }

                @Override
                public void onError(FacebookException error) {
                    if(mCallback != null){
                        mCallback.onError(error);
                    }
                }
            });
        }

        shareDialog.show(mShareContent, ShareDialog.Mode.AUTOMATIC);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (mCallbackManager != null) {
            // Forwarding lets the SDK call the registered FacebookCallback before finish runs.
            mCallbackManager.onActivityResult(requestCode, resultCode, data);
        }

        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ShareCallbackManager.get().remove(mContentHashCode);
    }
}
