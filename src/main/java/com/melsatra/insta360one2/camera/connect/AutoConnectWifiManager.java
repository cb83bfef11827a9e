/*
 * Drives an automatic reconnect to the last-used camera as a fixed sequence of steps: BLE scan
 * with a wake-up broadcast, BLE connect, switching the camera's Wi-Fi mode, reading AP Wi-Fi info
 * (mode 0 only), joining Wi-Fi, then finish. autoNextStep advances mAutoStepIndex through the
 * mode's step array, starts that step's action and re-arms a 25-second step timeout. BLE, P2P and
 * EventBus camera-status callbacks then either call autoNextStep or onAutoConnectFailure. A
 * 60-second total timeout, the delayed BLE connect and a simulated progress ticker all run on one
 * handler. reset() cancels all of them, clears session state and returns to IDLE, which the guards
 * use to drop late callbacks.
 */
package com.melsatra.insta360one2.camera.connect;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;

import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.util.SharedPreferenceUtils;
import com.melsatra.insta360one2.app.One2Application;
import com.melsatra.insta360one2.camera.One2Camera;
import com.melsatra.insta360one2.camera.One2CameraBle;
import com.melsatra.insta360one2.camera.One2CameraWifiP2pManager;
import com.melsatra.insta360one2.event.CameraStatusChangeEvent;
import com.melsatra.insta360one2.utils.One2AppConstants;
import com.melsatra.onecamera.camerarequest.WifiInfo;
import com.clj.fastble.data.ScanResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AutoConnectWifiManager implements One2CameraBle.IBleConnectCallback, One2CameraWifiP2pManager.IWifiP2pConnectCallback {

    private static final Logger sLogger = Logger.getLogger(AutoConnectWifiManager.class);

    /**
     * Message codes on mAutoConnectHandler. Step timeouts are re-armed on every step; the total
     * timeout is armed once per attempt.
     */
    private static final int MSG_STEP_TIME_OUT = 1;
    private static final int MSG_TOTAL_TIME_OUT = 2;
    /**
     * 5 * 5 * 1000 = 25 000 ms allowed for each step, and 12 * 5 * 1000 = 60 000 ms for the whole
     * attempt.
     */
    private static final int STEP_TIME_OUT_TIME = 5 * 5 * 1000;
    private static final int TOTAL_TIME_OUT_TIME = 12 * 5 * 1000;
    private static final int PROGRESS_NOTIFY_INTERVAL = 250;

    /**
     * Step order for mode 0. GET_WIFI_INFO sits between the mode switch and CONNECT_WIFI because
     * connectWifi needs the SSID and password it stores in mAPWifiInfo.
     */
    private static final AutoStep[] AP_AUTO_STEPS = {
            AutoStep.SCAN_BLE,
            AutoStep.CONNECT_BLE,
            AutoStep.SWITCH_WIFI_MODE,
            AutoStep.GET_WIFI_INFO,
            AutoStep.CONNECT_WIFI,
            AutoStep.FINISH
    };
    /**
     * Step order for mode 2. There is no GET_WIFI_INFO step, because CONNECT_WIFI goes through
     * One2CameraWifiP2pManager by device name.
     */
    private static final AutoStep[] P2P_AUTO_STEPS = {
            AutoStep.SCAN_BLE,
            AutoStep.CONNECT_BLE,
            AutoStep.SWITCH_WIFI_MODE,
            AutoStep.CONNECT_WIFI,
            AutoStep.FINISH
    };

    /**
     * Created on the first getInstance call. The handler class and runnables reach the manager
     * only through this instance.
     */
    private static AutoConnectWifiManager sInstance;

    /**
     * IDLE means no attempt is running. isConnecting, the timeout handler, onAutoConnectFailure
     * and most callbacks test this field before acting.
     */
    private AutoStep mAutoStep;
    /**
     * -1 when idle, 0 for AP and 2 for P2P. It selects the step array in autoNextStep and the
     * branch in connectWifi and the READY event handler.
     */
    private int mAutoConnectMode;
    /**
     * Starts at -1 so that the first autoNextStep increments it to 0, which is SCAN_BLE.
     */
    private int mAutoStepIndex;
    /**
     * Read from preferences when an attempt starts. Scan results must match it exactly, and it is
     * the name passed to the P2P connect.
     */
    private String mAutoConnectDeviceName;

    /**
     * Set when a matching scan result is found. connectBle needs it, and P2P connectWifi fails
     * without it.
     */
    private ScanResult mBleConnectDevice;
    private WifiInfo mAPWifiInfo;

    private AutoConnectHandler mAutoConnectHandler;
    private List<IAutoConnectListener> mAutoConnectListenerList;

    /**
     * Progress clock: start of SWITCH_WIFI_MODE, time of the previous tick, and the current
     * simulated percent (0 to 70).
     */
    private long mProgressStartTime;
    private long mProgressLastNotifyTime;
    private float mCurProgress;

    public interface IAutoConnectListener {
        void onAutoConnectSuccess();
        void onAutoConnectProgress(int percent);
        void onAutoConnectFailure(int errorCode);
        void onAutoConnectStepChange(AutoStep autoStep);
    }

    /**
     * Looks up the singleton on every message. A total timeout fails any running attempt. A step
     * timeout maps the current step to its own error code, and FINISH or IDLE produce no failure.
     */
    public static class AutoConnectHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_TOTAL_TIME_OUT:
                    // If an attempt has already ended, mAutoStep is IDLE and the late timeout is
                    // ignored.
                    if (AutoConnectWifiManager.getInstance().mAutoStep != AutoStep.IDLE) {
                        AutoConnectWifiManager.getInstance().onAutoConnectFailure(One2AppConstants.ErrorCode.CAMERA_CONNECT_AUTO_TOTAL_TIME_OUT);
                    }
                    break;
                case MSG_STEP_TIME_OUT:
                    switch (AutoConnectWifiManager.getInstance().mAutoStep) {
                        case SCAN_BLE:
                            AutoConnectWifiManager.getInstance().onAutoConnectFailure(One2AppConstants.ErrorCode.CAMERA_CONNECT_AUTO_STEP_TIMEOUT_FIND_BLE);
                            break;
                        case CONNECT_BLE:
                            AutoConnectWifiManager.getInstance().onAutoConnectFailure(One2AppConstants.ErrorCode.CAMERA_CONNECT_AUTO_STEP_TIMEOUT_CONNECT_BLE);
                            break;
                        case SWITCH_WIFI_MODE:
                            AutoConnectWifiManager.getInstance().onAutoConnectFailure(One2AppConstants.ErrorCode.CAMERA_CONNECT_AUTO_STEP_TIMEOUT_SWITCH_WIFI_MODE);
                            break;
                        case GET_WIFI_INFO:
                            AutoConnectWifiManager.getInstance().onAutoConnectFailure(One2AppConstants.ErrorCode.CAMERA_CONNECT_AUTO_STEP_TIMEOUT_GET_WIFI_INFO);
                            break;
                        case CONNECT_WIFI:
                            AutoConnectWifiManager.getInstance().onAutoConnectFailure(One2AppConstants.ErrorCode.CAMERA_CONNECT_AUTO_STEP_TIMEOUT_CONNECT_WIFI);
                            break;
                        case FINISH:
                            break;
                        default:
                            break;
                    }
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * Posted 3 s after entering CONNECT_BLE. It rechecks the step because the attempt may have
     * been reset or may have moved on during the delay.
     */
    private Runnable mDelayConnectBleRunnable = new Runnable() {
        @Override
        public void run() {
            if (mAutoStep != AutoStep.CONNECT_BLE) {
                return;
            }

            if (mBleConnectDevice != null) {
                sLogger.d("connect device, device: " + mBleConnectDevice.getDevice().getName());
                One2CameraBle.getInstance().connectDevice(mBleConnectDevice);
            }
        }
    };

    /**
     * Ticks every 250 ms from SWITCH_WIFI_MODE onward, through the later steps, until reset
     * removes it or the step is IDLE. It still reposts itself when there are no listeners.
     */
    private Runnable mProgressNotifyRunnable = new Runnable() {
        @Override
        public void run() {
            if (mAutoStep == AutoStep.IDLE)
                return;

            if (!mAutoConnectListenerList.isEmpty()) {
                // Progress approaches 70 over an estimated 10-second window. Each tick adds (70 -
                // current) times a random factor in [0.5, 1.5) times the elapsed time divided by
                // the remaining window. Example: first tick after 250 ms with factor 1.0 gives 70
                // * 1.0 * 250 / 10000 = 1.75. Once more than 10 s have passed since the start, as
                // of the previous tick, progress jumps to 70.
                float maxProgress=70;
                Random random = new Random();

                long curNotifyTime = System.currentTimeMillis();
                long estimateSwitchWifiModeTime = 10 * 1000 - (mProgressLastNotifyTime - mProgressStartTime);
                if (estimateSwitchWifiModeTime < 0) {
                    mCurProgress = maxProgress;
                } else {
                    mCurProgress += (70 - mCurProgress) * (1.0f * random.nextFloat() + 0.5) / (10 * 1000 - (mProgressLastNotifyTime - mProgressStartTime))*(curNotifyTime - mProgressLastNotifyTime);
                }

                // This runs only when listeners exist. Ticks without listeners leave the
                // last-notify time unchanged, so the next tick that has listeners counts the whole
                // gap.
                mProgressLastNotifyTime = curNotifyTime;
                // The factor can reach 1.5 and the elapsed time can exceed the remaining window.
                // Example: 60 + 10 * 1.5 * 250 / 200 = 78.75, which is clamped to 70.
                mCurProgress = (mCurProgress > maxProgress ? maxProgress : mCurProgress);
                for (IAutoConnectListener listener : mAutoConnectListenerList) {
                    // The cast truncates, so listeners see whole percents, for example 1 for 1.75.
                    listener.onAutoConnectProgress((int) mCurProgress);
                }
            }

            mAutoConnectHandler.postDelayed(this, PROGRESS_NOTIFY_INTERVAL);
        }
    };

    public static AutoConnectWifiManager getInstance() {
        if (sInstance == null) {
            sInstance = new AutoConnectWifiManager();
        }

        return sInstance;
    }

    /**
     * The handler is created with Handler's default constructor, so it binds to the looper of the
     * thread that first calls getInstance.
     */
    private AutoConnectWifiManager() {
        mAutoStep = AutoStep.IDLE;
        mAutoConnectMode = -1;
        mAutoStepIndex = -1;

        mAutoConnectHandler = new AutoConnectHandler();
        mAutoConnectListenerList = new ArrayList<>();

        mProgressStartTime = 0;
    }

    /**
     * The list allows duplicates: a listener added twice is notified twice, and remove drops only
     * one occurrence.
     */
    public void registerAutoConnectListener(IAutoConnectListener listener) {
        mAutoConnectListenerList.add(listener);
    }

    public void unregisterAutoConnectListener(IAutoConnectListener listener) {
        mAutoConnectListenerList.remove(listener);
    }

    public boolean isConnecting() {
        return mAutoStep != AutoStep.IDLE;
    }

    /**
     * Does nothing, and notifies no one, unless no attempt is running and the camera status is
     * ABSENT. Only modes 0 and 2 start the step sequence.
     */
    public void autoConnectCamera(int mode) {
        // 条件不满足不能启动自动连接
        if (mAutoStep != AutoStep.IDLE
                || One2Camera.getInstance().getCameraStatus() != One2Camera.CameraStatus.ABSENT) {
            return;
        }

        // Registered before any step starts because READY and ERROR camera-status events drive
        // CONNECT_WIFI. reset() unregisters it.
        EventBus.getDefault().register(this);

        mAutoConnectHandler.sendEmptyMessageDelayed(MSG_TOTAL_TIME_OUT, TOTAL_TIME_OUT_TIME);

        // 获取上次连接设备名
        mAutoConnectDeviceName = SharedPreferenceUtils.getString("camera_last_connect_device_name", null);
        if (mAutoConnectDeviceName == null || mAutoConnectDeviceName.isEmpty()) {
            // Listeners are notified directly because onAutoConnectFailure returns early while the
            // step is IDLE, as it still is here. reset() has already cancelled the total timeout
            // and the EventBus registration.
            reset();
            for (IAutoConnectListener listener : mAutoConnectListenerList) {
                listener.onAutoConnectFailure(One2AppConstants.ErrorCode.CAMERA_CONNECT_AUTO_NOT_CONNECT_CAMERA_BEFORE);
            }
            return;
        }
        sLogger.d("start auto connect, device name: " + mAutoConnectDeviceName);

        One2CameraBle.getInstance().setBleConnectCallback(this);
        One2CameraWifiP2pManager.getInstance().setWifiP2pConnectCallback(this);
        mAutoStep = AutoStep.IDLE;
        switch(mode) {
            case 0:
                mAutoConnectMode = mode;
                mAutoStepIndex = -1;
                autoNextStep();
                break;
            case 2:
                mAutoConnectMode = mode;
                mAutoStepIndex = -1;
                autoNextStep();
                break;
            default:;
        }
    }

    /**
     * Ends the attempt without notifying listeners and also drops any P2P connection.
     */
    public void cancelAutoConnect() {
        sLogger.d("cancelAutoConnect");
        reset();

        One2CameraWifiP2pManager.getInstance().disconnect();
    }

    public AutoStep getCurAutoStep() {
        return mAutoStep;
    }

    /**
     * Each call moves to the next step of the array chosen by the mode and runs that step's
     * action. Listeners receive the step change before the action starts, so callbacks that the
     * action triggers come after it. FINISH calls onAutoConnectSuccess, whose reset() sets the
     * index back to -1, so the array end is not normally passed.
     */
    private void autoNextStep() {
        sLogger.d("autoNextStep");

        AutoStep[] autoSteps = null;
        switch (mAutoConnectMode) {
            case 0:
                autoSteps = AP_AUTO_STEPS;
                break;
            case 2:
                autoSteps = P2P_AUTO_STEPS;
                break;
            default:;
        }

        if (autoSteps == null) {
            return;
        }

        sLogger.d("steps: " + Arrays.toString(autoSteps) + ", curStep [" + mAutoStep + "]");

        // 重置超时检查消息
        mAutoConnectHandler.removeMessages(MSG_STEP_TIME_OUT);
        mAutoConnectHandler.sendEmptyMessageDelayed(MSG_STEP_TIME_OUT, STEP_TIME_OUT_TIME);

        mAutoStepIndex++;
        if (mAutoStepIndex < autoSteps.length) {
            mAutoStep = autoSteps[mAutoStepIndex];
            sLogger.d("AutoStep change to [" + mAutoStep + "]");
            if (!mAutoConnectListenerList.isEmpty()) {
                for (IAutoConnectListener autoConnectListener : mAutoConnectListenerList) {
                    autoConnectListener.onAutoConnectStepChange(mAutoStep);
                }
            }
            switch (mAutoStep) {
                case SCAN_BLE:
                    // The wake-up broadcast runs while scanning and is stopped on entering
                    // CONNECT_BLE.
                    startWakeUpBroadcast();
                    scanBle();
                    break;
                case CONNECT_BLE:
                    One2CameraBle.getInstance().stopBroadcast();
                    connectBle();
                    break;
                case SWITCH_WIFI_MODE:
                    // The progress clock starts here, so the 10-second estimate in the ticker is
                    // measured from the mode switch.
                    mCurProgress=0;
                    mProgressStartTime = System.currentTimeMillis();
                    mProgressLastNotifyTime = System.currentTimeMillis();
                    mAutoConnectHandler.post(mProgressNotifyRunnable);
                    switchWifiMode();
                    break;
                case GET_WIFI_INFO:
                    getWifiInfo();
                    break;
                case CONNECT_WIFI:
                    connectWifi();
                    break;
                case FINISH:
                    onAutoConnectSuccess();
                    break;
                default:;
            }
        }
    }

    /**
     * Broadcasts the last six characters of the last connected serial. For example, a 10-character
     * serial gives substring(4, 10). With no saved serial, or one shorter than six characters,
     * nothing is broadcast and the scan still runs.
     */
    private void startWakeUpBroadcast() {
        // 获取上次连接设备的序列号
        String lastSerial = SharedPreferenceUtils.getString("camera_last_connect_serial", null);
        String deviceId = null;
        if (lastSerial != null && lastSerial.length() >= 6) {
            deviceId = lastSerial.substring(lastSerial.length() - 6, lastSerial.length());
        }

        if (deviceId != null) {
            One2CameraBle.getInstance().startBroadcast(deviceId, 15 * 1000, (byte) 0);
        }
    }

    private void scanBle() {
        sLogger.d("scanBle");
        if (mAutoStep != AutoStep.SCAN_BLE) {
            return;
        }

        // Results come back through onScanning, onScanComplete and onScanFail, all of which are
        // ignored outside SCAN_BLE.
        One2CameraBle.getInstance().startScan();
    }

    /**
     * If no device was recorded, nothing is posted and only the step timeout ends this step.
     */
    private void connectBle() {
        sLogger.d("connectBle");
        if (mAutoStep != AutoStep.CONNECT_BLE) {
            return;
        }

        if (mBleConnectDevice != null) {
            mAutoConnectHandler.postDelayed(mDelayConnectBleRunnable, 3000);
        }
    }

    @Override
    public void onScanning(ScanResult device) {
        if (mAutoStep != AutoStep.SCAN_BLE) {
            return;
        }

        sLogger.d("onScanning, deviceName: " + device.getDevice().getName() + ", deviceAddress: " + device.getDevice().getAddress());
        if (mAutoStep == AutoStep.SCAN_BLE && device.getDevice().getName().equals(mAutoConnectDeviceName)
                && One2CameraBle.getInstance().getCameraBleStatus() == One2CameraBle.CameraBleStatus.DISCONNECTED) {
            sLogger.d("find device, delay to connect");
            mBleConnectDevice = device;
            autoNextStep();
        }
    }

    /**
     * Reaching this callback still in SCAN_BLE means no match was found. Failure is reported only
     * while BLE is still disconnected.
     */
    @Override
    public void onScanComplete() {
        if (mAutoStep != AutoStep.SCAN_BLE) {
            return;
        }

        sLogger.d("onScanComplete");
        if (One2CameraBle.getInstance().getCameraBleStatus() == One2CameraBle.CameraBleStatus.DISCONNECTED) {
            onAutoConnectFailure(One2AppConstants.ErrorCode.CAMERA_CONNECT_AUTO_CAMERA_NOT_FIND);
        }
    }

    @Override
    public void onScanFail(int errorCode) {
        if (mAutoStep != AutoStep.SCAN_BLE) {
            return;
        }

        sLogger.d("onScanFail");
        onAutoConnectFailure(errorCode);
    }

    @Override
    public void onStartCheckingAuthorization() {
        if (mAutoStep != AutoStep.CONNECT_BLE) {
            return;
        }
    }

    @Override
    public void onCheckAuthorizationResult(int errorType, int errorCode) {
        if (mAutoStep != AutoStep.CONNECT_BLE) {
            return;
        }

        if (errorType == 0) {
            if (errorCode != 0) {
                onAutoConnectFailure(One2AppConstants.ErrorCode.CAMERA_CONNECT_AUTO_NO_AUTHORIZATION);
            }
        } else {
            onAutoConnectFailure(errorType);
        }
    }

    @Override
    public void onNotifyAuthorizationResult(int errorType, int errorCode) {
        if (mAutoStep != AutoStep.CONNECT_BLE) {
            return;
        }
    }

    @Override
    public void onConnectComplete() {
        if (mAutoStep != AutoStep.CONNECT_BLE) {
            return;
        }

        sLogger.d("onConnectComplete");
        autoNextStep();
    }

    @Override
    public void onConnectFail(int errorCode) {
        if (mAutoStep != AutoStep.CONNECT_BLE) {
            return;
        }

        sLogger.d("onConnectFail");
        onAutoConnectFailure(errorCode);
    }

    @Override
    public void onWifiP2pConnectSuccess() {
        sLogger.d("onWifiP2pConnectSuccess");
        autoNextStep();
    }

    @Override
    public void onWifiP2pConnectFailure(int reason) {
        sLogger.d("onWifiP2pConnectFailure");
        onAutoConnectFailure(reason);
    }

    /**
     * Sends the mode (0 or 2) with the SSID, password and channel currently reported by the BLE
     * layer. The step advances only when the callback reports code 0.
     */
    private void switchWifiMode() {
        sLogger.d("switchWifiMode");
        if (mAutoStep != AutoStep.SWITCH_WIFI_MODE) {
            return;
        }

        WifiInfo wifiInfo = One2CameraBle.getInstance().getWifiInfo();
        One2CameraBle.getInstance().switchWifiModeAndOpen(mAutoConnectMode, wifiInfo.getSsid(), wifiInfo.getPwd(), wifiInfo.getChannel(), new One2CameraBle.IOne2CameraBleOpenWifiCallback() {
            @Override
            public void onOpenWifiResult(int errorCode) {
                if (errorCode == 0) {
                    autoNextStep();
                } else {
                    onAutoConnectFailure(errorCode);
                }
            }
        });
    }

    /**
     * Keeps the BLE layer's Wi-Fi info for connectWifi; null fails the attempt at once.
     */
    private void getWifiInfo() {
        sLogger.d("getWifiInfo");
        if (mAutoStep != AutoStep.GET_WIFI_INFO) {
            return;
        }

        mAPWifiInfo = One2CameraBle.getInstance().getWifiInfo();
        if (mAPWifiInfo != null) {
            autoNextStep();
        } else {
            onAutoConnectFailure(One2AppConstants.ErrorCode.CAMERA_CONNECT_AUTO_GET_WIFI_INFO_FAIL);
        }
    }

    /**
     * Starts joining but does not report success itself. In mode 0 the step advances when a READY
     * camera-status event arrives with WIFI_AP. In mode 2 it advances on onWifiP2pConnectSuccess
     * or on a READY event with WIFI_P2P.
     */
    private void connectWifi() {
        sLogger.d("connectWifi");
        if (mAutoStep != AutoStep.CONNECT_WIFI) {
            return;
        }

        WifiManager wifiManager = (WifiManager) One2Application.getInstance().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (!wifiManager.isWifiEnabled()) {
            // Execution continues after this failure. reset() has set the mode to -1, so the
            // switch below takes its default branch.
            onAutoConnectFailure(One2AppConstants.ErrorCode.CAMERA_CONNECT_WIFI_DISABLE);
        }

        switch(mAutoConnectMode) {
            case 0:
                if (mAPWifiInfo == null || mAPWifiInfo.getSsid() == null || mAPWifiInfo.getPwd() == null) {
                    // 未获取到AP的wifi信息
                    onAutoConnectFailure(One2AppConstants.ErrorCode.CAMERA_CONNECT_AUTO_WIFI_INFO_ERROR);
                    return;
                }

                // 获取wifi连接信息
                int networkId = -1;
                WifiConfiguration apConfiguration = null;
                // Matches saved networks by SSID with or without surrounding quotes. The last
                // match that allows the WPA protocol is kept.
                for (WifiConfiguration wifiConfiguration : wifiManager.getConfiguredNetworks()) {
                    if (wifiConfiguration.SSID.equals("\"" + mAPWifiInfo.getSsid() + "\"") || wifiConfiguration.SSID.equals(mAPWifiInfo.getSsid())) {
                        if (wifiConfiguration.allowedProtocols.get(WifiConfiguration.Protocol.WPA)) {
                            apConfiguration = wifiConfiguration;
                        }
                    }
                }

                if (apConfiguration == null) {
                    // WifiConfiguration expects ASCII SSIDs and passphrases wrapped in double
                    // quotes. Both WPA and RSN protocols, with TKIP and CCMP ciphers, are allowed.
                    apConfiguration = new WifiConfiguration();

                    apConfiguration.SSID = "\"" + mAPWifiInfo.getSsid() + "\"";
                    apConfiguration.preSharedKey = "\"" + mAPWifiInfo.getPwd() + "\"";
                    apConfiguration.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
                    apConfiguration.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
                    apConfiguration.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
                    apConfiguration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
                    apConfiguration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_EAP);
                    apConfiguration.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
                    apConfiguration.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
                    apConfiguration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
                    apConfiguration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);

                    networkId = wifiManager.addNetwork(apConfiguration);
                } else {
                    // The saved network is reused, with its passphrase replaced by the one just
                    // read.
                    networkId = apConfiguration.networkId;
                    apConfiguration.preSharedKey = "\"" + mAPWifiInfo.getPwd() + "\"";
                    wifiManager.updateNetwork(apConfiguration);
                }

                // enableNetwork with true also disables the other networks. A false return fails
                // the attempt.
                wifiManager.disconnect();
                if (!wifiManager.enableNetwork(networkId, true)) {
                    onAutoConnectFailure(One2AppConstants.ErrorCode.CAMERA_CONNECT_AUTO_AP_CONNECT_FAIL);
                }
                break;
            case 2:
                // The P2P connect is refused unless a BLE scan found the device during this
                // attempt.
                if (mBleConnectDevice == null) {
                    onAutoConnectFailure(One2AppConstants.ErrorCode.CAMERA_WIFI_P2P_CONNECT_ERROR);
                    return;
                }

                One2CameraWifiP2pManager.getInstance().tryToConnect(mAutoConnectDeviceName);
                break;
            default:;
        }
    }

    /**
     * reset() runs first, so listeners already see isConnecting() as false. It also stops BLE
     * scanning and broadcasting and disconnects the BLE device.
     */
    private void onAutoConnectSuccess() {
        sLogger.d("onAutoConnectSuccess");
        reset();

        for (IAutoConnectListener listener : mAutoConnectListenerList) {
            listener.onAutoConnectSuccess();
        }
    }

    /**
     * The IDLE guard lets only the first failure of an attempt reach listeners. For example, a
     * timeout that arrives after a scan failure has already reset the attempt is dropped.
     */
    private void onAutoConnectFailure(int errorCode) {
        if (mAutoStep == AutoStep.IDLE) {
            return;
        }

        sLogger.d("onAutoConnectFailure, errorCode: " + errorCode);
        reset();

        One2CameraWifiP2pManager.getInstance().disconnect();

        for (IAutoConnectListener listener : mAutoConnectListenerList) {
            listener.onAutoConnectFailure(errorCode);
        }
    }

    /**
     * Cancels every pending handler message and runnable, clears session state, stops BLE
     * activity, detaches the callbacks and unregisters from EventBus. Any path that ends an
     * attempt goes through here.
     */
    private void reset() {
        mAutoConnectHandler.removeMessages(MSG_STEP_TIME_OUT);
        mAutoConnectHandler.removeMessages(MSG_TOTAL_TIME_OUT);
        mAutoConnectHandler.removeCallbacks(mDelayConnectBleRunnable);
        mAutoConnectHandler.removeCallbacks(mProgressNotifyRunnable);
        mAutoConnectMode = -1;
        mAutoStepIndex = -1;

        mAutoStep = AutoStep.IDLE;
        mBleConnectDevice = null;
        mAPWifiInfo = null;

        mProgressStartTime = 0;
        mProgressLastNotifyTime = 0;
        mCurProgress = 0;

        One2CameraBle.getInstance().stopScan();
        One2CameraBle.getInstance().stopBroadcast();
        One2CameraBle.getInstance().disconnectDevice();
        One2CameraBle.getInstance().setOne2CameraBleCallback(null);
        One2CameraWifiP2pManager.getInstance().setWifiP2pConnectCallback(null);

        EventBus.getDefault().unregister(this);
    }

    /**
     * Runs on the main thread. ERROR fails the attempt only during CONNECT_WIFI, and only when the
     * previous status was OPENING, SYNCING or AUTHORIZATION. READY advances from the current step
     * if the connect method matches the mode; otherwise it fails as already connected to another
     * camera.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCameraStatusChangeEvent(CameraStatusChangeEvent event) {
        switch(event.getEventId()) {
            case One2AppConstants.Constants.EVENT_ID_CAMERA_STATUS_CHANGE:
                if (mAutoStep == AutoStep.IDLE) {
                    return;
                }

                switch (One2Camera.getInstance().getCameraStatus()) {
                    case ERROR:
                        if (mAutoStep != AutoStep.CONNECT_WIFI) {
                            return;
                        }

                        switch (event.getOldCameraStatus()) {
                            case OPENING:
                            case SYNCING:
                            case AUTHORIZATION:
                                onAutoConnectFailure(event.getErrorCode());
                                break;
                            default:;
                        }
                        break;
                    case READY:
                        switch (mAutoConnectMode) {
                            case 0:
                                if (One2Camera.getInstance().getConnectMethod() == One2Camera.ConnectMethod.WIFI_AP) {
                                    autoNextStep();
                                } else {
                                    onAutoConnectFailure(One2AppConstants.ErrorCode.CAMERA_CONNECT_AUTO_ALREADY_CONNECT_OTHER_CAMERA);
                                }
                                break;
                            case 2:
                                if (One2Camera.getInstance().getConnectMethod() == One2Camera.ConnectMethod.WIFI_P2P) {
                                    autoNextStep();
                                } else {
                                    onAutoConnectFailure(One2AppConstants.ErrorCode.CAMERA_CONNECT_AUTO_ALREADY_CONNECT_OTHER_CAMERA);
                                }
                                break;
                            default:;
                        }
                        break;
                    default:;
                }
                break;
            default:;
        }
    }

    /**
     * IDLE is absent from both step arrays. It marks the state between attempts.
     */
    public enum AutoStep {
        IDLE,
        SCAN_BLE,
        CONNECT_BLE,
        SWITCH_WIFI_MODE,
        GET_WIFI_INFO,
        CONNECT_WIFI,
        FINISH
    }

}
