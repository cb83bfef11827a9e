/*
 * Stand-in for the maker's BLE SDK class com.melsatra.ble.OneBle (only the members the app calls).
 * It reaches the stand-in camera (StandInCamera) instead of a radio: a scan finds the camera at
 * its Bluetooth address (the phone's Bluetooth must be on; the name comes from the Bluetooth
 * stack), a connect to it discovers its services, authorization waits for the camera's button, and
 * option reads and writes act on the camera. Requests return their id at once and the camera's
 * reply arrives on the listener's handler.
 */
package com.melsatra.ble;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.clj.fastble.conn.BleConnectInfo;
import com.clj.fastble.data.ScanResult;
import com.melsatra.onecamera.Options;
import com.melsatra.onecamera.StandInCamera;
import com.melsatra.onecamera.camerarequest.CheckAuthorization;
import com.melsatra.onecamera.cameranotification.NotifyAuthenticateState;
import com.melsatra.onecamera.cameraresponse.CameraCaptureStatus;
import com.melsatra.onecamera.cameraresponse.CheckAuthorizationResp;
import com.melsatra.onecamera.cameraresponse.CloseCameraWifiResp;
import com.melsatra.onecamera.cameraresponse.GetCurrentCaptureStatusResp;
import com.melsatra.onecamera.cameraresponse.GetOptionsResp;
import com.melsatra.onecamera.cameraresponse.OpenCameraWifiResp;
import com.melsatra.onecamera.cameraresponse.SetOptionsResp;

import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

public class OneBle {

    private static final long SCAN_TIME_MS = 5000;
    private static final AtomicLong sRequestId = new AtomicLong();

    private final OneBleCallbacks mCallbacks;
    private final Handler mHandler;
    private final StandInCamera mCamera = StandInCamera.getInstance();
    private Handler mInfoHandler;
    private BleInfoUpdateListener mInfoListener;
    private boolean mConnected;
    private StandInCamera.AuthorizationListener mPendingAuthorization;
    private final Runnable mScanEnd = new Runnable() {
        @Override
        public void run() {
            mCallbacks.onScanComplete();
        }
    };

    public OneBle(Context context, OneBleCallbacks callbacks, Handler handler) {
        mCallbacks = callbacks;
        mHandler = handler != null ? handler : new Handler(Looper.getMainLooper());
    }

    public void setInfoUpdateListener(Handler handler, BleInfoUpdateListener listener) {
        mInfoHandler = handler;
        mInfoListener = listener;
    }

    // ------------------------------------------------------------------ scan and link

    public void scanDevice() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || !adapter.isEnabled()) {
            mHandler.post(mCallbacks::onScanFail);
            return;
        }
        mHandler.post(mCallbacks::onStartScan);
        ScanResult result = new ScanResult(adapter.getRemoteDevice(StandInCamera.BLE_ADDRESS), -55, null,
                SystemClock.elapsedRealtimeNanos());
        mHandler.post(() -> mCallbacks.onScanning(result));
        mHandler.postDelayed(mScanEnd, SCAN_TIME_MS);
    }

    public void cancelScan() {
        mHandler.removeCallbacks(mScanEnd);
        mHandler.post(mScanEnd);
    }

    public void connectDevice(ScanResult device, BleConnectInfo connectInfo) {
        connect(device);
    }

    public void connectDevice(ScanResult device, boolean autoConnect) {
        connect(device);
    }

    private void connect(ScanResult device) {
        mHandler.post(mCallbacks::onConnecting);
        if (StandInCamera.BLE_ADDRESS.equals(device.getDevice().getAddress())) {
            mConnected = true;
            mHandler.post(mCallbacks::onServicesDiscovered);
        } else {
            mHandler.post(mCallbacks::onConnectFail);
        }
    }

    public void closeConnect() {
        if (!mConnected) {
            return;
        }
        mConnected = false;
        cancelPendingAuthorization();
        mHandler.post(mCallbacks::onDisConnected);
    }

    /** Wakes the camera up with a broadcast on its Wi-Fi frequency. */
    public void startBroadCast(int frequency, byte way, String ssid) {
        mHandler.post(mCallbacks::onStartWakeUpSuccess);
    }

    public void stopBroadCast() {
        mHandler.post(mCallbacks::onStopWakeUpSuccess);
    }

    // ------------------------------------------------------------------ requests

    /**
     * Replies state 0 for a phone the camera keeps, 2 when the camera is busy, otherwise 1 while
     * its prompt is open; the button's answer then follows as type 80 (0 allowed, 1 refused).
     */
    public long checkAuthorization(CheckAuthorization request) {
        long id = sRequestId.incrementAndGet();
        if (!mConnected) {
            return id;
        }
        StandInCamera.AuthorizationListener listener = allowed -> {
            mPendingAuthorization = null;
            notifyInfo(80, 0, new NotifyAuthenticateState(allowed ? 0 : 1));
        };
        int state = mCamera.requestAuthorization(request.uniqueId, listener);
        if (state == 1) {
            mPendingAuthorization = listener;
        }
        notifyInfo(78, 0, new CheckAuthorizationResp(id, 0, state));
        return id;
    }

    public void cancelAuthorization() {
        if (cancelPendingAuthorization()) {
            notifyInfo(79, 0, null);
        }
    }

    private boolean cancelPendingAuthorization() {
        if (mPendingAuthorization == null) {
            return false;
        }
        mCamera.cancelAuthorization(mPendingAuthorization);
        mPendingAuthorization = null;
        return true;
    }

    public long syncCaptureStatus() {
        long id = sRequestId.incrementAndGet();
        GetCurrentCaptureStatusResp resp = new GetCurrentCaptureStatusResp();
        resp.requestID = id;
        resp.status = new CameraCaptureStatus();
        resp.status.state = mCamera.getCaptureState();
        resp.status.capture_time = mCamera.getCaptureTime();
        notifyInfo(72, 0, resp);
        return id;
    }

    public long getOptionsAsync(List<String> keys) {
        long id = sRequestId.incrementAndGet();
        GetOptionsResp resp = new GetOptionsResp();
        resp.requestID = id;
        resp.result = mCamera.readOptions(keys);
        notifyInfo(54, 0, resp);
        return id;
    }

    public long setOptionsAsync(Options options) {
        long id = sRequestId.incrementAndGet();
        mCamera.writeOptions(options);
        SetOptionsResp resp = new SetOptionsResp();
        resp.requestID = id;
        notifyInfo(53, 0, resp);
        return id;
    }

    public long openCameraWifi() {
        long id = sRequestId.incrementAndGet();
        mCamera.setWifiEnabled(true);
        notifyInfo(69, 0, new OpenCameraWifiResp(id, 0));
        return id;
    }

    public long closeCameraWifi() {
        long id = sRequestId.incrementAndGet();
        mCamera.setWifiEnabled(false);
        notifyInfo(70, 0, new CloseCameraWifiResp(id, 0));
        return id;
    }

    /** Replies travel only over an open link; on a closed one the request is lost. */
    private void notifyInfo(int type, int error, Object obj) {
        Handler handler = mInfoHandler;
        BleInfoUpdateListener listener = mInfoListener;
        if (handler != null && listener != null && mConnected) {
            handler.post(() -> listener.onCameraInfoNotify(type, error, obj));
        }
    }
}
