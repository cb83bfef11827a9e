package com.melsatra.insta360one2.camera;

import android.os.Handler;
import android.os.Looper;

import com.melsatra.arcompose.GyroType;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.util.SharedPreferenceUtils;
import com.melsatra.insta360one2.camera.check.One2CameraCheck;
import com.melsatra.insta360one2.camera.settings.CameraStreamResolution;
import com.melsatra.insta360one2.statistic.camera.One2CameraUmengAnalytics;
import com.melsatra.onecamera.AudioSource;
import com.melsatra.onecamera.OneCallbacks;
import com.melsatra.onecamera.OneCamera;
import com.melsatra.onecamera.Options;
import com.melsatra.onecamera.PhotoOptions;
import com.melsatra.onecamera.RecordType;
import com.melsatra.onecamera.StartStreamingParam;
import com.melsatra.onecamera.camerarequest.AudioParam;
import com.melsatra.onecamera.camerarequest.TimelapseOptionsInfo;
import com.melsatra.onecamera.camerarequest.VideoParam;
import com.melsatra.onecamera.cameraresponse.CameraCaptureStatus;
import com.melsatra.onecamera.cameraresponse.FileInfo;
import com.melsatra.onecamera.cameraresponse.TakePictureResponse;
import com.melsatra.onecamera.cameraresponse.VideoResult;
import com.melsatra.onecamera.render.RenderMode;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Bridges OneCamera callbacks into this object's connection status, working type and working
 * status, and reports changes through mOne2CameraCallback.
 */
public class One2Camera implements One2CameraCheck.IOne2CameraCheckResult, OneCallbacks {

    private static final Logger sLogger = Logger.getLogger(One2Camera.class);

    private long mStartStreamingId;
    private OneCamera mOneCamera = null;
    /**
     * Volatile so a status written on one thread is seen by the next read on another; the other
     * state fields have no such guarantee.
     */
    private volatile CameraStatus mCameraStatus = CameraStatus.ABSENT;
    private ConnectMethod mConnectMethod = ConnectMethod.NONE;
    private CameraWorkingType mCameraWorkingType = CameraWorkingType.IDLE;
    private CameraWorkingStatus mCameraWorkingStatus = CameraWorkingStatus.IDLE;
    /**
     * Set to the current working type just before onOne2CameraStatusChange fires when a recording
     * reaches WORKING, and only when a listener is registered.
     */
    private CameraWorkingType mChangedCameraWorkingType = CameraWorkingType.IDLE;
    /**
     * The same value is restored in resetIfCloseNeeded, so change both places together.
     */
    private int mCameraCheckErrorCode = -14033;
    private int mCameraCheckSubErrorCode = -14033;
    private long mTimeCounterInMillis = 0;
    private long mLastCountTime = 0;
    private boolean mIsTimeSynced = false;
    private boolean mIsSyncedCameraStatus = false;
    private boolean nOnBatteryLevelChanged = false;
    private boolean mCameraHasOpened = false;
    private CameraStreamResolution mCameraStreamResolution = null;
    private RenderMode mRenderMode = null;
    private int mAudioCodec = -1;
    private int mPreviewNum = -1;
    private boolean mOnInnerRecordStopped = false;
    private boolean mIsTransaction = false;
    private Options mTransactionOptions = null;
    private HashMap<Integer, PhotoOptions> mTransactionPhotoOptionsMap = new HashMap<>();
    private IOne2CameraStatusChangeCallback mOne2CameraCallback = null;
    /**
     * The file-operation map is concurrent but the base-callback map is a plain HashMap; adding to
     * it while resetIfCloseNeeded iterates would throw ConcurrentModificationException.
     */
    private ConcurrentHashMap<Long, IOne2CameraFileOperationResultCallback> mOne2CameraFileOperationResultCallbackMap = new ConcurrentHashMap<>();
    private HashMap<Long, IOne2CameraBaseCallback> mOne2CameraBaseCallbackHashMap = new HashMap<>();
    /**
     * Timeouts and the time counter are posted here, so they run on the main thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private HeartBeatHandlerThread mHeartBeatHandlerThread = new HeartBeatHandlerThread("CameraHeartBeat");

    /**
     * Every method has an empty default, so resetIfCloseNeeded can call all five on each entry and
     * an implementer only sees the one it overrides.
     */
    public interface IOne2CameraFileOperationResultCallback {
        default void onOne2CameraDeleteFiles(int errorCode) {}

        default void onOne2CameraGetFileExtra(int errorCode, byte[] data) {}

        default void onOne2CameraGetFileInfos(int errorCode, List<FileInfo> fileInfos) {}

        default void onOne2CameraGetFiles(int errorCode, List<String> files) {}

        default void onOne2CameraSetFileExtra(int errorCode) {}
    }

    public interface IOne2CameraAsyncOperationCallback extends IOne2CameraBaseCallback {
        void onResult(int errorCode);
    }

    private interface IOne2CameraCheckAuthorizationCompleteCallback extends IOne2CameraBaseCallback {
        void onOne2CameraCheckAuthorizationCompleteCallback(int errorCode, int result);
    }

    private interface IOne2CameraGetCameraStateCompleteCallback extends IOne2CameraBaseCallback {
        void onOne2CameraGetCameraStateCompleteCallback(int errorCode, CameraCaptureStatus status);
    }

    private interface IOne2CameraSetTimeLapseOptionsCompleteCallback extends IOne2CameraBaseCallback {
        void onOne2CameraSetTimeLapseOptionsComplete(int errorCode);
    }

    private interface IOne2CameraGetTimeLapseOptionsCompleteCallback extends IOne2CameraBaseCallback {
        void onOne2CameraGetTimeLapseOptionsComplete(int errorCode, TimelapseOptionsInfo info);
    }

    private interface IOne2CameraSetPhotoOptionsCompleteCallback extends IOne2CameraBaseCallback {
        void onOne2CameraSetPhotoOptionsComplete(int errorCode);
    }

    private interface IOne2CameraGetPhotoOptionsCompleteCallback extends IOne2CameraBaseCallback {
        void onOne2CameraGetPhotoOptionsComplete(int errorCode, PhotoOptions options);
    }

    private interface IOne2CameraSetOptionsCompleteCallback extends IOne2CameraBaseCallback {
        void onOne2CameraSetOptionsComplete(int errorCode);
    }

    private interface IOne2CameraGetOptionsCompleteCallback extends IOne2CameraBaseCallback {
        void onOne2CameraGetOptionsComplete(int errorCode, Options options);
    }

    /**
     * Marker type for the pending-callback map; resetIfCloseNeeded finds the concrete kind with
     * instanceof checks.
     */
    private interface IOne2CameraBaseCallback {}

    public enum CameraStatus {
        ABSENT, PLUGIN, OPENING, AUTHORIZATION, SYNCING, CHECKING, READY, ERROR, CLOSING
    }

    public enum ConnectMethod {
        NONE, WIFI_AP, WIFI_P2P, ADAPTER
    }

    public enum CameraWorkingType {
        IDLE, //闲置
        CAPTURE, //拍照
        HDR_CAPTURE, //HDR拍照
        INTERVAL_SHOOTING, //间隔拍摄
        NORMAL_RECORD, //普通录像
        TIMELAPSE_RECORD, //延时录像
        BULLET_TIME, //子弹时间
        HDR_RECORD, //HDR录像
        LIVE, //直播
    }

    public enum CameraWorkingStatus {
        IDLE, //闲置
        STARTING, //正在启动
        WORKING, //正在工作
        STOPPING, //正在停止
    }

    /**
     * Does nothing unless the camera is CLOSING and both working type and working status are IDLE,
     * so calling it during a capture or recording changes nothing. mCameraStatus, mConnectMethod
     * and mCameraHasOpened are not reset here.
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
            // Removed so a pending remote-control timeout cannot fire after the state is cleared.
            mHandler.removeCallbacks(mScanBleRemoteControlTimeoutRunnable);
            mHandler.removeCallbacks(mConnectBleRemoteControlTimeoutRunnable);

            // Fail every pending callback with the camera-absent error
            sLogger.d("do callback for camera absent");
            // Each entry gets all five failure calls; data-returning ones receive null.
            for (Map.Entry<Long, IOne2CameraFileOperationResultCallback> entry : mOne2CameraFileOperationResultCallbackMap.entrySet()) {
                IOne2CameraFileOperationResultCallback callback = entry.getValue();
                callback.onOne2CameraGetFiles(-14009, null);
                callback.onOne2CameraGetFileInfos(-14009, null);
                callback.onOne2CameraDeleteFiles(-14009);
                callback.onOne2CameraGetFileExtra(-14009, null);
                callback.onOne2CameraSetFileExtra(-14009);
            }
            // Cleared after dispatch so each pending callback is failed only once.
            mOne2CameraFileOperationResultCallbackMap.clear();
            // The checks are not exclusive, so an object implementing several of these interfaces
            // receives each matching failure.
            for (IOne2CameraBaseCallback callback : mOne2CameraBaseCallbackHashMap.values()) {
                if (callback instanceof IOne2CameraGetOptionsCompleteCallback) {
                    ((IOne2CameraGetOptionsCompleteCallback) callback).onOne2CameraGetOptionsComplete(-14009, null);
                }
                if (callback instanceof IOne2CameraSetOptionsCompleteCallback) {
                    ((IOne2CameraSetOptionsCompleteCallback) callback).onOne2CameraSetOptionsComplete(-14009);
                }
                if (callback instanceof IOne2CameraGetPhotoOptionsCompleteCallback) {
                    ((IOne2CameraGetPhotoOptionsCompleteCallback) callback).onOne2CameraGetPhotoOptionsComplete(-14009, null);
                }
                if (callback instanceof IOne2CameraSetPhotoOptionsCompleteCallback) {
                    ((IOne2CameraSetPhotoOptionsCompleteCallback) callback).onOne2CameraSetPhotoOptionsComplete(-14009);
                }
                if (callback instanceof IOne2CameraGetTimeLapseOptionsCompleteCallback) {
                    ((IOne2CameraGetTimeLapseOptionsCompleteCallback) callback).onOne2CameraGetTimeLapseOptionsComplete(-14009, null);
                }
                if (callback instanceof IOne2CameraSetTimeLapseOptionsCompleteCallback) {
                    ((IOne2CameraSetTimeLapseOptionsCompleteCallback) callback).onOne2CameraSetTimeLapseOptionsComplete(-14009);
                }
                if (callback instanceof IOne2CameraGetCameraStateCompleteCallback) {
                    ((IOne2CameraGetCameraStateCompleteCallback) callback).onOne2CameraGetCameraStateCompleteCallback(-14009, null);
                }
                // The authorization result is reported as -1 alongside the error.
                if (callback instanceof IOne2CameraCheckAuthorizationCompleteCallback) {
                    ((IOne2CameraCheckAuthorizationCompleteCallback) callback).onOne2CameraCheckAuthorizationCompleteCallback(-14009, -1);
                }
                if (callback instanceof IOne2CameraAsyncOperationCallback) {
                    ((IOne2CameraAsyncOperationCallback) callback).onResult(-14009);
                }
            }
            mOne2CameraBaseCallbackHashMap.clear();
        }
    }

    @Override
    public void onOpenComplete() {
        sLogger.d("openComplete");
        // Not cleared by resetIfCloseNeeded.
        mCameraHasOpened = true;
    }

    @Override
    public void onError(int error, int errorCode, String msg) {
        sLogger.d("onError " + error + ": " + msg);

        // Only an error during OPENING fails the connection; errors after opening are just logged
        // here.
        if (mCameraStatus == CameraStatus.OPENING) {
            One2CameraUmengAnalytics.Connection_Failed(mConnectMethod, -14043);
            changeCameraStatus(CameraStatus.ERROR, -14043);
            closeCamera();
        }
    }

    @Override
    public void onDetached() {
        sLogger.d("onDetached");

        // Only acts while plugged in, treating the detach as an adapter disconnect.
        if (isPlugin()) {
            destroyCamera(ConnectMethod.ADAPTER);
        }
    }

    @Override
    public void onStillImageCaptured(int errCode, String filePath) {
        sLogger.d("onStillImageCaptured, errorCode: " + errCode + ", path: " + filePath);
        handleCaptureComplete(errCode, filePath);
    }

    @Override
    public void onStillImageWithStorageNotify(TakePictureResponse response) {
        sLogger.d("onStillImageWithStorageNotify, errorCode: " + response.error_code + ", path: " + response.image.uri);
        // Only single and HDR captures are completed here; other working types ignore this
        // notification.
        switch (mCameraWorkingType) {
        case CAPTURE:
            handleCaptureComplete(response.error_code, response.image.uri);
            break;
        case HDR_CAPTURE:
            // Stays null when the response has no AEB images, and null is what
            // handleHDRCaptureComplete receives.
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

    @Override
    public void onRecordComplete(RecordType type, String filePath) {
        sLogger.d("onRecordComplete, path: " + filePath);
        // Always reports success (0); interval shooting and capture types are not handled here.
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

    @Override
    public void onRecordVideoStateNotify(int state, VideoResult result) {
        sLogger.d("onRecordVideoStateNotify, errorCode: " + result.error_code + ", path: " + result.video.uri);
        // State 0 only promotes STARTING to WORKING, so a repeated 0 does not restart the time
        // counter.
        if (state == 0) {
            if (mCameraWorkingStatus == CameraWorkingStatus.STARTING) {
                mCameraWorkingStatus = CameraWorkingStatus.WORKING;
                mTimeCounterInMillis = 0;
                if (mOne2CameraCallback != null) {
                    mChangedCameraWorkingType = mCameraWorkingType;
                    mOne2CameraCallback.onOne2CameraStatusChange();
                }
                // Taken after the listener runs; the first counter tick comes 250 ms later.
                mLastCountTime = System.currentTimeMillis();
                mHandler.postDelayed(mTimeCounterRunnable, 250);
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

    @Override
    public void onTimelapseNotify(int state, VideoResult result) {
        sLogger.d("onTimelapseNotify, state: " + state + ", errorCode: " + result.error_code
                + ", uri: " + result.video.uri + ", fileSize: " + result.video.file_size
                + ", totalTime: " + result.video.total_time);
        if (state == 0) {
            if (mCameraWorkingStatus == CameraWorkingStatus.STARTING) {
                // Only a timelapse starts the time counter; interval shooting becomes WORKING
                // without one.
                switch (mCameraWorkingType) {
                case TIMELAPSE_RECORD:
                    mTimeCounterInMillis = 0;
                    mLastCountTime = System.currentTimeMillis();
                    mHandler.postDelayed(mTimeCounterRunnable, 250);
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

    @Override
    public void onUsbState(int state, int error) {
        sLogger.d("onUsbState, state: " + state + ", error: " + error);
        switch (state) {
        case 0:
            // Acts only while OPENING. The open timeout is cancelled first so it cannot fire
            // during authorization or sync.
            if (mCameraStatus == CameraStatus.OPENING) {
                mHandler.removeCallbacks(mOpenTimeOutRunnable);
                SharedPreferenceUtils.setBoolean("camera_connected_in_history", true);
                // WIFI_P2P connections go through authorization before syncing; every other method
                // syncs directly.
                if (mConnectMethod == ConnectMethod.WIFI_P2P) {
                    checkAuthorization();
                } else {
                    syncCamera();
                }
                // The heartbeat runs only for Wi-Fi connections, never for ADAPTER.
                if (mConnectMethod == ConnectMethod.WIFI_P2P
                        || mConnectMethod == ConnectMethod.WIFI_AP) {
                    mHeartBeatHandlerThread.startHeartBeat();
                }
            }
            break;
        case 1:
            // An ADAPTER connection is marked ERROR but not closed here.
            if (isOpened()) {
                changeCameraStatus(CameraStatus.ERROR, -14044);
                if (mConnectMethod != ConnectMethod.ADAPTER) {
                    closeCamera();
                }
            }
            break;
        }
    }

    /**
     * No-op unless the camera is ready and the main resolution is non-null.
     * cameraSubStreamResolution must also be non-null even when isDualStreaming is false, because
     * getVideoParam reads its fields.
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
        // Only starts from CLOSED, so a second call while OPENING or open is ignored.
        if (mPreviewStatus == PreviewStatus.CLOSED) {
            sLogger.d("preview status is set to OPENING");
            // The status becomes OPENING and listeners are told before any stream setup is sent to
            // the camera.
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

            // Any nonzero codec is logged as ADTS.
            sLogger.d("audio codec is set to " + (audioCodec == 0 ? "RAW" : "ADTS"));
            mAudioCodec = audioCodec;
            AudioParam audioParam = new AudioParam();
            audioParam.codec = mAudioCodec;
            if (isAudioSourceSet) {
                audioParam.enable = true;
                // 48000 Hz sample rate with 128 * 1000 = 128000 bps bitrate; neither is set when
                // audio is off.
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

    private VideoParam getVideoParam(CameraStreamResolution cameraStreamResolution) {
        VideoParam videoParams = new VideoParam();
        videoParams.bitrate = 0;
        videoParams.fps = cameraStreamResolution.mFps;
        videoParams.enableGyro = true;
        videoParams.width = cameraStreamResolution.mWidth;
        videoParams.height = cameraStreamResolution.mHeight;
        return videoParams;
    }

    public void closePreviewStream() {
        sLogger.d("closePreviewStream");
        // Any state other than CLOSED, including OPENING, is closed, and listeners are notified
        // before stopStreaming is called.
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
     * Read-and-clear: returns true once per open or close, then false until the next change.
     */
    public boolean onPreviewStatusChanged() {
        boolean ret = onPreviewStatusChanged;
        onPreviewStatusChanged = false;
        return ret;
    }

    public CameraWorkingType getCameraWorkingType() {
        return mCameraWorkingType;
    }

}
