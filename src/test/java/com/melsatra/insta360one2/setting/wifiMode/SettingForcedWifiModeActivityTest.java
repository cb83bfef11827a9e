/*
 * Checks that the switch in the first row of the forced Wi-Fi mode list starts off, and that each
 * click stores its new state under setting_force_wifi_mode.
 */
package com.melsatra.insta360one2.setting.wifiMode;

import static com.melsatra.insta360one2.camera.CameraTestSupport.waitUntil;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;

import com.melsatra.insta360.frameworks.util.SharedPreferenceUtils;
import com.melsatra.insta360one2.R;
import com.melsatra.insta360one2.camera.CameraTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingForcedWifiModeActivityTest {

    @Test
    public void theSwitchSavesForcedWifiMode() {
        CameraTestSupport.appStarted();
        SettingForcedWifiModeActivity activity = Robolectric.buildActivity(SettingForcedWifiModeActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.setting_forced_wifi_mode_recyclerview);
        // Rows are bound after layout, so the holder for position 0 can be null at first.
        waitUntil(() -> list.findViewHolderForAdapterPosition(0) != null);
        SwitchCompat switcher = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.setting_item_switch);
        assertFalse(switcher.isChecked());

        switcher.performClick();
        // Each assertion uses a default opposite to the expected value, so it passes only on a
        // stored value and not on the fallback.
        assertTrue(SharedPreferenceUtils.getBoolean("setting_force_wifi_mode", false));

        switcher.performClick();
        assertFalse(SharedPreferenceUtils.getBoolean("setting_force_wifi_mode", true));
    }
}
