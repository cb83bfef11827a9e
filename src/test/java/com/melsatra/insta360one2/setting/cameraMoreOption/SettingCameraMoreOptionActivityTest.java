/*
 * Checks the camera's extra options screen against a connected camera. Switching off the voice
 * option, the switch in row 0 that starts on, must set the camera's mute option, and the app's
 * camera model must report muted. A second test disconnects the camera while the screen is open
 * and expects the screen to close. The `tearDown` method disconnects after each test.
 */
package com.melsatra.insta360one2.setting.cameraMoreOption;

import static com.melsatra.insta360one2.camera.CameraTestSupport.waitUntil;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;

import com.melsatra.insta360one2.R;
import com.melsatra.insta360one2.camera.CameraTestSupport;
import com.melsatra.insta360one2.camera.One2Camera;
import com.melsatra.onecamera.StandInCamera;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingCameraMoreOptionActivityTest {

    @After
    public void tearDown() {
        CameraTestSupport.disconnect();
    }

    @Test
    public void turningTheVoiceOffMutesTheCamera() {
        CameraTestSupport.appStarted();
        CameraTestSupport.connectOverAdapter();
        SettingCameraMoreOptionActivity activity = Robolectric.buildActivity(SettingCameraMoreOptionActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.setting_camera_more_option_activity_recycler_view);
        // Row 0 is bound after layout, so the test waits for its view holder before reading the
        // switch.
        waitUntil(() -> list.findViewHolderForAdapterPosition(0) != null);
        SwitchCompat voice = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.setting_item_switch);
        // The switch starts checked, meaning the voice is on and the camera is not muted.
        assertTrue(voice.isChecked());

        voice.performClick();

        // The option reaches the camera asynchronously, so the test polls the camera's "mute"
        // option; `Boolean.TRUE.equals` also holds false while the option is still null.
        waitUntil(() -> Boolean.TRUE.equals(StandInCamera.getInstance().getOption("mute")));
        // Once the camera holds the value, the app's camera model must agree.
        assertTrue(One2Camera.getInstance().isMute());
    }

    @Test
    public void theScreenClosesWhenTheCameraGoesAway() {
        CameraTestSupport.appStarted();
        CameraTestSupport.connectOverAdapter();
        SettingCameraMoreOptionActivity activity = Robolectric.buildActivity(SettingCameraMoreOptionActivity.class).setup().get();

        // Disconnecting while the screen is resumed triggers its close; `isFinishing` turns true
        // some time later, so the test polls for it.
        CameraTestSupport.disconnect();

        waitUntil(activity::isFinishing);
    }
}
