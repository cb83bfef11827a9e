/*
 * Checks that choosing a Wi-Fi region in SelectCountryCodeActivity and pressing its set button
 * writes that country code to StandInCamera. It also checks that the camera's Wi-Fi ends up
 * enabled and that the code is stored in shared preferences. The camera is connected over the
 * adapter before the activity is built, and tearDown disconnects it after each test.
 */
package com.melsatra.insta360one2.camera.connect;

import static com.melsatra.insta360one2.camera.CameraTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.melsatra.insta360.frameworks.util.SharedPreferenceUtils;
import com.melsatra.insta360one2.R;
import com.melsatra.insta360one2.camera.CameraTestSupport;
import com.melsatra.onecamera.StandInCamera;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SelectCountryCodeActivityTest {

    @After
    public void tearDown() {
        CameraTestSupport.disconnect();
    }

    @Test
    public void theChosenRegionIsSetOnTheCameraWhichRestartsItsWifi() {
        CameraTestSupport.appStarted();
        CameraTestSupport.connectOverAdapter();
        SelectCountryCodeActivity activity = Robolectric.buildActivity(SelectCountryCodeActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.select_country_code_list);
        // the list opens at the country of the phone; the user scrolls to the top
        list.scrollToPosition(0);
        // Rows are bound after a layout pass, so the holder for row 0 exists only some time after
        // the scroll.
        waitUntil(() -> list.findViewHolderForAdapterPosition(0) != null);
        RecyclerView.ViewHolder first = list.findViewHolderForAdapterPosition(0);
        // The top row is Argentina, which is why "AR" is expected on the camera and in preferences
        // below.
        assertEquals("Argentina", ((TextView) first.itemView.findViewById(R.id.item_select_country_code_name)).getText().toString());

        // The row is selected first; the button then sends that selection to the camera.
        first.itemView.performClick();
        activity.findViewById(R.id.select_country_set_to_camera_btn).performClick();
        // The options are read only after the dialog tagged as success is showing, so they are not
        // checked before the camera has been told.
        waitUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("tag_dialog_set_channel_to_country_success") != null);

        assertEquals("AR", StandInCamera.getInstance().getOption("wifi_channel_country"));
        // The region change restarts the camera's Wi-Fi, so this checks that it is back on
        // afterwards.
        assertTrue(StandInCamera.getInstance().isWifiEnabled());
        assertEquals("AR", SharedPreferenceUtils.getString("camera_last_set_country_code", null));
    }
}
