/*
 * Tests the launcher SplashActivity against the local server, which is started once for the class.
 * It covers the permission request and its answers, the bundled and downloaded splash pages, what
 * happens when a page link is tapped, and the Application's camera activation. Each test hosts the
 * app with or without permissions, then drives activities and the main looper by hand. Results
 * that depend on the network are awaited with AppTestSupport.waitUntil, which polls its condition
 * for up to 60 seconds.
 */
package com.melsatra.insta360one2.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;

import com.melsatra.insta360one2.R;

import com.melsatra.insta360.community.ui.community.CommunityFragment;
import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.model.network.FrameworksRetrofitFactory;
import com.melsatra.insta360.frameworks.util.SharedPreferenceUtils;
import com.melsatra.insta360one2.model.dbstruct.DBCameraActivationInfo;
import com.melsatra.insta360one2.model.dbstruct.DBOne2Helper;
import com.melsatra.insta360one2.utils.One2PathUtils;
import com.melsatra.server.InstaServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    /**
     * The order matters: assertArrayEquals compares element by element, and the result arrays
     * passed to onRequestPermissionsResult follow it, so the third result is always the
     * phone-state answer.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE};

    @BeforeClass
    public static void server() {
        AppTestSupport.server();
    }

    @Test
    public void startAsksPermissionsShowsSplashPageThenOpensMainActivity() {
        // Confirms that the manifest's Application was created and that its frameworks config
        // exists before the host is set up.
        assertTrue(RuntimeEnvironment.getApplication() instanceof One2Application);
        assertNotNull(FrameworksApplication.getInstance().getFrameworksConfig());
        // Permissions are left ungranted so the splash has to request them.
        AppTestSupport.host(false);
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertEquals(SplashActivity.class.getName(), launcher.getComponent().getClassName());

        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class, launcher).setup();
        SplashActivity splash = controller.get();
        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        assertArrayEquals(PERMISSIONS, request.requestedPermissions);
        WebView page = splash.findViewById(R.id.splash_web_view);
        // Nothing is loaded into the page before the permissions are answered.
        assertNull(shadowOf(page).getLastLoadedUrl());

        // The user allows them: the bundled page of the phone's country, then MainActivity after 3 s.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        // Each 0 is PackageManager.PERMISSION_GRANTED, so all three are allowed.
        splash.onRequestPermissionsResult(request.requestCode, PERMISSIONS, new int[]{0, 0, 0});
        String country = FrameworksApplication.getInstance().mCountry.toLowerCase();
        assertEquals("file:///android_asset/splash/without_serial/" + country + "/index.html", shadowOf(page).getLastLoadedUrl());
        // The first started activity is the system's permission dialog.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, AppTestSupport.nextStarted(splash).getAction());
        // idleFor moves the looper clock forward, so 2900 ms plus the 100 ms below pins the switch
        // to exactly 3 s: nothing has started at 2.9 s, and MainActivity has started at 3.0 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        // peek leaves the queue untouched, unlike nextStarted, which removes the intent it
        // returns.
        assertNull(shadowOf(splash).peekNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Intent main = AppTestSupport.nextStarted(splash);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // MainActivity is built from the intent the splash started, as the system would do.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        assertTrue(AppTestSupport.shownFragment(activity) instanceof CommunityFragment);
    }

    @Test
    public void theNextStartShowsTheDownloadedSplashWhoseLinkOpensInTheBrowser() throws Exception {
        AppTestSupport.host(true);
        // This first start fetches the splash from the server; the preference polled below is the
        // sign that the fetch has finished.
        Robolectric.buildActivity(SplashActivity.class).setup();
        AppTestSupport.waitUntil("the server's splash",
                () -> SharedPreferenceUtils.getString("app_splash_info_without_camera_serial", null) != null);

        // The next start shows the page unpacked from the server's splash zip.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        WebView page = splash.findViewById(R.id.splash_web_view);
        // The expected page lies in the app's splash data directory, so the URL also proves that
        // the zip was unpacked there.
        String file = One2PathUtils.getDirMainAppSplashDataPath(false) + "splash/index.html";
        assertEquals("file:///" + file, shadowOf(page).getLastLoadedUrl());
        String html = new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8);
        // The link is built from the base-URL property, so it points at the local server.
        String link = System.getProperty(FrameworksRetrofitFactory.BASE_URL_PROPERTY) + "tutorial/page/12";
        // Both the title and the link must appear in the unpacked file, which shows it is the
        // server's page and not the bundled one.
        assertTrue(html.contains("Spring in 360") && html.contains(link));

        // Its handle_type is browser_open: a tap on its link opens MainActivity at once, which hands the link to a browser.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, link));
        // Idling runs whatever the splash posted, so MainActivity has started before it is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        Intent main = AppTestSupport.nextStarted(splash);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        Intent chooser = AppTestSupport.nextStarted(activity);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the tapped link as the data of the intent it wraps.
        assertEquals(link, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getDataString());
    }

    @Test
    public void aSplashOpenedForALinkStillHandsATappedPageLinkToTheBrowser() {
        AppTestSupport.host(true);
        SplashActivity first = Robolectric.buildActivity(SplashActivity.class).setup().get();
        AppTestSupport.waitUntil("the server's splash",
                () -> SharedPreferenceUtils.getString("app_splash_info_without_camera_serial", null) != null);

        // A link opened while the app wasn't running starts the splash with it as its target.
        SplashActivity.launchSplashAndTarget(first, Uri.parse("one2app://open?module=community&type=homepage&userId=2"));
        Intent target = AppTestSupport.nextStarted(first);
        // The first splash may have started other activities before, so the queue is drained until
        // the splash intent comes up.
        while (!SplashActivity.class.getName().equals(target.getComponent().getClassName())) {
            target = AppTestSupport.nextStarted(first);
        }
        // This splash is built from that intent, so it has the link as its target.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, target).setup().get();
        WebView page = splash.findViewById(R.id.splash_web_view);
        String link = System.getProperty(FrameworksRetrofitFactory.BASE_URL_PROPERTY) + "tutorial/page/12";
        // The tap must still be taken over, and MainActivity must still be opened, even though the
        // splash already has a target.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, link));
        shadowOf(Looper.getMainLooper()).idle();
        Intent main = AppTestSupport.nextStarted(splash);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void onlyThePhoneStatePermissionMayBeDenied() {
        AppTestSupport.host(false);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        int code = shadowOf(splash).getLastRequestedPermission().requestCode;
        int denied = PackageManager.PERMISSION_DENIED;
        // Only the third answer, phone state, is denied: the splash stays open and loads its page.
        splash.onRequestPermissionsResult(code, PERMISSIONS, new int[]{0, 0, denied});
        assertFalse(splash.isFinishing());
        assertNotNull(shadowOf((WebView) splash.findViewById(R.id.splash_web_view)).getLastLoadedUrl());

        // A second splash is used because the first has already acted on its answer; the request
        // code from the first is reused for it.
        SplashActivity other = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Here the storage write permission is denied: the splash finishes and loads nothing.
        other.onRequestPermissionsResult(code, PERMISSIONS, new int[]{0, denied, 0});
        assertTrue(other.isFinishing());
        assertNull(shadowOf((WebView) other.findViewById(R.id.splash_web_view)).getLastLoadedUrl());
    }

    @Test
    public void theLastCameraIsActivatedOnceAndAnIllegalOneIsFlagged() {
        AppTestSupport.host(true);
        // activateCamera takes the serial of the camera to activate from this preference.
        SharedPreferenceUtils.setString("camera_last_connect_serial", "IXSE5151");
        One2Application.getInstance().activateCamera();
        AppTestSupport.waitUntil("the activation", () -> DBOne2Helper.queryDBCameraActivationInfo("IXSE5151") != null);
        long first = DBOne2Helper.queryDBCameraActivationInfo("IXSE5151").realmGet$activationTime();
        // A positive time shows that the server's activation was stored for this serial.
        assertTrue(first > 0);

        // Activated again, the server refuses (3002) with the first time, which the phone keeps.
        DBOne2Helper.addDBCameraActivationInfo("IXSE5151", 0, true);
        One2Application.getInstance().activateCamera();
        // The record was just reset to time 0 and marked illegal, so waiting for the flag to clear
        // shows the server's answer has arrived; the time is then checked against the first one,
        // not 0.
        AppTestSupport.waitUntil("the first time again", () -> !DBOne2Helper.queryDBCameraActivationInfo("IXSE5151").realmGet$isIllegal());
        assertEquals(first, DBOne2Helper.queryDBCameraActivationInfo("IXSE5151").realmGet$activationTime());

        // A camera the server calls illegal (3003) is flagged, with no time.
        InstaServer.addIllegalSerial("IXSE6161");
        SharedPreferenceUtils.setString("camera_last_connect_serial", "IXSE6161");
        One2Application.getInstance().activateCamera();
        AppTestSupport.waitUntil("the refusal", () -> DBOne2Helper.queryDBCameraActivationInfo("IXSE6161") != null);
        DBCameraActivationInfo illegal = DBOne2Helper.queryDBCameraActivationInfo("IXSE6161");
        assertTrue(illegal.realmGet$isIllegal());
        // An illegal camera is stored with an activation time of 0.
        assertEquals(0, illegal.realmGet$activationTime());
    }
}
