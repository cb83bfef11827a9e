/*
 * Drives a WeChat sign-in from the sign-in index screen to a bound account under Robolectric. Each
 * screen the app starts is read off the previous activity's started intents and then built, so the
 * steps must run in the order the app launches them. A WeChat entry activity answers with a user
 * code, and the bind-email screen then attaches an email to that user. The test checks the
 * logged-in account and the nickname the server returns for the token. The HTTP client shadow
 * makes Apache clients plan routes with the JVM's default proxy selector.
 */
package com.melsatra.insta360.account.ui.login;

import static com.melsatra.insta360.account.AccountTestSupport.nextStarted;
import static com.melsatra.insta360.account.AccountTestSupport.type;
import static com.melsatra.insta360.account.AccountTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;

import com.melsatra.insta360.account.AccountTestSupport;
import com.melsatra.insta360.account.R;
import com.melsatra.insta360.account.model.LoginUser;
import com.melsatra.insta360.account.request.AccountRequest;
import com.melsatra.insta360.account.ui.bind.AccountBindEmailActivity;
import com.melsatra.insta360.frameworks.thirdplatform.base.ThirdPartyActionActivity;
import com.melsatra.insta360one2.app.AppTestSupport;
import com.melsatra.insta360one2.wxapi.WXEntryActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAbstractHttpClient.class)
public class AccountSigninIndexActivityTest {

    /**
     * Runs once before any test, so every test in the class shares the one server AppTestSupport
     * starts.
     */
    @BeforeClass
    public static void server() {
        AppTestSupport.server();
    }

    @Before
    public void setUp() {
        AccountTestSupport.setUp();
    }

    @Test
    public void weChatSignInBindsAnEmailAndSignsInAsTheWeChatProfile() {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        // The package is registered on the shadowed package manager before the index screen is
        // built, so any installed-app check made during the click already sees it.
        shadowOf(app.getPackageManager()).installPackage(wechat);
        AccountSigninIndexActivity index = Robolectric.buildActivity(AccountSigninIndexActivity.class).setup().get();
        index.findViewById(R.id.account_signin_index_ll_wechat).performClick();
        // The click starts the third-party action screen rather than WeChat itself; building that
        // screen from its intent is what makes the SDK start WeChat's entry activity next.
        Robolectric.buildActivity(ThirdPartyActionActivity.class, nextStarted(index, ThirdPartyActionActivity.class)).setup();

        // WeChat, asked by its SDK, answers the app's entry screen with a code for its user.
        com.tencent.mm.plugin.base.stub.WXEntryActivity weChat = Robolectric.buildActivity(
                com.tencent.mm.plugin.base.stub.WXEntryActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        // The app's own WXEntryActivity is built from the intent the WeChat activity started,
        // which brings the user code back into the app.
        Robolectric.buildActivity(WXEntryActivity.class, shadowOf(weChat).getNextStartedActivity()).setup();

        // The first sign-in with this WeChat user binds an email to it.
        AccountBindEmailActivity bind = Robolectric.buildActivity(AccountBindEmailActivity.class,
                nextStarted(index, AccountBindEmailActivity.class)).setup().get();
        type(bind, R.id.account_bind_email_et_account, "weixin.rider@mail.example");
        bind.findViewById(R.id.account_bind_email_btn_bind).performClick();
        // Binding talks to the server off the main thread, so the looper is pumped until the bind
        // screen finishes before the logged-in user is read.
        waitUntil("bound", bind::isFinishing);
        assertEquals("weixin.rider@mail.example", LoginUser.getInstance().getAccount());
        // Blocking on checkToken reads the server's view of the signed-in account; a nickname
        // equal to the WeChat profile's shows the session is the WeChat user's, not a fresh email
        // account.
        assertEquals(com.tencent.mm.plugin.base.stub.WXEntryActivity.NICKNAME,
                AccountRequest.checkToken().toBlocking().first().data.getJSONObject("account").getString("nickname"));
    }
}
