/*
 * Public contract for account features. It covers login-state queries, user fields, opening the
 * sign-up, sign-in and bind screens, status listeners and the mainland flag.
 */
package com.melsatra.insta360.account;

import android.content.Context;

import com.melsatra.insta360.frameworks.IApi;

public interface IAccountApi extends IApi {

    void login();

    void logout();

    boolean isLogined();

    int getUid();

    String getAccount();

    String getUserAvatarUrl();

    String getUserToken();

    void setUserAvatarUrl(String avatarUrl);

    void launchRegisterActivity(Context context);

    void launchLoginActivity(Context context);

    void launchBindActivity(Context context);

    void registerLoginUserStatusChangeListener(ILoginUserStatusChangeListener listener);

    void unregisterLoginUserStatusChangeListener(ILoginUserStatusChangeListener listener);

    void registerLocationStatusChangeListener(ILocationStatusChangeListener listener);

    void unregisterLocationStatusChangeListener(ILocationStatusChangeListener listener);

    void refreshMainlandInfo();

    boolean getMainlandInfo();


    /**
     * Account calls this on the main thread when a login-status event arrives with error code 0.
     */
    interface ILoginUserStatusChangeListener {
        void onLoginUserStatusChange();
    }

    /**
     * Account calls this on the main thread for location events, including the one it posts itself
     * when the mainland flag changes.
     */
    interface ILocationStatusChangeListener {
        void onLocationStatusChange();
    }
}
