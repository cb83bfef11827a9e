package com.melsatra.insta360.community;

import com.melsatra.insta360.account.AccountTestSupport;
import com.melsatra.insta360.account.model.LoginUser;
import com.melsatra.insta360one2.app.ApiFactory;

/**
 * Starts the community as the app's start does (its API from the app's factory, then start())
 * against the server replacement, and switches the signed-in user.
 */
public class CommunityTestSupport {

    private static boolean sStarted;

    public static ICommunityApi start() {
        if (!sStarted) {
            AccountTestSupport.startServer();
            sStarted = true;
        }
        ICommunityApi api = ApiFactory.getInstance().getCommunityApi();
        api.start();
        return api;
    }

    /** Signs the given seed or new user in (signing up first when asked). */
    public static LoginUser login(String email, String password, boolean signUp) {
        if (LoginUser.getInstance() != null) {
            LoginUser.clean();
        }
        return signUp ? AccountTestSupport.signUpAndLogin(email, password) : AccountTestSupport.signIn(email, password);
    }

    public static void logout() {
        if (LoginUser.getInstance() != null) {
            LoginUser.clean();
        }
    }
}
