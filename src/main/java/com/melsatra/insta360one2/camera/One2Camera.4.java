package com.melsatra.insta360one2.camera;

import android.os.Handler;
import android.os.Looper;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360one2.camera.check.One2CameraCheck;
import com.melsatra.insta360one2.camera.settings.CaptureResolution;
import com.melsatra.onecamera.OneCallbacks;
import com.melsatra.onecamera.OneCamera;
import com.melsatra.onecamera.camerarequest.StartTimelapse;
import com.melsatra.onecamera.camerarequest.StopTimelapse;
import com.melsatra.onecamera.camerarequest.TakePicture;
import java.util.HashMap;

/**
 * Wraps one OneCamera and tracks one capture or record job at a time through mCameraWorkingType
 * and mCameraWorkingStatus. Listeners are told only that something changed and then pull the
 * details through the read-once getters.
 */
public class One2Camera implements OneCallbacks, One2CameraCheck.IOne2CameraCheckResult {

    private static final Logger sLogger = Logger.getLogger(One2Camera.class);

    // 相机状态
    public enum CameraStatus {
        ABSENT,         // 未连接
        PLUGIN,         // 已插入
        OPENING,        // 初始化相机（动作进行中）
        AUTHORIZATION,  // 等待授权
        SYNCING,        // 同步中（动作进行中）
        CHECKING,       // 相机自检（动作进行中）
        READY,          // 可用就绪
        ERROR,          // 不可用
        CLOSING         // 关机中
    }

    // 相机的预览状态
    public enum PreviewStatus {
        CLOSED,         // 已关闭
        OPENING,        // 预览开启中
        OPENED          // 已开启
    }

    // 相机正在工作的类型
    public enum CameraWorkingType {
        IDLE,                   // 闲置
        CAPTURE,                // 普通拍照
        HDR_CAPTURE,            // HDR 拍照
        INTERVAL_SHOOTING,      // 定时拍照
        NORMAL_RECORD,          // 录视频
        TIMELAPSE_RECORD,       // 定时录视频
        BULLET_TIME,            // 子弹时间
        HDR_RECORD,             // HDR 录像
        LIVE                    // 直播
    }

    // 相机正在工作状态
    public enum CameraWorkingStatus {
        /**
         * Timed jobs go IDLE, STARTING, then STOPPING and back to IDLE. A single capture jumps
         * straight from IDLE to WORKING.
         */
        IDLE, STARTING, WORKING, STOPPING
    }

    private OneCamera mOneCamera = null;
    private volatile CameraStatus mCameraStatus = CameraStatus.ABSENT;   // 当前相机状态
    private PreviewStatus mPreviewStatus = PreviewStatus.CLOSED;    // 预览状态

    private CameraWorkingType mCameraWorkingType = CameraWorkingType.IDLE; // 相机当前工作类型
    private CameraWorkingStatus mCameraWorkingStatus = CameraWorkingStatus.IDLE; // 相机当前正在工作状态
    /**
     * Set only when a listener is registered, so with no listener it stays IDLE.
     */
    private CameraWorkingType mChangedCameraWorkingType = CameraWorkingType.IDLE; // 回调的相机类型
    private int mCameraWorkingErrorCode = 0;    // 工作错误码，0 表示成功

    private String mCapturePath = null; // 拍照完成时的返回路径
    private String[] mHDRCapturePaths = null;   // HDR 拍照完成时的返回路径
    private String mRecordPath = null;  // 录像/子弹时间完成时的返回路径
    private long mTimeCounterInMillis = 0; // 拍照/录像钟表计数，单位 ms

    private int mIntervalShootingCount = 0;  // 定时拍照过程中的拍照张数记录
    private IOne2CameraStatusChangeCallback mOne2CameraCallback = null;  // 主动回调
    /**
     * Keyed by the request id returned from an async call, so each result can find its handler.
     */
    private HashMap<Long, IOne2CameraBaseCallback> mOne2CameraBaseCallbackHashMap = new HashMap<>(); // 异步请求结果回调，按请求 id 保存
    /**
     * Bound to the main looper, so posted runnables such as the time counter run on the UI thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    public CameraWorkingStatus getCameraWorkingStatus() {
        return mCameraWorkingStatus;
    }

    // 查询发生变更的操作类型，读取后重置为 IDLE
    public CameraWorkingType getChangedCameraWorkingType() {
        // Read-once: a second call before the next change returns IDLE, so a listener must read it
        // exactly once per notification.
        CameraWorkingType cameraWorkingType = mChangedCameraWorkingType;
        mChangedCameraWorkingType = CameraWorkingType.IDLE;
        return cameraWorkingType;
    }

    // 查询工作错误码，0 表示成功，读取后清零
    public int getCameraWorkingErrorCode() {
        // Read-once like the change type: a second read returns 0, which looks the same as
        // success.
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
        // Requests made while preview is not OPENED, or while any job is not IDLE, are dropped
        // silently with no callback.
        if (mPreviewStatus == PreviewStatus.OPENED && mCameraWorkingStatus == CameraWorkingStatus.IDLE) {
            // extraData must not be null, because it is turned into a String for the log.
            sLogger.d("startCapture, imageMode: " + imageMode + ", extraData: " + new String(extraData));
            TakePicture takePicture = new TakePicture();
            takePicture.mode = imageMode;
            takePicture.extra_metadata = extraData;
            mOneCamera.captureStillImage(takePicture);
            sLogger.d("isCapturing is set to true");
            mCameraWorkingType = CameraWorkingType.CAPTURE;
            // A single still has no start phase, so it goes straight to WORKING, unlike the timed
            // modes.
            mCameraWorkingStatus = CameraWorkingStatus.WORKING;
            if (mOne2CameraCallback != null) {
                mChangedCameraWorkingType = CameraWorkingType.CAPTURE;
                mOne2CameraCallback.onOne2CameraStatusChange();
            }
        }
    }

    // 普通拍照结束回调第一步
    private void handleCaptureComplete(int errCode, String jsonResults) {
        // Ignores a completion that does not match a running capture, such as a duplicate or late
        // callback, so it cannot reset another job.
        if (isCapturing()) {
            handleCaptureComplete2(errCode, jsonResults);
        }
    }

    // 普通拍照结束回调第二步
    private void handleCaptureComplete2(int errCode, String jsonResults) {
        sLogger.d("isCapturing is set to false");
        // State is cleared before the listener runs, so a listener may start the next job from
        // inside the callback.
        mCameraWorkingType = CameraWorkingType.IDLE;
        mCameraWorkingStatus = CameraWorkingStatus.IDLE;
        if (mOne2CameraCallback != null) {
            mChangedCameraWorkingType = CameraWorkingType.CAPTURE;
            // The path and error code are stored only for a listener to pull. With no listener
            // they are not kept, and a separate event is sent instead.
            mCapturePath = jsonResults;
            mCameraWorkingErrorCode = errCode;
            mOne2CameraCallback.onOne2CameraStatusChange();
        } else {
            sendCameraStopCaptureWithoutListenerEvent();
        }

        // After every finished job the full options are re-read to refresh storage status. The
        // request id is kept so the result reaches UpdateCameraStorageStatusCallback.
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
        // Read-once: the path is cleared so the same result is not handed out twice.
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
        if (mPreviewStatus == PreviewStatus.OPENED && mCameraWorkingStatus == CameraWorkingStatus.IDLE) {
            sLogger.d("startHDRCapture, extraData: " + new String(extraData));
            TakePicture takePicture = new TakePicture();
            // HDR always uses mode 1, whatever mode plain capture was given.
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
        if (mPreviewStatus == PreviewStatus.OPENED && mCameraWorkingStatus == CameraWorkingStatus.IDLE) {
            sLogger.d("startIntervalShooting");

            mCameraWorkingType = CameraWorkingType.INTERVAL_SHOOTING;
            // State and listener are updated before the camera command is sent, so the job already
            // reads as started when the command goes out.
            mCameraWorkingStatus = CameraWorkingStatus.STARTING;
            // The shot count is kept per run and is reset at both start and completion.
            mIntervalShootingCount = 0;
            if (mOne2CameraCallback != null) {
                mChangedCameraWorkingType = CameraWorkingType.INTERVAL_SHOOTING;
                mOne2CameraCallback.onOne2CameraStatusChange();
            }

            StartTimelapse startTimelapse = new StartTimelapse();
            // Interval shooting uses mode 2 on both start and stop. Timelapse recording shares the
            // same calls with mode 1, so the two values must stay paired.
            startTimelapse.mode = 2;
            startTimelapse.extraData = extraData;
            mOneCamera.startTimeplapse(startTimelapse);
        }
    }

    // 停止定时拍照
    public void stopIntervalShooting() {
        if (mCameraWorkingType == CameraWorkingType.INTERVAL_SHOOTING && isCameraWorking()) {
            sLogger.d("stopIntervalShooting");
            // STOPPING is set before the stop command goes out. Completion handling checks the
            // status, not the command that was sent.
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
        // Unlike recording, any completion while not IDLE ends the run, with no split between
        // success and failure and no reset.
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
        if (mPreviewStatus == PreviewStatus.OPENED && mCameraWorkingStatus == CameraWorkingStatus.IDLE) {
            sLogger.d("startRecord");
            // The record command is sent before state changes here, which is the reverse order of
            // the timelapse and bullet-time starts.
            mOneCamera.startRecord();
            // The clock count restarts at 0 for every recording.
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
        if (mCameraWorkingType == CameraWorkingType.NORMAL_RECORD && isCameraWorking()) {
            sLogger.d("stopRecord, extraData: " + new String(extraData));
            sLogger.d("record status is set to STOPPING");
            // Must be STOPPING before the camera reports back, because a successful completion is
            // accepted only in STOPPING.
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
        sLogger.d("handleRecordComplete, errorCode: " + errCode);
        // Success counts only after a stop was requested. A success seen in STARTING or WORKING is
        // ignored and the recording stays active.
        if (errCode == 0) {
            if (mCameraWorkingType == CameraWorkingType.NORMAL_RECORD && mCameraWorkingStatus == CameraWorkingStatus.STOPPING) {
                handleRecordComplete2(errCode, jsonResults);
            }
        } else {
            // An error ends the recording in any non-IDLE state. The camera's record state is
            // reset first, so the next start does not meet a leftover session.
            if (mCameraWorkingType == CameraWorkingType.NORMAL_RECORD && mCameraWorkingStatus != CameraWorkingStatus.IDLE) {
                sLogger.d("reset record");
                mOneCamera.resetRecord(null);
                handleRecordComplete2(errCode, jsonResults);
            }
        }
    }

    // 普通录像回调结束第二步
    private void handleRecordComplete2(int errCode, String jsonResults) {
        sLogger.d("record status is set to IDLE");
        mCameraWorkingType = CameraWorkingType.IDLE;
        mCameraWorkingStatus = CameraWorkingStatus.IDLE;
        // Removes the pending time-counter posts so the clock stops once the job is IDLE.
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
        if (mPreviewStatus == PreviewStatus.OPENED && mCameraWorkingStatus == CameraWorkingStatus.IDLE) {
            sLogger.d("startTimelapseRecord");

            mCameraWorkingType = CameraWorkingType.TIMELAPSE_RECORD;
            mCameraWorkingStatus = CameraWorkingStatus.STARTING;
            if (mOne2CameraCallback != null) {
                mChangedCameraWorkingType = CameraWorkingType.TIMELAPSE_RECORD;
                mOne2CameraCallback.onOne2CameraStatusChange();
            }

            StartTimelapse startTimelapseRecord = new StartTimelapse();
            // Mode 1 selects timelapse recording. Stop must send the same mode.
            startTimelapseRecord.mode = 1;
            mOneCamera.startTimeplapse(startTimelapseRecord);

            // Reset after the start command, unlike startRecord. Only the value of 0 matters
            // before the first tick.
            mTimeCounterInMillis = 0;
        }
    }

    // 停止定时录像
    public void stopTimelapseRecord(byte[] extraData) {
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
        sLogger.d("handleTimelapseRecordComplete, errorCode: " + errCode);
        // Same rule as normal recording: success needs STOPPING, while an error in any non-IDLE
        // state resets the camera and ends the job.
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
        if (mPreviewStatus == PreviewStatus.OPENED && mCameraWorkingStatus == CameraWorkingStatus.IDLE) {
            sLogger.d("startBulletTime");

            mCameraWorkingType = CameraWorkingType.BULLET_TIME;
            mCameraWorkingStatus = CameraWorkingStatus.STARTING;
            if (mOne2CameraCallback != null) {
                mChangedCameraWorkingType = CameraWorkingType.BULLET_TIME;
                mOne2CameraCallback.onOne2CameraStatusChange();
            }

            mOneCamera.startBulletTime();
            // The clock is reset after the start command, so the camera call must not read the
            // counter.
            mTimeCounterInMillis = 0;
        }
    }

    // 停止子弹时间
    public void stopBulletTime(byte[] extraData) {
        if (mCameraWorkingType == CameraWorkingType.BULLET_TIME && isCameraWorking()) {
            sLogger.d("stopBulletTime, extraData: " + new String(extraData));

            // Set to STOPPING before stopBulletTime so its success completion passes the STOPPING
            // check.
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
        sLogger.d("handleRecordComplete, errorCode: " + errCode);
        // Bullet time shares the record rules: success only in STOPPING, and an error in any
        // active state calls resetRecord before clearing.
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
            // Bullet-time output goes into the same mRecordPath as normal and timelapse
            // recordings. The change type tells them apart.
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

}
