/*
 * Default IThirdPlatformApi that keeps no state and forwards every call. Authorization, token,
 * share, profile and name requests go to the ThirdPlatformManager singleton. The params selection
 * screen starts through ThirdPlatformParamsSelectActivity.launch, cached selections come from
 * SelectParamsItemCache, and WeChat intents go to WechatManager. Because the class holds nothing
 * itself, any number of instances behave the same, and all platform rules and results live in
 * those delegates.
 */
package com.melsatra.insta360.frameworks.thirdplatform;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.melsatra.insta360.frameworks.thirdplatform.base.account.IThirdPlatformAccount;
import com.melsatra.insta360.frameworks.thirdplatform.base.paramsSelect.model.ISelectParamsItem;
import com.melsatra.insta360.frameworks.thirdplatform.base.paramsSelect.model.SelectParamsItemCache;
import com.melsatra.insta360.frameworks.thirdplatform.base.paramsSelect.ui.ThirdPlatformParamsSelectActivity;
import com.melsatra.insta360.frameworks.thirdplatform.platform.ThirdPlatformManager;
import com.melsatra.insta360.frameworks.thirdplatform.platform.wechat.WechatManager;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;

public class DefaultThirdPlatformApiImpl implements IThirdPlatformApi {

    @Override
    public void authWithPermission(Activity activity, Platform type, AuthType permission, IAuthResultListener listener) {
        ThirdPlatformManager.getInstance().authWithPermission(activity, type, permission, listener);
    }

    /**
     * The interface method name is plural, but the manager method it reaches is hasPermission. The
     * answer is whatever the manager returns for this platform and auth type.
     */
    @Override
    public boolean hasPermissions(Platform platform, AuthType permission) {
        return ThirdPlatformManager.getInstance().hasPermission(platform, permission);
    }

    @Override
    public void cancelAuth(Activity activity, Platform type, ICancelAuthResultListener listener) {
        ThirdPlatformManager.getInstance().cancelAuth(activity, type, listener);
    }

    @Override
    public boolean isAuth(Platform type) {
        return ThirdPlatformManager.getInstance().isAuth(type);
    }

    /**
     * Takes a Context rather than an Activity, unlike the auth and share calls.
     */
    @Override
    public void updateToken(Context context, Platform type, IUpdateTokenResultListener listener) {
        ThirdPlatformManager.getInstance().updateToken(context, type, listener);
    }

    /**
     * The three share methods differ only in their params class and the manager method they reach.
     * Each reports through the same IShareResultListener type.
     */
    @Override
    public void shareAsResources(Activity activity, Platform type, ShareResourcesParams params, IShareResultListener listener) {
        ThirdPlatformManager.getInstance().shareAsResources(activity, type, params, listener);
    }

    @Override
    public void shareAsLink(Activity activity, Platform type, ShareLinkParams params, IShareResultListener listener) {
        ThirdPlatformManager.getInstance().shareAsLink(activity, type, params, listener);
    }

    @Override
    public void shareAsMiniProgram(Activity activity, Platform type, ShareMiniProgramParams params, IShareResultListener listener) {
        ThirdPlatformManager.getInstance().shareAsMiniProgram(activity, type, params, listener);
    }

    /**
     * Targets only the given platform, and no listener is passed, so no outcome is reported to the
     * caller.
     */
    @Override
    public void stopShare(Platform type) {
        ThirdPlatformManager.getInstance().stopShare(type);
    }

    @Override
    public void getProfileInfo(Platform type, IGetProfileResultListener listener) {
        ThirdPlatformManager.getInstance().getProfileInfo(type, listener);
    }

    @Override
    public void getName(Platform type, IThirdPlatformAccount.IGetNameResultListener listener) {
        ThirdPlatformManager.getInstance().getName(type, listener);
    }

    /**
     * The platform, type and requestCode pass unchanged to
     * ThirdPlatformParamsSelectActivity.launch.
     */
    @Override
    public void launchParamsSelectActivityForResult(FrameworksActivity activity, Platform platform, Type type, int requestCode) {
        ThirdPlatformParamsSelectActivity.launch(activity, platform, type, requestCode);
    }

    /**
     * Reads the stored selection keyed by platform and type, and returns whatever
     * loadSelectParamsItemCache gives back, null included.
     */
    @Override
    public ISelectParamsItem getSelectParamsItemCache(Platform platform, Type type) {
        return SelectParamsItemCache.loadSelectParamsItemCache(platform, type);
    }

    @Override
    public void wechatHandleIntent(Intent intent) {
        WechatManager.getInstance().handleIntent(intent);
    }
}
