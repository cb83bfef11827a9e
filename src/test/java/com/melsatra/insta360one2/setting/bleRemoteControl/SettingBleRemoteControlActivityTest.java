/*
 * Checks that the remote-control settings screen scans for a remote through a connected camera,
 * saves the chosen one and closes with a result. The header's title and Next text must each be
 * readable and must not overlap. After a scan, the first row must show the remote's name, and the
 * upgrade container must stay hidden. Picking the row and tapping Next opens a confirmation
 * dialog, and the remote's name and address are stored in shared preferences. Confirming finishes
 * the screen with RESULT_OK.
 */
package com.melsatra.insta360one2.setting.bleRemoteControl;

import static com.melsatra.insta360one2.camera.CameraTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.melsatra.insta360.frameworks.util.SharedPreferenceUtils;
import com.melsatra.insta360one2.R;
import com.melsatra.insta360one2.app.AppTestSupport;
import com.melsatra.insta360one2.camera.CameraTestSupport;
import com.melsatra.onecamera.StandInCamera;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Native graphics give real text measurement and drawing, which the header readability and overlap
 * checks depend on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingBleRemoteControlActivityTest {

    /**
     * Disconnects after the test so the next test does not start with a camera.
     */
    @After
    public void tearDown() {
        CameraTestSupport.disconnect();
    }

    @Test
    public void theCameraFindsTheRemoteAndConnectsIt() {
        CameraTestSupport.appStarted();
        CameraTestSupport.connectOverAdapter();
        SettingBleRemoteControlActivity activity = Robolectric.buildActivity(SettingBleRemoteControlActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.ble_remote_list);
        // the header's title and its Next text, both whole and apart
        TextView title = activity.findViewById(com.melsatra.insta360.frameworks.R.id.headerBar_title);
        TextView next = activity.findViewById(com.melsatra.insta360.frameworks.R.id.headerBar_extra_text);
        AppTestSupport.assertReadable(title);
        AppTestSupport.assertReadable(next);
        // Checks that the title and the Next text do not overlap, beyond each being readable on
        // its own.
        AppTestSupport.assertApart(title, next);

        // The scan runs through the camera, so the first row appears only later and the next line
        // waits for it.
        activity.findViewById(R.id.ble_remote_tv_scan).performClick();
        waitUntil(() -> list.findViewHolderForAdapterPosition(0) != null);
        View remote = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals(StandInCamera.REMOTE_NAME, ((TextView) remote.findViewById(R.id.ble_remote_device_name)).getText().toString());
        // The upgrade container stays hidden while the remote is only found and not yet connected.
        assertEquals(View.GONE, activity.findViewById(R.id.ble_remote_ll_upgrade_firmware_container).getVisibility());

        // Selecting the row comes before Next; the dialog below appears only after the selection
        // is confirmed with Next.
        remote.performClick();
        AppTestSupport.tap(activity.findViewById(com.melsatra.insta360.frameworks.R.id.headerBar_extra_text));
        waitUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("tag_dialog_ble_remote_control") != null);

        assertEquals(StandInCamera.REMOTE_NAME, SharedPreferenceUtils.getString("setting_ble_remote_connect_device_name", null));
        // These keys are read back with a null default, so an unsaved value would fail as null
        // rather than an empty string.
        assertEquals(StandInCamera.REMOTE_ADDRESS, SharedPreferenceUtils.getString("setting_ble_remote_connect_device_mac_addr", null));
        DialogFragment done = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("tag_dialog_ble_remote_control");
        // The primary button of the confirmation dialog ends the flow; the result code and
        // finishing state are set when it is tapped.
        AppTestSupport.tap(done.getDialog().findViewById(R.id.dialog_confirm_btn_primary));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(true, activity.isFinishing());
    }
}
