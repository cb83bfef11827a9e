/*
 * Runs one BLE link to a camera through OneBle. It scans, connects, checks authorization, syncs
 * capture status and then reads the Wi-Fi options before the link counts as connected; after that
 * it sends Wi-Fi and option requests. Progress is a state machine in mCameraBleStatus, moved on by
 * the OneBleCallbacks methods and by camera responses that the constructor's info listener
 * dispatches, with ConnectTimeOutHandler messages bounding each step. Each asynchronous request
 * stores its caller's callback in a map keyed by the request ID that OneBle returns; the matching
 * response removes and invokes it, and disconnectDevice fails every pending one. mOptionsCache and
 * mUpdateCache hold the option values read and written for the current connection and are cleared
 * on disconnect.
 */
package com.melsatra.insta360one2.camera;

import android.bluetooth.BluetoothDevice;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.melsatra.ble.BleInfoUpdateListener;
import com.melsatra.ble.OneBle;
import com.melsatra.ble.OneBleCallbacks;
import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils;
import com.melsatra.insta360one2.utils.One2AppConstants;
import com.melsatra.onecamera.Options;
import com.melsatra.onecamera.cameranotification.NotifyAuthenticateState;
import com.melsatra.onecamera.camerarequest.CheckAuthorization;
import com.melsatra.onecamera.camerarequest.WifiInfo;
import com.melsatra.onecamera.cameraresponse.CheckAuthorizationResp;
import com.melsatra.onecamera.cameraresponse.CloseCameraWifiResp;
import com.melsatra.onecamera.cameraresponse.GetOptionsResp;
import com.melsatra.onecamera.cameraresponse.OpenCameraWifiResp;
import com.melsatra.onecamera.cameraresponse.SetOptionsResp;
import com.melsatra.onecamera.cameraresponse.TakePictureResponse;
import com.melsatra.onecamera.cameraresponse.VideoResult;
import com.clj.fastble.conn.BleConnectInfo;
import com.clj.fastble.data.ScanResult;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class One2CameraBle implements OneBleCallbacks {

    private static final Logger sLogger = Logger.getLogger(One2CameraBle.class);

    /**
     * onScanning forwards to mBleConnectCallback only the scan results whose device name begins
     * with this prefix.
     */
    private static final String INSTA360_ONE_BLE_NAME_FILTER = "ONE X";

    private static One2CameraBle sInstance = null;

    /**
     * onDisConnected retries a drop during CONNECTING only while mRetryConnectCount is below this,
     * and retryConnectDevice never resets the count, so each connectDevice call gets at most one
     * automatic reconnect.
     */
    private static final int MAX_RETRY_CONNECT_COUNT = 1;

    /**
     * Milliseconds armed by connectDevice and retryConnectDevice; this covers link setup up to the
     * authorization check result.
     */
    private static final int BLE_CONNECT_TIMEOUT = 10000;
    /**
     * Milliseconds re-armed before each later handshake step: the capture-status sync and the
     * option read.
     */
    private static final int BLE_CONNECT_STEP_TIMEOUT = 5000;

    /**
     * Set to SCANNING by startScan, and back to IDLE only in onScanComplete or onScanFail.
     */
    public enum ScanBleStatus {
        IDLE,
        SCANNING
    }

    /**
     * CONNECTING lasts from the connect call to service discovery, and AUTHORIZATION lasts through
     * the authorization check, the capture sync and the option read; CONNECTED follows only a
     * successful option read, and every teardown returns to DISCONNECTED.
     */
    public enum CameraBleStatus {
        DISCONNECTED,
        CONNECTING,
        AUTHORIZATION,
        CONNECTED
    }

    private OneBle mOneBle;
    private ScanBleStatus mScanBleStatus;
    private CameraBleStatus mCameraBleStatus;

    /**
     * Reset to zero by connectDevice and compared against MAX_RETRY_CONNECT_COUNT in
     * onDisConnected.
     */
    private int mRetryConnectCount;
    /**
     * Device of the current attempt, kept so onDisConnected can retry it; disconnectDevice clears
     * it.
     */
    private ScanResult mConnectDevice;
    /**
     * Options read during connection; assigned just before the status becomes CONNECTED and nulled
     * on disconnect, so CONNECTED implies it was set.
     */
    private Options mOptionsCache;
    /**
     * Values written through this class since the last disconnect, under the keys "WIFI_MODE",
     * "WIFI_CHANNEL" and "ADOPTION_SYSTEM"; switchWifiModeAndOpen prefers them over mOptionsCache.
     */
    private Map<String, Object> mUpdateCache;

    /**
     * Single listener for scan and connection-flow events; setBleConnectCallback replaces it.
     */
    private IBleConnectCallback mBleConnectCallback;
    private IOne2CameraBleStatusChangeCallback mOne2CameraBleCallback;

    /**
     * Pending-request maps. Each key is the ID returned by the OneBle call; its value is removed
     * and invoked when the response with that ID arrives, or is invoked with a disconnect error by
     * disconnectDevice.
     */
    private HashMap<Long, IOne2CameraBleGetOptionsCompleteCallback> mOne2CameraBleGetOptionsCompleteCallbackMap;
    private HashMap<Long, IOne2CameraBleSetOptionsCompleteCallback> mOne2CameraBleSetOptionsCompleteCallbackMap;
    private HashMap<Long, IOne2CameraBleOpenCameraWifiCompleteCallback> mOne2CameraBleOpenCameraWifiCompleteCallbackMap;
    private HashMap<Long, IOne2CameraBleCheckAuthorizationCompleteCallback> mOne2CameraBleCheckAuthorizationCompleteCallbackMap;
    private HashMap<Long, IOne2CameraBleCloseCameraWifiCompleteCallback> mOne2CameraBleCloseCameraWifiCompleteCallbackMap;

    /**
     * Holds the pending timeout message; each finished step removes it, and some steps re-arm it.
     */
    private ConnectTimeOutHandler mConnectTimeOutHandler;

    /**
     * Lazily creates the instance on the first call. ConnectTimeOutHandler uses the no-argument
     * Handler constructor, so that first call must come from a thread with a Looper.
     */
    public static One2CameraBle getInstance() {
        if (sInstance == null) {
            sInstance = new One2CameraBle();
        }
        return sInstance;
    }

    private One2CameraBle() {
        // OneBle callbacks and info notifications are posted to the calling thread's looper if it
        // has one, and to the main looper otherwise.
        Handler handler = new Handler(Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper());
        mOneBle = new OneBle(FrameworksApplication.getInstance(), this, handler);
        mOneBle.setInfoUpdateListener(handler, new BleInfoUpdateListener() {
            @Override
            public void onCameraInfoNotify(int type, int error, Object obj) {
                switch (type) {
                    // Capture-status sync response. On success it re-arms the step timeout and
                    // requests the four Wi-Fi options, and the option result finishes the
                    // connection; on failure it disconnects and reports the camera's error code.
                    case 72:
                        sLogger.d("Response: GET_CURRENT_CAPTURE_STATUS, type: " + type + ", error: " + error);
                        mConnectTimeOutHandler.removeMessages(ConnectTimeOutHandler.MSG_CONNECT_TIME_OUT);
                        if (error == 0) {
                            mConnectTimeOutHandler.sendEmptyMessageDelayed(ConnectTimeOutHandler.MSG_CONNECT_TIME_OUT, BLE_CONNECT_STEP_TIMEOUT);
                            ArrayList<String> optionList = new ArrayList<>();
                            optionList.add("wifi_mode");
                            optionList.add("wifi_channel");
                            optionList.add("wifi_password");
                            optionList.add("wifi_ssid");
                            // The returned ID keys this callback, which case 54 later looks up.
                            mOne2CameraBleGetOptionsCompleteCallbackMap.put(mOneBle.getOptionsAsync(optionList), new IOne2CameraBleGetOptionsCompleteCallback() {
                                @Override
                                public void onOne2CameraBleGetOptionsComplete(int errorOptionsCode, Options options) {
                                    mConnectTimeOutHandler.removeMessages(ConnectTimeOutHandler.MSG_CONNECT_TIME_OUT);
                                    // Only this branch sets CONNECTED, after the options are
                                    // cached; a failed read closes the link and reports
                                    // CAMERA_BLE_GET_OPTION_FAIL. disconnectDevice also calls this
                                    // callback with its disconnect error and null options, which
                                    // takes the else branch; the nested disconnectDevice then
                                    // skips its teardown, because the status is already
                                    // DISCONNECTED.
                                    if (errorOptionsCode == 0) {
                                        sLogger.d("sync options finish");
                                        mOptionsCache = options;
                                        sLogger.d("camera ble status is set to CONNECTED");
                                        mCameraBleStatus = CameraBleStatus.CONNECTED;
                                        mConnectTimeOutHandler.removeMessages(ConnectTimeOutHandler.MSG_CONNECT_TIME_OUT);
                                        if (mBleConnectCallback != null) {
                                            mBleConnectCallback.onConnectComplete();
                                        }
                                    } else {
                                        disconnectDevice();
                                        if (mBleConnectCallback != null) {
                                            mBleConnectCallback.onConnectFail(One2AppConstants.ErrorCode.CAMERA_BLE_GET_OPTION_FAIL);
                                        }
                                    }
                                }
                            });
                        } else {
                            disconnectDevice();
                            if (mBleConnectCallback != null) {
                                mBleConnectCallback.onConnectFail(error);
                            }
                        }
                        break;
                    case 53:
                        sLogger.d("Response: SET_OPTIONS, type: " + type + ", error: " + error);
                        SetOptionsResp setOptionsResp = (SetOptionsResp) obj;
                        IOne2CameraBleSetOptionsCompleteCallback callback1 = mOne2CameraBleSetOptionsCompleteCallbackMap.get(setOptionsResp.requestID);
                        mOne2CameraBleSetOptionsCompleteCallbackMap.remove(setOptionsResp.requestID);
                        if (callback1 != null) {
                            callback1.onOne2CameraBleSetOptionsComplete(error);
                        }
                        break;
                    case 54:
                        sLogger.d("Response: GET_OPTIONS, type: " + type + ", error: " + error);
                        GetOptionsResp getOptionsResp = (GetOptionsResp) obj;
                        IOne2CameraBleGetOptionsCompleteCallback callback2 = mOne2CameraBleGetOptionsCompleteCallbackMap.get(getOptionsResp.requestID);
                        mOne2CameraBleGetOptionsCompleteCallbackMap.remove(getOptionsResp.requestID);
                        if (callback2 != null) {
                            // The error code and options passed on come from the response object,
                            // not from the listener's error argument.
                            callback2.onOne2CameraBleGetOptionsComplete(getOptionsResp.errorCode, getOptionsResp.result);
                        }
                        break;
                    case 69:
                        sLogger.d("Response: OPEN_CAMERA_WIFI, type: " + type + ", error: " + error);
                        OpenCameraWifiResp openCameraWifiResp = (OpenCameraWifiResp) obj;
                        IOne2CameraBleOpenCameraWifiCompleteCallback callback3 = mOne2CameraBleOpenCameraWifiCompleteCallbackMap.get(openCameraWifiResp.getRequestID());
                        mOne2CameraBleOpenCameraWifiCompleteCallbackMap.remove(openCameraWifiResp.getRequestID());
                        if (callback3 != null) {
                            callback3.onOne2CameraBleOpenCameraWifiComplete(openCameraWifiResp.getErrorCode());
                        }
                        break;
                    case 70:
                        sLogger.d("Response: CLOSE_CAMERA_WIFI, type: " + type + ", error: " + error);
                        CloseCameraWifiResp closeCameraWifiResp = (CloseCameraWifiResp) obj;
                        IOne2CameraBleCloseCameraWifiCompleteCallback callback5 = mOne2CameraBleCloseCameraWifiCompleteCallbackMap.get(closeCameraWifiResp.getRequestID());
                        mOne2CameraBleCloseCameraWifiCompleteCallbackMap.remove(closeCameraWifiResp.getRequestID());
                        if (callback5 != null) {
                            callback5.onOne2CameraBleCloseCameraWifiComplete(closeCameraWifiResp.getErrorCode());
                        }
                        break;
                    case 78:
                        sLogger.d("Response: CHECK_AUTHORIZATION, type: " + type + ", error: " + error);
                        CheckAuthorizationResp checkAuthorizationResp = (CheckAuthorizationResp) obj;
                        IOne2CameraBleCheckAuthorizationCompleteCallback callback4 = mOne2CameraBleCheckAuthorizationCompleteCallbackMap.get(checkAuthorizationResp.getRequestID());
                        mOne2CameraBleCheckAuthorizationCompleteCallbackMap.remove(checkAuthorizationResp.getRequestID());
                        if (callback4 != null) {
                            callback4.onOne2CameraBleCheckAuthorizationComplete(checkAuthorizationResp.getErrorCode(), checkAuthorizationResp.getState());
                        }
                        break;
                    // Authorization push from the camera. This is how the flow continues when the
                    // check in onServicesDiscovered returned a state other than 0 or 2: state 0
                    // resumes with syncCaptureStatus, answered in case 72, and any other state
                    // closes the link. The state is reported either way.
                    case 80:
                        sLogger.d("Response: NOTIFY_AUTHORIZATION, type: " + type + ", error: " + error);
                        NotifyAuthenticateState notifyAuthenticateState = (NotifyAuthenticateState) obj;
                        if (notifyAuthenticateState.getState() != 0) { // 0 允许连接，非0 不允许连接
                            disconnectDevice();
                        } else {
                            mOneBle.syncCaptureStatus();
                        }
                        if (mBleConnectCallback != null) {
                            mBleConnectCallback.onNotifyAuthorizationResult(error, notifyAuthenticateState.getState());
                        }
                        break;
                    // Only logged; no state or callback changes.
                    case 79:
                        sLogger.d("Response: CANCEL_AUTHORIZATION, type: " + type + ", error: " + error);
                        break;
                }
            }
        });
        mScanBleStatus = ScanBleStatus.IDLE;
        mBleConnectCallback = null;
        mOne2CameraBleCallback = null;
        mUpdateCache = new HashMap<>();
        mOne2CameraBleGetOptionsCompleteCallbackMap = new HashMap<>();
        mOne2CameraBleSetOptionsCompleteCallbackMap = new HashMap<>();
        mOne2CameraBleOpenCameraWifiCompleteCallbackMap = new HashMap<>();
        mOne2CameraBleCheckAuthorizationCompleteCallbackMap = new HashMap<>();
        mOne2CameraBleCloseCameraWifiCompleteCallbackMap = new HashMap<>();
        mConnectTimeOutHandler = new ConnectTimeOutHandler(this);
        mOptionsCache = null;
        mCameraBleStatus = CameraBleStatus.DISCONNECTED;
    }

    /**
     * Calls made while already scanning are ignored.
     */
    public void startScan() {
        if (mScanBleStatus == ScanBleStatus.IDLE) {
            mOneBle.scanDevice();
            sLogger.d("scan ble status is set to SCANNING");
            mScanBleStatus = ScanBleStatus.SCANNING;
        }
    }

    /**
     * Leaves the status unchanged; it stays SCANNING until onScanComplete or onScanFail runs.
     */
    public void stopScan() {
        if (mScanBleStatus == ScanBleStatus.SCANNING) {
            mOneBle.cancelScan();
        }
    }

    /**
     * Starts a fresh attempt. disconnectDevice first closes any earlier link and fails its pending
     * requests; then the timeout is armed before the connect call, and the retry counter is reset.
     * device and device.getDevice() must be non-null, because the log line dereferences both.
     */
    public void connectDevice(ScanResult device) {
        disconnectDevice();

        sLogger.d("connectDevice " + device.getDevice().getName());
        Message message = new Message();
        message.what = ConnectTimeOutHandler.MSG_CONNECT_TIME_OUT;
        mConnectTimeOutHandler.sendMessageDelayed(message, BLE_CONNECT_TIMEOUT);
        // On API 23 and later, LE transport is forced unless the device reports classic-only, and
        // on API 26 and later the 1M PHY is set; older versions use the plain connect with
        // autoConnect false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            BleConnectInfo bleConnectInfo = new BleConnectInfo();
            bleConnectInfo.setAutoConnect(false);
            if (device.getDevice() != null && device.getDevice().getType() != BluetoothDevice.DEVICE_TYPE_CLASSIC) {
                bleConnectInfo.setTransport(BluetoothDevice.TRANSPORT_LE);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                bleConnectInfo.setPhy(BluetoothDevice.PHY_LE_1M_MASK);
            }
            mOneBle.connectDevice(device, bleConnectInfo);
        } else {
            mOneBle.connectDevice(device, false);
        }
        mConnectDevice = device;
        mRetryConnectCount = 0;
        sLogger.d("camera ble status is set to CONNECTING");
        mCameraBleStatus = CameraBleStatus.CONNECTING;
    }

    /**
     * Same setup as connectDevice, but without the preceding disconnect and without resetting
     * mRetryConnectCount; onDisConnected has already torn the link down before calling this.
     */
    private void retryConnectDevice(ScanResult device) {
        ++mRetryConnectCount;

        sLogger.d("connectDevice " + device.getDevice().getName());
        Message message = new Message();
        message.what = ConnectTimeOutHandler.MSG_CONNECT_TIME_OUT;
        mConnectTimeOutHandler.sendMessageDelayed(message, BLE_CONNECT_TIMEOUT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            BleConnectInfo bleConnectInfo = new BleConnectInfo();
            bleConnectInfo.setAutoConnect(false);
            if (device.getDevice() != null && device.getDevice().getType() != BluetoothDevice.DEVICE_TYPE_CLASSIC) {
                bleConnectInfo.setTransport(BluetoothDevice.TRANSPORT_LE);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                bleConnectInfo.setPhy(BluetoothDevice.PHY_LE_1M_MASK);
            }
            mOneBle.connectDevice(device, bleConnectInfo);
        } else {
            mOneBle.connectDevice(device, false);
        }
        mConnectDevice = device;
        sLogger.d("camera ble status is set to CONNECTING");
        mCameraBleStatus = CameraBleStatus.CONNECTING;
    }

    public void disconnectDevice() {
        disconnectDevice(false);
    }

    /**
     * When already DISCONNECTED, this only cancels the timeout, so repeated or nested calls change
     * nothing else. onDisConnected and onBleErrorState pass true, which skips the
     * cancelAuthorization request that is otherwise sent while in AUTHORIZATION.
     */
    private void disconnectDevice(boolean disableRetry) {
        sLogger.d("disconnectDevice");
        mConnectTimeOutHandler.removeMessages(ConnectTimeOutHandler.MSG_CONNECT_TIME_OUT);
        if (mCameraBleStatus == CameraBleStatus.CONNECTING
                || mCameraBleStatus == CameraBleStatus.AUTHORIZATION
                || mCameraBleStatus == CameraBleStatus.CONNECTED) {

            if (!disableRetry && mCameraBleStatus == CameraBleStatus.AUTHORIZATION) {
                mOneBle.cancelAuthorization();
            }
            mOneBle.closeConnect();

            sLogger.d("camera ble status is set to DISCONNECTED");
            // The status is set before the pending callbacks run, so a callback that calls
            // disconnectDevice again, like those from case 72 or onServicesDiscovered, skips this
            // block.
            mCameraBleStatus = CameraBleStatus.DISCONNECTED;
            mOptionsCache = null;
            mConnectDevice = null;
            if (mOne2CameraBleCallback != null) {
                mOne2CameraBleCallback.onOne2CameraBleStatusChange();
            }
            sLogger.d("do callback for camera ble disconnect");
            // Each pending request is failed with CAMERA_BLE_DISCONNECT_DURING_OPERATION, with
            // authorization checks also given state -1, and then each map is cleared.
            for (Map.Entry<Long, IOne2CameraBleGetOptionsCompleteCallback> entry : mOne2CameraBleGetOptionsCompleteCallbackMap.entrySet()) {
                entry.getValue().onOne2CameraBleGetOptionsComplete(One2AppConstants.ErrorCode.CAMERA_BLE_DISCONNECT_DURING_OPERATION, null);
            }
            mOne2CameraBleGetOptionsCompleteCallbackMap.clear();
            for (Map.Entry<Long, IOne2CameraBleSetOptionsCompleteCallback> entry : mOne2CameraBleSetOptionsCompleteCallbackMap.entrySet()) {
                entry.getValue().onOne2CameraBleSetOptionsComplete(One2AppConstants.ErrorCode.CAMERA_BLE_DISCONNECT_DURING_OPERATION);
            }
            mOne2CameraBleSetOptionsCompleteCallbackMap.clear();
            for (Map.Entry<Long, IOne2CameraBleOpenCameraWifiCompleteCallback> entry : mOne2CameraBleOpenCameraWifiCompleteCallbackMap.entrySet()) {
                entry.getValue().onOne2CameraBleOpenCameraWifiComplete(One2AppConstants.ErrorCode.CAMERA_BLE_DISCONNECT_DURING_OPERATION);
            }
            mOne2CameraBleOpenCameraWifiCompleteCallbackMap.clear();
            for (Map.Entry<Long, IOne2CameraBleCheckAuthorizationCompleteCallback> entry : mOne2CameraBleCheckAuthorizationCompleteCallbackMap.entrySet()) {
                entry.getValue().onOne2CameraBleCheckAuthorizationComplete(One2AppConstants.ErrorCode.CAMERA_BLE_DISCONNECT_DURING_OPERATION, -1);
            }
            mOne2CameraBleCheckAuthorizationCompleteCallbackMap.clear();
            for (Map.Entry<Long, IOne2CameraBleCloseCameraWifiCompleteCallback> entry : mOne2CameraBleCloseCameraWifiCompleteCallbackMap.entrySet()) {
                entry.getValue().onOne2CameraBleCloseCameraWifiComplete(One2AppConstants.ErrorCode.CAMERA_BLE_DISCONNECT_DURING_OPERATION);
            }
            mOne2CameraBleCloseCameraWifiCompleteCallbackMap.clear();
            // Written values are dropped with the connection, so the next connection starts from
            // the options freshly read from the camera.
            mUpdateCache.clear();
        }
    }

    /**
     * Ignored unless CONNECTED, and then the callback is never invoked. Otherwise the callback
     * fires when the OPEN_CAMERA_WIFI response with the returned ID arrives, or on disconnect.
     */
    public void openWifi(IOne2CameraBleOpenCameraWifiCompleteCallback openCameraWifiCompleteCallback) {
        if (mCameraBleStatus != CameraBleStatus.CONNECTED) {
            return;
        }
        mOne2CameraBleOpenCameraWifiCompleteCallbackMap.put(mOneBle.openCameraWifi(), openCameraWifiCompleteCallback);
    }

    public void closeWifi(IOne2CameraBleCloseCameraWifiCompleteCallback closeCameraWifiCompleteCallback) {
        if (mCameraBleStatus != CameraBleStatus.CONNECTED) {
            return;
        }
        mOne2CameraBleCloseCameraWifiCompleteCallbackMap.put(mOneBle.closeCameraWifi(), closeCameraWifiCompleteCallback);
    }

    /**
     * Chains three requests: close Wi-Fi, set mode and channel, open Wi-Fi. Each step starts from
     * the previous step's callback, and the first non-zero error ends the chain and goes to
     * openWifiCallback. Outside CONNECTED, nothing is sent and no callback is invoked.
     */
    public void switchWifiModeAndOpen(final int mode, final String ssid, final String pwd, final int channel, final IOne2CameraBleOpenWifiCallback openWifiCallback) {
        if (mCameraBleStatus != CameraBleStatus.CONNECTED) {
            return;
        }
        // Current values come from mUpdateCache when this connection wrote them, and from the
        // options read at connect time otherwise. Example: the read gave mode 1 and channel 6, and
        // an earlier switch wrote mode 2 and channel 11; a call with mode 2 and channel 11 then
        // matches and reports 0 at once, with no BLE request.
        int cacheMode = mUpdateCache.get("WIFI_MODE") == null ? mOptionsCache.getWifiInfo().getMode() : (int) mUpdateCache.get("WIFI_MODE");
        String cacheSSID = mUpdateCache.get("WIFI_NAME") == null ? mOptionsCache.getWifiInfo().getSsid() : (String) mUpdateCache.get("WIFI_NAME");
        String cachePWD = mUpdateCache.get("WIFI_PWD") == null ? mOptionsCache.getWifiInfo().getPwd() : (String) mUpdateCache.get("WIFI_PWD");
        int cacheChannel = mUpdateCache.get("WIFI_CHANNEL") == null ? mOptionsCache.getWifiInfo().getChannel() : (int) mUpdateCache.get("WIFI_CHANNEL");
        if (cacheMode == mode && cacheChannel == channel) {
            if (openWifiCallback != null) {
                openWifiCallback.onOpenWifiResult(0);
            }
            return;
        }

        mOne2CameraBleCloseCameraWifiCompleteCallbackMap.put(mOneBle.closeCameraWifi(), new IOne2CameraBleCloseCameraWifiCompleteCallback() {
            @Override
            public void onOne2CameraBleCloseCameraWifiComplete(int errorCode) {
                if (errorCode != 0) {
                    if (openWifiCallback != null) {
                        openWifiCallback.onOpenWifiResult(errorCode);
                    }
                } else {
                    Options options = new Options();
                    com.melsatra.onecamera.camerarequest.WifiInfo wifiInfo = new com.melsatra.onecamera.camerarequest.WifiInfo();
                    wifiInfo.setMode(mode);
                    wifiInfo.setChannel(channel);
                    options.setWifiInfo(wifiInfo);
                    mOne2CameraBleSetOptionsCompleteCallbackMap.put(mOneBle.setOptionsAsync(options), new IOne2CameraBleSetOptionsCompleteCallback() {
                        @Override
                        public void onOne2CameraBleSetOptionsComplete(int errorCode) {
                            sLogger.d("set wifi info result, mode: " + mode + ", error: " + errorCode);
                            if (errorCode == 0) {
                                // The cache is updated as soon as the camera accepts the options,
                                // before Wi-Fi reopens, so a failed open still leaves the new mode
                                // and channel recorded.
                                mUpdateCache.put("WIFI_MODE", mode);
                                mUpdateCache.put("WIFI_CHANNEL", channel);
                                mOne2CameraBleOpenCameraWifiCompleteCallbackMap.put(mOneBle.openCameraWifi(), new IOne2CameraBleOpenCameraWifiCompleteCallback() {
                                    @Override
                                    public void onOne2CameraBleOpenCameraWifiComplete(int errorCode) {
                                        sLogger.d("open camera wifi result, errorCode: " + errorCode);
                                        if (openWifiCallback != null) {
                                            openWifiCallback.onOpenWifiResult(errorCode);
                                        }
                                    }
                                });
                            } else {
                                if (openWifiCallback != null) {
                                    openWifiCallback.onOpenWifiResult(errorCode);
                                }
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Sends this single option and passes on the camera's result; ignored unless CONNECTED.
     */
    public void setWifiChannelCounty(final String channelCounty, final IOne2CameraBleSetWifiChannelCountyCallback setWifiChannelCountyCallback) {
        if (mCameraBleStatus != CameraBleStatus.CONNECTED) {
            return;
        }
        Options options = new Options();
        options.setWifiChannelCounty(channelCounty);
        mOne2CameraBleSetOptionsCompleteCallbackMap.put(mOneBle.setOptionsAsync(options), new IOne2CameraBleSetOptionsCompleteCallback() {
            @Override
            public void onOne2CameraBleSetOptionsComplete(int errorCode) {
                if (setWifiChannelCountyCallback != null) {
                    setWifiChannelCountyCallback.onSetWifiChannelCountyResult(errorCode);
                }
            }
        });
    }

    /**
     * Allowed during AUTHORIZATION as well as CONNECTED. Nothing changes here, and the response
     * (case 79) is only logged.
     */
    public void cancelAuthorization() {
        if (mCameraBleStatus != CameraBleStatus.CONNECTED && mCameraBleStatus != CameraBleStatus.AUTHORIZATION) {
            return;
        }
        mOneBle.cancelAuthorization();
    }

    /**
     * Passes straight to OneBle, with ssid moved to the last argument and no status check.
     */
    public void startBroadcast(String ssid, int camera_wifi_freq, byte camera_wifi_broadcast_way) {
        mOneBle.startBroadCast(camera_wifi_freq, camera_wifi_broadcast_way, ssid);
    }

    public void stopBroadcast() {
        mOneBle.stopBroadCast();
    }

    /**
     * Optimistic update: mUpdateCache holds the new value while the request is pending and is
     * rolled back on failure. Example: the cache holds 1 and a call passes 2, so the cache holds 2
     * at once; an error restores 1, and if there was no earlier entry, the rollback stores null.
     */
    public void setAdoptionSystem(final int adoptionSystem, final IOne2CameraBleSwitchAdoptionSystemCallback switchAdoptionSystemCallback) {
        if (!isReady()) {
            return;
        }
        final Integer adoptionSystemOld = (Integer) mUpdateCache.get("ADOPTION_SYSTEM");
        mUpdateCache.put("ADOPTION_SYSTEM", adoptionSystem);
        Options options = new Options();
        options.setAdoptionSystem(adoptionSystem);
        mOne2CameraBleSetOptionsCompleteCallbackMap.put(mOneBle.setOptionsAsync(options), new IOne2CameraBleSetOptionsCompleteCallback() {
            @Override
            public void onOne2CameraBleSetOptionsComplete(int errorCode) {
                if (errorCode != 0) {
                    sLogger.e("setAdoptionSystem fail");
                    mUpdateCache.put("ADOPTION_SYSTEM", adoptionSystemOld);
                }
                if (switchAdoptionSystemCallback != null) {
                    switchAdoptionSystemCallback.onSwitchAdoptionSystemResult(errorCode);
                }
            }
        });
    }

    public boolean isReady() {
        return mCameraBleStatus == CameraBleStatus.CONNECTED;
    }

    public CameraBleStatus getCameraBleStatus() {
        return mCameraBleStatus;
    }

    public ScanBleStatus getScanBleStatus() {
        return mScanBleStatus;
    }

    public void setBleConnectCallback(IBleConnectCallback callback) {
        mBleConnectCallback = callback;
    }

    public void setOne2CameraBleCallback(IOne2CameraBleStatusChangeCallback callback) {
        mOne2CameraBleCallback = callback;
    }

    /**
     * Returns only what was read at connect time; values later written by switchWifiModeAndOpen
     * stay in mUpdateCache and do not show here.
     */
    public WifiInfo getWifiInfo() {
        if (mCameraBleStatus == CameraBleStatus.CONNECTED && mOptionsCache != null) {
            return mOptionsCache.getWifiInfo();
        }
        return null;
    }

    @Override
    public void onStartScan() {
        sLogger.d("onStartScan");
    }

    @Override
    public void onStartWakeUpSuccess() {
        sLogger.d("onStartWakeUpSuccess");
    }

    @Override
    public void onStartWakeUpFail(int i) {
        sLogger.d("onStartWakeUpFail, reason: " + i);
    }

    @Override
    public void onStopWakeUpSuccess() {
        sLogger.d("onStopWakeUpSuccess");
    }

    @Override
    public void onStopWakeUpFail(int i) {
        sLogger.d("onStopWakeUpFail, reason: " + i);
    }

    /**
     * Drops results without a device name; named results are logged, and only those with the
     * filter prefix are forwarded.
     */
    @Override
    public void onScanning(ScanResult result) {
        if (result == null || result.getDevice() == null || result.getDevice().getName() == null) {
            return;
        }

        sLogger.d("onScanning, name: " + result.getDevice().getName() + ", address: " + result.getDevice().getAddress() + ", type: " + result.getDevice().getType());
        if (result.getDevice().getName().startsWith(INSTA360_ONE_BLE_NAME_FILTER)) {
            if (mBleConnectCallback != null) {
                mBleConnectCallback.onScanning(result);
            }
        }
    }

    /**
     * The SCANNING guard means a completion that arrives when startScan did not start a scan is
     * neither reported nor changes status.
     */
    @Override
    public void onScanComplete() {
        sLogger.d("onScanComplete");
        if (mScanBleStatus == ScanBleStatus.SCANNING) {
            sLogger.d("scan ble status is set to IDLE");
            mScanBleStatus = ScanBleStatus.IDLE;
            if (mBleConnectCallback != null) {
                mBleConnectCallback.onScanComplete();
            }
        }
    }

    @Override
    public void onScanFail() {
        sLogger.d("onScanFail");
        if (mScanBleStatus == ScanBleStatus.SCANNING) {
            sLogger.d("scan ble status is set to IDLE");
            mScanBleStatus = ScanBleStatus.IDLE;
            if (mBleConnectCallback != null) {
                mBleConnectCallback.onScanFail(One2AppConstants.ErrorCode.CAMERA_BLE_SCAN_FAIL);
            }
        }
    }

    @Override
    public void onMtuChanged(int mtu, int status) {

    }

    @Override
    public void onConnecting() {
        sLogger.d("onConnecting");
    }

    /**
     * Acts only in CONNECTING; failures reported in later phases are ignored here.
     */
    @Override
    public void onConnectFail() {
        sLogger.d("onConnectFail");
        if (mCameraBleStatus == CameraBleStatus.CONNECTING) {
            disconnectDevice();
            if (mBleConnectCallback != null) {
                mBleConnectCallback.onConnectFail(One2AppConstants.ErrorCode.CAMERA_BLE_CONNECT_FAIL);
            }
        }
    }

    /**
     * Moves CONNECTING to AUTHORIZATION and sends the authorization check with the ID from
     * getCustomizedDeviceID; discovery in any other state is ignored.
     */
    @Override
    public void onServicesDiscovered() {
        sLogger.d("onServicesDiscovered");
        if (mCameraBleStatus == CameraBleStatus.CONNECTING) {
            mCameraBleStatus = CameraBleStatus.AUTHORIZATION;
            if (mBleConnectCallback != null) {
                mBleConnectCallback.onStartCheckingAuthorization();
            }
            CheckAuthorization checkAuthorization = new CheckAuthorization();
            checkAuthorization.uniqueId = FrameworksSystemUtils.getCustomizedDeviceID();
            mOne2CameraBleCheckAuthorizationCompleteCallbackMap.put(mOneBle.checkAuthorization(checkAuthorization), new IOne2CameraBleCheckAuthorizationCompleteCallback() {
                @Override
                public void onOne2CameraBleCheckAuthorizationComplete(int errorCode, int authorizationState) {
                    mConnectTimeOutHandler.removeMessages(ConnectTimeOutHandler.MSG_CONNECT_TIME_OUT);
                    if (mBleConnectCallback != null) {
                        mBleConnectCallback.onCheckAuthorizationResult(errorCode, authorizationState);
                    }
                    if (errorCode == 0) {
                        if (authorizationState == 0) {
                            mConnectTimeOutHandler.sendEmptyMessageDelayed(ConnectTimeOutHandler.MSG_CONNECT_TIME_OUT, BLE_CONNECT_STEP_TIMEOUT);
                            mOneBle.syncCaptureStatus();
                        } else if (authorizationState == 2) {
                            disconnectDevice();
                            if (mBleConnectCallback != null) {
                                mBleConnectCallback.onConnectFail(One2AppConstants.ErrorCode.CAMERA_BLE_CONNECT_FAIL_FOR_AUTHORIZATION_BUSY);
                            }
                        }
                    } else {
                        disconnectDevice();
                        if (mBleConnectCallback != null) {
                            mBleConnectCallback.onConnectFail(errorCode);
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onServicesDiscoveredFail() {
        sLogger.d("onServicesDiscoveredFail");
        if (mCameraBleStatus == CameraBleStatus.CONNECTING) {
            disconnectDevice();
            if (mBleConnectCallback != null) {
                mBleConnectCallback.onConnectFail(One2AppConstants.ErrorCode.CAMERA_BLE_SERVICE_DISCOVER_FAIL);
            }
        }
    }

    /**
     * mConnectDevice is copied first because disconnectDevice(true) clears it. A drop during
     * CONNECTING is retried once per connectDevice call and otherwise reported as
     * CAMERA_BLE_CONNECT_FAIL. A drop in AUTHORIZATION or CONNECTED is not retried; it tears down
     * state, and listeners hear of it through onOne2CameraBleStatusChange and the failed pending
     * requests.
     */
    @Override
    public void onDisConnected() {
        sLogger.d("onDisConnected");
        if (mCameraBleStatus == CameraBleStatus.CONNECTING) {
            ScanResult device = mConnectDevice;
            disconnectDevice(true);
            if (mRetryConnectCount < MAX_RETRY_CONNECT_COUNT && device != null) {
                ++mRetryConnectCount;
                retryConnectDevice(device);
            } else {
                if (mBleConnectCallback != null) {
                    mBleConnectCallback.onConnectFail(One2AppConstants.ErrorCode.CAMERA_BLE_CONNECT_FAIL);
                }
            }
        }
        // After the first branch the status is DISCONNECTED or CONNECTING again, so this check
        // never fires for the same drop.
        if (mCameraBleStatus == CameraBleStatus.CONNECTED
                || mCameraBleStatus == CameraBleStatus.AUTHORIZATION) {
            disconnectDevice(true);
        }
    }

    /**
     * Any BLE error state closes the link without a cancel-authorization request and without a
     * connect-fail report of its own.
     */
    @Override
    public void onBleErrorState(int i) {
        sLogger.d("onBleErrorState");
        disconnectDevice(true);
    }

    @Override
    public void onReadRssi(int i) {

    }

    @Override
    public void onRecordVideoStateNotify(int i, VideoResult videoResult) {

    }

    @Override
    public void onTimelapseNotify(int i, VideoResult videoResult) {

    }

    @Override
    public void onStillImageWithStorageNotify(TakePictureResponse takePictureResponse) {

    }

    /**
     * Fired when disconnectDevice moves the status to DISCONNECTED, and for no other status
     * change.
     */
    public interface IOne2CameraBleStatusChangeCallback {
        void onOne2CameraBleStatusChange();
    }

    /**
     * Events of one scan and connect flow, roughly in this order: onScanning, then onScanComplete
     * or onScanFail, onStartCheckingAuthorization, onCheckAuthorizationResult, sometimes
     * onNotifyAuthorizationResult, and finally onConnectComplete or onConnectFail.
     */
    public interface IBleConnectCallback {
        void onScanning(ScanResult result);

        void onScanComplete();

        void onScanFail(int errorCode);

        void onStartCheckingAuthorization();

        void onCheckAuthorizationResult(int errorCode, int authorizationState);

        void onConnectComplete();

        void onConnectFail(int errorCode);

        void onNotifyAuthorizationResult(int errorCode, int authorizationState);
    }

    public interface IOne2CameraBleOpenWifiCallback {
        void onOpenWifiResult(int errorCode);
    }

    public interface IOne2CameraBleOpenCameraWifiCompleteCallback {
        void onOne2CameraBleOpenCameraWifiComplete(int errorCode);
    }

    public interface IOne2CameraBleCloseCameraWifiCompleteCallback {
        void onOne2CameraBleCloseCameraWifiComplete(int errorCode);
    }

    public interface IOne2CameraBleSwitchAdoptionSystemCallback {
        void onSwitchAdoptionSystemResult(int errorCode);
    }

    public interface IOne2CameraBleSetWifiChannelCountyCallback {
        void onSetWifiChannelCountyResult(int errorCode);
    }

    private interface IOne2CameraBleCheckAuthorizationCompleteCallback {
        void onOne2CameraBleCheckAuthorizationComplete(int errorCode, int authorizationState);
    }

    private interface IOne2CameraBleSetOptionsCompleteCallback {
        void onOne2CameraBleSetOptionsComplete(int errorCode);
    }

    private interface IOne2CameraBleGetOptionsCompleteCallback {
        void onOne2CameraBleGetOptionsComplete(int errorCode, Options options);
    }

    /**
     * Timer for connection steps: when it fires, it disconnects and reports
     * CAMERA_BLE_CONNECT_TIMEOUT. Its messages run on the looper of the thread that created it,
     * which is the thread of the first getInstance call.
     */
    private static class ConnectTimeOutHandler extends Handler {
        private static final int MSG_CONNECT_TIME_OUT = 1;
        private WeakReference<One2CameraBle> mWeakAirCameraBle;

        private ConnectTimeOutHandler(One2CameraBle one2CameraBle) {
            mWeakAirCameraBle = new WeakReference<>(one2CameraBle);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_CONNECT_TIME_OUT:
                    sLogger.d("ConnectTimeoutFail");
                    // If the instance has been collected, the timeout is ignored.
                    One2CameraBle one2CameraBle = mWeakAirCameraBle.get();
                    if (one2CameraBle != null) {
                        one2CameraBle.disconnectDevice();
                        if (one2CameraBle.mBleConnectCallback != null) {
                            one2CameraBle.mBleConnectCallback.onConnectFail(One2AppConstants.ErrorCode.CAMERA_BLE_CONNECT_TIMEOUT);
                        }
                    }
                    break;
            }
        }
    }
}
