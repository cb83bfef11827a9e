/*
 * Connects the third-party platform layer to Qzone by two routes: file sharing calls the Tencent
 * SDK directly with a parameter Bundle and maps its IUiListener callbacks onto the caller's
 * listener, while link sharing goes through the Umeng helpers in ThirdPlatformUtils with
 * SHARE_MEDIA.QZONE and a waiting dialog. getInstance has to run first, since creating the
 * singleton is what registers the shared QQ and Qzone app id and secret with Umeng. Login reports
 * success at once, yet hasPermission and isAuth both answer false.
 */
package com.melsatra.insta360.frameworks.thirdplatform.platform.qzone;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.thirdplatform.IThirdPlatformApi;
import com.melsatra.insta360.frameworks.thirdplatform.ThirdPlatformUtils;
import com.melsatra.insta360.frameworks.thirdplatform.base.IThirdPlatform;
import com.melsatra.insta360.frameworks.thirdplatform.base.share.IThirdPlatformShare;
import com.melsatra.insta360.frameworks.util.FrameworksAppConstants;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

public class QzoneManager implements IThirdPlatform, IThirdPlatformShare {

    private static final Logger sLogger = Logger.getLogger(QzoneManager.class);
    private static QzoneManager sInstance;

    /**
     * Private, so getInstance is the only way to obtain the object.
     */
    private QzoneManager() {

    }

    public static QzoneManager getInstance() {
        // Only the first call builds the instance and registers the same app id and secret that
        // QQManager uses; the framework config must be loaded before this.
        if (sInstance == null) {
            sInstance = new QzoneManager();
            //设置QQ、QQZone平台的appID和appkey
            PlatformConfig.setQQZone(FrameworksApplication.getInstance().getFrameworksConfig().getQQAndQzoneAppId(), FrameworksApplication.getInstance().getFrameworksConfig().getQQAndQzoneAppSecret());
        }
        return sInstance;
    }

    @Override
    public void authWithPermission(Activity activity, IThirdPlatformApi.AuthType permission, IThirdPlatformApi.IAuthResultListener listener) {
        // A null listener makes this a no-op; otherwise success is reported synchronously for any
        // permission.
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
        // Unlike QQManager, this answers false even after authWithPermission has reported success.
        return false;
    }

    @Override
    public boolean isAuth() {
        return false;
    }

    @Override
    public void getProfileInfo(IThirdPlatformApi.IGetProfileResultListener listener) {

    }

    @Override
    public void handleIntent(Intent intent) {

    }

    @Override
    public void cancelAuth(IThirdPlatformApi.ICancelAuthResultListener listener) {

    }

    @Override
    public boolean shareAsResourceWithActivityCallback() {
        return true;
    }

    @Override
    public void shareAsResources(Activity activity, IThirdPlatformApi.ShareResourcesParams shareParams, IThirdPlatformApi.IShareResultListener shareResultListener) {

        // Every value goes into a Bundle keyed by names the Tencent SDK reads; shareParams is
        // dereferenced without a check, so it must not be null, and req_type and cflag are sent as
        // the same fixed numbers on every call.
        Bundle bundle = new Bundle();
        //这个参数需要时本地图片的有效路径
        bundle.putString("imageLocalUrl", shareParams.mFilePath);
        bundle.putString("appName", FrameworksApplication.getInstance().getFrameworksConfig().getAppName());
        bundle.putInt("req_type", 5);
        bundle.putInt("cflag", 1);

        // A new Tencent client is created on each call from the shared app id and the current
        // Activity; none is kept between shares.
        Tencent mTencent = Tencent.createInstance(FrameworksApplication.getInstance().getFrameworksConfig().getQQAndQzoneAppId(), activity);
        // The outcome arrives only through this IUiListener, and each callback checks the caller's
        // listener for null before forwarding.
        mTencent.shareToQQ(activity, bundle , new IUiListener() {
            @Override
            public void onCancel() {
                if (shareResultListener != null) {
                    shareResultListener.onCancel();
                }
            }

            @Override
            public void onComplete(Object result) {
                if (shareResultListener != null) {
                    shareResultListener.onSuccess();
                }
            }

            @Override
            public void onError(UiError error) {
                if (shareResultListener != null) {
                    // Unlike the link path, the SDK's own error code and message reach the caller
                    // alongside the Qzone share error code.
                    shareResultListener.onFail(FrameworksAppConstants.ErrorCode.THIRDPARTY_QZONE_SHARE_FAIL, error.errorCode, error.errorMessage);
                }
            }
        });
    }

    @Override
    public void stopShare() {

    }

    @Override
    public void shareAsLink(Activity activity, IThirdPlatformApi.ShareLinkParams shareParams, IThirdPlatformApi.IShareResultListener shareResultListener) {
        // Same flow as QQManager.shareAsLink, differing only in the QZONE media type and the Qzone
        // link-share error code on failure.
        ThirdPlatformUtils.umengShareLink(activity, shareParams, SHARE_MEDIA.QZONE, new UMShareListener() {
            @Override
            public void onResult(SHARE_MEDIA platform) {
                sLogger.d("Share link success");
                ThirdPlatformUtils.hideUmengDialog();
                if (shareResultListener != null) {
                    shareResultListener.onSuccess();
                }
            }

            @Override
            public void onError(SHARE_MEDIA platform, Throwable t) {
                sLogger.e("Share link fail!");
                t.printStackTrace();
                ThirdPlatformUtils.hideUmengDialog();
                if (shareResultListener != null) {
                    shareResultListener.onFail(FrameworksAppConstants.ErrorCode.THIRDPARTY_QZONE_SHARE_LINK_FAIL, -1, "");
                }
            }

            @Override
            public void onCancel(SHARE_MEDIA platform) {
                sLogger.d("Share link cancel");
                ThirdPlatformUtils.hideUmengDialog();
                if (shareResultListener != null) {
                    shareResultListener.onCancel();
                }
            }
        });
        // Shown after the request is handed to Umeng; every callback above hides it before telling
        // the listener.
        ThirdPlatformUtils.showUmengDialog();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the Umeng helper gets these results; the Tencent file share reports through its own
        // IUiListener instead.
        ThirdPlatformUtils.umengOnActivityResult(requestCode, resultCode, data);
    }
}
