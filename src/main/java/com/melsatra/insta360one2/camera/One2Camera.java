/*
 * Keeps one app-wide wrapper around the camera SDK. It drives the connection life cycle, mirrors
 * the camera's settings and tracks the single capture, record or live job in progress. Connecting
 * runs init, then openCamera, then authorization or sync. Sync sends several option requests,
 * joins their replies in checkIsGetAllOptions and runs the camera checks before the status reaches
 * READY. SDK replies come back through onCameraInfoNotify and are matched to their pending
 * callback by request id, while job notices move the working status from STARTING or WORKING
 * through STOPPING back to IDLE. closeCamera undoes all of it: it finishes any running job, fails
 * queued requests and clears session state.
 */
package com.melsatra.insta360one2.camera;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import com.melsatra.arcompose.GyroType;
import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils;
import com.melsatra.insta360.frameworks.util.SharedPreferenceUtils;
import com.melsatra.insta360one2.camera.check.One2CameraCheck;
import com.melsatra.insta360one2.camera.check.One2CameraCheckActivation;
import com.melsatra.insta360one2.camera.settings.CameraStreamResolution;
import com.melsatra.insta360one2.camera.settings.CaptureResolution;
import com.melsatra.insta360one2.camera.settings.TimeLapseParams;
import com.melsatra.insta360one2.event.CameraCheckStatusChangeEvent;
import com.melsatra.insta360one2.event.CameraOperationFailEvent;
import com.melsatra.insta360one2.event.CameraStatusChangeEvent;
import com.melsatra.insta360one2.event.CameraStopCaptureWithoutListenerEvent;
import com.melsatra.insta360one2.event.CameraStorageSpaceChangeEvent;
import com.melsatra.insta360one2.event.CameraStorageStateChangeEvent;
import com.melsatra.insta360one2.statistic.camera.One2CameraUmengAnalytics;
import com.melsatra.insta360one2.utils.BleRemoteFirmwareVersionUtils;
import com.melsatra.insta360one2.utils.One2AppConstants;
import com.melsatra.onecamera.AudioSource;
import com.melsatra.onecamera.InfoUpdateListener;
import com.melsatra.onecamera.OneCallbacks;
import com.melsatra.onecamera.OneCamera;
import com.melsatra.onecamera.OneLatestIDR;
import com.melsatra.onecamera.Options;
import com.melsatra.onecamera.PhotoOptions;
import com.melsatra.onecamera.RecordType;
import com.melsatra.onecamera.StartCaptureWithoutStorage;
import com.melsatra.onecamera.StartStreamingParam;
import com.melsatra.onecamera.cameranotification.BTPeripheral;
import com.melsatra.onecamera.cameranotification.NotificationCaptureStopped;
import com.melsatra.onecamera.cameranotification.NotificatoinDisconnectedPeripheral;
import com.melsatra.onecamera.cameranotification.NotificatoinDiscoverBTPeripheral;
import com.melsatra.onecamera.cameranotification.NotifyTimelapseState;
import com.melsatra.onecamera.camerarequest.AudioParam;
import com.melsatra.onecamera.camerarequest.CalibrateGyro;
import com.melsatra.onecamera.camerarequest.CheckAuthorization;
import com.melsatra.onecamera.camerarequest.ConnectToBTPeripheral;
import com.melsatra.onecamera.camerarequest.DeleteFiles;
import com.melsatra.onecamera.camerarequest.DisconnectBTPeripheral;
import com.melsatra.onecamera.camerarequest.GetFileExtra;
import com.melsatra.onecamera.camerarequest.GetFileList;
import com.melsatra.onecamera.camerarequest.GetTimelapseOptions;
import com.melsatra.onecamera.camerarequest.GyroOptionIndexRange;
import com.melsatra.onecamera.camerarequest.GyroOptionTimeRange;
import com.melsatra.onecamera.camerarequest.ScanBTPeripheral;
import com.melsatra.onecamera.camerarequest.SetFileExtra;
import com.melsatra.onecamera.camerarequest.SetTimelapseOptions;
import com.melsatra.onecamera.camerarequest.StartTimelapse;
import com.melsatra.onecamera.camerarequest.StopTimelapse;
import com.melsatra.onecamera.camerarequest.TakePicture;
import com.melsatra.onecamera.camerarequest.TimelapseOptionsInfo;
import com.melsatra.onecamera.camerarequest.VideoParam;
import com.melsatra.onecamera.cameraresponse.CalibrateGyroResp;
import com.melsatra.onecamera.cameraresponse.CameraCaptureStatus;
import com.melsatra.onecamera.cameraresponse.CheckAuthorizationResp;
import com.melsatra.onecamera.cameraresponse.CloseCameraWifiResp;
import com.melsatra.onecamera.cameraresponse.DeleteFilesResp;
import com.melsatra.onecamera.cameraresponse.FileInfo;
import com.melsatra.onecamera.cameraresponse.GetCurrentCaptureStatusResp;
import com.melsatra.onecamera.cameraresponse.GetFileExtraResp;
import com.melsatra.onecamera.cameraresponse.GetFileInfoListResp;
import com.melsatra.onecamera.cameraresponse.GetFileListResp;
import com.melsatra.onecamera.cameraresponse.GetOptionsResp;
import com.melsatra.onecamera.cameraresponse.GetPhotographyOptionsResp;
import com.melsatra.onecamera.cameraresponse.GetTimelapseOptionsResp;
import com.melsatra.onecamera.cameraresponse.OpenCameraWifiResp;
import com.melsatra.onecamera.cameraresponse.SetFileExtraResp;
import com.melsatra.onecamera.cameraresponse.SetOptionsResp;
import com.melsatra.onecamera.cameraresponse.SetPhotographyOptionsResp;
import com.melsatra.onecamera.cameraresponse.SetTimelapseOptionsResp;
import com.melsatra.onecamera.cameraresponse.StartStreamResp;
import com.melsatra.onecamera.cameraresponse.TakePictureResponse;
import com.melsatra.onecamera.cameraresponse.VideoResult;
import com.melsatra.onecamera.options.ButtonPressOptions;
import com.melsatra.onecamera.render.RenderMethod;
import com.melsatra.onecamera.render.RenderMode;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import org.greenrobot.eventbus.EventBus;

/**
 * Bridges OneCamera callbacks into this object's connection status, working type and working
 * status, and reports changes through mOne2CameraCallback.
 *
 * Wraps one OneCamera and tracks one capture or record job at a time through mCameraWorkingType
 * and mCameraWorkingStatus. Listeners are told only that something changed and then pull the
 * details through the read-once getters.
 *
 * Wraps an OneCamera and tracks connection, preview and working state. Status changes reach the
 * listener as a bare notification, and the listener reads the details back through the getters.
 *
 * One2相机
 *
 * Wraps a OneCamera and keeps an optimistic view of its settings: each setter records the new
 * value in mUpdatedCache at once, so getters return it before the camera confirms. A failed
 * request puts back the value read just before the change.
 *
 * Wraps a OneCamera and keeps the last values reported by the camera. Setters write through
 * mUpdatedCache optimistically and restore the previous value there if the camera rejects the
 * change.
 *
 * Bridges the camera SDK to app listeners. Async requests are tracked by the request id the SDK
 * returns, and notifications from the SDK are turned into cached state plus status-change
 * callbacks.
 */
public class One2Camera implements OneCallbacks, One2CameraCheck.IOne2CameraCheckResult {

    private static final Logger sLogger = Logger.getLogger(One2Camera.class);
    /**
     * Created lazily by getInstance; the constructor is private, so that accessor is the only way
     * to reach the object.
     */
    private static One2Camera sInstance;

    /**
     * Ordinal order is the connection priority. init only switches to a method ranked later than
     * the current one, and destroyCamera walks earlier ordinals when falling back, so ADAPTER
     * outranks WIFI_P2P, which outranks WIFI_AP.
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
    /**
     * How long openCamera waits in OPENING before mOpenTimeOutRunnable fails the connection: 5 s
     * over the adapter, and 10 s over either Wi-Fi method.
     */
    private static final long OPEN_TIME_OUT_TIME_ADAPTER = 5 * 1000;
    private static final long OPEN_TIME_OUT_TIME_WIFI = 10 * 1000;
    private static final long HEART_BEAT_INTERVAL = 500; // 0.5s
    private static final int RECORD_AUDIO_BITRATE = 131072;
    private static final int RECORD_AUDIO_SAMPLE_RATE = 49152;
    /**
     * Period of mTimeCounterRunnable in ms. Elapsed time is measured from wall-clock differences,
     * so a late tick adds more time rather than losing any.
     */
    private static final long TIME_COUNTER_INTERVAL = 250;

    /**
     * Function modes whose PhotoOptions are fetched one after another during sync, in this order.
     * Sync does not complete until mPhotoOptionsCacheMap holds an entry for every one of the
     * eight.
     */
    private static final int[] SUPPORTED_FUNCTION_MODE = {1, 6, 8, 3, 7, 2, 4, 9};

    /**
     * Position in mCameraCheckList of the check now running. Only onCheckSuccess advances it; a
     * failed check keeps its place so it can be retried.
     */
    private int mCameraCheckIndex;

    // camera check
    private List<One2CameraCheck> mCameraCheckList;

    /**
     * Request id returned by the latest startStreaming. A START_LIVE_STREAM notification opens the
     * preview only when its request id equals this value, so replies to earlier stream requests
     * are ignored.
     */
    private long mStartStreamingId;
    /**
     * Time-lapse settings fetched during sync, photo (mode 2) here and video (mode 1) below. Both
     * must be non-null before sync completes, and getTimelapseParams falls back to them when
     * nothing newer is cached.
     */
    private TimelapseOptionsInfo mTimelapseOptionsInfoPhoto;
    private TimelapseOptionsInfo mTimelapseOptionsInfoVideo;

    /**
     * Null before init and after destroyCamera releases it. Most callers reach it only after a
     * status guard such as isReady or isUsbAttached.
     */
    private OneCamera mOneCamera = null;

    /**
     * Volatile so threads that only read the status, such as the heart-beat thread, see the latest
     * value. Writes go through the synchronized changeCameraStatus, which also posts the change on
     * EventBus.
     */
    private volatile CameraStatus mCameraStatus = CameraStatus.ABSENT;   // 当前相机状态
    private ConnectMethod mConnectMethod = ConnectMethod.NONE;
    private PreviewStatus mPreviewStatus = PreviewStatus.CLOSED;    // 预览状态

    /**
     * Read-once flag, set whenever mPreviewStatus changes and cleared when the listener reads it
     * through onPreviewStatusChanged().
     */
    private boolean onPreviewStatusChanged = false;
    private CameraWorkingType mCameraWorkingType = CameraWorkingType.IDLE; // 相机当前工作类型
    private CameraWorkingStatus mCameraWorkingStatus = CameraWorkingStatus.IDLE; // 相机当前正在工作状态

    /**
     * Job type the listener should look at after its latest status signal. It is set just before
     * notifying, only when a listener is registered, and goes back to IDLE when
     * getChangedCameraWorkingType reads it.
     */
    private CameraWorkingType mChangedCameraWorkingType = CameraWorkingType.IDLE; // 回调的相机类型
    private int mCameraWorkingErrorCode = 0;    // 工作错误码，0 表示成功
    private String mCapturePath = null; // 拍照完成时的返回路径
    private String[] mHDRCapturePaths = null;   // HDR 拍照完成时的返回路径
    private String mRecordPath = null;  // 录像/子弹时间完成时的返回路径

    // live
    private String mLivePath = null;

    /**
     * Check error codes hold this initial value until a check reports success (both become 0) or
     * failure (the check's codes). They are put back to it before every check run and again on
     * close.
     */
    private int mCameraCheckErrorCode = -14033;
    private int mCameraCheckSubErrorCode = -14033;

    // time count
    private long mTimeCounterInMillis = 0; // 拍照/录像钟表计数，单位 ms

    private int mIntervalShootingCount = 0;  // 定时拍照过程中的拍照张数记录
    /**
     * Wall-clock time of the last counter tick. Each tick adds now minus this value to
     * mTimeCounterInMillis and then stores now here.
     */
    private long mLastCountTime = 0;

    // options cache
    private Options mOptionsCache = null;

    /**
     * PhotoOptions from the last sync, keyed by the values in SUPPORTED_FUNCTION_MODE. Each sync
     * replaces the whole map, and the per-mode getters read from it when mUpdatedCache holds no
     * newer value.
     */
    private HashMap<Integer, PhotoOptions> mPhotoOptionsCacheMap = new HashMap<>();
    /**
     * Set by the first START_LIVE_STREAM reply whose id matches mStartStreamingId; cleared on
     * close.
     */
    private boolean mIsTimeSynced = false;
    private boolean mIsSyncedCameraStatus = false; // 是否已同步过相机状态

    /**
     * Read-once flag, raised when sync completes and after each battery notification, and cleared
     * by onBatteryLevelChanged.
     */
    private boolean nOnBatteryLevelChanged = false; // 是否已同步过一次电池状态
    /**
     * Set by onOpenComplete. closeCamera calls close on the SDK only while this is true, and
     * clears it first.
     */
    private boolean mCameraHasOpened = false;

    /**
     * 相机要求的一些预览配置
     */
    private CameraStreamResolution mCameraStreamResolution = null;
    /**
     * Render mode, audio codec and preview count remembered from the last openPreviewStream so
     * callers can read back what the stream was opened with. The two ints use -1 for unset, and
     * all of them are reset on close.
     */
    private RenderMode mRenderMode = null;
    private int mAudioCodec = -1;
    private int mPreviewNum = -1;

    // record
    private boolean mOnInnerRecordStopped = false;

    /**
     * Error code from the camera's own record-stop notification. It is read once through
     * getInnerRecordStopErrorCode, which puts back -1.
     */
    private int mInnerRecordStopErrorCode = -1;

    /**
     * While true, the setters that support batching write into mTransactionOptions and
     * mTransactionPhotoOptionsMap instead of sending a request. commitOptionsTransaction sends the
     * batch and clears all three fields.
     */
    private boolean mIsTransaction = false;
    private Options mTransactionOptions = null;
    private HashMap<Integer, PhotoOptions> mTransactionPhotoOptionsMap = new HashMap<>();

    /**
     * Keys are plain names such as "BATTERY_LEVEL", or per-mode names built from the function
     * mode, e.g. "6_EXPOSURE_EV". Getters look here first, so once a key is written, even by a
     * failed setter restoring its earlier answer, it shadows the synced options until the next
     * options sync clears the map.
     */
    private HashMap<String, Object> mUpdatedCache = new HashMap<>();

    /********************************** callback **********************************/

    private IOne2CameraStatusChangeCallback mOne2CameraCallback = null;  // 主动回调
    /**
     * Live listener. While it is set, the time counter reports to it instead of the status
     * listener, and handleLiveComplete2 clears it after calling onLiveFinished.
     */
    private IOne2CameraLiveCallback mOne2CameraLiveCallback = null;
    private IOne2CameraCalibrateGyroCallback mOne2CameraCalibrateGyroCallback = null;
    private IOne2CameraFirmwareUpgradeCallback mOne2CameraFirmwareUpgradeCallback = null;
    private IOne2CameraBleRemoteControlCallback mOne2CameraBleRemoteControlCallback = null;
    private IOne2CameraEraseSDCardCallback mOne2CameraEraseSDCardCallback = null;

    /**
     * Main-thread handler that runs the open timeout, the time counter and both BLE timeouts, so
     * all of those runnables execute on the main thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Started in the constructor. Beats flow only between startHeartBeat and stopHeartBeat, and
     * each beat is sent only while the camera counts as attached.
     */
    private HeartBeatHandlerThread mHeartBeatHandlerThread = new HeartBeatHandlerThread("CameraHeartBeat");

    /**
     * Creates the single instance on first call and returns the same object afterwards.
     */
    public static One2Camera getInstance() {
        if (sInstance == null) {
            sInstance = new One2Camera();
        }

        return sInstance;
    }

    /**
     * Starts the heart-beat thread at construction so its looper is usually prepared before any
     * connection asks for beats; an early request is remembered either way.
     */
    private One2Camera() {
        mHeartBeatHandlerThread.start();
    }

    /**
     * Fires when the open timeout ends and does nothing unless the status is still OPENING, so a
     * connection that has moved on to authorization or sync is not touched. The adapter case only
     * reports ERROR with its own error code and does not call closeCamera, while both Wi-Fi
     * methods also close.
     */
    private Runnable mOpenTimeOutRunnable = new Runnable() {
        @Override
        public void run() {
            if (mCameraStatus == CameraStatus.OPENING) {
                // time out
                sLogger.d("open camera time out");
                One2CameraUmengAnalytics.Connection_Failed(mConnectMethod, One2AppConstants.ErrorCode.CAMERA_CONNECT_CREATE_SOCKET_FAIL);
                if (mConnectMethod == ConnectMethod.ADAPTER) {
                    changeCameraStatus(CameraStatus.ERROR, One2AppConstants.ErrorCode.CAMERA_CONNECT_FAIL_FOR_CAMERA_MODE_IS_IOS);
                } else {
                    changeCameraStatus(CameraStatus.ERROR, One2AppConstants.ErrorCode.CAMERA_CONNECT_CREATE_SOCKET_FAIL);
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
            // Adds the real time since the previous tick. For example, with the last tick at 10
            // 000 ms and now at 10 260 ms, 260 ms is added although the interval is 250 ms.
            mTimeCounterInMillis = mTimeCounterInMillis + (now - mLastCountTime);
            mLastCountTime = now;
            // Reposts itself on every tick. Only removeCallbacks stops it: from pauseTimeCount,
            // from a completion handler, or from a sync that reports the camera idle.
            mHandler.postDelayed(mTimeCounterRunnable, TIME_COUNTER_INTERVAL);
            // A live listener receives the elapsed time through onLiveTimeChanged. Otherwise the
            // status listener gets a bare signal and reads the time through getRecordTimeMillis.
            if (mOne2CameraLiveCallback != null) {
                mOne2CameraLiveCallback.onLiveTimeChanged(mTimeCounterInMillis);
            } else if (mOne2CameraCallback != null) {
                mOne2CameraCallback.onOne2CameraStatusChange();
            }
        }
    };

    /**
     * Reports a scan timeout to the BLE listener 5 s after startScanBleRemoteControl. The
     * discovery and scan-error notifications remove it before it can fire.
     */
    private Runnable mScanBleRemoteControlTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            if (mOne2CameraBleRemoteControlCallback != null) {
                mOne2CameraBleRemoteControlCallback.onBleScanResult(One2AppConstants.ErrorCode.CAMERA_SCAN_BLE_REMOTE_CONTROL_TIME_OUT, null);
            }
            // removeCallbacks also drops any second copy queued by a repeated scan request, so
            // only one timeout is reported.
            mHandler.removeCallbacks(this);
        }
    };

    /**
     * Reports a connect timeout 19 s after connectBleRemoteControl. The connected notification
     * removes it first when the peripheral connects in time.
     */
    private Runnable mConnectBleRemoteControlTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            if (mOne2CameraBleRemoteControlCallback != null) {
                mOne2CameraBleRemoteControlCallback.onRemoteControlConnected(One2AppConstants.ErrorCode.CAMERA_CONNECT_BLE_REMOTE_CONTROL_TIME_OUT);
            }
            mHandler.removeCallbacks(this);
        }
    };

    // ----------------------------- camera operate -------------------------------------------

    public synchronized void init(ConnectMethod method) {
        // Takes the new method only if it ranks above the current one. For example, ADAPTER
        // (ordinal 3) replaces WIFI_AP (1), while a WIFI_AP request during an adapter connection,
        // or a repeat of the current method, is ignored. From NONE (0) any real method proceeds.
        if (method.ordinal() > mConnectMethod.ordinal()) {
            sLogger.d("connect method switch to [" + method + "] from [" + mConnectMethod + "]");

            if (mConnectMethod != ConnectMethod.NONE) {
                destroyCamera(mConnectMethod);
            }

            mConnectMethod = method;
            sLogger.d("init, connectMethod: " + mConnectMethod);
            // SDK callbacks and info updates are delivered on the calling thread's looper, or on
            // the main looper when the caller has none.
            Handler handler = new Handler(Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper());
            mOneCamera = new OneCamera(FrameworksApplication.getInstance(), this, handler);
            mOneCamera.setPreviewDeltaNs(40000000L);
            mOneCamera.setInfoUpdateListener(handler, new One2CameraUpdateInfoListener());
            // PLUGIN means an SDK object exists for a detected connection but no session is open;
            // openCamera accepts only this status or ERROR.
            changeCameraStatus(CameraStatus.PLUGIN);
        } else {
            sLogger.d("is already connected with camera, don't switch to [" + method + "], curConnectMethod: [" + mConnectMethod + "]");
        }
    }

    /**
     * Starts an asynchronous open. The result arrives later as onUsbState state 0 on success, or
     * as onError or the open timeout on failure. Any status other than PLUGIN or ERROR is
     * rejected, so a second call while OPENING does nothing.
     */
    public synchronized void openCamera() {
        if (mCameraStatus != CameraStatus.PLUGIN && mCameraStatus != CameraStatus.ERROR) {
            sLogger.d("current status is " + mCameraStatus + ", not open");
            return;
        }

        sLogger.d("open, CurConnectMethod: " + mConnectMethod);

        // Closes any previous session on the same SDK object first, so a retry from ERROR starts
        // from a closed session.
        mOneCamera.close(null);
        switch (mConnectMethod) {
            case ADAPTER:
                mOneCamera.open(null);
                break;
            case WIFI_AP:
                // Both Wi-Fi opens are started on a new thread. The address comes from
                // One2CameraDetector and is passed together with a 5000 value and
                // CAMERA_SOCKET_PORT.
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
                        // Falls back to a fixed address when the detector has no P2P address.
                        String ip = One2CameraDetector.getWifiP2pIp();
                        if (ip == null) {
                            sLogger.d("p2pIp is null");
                            ip = "192.168.43.1";
                        }
                        mOneCamera.openWifi(null, 5000, ip, CAMERA_SOCKET_PORT);
                    }
                }).start();
                break;
            default:
                break;
        }


        // The timeout is posted just before the status becomes OPENING. The runnable checks for
        // OPENING only when it fires, so this order does not affect it.
        if (mConnectMethod == ConnectMethod.ADAPTER) {
            mHandler.postDelayed(mOpenTimeOutRunnable, OPEN_TIME_OUT_TIME_ADAPTER);
        } else {
            mHandler.postDelayed(mOpenTimeOutRunnable, OPEN_TIME_OUT_TIME_WIFI);
        }

        changeCameraStatus(CameraStatus.OPENING);
    }

    /**
     * Tears the session down in a fixed order: stop heart beats, mark CLOSING, close the preview,
     * close the SDK session, finish any job still running, reset session state and return to
     * PLUGIN. ABSENT, PLUGIN and CLOSING return at once, so a nested call from a failure callback
     * during the close stops at the first check.
     */
    public synchronized void closeCamera() {
        if (mCameraStatus == CameraStatus.ABSENT || mCameraStatus == CameraStatus.PLUGIN ||
                mCameraStatus == CameraStatus.CLOSING) {
            return;
        }

        // Authorization must be cancelled while the status still reads AUTHORIZATION, because
        // cancelAuthorization checks for it.
        if (mCameraStatus == CameraStatus.AUTHORIZATION) {
            cancelAuthorization();
        }

        if (mCameraStatus == CameraStatus.OPENING) {
            mHandler.removeCallbacks(mOpenTimeOutRunnable);
        }

        mHeartBeatHandlerThread.stopHeartBeat();
        // CLOSING is set before the job completions below, so they skip their storage refresh,
        // which runs only in READY. resetIfCloseNeeded also requires this status.
        changeCameraStatus(CameraStatus.CLOSING);

        closePreviewStream();

        if (mOneCamera != null && mCameraHasOpened) {
            mCameraHasOpened = false;
            mOneCamera.close(null);
        }

        // Each active job is ended through its second-step handler directly, skipping the
        // first-step guards that expect STOPPING. The listener receives error 0 and a null path.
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
            // Normal record and live also reset the SDK recording before completing, as their
            // error paths do.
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

        // Session state is cleared only if every job above ended in IDLE. The SDK object itself is
        // kept for the next openCamera.
        resetIfCloseNeeded();
        changeCameraStatus(CameraStatus.PLUGIN);
    }

    /**
     * Releases the SDK object for the given method and, if a lower-ranked connection is detected,
     * reconnects through it. A request for a method other than the current one is ignored, so a
     * late detach of an old connection cannot tear down a newer one.
     */
    public synchronized void destroyCamera(ConnectMethod connectMethod) {
        sLogger.d("destroyCamera, connectMethod: " + connectMethod);
        if (connectMethod != mConnectMethod) {
            sLogger.d("current connect method not match, don't destroy");
            return;
        }
        closeCamera();
        if (mOneCamera != null) {
            mOneCamera.release();
            mOneCamera = null;
        }
        changeCameraStatus(CameraStatus.ABSENT);
        mConnectMethod = ConnectMethod.NONE;
        // Walks lower-ranked methods from the next one down and stops before NONE. Destroying
        // ADAPTER (3) tries WIFI_P2P (2) and then WIFI_AP (1); destroying WIFI_AP tries nothing.
        // The first method the detector reports as connected is initialised and opened.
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
     * Runs on the heart-beat thread. It holds the same lock as the connection methods, so the
     * attached check and the send are not interleaved with a status change. Nothing is sent
     * outside AUTHORIZATION through READY.
     */
    private synchronized void sendHeartBeatIfNeed() {
        if (isUsbAttached()) {
            mOneCamera.sendHeartBeat();
        }
    }

    /**
     * Reached from OPENING (adapter and AP) or from AUTHORIZATION (P2P after approval). Moves to
     * SYNCING, drops everything cached from an earlier session and starts the option and
     * capture-status requests, whose replies meet in checkIsGetAllOptions.
     */
    private void syncCamera() {
        if (mCameraStatus != CameraStatus.OPENING && mCameraStatus != CameraStatus.AUTHORIZATION) {
            return;
        }

        sLogger.d("syncCamera");
        changeCameraStatus(CameraStatus.SYNCING);

        mUpdatedCache.clear();
        mUpdatedCache.put("PORT", mOneCamera.getTunelPort());

        // A new map and null caches, so checkIsGetAllOptions cannot pass on values left from an
        // earlier session.
        mPhotoOptionsCacheMap = new HashMap<>();
        mOptionsCache = null;
        mTimelapseOptionsInfoPhoto = null;
        mTimelapseOptionsInfoVideo = null;

        mIsSyncedCameraStatus = false;

        syncCameraOptions();

        // Capture status is requested alongside the options so that a job already running on the
        // camera is taken over, including its elapsed time.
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
                    // Failures abort the connection only while still SYNCING. Once READY, or
                    // during a close when resetIfCloseNeeded fails pending requests, the error is
                    // only logged.
                    if (mCameraStatus == CameraStatus.SYNCING) {
                        One2CameraUmengAnalytics.Connection_Failed(mConnectMethod, One2AppConstants.ErrorCode.CAMERA_CONNECT_SYNC_CAMERA_INFO_FAIL);
                        changeCameraStatus(CameraStatus.ERROR, One2AppConstants.ErrorCode.CAMERA_CONNECT_SYNC_CAMERA_INFO_FAIL);
                        closeCamera();
                    }
                }
            }
        });
    }

    /**
     * Connection life cycle: ABSENT (no SDK object), PLUGIN (created but closed), OPENING,
     * AUTHORIZATION for P2P only, SYNCING, CHECKING and READY. ERROR can follow the open steps,
     * and CLOSING is the brief state inside closeCamera before PLUGIN.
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

    // 相机的预览状态
    public static enum PreviewStatus {
        CLOSED,
        OPENING,
        OPENED
    }

    // 相机正在工作状态
    public static enum CameraWorkingStatus {
        /**
         * STARTING waits for the camera to confirm a start, and STOPPING waits for it to confirm a
         * stop. isCameraWorking counts STARTING and WORKING but not STOPPING, so a second stop
         * request is refused.
         */
        IDLE,
        STARTING,
        WORKING,
        STOPPING
    }

    // 相机正在工作的类型
    public static enum CameraWorkingType {
        /**
         * The capture and record start methods require IDLE status, so one of these job types runs
         * at a time.
         */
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

    /**
     * Carries no data. After each signal the listener reads what changed through the read-once
     * getters and the state getters.
     */
    public interface IOne2CameraStatusChangeCallback {
        void onOne2CameraStatusChange();
    }

    /**
     * onLiveTimeChanged receives the elapsed live time on every counter tick, and onLiveFinished
     * is sent once before the callback is dropped.
     */
    public interface IOne2CameraLiveCallback {
        void onLivePushed();

        void onLiveFinished(int errorCode);

        void onLiveTimeChanged(long timeCounterInMillis);
    }

    /**
     * Receives the error code carried by the CALIBRATE_GYRO notification.
     */
    public interface IOne2CameraCalibrateGyroCallback extends IOne2CameraBaseCallback{

        void onOne2CameraCalibrateGyroResult(int errorCode);
    }

    /**
     * Receives the error code carried by the firmware-upgrade-complete notification.
     */
    public interface IOne2CameraFirmwareUpgradeCallback {

        void onOne2CameraFirmwareUpgrade(int errorCode);
    }

    /**
     * The empty defaults let each caller override only the method for its own request. On close,
     * resetIfCloseNeeded calls all five on every pending callback with the camera-absent error.
     */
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

    /********************************** interface **********************************/
    public interface IOne2CameraEraseSDCardCallback extends IOne2CameraBaseCallback{
        /**
         * Called after an erase notification once the follow-up options read has finished, with
         * the erase notification's own error code.
         */
        void onEraseSDCard(int errorCode);
    }


    /**
     * ONE2手柄扫描到设备回调接口
     */
    public interface IOne2CameraBleRemoteControlCallback {
        /**
         * onBleScanResult receives either discovered peripherals with code 0, or an error code
         * from a scan failure or the timeout with null peripherals.
         */
        void onBleScanResult(int errorCode, BTPeripheral[] peripherals);

        void onRemoteControlConnected(int errorCode);

        void onRemoteControlDisconnected(BTPeripheral peripheral);

        void onRemoteDeviceVersionChange(String version);
    }

    /**
     * Pending file requests keyed by the SDK request id. An entry is removed when its response
     * arrives or when the camera closes.
     */
    private ConcurrentHashMap<Long, IOne2CameraFileOperationResultCallback> mOne2CameraFileOperationResultCallbackMap
            = new ConcurrentHashMap<Long, IOne2CameraFileOperationResultCallback>();

    /**
     * Marker type that lets one map hold every kind of pending request callback. The dispatcher
     * casts back to the type expected for each response kind.
     */
    private interface IOne2CameraBaseCallback {
    }

    private interface IOne2CameraGetCameraStateCompleteCallback extends IOne2CameraBaseCallback {
        void onOne2CameraGetCameraStateCompleteCallback(int errorCode, CameraCaptureStatus cameraCaptureStatus);
    }

    /**
     * Pending non-file requests, drained in onCameraInfoNotify by the response's request id. A
     * response whose id is not present finds null and is dropped.
     */
    private HashMap<Long, IOne2CameraBaseCallback> mOne2CameraBaseCallbackHashMap = new HashMap<>(); // 异步请求结果回调，按请求 id 保存

    /**
     * Requests the general options, the photo options of every function mode (chained one at a
     * time) and both time-lapse settings. Each success stores its part and calls
     * checkIsGetAllOptions. It also runs after a failed transaction and on camera status notice 8,
     * so clearing mUpdatedCache lets the fresh camera values show through.
     */
    private void syncCameraOptions() {

        // Outside AUTHORIZATION through READY nothing is requested and the caches are left as they
        // are.
        if (!isUsbAttached()) {
            return;
        }

        // cache clear
        mUpdatedCache.clear();

        mOne2CameraBaseCallbackHashMap.put(mOneCamera.getAllOptionsAsync(), new IOne2CameraGetOptionsCompleteCallback() {
            @Override
            public void onOne2CameraGetOptionsComplete(int errorCode, Options options) {
                sLogger.d("syncCamera, get all options async result error code: " + errorCode);

                if (errorCode == 0) {
                    mOptionsCache = options;
                    checkIsGetAllOptions();
                } else {
                    if (mCameraStatus == CameraStatus.SYNCING) {
                        One2CameraUmengAnalytics.Connection_Failed(mConnectMethod, One2AppConstants.ErrorCode.CAMERA_CONNECT_SYNC_CAMERA_INFO_FAIL);
                        changeCameraStatus(CameraStatus.ERROR, One2AppConstants.ErrorCode.CAMERA_CONNECT_SYNC_CAMERA_INFO_FAIL);
                        closeCamera();
                    }
                }
            }
        });

        // photo options are fetched one function mode after another
        final Integer[] index = new Integer[]{0};
        // index is a one-element array so the anonymous callback can advance it, and the same
        // callback object is registered again for each next request. For example, after mode 1
        // succeeds index becomes 1 and mode 6 is requested.
        mOne2CameraBaseCallbackHashMap.put(mOneCamera.getPhotoOptionsAsync(
                SUPPORTED_FUNCTION_MODE[index[0]]), new IOne2CameraGetPhotoOptionsCompleteCallback() {
            @Override
            public void onOne2CameraGetPhotoOptionsComplete(int errorCode, PhotoOptions options) {
                sLogger.d("syncCamera, get photo options async result error code: " + errorCode + ", funcMode: " + SUPPORTED_FUNCTION_MODE[index[0]]);

                // Outside SYNCING and READY (error, closing), late photo-option replies are
                // dropped and no further request is chained.
                if (mCameraStatus != CameraStatus.SYNCING && mCameraStatus != CameraStatus.READY) {
                    return;
                }

                if (errorCode == 0) {
                    mPhotoOptionsCacheMap.put(SUPPORTED_FUNCTION_MODE[index[0]], options);
                    // After the eighth mode the chain stops and the join is tried. A failure
                    // during SYNCING aborts the connection, while in READY a failed mode just ends
                    // the chain.
                    if (++index[0] < SUPPORTED_FUNCTION_MODE.length) {
                        mOne2CameraBaseCallbackHashMap.put(
                                mOneCamera.getPhotoOptionsAsync(SUPPORTED_FUNCTION_MODE[index[0]]), this);
                    } else {
                        checkIsGetAllOptions();
                    }
                } else if (mCameraStatus == CameraStatus.SYNCING) {
                    One2CameraUmengAnalytics.Connection_Failed(mConnectMethod, One2AppConstants.ErrorCode.CAMERA_CONNECT_SYNC_CAMERA_INFO_FAIL);
                    changeCameraStatus(CameraStatus.ERROR, One2AppConstants.ErrorCode.CAMERA_CONNECT_SYNC_CAMERA_INFO_FAIL);
                    closeCamera();
                }
            }
        });

        GetTimelapseOptions timelapseOptions = new GetTimelapseOptions();
        // Mode 1 is the video time-lapse and mode 2 the photo one, matching the mapping in
        // setTimelapseParams.
        timelapseOptions.mode = 1;
        mOne2CameraBaseCallbackHashMap.put(mOneCamera.getTimelapseOptionsAsync(timelapseOptions), new IOne2CameraGetTimeLapseOptionsCompleteCallback() {
            @Override
            public void onOne2CameraGetTimeLapseOptionsComplete(int errorCode, TimelapseOptionsInfo info) {
                sLogger.d("syncCamera, get time lapse video options async result error code: " + errorCode);

                if (errorCode == 0) {
                    mTimelapseOptionsInfoVideo = info;
                    checkIsGetAllOptions();
                } else {
                    if (mCameraStatus == CameraStatus.SYNCING) {
                        One2CameraUmengAnalytics.Connection_Failed(mConnectMethod, One2AppConstants.ErrorCode.CAMERA_CONNECT_SYNC_CAMERA_INFO_FAIL);
                        changeCameraStatus(CameraStatus.ERROR, One2AppConstants.ErrorCode.CAMERA_CONNECT_SYNC_CAMERA_INFO_FAIL);
                        closeCamera();
                    }
                }
            }
        });

        timelapseOptions = new GetTimelapseOptions();
        timelapseOptions.mode = 2;
        mOne2CameraBaseCallbackHashMap.put(mOneCamera.getTimelapseOptionsAsync(timelapseOptions), new IOne2CameraGetTimeLapseOptionsCompleteCallback() {
            @Override
            public void onOne2CameraGetTimeLapseOptionsComplete(int errorCode, TimelapseOptionsInfo info) {
                sLogger.d("syncCamera, get time lapse photo options async result error code: " + errorCode);

                if (errorCode == 0) {
                    mTimelapseOptionsInfoPhoto = info;
                    checkIsGetAllOptions();
                } else {
                    if (mCameraStatus == CameraStatus.SYNCING) {
                        One2CameraUmengAnalytics.Connection_Failed(mConnectMethod, One2AppConstants.ErrorCode.CAMERA_CONNECT_SYNC_CAMERA_INFO_FAIL);
                        changeCameraStatus(CameraStatus.ERROR, One2AppConstants.ErrorCode.CAMERA_CONNECT_SYNC_CAMERA_INFO_FAIL);
                        closeCamera();
                    }
                }
            }
        });
    }

    /**
     * Maps a camera-reported capture state onto the local job. State 0 ends whatever job is
     * active. States 1, 2, 7 and 9 are record-like and restart the counter from capture_time
     * seconds, e.g. 12 becomes 12 000 ms. State 3 is interval shooting, with capture_time taken as
     * the shot count, and 4 and 5 are captures. Any other value changes nothing.
     */
    private void syncCameraCaptureStatus(CameraCaptureStatus cameraCaptureStatus) {

        switch (cameraCaptureStatus.state) {
            case 0:
                if (mCameraWorkingStatus != CameraWorkingStatus.IDLE) { // 防止连续通知 stop
                    CameraWorkingType stoppedType = mCameraWorkingType;
                    mCameraWorkingType = CameraWorkingType.IDLE;
                    mCameraWorkingStatus = CameraWorkingStatus.IDLE;

                    if (mOne2CameraCallback != null) {
                        // With a listener registered, it learns which job stopped; without one, an
                        // EventBus event reports the stop instead.
                        mChangedCameraWorkingType = stoppedType;
                        mOne2CameraCallback.onOne2CameraStatusChange();
                    } else {
                        sendCameraStopCaptureWithoutListenerEvent();
                    }
                    mIntervalShootingCount = 0;
                    mTimeCounterInMillis = 0;
                    mLastCountTime = 0;

                    mHandler.removeCallbacks(mTimeCounterRunnable);
                }
                break;
            case 1:
                mCameraWorkingType = CameraWorkingType.NORMAL_RECORD;
                mCameraWorkingStatus = CameraWorkingStatus.WORKING;
                mTimeCounterInMillis = cameraCaptureStatus.capture_time * 1000;
                mLastCountTime = System.currentTimeMillis();

                mHandler.postDelayed(mTimeCounterRunnable, TIME_COUNTER_INTERVAL);

                if (mOne2CameraCallback != null) {
                    mChangedCameraWorkingType = CameraWorkingType.NORMAL_RECORD;
                    mOne2CameraCallback.onOne2CameraStatusChange();
                }
                break;
            case 2:
                mCameraWorkingType = CameraWorkingType.TIMELAPSE_RECORD;
                mCameraWorkingStatus = CameraWorkingStatus.WORKING;
                mTimeCounterInMillis = cameraCaptureStatus.capture_time * 1000;
                mLastCountTime = System.currentTimeMillis();

                mHandler.postDelayed(mTimeCounterRunnable, TIME_COUNTER_INTERVAL);

                if (mOne2CameraCallback != null) {
                    mChangedCameraWorkingType = CameraWorkingType.TIMELAPSE_RECORD;
                    mOne2CameraCallback.onOne2CameraStatusChange();
                }
                break;
            case 3:
                mCameraWorkingType = CameraWorkingType.INTERVAL_SHOOTING;
                mCameraWorkingStatus = CameraWorkingStatus.WORKING;
                mIntervalShootingCount = cameraCaptureStatus.capture_time;

                if (mOne2CameraCallback != null) {
                    mChangedCameraWorkingType = CameraWorkingType.INTERVAL_SHOOTING;
                    mOne2CameraCallback.onOne2CameraStatusChange();
                }
                break;
            case 4:
                mCameraWorkingType = CameraWorkingType.CAPTURE;
                mCameraWorkingStatus = CameraWorkingStatus.WORKING;

                if (mOne2CameraCallback != null) {
                    mChangedCameraWorkingType = CameraWorkingType.CAPTURE;
                    mOne2CameraCallback.onOne2CameraStatusChange();
                }
                break;
            case 5:
                mCameraWorkingType = CameraWorkingType.HDR_CAPTURE;
                mCameraWorkingStatus = CameraWorkingStatus.WORKING;

                if (mOne2CameraCallback != null) {
                    mChangedCameraWorkingType = CameraWorkingType.HDR_CAPTURE;
                    mOne2CameraCallback.onOne2CameraStatusChange();
                }
                break;
            case 7:
                mCameraWorkingType = CameraWorkingType.BULLET_TIME;
                mCameraWorkingStatus = CameraWorkingStatus.WORKING;
                mTimeCounterInMillis = cameraCaptureStatus.capture_time * 1000;
                mLastCountTime = System.currentTimeMillis();

                mHandler.postDelayed(mTimeCounterRunnable, TIME_COUNTER_INTERVAL);

                if (mOne2CameraCallback != null) {
                    mChangedCameraWorkingType = CameraWorkingType.BULLET_TIME;
                    mOne2CameraCallback.onOne2CameraStatusChange();
                }
                break;
            case 9:
                mCameraWorkingType = CameraWorkingType.HDR_RECORD;
                mCameraWorkingStatus = CameraWorkingStatus.WORKING;
                mTimeCounterInMillis = cameraCaptureStatus.capture_time * 1000;
                mLastCountTime = System.currentTimeMillis();

                mHandler.postDelayed(mTimeCounterRunnable, TIME_COUNTER_INTERVAL);

                if (mOne2CameraCallback != null) {
                    mChangedCameraWorkingType = CameraWorkingType.HDR_RECORD;
                    mOne2CameraCallback.onOne2CameraStatusChange();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Join point of the sync requests: every reply calls it. It proceeds only while SYNCING, and
     * only once the options, both time-lapse settings, all eight photo modes and the capture
     * status are present. It then pushes the phone's time and zone, sets the adoption system,
     * raises the battery flag for the listener and starts the checks.
     */
    private void checkIsGetAllOptions() {
        if (mCameraStatus != CameraStatus.SYNCING) {
            return;
        }

        boolean isGetAllPhotoOptions = true;
        for (int i : SUPPORTED_FUNCTION_MODE) {
            if (mPhotoOptionsCacheMap.get(i) == null) {
                isGetAllPhotoOptions = false;
                break;
            }
        }

        if (mOptionsCache != null && mTimelapseOptionsInfoVideo != null
                && mTimelapseOptionsInfoPhoto != null && isGetAllPhotoOptions
                && mIsSyncedCameraStatus) {
            sLogger.d("onOpenComplete, checkIsGetAllOptions passed");

            setLocalTime(System.currentTimeMillis() / 1000, TimeZone.getDefault());
            setAdoptionSystem(1);

            nOnBatteryLevelChanged = true;
            if (mOne2CameraCallback != null) {
                mOne2CameraCallback.onOne2CameraStatusChange();
            }

            // 开始 Camera Check
            mCameraCheckIndex = 0;
            // The check list holds one entry. doCameraCheck runs the entry at mCameraCheckIndex,
            // and onCheckSuccess advances to the next.
            mCameraCheckList = Arrays.asList(
                    new One2CameraCheckActivation(this)
            );
            sLogger.d("start camera check");
            doCameraCheck(false);

        }
    }

    /**
     * Called only for Wi-Fi P2P. It switches to AUTHORIZATION before sending the device id so the
     * reply passes the attached-status gate in onCameraInfoNotify. Approval (status 0) continues
     * to sync; a non-zero status or an error cancels, reports ERROR and closes.
     */
    private void checkAuthorization() {
        sLogger.d("checkAuthorization");
        if (mCameraStatus != CameraStatus.OPENING) {
            return;
        }
        changeCameraStatus(CameraStatus.AUTHORIZATION);

        CheckAuthorization checkAuthorization = new CheckAuthorization();
        checkAuthorization.uniqueId = FrameworksSystemUtils.getCustomizedDeviceID();
        mOne2CameraBaseCallbackHashMap.put(mOneCamera.checkAuthorization(checkAuthorization),
                new IOne2CameraCheckAuthorizationCompleteCallback() {
                    @Override
                    public void onOne2CameraCheckAuthorizationCompleteCallback(int errorCode, int status) {
                        if (errorCode == 0) {
                            if (status != 0) { // 授权未通过
                                One2CameraUmengAnalytics.Connection_Failed(mConnectMethod, One2AppConstants.ErrorCode.CAMERA_CONNECT_WIFI_AUTHORIZATION_FAIL);
                                cancelAuthorization();
                                changeCameraStatus(CameraStatus.ERROR, One2AppConstants.ErrorCode.CAMERA_CONNECT_WIFI_AUTHORIZATION_FAIL);
                                closeCamera();
                            } else { // 授权批准通过
                                syncCamera();
                            }
                        } else { // 授权过程中出现了问题
                            One2CameraUmengAnalytics.Connection_Failed(mConnectMethod, One2AppConstants.ErrorCode.CAMERA_CONNECT_WIFI_AUTHORIZATION_FAIL);
                            cancelAuthorization();
                            changeCameraStatus(CameraStatus.ERROR, One2AppConstants.ErrorCode.CAMERA_CONNECT_WIFI_AUTHORIZATION_FAIL);
                            closeCamera();
                        }
                    }
                });
    }

    /**
     * Only takes effect while AUTHORIZATION; otherwise the SDK call is skipped.
     */
    private void cancelAuthorization() {
        sLogger.d("cancelAuthorization");
        if (mCameraStatus != CameraStatus.AUTHORIZATION) {
            return;
        }
        mOneCamera.cancelAuthorization();
    }

    // endregion

    // region Callback Interface extends IOne2CameraBaseCallback

    private interface IOne2CameraCheckAuthorizationCompleteCallback extends IOne2CameraBaseCallback {
        void onOne2CameraCheckAuthorizationCompleteCallback(int errorCode, int status);
    }

    private interface IOne2CameraGetOptionsCompleteCallback extends IOne2CameraBaseCallback {
        void onOne2CameraGetOptionsComplete(int errorCode, Options options);
    }

    private interface IOne2CameraGetPhotoOptionsCompleteCallback extends IOne2CameraBaseCallback {
        void onOne2CameraGetPhotoOptionsComplete(int errorCode, PhotoOptions options);
    }

    private interface IOne2CameraGetTimeLapseOptionsCompleteCallback extends IOne2CameraBaseCallback {
        void onOne2CameraGetTimeLapseOptionsComplete(int errorCode, TimelapseOptionsInfo options);
    }

    /**
     * Starts or retries the check at mCameraCheckIndex. The first call from sync moves SYNCING to
     * CHECKING; later calls, including retries after onCheckFail left the index in place, require
     * CHECKING. Both error codes return to their initial value before the check runs.
     */
    public void doCameraCheck(boolean deleteLocalFile) {
        if (mCameraStatus == CameraStatus.SYNCING) {
            changeCameraStatus(CameraStatus.CHECKING);
        }
        if (mCameraStatus != CameraStatus.CHECKING) {
            return;
        }

        mCameraCheckErrorCode = -14033;
        mCameraCheckSubErrorCode = -14033;
        nextCheck(deleteLocalFile);
    }

    private void nextCheck(boolean deleteLocalFile) {
        if (mCameraStatus != CameraStatus.CHECKING) {
            return;
        }

        // Past the last check there is nothing to run, since onCheckSuccess has already set READY.
        if (mCameraCheckIndex >= mCameraCheckList.size()) {
            return;
        }

        sLogger.d("camera check start " + mCameraCheckList.get(mCameraCheckIndex).getClass().getSimpleName());
        mCameraCheckList.get(mCameraCheckIndex).startCheck(deleteLocalFile);
    }

    /**
     * Marks the current check passed, posts its event and advances. After the last check the
     * connection becomes READY and this device's id is stored on the camera as the authorization
     * id. Otherwise the next check starts at once through doCameraCheck.
     */
    @Override
    public void onCheckSuccess() {
        if (mCameraCheckIndex >= mCameraCheckList.size()) {
            return;
        }
        sLogger.d("camera check success " + mCameraCheckList.get(mCameraCheckIndex).getClass().getSimpleName());
        mCameraCheckErrorCode = 0;
        mCameraCheckSubErrorCode = 0;
        sendCameraCheckStatusChangeEvent(mCameraCheckList.get(mCameraCheckIndex));
        mCameraCheckIndex++;
        if (mCameraCheckIndex >= mCameraCheckList.size()) { // 自检成功
            if (mCameraStatus == CameraStatus.CHECKING) {
                One2CameraUmengAnalytics.Connection_Success(mConnectMethod, getActiveTime() > 0);
                changeCameraStatus(CameraStatus.READY);

                setAuthorizationID(FrameworksSystemUtils.getCustomizedDeviceID());
            }
        } else {
            doCameraCheck(false);
        }
    }

    /**
     * Records the failure and posts it, but keeps the index and the CHECKING status, so calling
     * doCameraCheck again retries the same check.
     */
    @Override
    public void onCheckFail(int errorCode, int subErrorCode) {
        if (mCameraCheckIndex >= mCameraCheckList.size()) {
            return;
        }
        sLogger.d("camera check fail " + mCameraCheckList.get(mCameraCheckIndex).getClass().getSimpleName());
        mCameraCheckErrorCode = errorCode;
        mCameraCheckSubErrorCode = subErrorCode;
        sendCameraCheckStatusChangeEvent(mCameraCheckList.get(mCameraCheckIndex));
    }

    /**
     * Returns null before any sync has built the list, and after every check has passed (index
     * past the end).
     */
    public One2CameraCheck getCameraCheckStep() {
        if (mCameraCheckList == null || mCameraCheckList.isEmpty() || mCameraCheckIndex >= mCameraCheckList.size()) {
            return null;
        } else {
            return mCameraCheckList.get(mCameraCheckIndex);
        }
    }

    public int getCameraCheckErrorCode() {
        return mCameraCheckErrorCode;
    }

    public int getCameraCheckSubErrorCode() {
        return mCameraCheckSubErrorCode;
    }

    // endregion

    // region Callback Interface

    public interface IOne2CameraAsyncOperationCallback extends IOne2CameraBaseCallback {
        /**
         * 开启/关闭 WiFi 结果
         * @param errorCode 错误码, 0 代表成功
         */
        void onResult(int errorCode);
    }

    private interface IOne2CameraSetTimeLapseOptionsCompleteCallback extends IOne2CameraBaseCallback {
        /**
         * 设置 TimelapseOptions 完成
         * @param errorCode 错误码, 0 代表成功
         */
        void onOne2CameraSetTimeLapseOptionsComplete(int errorCode);
    }

    private interface IOne2CameraSetPhotoOptionsCompleteCallback extends IOne2CameraBaseCallback {
        /**
         * 设置 PhotoOptions 完成
         * @param errorCode 错误码, 0 代表成功
         */
        void onOne2CameraSetPhotoOptionsComplete(int errorCode);
    }

    private interface IOne2CameraSetOptionsCompleteCallback extends IOne2CameraBaseCallback {
        /**
         * 设置 Options 完成
         * @param errorCode 错误码, 0 代表成功
         */
        void onOne2CameraSetOptionsComplete(int errorCode);
    }

    /**
     * Called only from closeCamera, and acts only in CLOSING with no job left. Clears per-session
     * flags, preview settings, the transaction and the BLE timeouts, and fails every pending
     * request with the camera-absent error.
     */
    private void resetIfCloseNeeded() {
        if (mCameraStatus == CameraStatus.CLOSING
                && mCameraWorkingType == CameraWorkingType.IDLE
                && mCameraWorkingStatus == CameraWorkingStatus.IDLE) {
            mCameraCheckErrorCode = -14033;
            mCameraCheckSubErrorCode = -14033;
            mTimeCounterInMillis = 0;
            mLastCountTime = 0;
            mIsTimeSynced = false;
            mIsSyncedCameraStatus = false;
            nOnBatteryLevelChanged = false;
            mCameraStreamResolution = null;
            mRenderMode = null;
            mAudioCodec = -1;
            mPreviewNum = -1;
            mOnInnerRecordStopped = false;
            mIsTransaction = false;
            mTransactionOptions = null;
            mTransactionPhotoOptionsMap.clear();
            mHandler.removeCallbacks(mScanBleRemoteControlTimeoutRunnable);
            mHandler.removeCallbacks(mConnectBleRemoteControlTimeoutRunnable);

            // Fail every pending callback with the camera-absent error
            sLogger.d("do callback for camera absent");
            for (Map.Entry<Long, IOne2CameraFileOperationResultCallback> entry : mOne2CameraFileOperationResultCallbackMap.entrySet()) {
                IOne2CameraFileOperationResultCallback callback = entry.getValue();
                // Each file callback receives all five methods, since the map does not record
                // which request it was for; the no-op defaults absorb the unrelated ones.
                callback.onOne2CameraGetFiles(One2AppConstants.ErrorCode.CAMERA_ABSENT_DURING_OPERATION, null);
                callback.onOne2CameraGetFileInfos(One2AppConstants.ErrorCode.CAMERA_ABSENT_DURING_OPERATION, null);
                callback.onOne2CameraDeleteFiles(One2AppConstants.ErrorCode.CAMERA_ABSENT_DURING_OPERATION);
                callback.onOne2CameraGetFileExtra(One2AppConstants.ErrorCode.CAMERA_ABSENT_DURING_OPERATION, null);
                callback.onOne2CameraSetFileExtra(One2AppConstants.ErrorCode.CAMERA_ABSENT_DURING_OPERATION);
            }
            mOne2CameraFileOperationResultCallbackMap.clear();
            // Callbacks are copied and the map cleared before any runs, so a callback that
            // registers a new request or starts another close does not change the collection being
            // iterated.
            List<IOne2CameraBaseCallback> pendingCallbacks = new ArrayList<>(mOne2CameraBaseCallbackHashMap.values());
            mOne2CameraBaseCallbackHashMap.clear();
            for (IOne2CameraBaseCallback callback : pendingCallbacks) {
                // Dispatch is by interface, not by response kind.
                // IOne2CameraAsyncOperationCallback covers the Wi-Fi open and close requests,
                // while the Wi-Fi country-code request is wrapped in a set-options callback, and
                // UpdateCameraStorageStatusCallback returns early on the error.
                if (callback instanceof IOne2CameraGetOptionsCompleteCallback) {
                    ((IOne2CameraGetOptionsCompleteCallback) callback).onOne2CameraGetOptionsComplete(One2AppConstants.ErrorCode.CAMERA_ABSENT_DURING_OPERATION, null);
                }
                if (callback instanceof IOne2CameraSetOptionsCompleteCallback) {
                    ((IOne2CameraSetOptionsCompleteCallback) callback).onOne2CameraSetOptionsComplete(One2AppConstants.ErrorCode.CAMERA_ABSENT_DURING_OPERATION);
                }
                if (callback instanceof IOne2CameraGetPhotoOptionsCompleteCallback) {
                    ((IOne2CameraGetPhotoOptionsCompleteCallback) callback).onOne2CameraGetPhotoOptionsComplete(One2AppConstants.ErrorCode.CAMERA_ABSENT_DURING_OPERATION, null);
                }
                if (callback instanceof IOne2CameraSetPhotoOptionsCompleteCallback) {
                    ((IOne2CameraSetPhotoOptionsCompleteCallback) callback).onOne2CameraSetPhotoOptionsComplete(One2AppConstants.ErrorCode.CAMERA_ABSENT_DURING_OPERATION);
                }
                if (callback instanceof IOne2CameraGetTimeLapseOptionsCompleteCallback) {
                    ((IOne2CameraGetTimeLapseOptionsCompleteCallback) callback).onOne2CameraGetTimeLapseOptionsComplete(One2AppConstants.ErrorCode.CAMERA_ABSENT_DURING_OPERATION, null);
                }
                if (callback instanceof IOne2CameraSetTimeLapseOptionsCompleteCallback) {
                    ((IOne2CameraSetTimeLapseOptionsCompleteCallback) callback).onOne2CameraSetTimeLapseOptionsComplete(One2AppConstants.ErrorCode.CAMERA_ABSENT_DURING_OPERATION);
                }
                if (callback instanceof IOne2CameraGetCameraStateCompleteCallback) {
                    ((IOne2CameraGetCameraStateCompleteCallback) callback).onOne2CameraGetCameraStateCompleteCallback(One2AppConstants.ErrorCode.CAMERA_ABSENT_DURING_OPERATION, null);
                }
                if (callback instanceof IOne2CameraCheckAuthorizationCompleteCallback) {
                    ((IOne2CameraCheckAuthorizationCompleteCallback) callback).onOne2CameraCheckAuthorizationCompleteCallback(One2AppConstants.ErrorCode.CAMERA_ABSENT_DURING_OPERATION, -1);
                }
                if (callback instanceof IOne2CameraAsyncOperationCallback) {
                    ((IOne2CameraAsyncOperationCallback) callback).onResult(One2AppConstants.ErrorCode.CAMERA_ABSENT_DURING_OPERATION);
                }
            }
            mOne2CameraBaseCallbackHashMap.clear();
        }
    }

    /**
     * Marks the SDK session as open so closeCamera knows to close it. The status itself moves
     * later, through onUsbState.
     */
    @Override
    public void onOpenComplete() {
        sLogger.d("openComplete");
        mCameraHasOpened = true;
    }

    /**
     * Only errors during OPENING are acted on: they end the attempt with ERROR and close. In any
     * other status the error is only logged.
     */
    @Override
    public void onError(int error, int errorCode, String msg) {
        sLogger.d("onError " + error + ": " + msg);

        if (mCameraStatus == CameraStatus.OPENING) {
            One2CameraUmengAnalytics.Connection_Failed(mConnectMethod, One2AppConstants.ErrorCode.CAMERA_CONNECT_CAMERA_OPEN_ERROR);
            changeCameraStatus(CameraStatus.ERROR, One2AppConstants.ErrorCode.CAMERA_CONNECT_CAMERA_OPEN_ERROR);
            closeCamera();
        }
    }

    /**
     * A detach destroys the adapter connection. destroyCamera ignores it when the current method
     * is Wi-Fi, and after an adapter teardown it may fall back to a detected Wi-Fi connection.
     */
    @Override
    public void onDetached() {
        sLogger.d("onDetached");

        if (isPlugin()) {
            destroyCamera(ConnectMethod.ADAPTER);
        }
    }

    /**
     * Routes to the normal-capture completion, which ignores the notice unless a normal capture is
     * running.
     */
    @Override
    public void onStillImageCaptured(int errCode, String filePath) {
        sLogger.d("onStillImageCaptured, errorCode: " + errCode + ", path: " + filePath);
        handleCaptureComplete(errCode, filePath);
    }

    /**
     * Picks the completion by the running job. A normal capture takes the single image uri, and an
     * HDR capture takes the uris of all bracketed images, or null when the response lists none.
     * Other job types ignore the notice.
     */
    @Override
    public void onStillImageWithStorageNotify(TakePictureResponse response) {
        sLogger.d("onStillImageWithStorageNotify, errorCode: " + response.error_code + ", path: " + response.image.uri);
        switch (mCameraWorkingType) {
        case CAPTURE:
            handleCaptureComplete(response.error_code, response.image.uri);
            break;
        case HDR_CAPTURE:
            String[] uris = null;
            if (response.aeb_images != null) {
                uris = new String[response.aeb_images.length];
                for (int i = 0; i < response.aeb_images.length; i++) {
                    uris[i] = response.aeb_images[i].uri;
                }
            }
            handleHDRCaptureComplete(response.error_code, uris);
            break;
        default:
            break;
        }
    }

    /**
     * Completion with error 0 for whichever record-like or live job is active; each handler
     * accepts it only while STOPPING. With no such job, the notice falls through the switch.
     */
    @Override
    public void onRecordComplete(RecordType type, String filePath) {
        sLogger.d("onRecordComplete, path: " + filePath);
        switch (mCameraWorkingType) {
        case NORMAL_RECORD:
            handleRecordComplete(0, filePath);
            break;
        case BULLET_TIME:
            handleBulletTimeComplete(0, filePath);
            break;
        case TIMELAPSE_RECORD:
            handleTimelapseRecordComplete(0, filePath);
            break;
        case HDR_RECORD:
            handleHDRRecordComplete(0, filePath);
            break;
        case LIVE:
            handleLiveComplete(0, filePath);
            break;
        }
    }

    /**
     * Error completion for the active record-like or live job. The handlers accept it in any
     * non-idle status (live only in WORKING) and reset the SDK recording. It also receives the
     * camera's own record stops from notification 8.
     */
    @Override
    public void onRecordError(int errCode, RecordType type, String filePath) {
        sLogger.d("onRecordError, errorCode: " + errCode + ", path: " + filePath);
        switch (mCameraWorkingType) {
        case NORMAL_RECORD:
            handleRecordComplete(errCode, filePath);
            break;
        case BULLET_TIME:
            handleBulletTimeComplete(errCode, filePath);
            break;
        case TIMELAPSE_RECORD:
            handleTimelapseRecordComplete(errCode, filePath);
            break;
        case HDR_RECORD:
            handleHDRRecordComplete(errCode, filePath);
            break;
        case LIVE:
            handleLiveComplete(errCode, filePath);
            break;
        }
    }

    /**
     * State 0 confirms a start: STARTING becomes WORKING, the counter restarts from zero and
     * ticking begins. States 1 to 3 end a normal, bullet-time or HDR record with the result's
     * error code and uri.
     */
    @Override
    public void onRecordVideoStateNotify(int state, VideoResult result) {
        sLogger.d("onRecordVideoStateNotify, errorCode: " + result.error_code + ", path: " + result.video.uri);
        if (state == 0) {
            if (mCameraWorkingStatus == CameraWorkingStatus.STARTING) {
                mCameraWorkingStatus = CameraWorkingStatus.WORKING;
                mTimeCounterInMillis = 0;
                if (mOne2CameraCallback != null) {
                    mChangedCameraWorkingType = mCameraWorkingType;
                    mOne2CameraCallback.onOne2CameraStatusChange();
                }
                mLastCountTime = System.currentTimeMillis();
                mHandler.postDelayed(mTimeCounterRunnable, TIME_COUNTER_INTERVAL);
            }
        } else if (state == 1 || state == 2 || state == 3) {
            switch (mCameraWorkingType) {
            case NORMAL_RECORD:
                handleRecordComplete(result.error_code, result.video.uri);
                break;
            case BULLET_TIME:
                handleBulletTimeComplete(result.error_code, result.video.uri);
                break;
            case HDR_RECORD:
                handleHDRRecordComplete(result.error_code, result.video.uri);
                break;
            }
        }
    }

    /**
     * Time-lapse counterpart. State 0 confirms a start for both time-lapse record and interval
     * shooting, but only the record runs the counter. States 1 and 2 end either job with the
     * result's error code.
     */
    @Override
    public void onTimelapseNotify(int state, VideoResult result) {
        sLogger.d("onTimelapseNotify, state: " + state + ", errorCode: " + result.error_code
                + ", uri: " + result.video.uri + ", fileSize: " + result.video.file_size
                + ", totalTime: " + result.video.total_time);
        if (state == 0) {
            if (mCameraWorkingStatus == CameraWorkingStatus.STARTING) {
                switch (mCameraWorkingType) {
                case TIMELAPSE_RECORD:
                    mTimeCounterInMillis = 0;
                    mLastCountTime = System.currentTimeMillis();
                    mHandler.postDelayed(mTimeCounterRunnable, TIME_COUNTER_INTERVAL);
                    break;
                }
                mCameraWorkingStatus = CameraWorkingStatus.WORKING;
                if (mOne2CameraCallback != null) {
                    mChangedCameraWorkingType = mCameraWorkingType;
                    mOne2CameraCallback.onOne2CameraStatusChange();
                }
            }
        } else if (state == 1 || state == 2) {
            switch (mCameraWorkingType) {
            case INTERVAL_SHOOTING:
                handleIntervalShootingComplete(result.error_code);
                break;
            case TIMELAPSE_RECORD:
                handleTimelapseRecordComplete(result.error_code, result.video.uri);
                break;
            }
        }
    }

    /**
     * State 0 during OPENING is a successful open: the timeout is cancelled, the connection is
     * remembered in preferences, P2P goes through authorization, and the other methods sync
     * directly. Both Wi-Fi methods also start heart beats. State 1 while open sets ERROR, and
     * closes unless the connection is the adapter.
     */
    @Override
    public void onUsbState(int state, int error) {
        sLogger.d("onUsbState, state: " + state + ", error: " + error);
        switch (state) {
        case 0:
            if (mCameraStatus == CameraStatus.OPENING) {
                mHandler.removeCallbacks(mOpenTimeOutRunnable);
                SharedPreferenceUtils.setBoolean("camera_connected_in_history", true);
                if (mConnectMethod == ConnectMethod.WIFI_P2P) {
                    checkAuthorization();
                } else {
                    syncCamera();
                }
                if (mConnectMethod == ConnectMethod.WIFI_P2P
                        || mConnectMethod == ConnectMethod.WIFI_AP) {
                    mHeartBeatHandlerThread.startHeartBeat();
                }
            }
            break;
        case 1:
            if (isOpened()) {
                changeCameraStatus(CameraStatus.ERROR, One2AppConstants.ErrorCode.CAMERA_USB_STATE_ERROR);
                if (mConnectMethod != ConnectMethod.ADAPTER) {
                    closeCamera();
                }
            }
            break;
        }
    }

    /**
     * Needs READY and a main resolution, and acts only from CLOSED. It moves to OPENING and
     * notifies before configuring the SDK. The stream is confirmed later by a START_LIVE_STREAM
     * reply carrying mStartStreamingId, which sets OPENED. xOffset goes to updatePanoOffset
     * unchanged.
     */
    public void openPreviewStream(CameraStreamResolution cameraStreamResolution, CameraStreamResolution cameraSubStreamResolution, int audioCodec, RenderMode renderMode, boolean isAudioSourceSet, int previewNum, boolean isDualStreaming, String xOffset) {
        if (cameraStreamResolution != null) {
            sLogger.d("openPreviewStream width=" + cameraStreamResolution.mWidth + ", height=" + cameraStreamResolution.mHeight);
        } else {
            sLogger.d("openPreviewStream cameraStreamResolution is null");
        }
        if (!isReady() || cameraStreamResolution == null) {
            return;
        }
        if (mPreviewStatus == PreviewStatus.CLOSED) {
            sLogger.d("preview status is set to OPENING");
            mPreviewStatus = PreviewStatus.OPENING;
            onPreviewStatusChanged = true;
            if (mOne2CameraCallback != null) {
                mOne2CameraCallback.onOne2CameraStatusChange();
            }
            mCameraStreamResolution = cameraStreamResolution;
            mRenderMode = renderMode;
            mOneCamera.switchRenderMode(mRenderMode);
            mOneCamera.updatePanoOffset(xOffset);
            if (isAudioSourceSet) {
                mOneCamera.setAudioSource(AudioSource.AUDIO_CAMERA);
            } else {
                mOneCamera.setAudioSource(AudioSource.AUDIO_NONE);
            }
            mOneCamera.suggestApplyGyroStabilizer(true, false);

            StartStreamingParam param = new StartStreamingParam();

            param.setDualStream(isDualStreaming);
            param.setGyroType(GyroType.One2);
            param.setFirstVideoParam(getVideoParam(cameraStreamResolution));
            param.setSecVideoParam(getVideoParam(cameraSubStreamResolution));

            // Codec 0 is logged as RAW and any other value as ADTS. With audio enabled, the stream
            // uses sample rate 48000 and bitrate 128 000.
            sLogger.d("audio codec is set to " + (audioCodec == 0 ? "RAW" : "ADTS"));
            mAudioCodec = audioCodec;
            AudioParam audioParam = new AudioParam();
            audioParam.codec = mAudioCodec;
            if (isAudioSourceSet) {
                audioParam.enable = true;
                audioParam.sampleRate = 48000;
                audioParam.bitrate = 128 * 1000;
            } else {
                audioParam.enable = false;
            }
            param.setAudioParam(audioParam);

            mPreviewNum = previewNum;
            param.setPreviewNum(mPreviewNum);

            mStartStreamingId = mOneCamera.startStreaming(param);
        }
    }

    /**
     * Builds the SDK video parameters from a resolution entry, taking fps, width and height from
     * it, leaving bitrate at 0 and always requesting gyro data.
     */
    private VideoParam getVideoParam(CameraStreamResolution cameraStreamResolution) {
        VideoParam videoParams = new VideoParam();
        videoParams.bitrate = 0;
        videoParams.fps = cameraStreamResolution.mFps;
        videoParams.enableGyro = true;
        videoParams.width = cameraStreamResolution.mWidth;
        videoParams.height = cameraStreamResolution.mHeight;
        return videoParams;
    }

    /**
     * Sets CLOSED and notifies before stopping the SDK stream. A repeat call while already CLOSED
     * sends nothing and signals nothing.
     */
    public void closePreviewStream() {
        sLogger.d("closePreviewStream");
        if (mPreviewStatus != PreviewStatus.CLOSED) {
            sLogger.d("preview status is set to CLOSED");
            mPreviewStatus = PreviewStatus.CLOSED;
            onPreviewStatusChanged = true;
            if (mOne2CameraCallback != null) {
                mOne2CameraCallback.onOne2CameraStatusChange();
            }
            mOneCamera.stopStreaming(null);
        }
    }

    public PreviewStatus getPreviewStatus() {
        return mPreviewStatus;
    }

    /**
     * True once after each preview status change, which lets a listener tell a preview change
     * apart from a job change after the same bare signal.
     */
    public boolean onPreviewStatusChanged() {
        boolean ret = onPreviewStatusChanged;
        onPreviewStatusChanged = false;
        return ret;
    }

    public CameraWorkingType getCameraWorkingType() {
        return mCameraWorkingType;
    }

    public CameraWorkingStatus getCameraWorkingStatus() {
        return mCameraWorkingStatus;
    }

    // 查询发生变更的操作类型，读取后重置为 IDLE
    public CameraWorkingType getChangedCameraWorkingType() {
        // For example, after a record stops the listener reads NORMAL_RECORD once, and a second
        // read returns IDLE until the next signal.
        CameraWorkingType cameraWorkingType = mChangedCameraWorkingType;
        mChangedCameraWorkingType = CameraWorkingType.IDLE;
        return cameraWorkingType;
    }

    // 查询工作错误码，0 表示成功，读取后清零
    public int getCameraWorkingErrorCode() {
        int errorCode = mCameraWorkingErrorCode;
        mCameraWorkingErrorCode = 0;
        return errorCode;
    }

    /**
     * 普通拍照
     *
     * @param imageMode 拍照模式
     * @param extraData 扩展数据
     */
    public void startCapture(int imageMode, byte[] extraData) {
        // Requires an opened preview and no job. Unlike records there is no STARTING phase: the
        // job goes straight to WORKING and ends through onStillImageCaptured or
        // onStillImageWithStorageNotify. extraData is logged as a String, so it must not be null.
        if (mPreviewStatus == PreviewStatus.OPENED && mCameraWorkingStatus == CameraWorkingStatus.IDLE) {
            sLogger.d("startCapture, imageMode: " + imageMode + ", extraData: " + new String(extraData));
            TakePicture takePicture = new TakePicture();
            takePicture.mode = imageMode;
            takePicture.extra_metadata = extraData;
            mOneCamera.captureStillImage(takePicture);
            sLogger.d("isCapturing is set to true");
            mCameraWorkingType = CameraWorkingType.CAPTURE;
            mCameraWorkingStatus = CameraWorkingStatus.WORKING;
            if (mOne2CameraCallback != null) {
                mChangedCameraWorkingType = CameraWorkingType.CAPTURE;
                mOne2CameraCallback.onOne2CameraStatusChange();
            }
        }
    }

    // 普通拍照结束回调第一步
    private void handleCaptureComplete(int errCode, String jsonResults) {
        // Ignores completions when no normal capture is running, for example a late notice after
        // closeCamera already finished the job.
        if (isCapturing()) {
            handleCaptureComplete2(errCode, jsonResults);
        }
    }

    // 普通拍照结束回调第二步
    private void handleCaptureComplete2(int errCode, String jsonResults) {
        // Clears the job, then gives the listener the uri and error code, or posts the no-listener
        // event. In READY it re-reads the options to refresh the storage figures.
        sLogger.d("isCapturing is set to false");
        mCameraWorkingType = CameraWorkingType.IDLE;
        mCameraWorkingStatus = CameraWorkingStatus.IDLE;
        if (mOne2CameraCallback != null) {
            mChangedCameraWorkingType = CameraWorkingType.CAPTURE;
            mCapturePath = jsonResults;
            mCameraWorkingErrorCode = errCode;
            mOne2CameraCallback.onOne2CameraStatusChange();
        } else {
            sendCameraStopCaptureWithoutListenerEvent();
        }

        // Storage figures change after a capture, so all options are re-read and
        // UpdateCameraStorageStatusCallback stores the new values in mUpdatedCache.
        if (mCameraStatus == CameraStatus.READY && mOneCamera != null) {
            mOne2CameraBaseCallbackHashMap.put(mOneCamera.getAllOptionsAsync(), new UpdateCameraStorageStatusCallback(this));
        }
    }

    // 普通拍照状态
    public boolean isCapturing() {
        return isCameraWorking() && mCameraWorkingType == CameraWorkingType.CAPTURE;
    }

    // 获取普通拍照的路径
    public String getCapturePath() {
        String path = mCapturePath;
        mCapturePath = null;
        return path;
    }

    /**
     * HDR 拍照
     *
     * @param aebBiases HDR 模式下的曝光值
     * @param extraData 扩展数据
     */
    public void startHDRCapture(int[] aebBiases, byte[] extraData) {
        // Uses capture mode 1 with the given exposure biases, and otherwise follows startCapture,
        // including the null rule for extraData.
        if (mPreviewStatus == PreviewStatus.OPENED && mCameraWorkingStatus == CameraWorkingStatus.IDLE) {
            sLogger.d("startHDRCapture, extraData: " + new String(extraData));
            TakePicture takePicture = new TakePicture();
            takePicture.mode = 1;
            takePicture.aeb_ev_bias = aebBiases;
            takePicture.extra_metadata = extraData;
            mOneCamera.captureStillImage(takePicture);
            sLogger.d("isHDRCapturing is set to true");
            mCameraWorkingType = CameraWorkingType.HDR_CAPTURE;
            mCameraWorkingStatus = CameraWorkingStatus.WORKING;
            if (mOne2CameraCallback != null) {
                mChangedCameraWorkingType = CameraWorkingType.HDR_CAPTURE;
                mOne2CameraCallback.onOne2CameraStatusChange();
            }
        }
    }

    // HDR 拍照结束回调第一步
    private void handleHDRCaptureComplete(int errCode, String[] jsonResults) {
        if (isHDRCapturing()) {
            handleHDRCaptureComplete2(errCode, jsonResults);
        }
    }

    // HDR 拍照结束回调第二步
    private void handleHDRCaptureComplete2(int errCode, String[] jsonResults) {
        sLogger.d("isHDRCapturing is set to false");
        mCameraWorkingType = CameraWorkingType.IDLE;
        mCameraWorkingStatus = CameraWorkingStatus.IDLE;
        if (mOne2CameraCallback != null) {
            mChangedCameraWorkingType = CameraWorkingType.HDR_CAPTURE;
            mHDRCapturePaths = jsonResults;
            mCameraWorkingErrorCode = errCode;
            mOne2CameraCallback.onOne2CameraStatusChange();
        } else {
            sendCameraStopCaptureWithoutListenerEvent();
        }

        if (mCameraStatus == CameraStatus.READY && mOneCamera != null) {
            mOne2CameraBaseCallbackHashMap.put(mOneCamera.getAllOptionsAsync(), new UpdateCameraStorageStatusCallback(this));
        }
    }

    // HDR 拍照状态
    public boolean isHDRCapturing() {
        return isCameraWorking() && mCameraWorkingType == CameraWorkingType.HDR_CAPTURE;
    }

    // 获取 HDR 拍照的路径
    public String[] getHDRCapturePaths() {
        String[] paths = mHDRCapturePaths;
        mHDRCapturePaths = null;
        return paths;
    }

    /**
     * 定时拍照
     *
     * @param extraData 扩展数据
     */
    public void startIntervalShooting(byte[] extraData) {
        // Enters STARTING, resets the shot count and starts a mode-2 time-lapse. onTimelapseNotify
        // state 0 confirms the start, and NOTIFY_TIMELAPSE_STATUS_UPDATE keeps the count current.
        if (mPreviewStatus == PreviewStatus.OPENED && mCameraWorkingStatus == CameraWorkingStatus.IDLE) {
            sLogger.d("startIntervalShooting");

            mCameraWorkingType = CameraWorkingType.INTERVAL_SHOOTING;
            mCameraWorkingStatus = CameraWorkingStatus.STARTING;
            mIntervalShootingCount = 0;
            if (mOne2CameraCallback != null) {
                mChangedCameraWorkingType = CameraWorkingType.INTERVAL_SHOOTING;
                mOne2CameraCallback.onOne2CameraStatusChange();
            }

            StartTimelapse startTimelapse = new StartTimelapse();
            startTimelapse.mode = 2;
            startTimelapse.extraData = extraData;
            mOneCamera.startTimeplapse(startTimelapse);
        }
    }

    // 停止定时拍照
    public void stopIntervalShooting() {
        // Accepted from STARTING or WORKING. STOPPING is set and announced before the request, and
        // the job ends when onTimelapseNotify reports state 1 or 2.
        if (mCameraWorkingType == CameraWorkingType.INTERVAL_SHOOTING && isCameraWorking()) {
            sLogger.d("stopIntervalShooting");
            mCameraWorkingStatus = CameraWorkingStatus.STOPPING;
            if (mOne2CameraCallback != null) {
                mChangedCameraWorkingType = CameraWorkingType.INTERVAL_SHOOTING;
                mOne2CameraCallback.onOne2CameraStatusChange();
            }

            StopTimelapse stopTimelapse = new StopTimelapse();
            stopTimelapse.mode = 2;
            mOneCamera.stopTimeplapse(stopTimelapse);
        }
    }

    // 定时拍照结束回调第一步
    private void handleIntervalShootingComplete(int errCode) {
        // Any non-idle status is accepted, so an error or a stop reported by the camera also ends
        // interval shooting.
        if (mCameraWorkingType == CameraWorkingType.INTERVAL_SHOOTING && mCameraWorkingStatus != CameraWorkingStatus.IDLE) {
            handleIntervalShootingComplete2(errCode);
        }
    }

    // 定时拍照结束回调第二步
    private void handleIntervalShootingComplete2(int errCode) {
        sLogger.d("interval shooting status is set to IDLE");
        mCameraWorkingType = CameraWorkingType.IDLE;
        mCameraWorkingStatus = CameraWorkingStatus.IDLE;
        mIntervalShootingCount = 0;
        if (mOne2CameraCallback != null) {
            mChangedCameraWorkingType = CameraWorkingType.INTERVAL_SHOOTING;
            mCameraWorkingErrorCode = errCode;
            mOne2CameraCallback.onOne2CameraStatusChange();
        } else {
            sendCameraStopCaptureWithoutListenerEvent();
        }

        if (mCameraStatus == CameraStatus.READY && mOneCamera != null) {
            mOne2CameraBaseCallbackHashMap.put(mOneCamera.getAllOptionsAsync(), new UpdateCameraStorageStatusCallback(this));
        }
    }

    // 定时拍照状态
    public boolean isIntervalShooting() {
        return isCameraWorking() && mCameraWorkingType == CameraWorkingType.INTERVAL_SHOOTING;
    }

    // 获取（自开始后）定时拍照的张数
    public int getIntervalShootingCount() {
        return mIntervalShootingCount;
    }

    /**
     * 普通录像
     *
     * @param resolution 分辨率
     */
    public void startRecord(CaptureResolution resolution) {
        // Sends the record request first and then enters STARTING. The counter starts only when
        // onRecordVideoStateNotify state 0 confirms the start. The resolution argument is not read
        // here.
        if (mPreviewStatus == PreviewStatus.OPENED && mCameraWorkingStatus == CameraWorkingStatus.IDLE) {
            sLogger.d("startRecord");
            mOneCamera.startRecord();
            mTimeCounterInMillis = 0;

            sLogger.d("record status is set to RECORDING");
            mCameraWorkingType = CameraWorkingType.NORMAL_RECORD;
            mCameraWorkingStatus = CameraWorkingStatus.STARTING;
            if (mOne2CameraCallback != null) {
                mChangedCameraWorkingType = CameraWorkingType.NORMAL_RECORD;
                mOne2CameraCallback.onOne2CameraStatusChange();
            }
        }
    }

    // 停止普通录像
    public void stopRecord(byte[] extraData) {
        // Accepted from STARTING or WORKING. The job ends only when the camera's completion
        // arrives while STOPPING.
        if (mCameraWorkingType == CameraWorkingType.NORMAL_RECORD && isCameraWorking()) {
            sLogger.d("stopRecord, extraData: " + new String(extraData));
            sLogger.d("record status is set to STOPPING");
            mCameraWorkingStatus = CameraWorkingStatus.STOPPING;
            if (mOne2CameraCallback != null) {
                mChangedCameraWorkingType = CameraWorkingType.NORMAL_RECORD;
                mOne2CameraCallback.onOne2CameraStatusChange();
            }
            mOneCamera.stopRecord(extraData);
        }
    }

    // 普通录像回调结束第一步
    private void handleRecordComplete(int errCode, String jsonResults) {
        // A success ends the job only after stopRecord has set STOPPING, so an unrequested success
        // notice changes nothing. An error ends it from any non-idle status, resetting the SDK
        // recording first.
        sLogger.d("handleRecordComplete, errorCode: " + errCode);
        if (errCode == 0) {
            if (mCameraWorkingType == CameraWorkingType.NORMAL_RECORD && mCameraWorkingStatus == CameraWorkingStatus.STOPPING) {
                handleRecordComplete2(errCode, jsonResults);
            }
        } else {
            if (mCameraWorkingType == CameraWorkingType.NORMAL_RECORD && mCameraWorkingStatus != CameraWorkingStatus.IDLE) {
                sLogger.d("reset record");
                mOneCamera.resetRecord(null);
                handleRecordComplete2(errCode, jsonResults);
            }
        }
    }

    // 普通录像回调结束第二步
    private void handleRecordComplete2(int errCode, String jsonResults) {
        // Stops the counter but keeps mTimeCounterInMillis, so the listener can still read the
        // final duration through getRecordTimeMillis.
        sLogger.d("record status is set to IDLE");
        mCameraWorkingType = CameraWorkingType.IDLE;
        mCameraWorkingStatus = CameraWorkingStatus.IDLE;
        mHandler.removeCallbacks(mTimeCounterRunnable);
        if (mOne2CameraCallback != null) {
            mChangedCameraWorkingType = CameraWorkingType.NORMAL_RECORD;
            mRecordPath = jsonResults;
            mCameraWorkingErrorCode = errCode;
            mOne2CameraCallback.onOne2CameraStatusChange();
        } else {
            sendCameraStopCaptureWithoutListenerEvent();
        }

        if (mCameraStatus == CameraStatus.READY && mOneCamera != null) {
            mOne2CameraBaseCallbackHashMap.put(mOneCamera.getAllOptionsAsync(), new UpdateCameraStorageStatusCallback(this));
        }
    }

    // 普通录像状态
    public boolean isNormalRecording() {
        return isCameraWorking() && mCameraWorkingType == CameraWorkingType.NORMAL_RECORD;
    }

    /**
     * 定时录像
     */
    public void startTimelapseRecord() {
        // Starts a mode-1 time-lapse. The counter is zeroed here and started by onTimelapseNotify
        // state 0.
        if (mPreviewStatus == PreviewStatus.OPENED && mCameraWorkingStatus == CameraWorkingStatus.IDLE) {
            sLogger.d("startTimelapseRecord");

            mCameraWorkingType = CameraWorkingType.TIMELAPSE_RECORD;
            mCameraWorkingStatus = CameraWorkingStatus.STARTING;
            if (mOne2CameraCallback != null) {
                mChangedCameraWorkingType = CameraWorkingType.TIMELAPSE_RECORD;
                mOne2CameraCallback.onOne2CameraStatusChange();
            }

            StartTimelapse startTimelapseRecord = new StartTimelapse();
            startTimelapseRecord.mode = 1;
            mOneCamera.startTimeplapse(startTimelapseRecord);

            mTimeCounterInMillis = 0;
        }
    }

    // 停止定时录像
    public void stopTimelapseRecord(byte[] extraData) {
        // Passes extraData with the stop request, which the interval-shooting stop does not do.
        if (mCameraWorkingType == CameraWorkingType.TIMELAPSE_RECORD && isCameraWorking()) {
            sLogger.d("stopTimelapseRecord");

            mCameraWorkingStatus = CameraWorkingStatus.STOPPING;
            if (mOne2CameraCallback != null) {
                mChangedCameraWorkingType = CameraWorkingType.TIMELAPSE_RECORD;
                mOne2CameraCallback.onOne2CameraStatusChange();
            }

            StopTimelapse stopTimelapseRecord = new StopTimelapse();
            stopTimelapseRecord.mode = 1;
            stopTimelapseRecord.extraData = extraData;
            mOneCamera.stopTimeplapse(stopTimelapseRecord);
        }
    }

    // 定时录像结束回调第一步
    private void handleTimelapseRecordComplete(int errCode, String jsonResults) {
        // Same rule as handleRecordComplete: success only from STOPPING, error from any non-idle
        // status with a recording reset.
        sLogger.d("handleTimelapseRecordComplete, errorCode: " + errCode);
        if (errCode == 0) {
            if (mCameraWorkingType == CameraWorkingType.TIMELAPSE_RECORD && mCameraWorkingStatus == CameraWorkingStatus.STOPPING) {
                handleTimelapseRecordComplete2(errCode, jsonResults);
            }
        } else {
            if (mCameraWorkingType == CameraWorkingType.TIMELAPSE_RECORD && mCameraWorkingStatus != CameraWorkingStatus.IDLE) {
                sLogger.d("reset record");
                mOneCamera.resetRecord(null);
                handleTimelapseRecordComplete2(errCode, jsonResults);
            }
        }
    }

    // 定时录像结束回调第二步
    private void handleTimelapseRecordComplete2(int errCode, String jsonResults) {
        sLogger.d("timelapse record status is set to IDLE");
        mCameraWorkingType = CameraWorkingType.IDLE;
        mCameraWorkingStatus = CameraWorkingStatus.IDLE;
        mHandler.removeCallbacks(mTimeCounterRunnable);
        if (mOne2CameraCallback != null) {
            mChangedCameraWorkingType = CameraWorkingType.TIMELAPSE_RECORD;
            mRecordPath = jsonResults;
            mCameraWorkingErrorCode = errCode;
            mOne2CameraCallback.onOne2CameraStatusChange();
        } else {
            sendCameraStopCaptureWithoutListenerEvent();
        }

        if (mCameraStatus == CameraStatus.READY && mOneCamera != null) {
            mOne2CameraBaseCallbackHashMap.put(mOneCamera.getAllOptionsAsync(), new UpdateCameraStorageStatusCallback(this));
        }
    }

    // 定时录像状态
    public boolean isTimelapseRecording() {
        return isCameraWorking() && mCameraWorkingType == CameraWorkingType.TIMELAPSE_RECORD;
    }

    /**
     * 子弹时间
     */
    public void startBulletTime() {
        // Same STARTING to WORKING flow as startRecord, confirmed through onRecordVideoStateNotify
        // state 0.
        if (mPreviewStatus == PreviewStatus.OPENED && mCameraWorkingStatus == CameraWorkingStatus.IDLE) {
            sLogger.d("startBulletTime");

            mCameraWorkingType = CameraWorkingType.BULLET_TIME;
            mCameraWorkingStatus = CameraWorkingStatus.STARTING;
            if (mOne2CameraCallback != null) {
                mChangedCameraWorkingType = CameraWorkingType.BULLET_TIME;
                mOne2CameraCallback.onOne2CameraStatusChange();
            }

            mOneCamera.startBulletTime();
            mTimeCounterInMillis = 0;
        }
    }

    // 停止子弹时间
    public void stopBulletTime(byte[] extraData) {
        // Accepted from STARTING or WORKING; extraData goes with the stop request and must not be
        // null, since it is logged as a String.
        if (mCameraWorkingType == CameraWorkingType.BULLET_TIME && isCameraWorking()) {
            sLogger.d("stopBulletTime, extraData: " + new String(extraData));

            mCameraWorkingStatus = CameraWorkingStatus.STOPPING;
            if (mOne2CameraCallback != null) {
                mChangedCameraWorkingType = CameraWorkingType.BULLET_TIME;
                mOne2CameraCallback.onOne2CameraStatusChange();
            }

            mOneCamera.stopBulletTime(extraData);
        }
    }

    // 子弹时间结束回调第一步
    private void handleBulletTimeComplete(int errCode, String jsonResults) {
        // Same rule as handleRecordComplete: success only from STOPPING, error from any non-idle
        // status with a recording reset.
        sLogger.d("handleRecordComplete, errorCode: " + errCode);
        if (errCode == 0) {
            if (mCameraWorkingType == CameraWorkingType.BULLET_TIME && mCameraWorkingStatus == CameraWorkingStatus.STOPPING) {
                handleBulletTimeComplete2(errCode, jsonResults);
            }
        } else {
            if (mCameraWorkingType == CameraWorkingType.BULLET_TIME && mCameraWorkingStatus != CameraWorkingStatus.IDLE) {
                sLogger.d("reset record");
                mOneCamera.resetRecord(null);
                handleBulletTimeComplete2(errCode, jsonResults);
            }
        }
    }

    // 子弹时间结束回调第二步
    private void handleBulletTimeComplete2(int errCode, String jsonResults) {
        sLogger.d("record status is set to IDLE");
        mCameraWorkingType = CameraWorkingType.IDLE;
        mCameraWorkingStatus = CameraWorkingStatus.IDLE;
        mHandler.removeCallbacks(mTimeCounterRunnable);
        if (mOne2CameraCallback != null) {
            mChangedCameraWorkingType = CameraWorkingType.BULLET_TIME;
            mRecordPath = jsonResults;
            mCameraWorkingErrorCode = errCode;
            mOne2CameraCallback.onOne2CameraStatusChange();
        } else {
            sendCameraStopCaptureWithoutListenerEvent();
        }

        if (mCameraStatus == CameraStatus.READY && mOneCamera != null) {
            mOne2CameraBaseCallbackHashMap.put(mOneCamera.getAllOptionsAsync(), new UpdateCameraStorageStatusCallback(this));
        }
    }

    // 子弹时间状态
    public boolean isBulletTimeRecording() {
        return isCameraWorking() && mCameraWorkingType == CameraWorkingType.BULLET_TIME;
    }


    /********************************** hdr record **********************************/

    public void startHDRRecord() {
        // Uses the SDK's HDR capture calls but the record-style STARTING, WORKING and completion
        // path.
        if (mPreviewStatus != One2Camera.PreviewStatus.OPENED || mCameraWorkingStatus != One2Camera.CameraWorkingStatus.IDLE) {
            return;
        }
        sLogger.d("startHDRRecord");
        mCameraWorkingType = CameraWorkingType.HDR_RECORD;
        mCameraWorkingStatus = CameraWorkingStatus.STARTING;

        if (mOne2CameraCallback != null) {
            mChangedCameraWorkingType = CameraWorkingType.HDR_RECORD;
            mOne2CameraCallback.onOne2CameraStatusChange();
        }

        mOneCamera.startHdrCapture();
        mTimeCounterInMillis = 0L;
    }

    /**
     * Accepted from STARTING or WORKING; extraData is logged as a String and must not be null.
     */
    public void stopHDRRecord(byte[] extraData) {
        if (mCameraWorkingType != One2Camera.CameraWorkingType.HDR_RECORD || !isCameraWorking()) {
            return;
        }
        sLogger.d("stopHDRRecord, extraData: " + new String(extraData));
        mCameraWorkingStatus = One2Camera.CameraWorkingStatus.STOPPING;

        if (mOne2CameraCallback != null) {
            mChangedCameraWorkingType = CameraWorkingType.HDR_RECORD;
            mOne2CameraCallback.onOne2CameraStatusChange();
        }

        mOneCamera.stopHdrCapture(extraData);
    }

    /**
     * Success needs STOPPING; an error ends the job from any non-idle status and resets the SDK
     * recording first.
     */
    private void handleHDRRecordComplete(int errorCode, String uri) {
        sLogger.d("handleHDRRecordComplete, errorCode: " + errorCode);
        if (errorCode == 0) {
            if (mCameraWorkingType != One2Camera.CameraWorkingType.HDR_RECORD || mCameraWorkingStatus != One2Camera.CameraWorkingStatus.STOPPING) {
                return;
            }
            handleHDRRecordComplete2(0, uri);

        } else {
            if (mCameraWorkingType != One2Camera.CameraWorkingType.HDR_RECORD || mCameraWorkingStatus == One2Camera.CameraWorkingStatus.IDLE) {
                return;
            }
            sLogger.d("reset record");
            mOneCamera.resetRecord(null);
            handleHDRRecordComplete2(errorCode, uri);

        }
    }

    private void handleHDRRecordComplete2(int errorCode, String uri) {
        sLogger.d("record status is set to IDLE");
        mCameraWorkingType = CameraWorkingType.IDLE;
        mCameraWorkingStatus = CameraWorkingStatus.IDLE;

        mHandler.removeCallbacks(mTimeCounterRunnable);

        if (mOne2CameraCallback != null) {
            mChangedCameraWorkingType = CameraWorkingType.HDR_RECORD;
            mRecordPath = uri;
            mCameraWorkingErrorCode = errorCode;
            mOne2CameraCallback.onOne2CameraStatusChange();
        } else {
            sendCameraStopCaptureWithoutListenerEvent();
        }
        if (mCameraStatus == CameraStatus.READY && mOneCamera != null) {
            mOne2CameraBaseCallbackHashMap.put(mOneCamera.getAllOptionsAsync(), new One2Camera.UpdateCameraStorageStatusCallback(this));
        }
    }

    public boolean isHDRRecording() {
        return isCameraWorking() && mCameraWorkingType == One2Camera.CameraWorkingType.HDR_RECORD;
    }

    /**
     * Shared by normal, time-lapse, bullet-time and HDR records, and cleared by the read.
     */
    public String getRecordPath() {
        String tmp = mRecordPath;
        mRecordPath = null;
        return tmp;
    }

    /**
     * Shows the running counter during a record and the final value after it ends, until a new
     * start, an idle status from the camera, or a close resets it.
     */
    public long getRecordTimeMillis() {
        return mTimeCounterInMillis;
    }

    /**
     * True once after the camera itself stopped a record while a status listener was registered.
     */
    public boolean onInnerRecordStopped() {
        boolean flag = mOnInnerRecordStopped;
        mOnInnerRecordStopped = false;
        return flag;
    }

    /**
     * -1 means no inner stop code has arrived since the last read.
     */
    public int getInnerRecordStopErrorCode() {
        int tmp = mInnerRecordStopErrorCode;
        mInnerRecordStopErrorCode = -1;
        return tmp;
    }


    /********************************** live **********************************/

    public void startLive(int width, int height, int fps, int bitrate, String path, String panoOffset, IOne2CameraLiveCallback callback) {
        // Sets the live callback and starts a re-encoded FLV stream, stored nowhere on the camera,
        // at the given size, fps and bitrate. The job enters WORKING at once, with no STARTING
        // step and no idle check. The counter is started separately through startLiveRecord, and
        // onLivePushStarted tells the live callback when pushing begins.
        mTimeCounterInMillis = 0L;
        mLastCountTime = System.currentTimeMillis();
        mOne2CameraLiveCallback = callback;

        StartCaptureWithoutStorage options = new StartCaptureWithoutStorage();
        options.mRecordType = RecordType.ReEncoded;
        options.width = width;
        options.height = height;
        options.fps = fps;
        options.bitrate = bitrate;
        options.path = path;
        options.format = "flv";
        options.renderMode = RenderMode.withGlRenderer(RenderMethod.DualFishEyeStitchingPlanar);

        mOneCamera.updatePanoOffset(panoOffset);
        sLogger.i("startCaptureWithoutStorage: mRecordType:ReEncoded, width:" + width + ", height:" + height + ", fps:" + fps + ", bitrate:" + bitrate + ", path:" + path + ", format:VIDEO_FORMAT_FLV, renderMode:PlanarKeep");

        mOneCamera.startRecordWithoutStorage(options);
        mCameraWorkingType = CameraWorkingType.LIVE;
        mCameraWorkingStatus = CameraWorkingStatus.WORKING;
    }

    /**
     * Only from WORKING. The job ends when onRecordComplete arrives while STOPPING.
     */
    public void stopLive() {
        if (!isLiving()) {
            return;
        }
        sLogger.d("stopLive");
        mOneCamera.stopRecord(null);
        mCameraWorkingStatus = CameraWorkingStatus.STOPPING;
    }

    /**
     * Success requires STOPPING. An error ends the stream only while WORKING, so an error that
     * arrives during STOPPING is ignored.
     */
    private void handleLiveComplete(int errorCode, String uri) {

        if (errorCode == 0) {
            if (mCameraWorkingType != One2Camera.CameraWorkingType.LIVE || mCameraWorkingStatus != One2Camera.CameraWorkingStatus.STOPPING) {
                return;
            }
            handleLiveComplete2(0, uri);
        } else {
            if (mCameraWorkingType == One2Camera.CameraWorkingType.LIVE && mCameraWorkingStatus == One2Camera.CameraWorkingStatus.WORKING) {
                mOneCamera.resetRecord(null);
                handleLiveComplete2(errorCode, uri);
            }

        }
    }

    /**
     * The live callback is used once: it is told the result and dropped, while mLivePath keeps the
     * uri for getLivePath.
     */
    private void handleLiveComplete2(int errorCode, String uri) {

        mCameraWorkingType = CameraWorkingType.IDLE;
        mCameraWorkingStatus = CameraWorkingStatus.IDLE;
        mLivePath = uri;

        mHandler.removeCallbacks(mTimeCounterRunnable);

        if (mOne2CameraLiveCallback != null) {
            mOne2CameraLiveCallback.onLiveFinished(errorCode);
            mOne2CameraLiveCallback = null;
        }
    }


    /**
     * STOPPING does not count, so stopLive is accepted only once per stream.
     */
    public boolean isLiving() {
        return mCameraWorkingType == One2Camera.CameraWorkingType.LIVE && mCameraWorkingStatus == One2Camera.CameraWorkingStatus.WORKING;
    }

    public long getLiveTimeMillis() {
        return mTimeCounterInMillis;
    }

    public String getLivePath() {
        String tmp = mLivePath;
        mLivePath = null;
        return tmp;
    }

    public void setGpsData(byte[] gpsTempData) {
        if (!isReady()) {
            return;
        }
        mOneCamera.setGPSData(gpsTempData);
    }


    /********************************** battery status **********************************/
    public boolean onBatteryLevelChanged() {
        // True once after sync completes or a battery update arrives, then false until the next
        // one.
        boolean flag = nOnBatteryLevelChanged;
        nOnBatteryLevelChanged = false;
        return flag;
    }

    /**
     * Prefers the level from the last battery notification, then the level from sync, and reports
     * 100 when neither is known.
     */
    public int getBatteryLevel() {
        Object tmp = mUpdatedCache.get("BATTERY_LEVEL");
        if (tmp != null) {
            return (int) tmp;

        }

        if (mOptionsCache != null) {
            return mOptionsCache.getBatteryStatusBatteryLevel();
        }

        return 100;
    }



    /********************************** time counter **********************************/
    public void startLiveRecord() {
        // Starts the counter from zero; startLive sets up the stream but does not start the
        // counter.
        mTimeCounterInMillis = 0L;
        mLastCountTime = System.currentTimeMillis();
        mHandler.postDelayed(mTimeCounterRunnable, TIME_COUNTER_INTERVAL);
    }

    /**
     * Stops ticking but keeps the count, so resumeTimeCount continues from the same total.
     */
    public void pauseTimeCount() {
        mHandler.removeCallbacks(mTimeCounterRunnable);
    }

    /**
     * Restarts from now, so a pause is not counted. For example, a count paused at 30 000 ms for 5
     * s resumes at 30 000 ms.
     */
    public void resumeTimeCount() {
        mLastCountTime = System.currentTimeMillis();
        mHandler.postDelayed(mTimeCounterRunnable, TIME_COUNTER_INTERVAL);
    }


    /********************************** gyro **********************************/

    public void calibrateGyro() {
        // The result arrives through the CALIBRATE_GYRO notification to
        // mOne2CameraCalibrateGyroCallback.
        if (!isReady()) {
            return;
        }
        CalibrateGyro options = new CalibrateGyro();
        options.gyro_count = 100;
        mOneCamera.calibrateGyro(options);
    }

    public void setOne2CameraCalibrateGyroCallback(IOne2CameraCalibrateGyroCallback callback) {
        mOne2CameraCalibrateGyroCallback = callback;
    }

    public void setOne2CameraBleRemoteControlCallback(IOne2CameraBleRemoteControlCallback callback) {
        mOne2CameraBleRemoteControlCallback = callback;
    }



    /********************************** ble remote control **********************************/

    public void startScanBleRemoteControl() {
        // Starts a peripheral scan and a 5 s timeout. Discovered peripherals or a scan error
        // cancel the timeout.
        if (!isReady()) {
            return;
        }
        ScanBTPeripheral options = new ScanBTPeripheral();
        options.peripheral_type = 1;
        mOneCamera.scanBleDevice(options);

        mHandler.postDelayed(mScanBleRemoteControlTimeoutRunnable, 5000L);
    }

    /**
     * The 19 s timeout is cancelled by the connected notification, which reads the remote type
     * before reporting success.
     */
    public void connectBleRemoteControl(BTPeripheral btPeripheral) {
        if (!isReady()) {
            return;
        }
        ConnectToBTPeripheral options = new ConnectToBTPeripheral();
        options.peripheral = btPeripheral;
        mOneCamera.connectBleDevice(options);

        mHandler.postDelayed(mConnectBleRemoteControlTimeoutRunnable, 19000L);
    }

    public void disconnectBle(BTPeripheral btPeripheral) {
        if (!isReady()) {
            return;
        }
        DisconnectBTPeripheral options = new DisconnectBTPeripheral();
        options.peripheral = btPeripheral;

        mOneCamera.disconnectBleDevice(options);
    }

    /**
     * Reads the synced options directly, or returns an empty string when not attached. The
     * remote-version notification updates mOptionsCache in place.
     */
    public String getBleRemoteVersion() {
        if (!isUsbAttached()) {
            return "";
        }
        return mOptionsCache.getRemoteVersion();
    }

    /**
     * Sends the version to the camera and records it under BLE_REMOTE_VERSION. If the camera
     * refuses, the earlier getBleRemoteVersion value is put back under that key.
     */
    public void setBleRemoteVersion(String value) {
        if (!isOpened()) {
            return;
        }
        String versionOld = getBleRemoteVersion();
        mUpdatedCache.put("BLE_REMOTE_VERSION", value);
        Options options = new Options();
        options.setRemoteVersion(value);
        mOne2CameraBaseCallbackHashMap.put(mOneCamera.setOptionsAsync(options), new IOne2CameraSetOptionsCompleteCallback() {
            @Override
            public void onOne2CameraSetOptionsComplete(int errorCode) {
                if (errorCode != 0) {
                    sLogger.e("setBleRemoteVersion fail");
                    mUpdatedCache.put("BLE_REMOTE_VERSION", versionOld);
                    sendCameraOperationFailEvent(errorCode, "setBleRemoteVersion fail");
                }
            }
        });
    }

    public int getBleRemoteType() {
        if (!isUsbAttached()) {
            return -1;
        }
        return mOptionsCache.getRemoteType();
    }


    /********************************** storage status **********************************/
    public int getStorageCardState() {
        // The storage getters prefer figures refreshed after captures, deletes and storage
        // notifications, then the synced options, and return -1 when neither exists.
        Object tmp = mUpdatedCache.get("STORAGE_CARD_STATE");
        if (tmp != null) {
            return (int) tmp;
        }
        if (mOptionsCache != null) {
            return mOptionsCache.getStorageCardState();
        }
        return -1;
    }

    public long getStorageTotalSpace() {
        Object tmp = mUpdatedCache.get("STORAGE_TOTAL_SPACE");
        if (tmp != null) {
            return (long) tmp;
        }
        if (mOptionsCache != null) {
            return mOptionsCache.getStorageTotalSpace();
        }
        return -1;
    }

    public long getStorageFreeSpace() {
        Object tmp = mUpdatedCache.get("STORAGE_FREE_SPACE");
        if (tmp != null) {
            return (long) tmp;
        }
        if (mOptionsCache != null) {
            return mOptionsCache.getStorageFreeSpace();
        }
        return -1;
    }

    @Deprecated
    public long getStorageRemainPictures() {
        Object tmp = mUpdatedCache.get("STORAGE_REMAIN_PICTURES");
        if (tmp != null) {
            return (long) tmp;
        }
        if (mOptionsCache != null) {
            return mOptionsCache.getRemainPictures();
        }
        return -1;
    }

    @Deprecated
    public long getStorageRemainCaptureTime() {
        Object tmp = mUpdatedCache.get("STORAGE_REMAIN_CAPTURE_TIME");
        if (tmp != null) {
            return (long) tmp;
        }
        if (mOptionsCache != null) {
            return mOptionsCache.getRemainCaptureTime();
        }
        return -1;
    }

    /**
     * The result reaches mOne2CameraEraseSDCardCallback after the ERASE_SD_CARD notification and a
     * follow-up options read.
     */
    public void formatStorage() {
        if (!isReady()) {
            return;
        }
        mOneCamera.eraseSDCard();
    }

    public void setOne2CameraEraseSDCardCallback(IOne2CameraEraseSDCardCallback callback) {
        mOne2CameraEraseSDCardCallback = callback;
    }


    /********************************** other **********************************/
    public void setOne2CameraCallback(IOne2CameraStatusChangeCallback callback) {
        // Single listener slot: a new registration replaces the old one, and with null, job
        // endings go out as EventBus events instead.
        mOne2CameraCallback = callback;
    }

    public void setOne2CameraLiveCallback(IOne2CameraLiveCallback callback) {
        mOne2CameraLiveCallback = callback;
    }

    public void setOne2CameraFirmwareUpgradeCallback(IOne2CameraFirmwareUpgradeCallback callback) {
        mOne2CameraFirmwareUpgradeCallback = callback;
    }


    /********************************** file operation **********************************/

    public void getFileList(int type, IOne2CameraFileOperationResultCallback callback) {
        // Without READY the callback is answered at once with the camera-absent error. Otherwise
        // the whole list from index 0 is requested, and the callback waits under the request id
        // for GET_FILE_LIST.
        if (!isReady()) {
            callback.onOne2CameraGetFiles(One2AppConstants.ErrorCode.CAMERA_ABSENT_DURING_OPERATION, null);
            return;
        }
        GetFileList options = new GetFileList();
        options.media_type = type;
        options.limit = Integer.MAX_VALUE;
        options.start = 0;
        long tokenId = mOneCamera.getFileList(options);
        mOne2CameraFileOperationResultCallbackMap.put(tokenId, callback);
    }

    public void getFileInfoList(IOne2CameraFileOperationResultCallback callback) {
        if (!isReady()) {
            callback.onOne2CameraGetFileInfos(One2AppConstants.ErrorCode.CAMERA_ABSENT_DURING_OPERATION, null);
            return;
        }
        long tokenId = mOneCamera.getFileInfoList();
        mOne2CameraFileOperationResultCallbackMap.put(tokenId, callback);
    }

    public void deleteFileList(IOne2CameraFileOperationResultCallback callback, List<String> uriList) {
        if (!isReady()) {
            callback.onOne2CameraDeleteFiles(One2AppConstants.ErrorCode.CAMERA_ABSENT_DURING_OPERATION);
            return;
        }
        DeleteFiles options = new DeleteFiles();
        options.mDeleteUris = uriList;
        // Besides answering the callback, the delete response triggers a storage refresh.
        long tokenId = mOneCamera.deleteFileList(options);
        mOne2CameraFileOperationResultCallbackMap.put(tokenId, callback);
    }

    /**
     * The file-extra getters differ only in extra_type; each answer comes back through
     * GET_FILE_EXTRA as raw bytes with i1 as its error code.
     */
    public void getFileGps(final String uri, final IOne2CameraFileOperationResultCallback callback) {
        if (!isReady()) {
            callback.onOne2CameraGetFileExtra(One2AppConstants.ErrorCode.CAMERA_ABSENT_DURING_OPERATION, null);
            return;
        }
        GetFileExtra getFileExtra = new GetFileExtra();
        getFileExtra.uri = uri;
        getFileExtra.extra_type = 7;
        getFileExtra.mGyroOptionIndexRange = new GyroOptionIndexRange();
        getFileExtra.mGyroOptionTimeRange = new GyroOptionTimeRange();
        long id = mOneCamera.getFileExtra(getFileExtra);
        mOne2CameraFileOperationResultCallbackMap.put(id, callback);
    }

    public void getFileExtraThumb(final String uri, final IOne2CameraFileOperationResultCallback callback) {
        if (!isReady()) {
            callback.onOne2CameraGetFileExtra(One2AppConstants.ErrorCode.CAMERA_ABSENT_DURING_OPERATION, null);
            return;
        }
        GetFileExtra getFileExtra = new GetFileExtra();
        getFileExtra.uri = uri;
        getFileExtra.extra_type = 2;
        getFileExtra.mGyroOptionIndexRange = new GyroOptionIndexRange();
        getFileExtra.mGyroOptionTimeRange = new GyroOptionTimeRange();
        long id = mOneCamera.getFileExtra(getFileExtra);
        mOne2CameraFileOperationResultCallbackMap.put(id, callback);
    }

    public void getFileExtraExtThumb(final String uri, final IOne2CameraFileOperationResultCallback callback) {
        if (!isReady()) {
            callback.onOne2CameraGetFileExtra(One2AppConstants.ErrorCode.CAMERA_ABSENT_DURING_OPERATION, null);
            return;
        }
        GetFileExtra getFileExtra = new GetFileExtra();
        getFileExtra.uri = uri;
        getFileExtra.extra_type = 5;
        getFileExtra.mGyroOptionIndexRange = new GyroOptionIndexRange();
        getFileExtra.mGyroOptionTimeRange = new GyroOptionTimeRange();
        long id = mOneCamera.getFileExtra(getFileExtra);
        mOne2CameraFileOperationResultCallbackMap.put(id, callback);
    }

    public void getFileExposureTimeData(final String uri, final IOne2CameraFileOperationResultCallback callback) {
        if (!isReady()) {
            callback.onOne2CameraGetFileExtra(One2AppConstants.ErrorCode.CAMERA_ABSENT_DURING_OPERATION, null);
            return;
        }
        GetFileExtra getFileExtra = new GetFileExtra();
        getFileExtra.uri = uri;
        getFileExtra.extra_type = 4;
        getFileExtra.mGyroOptionIndexRange = new GyroOptionIndexRange();
        getFileExtra.mGyroOptionTimeRange = new GyroOptionTimeRange();
        long id = mOneCamera.getFileExtra(getFileExtra);
        mOne2CameraFileOperationResultCallbackMap.put(id, callback);
    }

    /**
     * Unlike the other extra requests, this one fills the time range with the given start and
     * duration.
     */
    public void getFileGyroData(final long start, final long duration, final String uri, final IOne2CameraFileOperationResultCallback callback) {
        if (!isReady()) {
            callback.onOne2CameraGetFileExtra(One2AppConstants.ErrorCode.CAMERA_ABSENT_DURING_OPERATION, null);
            return;
        }
        GetFileExtra getFileExtra = new GetFileExtra();
        getFileExtra.uri = uri;
        getFileExtra.extra_type = 3;
        GyroOptionTimeRange gyroOptionTimeRange = new GyroOptionTimeRange();
        gyroOptionTimeRange.start = start;
        gyroOptionTimeRange.duration = duration;
        getFileExtra.mGyroOptionTimeRange = gyroOptionTimeRange;
        long id = mOneCamera.getFileExtra(getFileExtra);
        mOne2CameraFileOperationResultCallbackMap.put(id, callback);
    }

    public void getFileExtraMetaData(final String uri, final IOne2CameraFileOperationResultCallback callback) {
        if (!isReady()) {
            callback.onOne2CameraGetFileExtra(One2AppConstants.ErrorCode.CAMERA_ABSENT_DURING_OPERATION, null);
            return;
        }
        GetFileExtra getFileExtra = new GetFileExtra();
        getFileExtra.uri = uri;
        getFileExtra.extra_type = 1;
        getFileExtra.mGyroOptionIndexRange = new GyroOptionIndexRange();
        getFileExtra.mGyroOptionTimeRange = new GyroOptionTimeRange();
        long id = mOneCamera.getFileExtra(getFileExtra);
        mOne2CameraFileOperationResultCallbackMap.put(id, callback);
    }

    /**
     * Returns without calling back when not READY, unlike the getters above. The result arrives
     * through SET_FILE_EXTRA.
     */
    public void setFileExtraMetaData(final String uri, final byte[] data, final IOne2CameraFileOperationResultCallback callback) {
        if (!isReady()) {
            return;
        }
        SetFileExtra setFileExtra = new SetFileExtra();
        setFileExtra.data = data;
        setFileExtra.extra_type = 1;
        setFileExtra.uri = uri;
        long id = mOneCamera.setFileExtra(setFileExtra);
        mOne2CameraFileOperationResultCallbackMap.put(id, callback);
    }

    public boolean isReady() {
        return mCameraStatus == CameraStatus.READY;
    }

    /**
     * True in every status except ABSENT, PLUGIN and CLOSING, which includes OPENING and ERROR.
     */
    public boolean isOpened() {
        return mCameraStatus != CameraStatus.ABSENT && mCameraStatus != CameraStatus.PLUGIN && mCameraStatus != CameraStatus.CLOSING;
    }

    /**
     * True in AUTHORIZATION, SYNCING, CHECKING and READY. It gates the notification dispatcher,
     * the heart beat and several setters.
     */
    public boolean isUsbAttached() {
        return mCameraStatus == CameraStatus.AUTHORIZATION || mCameraStatus == CameraStatus.SYNCING || mCameraStatus == CameraStatus.CHECKING || mCameraStatus == CameraStatus.READY;
    }

    /**
     * True whenever a connection method has been set up, including ERROR and CLOSING.
     */
    public boolean isPlugin() {
        return mCameraStatus != CameraStatus.ABSENT;
    }

    public boolean isCameraWorking() {
        return mCameraWorkingStatus == CameraWorkingStatus.STARTING || mCameraWorkingStatus == CameraWorkingStatus.WORKING;
    }

    public CameraStatus getCameraStatus() {
        return mCameraStatus;
    }

    public ConnectMethod getConnectMethod() {
        return mConnectMethod;
    }

    public CameraStreamResolution getCameraStreamResolution() {
        return mCameraStreamResolution;
    }

    public int getAudioCodec() {
        return mAudioCodec;
    }

    public int getPreviewNum() {
        return mPreviewNum;
    }

    public RenderMode getRenderMode() {
        return mRenderMode;
    }

    public void setRenderMode(RenderMode renderMode) {
        if (!isReady()) {
            return;
        }
        mRenderMode = renderMode;
        mOneCamera.switchRenderMode(mRenderMode);
    }

    public void setCameraSurface(Object surface) {
        if (!isReady()) {
            return;
        }
        mOneCamera.setSurface(surface);
    }

    public void setCameraSurface(Object surface1, Object surface2) {
        if (!isReady()) {
            return;
        }
        mOneCamera.setSurface(surface1, surface2);
    }

    /**
     * 释放Surface
     */
    public void releaseSurface() {
        // Clears both the single- and dual-surface bindings in any status, as long as the SDK
        // object exists.
        if (mOneCamera != null) {
            mOneCamera.setSurface(null);
            mOneCamera.setSurface(null, null);
        }
    }

    public OneLatestIDR getLatestIDRFrame() {
        if (isReady() && mPreviewStatus == PreviewStatus.OPENED) {
            return mOneCamera.getLatestIDRFrame();
        }
        return null;
    }

    /**
     * 全景偏移值
     */
    public String getMediaOffset() {
        Object mediaOffset = mUpdatedCache.get("MEDIA_OFFSET");
        if (mediaOffset != null) {
            return (String) mediaOffset;
        }
        if (mOptionsCache != null) {
            return mOptionsCache.getMediaOffset();
        }
        return null;
    }

    /**
     * 设置全景偏移值Json
     * preview为true时，设置成功后同时更新预览的全景偏移
     */
    public void setMediaOffset(final String mediaOffset, final boolean preview) {
        // Saves the raw cached value, possibly null, rather than the getter's answer, so a refusal
        // removes the optimistic value and the getter falls back to the synced options. With
        // preview true, the preview offset is updated only after the camera accepts.
        if (!isUsbAttached()) {
            return;
        }
        final String cache = (String) mUpdatedCache.get("MEDIA_OFFSET");
        mUpdatedCache.put("MEDIA_OFFSET", mediaOffset);

        Options options = new Options();
        options.setMediaOffset(mediaOffset);
        mOne2CameraBaseCallbackHashMap.put(mOneCamera.setOptionsAsync(options), new IOne2CameraSetOptionsCompleteCallback() {
            @Override
            public void onOne2CameraSetOptionsComplete(int errorCode) {
                if (errorCode == 0) {
                    if (preview) {
                        One2Camera.this.mOneCamera.updatePanoOffset(mediaOffset);
                    }
                } else {
                    sLogger.e("setMediaOffset fail");
                    One2Camera.this.mUpdatedCache.put("MEDIA_OFFSET", cache);
                    One2Camera.this.sendCameraOperationFailEvent(errorCode, "setMediaOffset fail");
                }
            }
        });
    }

    public String getOriginOffset() {
        Object mediaOffset = mUpdatedCache.get("ORIGIN_OFFSET");
        if (mediaOffset != null) {
            return (String) mediaOffset;
        }
        if (mOptionsCache != null) {
            return mOptionsCache.getOriginOffset();
        }
        return null;
    }

    public void setOriginOffset(final String originOffset) {
        if (!isUsbAttached()) {
            return;
        }
        final String cache = (String) mUpdatedCache.get("ORIGIN_OFFSET");
        mUpdatedCache.put("ORIGIN_OFFSET", originOffset);

        Options options = new Options();
        options.setOriginOffset(originOffset);
        mOne2CameraBaseCallbackHashMap.put(mOneCamera.setOptionsAsync(options), new IOne2CameraSetOptionsCompleteCallback() {
            @Override
            public void onOne2CameraSetOptionsComplete(int errorCode) {
                if (errorCode != 0) {
                    sLogger.e("setOriginOffset fail");
                    One2Camera.this.mUpdatedCache.put("ORIGIN_OFFSET", cache);
                    One2Camera.this.sendCameraOperationFailEvent(errorCode, "setOriginOffset fail");
                }
            }
        });
    }

    public String getCalibrationOffset() {
        Object mediaOffset = mUpdatedCache.get("CALIBRATION_OFFSET");
        if (mediaOffset != null) {
            return (String) mediaOffset;
        }
        if (mOptionsCache != null) {
            return mOptionsCache.getCalibrationOffset();
        }
        return null;
    }

    public void setCalibrationOffset(final String calibrationOffset) {
        if (!isUsbAttached()) {
            return;
        }
        final String cache = (String) mUpdatedCache.get("CALIBRATION_OFFSET");
        mUpdatedCache.put("CALIBRATION_OFFSET", calibrationOffset);

        Options options = new Options();
        options.setCalibrationOffset(calibrationOffset);
        mOne2CameraBaseCallbackHashMap.put(mOneCamera.setOptionsAsync(options), new IOne2CameraSetOptionsCompleteCallback() {
            @Override
            public void onOne2CameraSetOptionsComplete(int errorCode) {
                if (errorCode != 0) {
                    sLogger.e("setCalibrationOffset fail");
                    One2Camera.this.mUpdatedCache.put("CALIBRATION_OFFSET", cache);
                    One2Camera.this.sendCameraOperationFailEvent(errorCode, "setCalibrationOffset fail");
                }
            }
        });
    }


    public String getFWVersion() {
        Object mediaOffset = mUpdatedCache.get("FW_VERSION");
        if (mediaOffset != null) {
            return (String) mediaOffset;
        }
        if (mOptionsCache != null) {
            return mOptionsCache.getFWVersion();
        }
        return null;
    }

    public String getSerial() {
        Object mediaOffset = mUpdatedCache.get("SERIAL");
        if (mediaOffset != null) {
            return (String) mediaOffset;
        }
        if (mOptionsCache != null) {
            return mOptionsCache.getSN();
        }
        return null;
    }

    /**
     * Base URL ending with a colon, to which getPort's value is appended; null when no connection
     * method is set.
     */
    public String getCameraHost() {
        switch (mConnectMethod) {
            case ADAPTER:
                return "http://127.0.0.1:";
            case WIFI_AP:
                return "http://" + One2CameraDetector.getWifiAPIp() + ":";
            case WIFI_P2P:
                return "http://" + One2CameraDetector.getWifiP2pIp() + ":";
            case NONE:
            default:
                return null;
        }
    }

    /**
     * Adapter: the cached PORT, then the SDK tunnel port while READY, else 8080. Wi-Fi: the
     * detector's HTTP port. No connection: 80.
     */
    public int getPort() {
        switch (mConnectMethod) {
            case ADAPTER:
                Object port = mUpdatedCache.get("PORT");
                if (port != null) {
                    return (int) port;
                }
                if (isReady()) {
                    return mOneCamera.getTunelPort();
                }
                return 8080;
            case WIFI_AP:
            case WIFI_P2P:
                return One2CameraDetector.getWifiHttpPort();
            case NONE:
            default:
                return 80;
        }
    }

    /**
     * Sends time and zone without an optimistic cache entry; a refusal puts back whatever
     * LOCAL_TIME held before.
     */
    private void setLocalTime(final long localTime, final TimeZone timeZone) {
        if (!isOpened()) {
            return;
        }
        final Long cache = (Long) mUpdatedCache.get("LOCAL_TIME");

        Options options = new Options();
        options.setLocalTime(localTime);
        // Zone offset in seconds from getRawOffset, which leaves out daylight saving; for example
        // UTC+8 gives 28 800.
        options.setTimezoneSecodeFromGMT(timeZone.getRawOffset() / 1000);
        mOne2CameraBaseCallbackHashMap.put(mOneCamera.setOptionsAsync(options), new IOne2CameraSetOptionsCompleteCallback() {
            @Override
            public void onOne2CameraSetOptionsComplete(int errorCode) {
                sLogger.i("setLocalTime errorCode " + errorCode);
                if (errorCode != 0) {
                    sLogger.e("setLocalTime fail");
                    One2Camera.this.mUpdatedCache.put("LOCAL_TIME", cache);
                    One2Camera.this.sendCameraOperationFailEvent(errorCode, "setLocalTime fail");
                }
            }
        });
    }

    /**
     * -1 when unknown. onCheckSuccess tells analytics whether this value is positive.
     */
    public long getActiveTime() {
        Object activeTimeC = mUpdatedCache.get("ACTIVE_TIME");
        if (activeTimeC != null) {
            return (long) activeTimeC;
        }
        if (mOptionsCache != null) {
            return mOptionsCache.getActiveTime();
        }
        return -1;
    }

    /**
     * The previous value comes from the getter, so a refusal writes that value, possibly -1, into
     * the cache, where it then shadows the synced options.
     */
    public void setActiveTime(final long activeTime) {
        if (!isOpened()) {
            return;
        }
        final Long cache = getActiveTime();
        mUpdatedCache.put("ACTIVE_TIME", activeTime);

        Options options = new Options();
        options.setActiveTime(activeTime);
        mOne2CameraBaseCallbackHashMap.put(mOneCamera.setOptionsAsync(options), new IOne2CameraSetOptionsCompleteCallback() {
            @Override
            public void onOne2CameraSetOptionsComplete(int errorCode) {
                if (errorCode != 0) {
                    sLogger.e("setActiveTime fail");
                    One2Camera.this.mUpdatedCache.put("ACTIVE_TIME", cache);
                    One2Camera.this.sendCameraOperationFailEvent(errorCode, "setActiveTime fail");
                }
            }
        });
    }

    /**
     * Only the result is logged; nothing is cached or restored.
     */
    private void setAdoptionSystem(int system) {
        if (!isOpened()) {
            return;
        }

        Options options = new Options();
        options.setAdoptionSystem(system);
        mOne2CameraBaseCallbackHashMap.put(mOneCamera.setOptionsAsync(options), new IOne2CameraSetOptionsCompleteCallback() {
            @Override
            public void onOne2CameraSetOptionsComplete(int errorCode) {
                sLogger.d("setAdoptionSystem, errorCode: " + errorCode);
            }
        });
    }

    /**
     * Returns null if the SDK call throws, which includes the case where no SDK object exists.
     */
    @Deprecated
    public float[] getCurrentGyroMatrix() {
        try {
            return mOneCamera.getCurrentGyroMatrix();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * When nothing newer is cached, reads the triple-click field of the synced button-press
     * options.
     */
    public int getTripleClickMode() {
        Object triple_click = mUpdatedCache.get("TRIPLE_CLICK_MODE");
        if (triple_click != null) {
            return (int) triple_click;
        }
        if (mOptionsCache != null) {
            return mOptionsCache.getButtonPressOption().triple_click;
        }
        return -1;
    }

    /**
     * Sends a button-press options object that holds only the triple-click mode. A refusal puts
     * back the previous raw cache value.
     */
    public void setTripleClickMode(int mode) {
        if (!isReady()) {
            return;
        }
        final Integer cache = (Integer) mUpdatedCache.get("TRIPLE_CLICK_MODE");
        mUpdatedCache.put("TRIPLE_CLICK_MODE", mode);

        Options options = new Options();
        ButtonPressOptions buttonPressOptions = new ButtonPressOptions();
        buttonPressOptions.triple_click = mode;
        options.setButtonPressOption(buttonPressOptions);
        mOne2CameraBaseCallbackHashMap.put(mOneCamera.setOptionsAsync(options), new IOne2CameraSetOptionsCompleteCallback() {
            @Override
            public void onOne2CameraSetOptionsComplete(int errorCode) {
                if (errorCode != 0) {
                    sLogger.e("setTripleClickMode fail");
                    One2Camera.this.mUpdatedCache.put("TRIPLE_CLICK_MODE", cache);
                    One2Camera.this.sendCameraOperationFailEvent(errorCode, "setTripleClickMode fail");
                }
            }
        });
    }

    public boolean isMute() {
        Object isMute = mUpdatedCache.get("IS_MUTE");
        if (isMute != null) {
            return (boolean) isMute;
        }
        if (mOptionsCache != null) {
            return mOptionsCache.getMute();
        }
        return false;
    }

    public void setMute(boolean mute) {
        if (!isReady()) {
            return;
        }
        final Boolean cache = (Boolean) mUpdatedCache.get("IS_MUTE");
        mUpdatedCache.put("IS_MUTE", mute);

        Options options = new Options();
        options.setMute(mute);
        mOne2CameraBaseCallbackHashMap.put(mOneCamera.setOptionsAsync(options), new IOne2CameraSetOptionsCompleteCallback() {
            @Override
            public void onOne2CameraSetOptionsComplete(int errorCode) {
                if (errorCode != 0) {
                    sLogger.e("setMute fail");
                    One2Camera.this.mUpdatedCache.put("IS_MUTE", cache);
                    One2Camera.this.sendCameraOperationFailEvent(errorCode, "setMute fail");
                }
            }
        });
    }

    /**
     * Stores this device's id on the camera after the checks pass; the result is only logged.
     */
    private void setAuthorizationID(String id) {
        if (!isUsbAttached()) {
            return;
        }
        Options options = new Options();
        options.setAuthorizationID(id);
        mOne2CameraBaseCallbackHashMap.put(mOneCamera.setOptionsAsync(options), new IOne2CameraSetOptionsCompleteCallback() {
            @Override
            public void onOne2CameraSetOptionsComplete(int errorCode) {
                sLogger.d("setAuthorizationID, errorCode: " + errorCode);
            }
        });
    }

    public interface IOne2CameraSetWifiCountryCodeCallback extends IOne2CameraBaseCallback {
        /**
         * 设置 WiFi 国家地区代码结果
         * @param errorCode 错误码, 0 代表成功
         */
        void onResult(int errorCode);
    }

    /**
     * The result is forwarded unchanged. When not attached, the callback is never called.
     */
    public void setWifiChannelCounty(String countryCode, final IOne2CameraSetWifiCountryCodeCallback setWifiCountryCodeCallback) {
        if (!isUsbAttached()) {
            return;
        }

        Options options = new Options();
        options.setWifiChannelCounty(countryCode);
        long requestId = mOneCamera.setOptionsAsync(options);
        mOne2CameraBaseCallbackHashMap.put(requestId, new IOne2CameraSetOptionsCompleteCallback() {
            @Override
            public void onOne2CameraSetOptionsComplete(int errorCode) {
                sLogger.d("setWifiChannelCounty, errorCode: " + errorCode);
                if (setWifiCountryCodeCallback != null) {
                    setWifiCountryCodeCallback.onResult(errorCode);
                }
            }
        });
    }

    /**
     * Registered under the request id: OPEN_CAMERA_WIFI answers it with the response's error code,
     * and a close fails it with the camera-absent error. When not READY, nothing is sent and no
     * answer follows.
     */
    public void openWifi(IOne2CameraAsyncOperationCallback callback) {
        if (!isReady()) {
            return;
        }

        long requestId = mOneCamera.openCameraWifi();
        mOne2CameraBaseCallbackHashMap.put(requestId, callback);
    }

    public void closeWifi(IOne2CameraAsyncOperationCallback callback) {
        if (!isReady()) {
            return;
        }

        long requestId = mOneCamera.closeCameraWifi();
        mOne2CameraBaseCallbackHashMap.put(requestId, callback);
    }

    /**
     * Starts batching for the setters that support it. Each of them still updates mUpdatedCache at
     * once, so getters show batched values before the commit.
     */
    public void beginOptionsTransaction() {
        if (!isReady()) {
            return;
        }

        mIsTransaction = true;
        mTransactionOptions = null;
        mTransactionPhotoOptionsMap.clear();
    }

    /**
     * Sends the batched general options as one request, plus one photo-options request per
     * function mode touched, then ends the batch. A failure does not restore single values; it
     * runs syncCameraOptions, which clears mUpdatedCache and reloads everything from the camera.
     */
    public void commitOptionsTransaction() {
        if (!isReady() || !mIsTransaction) return;

        if (mTransactionOptions != null) {
            long requestId = mOneCamera.setOptionsAsync(mTransactionOptions);
            mOne2CameraBaseCallbackHashMap.put(requestId, new IOne2CameraSetOptionsCompleteCallback() {
                @Override
                public void onOne2CameraSetOptionsComplete(int errorCode) {
                    sLogger.d("set transaction options result, errorCode: " + errorCode);
                    if (errorCode != 0) {
                        syncCameraOptions();
                    }
                }
            });
        }

        for (final Integer funcMode : mTransactionPhotoOptionsMap.keySet()) {
            PhotoOptions options = mTransactionPhotoOptionsMap.get(funcMode);
            long requestId = mOneCamera.setPhotoOptionsAsync(funcMode, options);
            mOne2CameraBaseCallbackHashMap.put(requestId, new IOne2CameraSetPhotoOptionsCompleteCallback() {
                @Override
                public void onOne2CameraSetPhotoOptionsComplete(int errorCode) {
                    sLogger.d("set transaction photo options result, errorCode: " + errorCode + ", funcMode: " + String.valueOf(funcMode));
                    if (errorCode != 0) {
                        syncCameraOptions();
                    }
                }
            });
        }

        mIsTransaction = false;
        mTransactionOptions = null;
        mTransactionPhotoOptionsMap.clear();
    }

    private Options getTransactionOptions() {
        if (mTransactionOptions == null) {
            mTransactionOptions = new Options();
        }
        return mTransactionOptions;
    }

    /**
     * Creates one PhotoOptions per function mode on first use, so changes to different modes in
     * one batch go out as separate requests.
     */
    private PhotoOptions getTransactionPhotoOptions(int funcMode) {
        PhotoOptions photoOptions = mTransactionPhotoOptionsMap.get(funcMode);
        if (photoOptions == null) {
            photoOptions = new PhotoOptions();
            mTransactionPhotoOptionsMap.put(funcMode, photoOptions);
        }
        return photoOptions;
    }

    /**
     * The previous resolution comes from getVideoResolution and may be null. Inside a batch no
     * failure handler is attached, so the cache keeps the new value until a resync.
     */
    public void setVideoResolution(final CaptureResolution captureResolution) {
        if (!isReady()) {
            return;
        }

        final CaptureResolution captureResolutionOld = getVideoResolution();
        mUpdatedCache.put("CAPTURE_RESOLUTION", captureResolution);

        if (mIsTransaction) {
            getTransactionOptions().setVideoResolution(captureResolution.mFps, captureResolution.mWidth, captureResolution.mHeight);
        } else {
            Options options = new Options();
            options.setVideoResolution(captureResolution.mFps, captureResolution.mWidth, captureResolution.mHeight);
            long requestId = mOneCamera.setOptionsAsync(options);
            mOne2CameraBaseCallbackHashMap.put(requestId, new IOne2CameraSetOptionsCompleteCallback() {
                @Override
                public void onOne2CameraSetOptionsComplete(int errorCode) {
                    if (errorCode != 0) {
                        sLogger.e("setVideoResolution fail");
                        mUpdatedCache.put("CAPTURE_RESOLUTION", captureResolutionOld);
                        sendCameraOperationFailEvent(errorCode, "setVideoResolution fail");
                    }
                }
            });
        }
    }

    /**
     * Without a cached value, returns the first CaptureResolution whose width and fps equal the
     * camera's; height is not compared. For example, width 3840 at 30 fps returns the first entry
     * with those two values, or null if none matches.
     */
    public CaptureResolution getVideoResolution() {
        Object value = mUpdatedCache.get("CAPTURE_RESOLUTION");
        if (value != null) {
            return (CaptureResolution) value;
        }

        if (mOptionsCache != null) {
            int width = mOptionsCache.getVideoWidth();
            int fps = mOptionsCache.getVideoFPS();
            for (CaptureResolution captureResolution : CaptureResolution.values()) {
                if (captureResolution.mWidth == width && captureResolution.mFps == fps) {
                    return captureResolution;
                }
            }
        }

        return null;
    }

    /**
     * Maps the camera's second-stream resolution id to the matching enum entry. It is not part of
     * the optimistic cache.
     */
    public CameraStreamResolution getSecondStreamResolution() {
        if (null != mOptionsCache) {
            int videoResId = mOptionsCache.getSecodStreamRes();
            for (CameraStreamResolution res : CameraStreamResolution.values()) {
                if (res.mVideoResolutionId == videoResId) {
                    return res;
                }
            }
        }
        return null;
    }

    public int getSubVideoMode() {
        Object value = mUpdatedCache.get("SUB_VIDEO_MODE");
        if (value != null) {
            return (Integer) value;
        }

        if (mOptionsCache != null) {
            return mOptionsCache.getSubVideoMode();
        }

        return 0;
    }

    public void setSubVideoMode(int subVideoMode) {
        if (!isReady()) {
            return;
        }

        final Integer subVideoModeOld = getSubVideoMode();
        mUpdatedCache.put("SUB_VIDEO_MODE", subVideoMode);

        if (mIsTransaction) {
            getTransactionOptions().setSubVideoMode(subVideoMode);
        } else {
            Options options = new Options();
            options.setSubVideoMode(subVideoMode);
            long requestId = mOneCamera.setOptionsAsync(options);
            mOne2CameraBaseCallbackHashMap.put(requestId, new IOne2CameraSetOptionsCompleteCallback() {
                @Override
                public void onOne2CameraSetOptionsComplete(int errorCode) {
                    if (errorCode != 0) {
                        sLogger.e("setSubVideoMode fail");
                        mUpdatedCache.put("SUB_VIDEO_MODE", subVideoModeOld);
                        sendCameraOperationFailEvent(errorCode, "setSubVideoMode fail");
                    }
                }
            });
        }
    }

    public int getSubPhotoMode() {
        Object value = mUpdatedCache.get("SUB_PHOTO_MODE");
        if (value != null) {
            return (Integer) value;
        }

        if (mOptionsCache != null) {
            return mOptionsCache.getSubPhotoMode();
        }

        return 0;
    }

    public void setSubPhotoMode(int subPhotoMode) {
        if (!isReady()) {
            return;
        }

        final Integer subPhotoModeOld = getSubPhotoMode();
        mUpdatedCache.put("SUB_PHOTO_MODE", subPhotoMode);

        if (mIsTransaction) {
            getTransactionOptions().setSubPhotoMode(subPhotoMode);
        } else {
            Options options = new Options();
            options.setSubPhotoMode(subPhotoMode);
            long requestId = mOneCamera.setOptionsAsync(options);
            mOne2CameraBaseCallbackHashMap.put(requestId, new IOne2CameraSetOptionsCompleteCallback() {
                @Override
                public void onOne2CameraSetOptionsComplete(int errorCode) {
                    if (errorCode != 0) {
                        sLogger.e("setSubPhotoMode fail");
                        mUpdatedCache.put("SUB_PHOTO_MODE", subPhotoModeOld);
                        sendCameraOperationFailEvent(errorCode, "setSubPhotoMode fail");
                    }
                }
            });
        }
    }

    /**
     * Always sent at once, even inside a transaction. Mode 1 targets video and 2 photo. The old
     * value sits in a one-element array captured by the callback and is put back under the same
     * key on refusal.
     */
    public void setTimelapseParams(final TimeLapseParams params, final boolean isVideo) {
        if (!isReady()) {
            return;
        }

        final TimeLapseParams[] timeLapseParamsOld = {getTimelapseParams(isVideo)};
        if (isVideo) {
            mUpdatedCache.put("TIMELAPSE_PARAMS_VIDEO", params);
        } else {
            mUpdatedCache.put("TIMELAPSE_PARAMS_PHOTO", params);
        }

        TimelapseOptionsInfo options = new TimelapseOptionsInfo();
        options.durationS = params.mDurationInS;
        options.lapseTimeMs = params.mIntervalInMs;

        SetTimelapseOptions timelapseOptions = new SetTimelapseOptions();
        // 1: video timelapse, 2: photo timelapse
        timelapseOptions.mode = isVideo ? 1 : 2;
        timelapseOptions.timelapse_options = options;

        long requestId = mOneCamera.setTimelapseOptionsAsync(timelapseOptions);
        mOne2CameraBaseCallbackHashMap.put(requestId, new IOne2CameraSetTimeLapseOptionsCompleteCallback() {
            @Override
            public void onOne2CameraSetTimeLapseOptionsComplete(int errorCode) {
                if (errorCode != 0) {
                    sLogger.e("setTimelapseParams fail, isVideo: (" + isVideo + ")");
                    if (isVideo) {
                        mUpdatedCache.put("TIMELAPSE_PARAMS_VIDEO", timeLapseParamsOld[0]);
                    } else {
                        mUpdatedCache.put("TIMELAPSE_PARAMS_PHOTO", timeLapseParamsOld[0]);
                    }
                    sendCameraOperationFailEvent(errorCode, "setTimelapseParams fail, isVideo: (" + isVideo + ")");
                }
            }
        });
    }

    /**
     * When nothing newer is cached, builds a new TimeLapseParams from the synced settings on each
     * call; null before sync.
     */
    public TimeLapseParams getTimelapseParams(boolean isVideo) {
        if (isVideo) {
            Object value = mUpdatedCache.get("TIMELAPSE_PARAMS_VIDEO");
            if (value != null) {
                return (TimeLapseParams) value;
            }

            if (mTimelapseOptionsInfoVideo != null) {
                return new TimeLapseParams(mTimelapseOptionsInfoVideo.durationS, mTimelapseOptionsInfoVideo.lapseTimeMs);
            }
        } else {
            Object value = mUpdatedCache.get("TIMELAPSE_PARAMS_PHOTO");
            if (value != null) {
                return (TimeLapseParams) value;
            }

            if (mTimelapseOptionsInfoPhoto != null) {
                return new TimeLapseParams(mTimelapseOptionsInfoPhoto.durationS, mTimelapseOptionsInfoPhoto.lapseTimeMs);
            }
        }

        return null;
    }

    /**
     * Cache keys combine function mode and target; for example, mode 6 for video gives
     * "6_isVideo-true_ISO". The video exposure is always set, and a photo request (isVideo false)
     * sets the still exposure too.
     */
    public void setExposureModeAndISOAndShutter(final int funcMode, final int exposureMode
            , final int iso, final double shutter, final boolean isVideo) {
        if (!isReady()) {
            return;
        }

        final Integer exposureModeOld = getExposureMode(funcMode, isVideo);
        final Integer isoOld = getISO(funcMode, isVideo);
        final Double shutterOld = getShutter(funcMode, isVideo);
        mUpdatedCache.put(funcMode + "_isVideo-" + isVideo + "_EXPOSURE_MODE", exposureMode);
        mUpdatedCache.put(funcMode + "_isVideo-" + isVideo + "_ISO", iso);
        mUpdatedCache.put(funcMode + "_isVideo-" + isVideo + "_SHUTTER", shutter);

        if (mIsTransaction) {
            PhotoOptions photoOptions = getTransactionPhotoOptions(funcMode);
            if (isVideo) {
                photoOptions.setVideoExposureOption(exposureMode, iso, shutter);
            } else {
                photoOptions.setVideoExposureOption(exposureMode, iso, shutter);
                photoOptions.setStillExposureOption(exposureMode, iso, shutter);
            }
        } else {
            PhotoOptions options = new PhotoOptions();
            if (isVideo) {
                options.setVideoExposureOption(exposureMode, iso, shutter);
            } else {
                options.setVideoExposureOption(exposureMode, iso, shutter);
                options.setStillExposureOption(exposureMode, iso, shutter);
            }
            long requestId = mOneCamera.setPhotoOptionsAsync(funcMode, options);
            mOne2CameraBaseCallbackHashMap.put(requestId, new IOne2CameraSetPhotoOptionsCompleteCallback() {
                @Override
                public void onOne2CameraSetPhotoOptionsComplete(int errorCode) {
                    if (errorCode != 0) {
                        sLogger.e("setExposureModeAndISOAndShutter fail");
                        mUpdatedCache.put(funcMode + "_isVideo-" + isVideo + "_EXPOSURE_MODE", exposureModeOld);
                        mUpdatedCache.put(funcMode + "_isVideo-" + isVideo + "_ISO", isoOld);
                        mUpdatedCache.put(funcMode + "_isVideo-" + isVideo + "_SHUTTER", shutterOld);
                        sendCameraOperationFailEvent(errorCode, "setExposureModeAndISOAndShutter fail");
                    }
                }
            });
        }
    }

    /**
     * Falls back to the still exposure fields of the cached PhotoOptions whatever isVideo is, and
     * to 0 when the mode was never fetched.
     */
    public int getExposureMode(int funcMode, boolean isVideo) {
        Object value = mUpdatedCache.get(funcMode + "_isVideo-" + isVideo + "_EXPOSURE_MODE");
        if (value != null) {
            return (Integer) value;
        }

        PhotoOptions photoOptions = mPhotoOptionsCacheMap.get(funcMode);
        if (photoOptions != null) {
            return photoOptions.getStillExposureOptionProgram();
        }

        return 0;
    }

    /**
     * Same fallback as getExposureMode, with 800 when the mode was never fetched; getShutter
     * follows the same pattern.
     */
    public int getISO(int funcMode, boolean isVideo) {
        Object value = mUpdatedCache.get(funcMode + "_isVideo-" + isVideo + "_ISO");
        if (value != null) {
            return (Integer) value;
        }

        PhotoOptions photoOptions = mPhotoOptionsCacheMap.get(funcMode);
        if (photoOptions != null) {
            return photoOptions.getStillExposureOptionISO();
        }

        return 800;
    }

    public double getShutter(int funcMode, boolean isVideo) {
        Object value = mUpdatedCache.get(funcMode + "_isVideo-" + isVideo + "_SHUTTER");
        if (value != null) {
            return (Double) value;
        }

        PhotoOptions photoOptions = mPhotoOptionsCacheMap.get(funcMode);
        if (photoOptions != null) {
            return photoOptions.getStillExposureOptionShutter();
        }

        return 0.016666666666666666;
    }

    /**
     * The key holds the function mode but no video flag, e.g. "6_VIDEO_ISO_TOP_LIMIT".
     */
    public void setVideoIsoTopLimit(final int funcMode, final int isoTopLimit) {
        if (!isReady()) {
            return;
        }

        final Integer isoTopLimitOld = getVideoISOTopLimit(funcMode);
        mUpdatedCache.put(funcMode + "_VIDEO_ISO_TOP_LIMIT", isoTopLimit);

        if (mIsTransaction) {
            getTransactionPhotoOptions(funcMode).setVideoISOTopLimit(isoTopLimit);
        } else {
            PhotoOptions options = new PhotoOptions();
            options.setVideoISOTopLimit(isoTopLimit);
            long requestId = mOneCamera.setPhotoOptionsAsync(funcMode, options);
            mOne2CameraBaseCallbackHashMap.put(requestId, new IOne2CameraSetPhotoOptionsCompleteCallback() {
                @Override
                public void onOne2CameraSetPhotoOptionsComplete(int errorCode) {
                    if (errorCode != 0) {
                        sLogger.e("setVideoIsoTopLimit fail");
                        mUpdatedCache.put(funcMode + "_VIDEO_ISO_TOP_LIMIT", isoTopLimitOld);
                        sendCameraOperationFailEvent(errorCode, "setVideoIsoTopLimit fail");
                    }
                }
            });
        }
    }

    public int getVideoISOTopLimit(int funcMode) {
        Object value = mUpdatedCache.get(funcMode + "_VIDEO_ISO_TOP_LIMIT");
        if (value != null) {
            return (Integer) value;
        }

        PhotoOptions photoOptions = mPhotoOptionsCacheMap.get(funcMode);
        if (photoOptions != null) {
            return photoOptions.getVideoISOTopLimit();
        }

        return 0;
    }

    /**
     * Written into the mode's PhotoOptions as the exposure bias, either batched or sent at once.
     */
    public void setExposureEV(final int funcMode, final int ev) {
        if (!isReady()) {
            return;
        }

        final Integer evOld = getExposureEV(funcMode);
        mUpdatedCache.put(funcMode + "_EXPOSURE_EV", ev);

        if (mIsTransaction) {
            getTransactionPhotoOptions(funcMode).setExposureBias(ev);
        } else {
            PhotoOptions options = new PhotoOptions();
            options.setExposureBias(ev);
            long requestId = mOneCamera.setPhotoOptionsAsync(funcMode, options);
            mOne2CameraBaseCallbackHashMap.put(requestId, new IOne2CameraSetPhotoOptionsCompleteCallback() {
                @Override
                public void onOne2CameraSetPhotoOptionsComplete(int errorCode) {
                    if (errorCode != 0) {
                        sLogger.e("setExposureEV fail");
                        mUpdatedCache.put(funcMode + "_EXPOSURE_EV", evOld);
                        sendCameraOperationFailEvent(errorCode, "setExposureEV fail");
                    }
                }
            });
        }
    }

    public int getExposureEV(int funcMode) {
        Object value = mUpdatedCache.get(funcMode + "_EXPOSURE_EV");
        if (value != null) {
            return (Integer) value;
        }

        PhotoOptions photoOptions = mPhotoOptionsCacheMap.get(funcMode);
        if (photoOptions != null) {
            return photoOptions.getExposureBias();
        }

        return 0;
    }

    /**
     * The old value comes from getSportModeEnable, so a refusal writes that answer, possibly the
     * false default, under the key.
     */
    public void setSportModeEnable(final int funcMode, final boolean enable) {
        if (!isReady()) {
            return;
        }

        final Boolean evOld = getSportModeEnable(funcMode);
        mUpdatedCache.put(funcMode + "_SPORT_MODE_ENABLE", enable);

        if (mIsTransaction) {
            getTransactionPhotoOptions(funcMode).setPreviewSportModeModeEnable(enable);
        } else {
            PhotoOptions options = new PhotoOptions();
            options.setPreviewSportModeModeEnable(enable);
            long requestId = mOneCamera.setPhotoOptionsAsync(funcMode, options);
            mOne2CameraBaseCallbackHashMap.put(requestId, new IOne2CameraSetPhotoOptionsCompleteCallback() {
                @Override
                public void onOne2CameraSetPhotoOptionsComplete(int errorCode) {
                    if (errorCode != 0) {
                        sLogger.e("setSportModeEnable fail");
                        mUpdatedCache.put(funcMode + "_SPORT_MODE_ENABLE", evOld);
                        sendCameraOperationFailEvent(errorCode, "setSportModeEnable fail");
                    }
                }
            });
        }
    }

    // Sport Mode
    public boolean getSportModeEnable(int mode) {
        Boolean enable = (Boolean) mUpdatedCache.get(mode + "_SPORT_MODE_ENABLE");
        if (enable != null) {
            return enable;
        }
        PhotoOptions options = mPhotoOptionsCacheMap.get(mode);
        if (options != null) {
            return options.getPreviewSportModeModeEnable();
        }
        return false;
    }

    /**
     * Same pattern as the other per-mode setters: cache, then batch or send, and put back the
     * getter's earlier answer on refusal.
     */
    public void setSportModeLevel(int mode, int level) {
        if (!isReady()) {
            return;
        }
        final int modeFinal = mode;
        final Integer sportModeLevelOld = getSportModeLevel(modeFinal);
        mUpdatedCache.put(modeFinal + "_SPORT_MODE_LEVEL", level);
        if (mIsTransaction) {
            getTransactionPhotoOptions(modeFinal).setPreviewSportLevel(level);
        } else {
            PhotoOptions options = new PhotoOptions();
            options.setPreviewSportLevel(level);
            long sequence = mOneCamera.setPhotoOptionsAsync(modeFinal, options);
            mOne2CameraBaseCallbackHashMap.put(sequence, new IOne2CameraSetPhotoOptionsCompleteCallback() {
                @Override
                public void onOne2CameraSetPhotoOptionsComplete(int errorCode) {
                    if (errorCode != 0) {
                        sLogger.e("setSportModeLevel fail");
                        mUpdatedCache.put(modeFinal + "_SPORT_MODE_LEVEL", sportModeLevelOld);
                        sendCameraOperationFailEvent(errorCode, "setSportModeLevel fail");
                    }
                }
            });
        }
    }

    public int getSportModeLevel(int mode) {
        Integer level = (Integer) mUpdatedCache.get(mode + "_SPORT_MODE_LEVEL");
        if (level != null) {
            return level;
        }
        PhotoOptions options = mPhotoOptionsCacheMap.get(mode);
        if (options != null) {
            return options.getPreviewSportLevel();
        }
        return 0;
    }

    // White Balance
    public void setWhiteBalance(int mode, int value) {
        if (!isReady()) {
            return;
        }
        final int modeFinal = mode;
        final Integer whiteBalanceOld = getWhiteBalance(modeFinal);
        mUpdatedCache.put(modeFinal + "_WHITE_BALANCE", value);
        if (mIsTransaction) {
            getTransactionPhotoOptions(modeFinal).setWhiteBalance(value);
        } else {
            PhotoOptions options = new PhotoOptions();
            options.setWhiteBalance(value);
            long sequence = mOneCamera.setPhotoOptionsAsync(modeFinal, options);
            mOne2CameraBaseCallbackHashMap.put(sequence, new IOne2CameraSetPhotoOptionsCompleteCallback() {
                @Override
                public void onOne2CameraSetPhotoOptionsComplete(int errorCode) {
                    if (errorCode != 0) {
                        sLogger.e("setWhiteBalance fail");
                        mUpdatedCache.put(modeFinal + "_WHITE_BALANCE", whiteBalanceOld);
                        sendCameraOperationFailEvent(errorCode, "setWhiteBalance fail");
                    }
                }
            });
        }
    }

    public int getWhiteBalance(int mode) {
        Integer whiteBalance = (Integer) mUpdatedCache.get(mode + "_WHITE_BALANCE");
        if (whiteBalance != null) {
            return whiteBalance;
        }
        PhotoOptions options = mPhotoOptionsCacheMap.get(mode);
        if (options != null) {
            return options.getWhiteBalance();
        }
        return 0;
    }

    // Plugin Record Log
    public boolean isPluginRecordLog(int mode) {
        Object enable = mUpdatedCache.get(mode + "_PLUGIN_RECORD_LOG");
        if (enable != null) {
            return (Boolean) enable;
        }
        PhotoOptions options = mPhotoOptionsCacheMap.get(mode);
        if (options != null) {
            return options.getLogModeEnable();
        }
        return false;
    }

    public void setPluginRecordLog(int mode, boolean enable) {
        if (!isReady()) {
            return;
        }
        final int modeFinal = mode;
        final Boolean pluginRecordLogOld = isPluginRecordLog(modeFinal);
        mUpdatedCache.put(modeFinal + "_PLUGIN_RECORD_LOG", enable);
        if (mIsTransaction) {
            getTransactionPhotoOptions(modeFinal).setLogModeEnable(enable);
        } else {
            PhotoOptions options = new PhotoOptions();
            options.setLogModeEnable(enable);
            long sequence = mOneCamera.setPhotoOptionsAsync(modeFinal, options);
            mOne2CameraBaseCallbackHashMap.put(sequence, new IOne2CameraSetPhotoOptionsCompleteCallback() {
                @Override
                public void onOne2CameraSetPhotoOptionsComplete(int errorCode) {
                    if (errorCode != 0) {
                        sLogger.e("setPluginRecordLog fail");
                        mUpdatedCache.put(modeFinal + "_PLUGIN_RECORD_LOG", pluginRecordLogOld);
                        sendCameraOperationFailEvent(errorCode, "setPluginRecordLog fail");
                    }
                }
            });
        }
    }

    // Plugin Capture Raw
    public boolean isPluginCaptureRaw(int mode) {
        // Any non-zero raw capture type counts as enabled; the setter writes 1 or 0.
        Object enable = mUpdatedCache.get(mode + "_PLUGIN_CAPTURE_RAW");
        if (enable != null) {
            return (Boolean) enable;
        }
        PhotoOptions options = mPhotoOptionsCacheMap.get(mode);
        if (options != null) {
            return options.getRawCaptureType() != 0;
        }
        return false;
    }

    public void setPluginCaptureRaw(int mode, boolean enable) {
        if (!isReady()) {
            return;
        }
        final int modeFinal = mode;
        final Boolean pluginCaptureRawOld = isPluginCaptureRaw(modeFinal);
        mUpdatedCache.put(modeFinal + "_PLUGIN_CAPTURE_RAW", enable);
        if (mIsTransaction) {
            getTransactionPhotoOptions(modeFinal).setRawCaptureType(enable ? 1 : 0);
        } else {
            PhotoOptions options = new PhotoOptions();
            options.setRawCaptureType(enable ? 1 : 0);
            long sequence = mOneCamera.setPhotoOptionsAsync(modeFinal, options);
            mOne2CameraBaseCallbackHashMap.put(sequence, new IOne2CameraSetPhotoOptionsCompleteCallback() {
                @Override
                public void onOne2CameraSetPhotoOptionsComplete(int errorCode) {
                    if (errorCode != 0) {
                        sLogger.e("setPluginCaptureRaw fail");
                        mUpdatedCache.put(modeFinal + "_PLUGIN_CAPTURE_RAW", pluginCaptureRawOld);
                        sendCameraOperationFailEvent(errorCode, "setPluginCaptureRaw fail");
                    }
                }
            });
        }
    }

    // Individual Capture Raw
    public boolean isIndividualCaptureRaw() {
        // Kept in the general options, not per mode, so the batched form goes into
        // mTransactionOptions.
        Object enable = mUpdatedCache.get("INDIVIDUAL_CAPTURE_RAW");
        if (enable != null) {
            return (Boolean) enable;
        }
        if (mOptionsCache != null) {
            return mOptionsCache.getTakeRawPicture();
        }
        return false;
    }

    public void setIndividualCaptureRaw(boolean enable) {
        if (!isReady()) {
            return;
        }
        final Boolean captureRawOld = isIndividualCaptureRaw();
        mUpdatedCache.put("INDIVIDUAL_CAPTURE_RAW", enable);
        if (mIsTransaction) {
            getTransactionOptions().setTakeRawPicture(enable);
        } else {
            Options options = new Options();
            options.setTakeRawPicture(enable);
            long sequence = mOneCamera.setOptionsAsync(options);
            mOne2CameraBaseCallbackHashMap.put(sequence, new IOne2CameraSetOptionsCompleteCallback() {
                @Override
                public void onOne2CameraSetOptionsComplete(int errorCode) {
                    if (errorCode != 0) {
                        sLogger.e("setIndividualCaptureRaw fail");
                        mUpdatedCache.put("INDIVIDUAL_CAPTURE_RAW", captureRawOld);
                        sendCameraOperationFailEvent(errorCode, "setIndividualCaptureRaw fail");
                    }
                }
            });
        }
    }

    // Individual Record Log
    public boolean isIndividualRecordLog() {
        Object enable = mUpdatedCache.get("INDIVIDUAL_RECORD_LOG");
        if (enable != null) {
            return (Boolean) enable;
        }
        if (mOptionsCache != null) {
            return mOptionsCache.getLogMode();
        }
        return false;
    }

    public void setIndividualRecordLog(boolean enable) {
        if (!isReady()) {
            return;
        }
        final Boolean recordLogOld = isIndividualRecordLog();
        mUpdatedCache.put("INDIVIDUAL_RECORD_LOG", enable);
        if (mIsTransaction) {
            getTransactionOptions().setLogMode(enable);
        } else {
            Options options = new Options();
            options.setLogMode(enable);
            long sequence = mOneCamera.setOptionsAsync(options);
            mOne2CameraBaseCallbackHashMap.put(sequence, new IOne2CameraSetOptionsCompleteCallback() {
                @Override
                public void onOne2CameraSetOptionsComplete(int errorCode) {
                    if (errorCode != 0) {
                        sLogger.e("setIndividualRecordLog fail");
                        mUpdatedCache.put("INDIVIDUAL_RECORD_LOG", recordLogOld);
                        sendCameraOperationFailEvent(errorCode, "setIndividualRecordLog fail");
                    }
                }
            });
        }
    }

    // Self Timer Interval
    public int getSelfTimerInterval() {
        // Returns -1 when neither a cached nor a synced value exists.
        Object value = mUpdatedCache.get("SELF_TIMER_INTERVAL");
        if (value != null) {
            return (Integer) value;
        }
        if (mOptionsCache != null) {
            return mOptionsCache.getSelfTimer();
        }
        return -1;
    }

    public void setSelfTimerInterval(int value) {
        if (!isReady()) {
            return;
        }
        final Integer intervalOld = getSelfTimerInterval();
        mUpdatedCache.put("SELF_TIMER_INTERVAL", value);
        if (mIsTransaction) {
            getTransactionOptions().setSelfTimer(value);
        } else {
            Options options = new Options();
            options.setSelfTimer(value);
            long sequence = mOneCamera.setOptionsAsync(options);
            mOne2CameraBaseCallbackHashMap.put(sequence, new IOne2CameraSetOptionsCompleteCallback() {
                @Override
                public void onOne2CameraSetOptionsComplete(int errorCode) {
                    if (errorCode != 0) {
                        sLogger.e("setSelfTimerInterval fail");
                        mUpdatedCache.put("SELF_TIMER_INTERVAL", intervalOld);
                        sendCameraOperationFailEvent(errorCode, "setSelfTimerInterval fail");
                    }
                }
            });
        }
    }

    // region Send Event

    private void sendCameraCheckStatusChangeEvent(One2CameraCheck one2CameraCheck) {
        // Posts the check that has just passed or failed, with error code 0 on the event itself.
        // Receivers read the outcome through getCameraCheckErrorCode and
        // getCameraCheckSubErrorCode.
        CameraCheckStatusChangeEvent event = new CameraCheckStatusChangeEvent(-101);
        event.mOne2CameraCheck = one2CameraCheck;
        event.setErrorCode(0);
        EventBus.getDefault().post(event);
    }

    private void sendCameraOperationFailEvent(int errorCode, String errorText) {
        CameraOperationFailEvent event = new CameraOperationFailEvent(One2AppConstants.Constants.EVENT_ID_CAMERA_OPERATION_FAIL);
        event.setErrorText(errorText);
        event.setErrorCode(errorCode);
        EventBus.getDefault().post(event);
    }

    /**
     * Posted when a job ends while no status listener is registered, so the stop can still be
     * handled elsewhere.
     */
    private void sendCameraStopCaptureWithoutListenerEvent() {
        CameraStopCaptureWithoutListenerEvent event = new CameraStopCaptureWithoutListenerEvent(One2AppConstants.Constants.EVENT_ID_CAMERA_STOP_CAPTURE_WITHOUT_LISTENER);
        event.setErrorCode(0);
        EventBus.getDefault().post(event);
    }

    // endregion

    // region Changing Camera Status

    private synchronized void changeCameraStatus(CameraStatus status) {
        changeCameraStatus(status, 0);
    }

    /**
     * Saves firmware version, serial and remote info before switching to READY, while the status
     * still reads CHECKING, so the attached-only getters answer. The event carries the old status
     * and the error code; the new status is read through getCameraStatus.
     */
    private synchronized void changeCameraStatus(CameraStatus cameraStatus, int errorCode) {
        sLogger.d("camera status is set to " + cameraStatus + " from " + this.mCameraStatus);
        if (cameraStatus == CameraStatus.READY) {
            // 保存相机固件版本号
            SharedPreferenceUtils.setString("camera_last_connect_firmware_version", getFWVersion());

            // 保存相机序列号
            SharedPreferenceUtils.setString("camera_last_connect_serial", getSerial());

            // 保存 BLE Remote 固件版本号与设备类型
            BleRemoteFirmwareVersionUtils.saveBleRemoteInfo(getBleRemoteVersion(), getBleRemoteType());
        }
        CameraStatus oldCameraStatus = this.mCameraStatus;
        this.mCameraStatus = cameraStatus;
        CameraStatusChangeEvent event = new CameraStatusChangeEvent(One2AppConstants.Constants.EVENT_ID_CAMERA_STATUS_CHANGE);
        event.setErrorCode(errorCode);
        event.setOldCameraStatus(oldCameraStatus);
        EventBus.getDefault().post(event);
    }

    // endregion

    // region Camera Type

    public static String getCameraTypeForExtraData() {
        return "Insta360 One2";
    }

    public static String getUSBStreamName() {
        return "usb://.insv";
    }

    /**
     * Same value as FIRMWARE_UPLOAD_PATH.
     */
    public String getFirmwareUploadPath() {
        return "/upload_fw";
    }

    // endregion

    // region Ignored Callback

    @Override
    public void onPhotoCaptured(int errorCode, String uri) {
    }

    @Override
    public void onUsbSpeedTest(String result) {
    }

    // endregion

    // region Weak Reference

    private static class UpdateCameraStorageStatusCallback implements IOne2CameraGetOptionsCompleteCallback {

        /**
         * Refreshes the cached storage figures from a full options read and posts storage events.
         * Capture and record completions, storage notifications and deletes share it. The camera
         * object is held weakly so a queued request does not keep it reachable.
         */
        private WeakReference<One2Camera> mWeakOne2Camera;

        private UpdateCameraStorageStatusCallback(One2Camera one2Camera) {
            mWeakOne2Camera = new WeakReference<>(one2Camera);
        }

        @Override
        public void onOne2CameraGetOptionsComplete(int errorCode, Options options) {
            if (errorCode != 0) {
                return;
            }
            One2Camera one2Camera = mWeakOne2Camera.get();
            if (one2Camera == null) {
                return;
            }
            HashMap<String, Object> updatedCache = one2Camera.mUpdatedCache;
            if (updatedCache == null) {
                return;
            }

            // get old SD Card State
            int oldSdCardState = one2Camera.getStorageCardState();

            // update SD Card Space and Info
            int newSdCardState = options.getStorageCardState();
            // The old state was read through the getter before this write, so the comparison is
            // against the last value this object reported, and the state event is posted only when
            // it differs.
            updatedCache.put("STORAGE_CARD_STATE", newSdCardState);
            if (oldSdCardState != newSdCardState) {
                EventBus.getDefault().post(new CameraStorageStateChangeEvent(One2AppConstants.Constants.EVENT_ID_CAMERA_STORAGE_STATE_CHANGED));
            }
            // card states 1, 3 and 5 report no usable space
            if (options.getStorageCardState() == 1
                    || options.getStorageCardState() == 3
                    || options.getStorageCardState() == 5) {
                updatedCache.put("STORAGE_TOTAL_SPACE", 0L);
                updatedCache.put("STORAGE_FREE_SPACE", 0L);
                updatedCache.put("STORAGE_REMAIN_PICTURES", 0L);
                updatedCache.put("STORAGE_REMAIN_CAPTURE_TIME", 0L);
            } else {
                updatedCache.put("STORAGE_TOTAL_SPACE", options.getStorageTotalSpace());
                updatedCache.put("STORAGE_FREE_SPACE", options.getStorageFreeSpace());
                updatedCache.put("STORAGE_REMAIN_PICTURES", options.getRemainPictures());
                updatedCache.put("STORAGE_REMAIN_CAPTURE_TIME", options.getRemainCaptureTime());
            }
            // The space event is posted after every successful read, whether or not the figures
            // changed.
            EventBus.getDefault().post(new CameraStorageSpaceChangeEvent(One2AppConstants.Constants.EVENT_ID_CAMERA_STORAGE_SPACE_CHANGED));
        }
    }

    /**
     * Receives SDK info updates on the handler chosen in init and turns them into state changes,
     * cache updates or callback calls.
     */
    private class One2CameraUpdateInfoListener implements InfoUpdateListener {
        @Override
        public void onRecordFpsUpdate(int fps) { // 返回录制的帧率
            sLogger.d("onRecordFpsUpdate fps: " + fps);
        }

        @Override
        public void onLivePushStarted(String pushUrl) { // 返回直播推流地址
            sLogger.d("onLivePushStarted url: " + pushUrl);
            if (mOne2CameraLiveCallback != null) {
                mOne2CameraLiveCallback.onLivePushed();
            }
        }

        @Override
        public void onCameraInfoNotify(int i, int i1, Object o) {
            sLogger.d("onCameraInfoNotify, type: " + i + ", error: " + i1 + ", objClass: " + (o == null ? "null" : o.getClass().getName()));

            // Every notification is dropped unless attached. That is why checkAuthorization and
            // syncCamera change the status before sending their first request.
            if (!One2Camera.this.isUsbAttached()) {
                return;
            }
            // i is the notification type code, i1 its error code.
            switch (i) {
                // A battery notice leads to a full options read. The level from that read goes
                // into the cache and raises the read-once battery flag.
                case 2:
                    sLogger.d("Response: BATTERY_UPDATE");
                    // The options arrive later as a GET_OPTIONS response matched by request id.
                    mOne2CameraBaseCallbackHashMap.put(mOneCamera.getAllOptionsAsync(), new IOne2CameraGetOptionsCompleteCallback() {
                        @Override
                        public void onOne2CameraGetOptionsComplete(int errorCode, Options options) {
                            if (errorCode == 0) {
                                mUpdatedCache.put("BATTERY_LEVEL", options.getBatteryStatusBatteryLevel());
                                One2Camera.this.nOnBatteryLevelChanged = true;
                                if (One2Camera.this.mOne2CameraCallback != null) {
                                    One2Camera.this.mOne2CameraCallback.onOne2CameraStatusChange();
                                }
                            }
                        }
                    });
                    break;
                // Both storage notices refresh the storage figures through
                // UpdateCameraStorageStatusCallback.
                case 5:
                case 6:
                    sLogger.d("Response: STORAGE_UPDATE, type: " + i + ", error: " + i1);
                    mOne2CameraBaseCallbackHashMap.put(mOneCamera.getAllOptionsAsync(), new UpdateCameraStorageStatusCallback(One2Camera.this));
                    break;
                case 77:
                    sLogger.d("Response: CAMERA_STATUS_NOTIFY, type: " + i + ", error: " + i1);
                    if (i1 == 0) {
                        CameraCaptureStatus state = (CameraCaptureStatus) o;
                        sLogger.d("state: " + state.state + ", capture_time: " + state.capture_time);
                        // State 8 first re-reads all options and then goes through
                        // syncCameraCaptureStatus, which changes nothing for that value.
                        if (state.state == 8) {
                            One2Camera.this.syncCameraOptions();
                        }
                        One2Camera.this.syncCameraCaptureStatus(state);
                    }
                    break;
                // Discovery passes the peripherals on and cancels the scan timeout.
                case 12:
                    sLogger.d("Response: BT_DISCOVER_PERIPHERAL, type: " + i + ", error: " + i1);
                    NotificatoinDiscoverBTPeripheral response = (NotificatoinDiscoverBTPeripheral) o;
                    if (mOne2CameraBleRemoteControlCallback != null) {
                        mOne2CameraBleRemoteControlCallback.onBleScanResult(0, response.peripherals);
                    }
                    mHandler.removeCallbacks(mScanBleRemoteControlTimeoutRunnable);
                    break;
                // The connect timeout is cancelled at once. Success is reported only after the
                // remote-type read returns, whether or not that read succeeded.
                case 13:
                    sLogger.d("Response: BT_CONNECTED_TO_PERIPHERAL, type: " + i + ", error: " + i1);
                    // The options arrive later as a GET_OPTIONS response matched by request id.
                    mOne2CameraBaseCallbackHashMap.put(mOneCamera.getOptionsAsync(Arrays.asList(new String[]{"bt_remote_type"})), new IOne2CameraGetOptionsCompleteCallback() {
                        @Override
                        public void onOne2CameraGetOptionsComplete(int errorCode, Options options) {
                            if (errorCode == 0) {
                                mOptionsCache.setRemoteType(options.getRemoteType());
                            }
                            if (mOne2CameraBleRemoteControlCallback != null) {
                                mOne2CameraBleRemoteControlCallback.onRemoteControlConnected(0);
                            }
                        }
                    });
                    mHandler.removeCallbacks(mConnectBleRemoteControlTimeoutRunnable);
                    break;
                case 14:
                    sLogger.d("Response: BT_DISCONNECTED_PERIPHERAL, type: " + i + ", error: " + i1);
                    NotificatoinDisconnectedPeripheral info = (NotificatoinDisconnectedPeripheral) o;
                    if (mOne2CameraBleRemoteControlCallback != null) {
                        mOne2CameraBleRemoteControlCallback.onRemoteControlDisconnected(info.peripheral);
                    }
                    break;
                case 51:
                    sLogger.d("Response: STOP_LIVE_STREAM");
                    break;
                // Ignores stream starts whose request id differs from the latest startStreaming,
                // and acts only while OPENING, so a repeated notice cannot reopen a closed
                // preview.
                case 50:
                    sLogger.d("Response: START_LIVE_STREAM");
                    StartStreamResp rsp = (StartStreamResp) o;
                    if (mStartStreamingId == rsp.requestID) {
                        sLogger.d("start stream id is matched");
                        if (!mIsTimeSynced) {
                            mIsTimeSynced = true;
                        }
                        if (mPreviewStatus == PreviewStatus.OPENING) {
                            sLogger.d("preview status is set to OPENED");
                            mPreviewStatus = PreviewStatus.OPENED;
                            onPreviewStatusChanged = true;
                            if (One2Camera.this.mOne2CameraCallback != null) {
                                One2Camera.this.mOne2CameraCallback.onOne2CameraStatusChange();
                            }

                        }
                    } else {
                        sLogger.d("start stream id is not matched");
                    }
                    break;
                // A stop started by the camera during a record-like job. The read-once inner-stop
                // flag and code are set when a listener exists, then the job ends through
                // onRecordError with the inner-stop code, which resets the SDK recording.
                case 8:
                    sLogger.d("Response: RECORD_STOPPED, type: " + i + ", error: " + i1);
                    NotificationCaptureStopped resp = (NotificationCaptureStopped) o;
                    if (isCameraWorking() &&
                            (mCameraWorkingType == CameraWorkingType.NORMAL_RECORD
                                    || mCameraWorkingType == CameraWorkingType.TIMELAPSE_RECORD
                                    || mCameraWorkingType == CameraWorkingType.BULLET_TIME
                                    || mCameraWorkingType == CameraWorkingType.HDR_RECORD)) {
                        if (One2Camera.this.mOne2CameraCallback != null) {
                            mOnInnerRecordStopped = true;
                            mInnerRecordStopErrorCode = resp.err_code;
                        }
                        onRecordError(One2AppConstants.ErrorCode.CAMERA_RECORD_INNER_STOP, RecordType.Camera, resp.mVideo.uri);
                    }
                    break;
                // Passes the notification's error code straight to the firmware-upgrade listener,
                // if one is registered.
                case 0:
                    sLogger.d("Response: FIRMWARE_UPGRADE_COMPLETE, type: " + i + ", error: " + i1);
                    if (mOne2CameraFirmwareUpgradeCallback != null) {
                        mOne2CameraFirmwareUpgradeCallback.onOne2CameraFirmwareUpgrade(i1);
                    }
                    break;
                // Completes checkAuthorization's request with the response's own error code and
                // approval state.
                case 78:
                    sLogger.d("Response: CHECK_AUTHORIZATION, type: " + i + ", error: " + i1);
                    CheckAuthorizationResp checkAuthorizationResp = (CheckAuthorizationResp) o;
                    IOne2CameraCheckAuthorizationCompleteCallback iOne2CameraCheckAuthorizationCompleteCallback = (IOne2CameraCheckAuthorizationCompleteCallback)
                            mOne2CameraBaseCallbackHashMap.remove(checkAuthorizationResp.getRequestID());
                    if (iOne2CameraCheckAuthorizationCompleteCallback != null) {
                        iOne2CameraCheckAuthorizationCompleteCallback.onOne2CameraCheckAuthorizationCompleteCallback(
                                checkAuthorizationResp.getErrorCode(), checkAuthorizationResp.getState());
                    }
                    break;
                case 54:
                    sLogger.d("Response: GET_OPTIONS, type: " + i + ", error: " + i1);
                    GetOptionsResp resp1 = (GetOptionsResp) o;
                    // Removing by id means each callback runs at most once, even if the same
                    // response arrived twice.
                    IOne2CameraGetOptionsCompleteCallback iOne2CameraGetOptionsCompleteCallback = (IOne2CameraGetOptionsCompleteCallback)
                            mOne2CameraBaseCallbackHashMap.remove(resp1.requestID);
                    if (iOne2CameraGetOptionsCompleteCallback != null) {
                        // The notification's own error code i1 is passed on as the errorCode.
                        iOne2CameraGetOptionsCompleteCallback.onOne2CameraGetOptionsComplete(i1, resp1.result);
                    }
                    break;
                // Set-options callbacks receive the response's result field as their error code,
                // not i1.
                case 53:
                    sLogger.d("Response: SET_OPTIONS, type: " + i + ", error: " + i1);
                    SetOptionsResp resp2 = (SetOptionsResp) o;
                    IOne2CameraSetOptionsCompleteCallback iOne2CameraSetOptionsCompleteCallback = (IOne2CameraSetOptionsCompleteCallback)
                            mOne2CameraBaseCallbackHashMap.remove(resp2.requestID);
                    if (iOne2CameraSetOptionsCompleteCallback != null) {
                        iOne2CameraSetOptionsCompleteCallback.onOne2CameraSetOptionsComplete(resp2.result);
                    }
                    break;
                case 65:
                    sLogger.d("Response: CALIBRATE_GYRO, type: " + i + ", error: " + i1);
                    CalibrateGyroResp resp3 = (CalibrateGyroResp) o;
                    if (mOne2CameraCalibrateGyroCallback != null) {
                        mOne2CameraCalibrateGyroCallback.onOne2CameraCalibrateGyroResult(i1);
                    }
                    break;
                // Only failures are reported here; successful scans report through
                // BT_DISCOVER_PERIPHERAL.
                case 73:
                    sLogger.d("Response: SCAN_BT, type: " + i + ", error: " + i1);
                    if (i1 != 0) {
                        if (mOne2CameraBleRemoteControlCallback != null) {
                            mOne2CameraBleRemoteControlCallback.onBleScanResult(i1, null);
                        }
                        mHandler.removeCallbacks(mScanBleRemoteControlTimeoutRunnable);
                    }
                    break;
                // File responses take their callback out of the concurrent map by request id and
                // pass i1 as the error code.
                case 57:
                    GetFileExtraResp getFileExtraResp = (GetFileExtraResp) o;
                    sLogger.d("Response: GET_FILE_EXTRA, type: " + i + ", error: " + i1);
                    IOne2CameraFileOperationResultCallback callback = mOne2CameraFileOperationResultCallbackMap.get(getFileExtraResp.requestID);
                    mOne2CameraFileOperationResultCallbackMap.remove(getFileExtraResp.requestID);
                    if (callback != null) {
                        callback.onOne2CameraGetFileExtra(i1, getFileExtraResp.extraData);
                    }
                    break;
                case 60:
                    SetFileExtraResp setFileExtraResp = (SetFileExtraResp) o;
                    sLogger.d("Response: SET_FILE_EXTRA, type: " + i + ", error: " + i1);
                    IOne2CameraFileOperationResultCallback callback2 = mOne2CameraFileOperationResultCallbackMap.get(setFileExtraResp.requestID);
                    mOne2CameraFileOperationResultCallbackMap.remove(setFileExtraResp.requestID);
                    if (callback2 != null) {
                        callback2.onOne2CameraSetFileExtra(i1);
                    }
                    break;
                // After answering the delete, re-reads the options so the storage figures reflect
                // the freed space.
                case 58:
                    DeleteFilesResp deleteFilesResp = (DeleteFilesResp) o;
                    sLogger.d("Response: DELETE_FILE_LIST, type: " + i + ", error: " + i1);
                    IOne2CameraFileOperationResultCallback callback3 = mOne2CameraFileOperationResultCallbackMap.get(deleteFilesResp.requestID);
                    mOne2CameraFileOperationResultCallbackMap.remove(deleteFilesResp.requestID);
                    if (callback3 != null) {
                        callback3.onOne2CameraDeleteFiles(i1);
                    }
                    mOne2CameraBaseCallbackHashMap.put(mOneCamera.getAllOptionsAsync(), new UpdateCameraStorageStatusCallback(One2Camera.this));
                    break;
                case 59:
                    GetFileListResp getFileListResp = (GetFileListResp) o;
                    sLogger.d("Response: GET_FILE_LIST, type: " + i + ", error: " + i1 + ", file list size: " + getFileListResp.mUriList.size());
                    IOne2CameraFileOperationResultCallback callback4 = mOne2CameraFileOperationResultCallbackMap.get(getFileListResp.requestID);
                    mOne2CameraFileOperationResultCallbackMap.remove(getFileListResp.requestID);
                    if (callback4 != null) {
                        callback4.onOne2CameraGetFiles(i1, getFileListResp.mUriList);
                    }
                    break;
                case 76:
                    GetFileInfoListResp getFileInfoListResp = (GetFileInfoListResp) o;
                    sLogger.d("Response: GET_FILEINFO_LIST, type: " + i + ", error: " + i1 + ", file info list size: " + getFileInfoListResp.mFileInfoList.size());
                    IOne2CameraFileOperationResultCallback callback5 = mOne2CameraFileOperationResultCallbackMap.get(getFileInfoListResp.requestID);
                    mOne2CameraFileOperationResultCallbackMap.remove(getFileInfoListResp.requestID);
                    if (callback5 != null) {
                        callback5.onOne2CameraGetFileInfos(i1, getFileInfoListResp.mFileInfoList);
                    }
                    break;
                // Reads only the remote version, writes it into mOptionsCache in place and then
                // tells the BLE listener.
                case 17:
                    // The options arrive later as a GET_OPTIONS response matched by request id.
                    mOne2CameraBaseCallbackHashMap.put(mOneCamera.getOptionsAsync(Arrays.asList(new String[]{"bt_remote_version"})), new IOne2CameraGetOptionsCompleteCallback() {
                        @Override
                        public void onOne2CameraGetOptionsComplete(int errorCode, Options options) {
                            if (errorCode == 0) {
                                mOptionsCache.setRemoteVersion(options.getRemoteVersion());
                                if (mOne2CameraBleRemoteControlCallback != null) {
                                    mOne2CameraBleRemoteControlCallback.onRemoteDeviceVersionChange(mOptionsCache.getRemoteVersion());
                                }
                            }
                        }
                    });
                    break;
                // Feeds the chained photo-option requests started by syncCameraOptions.
                case 56:
                    sLogger.d("Response: GET_PHOTOGRAPHY_OPTIONS, type: " + i + ", error: " + i1);
                    GetPhotographyOptionsResp resp4 = (GetPhotographyOptionsResp) o;
                    IOne2CameraGetPhotoOptionsCompleteCallback iOne2CameraGetPhotoOptionsCompleteCallback = (IOne2CameraGetPhotoOptionsCompleteCallback)
                            mOne2CameraBaseCallbackHashMap.remove(resp4.requestID);
                    if (iOne2CameraGetPhotoOptionsCompleteCallback != null) {
                        iOne2CameraGetPhotoOptionsCompleteCallback.onOne2CameraGetPhotoOptionsComplete(i1, resp4.result);
                    }
                    break;
                case 55:
                    sLogger.d("Response: SET_PHOTOGRAPHY_OPTIONS, type: " + i + ", error: " + i1);
                    SetPhotographyOptionsResp resp5 = (SetPhotographyOptionsResp) o;
                    IOne2CameraSetPhotoOptionsCompleteCallback iOne2CameraSetPhotoOptionsCompleteCallback = (IOne2CameraSetPhotoOptionsCompleteCallback)
                            mOne2CameraBaseCallbackHashMap.remove(resp5.requestID);
                    if (iOne2CameraSetPhotoOptionsCompleteCallback != null) {
                        iOne2CameraSetPhotoOptionsCompleteCallback.onOne2CameraSetPhotoOptionsComplete(resp5.result);
                    }
                    break;
                // Updates the shot count only while interval shooting is active.
                case 81:
                    sLogger.d("Response: NOTIFY_TIMELAPSE_STATUS_UPDATE, type: " + i + ", error: " + i1);
                    NotifyTimelapseState notifyTimelapseState = (NotifyTimelapseState) o;
                    if (isIntervalShooting()) {
                        mIntervalShootingCount = notifyTimelapseState.getInterval_count();
                        if (One2Camera.this.mOne2CameraCallback != null) {
                            One2Camera.this.mOne2CameraCallback.onOne2CameraStatusChange();
                        }
                    }
                    break;
                // The completion is always reported with error code 0, whatever i1 holds.
                case 61:
                    sLogger.d("Response: GET_TIMELAPSE_OPTIONS, type: " + i + ", error: " + i1);
                    GetTimelapseOptionsResp resp6 = (GetTimelapseOptionsResp) o;
                    IOne2CameraGetTimeLapseOptionsCompleteCallback iOne2CameraGetTimeLapseOptionsCompleteCallback = (IOne2CameraGetTimeLapseOptionsCompleteCallback)
                            mOne2CameraBaseCallbackHashMap.remove(resp6.requestID);
                    if (iOne2CameraGetTimeLapseOptionsCompleteCallback != null) {
                        iOne2CameraGetTimeLapseOptionsCompleteCallback.onOne2CameraGetTimeLapseOptionsComplete(0, resp6.timelapse_options);
                    }
                    break;
                case 62:
                    sLogger.d("Response: SET_TIMELAPSE_OPTIONS, type: " + i + ", error: " + i1);
                    SetTimelapseOptionsResp resp7 = (SetTimelapseOptionsResp) o;
                    IOne2CameraSetTimeLapseOptionsCompleteCallback iOne2CameraSetTimeLapseOptionsCompleteCallback = (IOne2CameraSetTimeLapseOptionsCompleteCallback)
                            mOne2CameraBaseCallbackHashMap.remove(resp7.requestID);
                    if (iOne2CameraSetTimeLapseOptionsCompleteCallback != null) {
                        iOne2CameraSetTimeLapseOptionsCompleteCallback.onOne2CameraSetTimeLapseOptionsComplete(resp7.result);
                    }
                    break;
                // Wi-Fi open and close answers both use the response's own error code.
                case 70:
                    sLogger.d("Response: CLOSE_CAMERA_WIFI, type: " + i + ", error: " + i1);
                    CloseCameraWifiResp resp8 = (CloseCameraWifiResp) o;
                    IOne2CameraAsyncOperationCallback callback9 = (IOne2CameraAsyncOperationCallback) mOne2CameraBaseCallbackHashMap.remove(resp8.getRequestID());
                    if (callback9 != null) {
                        callback9.onResult(resp8.getErrorCode());
                    }
                    break;
                case 69:
                    sLogger.d("Response: OPEN_CAMERA_WIFI, type: " + i + ", error: " + i1);
                    OpenCameraWifiResp resp9 = (OpenCameraWifiResp) o;
                    IOne2CameraAsyncOperationCallback callback10 = (IOne2CameraAsyncOperationCallback) mOne2CameraBaseCallbackHashMap.remove(resp9.getRequestID());
                    if (callback10 != null) {
                        callback10.onResult(resp9.getErrorCode());
                    }
                    break;
                // Re-reads the options after an erase, updates the free space when that read
                // succeeds, and then reports the erase's error code.
                case 64:
                    sLogger.d("Response: ERASE_SD_CARD, type: " + i + ", error: " + i1);
                    mOne2CameraBaseCallbackHashMap.put(mOneCamera.getAllOptionsAsync(), new IOne2CameraGetOptionsCompleteCallback() {
                        @Override
                        public void onOne2CameraGetOptionsComplete(int errorCode, Options options) {
                            if (errorCode == 0) {
                                mUpdatedCache.put("STORAGE_FREE_SPACE", options.getStorageFreeSpace());
                            }
                            if (mOne2CameraEraseSDCardCallback != null) {
                                mOne2CameraEraseSDCardCallback.onEraseSDCard(i1);
                            }
                        }
                    });
                    break;
                // Uses the response's own errorCode field and status, not i1.
                case 72:
                    sLogger.d("Response: GET_CURRENT_CAPTURE_STATUS, type: " + i + ", error: " + i1);
                    GetCurrentCaptureStatusResp resp10 = (GetCurrentCaptureStatusResp) o;
                    IOne2CameraGetCameraStateCompleteCallback iOne2CameraGetCameraStateCompleteCallback = (IOne2CameraGetCameraStateCompleteCallback)
                            mOne2CameraBaseCallbackHashMap.remove(resp10.requestID);
                    if (iOne2CameraGetCameraStateCompleteCallback != null) {
                        iOne2CameraGetCameraStateCompleteCallback.onOne2CameraGetCameraStateCompleteCallback(resp10.errorCode, resp10.status);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    // Sends a heart beat every 500 ms while started; a start before the looper is ready takes effect once it is.
    private class HeartBeatHandlerThread extends HandlerThread {
        private final static int MSG_SEND_HEART_BEAT = 111;
        private HeartBeatHandler mHeartBeatHandler;
        /**
         * Whether beats are wanted. It is read under the thread object's lock together with the
         * handler, so a start that arrives before the looper is ready is remembered and acted on
         * in onLooperPrepared.
         */
        private boolean mIsStartHeartBeat = false;

        private HeartBeatHandlerThread(String name) {
            super(name);
        }

        /**
         * Creates the handler on this thread's looper and, if a start was requested earlier, sends
         * the first beat and schedules the next.
         */
        @Override
        protected synchronized void onLooperPrepared() {
            mHeartBeatHandler = new HeartBeatHandler(getLooper());
            if (mIsStartHeartBeat) {
                sendHeartBeatIfNeed();
                postNextHeartBeat();
            }

            super.onLooperPrepared();
        }

        /**
         * Sends one beat now through the handler; each handled message then schedules the next
         * one.
         */
        private synchronized void startHeartBeat() {
            mIsStartHeartBeat = true;
            if (mHeartBeatHandler == null) {
                return;
            }

            mHeartBeatHandler.sendEmptyMessage(MSG_SEND_HEART_BEAT);
        }

        /**
         * Clearing the flag stops postNextHeartBeat from rescheduling, and removeMessages drops a
         * beat already queued.
         */
        private synchronized void stopHeartBeat() {
            mIsStartHeartBeat = false;
            if (mHeartBeatHandler == null) {
                return;
            }

            mHeartBeatHandler.removeMessages(MSG_SEND_HEART_BEAT);
        }

        /**
         * Schedules the next beat 500 ms later, but only while beats are still wanted.
         */
        private synchronized void postNextHeartBeat() {
            if (mIsStartHeartBeat) {
                mHeartBeatHandler.sendEmptyMessageDelayed(MSG_SEND_HEART_BEAT, HEART_BEAT_INTERVAL);
            }
        }

        private class HeartBeatHandler extends Handler {
            private HeartBeatHandler(Looper looper) {
                super(looper);
            }

            @Override
            public void handleMessage(Message msg) {
                // Each beat sends only while attached and then reschedules itself, so the chain
                // continues until stopHeartBeat.
                switch (msg.what) {
                    case MSG_SEND_HEART_BEAT:
                        sendHeartBeatIfNeed();
                        postNextHeartBeat();
                        break;
                }
            }
        }
    }

}
