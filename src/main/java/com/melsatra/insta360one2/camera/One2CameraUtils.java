/*
 * Static readers of saved camera connection history from SharedPreferenceUtils: whether any camera
 * was ever connected (false by default), and the last serial and firmware version (null when never
 * stored).
 */
package com.melsatra.insta360one2.camera;

import com.melsatra.insta360.frameworks.util.SharedPreferenceUtils;

public class One2CameraUtils {

    public static boolean isCameraConnectedInHistory() {
        return SharedPreferenceUtils.getBoolean("camera_connected_in_history", false);
    }

    public static String getCameraLastConnectedSerial() {
        return SharedPreferenceUtils.getString("camera_last_connect_serial", null);
    }

    public static String getCameraLastConnectedFirmwareVersion() {
        return SharedPreferenceUtils.getString("camera_last_connect_firmware_version", null);
    }
}
