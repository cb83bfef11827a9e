/*
 * Checks the about screen's list of camera and app details, with rows 0 and 1 holding the camera's
 * serial and firmware and row 2 the app version. One test connects a camera before the screen
 * opens. The other opens the screen with no camera and then connects one, to see the rows refresh
 * on the camera's status event. The `value` helper waits for a row to be bound and reads its value
 * text. The `tearDown` method disconnects after each test, so the next one starts with no camera.
 */
package com.melsatra.insta360one2.setting.about;

import static com.melsatra.insta360one2.camera.CameraTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils;
import com.melsatra.insta360one2.R;
import com.melsatra.insta360one2.camera.CameraTestSupport;
import com.melsatra.onecamera.StandInCamera;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingAboutActivityTest {

    /**
     * Runs after every test, so a camera connected here does not carry into the next test, whose
     * screen would then show real values instead of the connect text.
     */
    @After
    public void tearDown() {
        CameraTestSupport.disconnect();
    }

    @Test
    public void showsTheCameraSerialAndFirmwareAndTheAppVersion() {
        CameraTestSupport.appStarted();
        // Connecting before the activity is built means the first bind already has camera data, so
        // no refresh is involved.
        CameraTestSupport.connectOverAdapter();
        // `setup()` drives the activity through create, start and resume, so the list is attached
        // and its adapter set before rows are read.
        SettingAboutActivity activity = Robolectric.buildActivity(SettingAboutActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.setting_about_list);

        assertEquals(StandInCamera.SERIAL, value(list, 0));
        assertEquals(StandInCamera.FIRMWARE_VERSION, value(list, 1));
        // Row 2 comes from the app itself, so it is filled whether or not a camera is connected.
        assertEquals(FrameworksSystemUtils.getAppVersionName(), value(list, 2));
    }

    @Test
    public void withoutCameraTheRowsAskToConnectUntilItIsReady() {
        CameraTestSupport.appStarted();
        SettingAboutActivity activity = Robolectric.buildActivity(SettingAboutActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.setting_about_list);
        // Each camera row falls back to this string while no camera is ready; the same lookup
        // keeps the expectation in the current language.
        String connect = FrameworksStringUtils.getInstance().getString(R.string.connet_left_text);
        assertEquals(connect, value(list, 0));
        assertEquals(connect, value(list, 1));

        // the camera's status event refreshes the open screen
        CameraTestSupport.connectOverAdapter();
        // The refresh arrives after the connect call returns, so the test polls for the serial
        // rather than asserting at once; the firmware row is then read without a wait of its own.
        waitUntil(() -> StandInCamera.SERIAL.equals(value(list, 0)));
        assertEquals(StandInCamera.FIRMWARE_VERSION, value(list, 1));
    }

    /**
     * Polls until the RecyclerView has a view holder bound at `position`, then returns the text of
     * that row's value view; asking earlier could give null before layout has run.
     */
    private static String value(RecyclerView list, int position) {
        waitUntil(() -> list.findViewHolderForAdapterPosition(position) != null);
        TextView value = list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.setting_item_about_value);
        return value.getText().toString();
    }
}
