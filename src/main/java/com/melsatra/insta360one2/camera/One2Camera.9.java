package com.melsatra.insta360one2.camera;

import android.os.Handler;
import android.os.Looper;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360one2.camera.check.One2CameraCheck;
import com.melsatra.onecamera.InfoUpdateListener;
import com.melsatra.onecamera.OneCallbacks;
import com.melsatra.onecamera.OneCamera;
import com.melsatra.onecamera.Options;
import com.melsatra.onecamera.PhotoOptions;
import com.melsatra.onecamera.RecordType;
import com.melsatra.onecamera.cameranotification.NotificationCaptureStopped;
import com.melsatra.onecamera.cameranotification.NotificatoinDisconnectedPeripheral;
import com.melsatra.onecamera.cameranotification.NotificatoinDiscoverBTPeripheral;
import com.melsatra.onecamera.cameranotification.NotifyTimelapseState;
import com.melsatra.onecamera.camerarequest.TimelapseOptionsInfo;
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
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Bridges the camera SDK to app listeners. Async requests are tracked by the request id the SDK
 * returns, and notifications from the SDK are turned into cached state plus status-change
 * callbacks.
 */
public class One2Camera implements OneCallbacks, One2CameraCheck.IOne2CameraCheckResult {

    private static final Logger sLogger = Logger.getLogger(One2Camera.class);

    private OneCamera mOneCamera = null;

    /**
     * File operation results are stored by request id and each is delivered once. Every method has
     * an empty default, so implementers override only what they use.
     */
    public interface IOne2CameraFileOperationResultCallback {

        default void onOne2CameraGetFiles(int errorCode, List<String> uriList) {
        }

        default void onOne2CameraSetFileExtra(int errorCode) {
        }

        default void onOne2CameraGetFileExtra(int errorCode, byte[] extraData) {
        }

        default void onOne2CameraDeleteFiles(int errorCode) {
        }

        default void onOne2CameraGetFileInfos(int errorCode, List<FileInfo> fileInfoList) {
        }

    }

    /**
     * Each private callback type matches exactly one reply case in the listener, which casts the
     * stored entry to it.
     */
    private interface IOne2CameraGetOptionsCompleteCallback extends IOne2CameraBaseCallback {
        void onOne2CameraGetOptionsComplete(int errorCode, Options options);
    }

    private interface IOne2CameraSetOptionsCompleteCallback extends IOne2CameraBaseCallback {
        void onOne2CameraSetOptionsComplete(int errorCode);
    }

    private interface IOne2CameraGetPhotoOptionsCompleteCallback extends IOne2CameraBaseCallback {
        void onOne2CameraGetPhotoOptionsComplete(int errorCode, PhotoOptions options);
    }

    private interface IOne2CameraSetPhotoOptionsCompleteCallback extends IOne2CameraBaseCallback {
        void onOne2CameraSetPhotoOptionsComplete(int errorCode);
    }

    private interface IOne2CameraGetTimeLapseOptionsCompleteCallback extends IOne2CameraBaseCallback {
        void onOne2CameraGetTimeLapseOptionsComplete(int errorCode, TimelapseOptionsInfo options);
    }

    private interface IOne2CameraSetTimeLapseOptionsCompleteCallback extends IOne2CameraBaseCallback {
        void onOne2CameraSetTimeLapseOptionsComplete(int errorCode);
    }

    private interface IOne2CameraGetCameraStateCompleteCallback extends IOne2CameraBaseCallback {
        void onOne2CameraGetCameraStateCompleteCallback(int errorCode, CameraCaptureStatus status);
    }

    private interface IOne2CameraCheckAuthorizationCompleteCallback extends IOne2CameraBaseCallback {
        void onOne2CameraCheckAuthorizationCompleteCallback(int errorCode, int state);
    }

    /**
     * Moves from OPENING to OPENED only when a start-stream reply matches mStartStreamingId.
     */
    public enum PreviewStatus {
        CLOSED, OPENING, OPENED,
    }

    private PreviewStatus mPreviewStatus = PreviewStatus.CLOSED;
    /**
     * Request id of the last start-stream request, compared with StartStreamResp.requestID.
     */
    private long mStartStreamingId;

    /**
     * Set when the preview status changes, before the status listener is notified.
     */
    private boolean onPreviewStatusChanged = false;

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

    private CameraWorkingType mCameraWorkingType = CameraWorkingType.IDLE;

    /**
     * Latest interval count from the timelapse notification, updated only while interval shooting.
     */
    private int mIntervalShootingCount = 0;

    /**
     * Filled elsewhere. Remote type and version replies write into it, so it must be non-null
     * before those replies arrive.
     */
    private Options mOptionsCache = null;

    private boolean mIsTimeSynced = false;

    /**
     * Set after a battery update is cached, before the status listener is notified.
     */
    private boolean nOnBatteryLevelChanged = false;

    private boolean mOnInnerRecordStopped = false;
    /**
     * -1 until a camera-side record stop is stored.
     */
    private int mInnerRecordStopErrorCode = -1;

    /**
     * Holds values refreshed by notifications, keyed by name, for example "BATTERY_LEVEL" and
     * "STORAGE_FREE_SPACE".
     */
    private HashMap<String, Object> mUpdatedCache = new HashMap<>();

    private IOne2CameraStatusChangeCallback mOne2CameraCallback = null;

    private IOne2CameraCalibrateGyroCallback mOne2CameraCalibrateGyroCallback = null;

    /**
     * Unlike the base map, file callbacks are kept in a concurrent map. A reply gets the entry and
     * then removes it.
     */
    private ConcurrentHashMap<Long, IOne2CameraFileOperationResultCallback> mOne2CameraFileOperationResultCallbackMap = new ConcurrentHashMap<>();

    /**
     * Maps an async request id to the callback awaiting its reply. Each reply case removes its
     * entry and casts it to the interface that case expects, so a request must be stored with the
     * callback type its reply case casts to, or the cast throws.
     */
    private HashMap<Long, IOne2CameraBaseCallback> mOne2CameraBaseCallbackHashMap = new HashMap<>();

    private IOne2CameraFirmwareUpgradeCallback mOne2CameraFirmwareUpgradeCallback = null;

    private IOne2CameraBleRemoteControlCallback mOne2CameraBleRemoteControlCallback = null;

    private IOne2CameraEraseSDCardCallback mOne2CameraEraseSDCardCallback = null;

    /**
     * Posts to the main looper. The BLE scan and connect timeout runnables are removed through it
     * when their notification arrives.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    private class One2CameraUpdateInfoListener implements InfoUpdateListener {

        /**
         * Routes each camera notification by its type code. Replies to earlier async requests are
         * matched to their callbacks by request id, and replies with no matching entry are
         * dropped.
         */
        @Override
        public void onCameraInfoNotify(int i, int i1, Object o) {
            sLogger.d("onCameraInfoNotify, type: " + i + ", error: " + i1 + ", objClass: " + (o == null ? "null" : o.getClass().getName()));

            // While USB is detached every notification is ignored, so callbacks still waiting in
            // the request maps are never called or removed.
            if (!One2Camera.this.isUsbAttached()) {
                return;
            }
            // i is the notification type code, i1 its error code.
            switch (i) {
                case 2:
                    sLogger.d("Response: BATTERY_UPDATE");
                    // The options arrive later as a GET_OPTIONS response matched by request id.
                    mOne2CameraBaseCallbackHashMap.put(mOneCamera.getAllOptionsAsync(), new IOne2CameraGetOptionsCompleteCallback() {
                        @Override
                        public void onOne2CameraGetOptionsComplete(int errorCode, Options options) {
                            if (errorCode == 0) {
                                // The level is cached and the flag set before listeners are told,
                                // so the callback can read both.
                                mUpdatedCache.put("BATTERY_LEVEL", options.getBatteryStatusBatteryLevel());
                                One2Camera.this.nOnBatteryLevelChanged = true;
                                if (One2Camera.this.mOne2CameraCallback != null) {
                                    One2Camera.this.mOne2CameraCallback.onOne2CameraStatusChange();
                                }
                            }
                        }
                    });
                    break;
                case 5:
                case 6:
                    sLogger.d("Response: STORAGE_UPDATE, type: " + i + ", error: " + i1);
                    // Types 5 and 6 both trigger a full options re-read to refresh the storage
                    // status.
                    mOne2CameraBaseCallbackHashMap.put(mOneCamera.getAllOptionsAsync(), new UpdateCameraStorageStatusCallback(One2Camera.this));
                    break;
                case 77:
                    sLogger.d("Response: CAMERA_STATUS_NOTIFY, type: " + i + ", error: " + i1);
                    if (i1 == 0) {
                        // o is cast only when i1 is 0. For other errors the status is neither read
                        // nor applied.
                        CameraCaptureStatus state = (CameraCaptureStatus) o;
                        sLogger.d("state: " + state.state + ", capture_time: " + state.capture_time);
                        // In state 8 all options are re-read before the capture status is applied,
                        // so any listener reacting to the status can use the refreshed options.
                        if (state.state == 8) {
                            One2Camera.this.syncCameraOptions();
                        }
                        One2Camera.this.syncCameraCaptureStatus(state);
                    }
                    break;
                case 12:
                    sLogger.d("Response: BT_DISCOVER_PERIPHERAL, type: " + i + ", error: " + i1);
                    NotificatoinDiscoverBTPeripheral response = (NotificatoinDiscoverBTPeripheral) o;
                    if (mOne2CameraBleRemoteControlCallback != null) {
                        mOne2CameraBleRemoteControlCallback.onBleScanResult(0, response.peripherals);
                    }
                    // A scan result cancels the scan timeout. A failed scan (type 73 with a
                    // non-zero error) cancels it too.
                    mHandler.removeCallbacks(mScanBleRemoteControlTimeoutRunnable);
                    break;
                case 13:
                    sLogger.d("Response: BT_CONNECTED_TO_PERIPHERAL, type: " + i + ", error: " + i1);
                    // The options arrive later as a GET_OPTIONS response matched by request id.
                    mOne2CameraBaseCallbackHashMap.put(mOneCamera.getOptionsAsync(Arrays.asList(new String[]{"bt_remote_type"})), new IOne2CameraGetOptionsCompleteCallback() {
                        @Override
                        public void onOne2CameraGetOptionsComplete(int errorCode, Options options) {
                            if (errorCode == 0) {
                                // mOptionsCache starts as null and must already hold options by
                                // the time a remote connects, or this line throws.
                                mOptionsCache.setRemoteType(options.getRemoteType());
                            }
                            // The connection is reported with 0 even when reading the remote type
                            // failed. Only the cache update depends on errorCode.
                            if (mOne2CameraBleRemoteControlCallback != null) {
                                mOne2CameraBleRemoteControlCallback.onRemoteControlConnected(0);
                            }
                        }
                    });
                    // The connect timeout is cancelled as soon as the connect notification
                    // arrives, before the options reply comes back.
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
                case 50:
                    sLogger.d("Response: START_LIVE_STREAM");
                    StartStreamResp rsp = (StartStreamResp) o;
                    // Only the reply to the most recent start request counts. Replies to older
                    // requests are logged and otherwise ignored.
                    if (mStartStreamingId == rsp.requestID) {
                        sLogger.d("start stream id is matched");
                        // Set once on the first matched stream start; nothing in this listener
                        // clears it again.
                        if (!mIsTimeSynced) {
                            mIsTimeSynced = true;
                        }
                        // Only OPENING moves to OPENED. A reply that arrives while the preview is
                        // CLOSED or already OPENED changes nothing and notifies no one.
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
                case 8:
                    sLogger.d("Response: RECORD_STOPPED, type: " + i + ", error: " + i1);
                    NotificationCaptureStopped resp = (NotificationCaptureStopped) o;
                    // Only recording types react to a camera-side stop. Photo and interval work
                    // types ignore this notification.
                    if (isCameraWorking() &&
                            (mCameraWorkingType == CameraWorkingType.NORMAL_RECORD
                                    || mCameraWorkingType == CameraWorkingType.TIMELAPSE_RECORD
                                    || mCameraWorkingType == CameraWorkingType.BULLET_TIME
                                    || mCameraWorkingType == CameraWorkingType.HDR_RECORD)) {
                        // The stop flag and its error code are kept only when a status listener is
                        // set. onRecordError runs either way, with -14047 and the stopped video's
                        // uri.
                        if (One2Camera.this.mOne2CameraCallback != null) {
                            mOnInnerRecordStopped = true;
                            mInnerRecordStopErrorCode = resp.err_code;
                        }
                        // The error is reported with the uri of the stopped video, so resp.mVideo
                        // must be present.
                        onRecordError(-14047, RecordType.Camera, resp.mVideo.uri);
                    }
                    break;
                case 0:
                    sLogger.d("Response: FIRMWARE_UPGRADE_COMPLETE, type: " + i + ", error: " + i1);
                    if (mOne2CameraFirmwareUpgradeCallback != null) {
                        mOne2CameraFirmwareUpgradeCallback.onOne2CameraFirmwareUpgrade(i1);
                    }
                    break;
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
                    IOne2CameraGetOptionsCompleteCallback iOne2CameraGetOptionsCompleteCallback = (IOne2CameraGetOptionsCompleteCallback)
                            mOne2CameraBaseCallbackHashMap.remove(resp1.requestID);
                    if (iOne2CameraGetOptionsCompleteCallback != null) {
                        // The errorCode given here is always 0; the notification's own error code
                        // i1 is only logged on this path.
                        iOne2CameraGetOptionsCompleteCallback.onOne2CameraGetOptionsComplete(0, resp1.result);
                    }
                    break;
                case 53:
                    sLogger.d("Response: SET_OPTIONS, type: " + i + ", error: " + i1);
                    SetOptionsResp resp2 = (SetOptionsResp) o;
                    IOne2CameraSetOptionsCompleteCallback iOne2CameraSetOptionsCompleteCallback = (IOne2CameraSetOptionsCompleteCallback)
                            mOne2CameraBaseCallbackHashMap.remove(resp2.requestID);
                    if (iOne2CameraSetOptionsCompleteCallback != null) {
                        // The response's result field is passed on as the error code.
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
                case 73:
                    sLogger.d("Response: SCAN_BT, type: " + i + ", error: " + i1);
                    // A successful scan reply does nothing here. Results arrive later as type 12.
                    if (i1 != 0) {
                        if (mOne2CameraBleRemoteControlCallback != null) {
                            mOne2CameraBleRemoteControlCallback.onBleScanResult(i1, null);
                        }
                        mHandler.removeCallbacks(mScanBleRemoteControlTimeoutRunnable);
                    }
                    break;
                case 57:
                    GetFileExtraResp getFileExtraResp = (GetFileExtraResp) o;
                    sLogger.d("Response: GET_FILE_EXTRA, type: " + i + ", error: " + i1);
                    // The entry is removed even when no callback is found, so a request id is
                    // served at most once.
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
                case 58:
                    DeleteFilesResp deleteFilesResp = (DeleteFilesResp) o;
                    sLogger.d("Response: DELETE_FILE_LIST, type: " + i + ", error: " + i1);
                    IOne2CameraFileOperationResultCallback callback3 = mOne2CameraFileOperationResultCallbackMap.get(deleteFilesResp.requestID);
                    mOne2CameraFileOperationResultCallbackMap.remove(deleteFilesResp.requestID);
                    if (callback3 != null) {
                        callback3.onOne2CameraDeleteFiles(i1);
                    }
                    // Storage status is re-read after every delete, whether or not it succeeded.
                    mOne2CameraBaseCallbackHashMap.put(mOneCamera.getAllOptionsAsync(), new UpdateCameraStorageStatusCallback(One2Camera.this));
                    break;
                case 59:
                    GetFileListResp getFileListResp = (GetFileListResp) o;
                    // Logging the list size requires mUriList to be non-null.
                    sLogger.d("Response: GET_FILE_LIST, type: " + i + ", error: " + i1 + ", file list size: " + getFileListResp.mUriList.size());
                    IOne2CameraFileOperationResultCallback callback4 = mOne2CameraFileOperationResultCallbackMap.get(getFileListResp.requestID);
                    mOne2CameraFileOperationResultCallbackMap.remove(getFileListResp.requestID);
                    if (callback4 != null) {
                        callback4.onOne2CameraGetFiles(i1, getFileListResp.mUriList);
                    }
                    break;
                case 76:
                    GetFileInfoListResp getFileInfoListResp = (GetFileInfoListResp) o;
                    // Logging the list size requires mFileInfoList to be non-null.
                    sLogger.d("Response: GET_FILEINFO_LIST, type: " + i + ", error: " + i1 + ", file info list size: " + getFileInfoListResp.mFileInfoList.size());
                    IOne2CameraFileOperationResultCallback callback5 = mOne2CameraFileOperationResultCallbackMap.get(getFileInfoListResp.requestID);
                    mOne2CameraFileOperationResultCallbackMap.remove(getFileInfoListResp.requestID);
                    if (callback5 != null) {
                        callback5.onOne2CameraGetFileInfos(i1, getFileInfoListResp.mFileInfoList);
                    }
                    break;
                case 17:
                    // The options arrive later as a GET_OPTIONS response matched by request id.
                    mOne2CameraBaseCallbackHashMap.put(mOneCamera.getOptionsAsync(Arrays.asList(new String[]{"bt_remote_version"})), new IOne2CameraGetOptionsCompleteCallback() {
                        @Override
                        public void onOne2CameraGetOptionsComplete(int errorCode, Options options) {
                            if (errorCode == 0) {
                                // The version is cached and reported only on success. A failed
                                // read notifies no one.
                                mOptionsCache.setRemoteVersion(options.getRemoteVersion());
                                if (mOne2CameraBleRemoteControlCallback != null) {
                                    mOne2CameraBleRemoteControlCallback.onRemoteDeviceVersionChange(mOptionsCache.getRemoteVersion());
                                }
                            }
                        }
                    });
                    break;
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
                case 81:
                    sLogger.d("Response: NOTIFY_TIMELAPSE_STATUS_UPDATE, type: " + i + ", error: " + i1);
                    NotifyTimelapseState notifyTimelapseState = (NotifyTimelapseState) o;
                    // Counts are taken only during interval shooting, and notifications in any
                    // other mode are dropped.
                    if (isIntervalShooting()) {
                        mIntervalShootingCount = notifyTimelapseState.getInterval_count();
                        if (One2Camera.this.mOne2CameraCallback != null) {
                            One2Camera.this.mOne2CameraCallback.onOne2CameraStatusChange();
                        }
                    }
                    break;
                case 61:
                    sLogger.d("Response: GET_TIMELAPSE_OPTIONS, type: " + i + ", error: " + i1);
                    GetTimelapseOptionsResp resp6 = (GetTimelapseOptionsResp) o;
                    IOne2CameraGetTimeLapseOptionsCompleteCallback iOne2CameraGetTimeLapseOptionsCompleteCallback = (IOne2CameraGetTimeLapseOptionsCompleteCallback)
                            mOne2CameraBaseCallbackHashMap.remove(resp6.requestID);
                    if (iOne2CameraGetTimeLapseOptionsCompleteCallback != null) {
                        // As with GET_OPTIONS, the callback always receives 0 here, whatever i1
                        // is.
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
                case 70:
                    sLogger.d("Response: CLOSE_CAMERA_WIFI, type: " + i + ", error: " + i1);
                    CloseCameraWifiResp resp8 = (CloseCameraWifiResp) o;
                    // Wifi open and close replies are matched by getRequestID() and report
                    // getErrorCode().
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
                case 64:
                    sLogger.d("Response: ERASE_SD_CARD, type: " + i + ", error: " + i1);
                    // The erase listener is called only after this options reply arrives, with the
                    // erase notification's own code i1 rather than the options error code.
                    mOne2CameraBaseCallbackHashMap.put(mOneCamera.getAllOptionsAsync(), new IOne2CameraGetOptionsCompleteCallback() {
                        @Override
                        public void onOne2CameraGetOptionsComplete(int errorCode, Options options) {
                            if (errorCode == 0) {
                                // Free space is refreshed only if reading the options succeeded.
                                // The erase result is still reported either way.
                                mUpdatedCache.put("STORAGE_FREE_SPACE", options.getStorageFreeSpace());
                            }
                            if (mOne2CameraEraseSDCardCallback != null) {
                                // i1 is captured from the enclosing notification, not taken from
                                // the options reply.
                                mOne2CameraEraseSDCardCallback.onEraseSDCard(i1);
                            }
                        }
                    });
                    break;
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

    /**
     * Result callback for requests that report only an error code, such as opening and closing
     * camera wifi.
     */
    public interface IOne2CameraAsyncOperationCallback extends IOne2CameraBaseCallback {
        void onResult(int errorCode);
    }

}
