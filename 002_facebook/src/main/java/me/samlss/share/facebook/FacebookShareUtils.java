package me.samlss.share.facebook;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import com.facebook.FacebookSdk;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareHashtag;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.model.ShareVideo;
import com.facebook.share.model.ShareVideoContent;

import java.util.List;

import me.samlss.share.base.ShareCallback;
import me.samlss.share.base.ShareCallbackManager;

/**
 * Static helpers that build Facebook share content and hand it to FacebookShareActivity, which
 * reports the outcome to the given callback.
 */
public final class FacebookShareUtils {
    private FacebookShareUtils(){}

    /**
     * 初始化Facebook Sdk
     *
     * @param appId 创建app时生成的id
     * @param application 全局上下文
     */
    public static void initialize(String appId, Application application){
        // Only the first call takes effect, so a later call with another appId is ignored.
        if(!FacebookSdk.isInitialized()){
            FacebookSdk.setApplicationId(appId);
            FacebookSdk.sdkInitialize(application);
        }
    }

    /**
     * 分享链接
     *
     * @param context Activity上下文
     * @param contentUrl 分享链接地址
     * @param hashTag 分享标签, 以#开头
     * @param callback 分享回调
     */
    public static void shareLink(Context context, Uri contentUrl, String hashTag, ShareCallback callback){
        // Same as the full overload with no quote.
        shareLink(context, contentUrl, null, hashTag, callback);
    }

    /**
     * 分享链接
     *
     * @param context Activity上下文
     * @param contentUrl 分享链接地址
     * @param quote 引用
     * @param hashTag 分享标签, 以#开头
     * @param callback 分享回调
     */
    public static void shareLink(Context context, Uri contentUrl, String quote, String hashTag, ShareCallback callback){
        ShareLinkContent.Builder builder = new ShareLinkContent.Builder()
                .setContentUrl(contentUrl)
                .setQuote(quote);

        // A null or empty tag leaves the content without a hashtag; the other share methods follow
        // the same rule.
        if(!TextUtils.isEmpty(hashTag)){
            builder.setShareHashtag(new ShareHashtag.Builder().setHashtag(hashTag).build());
        }

        showShareDialog(context, builder.build(), callback);
    }

    /**
     * 分享图片
     *
     * @param context Activity上下文
     * @param bitmap 分享的图片
     * @param hashTag 分享标签, 以#开头
     * @param callback 分享回调
     */
    public static void shareImage(Context context, Bitmap bitmap, String hashTag, ShareCallback callback){
        SharePhoto photo = new SharePhoto.Builder().setBitmap(bitmap).build();
        SharePhotoContent.Builder builder = new SharePhotoContent.Builder().addPhoto(photo);

        if(!TextUtils.isEmpty(hashTag)){
            builder.setShareHashtag(new ShareHashtag.Builder().setHashtag(hashTag).build());
        }

        showShareDialog(context, builder.build(), callback);
    }

    /**
     * 分享图片
     *
     * @param context Activity上下文
     * @param diskUri 磁盘上的图片uri
     * @param hashTag 分享标签, 以#开头
     * @param callback 分享回调
     */
    public static void shareImage(Context context, Uri diskUri, String hashTag, ShareCallback callback){
        SharePhoto photo = new SharePhoto.Builder().setImageUrl(diskUri).build();
        SharePhotoContent.Builder builder = new SharePhotoContent.Builder().addPhoto(photo);

        if(!TextUtils.isEmpty(hashTag)){
            builder.setShareHashtag(new ShareHashtag.Builder().setHashtag(hashTag).build());
        }

        showShareDialog(context, builder.build(), callback);
    }

    /**
     * 分享多张图片
     *
     * @param context Activity上下文
     * @param bitmaps 分享的图片列表
     * @param hashTag 分享标签, 以#开头
     * @param callback 分享回调
     */
    public static void shareImages(Context context, List<Bitmap> bitmaps, String hashTag, ShareCallback callback){
        SharePhotoContent.Builder builder = new SharePhotoContent.Builder();

        // A null list builds content with no photos.
        if(bitmaps != null){
            for(Bitmap bitmap : bitmaps){
                SharePhoto photo = new SharePhoto.Builder().setBitmap(bitmap).build();
                builder.addPhoto(photo);
            }
        }

        if(!TextUtils.isEmpty(hashTag)){
            builder.setShareHashtag(new ShareHashtag.Builder().setHashtag(hashTag).build());
        }

        showShareDialog(context, builder.build(), callback);
    }

    /**
     * 分享视频
     *
     * @param context  Activity上下文
     * @param videoUri 分享视频的uri
     * @param hashTag  分享标签, 以#开头
     * @param callback 分享回调
     */
    public static void shareVideo(Context context, Uri videoUri, String hashTag, ShareCallback callback){
        ShareVideo video = new ShareVideo.Builder().setLocalUrl(videoUri).build();
        ShareVideoContent.Builder builder = new ShareVideoContent.Builder().setVideo(video);

        if(!TextUtils.isEmpty(hashTag)){
            builder.setShareHashtag(new ShareHashtag.Builder().setHashtag(hashTag).build());
        }

        showShareDialog(context, builder.build(), callback);
    }

    /**
     * 显示分享对话框
     * @param context Activity上下文
     * @param shareContent 分享的内容
     * @param callback 分享回调
     */
    private static void showShareDialog(Context context, ShareContent shareContent, ShareCallback callback){
        // The callback is stored under the content's hash code, and the same value is sent as its
        // own extra, so the activity finds and later removes exactly this entry.
        ShareCallbackManager.get().put(shareContent.hashCode(), callback);

        Intent intent = new Intent(context, FacebookShareActivity.class);
        intent.putExtra(FacebookShareActivity.KEY_SHARE_CONTENT, shareContent);
        intent.putExtra(FacebookShareActivity.KEY_SHARE_CONTENT_CALLBACK_UNIQUE_KEY, shareContent.hashCode());
        // Needed when the context is not an Activity, since starting an activity from another
        // context without a new task fails.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
