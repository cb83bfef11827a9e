/*
 * Static holder for the IM screens' shared state: application context, options, user info provider
 * and session listener. init must run before getContext or getUserInfoProvider return anything but
 * null. Options get a default instance when the class loads, and the session listener stays null
 * until setSessionListener is called.
 */
package com.melsatra.insta360.nim.uikit.impl;

import android.content.Context;

import com.melsatra.insta360.nim.uikit.api.UIKitOptions;
import com.melsatra.insta360.nim.uikit.api.model.main.LoginSyncDataStatusObserver;
import com.melsatra.insta360.nim.uikit.api.model.session.SessionEventListener;
import com.melsatra.insta360.nim.uikit.api.model.user.IUserInfoProvider;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.uinfo.UserService;
import com.netease.nimlib.sdk.uinfo.model.UserInfo;

/**
 * State of the IM screens behind NimUIKit.
 */
public final class NimUIKitImpl {

    private static Context sContext;
    private static UIKitOptions sOptions = new UIKitOptions();
    private static IUserInfoProvider sUserInfoProvider;
    private static SessionEventListener sSessionListener;

    public static void init(Context context) {
        // Only the application context is kept, so this static field never holds an Activity.
        sContext = context.getApplicationContext();
        // User information comes from the IM server's user service.
        sUserInfoProvider = new IUserInfoProvider() {
            @Override
            public UserInfo getUserInfo(String account) {
                // UserInfoHelper treats a null result, or a result with an empty name, as no name
                // and shows the account id instead.
                return (UserInfo) NIMClient.getService(UserService.class).getUserInfo(account);
            }
        };
        LoginSyncDataStatusObserver.getInstance().registerLoginSyncDataStatus(true);
    }

    public static Context getContext() {
        return sContext;
    }

    public static UIKitOptions getOptions() {
        return sOptions;
    }

    public static IUserInfoProvider getUserInfoProvider() {
        return sUserInfoProvider;
    }

    public static SessionEventListener getSessionListener() {
        return sSessionListener;
    }

    public static void setSessionListener(SessionEventListener sessionListener) {
        sSessionListener = sessionListener;
    }
}
