/*
 * Drives the bind-email screens against the server replacement for a Facebook login the server
 * does not know yet. One case binds it to a new email and then signs in with the same open id; the
 * other binds it to an email that already has an account, which first needs that account's
 * password, and then shows that the same login cannot be bound to a second email.
 */
package com.melsatra.insta360.account.ui.bind;

import static com.melsatra.insta360.account.AccountTestSupport.nextStarted;
import static com.melsatra.insta360.account.AccountTestSupport.shows;
import static com.melsatra.insta360.account.AccountTestSupport.type;
import static com.melsatra.insta360.account.AccountTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.melsatra.insta360.account.AccountTestSupport;
import com.melsatra.insta360.account.R;
import com.melsatra.insta360.account.login.ThirdPartyLoginManager;
import com.melsatra.insta360.account.model.LoginUser;
import com.melsatra.insta360.account.request.AccountRequest;
import com.melsatra.insta360.account.util.AccountConstants;
import com.melsatra.insta360.frameworks.model.network.InstaApiResult;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AccountBindEmailTest {

    @Before
    public void setUp() {
        AccountTestSupport.setUp();
    }

    /** What the sign-in screens pass on when the server knows no account for a Facebook login. */
    private static Intent firstLogin(String token) {
        // The token extra is the Facebook open id; bindName is the display name shown for the
        // login.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AccountBindEmailActivity.class);
        intent.putExtra("token", token);
        intent.putExtra("bindName", "Fb Rider");
        intent.putExtra("platform", ThirdPartyLoginManager.LoginPlatform.facebook);
        return intent;
    }

    @Test
    public void bindsAFacebookLoginToANewEmail() {
        AccountBindEmailActivity activity = Robolectric.buildActivity(AccountBindEmailActivity.class,
                firstLogin("fb-open-id-1")).setup().get();
        type(activity, R.id.account_bind_email_et_account, "fb.rider@mail.example");
        activity.findViewById(R.id.account_bind_email_btn_bind).performClick();
        // Binding goes over the network, so the test waits until the screen finishes itself.
        waitUntil("bound", activity::isFinishing);
        // The result code tells the calling screen the bind worked.
        assertEquals(AccountConstants.ResultCode.BIND_EMAIL_SUCCESS, shadowOf(activity).getResultCode());
        // The new email becomes the signed-in account.
        assertEquals("fb.rider@mail.example", LoginUser.getInstance().getAccount());

        // The Facebook login now signs in to that account.
        InstaApiResult signin = AccountRequest.bindSignIn("facebook", "fb-open-id-1", null).toBlocking().first();
        // The same open id now signs in with code 0, to the account just bound.
        assertEquals(0, signin.code);
        assertEquals(LoginUser.getInstance().getUid(), signin.data.getJSONObject("account").getIntValue("id"));
    }

    @Test
    public void anExistingEmailNeedsItsPasswordAndALoginBindsOnce() {
        // Creates the existing account so the bind screen finds the email taken.
        int uid = AccountTestSupport.signUpAndLogin("has.password@mail.example", "own-pass1").getUid();
        // Signs out again so the bind starts with nobody signed in, as after an unknown Facebook
        // login.
        LoginUser.clean();
        AccountBindEmailActivity activity = Robolectric.buildActivity(AccountBindEmailActivity.class,
                firstLogin("fb-open-id-2")).setup().get();
        type(activity, R.id.account_bind_email_et_account, "has.password@mail.example");
        activity.findViewById(R.id.account_bind_email_btn_bind).performClick();

        // A taken email makes the bind screen start the password screen; its intent is replayed
        // into a new activity because Robolectric does not launch it.
        AccountBindEmailWithPwdActivity withPwd = Robolectric.buildActivity(AccountBindEmailWithPwdActivity.class,
                nextStarted(activity, AccountBindEmailWithPwdActivity.class)).setup().get();
        type(withPwd, R.id.account_bind_email_with_pwd_et_pwd, "not-my-pass");
        withPwd.findViewById(R.id.account_bind_email_with_pwd_btn_ok).performClick();
        // shows also matches toast texts that end with an error code in brackets.
        waitUntil("password refused", () -> shows("Wrong password"));
        // Retrying happens on the same screen, which stays open after a refused password.
        type(withPwd, R.id.account_bind_email_with_pwd_et_pwd, "own-pass1");
        withPwd.findViewById(R.id.account_bind_email_with_pwd_btn_ok).performClick();
        waitUntil("bound", withPwd::isFinishing);
        // The login is bound to the existing account, so its uid is kept rather than a new one
        // made.
        assertEquals(uid, LoginUser.getInstance().getUid());

        // The same login can't be bound to a second email.
        AccountBindEmailActivity again = Robolectric.buildActivity(AccountBindEmailActivity.class,
                firstLogin("fb-open-id-2")).setup().get();
        type(again, R.id.account_bind_email_et_account, "second.email@mail.example");
        again.findViewById(R.id.account_bind_email_btn_bind).performClick();
        // Open id fb-open-id-2 is already bound, so the server refuses a second email; the message
        // gives the bind name Fb Rider masked as F***r.
        waitUntil("already bound", () -> shows("Already linked with the facebook account F***r"));
    }
}
