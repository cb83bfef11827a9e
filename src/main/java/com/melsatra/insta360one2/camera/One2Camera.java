package com.melsatra.insta360one2.camera;

import android.os.Handler;
import android.os.Looper;
import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360one2.camera.check.One2CameraCheck;
import com.melsatra.insta360one2.camera.settings.CameraStreamResolution;
import com.melsatra.insta360one2.statistic.camera.One2CameraUmengAnalytics;
import com.melsatra.onecamera.OneCallbacks;
import com.melsatra.onecamera.OneCamera;
import com.melsatra.onecamera.Options;
import com.melsatra.onecamera.PhotoOptions;
import com.melsatra.onecamera.cameranotification.BTPeripheral;
import com.melsatra.onecamera.camerarequest.TimelapseOptionsInfo;
import com.melsatra.onecamera.cameraresponse.CameraCaptureStatus;
import com.melsatra.onecamera.cameraresponse.FileInfo;
import com.melsatra.onecamera.render.RenderMode;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class One2Camera implements OneCallbacks, One2CameraCheck.IOne2CameraCheckResult {

    private static final Logger sLogger = Logger.getLogger(One2Camera.class);
    private static One2Camera sInstance;

    /**
     * Declaration order is priority order. init() only switches to a method with a higher ordinal,
     * and destroyCamera() falls back through lower ordinals, so reordering these values changes
     * which link wins.
     */
    public enum ConnectMethod {
        NONE,
        WIFI_AP,
        WIFI_P2P,
        ADAPTER
    }

    private static final String CAMERA_HOST_WIFI_AP = "http://192.168.42.1:";
    private static final short CAMERA_SOCKET_PORT = 6666;
    private static final String CAMERA_HOST_ADAPTER = "http://127.0.0.1:";
    private static final String FIRMWARE_UPLOAD_PATH = "/upload_fw";
    private static final long OPEN_TIME_OUT_TIME_ADAPTER = 5 * 1000;
    private static final long OPEN_TIME_OUT_TIME_WIFI = 10 * 1000;
    private static final long HEART_BEAT_INTERVAL = 500; // 0.5s
    private static final int RECORD_AUDIO_BITRATE = 131072;
    private static final int RECORD_AUDIO_SAMPLE_RATE = 49152;
    private static final long TIME_COUNTER_INTERVAL = 250;
    private static final int[] SUPPORTED_FUNCTION_MODE = {1, 6, 8, 3, 7, 2, 4, 9};

    private int mCameraCheckIndex;
    private List<One2CameraCheck> mCameraCheckList;
    private long mStartStreamingId;
    private TimelapseOptionsInfo mTimelapseOptionsInfoPhoto;
    private TimelapseOptionsInfo mTimelapseOptionsInfoVideo;

    private OneCamera mOneCamera = null;
    private volatile CameraStatus mCameraStatus = CameraStatus.ABSENT;
    private ConnectMethod mConnectMethod = ConnectMethod.NONE;
    private PreviewStatus mPreviewStatus = PreviewStatus.CLOSED;
    private boolean onPreviewStatusChanged = false;
    private CameraWorkingType mCameraWorkingType = CameraWorkingType.IDLE;
    private CameraWorkingStatus mCameraWorkingStatus = CameraWorkingStatus.IDLE;
    private CameraWorkingType mChangedCameraWorkingType = CameraWorkingType.IDLE;
    private int mCameraWorkingErrorCode = 0;
    private String mCapturePath = null;
    private String[] mHDRCapturePaths = null;
    private String mRecordPath = null;
    private String mLivePath = null;
    private int mCameraCheckErrorCode = -14033;
    private int mCameraCheckSubErrorCode = -14033;
    private long mTimeCounterInMillis = 0;
    private int mIntervalShootingCount = 0;
    private long mLastCountTime = 0;
    private Options mOptionsCache = null;
    private HashMap<Integer, PhotoOptions> mPhotoOptionsCacheMap = new HashMap<>();
    private boolean mIsTimeSynced = false;
    private boolean mIsSyncedCameraStatus = false;
    private boolean nOnBatteryLevelChanged = false;
    private boolean mCameraHasOpened = false;
    private CameraStreamResolution mCameraStreamResolution = null;
    private RenderMode mRenderMode = null;
    private int mAudioCodec = -1;
    private int mPreviewNum = -1;
    private boolean mOnInnerRecordStopped = false;
    private int mInnerRecordStopErrorCode = -1;
    private boolean mIsTransaction = false;
    private Options mTransactionOptions = null;
    private HashMap<Integer, PhotoOptions> mTransactionPhotoOptionsMap = new HashMap<>();
    private HashMap<String, Object> mUpdatedCache = new HashMap<>();
    private IOne2CameraStatusChangeCallback mOne2CameraCallback = null;
    private IOne2CameraLiveCallback mOne2CameraLiveCallback = null;
    private IOne2CameraCalibrateGyroCallback mOne2CameraCalibrateGyroCallback = null;
    private IOne2CameraFirmwareUpgradeCallback mOne2CameraFirmwareUpgradeCallback = null;
    private IOne2CameraBleRemoteControlCallback mOne2CameraBleRemoteControlCallback = null;
    private IOne2CameraEraseSDCardCallback mOne2CameraEraseSDCardCallback = null;
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private HeartBeatHandlerThread mHeartBeatHandlerThread = new HeartBeatHandlerThread("CameraHeartBeat");

    public static One2Camera getInstance() {
        if (sInstance == null) {
            sInstance = new One2Camera();
        }

        return sInstance;
    }

    /**
     * The heartbeat thread is started once here and is never restarted. closeCamera() only stops
     * the heartbeat.
     */
    private One2Camera() {
        mHeartBeatHandlerThread.start();
    }

    private Runnable mOpenTimeOutRunnable = new Runnable() {
        @Override
        public void run() {
            // Acts only if opening has not progressed. Adapter timeouts stay in ERROR, which
            // openCamera() accepts for a retry. Wi-Fi timeouts report ERROR, then closeCamera()
            // moves the status on to PLUGIN.
            if (mCameraStatus == CameraStatus.OPENING) {
                // time out
                sLogger.d("open camera time out");
                One2CameraUmengAnalytics.Connection_Failed(mConnectMethod, -14041);
                if (mConnectMethod == ConnectMethod.ADAPTER) {
                    changeCameraStatus(CameraStatus.ERROR, -14045);
                } else {
                    changeCameraStatus(CameraStatus.ERROR, -14041);
                    closeCamera();
                }
            }
        }
    };

    // Accumulates elapsed working time and reschedules itself
    private Runnable mTimeCounterRunnable = new Runnable() {
        @Override
        public void run() {
            long now = System.currentTimeMillis();
            // Adds the real time since the last tick, not the nominal 250 ms, so late ticks don't
            // lose time. mLastCountTime must be set when counting starts, or the first tick adds
            // the whole time since the epoch.
            mTimeCounterInMillis = mTimeCounterInMillis + (now - mLastCountTime);
            mLastCountTime = now;
            // Re-posts itself every 250 ms until it is removed from mHandler. The live callback
            // takes precedence, and the general status callback hears ticks only when no live
            // callback is set.
            mHandler.postDelayed(mTimeCounterRunnable, TIME_COUNTER_INTERVAL);
            if (mOne2CameraLiveCallback != null) {
                mOne2CameraLiveCallback.onLiveTimeChanged(mTimeCounterInMillis);
            } else if (mOne2CameraCallback != null) {
                mOne2CameraCallback.onOne2CameraStatusChange();
            }
        }
    };

    private Runnable mScanBleRemoteControlTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            if (mOne2CameraBleRemoteControlCallback != null) {
                mOne2CameraBleRemoteControlCallback.onBleScanResult(-14048, null);
            }
            // Also drops any further pending posts of this runnable, so the timeout result is
            // delivered once per post.
            mHandler.removeCallbacks(this);
        }
    };

    private Runnable mConnectBleRemoteControlTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            if (mOne2CameraBleRemoteControlCallback != null) {
                mOne2CameraBleRemoteControlCallback.onRemoteControlConnected(-14049);
            }
            mHandler.removeCallbacks(this);
        }
    };

    // ----------------------------- camera operate -------------------------------------------

    public synchronized void init(ConnectMethod method) {
        // A new method is taken only if it ranks above the current one. For example, ADAPTER
        // replaces WIFI_AP, but WIFI_AP is ignored while ADAPTER is active, and an equal method is
        // ignored too.
        if (method.ordinal() > mConnectMethod.ordinal()) {
            sLogger.d("connect method switch to [" + method + "] from [" + mConnectMethod + "]");

            if (mConnectMethod != ConnectMethod.NONE) {
                destroyCamera(mConnectMethod);
            }

            mConnectMethod = method;
            sLogger.d("init, connectMethod: " + mConnectMethod);
            // OneCamera callbacks run on the calling thread's looper if it has one, otherwise on
            // the main looper.
            Handler handler = new Handler(Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper());
            mOneCamera = new OneCamera(FrameworksApplication.getInstance(), this, handler);
            // 40000000 ns is 40 ms.
            mOneCamera.setPreviewDeltaNs(40000000L);
            mOneCamera.setInfoUpdateListener(handler, new One2CameraUpdateInfoListener());
            changeCameraStatus(CameraStatus.PLUGIN);
        } else {
            sLogger.d("is already connected with camera, don't switch to [" + method + "], curConnectMethod: [" + mConnectMethod + "]");
        }
    }

    public synchronized void openCamera() {
        // Opening is allowed only from PLUGIN or ERROR. Any other status is left untouched.
        if (mCameraStatus != CameraStatus.PLUGIN && mCameraStatus != CameraStatus.ERROR) {
            sLogger.d("current status is " + mCameraStatus + ", not open");
            return;
        }

        sLogger.d("open, CurConnectMethod: " + mConnectMethod);

        // Drops any previous session, for example after ERROR, before a new open.
        mOneCamera.close(null);
        switch (mConnectMethod) {
            case ADAPTER:
                mOneCamera.open(null);
                break;
            case WIFI_AP:
                // Runs openWifi on its own thread so the caller, which holds this object's lock,
                // does not wait on it.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        mOneCamera.openWifi(null, 5000, One2CameraDetector.getWifiAPIp(), CAMERA_SOCKET_PORT);
                    }
                }).start();
                break;
            case WIFI_P2P:
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        String ip = One2CameraDetector.getWifiP2pIp();
                        if (ip == null) {
                            sLogger.d("p2pIp is null");
                            // Fallback address used when the P2P address cannot be obtained.
                            ip = "192.168.43.1";
                        }
                        mOneCamera.openWifi(null, 5000, ip, CAMERA_SOCKET_PORT);
                    }
                }).start();
                break;
            default:
                break;
        }


        // The adapter gets 5 s to open and Wi-Fi gets 10 s. The status is set to OPENING below,
        // which the timeout checks for.
        if (mConnectMethod == ConnectMethod.ADAPTER) {
            mHandler.postDelayed(mOpenTimeOutRunnable, OPEN_TIME_OUT_TIME_ADAPTER);
        } else {
            mHandler.postDelayed(mOpenTimeOutRunnable, OPEN_TIME_OUT_TIME_WIFI);
        }

        changeCameraStatus(CameraStatus.OPENING);
    }

    public synchronized void closeCamera() {
        // Returns early while CLOSING so nested calls from the completion handlers below do
        // nothing.
        if (mCameraStatus == CameraStatus.ABSENT || mCameraStatus == CameraStatus.PLUGIN ||
                mCameraStatus == CameraStatus.CLOSING) {
            return;
        }

        if (mCameraStatus == CameraStatus.AUTHORIZATION) {
            cancelAuthorization();
        }

        if (mCameraStatus == CameraStatus.OPENING) {
            mHandler.removeCallbacks(mOpenTimeOutRunnable);
        }

        mHeartBeatHandlerThread.stopHeartBeat();
        // CLOSING is set before teardown so re-entrant close calls return early.
        changeCameraStatus(CameraStatus.CLOSING);

        closePreviewStream();

        // The flag is cleared first so the camera is closed only once per open.
        if (mOneCamera != null && mCameraHasOpened) {
            mCameraHasOpened = false;
            mOneCamera.close(null);
        }

        // Any unfinished work is reported as complete with code 0 and no path, so listeners leave
        // their working state after a disconnect.
        if (mCameraWorkingType == CameraWorkingType.CAPTURE && mCameraWorkingStatus != CameraWorkingStatus.IDLE) {
            sLogger.d("capturing when detached, treat as capture finish directly");
            handleCaptureComplete2(0, null);
        }

        if (mCameraWorkingType == CameraWorkingType.HDR_CAPTURE && mCameraWorkingStatus != CameraWorkingStatus.IDLE){
            sLogger.d("hdr shooting in camera when detached, treat as record finish directly");
            handleHDRCaptureComplete2(0,null);
        }

        if (mCameraWorkingType == CameraWorkingType.INTERVAL_SHOOTING && mCameraWorkingStatus != CameraWorkingStatus.IDLE) {
            sLogger.d("interval shooting in camera when detached, treat as record finish directly");
            handleIntervalShootingComplete2(0);
        }

        if (mCameraWorkingType == CameraWorkingType.NORMAL_RECORD && mCameraWorkingStatus != CameraWorkingStatus.IDLE) {
            sLogger.d("recording in camera when detached, treat as record finish directly");
            // Recording and live also reset the recording on the camera before completing.
            mOneCamera.resetRecord(null);
            handleRecordComplete2(0, null);
        }

        if (mCameraWorkingType == CameraWorkingType.TIMELAPSE_RECORD && mCameraWorkingStatus != CameraWorkingStatus.IDLE) {
            sLogger.d("timelapse recording in camera when detached, treat as record finish directly");
            handleTimelapseRecordComplete2(0, null);
        }

        if (mCameraWorkingType == CameraWorkingType.BULLET_TIME && mCameraWorkingStatus != CameraWorkingStatus.IDLE) {
            sLogger.d("bulletTime recording in camera when detached, treat as record finish directly");
            handleBulletTimeComplete2(0, null);
        }

        if (mCameraWorkingType == CameraWorkingType.HDR_RECORD && mCameraWorkingStatus != CameraWorkingStatus.IDLE) {
            sLogger.d("hdr recording in camera when detached, treat as record finish directly");
            handleHDRRecordComplete2(0, null);
        }

        if (mCameraWorkingType == CameraWorkingType.LIVE && mCameraWorkingStatus != CameraWorkingStatus.IDLE) {
            sLogger.d("live when camera detached, treat as live finish directly");
            mOneCamera.resetRecord(null);
            handleLiveComplete2(0, null);
        }

        resetIfCloseNeeded();
        // Ends in PLUGIN, so openCamera() can be called again without init().
        changeCameraStatus(CameraStatus.PLUGIN);
    }

    public synchronized void destroyCamera(ConnectMethod connectMethod) {
        sLogger.d("destroyCamera, connectMethod: " + connectMethod);
        // Only the active link is torn down, so losing a lower-ranked link does not close a camera
        // opened over a higher-ranked one.
        if (connectMethod != mConnectMethod) {
            sLogger.d("current connect method not match, don't destroy");
            return;
        }
        closeCamera();
        if (mOneCamera != null) {
            mOneCamera.release();
            mOneCamera = null;
        }
        // ABSENT is set before the fallback, and init() then moves the status back to PLUGIN if
        // another link is found.
        changeCameraStatus(CameraStatus.ABSENT);
        // This must be NONE before the fallback below, because init() ignores any method that does
        // not rank above mConnectMethod.
        mConnectMethod = ConnectMethod.NONE;
        // Tries the lower-ranked methods from the next one down, stopping before NONE (i > 0).
        // Destroying ADAPTER (ordinal 3) checks WIFI_P2P, then WIFI_AP. Destroying WIFI_AP
        // (ordinal 1) skips the loop entirely.
        for (int i = connectMethod.ordinal() - 1; i > 0; i--) {
            switch (ConnectMethod.values()[i]) {
                case WIFI_AP:
                    if (One2CameraDetector.isConnectCameraWithWifiAP()) {
                        init(ConnectMethod.WIFI_AP);
                        openCamera();
                        return;
                    }
                    break;
                case WIFI_P2P:
                    if (One2CameraDetector.isConnectCameraWithWifiP2p()) {
                        init(ConnectMethod.WIFI_P2P);
                        openCamera();
                        return;
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * A heartbeat is sent only when isUsbAttached() is true.
     */
    private synchronized void sendHeartBeatIfNeed() {
        if (isUsbAttached()) {
            mOneCamera.sendHeartBeat();
        }
    }

    private void syncCamera() {
        // Syncing starts only from OPENING or AUTHORIZATION, so a repeated call during SYNCING or
        // later does nothing.
        if (mCameraStatus != CameraStatus.OPENING && mCameraStatus != CameraStatus.AUTHORIZATION) {
            return;
        }

        sLogger.d("syncCamera");
        changeCameraStatus(CameraStatus.SYNCING);

        mUpdatedCache.clear();
        mUpdatedCache.put("PORT", mOneCamera.getTunelPort());

        // Option caches from a previous session are discarded so values from another connection
        // are not reused.
        mPhotoOptionsCacheMap = new HashMap<>();
        mOptionsCache = null;
        mTimelapseOptionsInfoPhoto = null;
        mTimelapseOptionsInfoVideo = null;

        mIsSyncedCameraStatus = false;

        syncCameraOptions();

        // The callback is stored under the request id returned by syncCaptureStatus, and the
        // response is matched back by that id.
        mOne2CameraBaseCallbackHashMap.put(mOneCamera.syncCaptureStatus(), new IOne2CameraGetCameraStateCompleteCallback() {
            @Override
            public void onOne2CameraGetCameraStateCompleteCallback(int errorCode, CameraCaptureStatus cameraCaptureStatus) {
                sLogger.d("syncCamera, get camera capture state result error code: " + errorCode);
                if (errorCode == 0) {
                    sLogger.d("cameraCaptureStatus state: " + cameraCaptureStatus.state + ", captureTime: " + cameraCaptureStatus.capture_time);
                    mIsSyncedCameraStatus = true;
                    syncCameraCaptureStatus(cameraCaptureStatus);
                    checkIsGetAllOptions();
                } else {
                    // Fails only if still SYNCING. If the camera was closed meanwhile, the status
                    // has already moved on and is left as it is.
                    if (mCameraStatus == CameraStatus.SYNCING) {
                        One2CameraUmengAnalytics.Connection_Failed(mConnectMethod, -14042);
                        changeCameraStatus(CameraStatus.ERROR, -14042);
                        closeCamera();
                    }
                }
            }
        });
    }

    /**
     * Flow seen here is ABSENT to PLUGIN on init, then to OPENING on open, then to SYNCING.
     * closeCamera() goes through CLOSING back to PLUGIN, and destroyCamera() goes to ABSENT.
     */
    public static enum CameraStatus {
        ABSENT,
        PLUGIN,
        OPENING,
        AUTHORIZATION,
        SYNCING,
        CHECKING,
        READY,
        ERROR,
        CLOSING
    }

    public static enum PreviewStatus {
        CLOSED,
        OPENING,
        OPENED
    }

    public static enum CameraWorkingStatus {
        IDLE,
        STARTING,
        WORKING,
        STOPPING
    }

    public static enum CameraWorkingType {
        IDLE,
        CAPTURE,
        HDR_CAPTURE,
        INTERVAL_SHOOTING,
        NORMAL_RECORD,
        TIMELAPSE_RECORD,
        BULLET_TIME,
        HDR_RECORD,
        LIVE
    }

    public interface IOne2CameraStatusChangeCallback {
        void onOne2CameraStatusChange();
    }

    public interface IOne2CameraLiveCallback {
        void onLivePushed();

        void onLiveFinished(int errorCode);

        void onLiveTimeChanged(long timeCounterInMillis);
    }

    public interface IOne2CameraCalibrateGyroCallback extends IOne2CameraBaseCallback{

        void onOne2CameraCalibrateGyroResult(int errorCode);

    }

    public interface IOne2CameraFirmwareUpgradeCallback {

        void onOne2CameraFirmwareUpgrade(int errorCode);

    }

    public interface IOne2CameraFileOperationResultCallback {

        default void onOne2CameraGetFiles(int errorCode, List<String> fileUrls) {

        }

        default void onOne2CameraGetFileInfos(int errorCode, List<FileInfo> fileInfos) {

        }

        default void onOne2CameraDeleteFiles(int errorCode) {

        }

        default void onOne2CameraSetFileExtra(int errorCode) {

        }

        default void onOne2CameraGetFileExtra(int errorCode, byte[] fileExtra) {

        }

    }

    public interface IOne2CameraEraseSDCardCallback extends IOne2CameraBaseCallback{
        void onEraseSDCard(int errorCode);
    }


    /**
     * ONE2手柄扫描到设备回调接口
     */
    public interface IOne2CameraBleRemoteControlCallback {
        void onBleScanResult(int errorCode, BTPeripheral[] peripherals);

        void onRemoteControlConnected(int errorCode);

        void onRemoteControlDisconnected(BTPeripheral peripheral);

        void onRemoteDeviceVersionChange(String version);
    }

    /**
     * File operation callbacks are keyed by request id.
     */
    private ConcurrentHashMap<Long, IOne2CameraFileOperationResultCallback> mOne2CameraFileOperationResultCallbackMap
            = new ConcurrentHashMap<Long, IOne2CameraFileOperationResultCallback>();

    private interface IOne2CameraBaseCallback {
    }

    private interface IOne2CameraGetCameraStateCompleteCallback extends IOne2CameraBaseCallback {
        void onOne2CameraGetCameraStateCompleteCallback(int errorCode, CameraCaptureStatus cameraCaptureStatus);
    }

    /**
     * Pending one-shot callbacks are keyed by the request id the camera call returned.
     */
    private HashMap<Long, IOne2CameraBaseCallback> mOne2CameraBaseCallbackHashMap = new HashMap<>();

}
