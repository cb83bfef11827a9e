package com.melsatra.insta360.community;

import com.melsatra.insta360.account.AccountTestSupport;
import com.melsatra.insta360.account.model.LoginUser;
import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360.community.model.network.api.CommunityApi;
import com.melsatra.insta360.community.model.network.result.struct.ApiAccount;
import com.melsatra.insta360.community.ui.CommunityController;
import com.melsatra.insta360one2.app.ApiFactory;

/**
 * Starts the community as the app's start does (its API from the app's factory, then start())
 * against the server replacement, and switches the signed-in user.
 */
public class CommunityTestSupport {

    public static ICommunityApi start() {
        AccountTestSupport.setUp();
        ICommunityApi api = ApiFactory.getInstance().getCommunityApi();
        // Once per process, as the app starts it once.
        if (!CommunityController.getInstance().isAlive()) {
            api.start();
        }
        return api;
    }

    /** Signs the given seed or new user in (signing up first when asked). */
    public static LoginUser login(String email, String password, boolean signUp) {
        if (LoginUser.getInstance() != null) {
            LoginUser.clean();
        }
        LoginUser user = signUp ? AccountTestSupport.signUpAndLogin(email, password) : AccountTestSupport.signIn(email, password);
        // As the sign-in screens do: the account goes into the community's store.
        JSONObject account = CommunityApi.getProfile(user.getUid()).toBlocking().first().data.getJSONObject("account");
        CommunityController.getInstance().addUserInfo(user.getUid(), ApiAccount.getApiAccount(account));
        return user;
    }

    public static void logout() {
        if (LoginUser.getInstance() != null) {
            LoginUser.clean();
        }
    }
}
