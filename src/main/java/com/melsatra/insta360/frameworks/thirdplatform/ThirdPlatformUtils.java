/*
 * Helpers around the Umeng social SDK: a validated link share, showing or hiding the SDK's shared
 * authorization dialog, passing activity results to UMShareAPI, and a random float within a range.
 */
package com.melsatra.insta360.frameworks.thirdplatform;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.melsatra.insta360.frameworks.R;
import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.log.Logger;
import com.umeng.socialize.Config;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.utils.SocializeUtils;

import java.util.Random;

public class ThirdPlatformUtils {
    private static final Logger sLogger = Logger.getLogger(ThirdPlatformUtils.class);

    /**
     * @param activity 当前页面activity的上下文，目前是用于展示前台的ui
     * @param params   直播或者分享的信息对象
     * @param platform 要分享到的平台
     * @param listener 分享结果的回调，不需要可以传null
     */
    public static void umengShareLink(Activity activity, IThirdPlatformApi.ShareLinkParams params, SHARE_MEDIA platform, UMShareListener listener) {
        // The checks run in this order, and each failure only logs and returns without calling the
        // listener. The thumbnail is decoded before the platform, url, text and title checks, so
        // decoding happens even when a later check rejects the share.
        if (params == null) {
            sLogger.e("Umeng shareLinkParams is null");
            return;
        }
        // decodeFile yields null for a missing or undecodable path, and in that case the bundled
        // icon drawable is used.
        Bitmap bmp = BitmapFactory.decodeFile(params.mThumbnailPath);
        if (bmp == null) {
            bmp = BitmapFactory.decodeResource(FrameworksApplication.getInstance().getResources(), R.drawable.icon);
        }
        if (platform == null) {
            sLogger.e("Umeng share link shareMedia can not be null!");
            return;
        }
        if (TextUtils.isEmpty(params.mUrl)) {
            sLogger.e("Umeng share link url can not be null!");
            return;
        }
        if (TextUtils.isEmpty(params.mText)) {
            sLogger.e("Umeng share link text can not be null!");
            return;
        }
        if (TextUtils.isEmpty(params.mTitle)) {
            sLogger.e("Umeng share link title can not be null!");
            return;
        }

        UMImage image = new UMImage(activity, bmp);
        ShareAction shareAction = new ShareAction(activity).setPlatform(platform).withMedia(image).withTargetUrl(params.mUrl).withText(params.mText).withTitle(params.mTitle);
        // Without a listener the share still runs, only with no callback.
        if (listener != null) {
            shareAction.setCallback(listener);
        }
        shareAction.share();
    }

    /**
     * 隐藏友盟的正在授权 dialog
     */
    public static void hideUmengDialog() {
        // Acts only when the dialog exists and is showing, so repeated calls do nothing.
        if (Config.dialog != null && Config.dialog.isShowing()) {
            SocializeUtils.safeCloseDialog(Config.dialog);
        }
    }

    /**
     * 显示友盟的正在授权 dialog
     */
    public static void showUmengDialog() {
        if (Config.dialog != null && !Config.dialog.isShowing()) {
            SocializeUtils.safeShowDialog(Config.dialog);
        }
    }

    /**
     * Passes the three values unchanged to the UMShareAPI obtained for the application context.
     */
    public static void umengOnActivityResult(int requestCode, int resultCode, Intent data) {
        UMShareAPI.get(FrameworksApplication.getInstance()).onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 获取一个范围内的随机float
     *
     * @param min 最小值
     * @param max 最大值
     * @return 返回一个[min, max)范围内的随机float
     */
    public static float getRandromProgress(float min, float max) {
        // nextFloat lies in [0, 1) and is scaled by the span, then shifted by min. For example,
        // min 0.2, max 0.8 and nextFloat 0.5 give 0.5 * 0.6 + 0.2 = 0.5. A new Random is created
        // on every call.
        return new Random().nextFloat() * (max - min) + min;
    }
}
