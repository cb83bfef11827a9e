/*
 * Checks the Bluetooth path for setting the camera's Wi-Fi region. Location permissions are
 * granted, the BluetoothAdapter shadow is enabled, and the camera's remote device is given its
 * advertised name. The second country is then chosen in SelectCountryCodeActivity and set while no
 * other link to the camera is open. That screen starts BleConnectActivity, which is built from the
 * intent the select screen started. The scan lists the camera, and clicking it connects once the
 * camera's authorization prompt is accepted. The test then waits for the region "AU" on the camera
 * and checks that the Bluetooth link has dropped.
 */
package com.melsatra.insta360one2.camera.connect.ble;

import static com.melsatra.insta360one2.camera.CameraTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.melsatra.insta360one2.R;
import com.melsatra.insta360one2.camera.CameraTestSupport;
import com.melsatra.insta360one2.camera.One2CameraBle;
import com.melsatra.insta360one2.camera.connect.SelectCountryCodeActivity;
import com.melsatra.onecamera.StandInCamera;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BleConnectActivityTest {

    @After
    public void tearDown() {
        // The Bluetooth link is dropped before the general disconnect, so neither connection
        // survives into the next test.
        One2CameraBle.getInstance().disconnectDevice();
        CameraTestSupport.disconnect();
    }

    @Test
    public void theScanListsTheCameraWhichConnectsOnceItsButtonAllowsThePhone() {
        CameraTestSupport.appStarted();
        // Android returns BLE scan results only to apps that hold location permission, so both are
        // granted before the scan starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
        shadowOf(bluetooth).setEnabled(true);
        // the name the camera advertises, as the phone's Bluetooth stack reports it
        shadowOf(bluetooth.getRemoteDevice(StandInCamera.BLE_ADDRESS)).setName(StandInCamera.BLE_NAME);
        // The camera is set up to know a different phone, so connecting goes through the
        // authorization prompt answered below.
        CameraTestSupport.cameraKnowsAnotherPhone();

        // the Wi-Fi region is set over Bluetooth while the camera isn't connected otherwise
        SelectCountryCodeActivity select = Robolectric.buildActivity(SelectCountryCodeActivity.class).setup().get();
        RecyclerView countries = select.findViewById(R.id.select_country_code_list);
        countries.scrollToPosition(0);
        waitUntil(() -> countries.findViewHolderForAdapterPosition(1) != null);
        // Row 1 is the country whose code is expected on the camera as "AU" further down.
        countries.findViewHolderForAdapterPosition(1).itemView.performClick();
        select.findViewById(R.id.select_country_set_to_camera_btn).performClick();

        BleConnectActivity activity = Robolectric.buildActivity(BleConnectActivity.class,
                shadowOf(select).getNextStartedActivity()).setup().get();
        RecyclerView list = activity.findViewById(R.id.connect_camera_rv);
        // the camera, then the "searching" row
        waitUntil(() -> list.getAdapter().getItemCount() == 2 && list.findViewHolderForAdapterPosition(0) != null);
        RecyclerView.ViewHolder camera = list.findViewHolderForAdapterPosition(0);
        assertEquals(StandInCamera.BLE_NAME, ((TextView) camera.itemView.findViewById(R.id.connect_camera_camera_name)).getText().toString());

        camera.itemView.performClick();
        waitUntil(() -> StandInCamera.getInstance().hasPendingAuthorization());
        StandInCamera.getInstance().answerAuthorization(true);
        // The activity finishes on its own once the connection succeeds, which is the signal
        // waited for here.
        waitUntil(activity::isFinishing);

        // The region is written after the activity finishes, so it is polled for rather than read
        // at once.
        waitUntil(() -> "AU".equals(StandInCamera.getInstance().getOption("wifi_channel_country")));
        // the link is dropped once the region is set
        assertEquals(One2CameraBle.CameraBleStatus.DISCONNECTED, One2CameraBle.getInstance().getCameraBleStatus());
    }
}
