/*
 * Runs when a camera is attached. If the detector reports an adapter connection, it initializes
 * and opens One2Camera over the adapter and disconnects Wi-Fi when the camera is also reached
 * through its Wi-Fi AP. When the app was not already launched, it starts SplashActivity aimed at
 * the album tab. The activity finishes in every case, and its launchMainActivityOnFinish override
 * answers false.
 */
package com.melsatra.insta360one2.app;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Bundle;

import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360one2.camera.One2Camera;
import com.melsatra.insta360one2.camera.One2CameraDetector;

public class CameraInsertedActivity extends FrameworksActivity {

    private static final Logger sLogger = Logger.getLogger(CameraInsertedActivity.class);

    @Override
    protected void onCreateByFrameworks(Bundle savedInstanceState) {
        super.onCreateByFrameworks(savedInstanceState);

        sLogger.d("CameraInsertedActivity onCreate");
        if (One2CameraDetector.isConnectCameraWithAdapter()) {
            sLogger.d("init & open camera");
            One2Camera.getInstance().init(One2Camera.ConnectMethod.ADAPTER);
            One2Camera.getInstance().openCamera();

            // Checked only after the adapter connection is opened; WifiManager.disconnect drops
            // the phone's current Wi-Fi network.
            if (One2CameraDetector.isConnectCameraWithWifiAP()) {
                WifiManager wifiMgr = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                wifiMgr.disconnect();
            }
            if (!FrameworksApplication.getInstance().isAppLaunched()) {
                sLogger.d("direct launch, start SplashActivity");
                Intent intent = new Intent(this, SplashActivity.class);
                // Passes the album tab under the "main_activity_switch_to_tab" key so the app
                // opens on that tab after the splash screen.
                intent.putExtra("main_activity_switch_to_tab", MainActivity.TabType.ALBUM);
                startActivity(intent);
            }
        }
        // Reached whether or not a camera was detected, so the activity never stays open.
        finish();
    }

    @Override
    protected boolean launchMainActivityOnFinish() {
        return false;
    }

}
