package com.melsatra.insta360one2.camera.connect.ble;

import static com.melsatra.insta360one2.camera.CameraTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.melsatra.insta360one2.R;
import com.melsatra.insta360one2.camera.CameraTestSupport;
import com.melsatra.insta360one2.camera.One2CameraBle;
import com.melsatra.insta360one2.camera.connect.ConnectManager;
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
        One2CameraBle.getInstance().disconnectDevice();
        CameraTestSupport.disconnect();
    }

    @Test
    public void theScanListsTheCameraWhichConnectsOnceItsButtonAllowsThePhone() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
        shadowOf(bluetooth).setEnabled(true);
        // the name the camera advertises, as the phone's Bluetooth stack reports it
        shadowOf(bluetooth.getRemoteDevice(StandInCamera.BLE_ADDRESS)).setName(StandInCamera.BLE_NAME);
        CameraTestSupport.cameraKnowsAnotherPhone();

        int[] result = {Integer.MIN_VALUE};
        ConnectManager.getInstance().connectBle(app, true, errorCode -> result[0] = errorCode);
        BleConnectActivity activity = Robolectric.buildActivity(BleConnectActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        RecyclerView list = activity.findViewById(R.id.connect_camera_rv);
        // the camera, then the "searching" row
        waitUntil(() -> list.getAdapter().getItemCount() == 2 && list.findViewHolderForAdapterPosition(0) != null);
        RecyclerView.ViewHolder camera = list.findViewHolderForAdapterPosition(0);
        assertEquals(StandInCamera.BLE_NAME, ((TextView) camera.itemView.findViewById(R.id.connect_camera_camera_name)).getText().toString());

        camera.itemView.performClick();
        waitUntil(() -> StandInCamera.getInstance().hasPendingAuthorization());
        StandInCamera.getInstance().answerAuthorization(true);
        waitUntil(() -> result[0] != Integer.MIN_VALUE);

        assertEquals(0, result[0]);
        assertEquals(One2CameraBle.CameraBleStatus.CONNECTED, One2CameraBle.getInstance().getCameraBleStatus());
        assertTrue(activity.isFinishing());
    }
}
