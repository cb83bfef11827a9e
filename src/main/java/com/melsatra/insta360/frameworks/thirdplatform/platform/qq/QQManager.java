/*
 * Connects the third-party platform layer to QQ: login and logout report success at once, and link
 * sharing goes through the Umeng helpers in ThirdPlatformUtils with SHARE_MEDIA.QQ. getInstance
 * has to be called first, because creating the singleton is what registers the QQ and Qzone app id
 * and secret with Umeng's PlatformConfig. During a link share a waiting dialog stays up until a
 * Umeng callback hides it and passes the outcome to the caller's listener.
 */
package com.melsatra.insta360.frameworks.thirdplatform.platform.qq;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.thirdplatform.IThirdPlatformApi;
import com.melsatra.insta360.frameworks.thirdplatform.ThirdPlatformUtils;
import com.melsatra.insta360.frameworks.thirdplatform.base.IThirdPlatform;
import com.melsatra.insta360.frameworks.thirdplatform.base.share.IThirdPlatformShare;
import com.melsatra.insta360.frameworks.util.FrameworksAppConstants;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

public class QQManager implements IThirdPlatform, IThirdPlatformShare {

    private static QQManager sInstance;
    private static Logger sLogger = Logger.getLogger(QQManager.class);

    public static QQManager getInstance() {
        // Only the first call builds the instance and sets the Umeng config, so the framework
        // config must be ready by then; later calls return the same object.
        if (sInstance == null) {
            sInstance = new QQManager();
            //设置QQ、QQZone平台的appID和appkey
            PlatformConfig.setQQZone(FrameworksApplication.getInstance().getFrameworksConfig().getQQAndQzoneAppId(), FrameworksApplication.getInstance().getFrameworksConfig().getQQAndQzoneAppSecret());
        }
        return sInstance;
    }

    @Override
    public void authWithPermission(Activity activity, IThirdPlatformApi.AuthType permission, IThirdPlatformApi.IAuthResultListener listener) {
        // A null listener makes this a no-op; otherwise success is reported synchronously,
        // whatever permission is asked for.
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
        // Answers true for any permission, in line with authWithPermission reporting success.
        return true;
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
        ThirdPlatformUtils.umengShareLink(activity, shareParams, SHARE_MEDIA.QQ, new UMShareListener() {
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
                // The Throwable is only printed; the caller gets the QQ link-share error code with
                // -1 and an empty message instead.
                sLogger.e("Share link fail!");
                t.printStackTrace();
                ThirdPlatformUtils.hideUmengDialog();
                if (shareResultListener != null) {
                    shareResultListener.onFail(FrameworksAppConstants.ErrorCode.THIRDPARTY_QQ_SHARE_LINK_FAIL, -1, "");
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
        // The dialog is shown after the request is handed to Umeng, and each of the three
        // callbacks above hides it before notifying the listener.
        ThirdPlatformUtils.showUmengDialog();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The host Activity has to route its results here for them to reach the Umeng helper.
        ThirdPlatformUtils.umengOnActivityResult(requestCode, resultCode, data);
    }
}
