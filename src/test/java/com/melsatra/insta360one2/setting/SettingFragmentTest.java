/*
 * Tests the settings tab of the main screen against a local server started on port 0, whose
 * address is set as the base URL property for the Retrofit factory and cleared after each test.
 * startOnSettingsTab opens MainActivity on the settings tab and asserts that a SettingFragment is
 * visible. position finds a row by its title text, and row scrolls to a position and waits until
 * it is bound. The tests cover the watermark switch, About, camera rows without a camera, the
 * signed-out user row, clearing the cache, and a remote firmware answer that arrives after the
 * screen is recreated.
 */
package com.melsatra.insta360one2.setting;

import static com.melsatra.insta360one2.camera.CameraTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.TextView;

import com.melsatra.insta360.account.ui.login.AccountSigninIndexActivity;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.model.network.FrameworksRetrofitFactory;
import com.melsatra.insta360.frameworks.util.SharedPreferenceUtils;
import com.melsatra.insta360one2.R;
import com.melsatra.insta360one2.app.AppTestSupport;
import com.melsatra.insta360one2.app.MainActivity;
import com.melsatra.insta360one2.camera.CameraTestSupport;
import com.melsatra.insta360one2.setting.about.SettingAboutActivity;
import com.melsatra.insta360one2.utils.One2PathUtils;
import com.melsatra.server.InstaServer;

import java.io.File;
import java.io.IOException;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import rx.plugins.RxJavaHooks;
import rx.schedulers.Schedulers;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingFragmentTest {

    @After
    public void tearDown() {
        // startOnSettingsTab sets this property, and it is cleared so a server address does not
        // carry over to later tests in the same JVM.
        System.clearProperty(FrameworksRetrofitFactory.BASE_URL_PROPERTY);
    }

    @Test
    public void theSettingsTabListsTheSettingsAndOpensThem() {
        MainActivity activity = openSettingsTab();
        RecyclerView list = activity.findViewById(R.id.setting_recycle);

        // the export watermark is on until its switch turns it off
        SwitchCompat switcher = row(list, position(list, R.string.setting_item_title_video_water_mark)).findViewById(R.id.setting_item_switch);
        // The preference is read with a default of true, so only a stored false after the click
        // passes.
        assertTrue(switcher.isChecked());
        switcher.performClick();
        assertFalse(SharedPreferenceUtils.getBoolean("setting_export_watermark", true));

        // About opens its screen
        row(list, position(list, R.string.setting_item_title_about_insta)).performClick();
        // The shadow records the intent without starting the screen, so only its target class is
        // checked.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingAboutActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void withoutCameraTheCameraRowsAskToConnectFirst() {
        MainActivity activity = openSettingsTab();
        RecyclerView list = activity.findViewById(R.id.setting_recycle);

        // Gyro calibration stands for the rows that need a camera; with none connected, the tap
        // shows the try-connect dialog instead.
        row(list, position(list, R.string.setting_item_title_gyro_calibration)).performClick();

        // The dialog appears asynchronously, so the test waits for it before checking that no
        // screen was started.
        waitUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("tag_dialog_try_connect_camera") != null);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void signedOutTheUserRowOpensSignIn() {
        MainActivity activity = openSettingsTab();
        RecyclerView list = activity.findViewById(R.id.setting_recycle);
        // Row 0 is the user row; both its name and the points store entry lead to sign-in while
        // signed out.
        View user = row(list, 0);

        AppTestSupport.tap(user.findViewById(R.id.tv_user_name));
        assertEquals(AccountSigninIndexActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        AppTestSupport.tap(user.findViewById(R.id.setting_bonus_points_store));
        assertEquals(AccountSigninIndexActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void clearCacheEmptiesTheCacheThroughItsDialog() throws IOException {
        MainActivity activity = openSettingsTab();
        // createNewFile returns false if the file already exists, so the assert also shows the
        // cache held a fresh file before clearing.
        File cached = new File(One2PathUtils.getCacheDir(), "cached.jpg");
        assertTrue(cached.createNewFile());
        RecyclerView list = activity.findViewById(R.id.setting_recycle);

        AppTestSupport.tap(row(list, position(list, R.string.setting_item_title_clear_cache)));
        waitUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("dialog_clear_cache") != null);
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog_clear_cache");
        AppTestSupport.assertReadable(dialog.getDialog().findViewById(R.id.dialog_confirm_tv_title));
        AppTestSupport.tap(dialog.getDialog().findViewById(R.id.dialog_confirm_btn_primary));
        // Checked right after the confirm tap with no wait, so the file must be gone by the time
        // the tap returns.
        assertFalse(cached.exists());
    }

    @Test
    public void theRemoteFirmwareCheckAnsweredAfterTheScreenIsRecreatedIsLeftUnshown() {
        // a remote was connected once, and the server was not asked about its firmware yet
        SharedPreferenceUtils.setString("setting_ble_remote_upgrade_local_version", "1.0.0.1");
        SharedPreferenceUtils.setInt("setting_ble_remote_upgrade_last_type", 2);
        // the request is answered at once, and the answer waits for the main thread
        RxJavaHooks.setOnIOScheduler(scheduler -> Schedulers.immediate());
        try {
            ActivityController<MainActivity> controller = startOnSettingsTab();
            RecyclerView list = controller.get().findViewById(R.id.setting_recycle);
            row(list, position(list, R.string.setting_item_title_ble_remote_version)).performClick();

            // Recreated before the main looper is idled, so the queued answer arrives after the
            // old screen is gone; the new screen's fragment manager must hold no upgrade dialog.
            controller.recreate();
            ShadowLooper.idleMainLooper();
            assertNull(controller.get().getSupportFragmentManager().findFragmentByTag("dialog_ble_firmware_upgrade"));
        } finally {
            RxJavaHooks.reset();
        }
    }

    private static MainActivity openSettingsTab() {
        return startOnSettingsTab().get();
    }

    /**
     * The app is started and the server address set before the activity is built and taken through
     * setup.
     */
    private static ActivityController<MainActivity> startOnSettingsTab() {
        CameraTestSupport.appStarted();
        System.setProperty(FrameworksRetrofitFactory.BASE_URL_PROPERTY, InstaServer.start(0));
        Intent intent = new Intent().putExtra(MainActivity.MAIN_ACTIVITY_SWITCH_TO_TAB, MainActivity.TabType.SETTING);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        MainActivity activity = controller.get();
        // Keeps the last visible SettingFragment; if none is visible, shown stays null and the
        // assert fails.
        Fragment shown = null;
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof SettingFragment && fragment.isVisible()) {
                shown = fragment;
            }
        }
        assertNotNull(shown);
        return controller;
    }

    /** The row whose title is this text. */
    private static int position(RecyclerView list, int title) {
        // The title comes from the string resource, so the match follows the current locale text.
        String text = FrameworksStringUtils.getInstance().getString(title);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            TextView view = row(list, i).findViewById(R.id.setting_item_title);
            // Rows without a title view are skipped; contentEquals compares the text even when
            // getText returns a non-String CharSequence.
            if (view != null && text.contentEquals(view.getText())) {
                return i;
            }
        }
        // Each row up to the match is scrolled to and bound in turn; if no row matches, the test
        // fails with the missing title.
        throw new AssertionError("no row " + text);
    }

    private static View row(RecyclerView list, int position) {
        // Scrolling only requests the move; the holder exists after the next layout, hence the
        // wait before reading it.
        list.scrollToPosition(position);
        waitUntil(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }
}
