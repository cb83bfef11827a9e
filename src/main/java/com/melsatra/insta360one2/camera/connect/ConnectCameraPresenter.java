/*
 * Runs the camera connection screen: a BLE scan fills the device list, choosing a device connects
 * over BLE, and the camera then reports whether the phone is authorized. Once authorized, the
 * presenter asks the camera over BLE to open its Wi-Fi hotspot, joins that hotspot as a station
 * and waits for a CameraStatusChangeEvent to report READY. The field mStatus carries the flow from
 * step to step, and each callback returns early when mStatus is not the step it belongs to, so
 * late events from an abandoned attempt are dropped. Failures funnel into onConnectError, which
 * informs the view, drops the BLE link and scans again. start must run before any callbacks can
 * arrive, and destroy undoes its registrations.
 */
package com.melsatra.insta360one2.camera.connect;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.ui.view.toast.InstaToast;
import com.melsatra.insta360.frameworks.util.SharedPreferenceUtils;
import com.melsatra.insta360one2.R;
import com.melsatra.insta360one2.app.One2Application;
import com.melsatra.insta360one2.camera.One2Camera;
import com.melsatra.insta360one2.camera.One2CameraBle;
import com.melsatra.insta360one2.camera.One2CameraWifiP2pManager;
import com.melsatra.insta360one2.event.CameraStatusChangeEvent;
import com.melsatra.insta360one2.statistic.camera.One2CameraUmengAnalytics;
import com.melsatra.insta360one2.utils.One2AppConstants;
import com.clj.fastble.data.ScanResult;

import java.lang.ref.SoftReference;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as the callback target for the shared BLE and Wi-Fi P2P singletons, but only between start,
 * which registers it, and destroy.
 */
public class ConnectCameraPresenter implements ConnectCameraContract.IPresenter, One2CameraBle.IBleConnectCallback, One2CameraWifiP2pManager.IWifiP2pConnectCallback {

    private static final Logger sLogger = Logger.getLogger(ConnectCameraPresenter.class);

    /**
     * Milliseconds (15 s) allowed after enableNetwork succeeds; if no READY event removes the
     * pending message in time, the handler reports a Wi-Fi connect failure.
     */
    private static final int WIFI_AP_CONNECT_TIME_OUT_TIME = 15 * 1000;

    private static final int MSG_WIFI_AP_CONNECT_TIME_OUT = 1;

    /**
     * Normal order is IDLE, SCAN_BLE, CONNECT_BLE, CONNECT_WIFI, CONNECT_SUCCESS; failure and
     * cancel paths set IDLE before calling startScan, because startScan only runs from IDLE.
     * CONNECT_SUCCESS is set only in onCameraStatusChangeEvent.
     */
    private enum Status {
        IDLE,
        SCAN_BLE,
        CONNECT_BLE,
        CONNECT_WIFI,
        CONNECT_SUCCESS
    }

    private ConnectCameraContract.IView mView;

    /**
     * Holds each scanned device once, keyed by name plus address. It is cleared only when
     * startScan actually starts a new BLE scan.
     */
    private ArrayList<ConnectCameraAdapter.ConnectCameraData> mScanResultList;
    /**
     * Set in connectCamera before the BLE connect begins and cleared on the failure paths. The
     * authorization dialog and the saving of the last connected device name read it.
     */
    private ScanResult mConnectDevice;

    private WifiAPConnectTimeOutHandler mWifiAPConnectTimeOutHandler;

    private Status mStatus;

    /**
     * Set when disconnectCamera has to stop a running scan, so the new scan starts from
     * onScanComplete instead of overlapping the old one.
     */
    private boolean mNeedRestartScan;

    /**
     * Only wires the view and resets state; no camera callbacks are registered until start.
     */
    public ConnectCameraPresenter(ConnectCameraContract.IView view) {
        mView = view;
        mView.setPresenter(this);
        mScanResultList = new ArrayList<>();
        mWifiAPConnectTimeOutHandler = new WifiAPConnectTimeOutHandler(this);
        mStatus = Status.IDLE;
        mNeedRestartScan = false;
    }

    @Override
    public void start() {
        One2CameraBle.getInstance().setBleConnectCallback(this);
        One2CameraWifiP2pManager.getInstance().setWifiP2pConnectCallback(this);
        EventBus.getDefault().register(this);
        // A presenter restarted after destroy begins again from IDLE.
        mStatus = Status.IDLE;
    }

    @Override
    public void destroy() {
        // Unregisters first so camera events raised by the teardown calls below do not reach this
        // presenter.
        EventBus.getDefault().unregister(this);
        One2CameraBle.getInstance().setBleConnectCallback(null);
        One2CameraBle.getInstance().stopScan();
        One2CameraBle.getInstance().disconnectDevice();
        // A P2P link still in CONNECTING is aborted; any other P2P state is left as it is.
        if (One2CameraWifiP2pManager.getInstance().getConnectStatus() == One2CameraWifiP2pManager.ConnectStatus.CONNECTING) {
            One2CameraWifiP2pManager.getInstance().disconnect();
        }
        // Drops a pending Wi-Fi timeout so it cannot fire after the screen is gone.
        mWifiAPConnectTimeOutHandler.removeMessages(MSG_WIFI_AP_CONNECT_TIME_OUT);
        mStatus = Status.IDLE;
    }

    @Override
    public void onNoSystemPermission() {
        mView.showToast(new InstaToast().setType(InstaToast.Type.Info).setInfoText(R.string.connect_camera_no_permission));
    }

    @Override
    public void startScan() {
        // Ignored unless IDLE, so a scan cannot restart in the middle of a connection attempt.
        if (mStatus != Status.IDLE) {
            return;
        }

        // The status moves to SCAN_BLE even when the scanner is already busy. In that case the
        // list is kept, no new scan is requested, and the running scan keeps feeding onScanning.
        mStatus = Status.SCAN_BLE;
        if (One2CameraBle.getInstance().getScanBleStatus() == One2CameraBle.ScanBleStatus.IDLE) {
            mScanResultList.clear();
            mView.updateDataList(mScanResultList);
            One2CameraBle.getInstance().startScan();
        }
    }

    @Override
    public void stopScan() {
        // The scanner is always stopped, but the status is only reset when it was SCAN_BLE, so
        // stopping during a connect keeps the connect state.
        One2CameraBle.getInstance().stopScan();

        if (mStatus == Status.SCAN_BLE) {
            mStatus = Status.IDLE;
        }
    }

    @Override
    public void connectCamera(ScanResult scanResult) {
        // Only a tap made while scanning starts a connection; taps during an attempt in progress
        // are ignored.
        if (mStatus != Status.SCAN_BLE) {
            return;
        }

        One2CameraUmengAnalytics.Connection_ClickConnectWifiBtn("ConnectCameraActivity");

        WifiManager wifiManager = (WifiManager) mView.getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // Checked before the status changes, so when Wi-Fi is off the presenter stays in SCAN_BLE
        // and the user can retry.
        if (!wifiManager.isWifiEnabled()) {
            mView.showToast(new InstaToast().setType(InstaToast.Type.Warn).setErrorCode(One2AppConstants.ErrorCode.CAMERA_CONNECT_WIFI_DISABLE).setInfoText(R.string.connect_camera_wifi_disable));
            return;
        }

        mStatus = Status.CONNECT_BLE;
        mView.showLoading();

        // Any open camera session is closed first. A P2P session also has its P2P link torn down.
        if (One2Camera.getInstance().getCameraStatus() != One2Camera.CameraStatus.ABSENT) {
            if (One2Camera.getInstance().getConnectMethod() == One2Camera.ConnectMethod.WIFI_AP) {
                One2Camera.getInstance().closeCamera();
            } else if (One2Camera.getInstance().getConnectMethod() == One2Camera.ConnectMethod.WIFI_P2P) {
                One2Camera.getInstance().closeCamera();
                One2CameraWifiP2pManager.getInstance().disconnect();
            }
        }

        // Stored before connectDevice so the BLE callbacks can read the device.
        mConnectDevice = scanResult;
        One2CameraBle.getInstance().connectDevice(scanResult);
    }

    @Override
    public void disconnectCamera() {
        // Set to IDLE first, so callbacks from the link being torn down fail their status checks
        // and startScan passes its guard.
        mStatus = Status.IDLE;

        One2CameraBle.getInstance().disconnectDevice();

        if (One2Camera.getInstance().getCameraStatus() != One2Camera.CameraStatus.ABSENT) {
            if (One2Camera.getInstance().getConnectMethod() == One2Camera.ConnectMethod.WIFI_AP) {
                One2Camera.getInstance().closeCamera();
            } else if (One2Camera.getInstance().getConnectMethod() == One2Camera.ConnectMethod.WIFI_P2P) {
                One2Camera.getInstance().closeCamera();
                One2CameraWifiP2pManager.getInstance().disconnect();
            }
        }

        mConnectDevice = null;

        // If a scan is still running, it is stopped and the flag makes onScanComplete start a
        // fresh one. Otherwise the rescan starts at once.
        if (One2CameraBle.getInstance().getScanBleStatus() == One2CameraBle.ScanBleStatus.SCANNING) {
            stopScan();
            mNeedRestartScan = true;
        } else {
            startScan();
        }
    }

    @Override
    public void onCheckAuthorizationDialogCancel() {
        // Only meaningful while waiting on BLE authorization. It withdraws the request on the
        // camera, drops the link and returns to scanning.
        if (mStatus != Status.CONNECT_BLE) {
            return;
        }

        mStatus = Status.IDLE;
        cancelAuthorization();
        One2CameraBle.getInstance().disconnectDevice();
        startScan();
    }

    @Override
    public void onConnectingDialogCancel() {
        // Valid in both the BLE and the Wi-Fi phase, so both links are disconnected whichever
        // phase was active.
        if (mStatus != Status.CONNECT_BLE && mStatus != Status.CONNECT_WIFI) {
            return;
        }

        mStatus = Status.IDLE;
        One2CameraBle.getInstance().disconnectDevice();
        One2CameraWifiP2pManager.getInstance().disconnect();
        startScan();
    }

    @Override
    public void cancelAuthorization() {
        One2CameraBle.getInstance().cancelAuthorization();
    }

    @Override
    public void onScanning(ScanResult scanResult) {
        sLogger.d("scanning, device name: " + scanResult.getDevice().getName() + ", address: " + scanResult.getDevice().getAddress());

        // Linear duplicate check. A device counts as seen only when both name and address match;
        // TextUtils.equals treats two null values as equal.
        for (ConnectCameraAdapter.ConnectCameraData connectCameraData : mScanResultList) {
            if (TextUtils.equals(connectCameraData.mScanResult.getDevice().getName(), scanResult.getDevice().getName()) &&
                TextUtils.equals(connectCameraData.mScanResult.getDevice().getAddress(), scanResult.getDevice().getAddress())) {
                return;
            }
        }

        ConnectCameraAdapter.ConnectCameraData connectCameraData = new ConnectCameraAdapter.ConnectCameraData();
        connectCameraData.mScanResult = scanResult;

        // The camera the phone is already using is flagged and put first. Example: a list of [A,
        // B] plus the current camera C gives [C, A, B].
        if (isConnectCurrentDevice(scanResult)) {
            connectCameraData.mIsConnect = true;
            mScanResultList.add(0, connectCameraData);
        } else {
            connectCameraData.mIsConnect = false;
            mScanResultList.add(connectCameraData);
        }

        // The view refreshes only when a new device is added; duplicates return early above.
        mView.updateDataList(mScanResultList);
    }

    @Override
    public void onScanComplete() {
        sLogger.d("scan complete");

        if (mNeedRestartScan) {
            mNeedRestartScan = false;
            startScan();
        }
    }

    @Override
    public void onScanFail(int errorCode) {
        sLogger.d("scan fail, errorCode: " + errorCode + ", status: " + mStatus);
        // A failure outside SCAN_BLE is only logged. Otherwise the flow returns to IDLE with an
        // error toast, and no automatic rescan is started.
        if (mStatus != Status.SCAN_BLE) {
            return;
        }

        mStatus = Status.IDLE;

        mView.showToast(new InstaToast().setType(InstaToast.Type.Error).setErrorCode(errorCode).setInfoText(R.string.connect_camera_scan_ble_fail));
    }

    @Override
    public void onStartCheckingAuthorization() {
        sLogger.d("onStartCheckingAuthorization, status: " + mStatus);
    }

    @Override
    public void onCheckAuthorizationResult(int errorCode, int state) {
        sLogger.d("onCheckAuthorizationResult, errorCode: " + errorCode + ", state: " + state + ", status: " + mStatus);
        // Answers the first authorization query after the BLE connect; it is ignored unless
        // CONNECT_BLE.
        if (mStatus != Status.CONNECT_BLE) {
            return;
        }

        mView.hideLoading();

        // A non-zero errorCode ends the attempt through onConnectError, with the code recorded.
        if (errorCode != 0) {
            mStatus = Status.IDLE;
            onConnectError(errorCode, R.string.connect_camera_unknown_error);
        } else {
            switch (state) {
                case 0:
                    // State 0 shows the connecting dialog and keeps CONNECT_BLE, leaving the next
                    // step to onNotifyAuthorizationResult or onConnectComplete.
                    mView.showConnectingDialog();
                    break;
                case 1:
                    // State 1 shows the authorization dialog named after mConnectDevice, which
                    // connectCamera set before entering CONNECT_BLE.
                    mView.showAuthorizationDialog(mConnectDevice.getDevice().getName());
                    break;
                case 2:
                    One2CameraUmengAnalytics.Connection_Failed(One2Camera.ConnectMethod.WIFI_AP, One2AppConstants.ErrorCode.CAMERA_BLE_CONNECT_FAIL_FOR_AUTHORIZATION_BUSY);
                    // State 2 goes to IDLE before startScan, since startScan returns unless IDLE.
                    // Any other state value does nothing, leaving CONNECT_BLE with the loading
                    // view hidden.
                    mStatus = Status.IDLE;
                    mView.showToast(new InstaToast().setType(InstaToast.Type.Warn).setInfoText(R.string.connect_camera_camera_busy));
                    One2CameraBle.getInstance().disconnectDevice();
                    mConnectDevice = null;
                    startScan();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onNotifyAuthorizationResult(int errorCode, int state) {
        sLogger.d("onNotifyAuthorizationResult, errorCode: " + errorCode + ", state: " + state + ", status: " + mStatus);
        // The follow-up authorization result; like the check above, it only acts during
        // CONNECT_BLE.
        if (mStatus != Status.CONNECT_BLE) {
            return;
        }

        if (errorCode != 0) {
            mStatus = Status.IDLE;
            // Passes a null code, so onConnectError sends no analytics and shows the toast without
            // a code.
            onConnectError(null, R.string.connect_camera_unknown_error);
        } else {
            switch (state) {
                case 0:
                    mView.showConnectingDialog();
                    break;
                case 1:
                    // State 1 here means a refusal: the attempt ends with the no-authorization
                    // toast, the dialog is dismissed and scanning starts again.
                    One2CameraUmengAnalytics.Connection_Failed(One2Camera.ConnectMethod.WIFI_AP, One2AppConstants.ErrorCode.CAMERA_BLE_CONNECT_FAIL_FOR_AUTHORIZATION_UNAUTHORIZED);
                    mStatus = Status.IDLE;
                    mView.showToast(new InstaToast().setType(InstaToast.Type.Warn).setInfoText(R.string.connect_camera_no_authorization));
                    mView.dismissDialog();
                    One2CameraBle.getInstance().disconnectDevice();
                    mConnectDevice = null;
                    startScan();
                    break;
                case 2:
                    // State 2 is handled as in onCheckAuthorizationResult, with the open dialog
                    // also dismissed.
                    One2CameraUmengAnalytics.Connection_Failed(One2Camera.ConnectMethod.WIFI_AP, One2AppConstants.ErrorCode.CAMERA_BLE_CONNECT_FAIL_FOR_AUTHORIZATION_BUSY);
                    mStatus = Status.IDLE;
                    mView.showToast(new InstaToast().setType(InstaToast.Type.Warn).setInfoText(R.string.connect_camera_camera_busy));
                    mView.dismissDialog();
                    One2CameraBle.getInstance().disconnectDevice();
                    mConnectDevice = null;
                    startScan();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onConnectComplete() {
        sLogger.d("connect complete, status: " + mStatus);
        if (mStatus != Status.CONNECT_BLE) {
            return;
        }

        mView.hideLoading();

        // The status must become CONNECT_WIFI before connectWifi, because the open-Wi-Fi callback
        // drops results in any other status.
        mStatus = Status.CONNECT_WIFI;
        connectWifi(mConnectDevice);
    }

    @Override
    public void onConnectFail(int errorCode) {
        sLogger.d("connect fail, errorCode: " + errorCode + ", status: " + mStatus);
        // A BLE failure reported after the attempt was cancelled or moved on is ignored.
        if (mStatus != Status.CONNECT_BLE) {
            return;
        }

        mStatus = Status.IDLE;
        onConnectError(errorCode, R.string.connect_camera_connect_ble_fail);
    }

    @Override
    public void onWifiP2pConnectSuccess() {
        sLogger.d("onWifiP2pConnectSuccess, status: " + mStatus);
        if (mStatus != Status.CONNECT_WIFI) {
            return;
        }

        // Only records the device name for isConnectCurrentDevice; the screen counts as connected
        // only when the camera status event reports READY.
        if (mConnectDevice != null) {
            SharedPreferenceUtils.setString("camera_last_connect_device_name", mConnectDevice.getDevice().getName());
        }
    }

    @Override
    public void onWifiP2pConnectFailure(int errorCode) {
        sLogger.d("onWifiP2pConnectFailure, errorCode: " + errorCode + ", status: " + mStatus);
        if (mStatus != Status.CONNECT_WIFI) {
            return;
        }

        // Tears down a half-open P2P link before reporting, unless it is already DISCONNECTED.
        if (One2CameraWifiP2pManager.getInstance().getConnectStatus() != One2CameraWifiP2pManager.ConnectStatus.DISCONNECTED) {
            One2CameraWifiP2pManager.getInstance().disconnect();
        }

        mStatus = Status.IDLE;
        onConnectError(errorCode, R.string.connect_camera_connect_wifi_fail);
    }

    /**
     * Returns true only when the camera is READY and scanResult is the device in use. For WIFI_AP
     * the phone's current SSID must equal the BLE name in quotes: a device named X matches an SSID
     * of "X" in quotes. For WIFI_P2P it is compared with the name saved on success.
     */
    private boolean isConnectCurrentDevice(ScanResult scanResult) {
        boolean isConnectCurrentDevice = false;
        if (One2Camera.getInstance().getCameraStatus() == One2Camera.CameraStatus.READY) {
            if (One2Camera.getInstance().getConnectMethod() == One2Camera.ConnectMethod.WIFI_AP) {
                WifiManager wifiManager = (WifiManager) One2Application.getInstance().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                if (wifiInfo.getSSID().equals("\"" + scanResult.getDevice().getName() + "\"")) {
                    isConnectCurrentDevice = true;
                }
            } else if (One2Camera.getInstance().getConnectMethod() == One2Camera.ConnectMethod.WIFI_P2P) {
                String deviceName = SharedPreferenceUtils.getString("camera_last_connect_device_name", null);
                if (scanResult.getDevice().getName().equals(deviceName)) {
                    isConnectCurrentDevice = true;
                }
            }
        }
        return isConnectCurrentDevice;
    }

    /**
     * Asks the camera over BLE to switch to mode 0 and open its hotspot, using the SSID, password
     * and channel cached by the BLE layer. A null scanResult does nothing.
     */
    private void connectWifi(ScanResult scanResult) {
        if (scanResult != null) {
            sLogger.d("connectWifi, scanResult: " + scanResult.getDevice().getName());
            final com.melsatra.onecamera.camerarequest.WifiInfo wifiInfo = One2CameraBle.getInstance().getWifiInfo();
            One2CameraBle.getInstance().switchWifiModeAndOpen(0,
                    wifiInfo.getSsid(), wifiInfo.getPwd(), wifiInfo.getChannel(),
                    new One2CameraBle.IOne2CameraBleOpenWifiCallback() {
                        @Override
                        public void onOpenWifiResult(int errorCode) {
                            sLogger.d("onOpenWifiResult, errorCode: " + errorCode + ", status: " + mStatus);
                            // A result arriving after a cancel or an error is dropped.
                            if (mStatus != Status.CONNECT_WIFI) {
                                return;
                            }

                            if (errorCode == 0) {
                                // The Wi-Fi info is read again after the open succeeds, and
                                // joining needs both SSID and password to be non-null.
                                com.melsatra.onecamera.camerarequest.WifiInfo wifiInfo = One2CameraBle.getInstance().getWifiInfo();
                                if (wifiInfo != null && wifiInfo.getPwd() != null && wifiInfo.getSsid() != null) {
                                    connectAPWifi(wifiInfo);
                                } else {
                                    onConnectError(errorCode, R.string.connect_camera_connect_wifi_fail);
                                }
                            } else {
                                mStatus = Status.IDLE;
                                onConnectError(errorCode, R.string.connect_camera_connect_wifi_fail);
                            }
                        }
                    });
        }
    }

    /**
     * Joins the camera hotspot as a regular station. If the phone is already on that SSID, the
     * camera is opened directly and no timeout is armed.
     */
    private void connectAPWifi(com.melsatra.onecamera.camerarequest.WifiInfo wifiInfo) {
        WifiManager wifiManager = (WifiManager) One2Application.getInstance().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (mConnectDevice != null) {
            //Check the current connected SSID. if it is what the camera SSID, connect camera directly
            WifiInfo curAPWifiInfo = wifiManager.getConnectionInfo();
            // getSSID may return the SSID with or without surrounding quotes, so both forms are
            // accepted.
            if (curAPWifiInfo.getSSID().equals(wifiInfo.getSsid()) || curAPWifiInfo.getSSID().equals("\"" + wifiInfo.getSsid() + "\"")) {
                One2Camera.getInstance().init(One2Camera.ConnectMethod.WIFI_AP);
                One2Camera.getInstance().openCamera();
                return;
            }
        }

        // Reuses a saved network only if its SSID matches and it allows the WPA protocol. When
        // several match, the last one wins.
        WifiConfiguration exist = null;
        for (WifiConfiguration wc : wifiManager.getConfiguredNetworks()) {
            if (wc.SSID.equals("\"" + wifiInfo.getSsid() + "\"") || wc.SSID.equals(wifiInfo.getSsid())) {
                if (wc.allowedProtocols.get(WifiConfiguration.Protocol.WPA)) {
                    // the wifi config is correct, use it
                    exist = wc;
                }
            }
        }
        int netId = -1;
        if (exist == null) {
            // WifiConfiguration expects SSID and preSharedKey in double quotes. Maximum priority
            // makes the system prefer this network.
            WifiConfiguration wifiCfg = new WifiConfiguration();
            wifiCfg.SSID = "\"" + wifiInfo.getSsid() + "\"";
            wifiCfg.preSharedKey = "\"" + wifiInfo.getPwd() + "\"";
            wifiCfg.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
            wifiCfg.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
            wifiCfg.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
            wifiCfg.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
            wifiCfg.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_EAP);
            wifiCfg.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
            wifiCfg.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
            wifiCfg.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
            wifiCfg.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
            wifiCfg.priority = Integer.MAX_VALUE;
            netId = wifiManager.addNetwork(wifiCfg);
        } else {
            // For an existing entry the password and priority are refreshed, since the camera may
            // report new credentials.
            netId = exist.networkId;
            exist.preSharedKey = "\"" + wifiInfo.getPwd() + "\"";
            exist.priority = Integer.MAX_VALUE;
            wifiManager.updateNetwork(exist);
        }

        // The current network is dropped, then enableNetwork with true disables the others so the
        // phone moves onto the camera network.
        wifiManager.disconnect();
        boolean ret = wifiManager.enableNetwork(netId, true);
        if (ret) {
            // Success only means the request was accepted. The READY event later removes this
            // timeout; otherwise the handler reports failure after 15 s.
            mWifiAPConnectTimeOutHandler.sendEmptyMessageDelayed(MSG_WIFI_AP_CONNECT_TIME_OUT, WIFI_AP_CONNECT_TIME_OUT_TIME);
        } else {
            mStatus = Status.IDLE;
            onConnectError(One2AppConstants.ErrorCode.CAMERA_WIFI_AP_CONNECT_FAIL, R.string.connect_camera_connect_wifi_fail);
        }
    }

    /**
     * Shared failure path. Analytics are sent only for a non-null code outside the three listed
     * codes. The cleanup then shows a toast (carrying the code only when it is non-null) and the
     * tutorial, drops the BLE link, clears mConnectDevice and calls startScan, which only starts
     * when the caller has already set IDLE.
     */
    private void onConnectError(final Integer errorCode, final int errorStringResId) {
        sLogger.d("onConnectError, errorCode: " + errorCode);

        if (errorCode != null && (errorCode != One2AppConstants.ErrorCode.CAMERA_CONNECT_CREATE_SOCKET_FAIL && errorCode != One2AppConstants.ErrorCode.CAMERA_CONNECT_SYNC_CAMERA_INFO_FAIL && errorCode != One2AppConstants.ErrorCode.CAMERA_CONNECT_WIFI_AUTHORIZATION_FAIL)) {
            One2CameraUmengAnalytics.Connection_Failed(One2Camera.ConnectMethod.WIFI_AP, errorCode);
        }

        // While BLE is still up and Wi-Fi info is known, the camera is first asked to reopen its
        // hotspot. The UI cleanup waits for that callback and runs whatever its error code, and
        // mConnectDevice stays set until then.
        if (One2CameraBle.getInstance().getCameraBleStatus() == One2CameraBle.CameraBleStatus.CONNECTED) {
            final com.melsatra.onecamera.camerarequest.WifiInfo wifiInfo = One2CameraBle.getInstance().getWifiInfo();
            if (wifiInfo != null) {
                One2CameraBle.getInstance().switchWifiModeAndOpen(0,
                        wifiInfo.getSsid(), wifiInfo.getPwd(), wifiInfo.getChannel(),
                        new One2CameraBle.IOne2CameraBleOpenWifiCallback() {
                            @Override
                            public void onOpenWifiResult(int openWifiErrorCode) {
                                mView.hideLoading();
                                mView.dismissDialog();

                                if (errorCode != null) {
                                    mView.showToast(new InstaToast().setType(InstaToast.Type.Error).setErrorCode(errorCode).setInfoText(errorStringResId));
                                } else {
                                    mView.showToast(new InstaToast().setType(InstaToast.Type.Error).setInfoText(errorStringResId));
                                }

                                mView.showTutorial(wifiInfo, errorCode, FrameworksStringUtils.getInstance().getString(errorStringResId));

                                One2CameraBle.getInstance().disconnectDevice();
                                mConnectDevice = null;
                                startScan();
                            }
                        });
                return;
            }
        }

        // Runs straight away when BLE is down or no Wi-Fi info is cached.
        mView.hideLoading();
        mView.dismissDialog();

        if (errorCode != null) {
            mView.showToast(new InstaToast().setType(InstaToast.Type.Error).setErrorCode(errorCode).setInfoText(errorStringResId));
        } else {
            mView.showToast(new InstaToast().setType(InstaToast.Type.Error).setInfoText(errorStringResId));
        }

        mView.showTutorial(One2CameraBle.getInstance().getWifiInfo(), errorCode, FrameworksStringUtils.getInstance().getString(errorStringResId));

        One2CameraBle.getInstance().disconnectDevice();
        mConnectDevice = null;

        startScan();
    }

    /**
     * Delivered on the main thread. READY is handled whatever mStatus is, while ERROR only reports
     * during CONNECT_WIFI.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCameraStatusChangeEvent(CameraStatusChangeEvent cameraStatusChangeEvent) {
        mView.updateUI();

        switch (One2Camera.getInstance().getCameraStatus()) {
            case READY:
                mStatus = Status.CONNECT_SUCCESS;

                // Any P2P link is dropped unless P2P is the method the camera is using.
                if (One2Camera.getInstance().getConnectMethod() != One2Camera.ConnectMethod.WIFI_P2P) {
                    One2CameraWifiP2pManager.getInstance().disconnect();
                }

                if (One2Camera.getInstance().getConnectMethod() == One2Camera.ConnectMethod.WIFI_AP) {
                    WifiManager wifiManager = (WifiManager) mView.getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                    WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                    com.melsatra.onecamera.camerarequest.WifiInfo deviceWifiInfo = One2CameraBle.getInstance().getWifiInfo();
                    // The device name is saved only when the phone is actually on the camera's
                    // SSID, quoted or not, so isConnectCurrentDevice can later match it.
                    if (mConnectDevice != null && deviceWifiInfo != null && (wifiInfo.getSSID().equals("\"" + deviceWifiInfo.getSsid() + "\"") || wifiInfo.getSSID().equals(deviceWifiInfo.getSsid()))) {
                        SharedPreferenceUtils.setString("camera_last_connect_device_name", mConnectDevice.getDevice().getName());
                    }
                }

                mView.hideLoading();
                mView.dismissDialog();

                mView.onConnectSuccess();

                // Cancels the AP timeout armed in connectAPWifi.
                mWifiAPConnectTimeOutHandler.removeMessages(MSG_WIFI_AP_CONNECT_TIME_OUT);
                break;
            case ERROR:
                mView.hideLoading();

                // On ERROR a connected P2P link is always torn down.
                if (One2CameraWifiP2pManager.getInstance().getConnectStatus() == One2CameraWifiP2pManager.ConnectStatus.CONNECTED) {
                    One2CameraWifiP2pManager.getInstance().disconnect();
                }

                if (mStatus == Status.CONNECT_WIFI) {
                    // Only errors that interrupt opening, syncing or authorization count as a
                    // failed attempt. An error from any other earlier status just hides the
                    // loading view.
                    switch (cameraStatusChangeEvent.getOldCameraStatus()) {
                        case OPENING:
                        case SYNCING:
                        case AUTHORIZATION:
                            mStatus = Status.IDLE;
                            onConnectError(cameraStatusChangeEvent.getErrorCode(), R.string.connect_camera_connect_error);
                            break;
                        default:
                            break;
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Delivers the AP connect timeout on the Looper of the thread that created the presenter. It
     * holds the presenter through a SoftReference, so if the presenter has been collected the
     * timeout does nothing.
     */
    private static class WifiAPConnectTimeOutHandler extends Handler {

        private SoftReference<ConnectCameraPresenter> mConnectCameraPresenter;

        private WifiAPConnectTimeOutHandler(ConnectCameraPresenter connectCameraPresenter) {
            mConnectCameraPresenter = new SoftReference<>(connectCameraPresenter);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_WIFI_AP_CONNECT_TIME_OUT:
                    ConnectCameraPresenter connectCameraPresenter = mConnectCameraPresenter.get();
                    // The timeout only fails the attempt while still in CONNECT_WIFI; a connection
                    // that already succeeded or was cancelled ignores it.
                    if (connectCameraPresenter != null && connectCameraPresenter.mStatus == Status.CONNECT_WIFI) {
                        connectCameraPresenter.mStatus = Status.IDLE;
                        connectCameraPresenter.onConnectError(One2AppConstants.ErrorCode.CAMERA_WIFI_AP_CONNECT_FAIL, R.string.connect_camera_connect_wifi_fail);
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
