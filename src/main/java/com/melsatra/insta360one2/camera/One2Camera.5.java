package com.melsatra.insta360one2.camera;

import android.os.Handler;
import android.os.Looper;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360one2.camera.check.One2CameraCheck;
import com.melsatra.onecamera.OneCallbacks;
import com.melsatra.onecamera.OneCamera;
import com.melsatra.onecamera.Options;
import com.melsatra.onecamera.RecordType;
import com.melsatra.onecamera.StartCaptureWithoutStorage;
import com.melsatra.onecamera.cameranotification.BTPeripheral;
import com.melsatra.onecamera.camerarequest.CalibrateGyro;
import com.melsatra.onecamera.camerarequest.ConnectToBTPeripheral;
import com.melsatra.onecamera.camerarequest.DeleteFiles;
import com.melsatra.onecamera.camerarequest.DisconnectBTPeripheral;
import com.melsatra.onecamera.camerarequest.GetFileList;
import com.melsatra.onecamera.camerarequest.ScanBTPeripheral;
import com.melsatra.onecamera.cameraresponse.FileInfo;
import com.melsatra.onecamera.render.RenderMethod;
import com.melsatra.onecamera.render.RenderMode;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Wraps an OneCamera and tracks connection, preview and working state. Status changes reach the
 * listener as a bare notification, and the listener reads the details back through the getters.
 */
public class One2Camera implements OneCallbacks, One2CameraCheck.IOne2CameraCheckResult {

    private static final Logger sLogger = Logger.getLogger(One2Camera.class);

    private OneCamera mOneCamera = null;

    private volatile CameraStatus mCameraStatus = CameraStatus.ABSENT;
    private PreviewStatus mPreviewStatus = PreviewStatus.CLOSED;

    private CameraWorkingType mCameraWorkingType = CameraWorkingType.IDLE;
    private CameraWorkingStatus mCameraWorkingStatus = CameraWorkingStatus.IDLE;
    /**
     * This is the working type the latest status notification concerns. It is set just before each
     * notification and never cleared, so it still holds the old type after the work returns to
     * IDLE.
     */
    private CameraWorkingType mChangedCameraWorkingType = CameraWorkingType.IDLE;
    private int mCameraWorkingErrorCode = 0;

    // record
    private boolean mOnInnerRecordStopped = false;
    /**
     * -1 means no stop error code is pending. getInnerRecordStopErrorCode restores it after each
     * read.
     */
    private int mInnerRecordStopErrorCode = -1;
    private String mRecordPath = null;

    // live
    private String mLivePath = null;
    private IOne2CameraLiveCallback mOne2CameraLiveCallback = null;

    // time count
    private long mTimeCounterInMillis = 0L;
    private long mLastCountTime = 0L;

    // options cache
    private Options mOptionsCache = null;
    private boolean nOnBatteryLevelChanged = false;

    /**
     * Values stored here take precedence over mOptionsCache in the getters. The getters cast them
     * to int or long, so each key must be stored with the matching boxed type, Integer or Long.
     * Any other type throws ClassCastException.
     */
    private HashMap<String, Object> mUpdatedCache = new HashMap<>();

    /********************************** callback **********************************/

    private IOne2CameraStatusChangeCallback mOne2CameraCallback = null;
    private IOne2CameraCalibrateGyroCallback mOne2CameraCalibrateGyroCallback = null;
    private IOne2CameraBleRemoteControlCallback mOne2CameraBleRemoteControlCallback = null;

    /**
     * Each entry maps a request token returned by OneCamera to the callback that waits for that
     * request's result.
     */
    private ConcurrentHashMap<Long, IOne2CameraFileOperationResultCallback> mOne2CameraFileOperationResultCallbackMap = new ConcurrentHashMap<>();
    private HashMap<Long, IOne2CameraBaseCallback> mOne2CameraBaseCallbackHashMap = new HashMap<>();

    private IOne2CameraFirmwareUpgradeCallback mOne2CameraFirmwareUpgradeCallback = null;
    private IOne2CameraEraseSDCardCallback mOne2CameraEraseSDCardCallback = null;

    /**
     * Bound to the main looper, so the time counter and the BLE timeout runnables run on the main
     * thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    /********************************** 公共类 **********************************/
    public enum CameraStatus {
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

    public enum PreviewStatus {
        CLOSED,
        OPENING,
        OPENED
    }

    public enum CameraWorkingStatus {
        IDLE,

        STARTING,
        WORKING,
        STOPPING
    }

    public enum CameraWorkingType {
        IDLE,

        CAPTURE,
        HDR_CAPTURE,
        INTERVAL_SHOOTING,

        NORMAL_RECORD,
        TIMELAPSE_RECORD,
        BULLET_TIME,
        HDR_RECORD,
        LIVE,

    }

    /********************************** interface **********************************/
    public interface IOne2CameraEraseSDCardCallback extends IOne2CameraBaseCallback {
        void onEraseSDCard(int errorCode);
    }


    public interface IOne2CameraFirmwareUpgradeCallback {
        void onOne2CameraFirmwareUpgrade(int errorCode);
    }

    public interface IOne2CameraBleRemoteControlCallback {
        void onBleScanResult(int errorCode, BTPeripheral[] devices);

        void onRemoteControlConnected(int errorCode);

        void onRemoteControlDisconnected(BTPeripheral btPeripheral);

        void onRemoteDeviceVersionChange(String version);

    }


    public interface IOne2CameraCalibrateGyroCallback extends IOne2CameraBaseCallback {
        void onOne2CameraCalibrateGyroResult(int errorCode);
    }

    public interface IOne2CameraFileOperationResultCallback {

        default void onOne2CameraDeleteFiles(int errorCode) {
        }

        default void onOne2CameraGetFiles(int errorCode, List<String> uris) {
        }

        default void onOne2CameraGetFileInfos(int errorCode, List<FileInfo> fileInfos) {
        }

        default void onOne2CameraGetFileExtra(int errorCode, byte[] extra) {
        }

        default void onOne2CameraSetFileExtra(int errorCode) {
        }

    }

    public interface IOne2CameraLiveCallback {

        void onLivePushed();

        void onLiveFinished(int errorCode);

        void onLiveTimeChanged(long timeInMillis);

    }

    public interface IOne2CameraStatusChangeCallback {

        void onOne2CameraStatusChange();

    }

    private interface IOne2CameraSetOptionsCompleteCallback extends IOne2CameraBaseCallback {
        void onOne2CameraSetOptionsComplete(int errorCode);
    }


    /********************************** hdr record **********************************/

    public void startHDRRecord() {
        // Starting is silently ignored unless preview is OPENED and no other work is active.
        if (mPreviewStatus != One2Camera.PreviewStatus.OPENED || mCameraWorkingStatus != One2Camera.CameraWorkingStatus.IDLE) {
            return;
        }
        sLogger.d("startHDRRecord");
        mCameraWorkingType = CameraWorkingType.HDR_RECORD;
        mCameraWorkingStatus = CameraWorkingStatus.STARTING;

        if (mOne2CameraCallback != null) {
            // Set before notifying, so the listener can tell which working type changed.
            mChangedCameraWorkingType = CameraWorkingType.HDR_RECORD;
            mOne2CameraCallback.onOne2CameraStatusChange();
        }

        mOneCamera.startHdrCapture();
        // Reset after the start call. The counter for this recording then begins at 0.
        mTimeCounterInMillis = 0L;
    }

    public void stopHDRRecord(byte[] extraData) {
        if (mCameraWorkingType != One2Camera.CameraWorkingType.HDR_RECORD || !isCameraWorking()) {
            return;
        }
        // extraData must not be null, because the log line builds a String from it before the stop
        // is sent.
        sLogger.d("stopHDRRecord, extraData: " + new String(extraData));
        mCameraWorkingStatus = One2Camera.CameraWorkingStatus.STOPPING;

        if (mOne2CameraCallback != null) {
            mChangedCameraWorkingType = CameraWorkingType.HDR_RECORD;
            mOne2CameraCallback.onOne2CameraStatusChange();
        }

        mOneCamera.stopHdrCapture(extraData);
    }

    private void handleHDRRecordComplete(int errorCode, String uri) {
        sLogger.d("handleHDRRecordComplete, errorCode: " + errorCode);
        // A successful result completes the recording only after stopHDRRecord has moved the state
        // to STOPPING. An error completes it from any state except IDLE.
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
            // The record is reset before the state returns to IDLE.
            mOneCamera.resetRecord(null);
            handleHDRRecordComplete2(errorCode, uri);

        }
    }

    private void handleHDRRecordComplete2(int errorCode, String uri) {
        sLogger.d("record status is set to IDLE");
        mCameraWorkingType = CameraWorkingType.IDLE;
        mCameraWorkingStatus = CameraWorkingStatus.IDLE;

        // Without this the counter runnable would keep firing after the recording ended.
        mHandler.removeCallbacks(mTimeCounterRunnable);

        if (mOne2CameraCallback != null) {
            mChangedCameraWorkingType = CameraWorkingType.HDR_RECORD;
            // The path and error code are stored only when a listener exists. Otherwise the
            // separate no-listener event is sent instead.
            mRecordPath = uri;
            mCameraWorkingErrorCode = errorCode;
            mOne2CameraCallback.onOne2CameraStatusChange();
        } else {
            sendCameraStopCaptureWithoutListenerEvent();
        }
        if (mCameraStatus == CameraStatus.READY && mOneCamera != null) {
            // Fetches all options again after recording so the storage values can be refreshed.
            // The returned token keys the callback.
            mOne2CameraBaseCallbackHashMap.put(mOneCamera.getAllOptionsAsync(), new One2Camera.UpdateCameraStorageStatusCallback(this));
        }
    }

    public boolean isHDRRecording() {
        return isCameraWorking() && mCameraWorkingType == One2Camera.CameraWorkingType.HDR_RECORD;
    }

    public String getRecordPath() {
        // Read-once: a second call returns null until another recording completes with a listener
        // set.
        String tmp = mRecordPath;
        mRecordPath = null;
        return tmp;
    }

    public long getRecordTimeMillis() {
        return mTimeCounterInMillis;
    }

    public boolean onInnerRecordStopped() {
        // Read-and-clear flag, so it reports true at most once per event.
        boolean flag = mOnInnerRecordStopped;
        mOnInnerRecordStopped = false;
        return flag;
    }

    public int getInnerRecordStopErrorCode() {
        int tmp = mInnerRecordStopErrorCode;
        mInnerRecordStopErrorCode = -1;
        return tmp;
    }


    /********************************** live **********************************/

    public void startLive(int width, int height, int fps, int bitrate, String path, String panoOffset, IOne2CameraLiveCallback callback) {
        mTimeCounterInMillis = 0L;
        // The time base is reset here, but this method posts no counter runnable. startLiveRecord
        // does that.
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
        // Live goes straight to WORKING with no STARTING phase, so isLiving() is true as soon as
        // the request is sent.
        mCameraWorkingType = CameraWorkingType.LIVE;
        mCameraWorkingStatus = CameraWorkingStatus.WORKING;
    }

    public void stopLive() {
        if (!isLiving()) {
            return;
        }
        sLogger.d("stopLive");
        mOneCamera.stopRecord(null);
        mCameraWorkingStatus = CameraWorkingStatus.STOPPING;
    }

    private void handleLiveComplete(int errorCode, String uri) {

        // A successful result completes only from STOPPING. An error completes, after a reset,
        // only while still WORKING.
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

    private void handleLiveComplete2(int errorCode, String uri) {

        mCameraWorkingType = CameraWorkingType.IDLE;
        mCameraWorkingStatus = CameraWorkingStatus.IDLE;
        mLivePath = uri;

        mHandler.removeCallbacks(mTimeCounterRunnable);

        if (mOne2CameraLiveCallback != null) {
            // The live callback is cleared after its one onLiveFinished call. startLive passes it
            // again for the next session.
            mOne2CameraLiveCallback.onLiveFinished(errorCode);
            mOne2CameraLiveCallback = null;
        }
    }


    public boolean isLiving() {
        return mCameraWorkingType == One2Camera.CameraWorkingType.LIVE && mCameraWorkingStatus == One2Camera.CameraWorkingStatus.WORKING;
    }

    public long getLiveTimeMillis() {
        return mTimeCounterInMillis;
    }

    public String getLivePath() {
        // Read-once, like getRecordPath.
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
        // Read-and-clear flag.
        boolean flag = nOnBatteryLevelChanged;
        nOnBatteryLevelChanged = false;
        return flag;
    }

    public int getBatteryLevel() {
        // An updated value wins over the options cache. If neither holds a value, 100 is returned.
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
        mTimeCounterInMillis = 0L;
        mLastCountTime = System.currentTimeMillis();
        // The first tick is posted 250 ms after start.
        mHandler.postDelayed(mTimeCounterRunnable, 250);
    }

    public void pauseTimeCount() {
        // Only removes the pending tick. mTimeCounterInMillis keeps its value for resumeTimeCount.
        mHandler.removeCallbacks(mTimeCounterRunnable);
    }

    public void resumeTimeCount() {
        // The base time moves to now before the tick is posted again.
        mLastCountTime = System.currentTimeMillis();
        mHandler.postDelayed(mTimeCounterRunnable, 250);
    }


    /********************************** gyro **********************************/

    public void calibrateGyro() {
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
        if (!isReady()) {
            return;
        }
        ScanBTPeripheral options = new ScanBTPeripheral();
        options.peripheral_type = 1;
        mOneCamera.scanBleDevice(options);

        // Posts the scan timeout 5000 ms after the scan request. No line here removes it when
        // results arrive.
        mHandler.postDelayed(mScanBleRemoteControlTimeoutRunnable, 5000L);
    }

    public void connectBleRemoteControl(BTPeripheral btPeripheral) {
        if (!isReady()) {
            return;
        }
        ConnectToBTPeripheral options = new ConnectToBTPeripheral();
        options.peripheral = btPeripheral;
        mOneCamera.connectBleDevice(options);

        // Same pattern for connecting, with a 19000 ms timeout.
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

    public String getBleRemoteVersion() {
        // Returns "" when USB is not attached. Otherwise it reads mOptionsCache directly and does
        // not look in mUpdatedCache.
        if (!isUsbAttached()) {
            return "";
        }
        return mOptionsCache.getRemoteVersion();
    }

    public void setBleRemoteVersion(String value) {
        if (!isOpened()) {
            return;
        }
        String versionOld = getBleRemoteVersion();
        // The cache is updated before the async set completes. The completion callback writes
        // versionOld back on failure, and versionOld is the value read from mOptionsCache.
        mUpdatedCache.put("BLE_REMOTE_VERSION", value);
        Options options = new Options();
        options.setRemoteVersion(value);
        // The token returned by setOptionsAsync keys this callback in the base-callback map.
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
        // -1 means no USB attachment.
        if (!isUsbAttached()) {
            return -1;
        }
        return mOptionsCache.getRemoteType();
    }


    /********************************** storage status **********************************/
    public int getStorageCardState() {
        // -1 means unknown: nothing updated and no options cached. The storage getters below
        // follow the same order and default.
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
        // When not ready, the callback runs synchronously with -14009 and a null list. callback
        // must therefore be non-null even on this path.
        if (!isReady()) {
            callback.onOne2CameraGetFiles(-14009, null);
            return;
        }
        GetFileList options = new GetFileList();
        options.media_type = type;
        // Start 0 with limit Integer.MAX_VALUE requests the whole list as one page.
        options.limit = Integer.MAX_VALUE;
        options.start = 0;
        long tokenId = mOneCamera.getFileList(options);
        // The callback is stored under the token after the request is issued, and the result is
        // looked up by that token.
        mOne2CameraFileOperationResultCallbackMap.put(tokenId, callback);
    }

    public void getFileInfoList(IOne2CameraFileOperationResultCallback callback) {
        if (!isReady()) {
            callback.onOne2CameraGetFileInfos(-14009, null);
            return;
        }
        long tokenId = mOneCamera.getFileInfoList();
        mOne2CameraFileOperationResultCallbackMap.put(tokenId, callback);
    }

    public void deleteFileList(IOne2CameraFileOperationResultCallback callback, List<String> uriList) {
        if (!isReady()) {
            // Same not-ready contract as getFileList: -14009 is delivered synchronously.
            callback.onOne2CameraDeleteFiles(-14009);
            return;
        }
        DeleteFiles options = new DeleteFiles();
        options.mDeleteUris = uriList;
        long tokenId = mOneCamera.deleteFileList(options);
        mOne2CameraFileOperationResultCallbackMap.put(tokenId, callback);
    }

}
