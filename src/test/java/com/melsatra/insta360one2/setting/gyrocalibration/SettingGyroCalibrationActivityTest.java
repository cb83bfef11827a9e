/*
 * Checks the gyro calibration screen's next button. With a connected camera, one press runs the
 * calibration until the title shows the success text, and a second press finishes the screen.
 * Without a camera, a press leaves the title at its start text.
 */
package com.melsatra.insta360one2.setting.gyrocalibration;

import static com.melsatra.insta360one2.camera.CameraTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360one2.R;
import com.melsatra.insta360one2.camera.CameraTestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingGyroCalibrationActivityTest {

    @After
    public void tearDown() {
        CameraTestSupport.disconnect();
    }

    @Test
    public void calibrationRunsOnTheCameraToSuccess() {
        CameraTestSupport.appStarted();
        CameraTestSupport.connectOverAdapter();
        SettingGyroCalibrationActivity activity = Robolectric.buildActivity(SettingGyroCalibrationActivity.class).setup().get();
        TextView title = activity.findViewById(R.id.setting_gyro_calibration_activity_tv_title);

        // This press starts the calibration on the camera; the title changes only when the camera
        // reports back.
        activity.findViewById(R.id.setting_gyro_calibration_activity_btn_next).performClick();

        String success = FrameworksStringUtils.getInstance().getString(R.string.setting_gyro_calibration_calibrate_success_title);
        waitUntil(() -> success.equals(title.getText().toString()));
        // The same button finishes the screen once the calibration has succeeded.
        activity.findViewById(R.id.setting_gyro_calibration_activity_btn_next).performClick();
        assertEquals(true, activity.isFinishing());
    }

    @Test
    public void withoutReadyCameraNextStartsNothing() {
        // No camera is connected here, which is the case under test.
        CameraTestSupport.appStarted();
        SettingGyroCalibrationActivity activity = Robolectric.buildActivity(SettingGyroCalibrationActivity.class).setup().get();
        TextView title = activity.findViewById(R.id.setting_gyro_calibration_activity_tv_title);

        activity.findViewById(R.id.setting_gyro_calibration_activity_btn_next).performClick();
        // The condition is already true, so this is only a pass through the wait helper before the
        // title is read.
        CameraTestSupport.waitUntil(() -> true);

        // The title still holds the start text, so the press changed nothing.
        assertEquals(FrameworksStringUtils.getInstance().getString(R.string.setting_gyro_calibration_start_title), title.getText().toString());
    }
}
