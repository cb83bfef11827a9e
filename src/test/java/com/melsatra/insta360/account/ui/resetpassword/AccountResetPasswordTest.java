/*
 * Tests password reset by a mailed captcha. Each test signs a user up, clears the session, fills
 * the reset screen with the email and asks for a code, then continues from the captcha step. The
 * first test refuses a wrong captcha and accepts the code the test server recorded as sent. It
 * then checks by direct sign-in that only the new password works. The second runs the resend
 * countdown out on the main looper and sends again.
 */
package com.melsatra.insta360.account.ui.resetpassword;

import static com.melsatra.insta360.account.AccountTestSupport.nextStarted;
import static com.melsatra.insta360.account.AccountTestSupport.shows;
import static com.melsatra.insta360.account.AccountTestSupport.type;
import static com.melsatra.insta360.account.AccountTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.melsatra.insta360.account.AccountTestSupport;
import com.melsatra.insta360.account.R;
import com.melsatra.insta360.account.model.LoginUser;
import com.melsatra.insta360.account.request.AccountRequest;
import com.melsatra.insta360.account.ui.register.AccountSuccessActivity;
import com.melsatra.insta360.account.util.AccountConstants;
import com.melsatra.server.InstaServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AccountResetPasswordTest {

    @Before
    public void setUp() {
        AccountTestSupport.setUp();
    }

    @Test
    public void resetsThePasswordWithTheMailedCaptcha() {
        String email = "forgetful@mail.example";
        int uid = AccountTestSupport.signUpAndLogin(email, "first-pass1").getUid();
        // Clearing LoginUser removes the session sign-up left, so the reset runs signed out and
        // the later uid check shows the reset itself logged the user in.
        LoginUser.clean();

        AccountResetPasswordActivity activity = captchaStep(email);

        type(activity, R.id.reset_password_validation_et_password, "second-pass2");
        type(activity, R.id.reset_password_validation_et_captcha, "not-it");
        activity.findViewById(R.id.reset_password_validation_btn_confirm).performClick();
        // A wrong captcha keeps the screen on the captcha step with the server's error; the same
        // fields are reused for the right code.
        waitUntil("captcha refused", () -> shows("Invalid verification code"));

        // InstaServer.sentCaptcha reads the code the test server sent to this email, as a user
        // would from the mail.
        type(activity, R.id.reset_password_validation_et_captcha, InstaServer.sentCaptcha(email));
        activity.findViewById(R.id.reset_password_validation_btn_confirm).performClick();
        nextStarted(activity, AccountSuccessActivity.class);
        assertEquals(uid, LoginUser.getInstance().getUid());
        // Signing in through AccountRequest directly, code 0 for the new password and
        // INVALID_PASSWORD for the old one show the server replaced it rather than adding one.
        assertEquals(0, AccountRequest.signin(email, "second-pass2").toBlocking().first().code);
        assertEquals(AccountConstants.ErrorCode.INVALID_PASSWORD, AccountRequest.signin(email, "first-pass1").toBlocking().first().code);
    }

    @Test
    public void aResentCaptchaCanBeEntered() {
        String email = "resender@mail.example";
        AccountTestSupport.signUpAndLogin(email, "first-pass1");
        LoginUser.clean();

        AccountResetPasswordActivity activity = captchaStep(email);

        // The first code's countdown runs out, then a new code is asked for.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        View send = activity.findViewById(R.id.reset_password_validation_btn_send);
        assertTrue(send.isEnabled());
        send.performClick();
        // After the new send the button turns disabled for the new countdown, while the captcha
        // and password fields stay usable.
        waitUntil("the new code's countdown", () -> !send.isEnabled());
        assertTrue(activity.findViewById(R.id.reset_password_validation_et_captcha).isEnabled());
        assertTrue(activity.findViewById(R.id.reset_password_validation_et_password).isEnabled());
    }

    /** The reset screen, after a code was sent to this email: the captcha step is shown. */
    private static AccountResetPasswordActivity captchaStep(String email) {
        AccountResetPasswordActivity activity = Robolectric.buildActivity(AccountResetPasswordActivity.class).setup().get();
        type(activity, R.id.reset_password_index_et_account, email);
        activity.findViewById(R.id.reset_password_btn_send).performClick();
        // The confirm button is checked for null as well as shown, because the captcha step's
        // views may not be found until the send has succeeded.
        waitUntil("the captcha step", () -> activity.findViewById(R.id.reset_password_validation_btn_confirm) != null
                && activity.findViewById(R.id.reset_password_validation_btn_confirm).isShown());
        return activity;
    }
}
