package com.melsatra.insta360one2.camera;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.Build;

import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360one2.app.One2Application;
import com.melsatra.insta360one2.camera.connect.ConnectManager;

/**
 * Follows the phone's Wi-Fi: each change of the Wi-Fi network checks again whether the phone is on
 * the camera's access point, so ConnectManager opens the camera when the phone joins it and drops
 * the WIFI_AP link when the phone leaves. Registered once from the main process.
 */
public class One2CameraWifiAPReceiver extends BroadcastReceiver {

    private static final Logger sLogger = Logger.getLogger(One2CameraWifiAPReceiver.class);

    private static One2CameraWifiAPReceiver sReceiver;

    public static void register() {
        if (sReceiver != null) {
            return;
        }
        sReceiver = new One2CameraWifiAPReceiver();
        IntentFilter filter = new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            One2Application.getInstance().registerReceiver(sReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            One2Application.getInstance().registerReceiver(sReceiver, filter);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        sLogger.d("wifi network state changed");
        ConnectManager.getInstance().checkConnect();
    }
}
