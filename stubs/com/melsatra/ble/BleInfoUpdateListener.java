/*
 * Stand-in for the maker's BLE SDK interface com.melsatra.ble.BleInfoUpdateListener: the camera's
 * replies and notifications over BLE (a type code, an error code and the reply object).
 */
package com.melsatra.ble;

public interface BleInfoUpdateListener {
    void onCameraInfoNotify(int type, int error, Object obj);
}
