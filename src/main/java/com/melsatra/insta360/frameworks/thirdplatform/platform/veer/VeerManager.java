/*
 * Adapts the VeeR share library to the app's third-party platform interfaces, through one instance
 * that is created when first asked for. Authorization is treated as always granted: the permission
 * and auth checks return true, and auth or cancel requests report success at once to any listener
 * given. The one real action is sharing a local file. The file is handed to VeeRShareLib, and
 * success or failure goes back through the share listener. Link sharing and the token, profile,
 * intent and activity-result hooks do nothing.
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

public class VeerManager implements IThirdPlatform, IThirdPlatformShare {

    private static Logger sLogger = Logger.getLogger(VeerManager.class);

    private static VeerManager sInstance = null;

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static VeerManager getInstance() {
        if (sInstance == null) {
            sInstance = new VeerManager();
        }
        return sInstance;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void handleIntent(Intent intent) {

    }

    @Override
    public void stopShare() {

    }

    @Override
    public boolean shareAsResourceWithActivityCallback() {
        return true;
    }

    @Override
    public boolean hasPermission(IThirdPlatformApi.AuthType type) {
        return true;
    }

    /**
     * No VeeR sign-in takes place; a non-null listener is told success straight away, whatever the
     * auth type.
     */
    @Override
    public void authWithPermission(Activity activity, IThirdPlatformApi.AuthType type, IThirdPlatformApi.IAuthResultListener listener) {
        if (null != listener) {
            listener.onSuccess();
        }
    }

    @Override
    public boolean isAuth() {
        return true;
    }

    @Override
    public void getProfileInfo(IThirdPlatformApi.IGetProfileResultListener listener) {

    }

    @Override
    public void updateToken(Context context, IThirdPlatformApi.IUpdateTokenResultListener listener) {

    }

    @Override
    public void cancelAuth(IThirdPlatformApi.ICancelAuthResultListener listener) {
        if (null != listener) {
            listener.onSuccess();
        }
    }

    @Override
    public void shareAsResources(Activity activity, IThirdPlatformApi.ShareResourcesParams params, IThirdPlatformApi.IShareResultListener listener) {
        // The boolean from shareToVeeR alone chooses the callback. params must not be null because
        // its file path is read first. With a null listener the outcome is simply dropped.
        if (VeeRShareLib.shareToVeeR(activity, params.mFilePath, null, VeeRShareLib.StereoType.Mono, 100, 100)) {
            if (null != listener) {
                listener.onSuccess();
            }
        } else {
            if (null != listener) {
                // Failure carries the VeeR-specific error code, with a sub-code of -1 and an empty
                // message, because the library returns nothing beyond its boolean.
                listener.onFail(FrameworksAppConstants.ErrorCode.THIRDPARTY_VEER_SHARE_RESOURCE_FAIL, -1, "");
            }
        }
    }

    @Override
    public void shareAsLink(Activity activity, IThirdPlatformApi.ShareLinkParams params, IThirdPlatformApi.IShareResultListener listener) {

    }
}
