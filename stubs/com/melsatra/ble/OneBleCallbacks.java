/*
 * Stand-in for the maker's BLE SDK interface com.melsatra.ble.OneBleCallbacks (the methods the app
 * implements).
 */
package com.melsatra.ble;

import com.clj.fastble.data.ScanResult;
import com.melsatra.onecamera.cameraresponse.TakePictureResponse;
import com.melsatra.onecamera.cameraresponse.VideoResult;

public interface OneBleCallbacks {
    void onStartScan();

    void onScanning(ScanResult result);

    void onScanComplete();

    void onScanFail();

    void onStartWakeUpSuccess();

    void onStartWakeUpFail(int reason);

    void onStopWakeUpSuccess();

    void onStopWakeUpFail(int reason);

    void onConnecting();

    void onConnectFail();

    void onServicesDiscovered();

    void onServicesDiscoveredFail();

    void onDisConnected();

    void onMtuChanged(int mtu, int status);

    void onBleErrorState(int state);

    void onReadRssi(int rssi);

    void onRecordVideoStateNotify(int state, VideoResult result);

    void onTimelapseNotify(int state, VideoResult result);

    void onStillImageWithStorageNotify(TakePictureResponse response);
}
