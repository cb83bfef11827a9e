package com.melsatra.insta360.message;

import static com.melsatra.insta360.account.AccountTestSupport.waitUntil;

import com.melsatra.insta360.account.AccountTestSupport;
import com.melsatra.insta360.account.model.LoginUser;
import com.melsatra.insta360.message.utils.Constants;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.auth.AuthServiceObserver;

import java.util.ArrayList;
import java.util.List;

/**
 * Switches the app between users the way the sign-in screens do, and waits until the user is
 * logged in to IM as well.
 */
public class MessageTestSupport {

    /** Signs the user in (signing up first when asked) and returns its IM account. */
    public static String imLogin(String email, String password, boolean signUp) {
        if (LoginUser.getInstance() != null) {
            LoginUser.clean();
        }
        final List<StatusCode> statuses = new ArrayList<>();
        Observer<StatusCode> observer = new Observer<StatusCode>() {
            @Override
            public void onEvent(StatusCode code) {
                statuses.add(code);
            }
        };
        NIMClient.getService(AuthServiceObserver.class).observeOnlineStatus(observer, true);
        LoginUser user = signUp ? AccountTestSupport.signUpAndLogin(email, password)
                : AccountTestSupport.signIn(email, password);
        waitUntil("IM login of " + email, () -> statuses.contains(StatusCode.LOGINED));
        NIMClient.getService(AuthServiceObserver.class).observeOnlineStatus(observer, false);
        return Constants.ACCID_PREFIX + user.getUid();
    }
}
