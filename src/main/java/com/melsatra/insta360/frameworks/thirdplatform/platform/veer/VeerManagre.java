/*
 * Adapts the VeeR share library to the app's third-party platform interfaces through one shared
 * instance. No real authorization exchange happens: the permission and auth checks always report
 * true, and auth or cancel requests report success at once. The only working path is resource
 * sharing, which passes the file path to VeeRShareLib.shareToVeeR and turns its boolean result
 * into a share listener callback. Link sharing, token update, profile lookup, intent and
 * activity-result handling and stopping do nothing.
 */
package com.melsatra.insta360.frameworks.thirdplatform.platform.veer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.thirdplatform.IThirdPlatformApi;
import com.melsatra.insta360.frameworks.thirdplatform.base.IThirdPlatform;
import com.melsatra.insta360.frameworks.thirdplatform.base.share.IThirdPlatformShare;
import com.melsatra.insta360.frameworks.util.FrameworksAppConstants;
import com.garsavo.sdk.share.VeeRShareLib;

public class VeerManagre implements IThirdPlatform, IThirdPlatformShare {

    private static Logger sLogger = Logger.getLogger(VeerManagre.class);

    private static VeerManagre sInstance;

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static VeerManagre getInstance() {
        if (sInstance == null) {
            sInstance = new VeerManagre();
        }

        return sInstance;
    }

    @Override
    public void authWithPermission(Activity activity, IThirdPlatformApi.AuthType authType, IThirdPlatformApi.IAuthResultListener authResultListener) {
        // A null listener is allowed. Success is reported before this method returns, whatever the
        // auth type.
        if (authResultListener != null) {
            authResultListener.onSuccess();
        }
    }

    @Override
    public boolean hasPermission(IThirdPlatformApi.AuthType authType) {
        return true;
    }

    @Override
    public boolean isAuth() {
        return true;
    }

    @Override
    public void cancelAuth(IThirdPlatformApi.ICancelAuthResultListener cancelAuthResultListener) {
        if (cancelAuthResultListener != null) {
            cancelAuthResultListener.onSuccess();
        }
    }

    @Override
    public void updateToken(Context context, IThirdPlatformApi.IUpdateTokenResultListener updateTokenResultListener) {
        // hightlight: 不支持
    }

    @Override
    public void getProfileInfo(IThirdPlatformApi.IGetProfileResultListener getProfileResultListener) {
        // hightlight: 不支持
    }

    @Override
    public boolean shareAsResourceWithActivityCallback() {
        return true;
    }

    @Override
    public void shareAsResources(Activity activity, IThirdPlatformApi.ShareResourcesParams shareResourcesParams, IThirdPlatformApi.IShareResultListener shareResultListener) {
        // shareResourcesParams must be non-null because its mFilePath is read directly. The
        // outcome is known when shareToVeeR returns, and only its boolean decides which callback
        // runs.
        boolean shareResult = VeeRShareLib.shareToVeeR(activity, shareResourcesParams.mFilePath, null, VeeRShareLib.StereoType.Mono, 100, 100);
        if (shareResult) {
            if (shareResultListener != null) {
                shareResultListener.onSuccess();
            }
        } else {
            if (shareResultListener != null) {
                // Failure carries the VeeR-specific error code with -1 and an empty message, since
                // the boolean result gives no further detail.
                shareResultListener.onFail(FrameworksAppConstants.ErrorCode.THIRDPARTY_VEER_SHARE_RESOURCE_FAIL, -1, "");
            }
        }
    }

    @Override
    public void shareAsLink(Activity activity, IThirdPlatformApi.ShareLinkParams shareLinkParams, IThirdPlatformApi.IShareResultListener shareResultListener) {
        // hightlight: 不支持
    }

    @Override
    public void handleIntent(Intent intent) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void stopShare() {

    }
}
