/*
 * Drives MainActivity's bottom tabs and its capture button. start() hosts the app with permissions
 * granted, marks the app process as launched, and builds the activity.
 * AppTestSupport.shownFragment idles the main looper and then returns the visible fragment in the
 * main container.
 */
package com.melsatra.insta360one2.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.melsatra.insta360.album.mvp.view.AlbumFragment;
import com.melsatra.insta360.community.ui.community.CommunityFragment;
import com.melsatra.insta360.frameworks.ui.widget.MainTabItem;
import com.melsatra.insta360one2.R;
import com.melsatra.insta360one2.camera.ui.CaptureActivity;
import com.melsatra.insta360one2.setting.SettingFragment;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @BeforeClass
    public static void server() {
        AppTestSupport.server();
    }

    private MainActivity start() {
        AppTestSupport.host(true);
        // Set before the activity is built, because setup() runs onCreate at once and any check of
        // this flag during creation must already see true.
        One2Application.getInstance().mIsAppProcessLaunchedSuccessfully = true;
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void eachTabOpensItsPage() {
        MainActivity activity = start();
        // With no tab tapped, the explore tab's CommunityFragment is the page shown.
        assertTrue(AppTestSupport.shownFragment(activity) instanceof CommunityFragment);

        activity.findViewById(R.id.main_tab_album).performClick();
        assertTrue(AppTestSupport.shownFragment(activity) instanceof AlbumFragment);
        activity.findViewById(R.id.main_tab_setting).performClick();
        assertTrue(AppTestSupport.shownFragment(activity) instanceof SettingFragment);
        activity.findViewById(R.id.main_tab_creative).performClick();
        Fragment creative = AppTestSupport.shownFragment(activity);
        Set<Class<?>> pages = new HashSet<>();
        pages.add(CommunityFragment.class);
        pages.add(AlbumFragment.class);
        pages.add(SettingFragment.class);
        // The creative page's class is not named here, so the test only requires that it exists
        // and is none of the other three pages.
        assertTrue(creative != null && !pages.contains(creative.getClass()));
        assertTrue(creative.getView() != null && creative.getView().isShown());
        // Selection is checked on the tab's text view inside the MainTabItem, not on the tab
        // itself.
        assertTrue(((MainTabItem) activity.findViewById(R.id.main_tab_creative)).findViewById(R.id.main_tab_text).isSelected());

        // Back to explore: the page it left is shown again, not a new one.
        Fragment explore = activity.getSupportFragmentManager().getFragments().get(0);
        // The explore fragment was taken before this tap, so assertSame proves the tab reuses that
        // instance instead of adding a new one.
        activity.findViewById(R.id.main_tab_explore).performClick();
        assertSame(explore, AppTestSupport.shownFragment(activity));
    }

    @Test
    public void captureButtonOpensCapture() {
        MainActivity activity = start();
        activity.findViewById(R.id.main_capture).performClick();
        Intent capture = AppTestSupport.nextStarted(activity);
        assertEquals(CaptureActivity.class.getName(), capture.getComponent().getClassName());
        // The capture mode travels as the enum's string form under the key_capture_mode extra.
        assertEquals(CaptureActivity.CaptureMode.CAPTURE.toString(), capture.getStringExtra("key_capture_mode"));
    }
}
