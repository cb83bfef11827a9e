package com.melsatra.insta360one2.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.melsatra.insta360.frameworks.ui.view.HeaderBar;
import com.melsatra.insta360one2.R;
import com.melsatra.insta360one2.launch.SchemeLauncher;
import com.melsatra.insta360one2.setting.about.SettingAboutActivity;
import com.melsatra.server.InstaServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class WebviewActivityTest {

    @BeforeClass
    public static void server() {
        // Runs once for the class, so the server is up before any test builds an activity that
        // talks to it.
        AppTestSupport.server();
    }

    @Test
    public void loadsThePageAndHandsAnAppLinkOn() {
        AppTestSupport.host(true);
        // Marks the app as having gone through its splash, so its screens can open without running
        // SplashActivity first.
        One2Application.getInstance().mIsAppProcessLaunchedSuccessfully = true;
        // Static fields outlive a single test, so SchemeLauncher's mLastLaunchTime is reset to 0
        // before the app-link launch further down.
        ReflectionHelpers.setStaticField(SchemeLauncher.class, "mLastLaunchTime", 0L);
        // A page of the server replacement, given without its scheme as some callers do.
        String page = InstaServer.baseUrl().replaceFirst("^http://", "").replaceFirst("/$", "") + "/app/v1/common/webPage/one2";
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // launch only starts an intent, so the activity under test is built from the intent it
        // queued.
        WebviewActivity.launch(main, page, "Terms", false);
        Intent intent = AppTestSupport.nextStarted(main);
        WebviewActivity activity = Robolectric.buildActivity(WebviewActivity.class, intent).setup().get();

        WebView web = activity.findViewById(R.id.webview_page_webView);
        assertEquals("http://" + page, shadowOf(web).getLastLoadedUrl());
        assertEquals(View.GONE, activity.findViewById(R.id.webview_page_rl_help_bottom).getVisibility());
        assertTrue(activity.findViewById(R.id.webview_page_headerBar) instanceof HeaderBar);

        WebViewClient client = shadowOf(web).getWebViewClient();
        // true means the client took the URL away from the WebView and handed it to the app, which
        // here opens SettingAboutActivity.
        assertTrue(client.shouldOverrideUrlLoading(web, "https://applinks.vendor.example/open?module=setting&type=about"));
        assertEquals(SettingAboutActivity.class.getName(), AppTestSupport.nextStarted(activity).getComponent().getClassName());
        // Other links, and app links the launcher doesn't know, load in the page itself.
        assertFalse(client.shouldOverrideUrlLoading(web, "https://www.example.com/help"));
        assertFalse(client.shouldOverrideUrlLoading(web, "https://applinks.vendor.example/open?module=album"));
        // null shows that neither of the two links above started another screen.
        assertNull(AppTestSupport.nextStarted(activity));
    }
}
