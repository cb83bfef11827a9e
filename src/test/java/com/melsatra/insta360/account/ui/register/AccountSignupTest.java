/*
 * Exercises email sign-up tied to a camera serial, password sign-in, and what the two index
 * screens refuse. Each step is a screen built from the intent the previous screen started. Before
 * each test the serial is activated on the test server with a direct HTTP POST, so sign-up can
 * accept it. The first test signs up, logs out, fails once with a wrong password and then signs in
 * with the right one. The second checks the refusals and that none of them starts another screen.
 */
package com.melsatra.insta360.account.ui.register;

import static com.melsatra.insta360.account.AccountTestSupport.nextStarted;
import static com.melsatra.insta360.account.AccountTestSupport.shows;
import static com.melsatra.insta360.account.AccountTestSupport.type;
import static com.melsatra.insta360.account.AccountTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.melsatra.insta360.account.AccountTestSupport;
import com.melsatra.insta360.account.R;
import com.melsatra.insta360.account.model.LoginUser;
import com.melsatra.insta360.account.ui.login.AccountSigninActivity;
import com.melsatra.insta360.account.ui.login.AccountSigninIndexActivity;
import com.melsatra.insta360.account.util.AccountConstants;
import com.melsatra.insta360.frameworks.model.network.FrameworksRetrofitFactory;
import com.melsatra.insta360one2.app.ApiFactory;
import com.melsatra.insta360one2.app.AppTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountSignupTest {

    /**
     * The serial activated in setUp; sign-up and the already-registered case both use it, while
     * the second test's other serial is never activated and so is refused.
     */
    private static final String SERIAL = "IXSE0TEST01";

    @Before
    public void setUp() throws Exception {
        // The activation call is made after AccountTestSupport.setUp and builds its URL from
        // FrameworksRetrofitFactory.getBaseUrl; execute runs synchronously and throws on a
        // connection failure, which fails setUp before any screen is built.
        AccountTestSupport.setUp();
        // The camera was activated on the server when it was first connected.
        new OkHttpClient().newCall(new Request.Builder()
                .url(FrameworksRetrofitFactory.getBaseUrl() + "device/v1/common/activate")
                .post(new FormBody.Builder().add("serial", SERIAL).add("device_type", "one2").build())
                .build()).execute().close();
    }

    @Test
    public void signUpWithSerialThenSignIn() {
        String email = "new.rider@mail.example";
        AccountSignupIndexActivity index = Robolectric.buildActivity(AccountSignupIndexActivity.class).setup().get();
        type(index, R.id.account_signup_index_et_account, email);
        type(index, R.id.account_signup_index_et_serial, SERIAL);
        // With both fields filled, Next starts the password screen, whose intent is then taken
        // from the index activity.
        index.findViewById(R.id.account_signup_index_btn_next_step).performClick();

        AccountSignupActivity signup = Robolectric.buildActivity(AccountSignupActivity.class,
                nextStarted(index, AccountSignupActivity.class)).setup().get();
        type(signup, R.id.account_signup_et_password, "secret-pass1");
        signup.findViewById(R.id.account_signup_btn_signup).performClick();
        // Reaching the success screen marks the end of sign-up, so the user read next is the one
        // sign-up stored.
        nextStarted(signup, AccountSuccessActivity.class);
        int uid = LoginUser.getInstance().getUid();
        assertEquals(email, LoginUser.getInstance().getAccount());
        // A positive uid is taken as a server-assigned account; it is kept to compare with the uid
        // of the later sign-in.
        assertTrue(uid > 0);

        // Logging out clears the session, so the wrong-password step can expect
        // LoginUser.getInstance to return null.
        ApiFactory.getInstance().getAccountApi().logout();
        // signinIntent walks a fresh index screen to get the password screen's intent, so this
        // screen opens already holding the email.
        AccountSigninActivity signin = Robolectric.buildActivity(AccountSigninActivity.class,
                signinIntent(email)).setup().get();
        type(signin, R.id.account_signin_et_pwd, "wrong-pass1");
        signin.findViewById(R.id.account_signin_btn_signin).performClick();
        // A wrong password ends at the server's message and must leave no user logged in.
        waitUntil("the server's error", () -> shows("Wrong password"));
        assertNull(LoginUser.getInstance());

        type(signin, R.id.account_signin_et_pwd, "secret-pass1");
        signin.findViewById(R.id.account_signin_btn_signin).performClick();
        // The right password on the same screen finishes it with SIGNIN_SUCCESS and the uid
        // sign-up gave, showing both steps reached one account.
        waitUntil("signed in", signin::isFinishing);
        assertEquals(uid, LoginUser.getInstance().getUid());
        assertEquals(AccountConstants.ResultCode.SIGNIN_SUCCESS, shadowOf(signin).getResultCode());
    }

    @Test
    public void refusesWhatTheCodeAndTheServerReject() {
        AccountSigninIndexActivity signinIndex = Robolectric.buildActivity(AccountSigninIndexActivity.class).setup().get();
        type(signinIndex, R.id.account_signin_index_et_account, "");
        // An empty account leaves Next disabled, so the empty case is checked by the button's
        // state rather than by a click.
        assertFalse(signinIndex.findViewById(R.id.account_signin_index_btn_next_step).isEnabled());
        type(signinIndex, R.id.account_signin_index_et_account, "no-at-sign.example");
        signinIndex.findViewById(R.id.account_signin_index_btn_next_step).performClick();
        // A string without an at sign is refused on the screen itself, while the well-formed
        // unknown email below has to go to the server to be refused.
        waitUntil("email refused", () -> shows("Enter a valid email address"));
        type(signinIndex, R.id.account_signin_index_et_account, "nobody@mail.example");
        signinIndex.findViewById(R.id.account_signin_index_btn_next_step).performClick();
        waitUntil("unknown account", () -> shows("This account does not exist"));
        // None of the refusals above started the password screen.
        assertNull(shadowOf(signinIndex).getNextStartedActivity());

        AccountSignupIndexActivity signupIndex = Robolectric.buildActivity(AccountSignupIndexActivity.class).setup().get();
        type(signupIndex, R.id.account_signup_index_et_account, "other.rider@mail.example");
        type(signupIndex, R.id.account_signup_index_et_serial, "IXSE0UNKNOWN");
        signupIndex.findViewById(R.id.account_signup_index_btn_next_step).performClick();
        // This serial was never activated in setUp, so the server refuses it even with a fresh,
        // well-formed email.
        waitUntil("serial refused", () -> shows("This camera serial number is not recognised"));
        // An email registered already is offered for sign-in instead.
        type(signupIndex, R.id.account_signup_index_et_account, "lena@mail.example");
        type(signupIndex, R.id.account_signup_index_et_serial, SERIAL);
        signupIndex.findViewById(R.id.account_signup_index_btn_next_step).performClick();
        // A registered email with a valid serial ends on a prompt offering sign-in, and no screen
        // is started while it shows.
        waitUntil("account exists", () -> shows("lena@mail.example is already registered. Sign in with it?"));
        assertNull(shadowOf(signupIndex).getNextStartedActivity());
    }

    /**
     * Builds a fresh sign-in index screen, types the email, taps Next and returns the intent
     * started for the password screen; the caller builds that screen from this intent.
     */
    private static Intent signinIntent(String email) {
        AccountSigninIndexActivity index = Robolectric.buildActivity(AccountSigninIndexActivity.class).setup().get();
        type(index, R.id.account_signin_index_et_account, email);
        // the typed email is shown whole in its field
        AppTestSupport.assertReadable(index.findViewById(R.id.account_signin_index_et_account).findViewById(R.id.account_edittext_edittext));
        AppTestSupport.tap(index.findViewById(R.id.account_signin_index_btn_next_step));
        return nextStarted(index, AccountSigninActivity.class);
    }
}
