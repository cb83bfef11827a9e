package com.melsatra.insta360one2.camera;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.util.SharedPreferenceUtils;
import com.melsatra.insta360one2.camera.check.One2CameraCheck;
import com.melsatra.insta360one2.event.CameraCheckStatusChangeEvent;
import com.melsatra.insta360one2.event.CameraOperationFailEvent;
import com.melsatra.insta360one2.event.CameraStatusChangeEvent;
import com.melsatra.insta360one2.event.CameraStopCaptureWithoutListenerEvent;
import com.melsatra.insta360one2.event.CameraStorageSpaceChangeEvent;
import com.melsatra.insta360one2.event.CameraStorageStateChangeEvent;
import com.melsatra.insta360one2.utils.BleRemoteFirmwareVersionUtils;
import com.melsatra.onecamera.InfoUpdateListener;
import com.melsatra.onecamera.OneCallbacks;
import com.melsatra.onecamera.OneCamera;
import com.melsatra.onecamera.Options;
import com.melsatra.onecamera.PhotoOptions;
import com.melsatra.onecamera.cameranotification.BTPeripheral;
import com.melsatra.onecamera.camerarequest.TimelapseOptionsInfo;
import com.melsatra.onecamera.cameraresponse.CameraCaptureStatus;
import com.melsatra.onecamera.cameraresponse.FileInfo;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Wraps a OneCamera and keeps the last values reported by the camera. Setters write through
 * mUpdatedCache optimistically and restore the previous value there if the camera rejects the
 * change.
 */
public class One2Camera implements OneCallbacks, One2CameraCheck.IOne2CameraCheckResult {

    private static final Logger sLogger = Logger.getLogger(One2Camera.class);

    // Camera Status
    public enum CameraStatus {
        ABSENT,
        PLUGIN,
        OPENING,
        AUTHORIZATION,
        SYNCING,
        CHECKING,
        READY,
        ERROR,
        CLOSING,
        ;
    }

    private OneCamera mOneCamera = null;

    // Camera Status
    private volatile CameraStatus mCameraStatus = CameraStatus.ABSENT;

    /**
     * Camera-wide options last read from the camera. It is null until then, and getters fall back
     * to defaults.
     */
    private Options mOptionsCache = null;
    /**
     * Per-mode photo options last read from the camera. A missing mode makes getters return their
     * defaults.
     */
    private HashMap<Integer, PhotoOptions> mPhotoOptionsCacheMap = new HashMap<>();
    /**
     * When true, setters fold their change into the pending transaction options instead of sending
     * it. No completion callback is registered, so there is no rollback for those changes.
     */
    private boolean mIsTransaction = false;
    /**
     * Overlay checked by every getter before the camera-reported caches. Keys are per mode where
     * the setting is per mode, e.g. mode 3 gives "3_WHITE_BALANCE". Values are read back with
     * casts, so a key must always hold the same boxed type: Integer for levels and intervals,
     * Boolean for flags.
     */
    private HashMap<String, Object> mUpdatedCache = new HashMap<>();
    private IOne2CameraLiveCallback mOne2CameraLiveCallback = null;
    /**
     * Completion callbacks keyed by the sequence number that the async set call returns. The
     * shared marker interface lets one map hold every callback kind.
     */
    private HashMap<Long, IOne2CameraBaseCallback> mOne2CameraBaseCallbackHashMap = new HashMap<>();

    // Sport Mode
    public boolean getSportModeEnable(int mode) {
        // Overlay first, then the options last reported for this mode, then false.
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

    public void setSportModeLevel(int mode, int level) {
        // Dropped silently unless the camera is ready. Nothing is cached or sent.
        if (!isReady()) {
            return;
        }
        final int modeFinal = mode;
        // The old value must be read before the put below, or the rollback would restore the new
        // value. If nothing was known it is the getter's default of 0, and a failed set leaves
        // that 0 in the overlay, hiding the camera-reported cache.
        final Integer sportModeLevelOld = getSportModeLevel(modeFinal);
        mUpdatedCache.put(modeFinal + "_SPORT_MODE_LEVEL", level);
        if (mIsTransaction) {
            getTransactionPhotoOptions(modeFinal).setPreviewSportLevel(level);
        } else {
            PhotoOptions options = new PhotoOptions();
            options.setPreviewSportLevel(level);
            // Only the changed field is set on a fresh PhotoOptions, so one request carries one
            // setting for this mode.
            long sequence = mOneCamera.setPhotoOptionsAsync(modeFinal, options);
            mOne2CameraBaseCallbackHashMap.put(sequence, new IOne2CameraSetPhotoOptionsCompleteCallback() {
                @Override
                public void onOne2CameraSetPhotoOptionsComplete(int errorCode) {
                    if (errorCode != 0) {
                        sLogger.e("setSportModeLevel fail");
                        // Rollback runs only on a non-zero error code, and only for this one key.
                        mUpdatedCache.put(modeFinal + "_SPORT_MODE_LEVEL", sportModeLevelOld);
                        sendCameraOperationFailEvent(errorCode, "setSportModeLevel fail");
                    }
                }
            });
        }
    }

    public int getSportModeLevel(int mode) {
        // Same lookup order as the other getters. Returns 0 when the mode has no cached options.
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
        Object enable = mUpdatedCache.get(mode + "_PLUGIN_CAPTURE_RAW");
        if (enable != null) {
            return (Boolean) enable;
        }
        PhotoOptions options = mPhotoOptionsCacheMap.get(mode);
        if (options != null) {
            // Any non-zero raw capture type counts as enabled. The setter only ever writes 1 or 0.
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
        // Camera-wide setting, so the key has no mode prefix and the request goes through
        // setOptionsAsync.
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
        // Returns -1 when neither the overlay nor the camera options have a value.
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
        // Posted on the default EventBus. Subscribers get the check object itself through the
        // event field.
        CameraCheckStatusChangeEvent event = new CameraCheckStatusChangeEvent(-101);
        event.mOne2CameraCheck = one2CameraCheck;
        event.setErrorCode(0);
        EventBus.getDefault().post(event);
    }

    /**
     * Used by every setter rollback. The error code from the camera is passed through unchanged.
     */
    private void sendCameraOperationFailEvent(int errorCode, String errorText) {
        CameraOperationFailEvent event = new CameraOperationFailEvent(-115);
        event.setErrorText(errorText);
        event.setErrorCode(errorCode);
        EventBus.getDefault().post(event);
    }

    /**
     * Carries no payload beyond error code 0.
     */
    private void sendCameraStopCaptureWithoutListenerEvent() {
        CameraStopCaptureWithoutListenerEvent event = new CameraStopCaptureWithoutListenerEvent(-121);
        event.setErrorCode(0);
        EventBus.getDefault().post(event);
    }

    // endregion

    // region Changing Camera Status

    private synchronized void changeCameraStatus(CameraStatus status) {
        changeCameraStatus(status, 0);
    }

    /**
     * Synchronized so that status changes are applied and announced one at a time. On READY,
     * firmware version, serial and remote info are saved first, so subscribers to the status event
     * can already read them.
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
        // The old status is captured before the overwrite so the event can report the transition.
        CameraStatus oldCameraStatus = this.mCameraStatus;
        this.mCameraStatus = cameraStatus;
        CameraStatusChangeEvent event = new CameraStatusChangeEvent(-100);
        event.setErrorCode(errorCode);
        event.setOldCameraStatus(oldCameraStatus);
        EventBus.getDefault().post(event);
    }

    // endregion

    // region Camera Type

    public static String getCameraTypeForExtraData() {
        // A fixed string, the same for every instance.
        return "Insta360 One2";
    }

    /**
     * A fixed stream name, the same for every instance.
     */
    public static String getUSBStreamName() {
        return "usb://.insv";
    }

    /**
     * The path is the same for every camera instance.
     */
    public String getFirmwareUploadPath() {
        return "/upload_fw";
    }

    // endregion

    // region Ignored Callback

    @Override
    public void onPhotoCaptured(int errorCode, String uri) {
    }

    /**
     * Received from OneCallbacks and ignored here.
     */
    @Override
    public void onUsbSpeedTest(String result) {
    }

    // endregion

    // region Weak Reference

    private static class UpdateCameraStorageStatusCallback implements IOne2CameraGetOptionsCompleteCallback {

        /**
         * Held weakly so that a pending storage request does not keep the camera object alive. A
         * late reply after collection is dropped.
         */
        private WeakReference<One2Camera> mWeakOne2Camera;

        private UpdateCameraStorageStatusCallback(One2Camera one2Camera) {
            mWeakOne2Camera = new WeakReference<>(one2Camera);
        }

        @Override
        public void onOne2CameraGetOptionsComplete(int errorCode, Options options) {
            // On error, nothing in the cache changes and no event is posted.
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
            // The old state is read above before this overwrite. Without that order the change
            // check would compare against the new state.
            updatedCache.put("STORAGE_CARD_STATE", newSdCardState);
            // The state event fires only on an actual change. The space event below is posted on
            // every successful reply.
            if (oldSdCardState != newSdCardState) {
                EventBus.getDefault().post(new CameraStorageStateChangeEvent(-113));
            }
            // card states 1, 3 and 5 report no usable space
            if (options.getStorageCardState() == 1
                    || options.getStorageCardState() == 3
                    || options.getStorageCardState() == 5) {
                // For card states 1, 3 and 5, the space and remaining counts are stored as long
                // zeros instead of the camera's figures.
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
            EventBus.getDefault().post(new CameraStorageSpaceChangeEvent(-119));
        }
    }

    // endregion

    // region Callback Interface

    public interface IOne2CameraAsyncOperationCallback extends IOne2CameraBaseCallback {
        /**
         * The error code is 0 on success, matching the check used by the internal callbacks.
         */
        void onResult(int errorCode);
    }

    public interface IOne2CameraStatusChangeCallback {
        void onOne2CameraStatusChange();
    }

    /**
     * Default no-op bodies let a caller implement only the results it needs.
     */
    public interface IOne2CameraFileOperationResultCallback {
        default void onOne2CameraGetFiles(int errorCode, List<String> fileUrls){}
        default void onOne2CameraGetFileInfos(int errorCode, List<FileInfo> fileInfos){}
        default void onOne2CameraDeleteFiles(int errorCode){}
        default void onOne2CameraGetFileExtra(int errorCode, byte[] extraBytes){}
        default void onOne2CameraSetFileExtra(int errorCode){}
    }

    public interface IOne2CameraSetWifiCountryCodeCallback extends IOne2CameraBaseCallback {
        void onResult(int errorCode);
    }

    public interface IOne2CameraCalibrateGyroCallback extends IOne2CameraBaseCallback {
        void onOne2CameraCalibrateGyroResult(int errorCode);
    }

    public interface IOne2CameraLiveCallback {
        void onLiveFinished(int errorCode);
        void onLivePushed();
        void onLiveTimeChanged(long timeInSec);
    }

    public interface IOne2CameraFirmwareUpgradeCallback {
        void onOne2CameraFirmwareUpgrade(int errorCode);
    }

    public interface IOne2CameraBleRemoteControlCallback {
        void onBleScanResult(int errorCode, BTPeripheral[] mBTPeripheralArray);
        void onRemoteControlConnected(int errorCode);
        void onRemoteControlDisconnected(BTPeripheral mBTPeripheralArrayRemoteControlCallback);
        void onRemoteDeviceVersionChange(String version);
    }

    public interface IOne2CameraEraseSDCardCallback extends IOne2CameraBaseCallback {
        void onEraseSDCard(int errorCode);
    }

    // endregion

    // region Callback Interface Base

    private interface IOne2CameraBaseCallback {
    }

    // endregion

    // region Callback Interface extends IOne2CameraBaseCallback

    private interface IOne2CameraCheckAuthorizationCompleteCallback extends IOne2CameraBaseCallback {
        /**
         * Private callbacks are registered in the sequence map and stay internal to this class.
         */
        void onOne2CameraCheckAuthorizationCompleteCallback(int errorCode, int authorizationState);
    }

    private interface IOne2CameraGetCameraStateCompleteCallback extends IOne2CameraBaseCallback {
        void onOne2CameraGetCameraStateCompleteCallback(int errorCode, CameraCaptureStatus cameraCaptureStatus);
    }

    private interface IOne2CameraSetTimeLapseOptionsCompleteCallback extends IOne2CameraBaseCallback {
        void onOne2CameraSetTimeLapseOptionsComplete(int errorCode);
    }

    private interface IOne2CameraGetTimeLapseOptionsCompleteCallback extends IOne2CameraBaseCallback {
        void onOne2CameraGetTimeLapseOptionsComplete(int errorCode, TimelapseOptionsInfo timelapseOptionsInfo);
    }

    private interface IOne2CameraGetPhotoOptionsCompleteCallback extends IOne2CameraBaseCallback {
        void onOne2CameraGetPhotoOptionsComplete(int errorCode, PhotoOptions photoOptions);
    }

    private interface IOne2CameraSetPhotoOptionsCompleteCallback extends IOne2CameraBaseCallback {
        void onOne2CameraSetPhotoOptionsComplete(int errorCode);
    }

    private interface IOne2CameraGetOptionsCompleteCallback extends IOne2CameraBaseCallback {
        void onOne2CameraGetOptionsComplete(int errorCode, Options options);
    }

    private interface IOne2CameraSetOptionsCompleteCallback extends IOne2CameraBaseCallback {
        void onOne2CameraSetOptionsComplete(int errorCode);
    }

    /**
     * An inner, non-static class so that it can reach the live callback of this camera.
     */
    private class One2CameraUpdateInfoListener implements InfoUpdateListener {
        @Override
        public void onRecordFpsUpdate(int fps) { // 返回录制的帧率
            sLogger.d("onRecordFpsUpdate fps: " + fps);
        }

        @Override
        public void onLivePushStarted(String pushUrl) { // 返回直播推流地址
            sLogger.d("onLivePushStarted url: " + pushUrl);
            // No live callback may be registered, so the push notice is dropped in that case.
            if (mOne2CameraLiveCallback != null) {
                mOne2CameraLiveCallback.onLivePushed();
            }
        }
    }

    // endregion
}
