package com.melsatra.insta360one2.launch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.melsatra.insta360.account.ui.login.AccountSigninIndexActivity;
import com.melsatra.insta360.community.ui.community.SinglePostListActivity;
import com.melsatra.insta360.community.ui.community.TagActivity;
import com.melsatra.insta360.community.ui.user.UserHomeActivity;
import com.melsatra.insta360one2.app.AppTestSupport;
import com.melsatra.insta360one2.app.MainActivity;
import com.melsatra.insta360one2.app.One2Application;
import com.melsatra.insta360one2.app.SplashActivity;
import com.melsatra.insta360one2.camera.ui.CaptureActivity;
import com.melsatra.insta360one2.launch.activity.SchemeLauncherActivity;
import com.melsatra.insta360one2.setting.about.SettingAboutActivity;
import com.melsatra.insta360one2.setting.logo.ChooseLogoActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SchemeLauncherTest {

    @BeforeClass
    public static void server() {
        AppTestSupport.server();
    }

    /** Each test is a fresh process: no link was opened in the last 3 s (the launcher's memory is static). */
    @Before
    public void freshProcess() {
        // The field is private and is set by its name through reflection, so renaming it in
        // SchemeLauncher breaks this set-up at run time.
        ReflectionHelpers.setStaticField(SchemeLauncher.class, "mLastLaunchTime", 0L);
    }

    private static Activity open(String link) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        // setup() takes the launcher through create, start and resume, and the link is handled
        // during these steps. By the end the launcher must be finishing.
        Activity activity = Robolectric.buildActivity(SchemeLauncherActivity.class, intent).setup().get();
        assertTrue(activity.isFinishing());
        return activity;
    }

    private static void assertOpens(String link, Class<?> screen, String captureMode) {
        Intent started = AppTestSupport.nextStarted(open(link));
        // The link is the message of each assertion, so a failure names the link that went wrong.
        assertEquals(link, screen.getName(), started.getComponent().getClassName());
        // Only capture links are checked for a mode; the others pass null.
        if (captureMode != null) {
            assertEquals(link, captureMode, started.getStringExtra("key_capture_mode"));
        }
    }

    @Test
    public void linkOfEachModuleOpensItsScreenWhileTheAppRuns() {
        AppTestSupport.host(true);
        One2Application.getInstance().mIsAppProcessLaunchedSuccessfully = true;
        // An open MainActivity is the case where the launcher goes straight to the target rather
        // than through the splash.
        Robolectric.buildActivity(MainActivity.class).setup();

        assertOpens("one2app://open?module=community&type=homepage&userId=2", UserHomeActivity.class, null);
        assertOpens("one2app://open?module=community&type=singlepost&postId=1", SinglePostListActivity.class, null);
        assertOpens("one2app://open?module=community&type=searchResult&tag=travel", TagActivity.class, null);
        // No one is signed in, so personal content asks for a sign-in.
        assertOpens("one2app://open?module=setting&type=personalContent", AccountSigninIndexActivity.class, null);
        assertOpens("one2app://open?module=setting&type=logo", ChooseLogoActivity.class, null);
        assertOpens("one2app://open?module=setting&type=about", SettingAboutActivity.class, null);
        assertOpens("one2app://open?module=capture&type=capture", CaptureActivity.class, "CAPTURE");
        assertOpens("one2app://open?module=capture&type=record", CaptureActivity.class, "RECORD");
        // The live type gives LIVE_ANIMATION, while 360live gives LIVE.
        assertOpens("one2app://open?module=capture&type=live", CaptureActivity.class, "LIVE_ANIMATION");
        assertOpens("one2app://open?module=capture&type=360live", CaptureActivity.class, "LIVE");
    }

    @Test
    public void linkStartsTheAppThroughTheSplashAndAnUnknownModuleFallsBackToCommunity() {
        // The app's process went through its splash before, and no screen of it is open now.
        AppTestSupport.host(true);
        One2Application.getInstance().mIsAppProcessLaunchedSuccessfully = true;
        // No MainActivity is built in this test, so the launcher starts the splash first.
        assertEquals(SettingAboutActivity.class.getName(), throughSplash("one2app://open?module=setting&type=about").getComponent().getClassName());

        // The album module is not routed, so the launcher falls back to MainActivity with the tab
        // extra set to COMMUNITY.
        Intent main = throughSplash("one2app://open?module=album&type=photo");
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(MainActivity.TabType.COMMUNITY, main.getSerializableExtra(MainActivity.MAIN_ACTIVITY_SWITCH_TO_TAB));
    }

    /** Opens the link with no screen open: it goes to the splash, which hands it on after its 3 s. */
    private static Intent throughSplash(String link) {
        ActivityController<SchemeLauncherActivity> entry = Robolectric.buildActivity(SchemeLauncherActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup();
        // The first screen the launcher starts must be the splash; this is checked just below.
        Intent splashIntent = AppTestSupport.nextStarted(entry.get());
        entry.destroy();
        assertEquals(SplashActivity.class.getName(), splashIntent.getComponent().getClassName());
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class, splashIntent).setup();
        // The main looper's clock is moved 3000 ms ahead to cover the splash's wait. With less,
        // the splash would not yet be finishing and would have started no target.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertTrue(splash.get().isFinishing());
        // The intent the splash started is the link's target, which the caller checks.
        Intent target = AppTestSupport.nextStarted(splash.get());
        splash.destroy();
        return target;
    }
}
