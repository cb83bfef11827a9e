/*
 * Connects the third-party platform layer to Twitter, sharing links by opening a TweetComposer
 * prefilled with the title, the URL and, when a thumbnail path is given, that image. With a
 * thumbnail, MediaScannerConnection scans the file first and the composer is built inside the scan
 * callback from the Uri it hands back; without one the composer is built at once. Either way the
 * listener hears success as soon as the composer is shown, not when a tweet is posted. Creating
 * the singleton registers the Twitter id and secret with Umeng's PlatformConfig.
 */
package com.melsatra.insta360.frameworks.thirdplatform.platform.twitter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;

import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.thirdplatform.IThirdPlatformApi;
import com.melsatra.insta360.frameworks.thirdplatform.base.IThirdPlatform;
import com.melsatra.insta360.frameworks.thirdplatform.base.share.IThirdPlatformShare;
import com.melsatra.insta360.frameworks.util.FrameworksAppConstants;
import com.twitter.sdk.android.tweetcomposer.TweetComposer;
import com.umeng.socialize.PlatformConfig;

import java.net.MalformedURLException;
import java.net.URL;

public class TwitterManager implements IThirdPlatform, IThirdPlatformShare {

    private static TwitterManager sInstance;
    private static Logger sLogger = Logger.getLogger(TwitterManager.class);

    public static TwitterManager getInstance() {
        // Only the first call builds the instance and sets the Umeng config, so the framework
        // config has to be ready by then.
        if (sInstance == null) {
            sInstance = new TwitterManager();
            //设置Twitter平台的appID和appkey
            PlatformConfig.setTwitter(FrameworksApplication.getInstance().getFrameworksConfig().getTwitterId(), FrameworksApplication.getInstance().getFrameworksConfig().getTwitterSecret());
        }
        return sInstance;
    }

    @Override
    public void authWithPermission(Activity activity, IThirdPlatformApi.AuthType permission, IThirdPlatformApi.IAuthResultListener listener) {
        // A null listener makes this a no-op; otherwise success is reported synchronously.
        if (listener == null) {
            return;
        }
        //模拟已登录
        listener.onSuccess();
    }

    @Override
    public void updateToken(Context context, IThirdPlatformApi.IUpdateTokenResultListener listener) {

    }

    @Override
    public boolean hasPermission(IThirdPlatformApi.AuthType permission) {
        // Answers false for every permission even though isAuth answers true and
        // authWithPermission reports success.
        return false;
    }

    @Override
    public boolean isAuth() {
        return true;
    }

    @Override
    public void getProfileInfo(IThirdPlatformApi.IGetProfileResultListener listener) {

    }

    @Override
    public void handleIntent(Intent intent) {

    }

    @Override
    public void cancelAuth(IThirdPlatformApi.ICancelAuthResultListener listener) {
        // Logout needs no platform call; a non-null listener is simply told it succeeded.
        if (listener == null) {
            return;
        }
        listener.onSuccess();
    }

    @Override
    public boolean shareAsResourceWithActivityCallback() {
        return false;
    }

    @Override
    public void shareAsResources(Activity activity, IThirdPlatformApi.ShareResourcesParams shareParams, IThirdPlatformApi.IShareResultListener shareResultListener) {

    }

    @Override
    public void stopShare() {

    }

    @Override
    public void shareAsLink(Activity activity, IThirdPlatformApi.ShareLinkParams shareParams, IThirdPlatformApi.IShareResultListener shareResultListener) {
        // A null thumbnail path skips the scan entirely and the composer carries only text and
        // link.
        if (shareParams.mThumbnailPath != null) {
            // 获取缩略图的content Uri
            MediaScannerConnection.scanFile(activity, new String[]{shareParams.mThumbnailPath}, null, (String path, Uri uri) -> {

                TweetComposer.Builder builder = new TweetComposer.Builder(activity);
                builder.text(shareParams.mTitle);
                // If the scan yields no Uri, the composer still opens, just without an image,
                // rather than the share failing.
                if (uri != null) {
                    builder.image(uri);
                }

                try {
                    // A URL that java.net.URL cannot parse ends the share here: the listener gets
                    // the malformed-URL error code and the composer is never shown.
                    builder.url(new URL(shareParams.mUrl));
                } catch (MalformedURLException e) {
                    sLogger.e("share link fail for MalformedURLException");
                    e.printStackTrace();
                    if (shareResultListener != null) {
                        shareResultListener.onFail(FrameworksAppConstants.ErrorCode.THIRDPARTY_TWITTER_SHARE_LINK_FAIL_FOR_MALFORM_URL_EXCEPTION, -1, "");
                    }
                    return;
                }

                builder.show();

                // Reported right after the composer opens; whether the user actually posts is not
                // observed.
                if (shareResultListener != null) {
                    shareResultListener.onSuccess();
                }
            });
        } else {
            // Same steps as the scan callback minus the image, run directly on the calling thread.
            TweetComposer.Builder builder = new TweetComposer.Builder(activity);
            builder.text(shareParams.mTitle);

            try {
                builder.url(new URL(shareParams.mUrl));
            } catch (MalformedURLException e) {
                sLogger.e("share link fail for MalformedURLException");
                e.printStackTrace();
                if (shareResultListener != null) {
                    shareResultListener.onFail(FrameworksAppConstants.ErrorCode.THIRDPARTY_TWITTER_SHARE_LINK_FAIL_FOR_MALFORM_URL_EXCEPTION, -1, "");
                }
                return;
            }

            builder.show();

            if (shareResultListener != null) {
                shareResultListener.onSuccess();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
