/*
 * Drives FacebookShareUtils under Robolectric and plays Facebook's side by hand. Each share call
 * starts FacebookShareActivity, startedActivity builds that activity from the recorded intent, and
 * answer feeds a protocol result back to the dialog it opened. The shared callback writes each
 * outcome into outcome, so a test reads the order of answers as one string. Link shares go to the
 * SDK's own dialog. Image and video shares reach the Facebook app only after installFacebookApp;
 * without it the activity finishes at once and drops its callback.
 */
package me.samlss.share.facebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;

import com.facebook.FacebookActivity;
import com.facebook.FacebookContentProvider;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.internal.NativeProtocol;
import com.facebook.katana.FacebookAppStandIn;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import me.samlss.share.base.ShareCallback;
import me.samlss.share.base.ShareCallbackManager;

@RunWith(RobolectricTestRunner.class)
public class FacebookShareTest {
    private static final String APP_ID = "1234567890";
    /**
     * Attachment URIs handed to the Facebook app must carry this authority, made of the provider
     * prefix and APP_ID, and photosAnswered checks each photo against it.
     */
    private static final String ATTACHMENTS_AUTHORITY = "com.facebook.app.FacebookContentProvider" + APP_ID;
    private static final Uri LINK = Uri.parse("https://example.com/page");

    private final Application app = RuntimeEnvironment.getApplication();
    private final Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
    private final StringBuilder outcome = new StringBuilder();
    private final ShareCallback callback = new ShareCallback() {
        @Override public void onSuccess() { outcome.append("success "); }
        @Override public void onCancel() { outcome.append("cancel "); }
        // No space follows the message, so an error that ends a run leaves text like "success
        // cancel Network down".
        @Override public void onError(Throwable throwable) { outcome.append(throwable.getMessage()); }
    };
    /**
     * Set anew by each startedActivity call, and answer then reaches the same activity through it.
     */
    private ActivityController<FacebookShareActivity> controller;

    @Before
    public void setUp() {
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET);
        // The SDK's background work runs at once, but for its app events, which wait for Google's ad service.
        FacebookSdk.setAutoLogAppEventsEnabled(false);
        // Running each task inline finishes the SDK's work before the next statement, so the tests
        // need no waiting.
        FacebookSdk.setExecutor(Runnable::run);
        FacebookShareUtils.initialize(APP_ID, app);
        // The SDK caches the Facebook app's versions: look again on this test's device.
        NativeProtocol.updateAllAvailableProtocolVersionsAsync();
    }

    private FacebookShareActivity startedActivity() {
        // getNextStartedActivity takes the intent off the record, so each call builds the activity
        // for the next share in order.
        controller = Robolectric.buildActivity(FacebookShareActivity.class, shadowOf(app).getNextStartedActivity());
        return controller.create().get();
    }

    /** Feeds Facebook's answer to the dialog that the share started, and returns that dialog's intent. */
    private Intent answer(String completionGesture, FacebookException error) {
        IntentForResult dialog = shadowOf(startedActivity()).getNextStartedActivityForResult();
        assertEquals(64207, dialog.requestCode);
        Bundle results = new Bundle();
        results.putString(NativeProtocol.RESULT_ARGS_DIALOG_COMPLETION_GESTURE_KEY, completionGesture);
        // The result intent carries the gesture and the error, and the tests below map post to
        // onSuccess, cancel to onCancel and an error to onError with its message.
        shadowOf(controller.get()).receiveResult(dialog.intent, Activity.RESULT_OK,
                NativeProtocol.createProtocolResultIntent(dialog.intent, results, error));
        // Every answer must finish the activity, whatever the outcome.
        assertTrue(controller.get().isFinishing());
        return dialog.intent;
    }

    @Test
    public void initializeKeepsTheFirstAppId() {
        assertTrue(FacebookSdk.isInitialized());
        assertEquals(APP_ID, FacebookSdk.getApplicationId());
        // A second initialize with another id is ignored, so setUp's APP_ID stays in force.
        FacebookShareUtils.initialize("999", app);
        assertEquals(APP_ID, FacebookSdk.getApplicationId());
    }

    @Test
    public void shareLinkReachesTheFeedDialogAndRelaysEachAnswer() {
        FacebookShareUtils.shareLink(app, LINK, "a quote", "#tag", callback);
        Intent dialog = answer("post", null);
        assertEquals(FacebookActivity.class.getName(), dialog.getComponent().getClassName());
        Bundle params = NativeProtocol.getMethodArgumentsFromIntent(dialog).getBundle("params");
        assertEquals(LINK.toString(), params.getString("link"));
        assertEquals("a quote", params.getString("quote"));
        assertEquals("#tag", params.getString("hashtag"));

        // The overload without a hashtag, given a null quote and then an empty one, still reaches
        // a dialog in both cases.
        FacebookShareUtils.shareLink(app, LINK, null, callback);
        answer("cancel", null);
        FacebookShareUtils.shareLink(app, LINK, "", callback);
        answer(null, new FacebookException("Network down"));
        // Three shares get three answers in order: post, cancel, then the error's message.
        assertEquals("success cancel Network down", outcome.toString());
    }

    @Test
    public void withoutFacebookAppAnImageCanNotShowAndTheCallbackIsDropped() {
        FacebookShareUtils.shareImage(app, bitmap, "#tag", callback);
        // Peeking leaves the intent on the record for startedActivity, while the key tells which
        // entry of ShareCallbackManager belongs to this share; -1 means the extra is missing.
        int key = shadowOf(app).peekNextStartedActivity()
                .getIntExtra(FacebookShareActivity.KEY_SHARE_CONTENT_CALLBACK_UNIQUE_KEY, -1);
        assertTrue(startedActivity().isFinishing());
        // With no Facebook app installed, the image can not be shown, and onError gets this
        // message.
        assertEquals("Can not show share dialog.", outcome.toString());
        controller.destroy();
        // Destroying the activity removes its callback from the manager.
        assertNull(ShareCallbackManager.get().get(key));

        // An intent without extras also makes the activity finish during create.
        assertTrue(Robolectric.buildActivity(FacebookShareActivity.class, new Intent()).create().get().isFinishing());
    }

    /** Installs the Facebook app, and the attachment provider as the using app's manifest declares it. */
    private void installFacebookApp() {
        // The SDK keeps the app of its first initialisation as the caller.
        FacebookAppStandIn.install(FacebookSdk.getApplicationContext());
        ProviderInfo provider = shadowOf(app.getPackageManager())
                .addProviderIfNotPresent(new ComponentName(app, FacebookContentProvider.class));
        // The provider is registered under the authority that the using app's manifest would
        // declare, which matches ATTACHMENTS_AUTHORITY.
        provider.authority = ATTACHMENTS_AUTHORITY;
        shadowOf(app.getPackageManager()).addOrUpdateProvider(provider);
        // Rechecks the Facebook app's protocol versions now that it is installed, since the SDK
        // caches them.
        NativeProtocol.updateAllAvailableProtocolVersionsAsync();
    }

    /** Answers the Facebook app, and returns what the share carried to it. */
    private Bundle answerFacebookApp(String completionGesture) {
        Intent intent = answer(completionGesture, null);
        assertEquals("com.facebook.katana", intent.getPackage());
        Bundle args = NativeProtocol.getMethodArgumentsFromIntent(intent);
        assertEquals("#tag", args.getString("HASHTAG"));
        return args;
    }

    /** Answers the Facebook app with success, and returns the photos that it got, each an attachment. */
    private List<String> photosAnswered() {
        // The photo list comes back under PHOTOS, and each entry must be a content URI of the
        // attachment provider.
        List<String> photos = answerFacebookApp("post").getStringArrayList("PHOTOS");
        for (String photo : photos) {
            assertTrue(photo, photo.startsWith("content://" + ATTACHMENTS_AUTHORITY + "/"));
        }
        return photos;
    }

    @Test
    public void imageFromBitmapAndFileReachesTheFacebookApp() throws IOException {
        installFacebookApp();
        FacebookShareUtils.shareImage(app, bitmap, "#tag", callback);
        assertEquals(1, photosAnswered().size());

        // A PNG written to the cache directory gives shareImage's Uri overload a real file URI.
        File file = new File(app.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        FacebookShareUtils.shareImage(app, Uri.fromFile(file), "#tag", callback);
        assertEquals(1, photosAnswered().size());
        assertEquals("success success ", outcome.toString());
    }

    @Test
    public void imagesReachTheFacebookApp() {
        installFacebookApp();
        FacebookShareUtils.shareImages(app, Arrays.asList(bitmap, bitmap), "#tag", callback);
        // Two bitmaps yield two attachments in a single share and a single success.
        assertEquals(2, photosAnswered().size());
        assertEquals("success ", outcome.toString());
    }

    @Test
    public void videoReachesTheFacebookApp() {
        installFacebookApp();
        Uri video = Uri.parse("content://media/external/video/media/1");
        FacebookShareUtils.shareVideo(app, video, "#tag", callback);
        // The video URI reaches the app unchanged under VIDEO, and the cancel gesture reaches
        // onCancel.
        assertEquals(video.toString(), answerFacebookApp("cancel").getString("VIDEO"));
        assertEquals("cancel ", outcome.toString());
    }
}
