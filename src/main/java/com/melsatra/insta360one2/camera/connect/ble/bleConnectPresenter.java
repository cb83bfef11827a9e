/*
 * Runs the BLE camera scan and connect screen as a three-state machine: IDLE, SCAN_BLE and
 * CONNECT_BLE. The state gates both user actions and callbacks from the One2CameraBle singleton,
 * and a callback arriving in the wrong state is ignored. start registers this presenter as the BLE
 * callback and as an EventBus subscriber. destroy removes both, stops scanning and drops a
 * connection that is still in progress. The normal path runs from startScan to onScanning, which
 * fills the shared list, then connectCamera, then the authorization callbacks, then
 * onConnectComplete, which reports 0 and finishes the view. Each failure path disconnects, returns
 * to IDLE and scans again.
 */
package com.melsatra.insta360one2.camera.connect.ble;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.ui.view.toast.InstaToast;
import com.melsatra.insta360.frameworks.util.SharedPreferenceUtils;
import com.melsatra.insta360one2.R;
import com.melsatra.insta360one2.app.One2Application;
import com.melsatra.insta360one2.camera.One2Camera;
import com.melsatra.insta360one2.camera.One2CameraBle;
import com.melsatra.insta360one2.event.CameraStatusChangeEvent;
import com.melsatra.insta360one2.utils.One2AppConstants;
import com.clj.fastble.data.ScanResult;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class bleConnectPresenter implements BleConnectContract.IPresenter, One2CameraBle.IBleConnectCallback {

    private static final Logger sLogger = Logger.getLogger(bleConnectPresenter.class);

    private BleConnectContract.IView mView;

    /**
     * The same list object is passed to the view after every change, so the list shown and this
     * one stay in step.
     */
    private ArrayList<BleConnectAdapter.ConnectCameraData> mScanResultList;

    private enum Status {
        IDLE,
        SCAN_BLE,
        CONNECT_BLE,
    }

    private Status mStatus;
    private BleConnectActivity.IBleConnectListener mBleConnectListener;
    /**
     * Set when a running scan must end before a fresh one can start. onScanComplete consumes it.
     */
    private boolean mNeedRestartScan;
    private boolean mFinishWhenConnectedOtherwise;

    /**
     * The device currently being connected. Its name fills the authorization dialog, and it is
     * cleared whenever the link is dropped.
     */
    private ScanResult mConnectDevice;

    public bleConnectPresenter(BleConnectContract.IView view, boolean finishWhenConnectedOtherwise, BleConnectActivity.IBleConnectListener listener) {
        mView = view;
        mView.setPresenter(this);

        mScanResultList = new ArrayList<>();
        mStatus = Status.IDLE;
        mNeedRestartScan = false;
        mFinishWhenConnectedOtherwise = finishWhenConnectedOtherwise;
        mBleConnectListener = listener;
    }


    // presenter 生命周期相关
    @Override
    public void start() {
        // Registers before any scan starts, so the library's callbacks reach this presenter.
        One2CameraBle.getInstance().setBleConnectCallback(this);
        EventBus.getDefault().register(this);

        mStatus = Status.IDLE;
    }

    @Override
    public void destroy() {
        EventBus.getDefault().unregister(this);
        One2CameraBle.getInstance().setBleConnectCallback(null);

        // Always stops scanning, but disconnects only when a connection is still being made, so a
        // finished connection survives the screen closing.
        One2CameraBle.getInstance().stopScan();
        if (One2CameraBle.getInstance().getCameraBleStatus() == One2CameraBle.CameraBleStatus.CONNECTING) {
            One2CameraBle.getInstance().disconnectDevice();
        }

        mStatus = Status.IDLE;
    }

    // IPresenter 的接口实现
    @Override
    public void checkBleAndGps() {
        // 手机的蓝牙没有打开
        if (!BluetoothAdapter.getDefaultAdapter().isEnabled()) {
            // Returns early, so the GPS tip is not updated while Bluetooth is off.
            InstaToast toast = new InstaToast();
            toast.setType(InstaToast.Type.Warn).setInfoText(R.string.connect_camera_open_ble);
            mView.showToast(toast);
            return;
        }

        LocationManager locationManager = (LocationManager) One2Application.getInstance().getSystemService(Context.LOCATION_SERVICE);
        if (locationManager != null) {
            // Location counts as on if any enabled provider other than the passive one exists. For
            // example, with only the network provider enabled the tip is hidden.
            boolean isGpsOpen = false;
            List<String> providers = locationManager.getAllProviders();
            for (String provider : providers) {
                if (locationManager.isProviderEnabled(provider) && !provider.equals(LocationManager.PASSIVE_PROVIDER)) {
                    isGpsOpen = true;
                    break;
                }
            }
            mView.setGpsTipVisible(!isGpsOpen);
        }
    }

    @Override
    public void onNoSystemPermission() {
        mView.showToast(new InstaToast().setType(InstaToast.Type.Info).setInfoText(R.string.connect_camera_no_permission));
    }

    @Override
    public void startScan() {
        // Only an IDLE presenter can start a scan, so repeated calls during a scan or a connection
        // are ignored.
        if (mStatus != Status.IDLE) {
            return;
        }
        mStatus = Status.SCAN_BLE;

        // If the library is already scanning, the status still becomes SCAN_BLE but the old list
        // is kept, and results keep arriving through onScanning.
        if (One2CameraBle.getInstance().getScanBleStatus() == One2CameraBle.ScanBleStatus.IDLE) {
            // The list is cleared and the empty list is pushed to the view before the new scan, so
            // stale rows disappear at once.
            mScanResultList.clear();
            mView.updateDataList(mScanResultList);
            One2CameraBle.getInstance().startScan();
        }
    }


    @Override
    public void stopScan() {
        One2CameraBle.getInstance().stopScan();
        // The library is always told to stop, but only SCAN_BLE falls back to IDLE, so a
        // connection attempt keeps its state.
        if (mStatus == Status.SCAN_BLE){
            mStatus = Status.IDLE;
        }
    }

    @Override
    public void connectCamera(ScanResult scanResult) {
        // Only a scanning presenter can connect, so taps during an existing connection attempt are
        // ignored.
        if (mStatus != Status.SCAN_BLE) {
            return;
        }
        mStatus = Status.CONNECT_BLE;
        mView.showLoading();
        this.mConnectDevice = scanResult;
        One2CameraBle.getInstance().connectDevice(scanResult);
    }

    @Override
    public void disconnectCamera(boolean resumeScanning) {
        // The status is forced to IDLE whatever it was before, so the startScan guard below lets
        // the scan through.
        mStatus = Status.IDLE;
        One2CameraBle.getInstance().disconnectDevice();
        mConnectDevice = null;

        if (resumeScanning) {
            // startScan only clears the list and starts when the library is idle. A running scan
            // is therefore stopped, and the restart waits for onScanComplete. The trace is:
            // stopScan, then the flag is set, then onScanComplete, then startScan, which now
            // clears the list and starts fresh.
            if (One2CameraBle.getInstance().getScanBleStatus() == One2CameraBle.ScanBleStatus.SCANNING) {
                stopScan();
                mNeedRestartScan = true;
            } else {
                startScan();
            }
        }
    }

    @Override
    public void onCheckAuthorizationDialogCancel() {
        if (mStatus != Status.CONNECT_BLE) {
            return;
        }
        // The status must be IDLE before startScan, or its guard would return early.
        mStatus = Status.IDLE;
        cancelAuthorization();
        One2CameraBle.getInstance().disconnectDevice();
        startScan();
    }

    @Override
    public void cancelAuthorization() {
        One2CameraBle.getInstance().cancelAuthorization();
    }

    // IBleConnectCallback 的回调
    @Override
    public void onScanning(ScanResult scanResult) {
        sLogger.d("scanning, device name: " + scanResult.getDevice().getName() + ", address: " + scanResult.getDevice().getAddress());
        // Duplicates are matched on both name and address; TextUtils.equals treats two null names
        // as equal.
        for (BleConnectAdapter.ConnectCameraData data : mScanResultList) {
            // 列表中已包含该 BLE 数据
            if (TextUtils.equals(data.mScanResult.getDevice().getName(), scanResult.getDevice().getName()) &&
                    TextUtils.equals(data.mScanResult.getDevice().getAddress(), scanResult.getDevice().getAddress())) {
                return;
            }
        }

        BleConnectAdapter.ConnectCameraData data = new BleConnectAdapter.ConnectCameraData();
        data.mScanResult = scanResult;
        // A device matching the current Wi-Fi connection goes to the top of the list; other
        // devices are appended in the order found.
        if (isConnectCurrentDevice(scanResult)) {
            data.mIsConnect = true;
            mScanResultList.add(0, data);
        } else {
            data.mIsConnect = false;
            mScanResultList.add(data);
        }
        mView.updateDataList(mScanResultList);
    }

    @Override
    public void onScanComplete() {
        sLogger.d("scan complete");
        if (mNeedRestartScan) {
            // The flag is cleared before startScan, so a later scan completion does not restart
            // again.
            mNeedRestartScan = false;
            startScan();
        }
    }

    @Override
    public void onScanFail(int errorCode) {
        sLogger.d("scan fail, errorCode: " + errorCode + ", status: " + mStatus);
        if (mStatus != Status.SCAN_BLE) {
            return;
        }
        mStatus = Status.IDLE;
        mView.showToast(new InstaToast().setType(InstaToast.Type.Error).setErrorCode(errorCode).setInfoText(R.string.connect_camera_scan_ble_fail));
    }

    @Override
    public void onStartCheckingAuthorization() {
        sLogger.d("onStartCheckingAuthorization, status: " + mStatus);
        if (mStatus != Status.CONNECT_BLE) {
            return;
        }
    }

    @Override
    public void onCheckAuthorizationResult(int errorCode, int state) {
        sLogger.d("onCheckAuthorizationResult, errorCode: " + errorCode + ", state: " + state + ", status: " + mStatus);
        if (mStatus != Status.CONNECT_BLE) {
            return;
        }
        mView.hideLoading();
        // State 1 opens the authorization dialog, and state 2 is handled with the camera-busy
        // toast and a rescan. Any other state only hides the loading indicator and stays in
        // CONNECT_BLE, waiting for a later callback.
        if (errorCode == 0) {
            switch (state) {
                case 1:
                    mView.showAuthorizationDialog(mConnectDevice.getDevice().getName());
                    break;
                case 2:
                    mStatus = Status.IDLE;
                    mView.showToast(new InstaToast().setType(InstaToast.Type.Warn).setInfoText(R.string.connect_camera_camera_busy));
                    One2CameraBle.getInstance().disconnectDevice();
                    mConnectDevice = null;
                    startScan();
                    break;
            }
        } else {
            mStatus = Status.IDLE;
            // The status is set to IDLE before onConnectError, because that method ends with
            // startScan.
            onConnectError(errorCode, R.string.connect_camera_unknown_error);
        }
    }

    @Override
    public void onNotifyAuthorizationResult(int errorCode, int state) {
        sLogger.d("onNotifyAuthorizationResult, errorCode: " + errorCode + ", state: " + state + ", status: " + mStatus);
        if (mStatus != Status.CONNECT_BLE) {
            return;
        }

        if (errorCode == 0) {
            switch (state) {
                // On the notify path, state 1 is shown as no authorization and state 2 as camera
                // busy. Both dismiss the dialog, disconnect and rescan.
                case 1:
                    mStatus = Status.IDLE;
                    mView.showToast(new InstaToast().setType(InstaToast.Type.Warn).setInfoText(R.string.connect_camera_no_authorization));
                    mView.dismissDialog();
                    One2CameraBle.getInstance().disconnectDevice();
                    mConnectDevice = null;
                    startScan();
                    break;
                case 2:
                    mStatus = Status.IDLE;
                    mView.showToast(new InstaToast().setType(InstaToast.Type.Warn).setInfoText(R.string.connect_camera_camera_busy));
                    mView.dismissDialog();
                    One2CameraBle.getInstance().disconnectDevice();
                    mConnectDevice = null;
                    startScan();
                    break;
            }
        } else {
            mStatus = Status.IDLE;
            // Passes a null code, so the toast shows the message without an error code.
            onConnectError(null, R.string.connect_camera_unknown_error);
        }
    }

    @Override
    public void onConnectComplete() {
        sLogger.d("connect complete, status: " + mStatus);
        if (mStatus != Status.CONNECT_BLE) {
            return;
        }
        mView.hideLoading();
        // Reports 0 to the listener and closes the screen; the status stays CONNECT_BLE.
        onConnectResult(0);
    }

    @Override
    public void onConnectFail(int errorCode) {
        sLogger.d("connect fail, errorCode: " + errorCode + ", status: " + mStatus);
        if (mStatus != Status.CONNECT_BLE) {
            return;
        }
        mStatus = Status.IDLE;
        onConnectError(errorCode, R.string.connect_camera_connect_ble_fail);
    }

    // 相关处理的方法
    private boolean isConnectCurrentDevice(ScanResult scanResult) {
        // A scanned device is treated as current only while the camera is READY.
        if (One2Camera.getInstance().getCameraStatus() != One2Camera.CameraStatus.READY) {
            return false;
        }

        if (One2Camera.getInstance().getConnectMethod() == One2Camera.ConnectMethod.WIFI_AP) {
            WifiManager wifiManager = (WifiManager) One2Application.getInstance().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            // The connected SSID is read with surrounding quotes, so the device name is wrapped in
            // quotes before comparing. For example, a device named X matches the SSID "X".
            if (wifiManager.getConnectionInfo().getSSID().equals("\"" + scanResult.getDevice().getName() + "\"")) {
                return true;
            }
            return false;
        } else if (One2Camera.getInstance().getConnectMethod() == One2Camera.ConnectMethod.WIFI_P2P) {
            // The name comes from preferences; if none is stored, the comparison with null is
            // false.
            String mP2pDeviceName = SharedPreferenceUtils.getString("camera_last_connect_device_name", null);
            if (scanResult.getDevice().getName().equals(mP2pDeviceName)) {
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * This is the shared failure path: hide the loading indicator, close the dialog, show an error
     * toast, drop the link and scan again. Callers must set IDLE first so the final startScan is
     * not ignored.
     */
    private void onConnectError(Integer errorCode, int resInfoId) {
        sLogger.d("onConnectError, errorCode: " + errorCode);
        mView.hideLoading();
        mView.dismissDialog();
        if (errorCode != null) {
            mView.showToast(new InstaToast().setType(InstaToast.Type.Error).setErrorCode(errorCode).setInfoText(resInfoId));
        } else {
            mView.showToast(new InstaToast().setType(InstaToast.Type.Error).setInfoText(resInfoId));
        }
        One2CameraBle.getInstance().disconnectDevice();
        mConnectDevice = null;
        startScan();
    }

    private void onConnectResult(int errorCode) {
        if (mBleConnectListener != null) {
            // The listener is optional, but the view finishes either way.
            mBleConnectListener.onResult(errorCode);
        }
        mView.finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCameraStatusChangeEvent(CameraStatusChangeEvent event) {
        // The switch reads the singleton's current status rather than the event's contents. Only
        // READY is acted on, and only when the presenter was built with
        // finishWhenConnectedOtherwise set.
        switch (One2Camera.getInstance().getCameraStatus()) {
            case READY:
                if (mFinishWhenConnectedOtherwise) {
                    mView.hideLoading();
                    mView.dismissDialog();
                    // The BLE attempt is dropped before the screen finishes, and the listener then
                    // receives the already-connected error code.
                    disconnectCamera(true);
                    onConnectResult(One2AppConstants.ErrorCode.CAMERA_BLE_CONNECT_FAIL_BY_ALDREADY_CONNECT_CAMERA);
                }
                break;
        }
    }
}
