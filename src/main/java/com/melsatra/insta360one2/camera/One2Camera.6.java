package com.melsatra.insta360one2.camera;

import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360one2.camera.check.One2CameraCheck;
import com.melsatra.insta360one2.camera.settings.CameraStreamResolution;
import com.melsatra.onecamera.OneCallbacks;
import com.melsatra.onecamera.OneCamera;
import com.melsatra.onecamera.OneLatestIDR;
import com.melsatra.onecamera.Options;
import com.melsatra.onecamera.camerarequest.GetFileExtra;
import com.melsatra.onecamera.camerarequest.GyroOptionIndexRange;
import com.melsatra.onecamera.camerarequest.GyroOptionTimeRange;
import com.melsatra.onecamera.camerarequest.SetFileExtra;
import com.melsatra.onecamera.cameraresponse.FileInfo;
import com.melsatra.onecamera.options.ButtonPressOptions;
import com.melsatra.onecamera.render.RenderMode;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;

/**
 * One2相机
 */
public class One2Camera implements OneCallbacks, One2CameraCheck.IOne2CameraCheckResult {

    private static final Logger sLogger = Logger.getLogger(One2Camera.class);

    public enum CameraStatus {
        ABSENT, //相机被拔出
        PLUGIN, //相机插入
        OPENING, //正在打开
        AUTHORIZATION, //已授权
        SYNCING, //正在同步SDK能力
        CHECKING, //正在检查SDK能力
        /**
         * Most operations on the camera are allowed only in this state.
         */
        READY, //就绪（此时可以操作相机）
        ERROR,//出错
        CLOSING
    }

    /**
     * 预览状态
     */
    public enum PreviewStatus {
        CLOSED,//未开启
        OPENING,//正在开启
        OPENED,//已开启
    }

    public enum CameraWorkingStatus {
        IDLE,
        STARTING,
        WORKING,
        STOPPING
    }

    public enum ConnectMethod {
        NONE,//未连接
        WIFI_AP,//wifi连接
        WIFI_P2P,
        ADAPTER//有线连接
    }

    private OneCamera mOneCamera = null;

    /**
     * 相机当前状态
     */
    private volatile CameraStatus mCameraStatus = CameraStatus.ABSENT;
    private ConnectMethod mConnectMethod = ConnectMethod.NONE;
    private PreviewStatus mPreviewStatus = PreviewStatus.CLOSED;
    private CameraWorkingStatus mCameraWorkingStatus = CameraWorkingStatus.IDLE;

    /**
     * 相机配置缓存
     */
    private Options mOptionsCache = null;
    /**
     * 相机要求的一些预览配置
     */
    private CameraStreamResolution mCameraStreamResolution = null;
    private RenderMode mRenderMode = null;
    private int mAudioCodec = -1;
    private int mPreviewNum = -1;

    /**
     * 相机更新属性缓存
     * 设置时先写入新值，相机返回失败时恢复为旧值
     */
    private HashMap<String, Object> mUpdatedCache = new HashMap<>();

    /**
     * Every method has an empty default, so implementers override only the results they need.
     * errorCode 0 means success.
     */
    public interface IOne2CameraFileOperationResultCallback {
        default void onOne2CameraGetFileInfos(int errorCode, List<FileInfo> fileInfos) {
        }

        default void onOne2CameraGetFiles(int errorCode, List<String> fileUris) {
        }

        default void onOne2CameraDeleteFiles(int errorCode) {
        }

        default void onOne2CameraGetFileExtra(int errorCode, byte[] bytes) {
        }

        default void onOne2CameraSetFileExtra(int errorCode) {
        }
    }

    /**
     * File-operation callbacks are keyed by request id. This map is concurrent, while the settings
     * callback map below is a plain HashMap.
     */
    private ConcurrentHashMap<Long, IOne2CameraFileOperationResultCallback> mOne2CameraFileOperationResultCallbackMap = new ConcurrentHashMap<Long, IOne2CameraFileOperationResultCallback>();
    private HashMap<Long, IOne2CameraBaseCallback> mOne2CameraBaseCallbackHashMap = new HashMap<Long, IOne2CameraBaseCallback>();

    public void getFileGps(final String uri, final IOne2CameraFileOperationResultCallback callback) {
        if (!isReady()) {
            // When not ready, the callback fires synchronously with -14009 and no request is sent.
            // The other file-extra getters do the same.
            callback.onOne2CameraGetFileExtra(-14009, null);
            return;
        }
        GetFileExtra getFileExtra = new GetFileExtra();
        getFileExtra.uri = uri;
        getFileExtra.extra_type = 7;
        getFileExtra.mGyroOptionIndexRange = new GyroOptionIndexRange();
        getFileExtra.mGyroOptionTimeRange = new GyroOptionTimeRange();
        // The id returned by the request keys the callback so the asynchronous result can be
        // routed back to this caller. Only extra_type differs between this and the sibling
        // getters.
        long id = mOneCamera.getFileExtra(getFileExtra);
        mOne2CameraFileOperationResultCallbackMap.put(id, callback);
    }

    public void getFileExtraThumb(final String uri, final IOne2CameraFileOperationResultCallback callback) {
        if (!isReady()) {
            callback.onOne2CameraGetFileExtra(-14009, null);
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
            callback.onOne2CameraGetFileExtra(-14009, null);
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
            callback.onOne2CameraGetFileExtra(-14009, null);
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

    public void getFileGyroData(final long start, final long duration, final String uri, final IOne2CameraFileOperationResultCallback callback) {
        if (!isReady()) {
            callback.onOne2CameraGetFileExtra(-14009, null);
            return;
        }
        GetFileExtra getFileExtra = new GetFileExtra();
        getFileExtra.uri = uri;
        getFileExtra.extra_type = 3;
        // Only the time range is filled in for this request; the index range is not assigned here.
        GyroOptionTimeRange gyroOptionTimeRange = new GyroOptionTimeRange();
        gyroOptionTimeRange.start = start;
        gyroOptionTimeRange.duration = duration;
        getFileExtra.mGyroOptionTimeRange = gyroOptionTimeRange;
        long id = mOneCamera.getFileExtra(getFileExtra);
        mOne2CameraFileOperationResultCallbackMap.put(id, callback);
    }

    public void getFileExtraMetaData(final String uri, final IOne2CameraFileOperationResultCallback callback) {
        if (!isReady()) {
            callback.onOne2CameraGetFileExtra(-14009, null);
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
     * Unlike the getters, this returns without invoking the callback when the camera is not ready,
     * so the caller never hears back.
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

    public boolean isOpened() {
        // This is true for OPENING through ERROR, and false once CLOSING starts.
        return mCameraStatus != CameraStatus.ABSENT && mCameraStatus != CameraStatus.PLUGIN && mCameraStatus != CameraStatus.CLOSING;
    }

    public boolean isUsbAttached() {
        // This is true only from AUTHORIZATION through READY. The offset setters use this looser
        // check, so they can run before READY.
        return mCameraStatus == CameraStatus.AUTHORIZATION || mCameraStatus == CameraStatus.SYNCING || mCameraStatus == CameraStatus.CHECKING || mCameraStatus == CameraStatus.READY;
    }

    public boolean isPlugin() {
        // This stays true while CLOSING.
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
        // The render mode is remembered only when it is actually sent to the camera.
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
        // This needs only a non-null camera, not READY. It clears both the single- and
        // dual-surface bindings.
        if (mOneCamera != null) {
            mOneCamera.setSurface(null);
            mOneCamera.setSurface(null, null);
        }
    }

    public OneLatestIDR getLatestIDRFrame() {
        // This returns null unless the camera is ready and the preview is fully open.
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
        if (!isUsbAttached()) {
            return;
        }
        // Keep the previous entry, possibly null, so the failure callback can restore it. The new
        // value is visible to getMediaOffset() right away, before the camera confirms it.
        final String cache = (String) mUpdatedCache.get("MEDIA_OFFSET");
        mUpdatedCache.put("MEDIA_OFFSET", mediaOffset);

        Options options = new Options();
        options.setMediaOffset(mediaOffset);
        // The request id returned by setOptionsAsync keys the callback, so the completion callback
        // can find the matching callback for that id.
        mOne2CameraBaseCallbackHashMap.put(mOneCamera.setOptionsAsync(options), new IOne2CameraSetOptionsCompleteCallback() {
            @Override
            public void onOne2CameraSetOptionsComplete(int errorCode) {
                if (errorCode == 0) {
                    // The preview offset is updated only after the camera accepts the value. It is
                    // never updated on failure or when preview is false.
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
        // The same optimistic write-then-rollback pattern as setMediaOffset is used here, but
        // without a preview update.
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
        // The same optimistic write-then-rollback pattern as setOriginOffset is used here.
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
     * The host string ends with a colon so getPort() can be appended directly. It is null when
     * there is no connection.
     */
    public String getCameraHost() {
        switch (mConnectMethod) {
            case ADAPTER:
                return "http://127.0.0.1:";
            case WIFI_AP:
                return "http://192.168.42.1:";
            case WIFI_P2P:
                return "http://" + One2CameraDetector.getWifiP2pIp() + ":";
            case NONE:
            default:
                return null;
        }
    }

    public int getPort() {
        switch (mConnectMethod) {
            case ADAPTER:
                // For a wired connection the port is chosen in this order: the cached PORT value,
                // then the live tunnel port once ready, then 8080. The cached value must be an
                // Integer for the unboxing cast.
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
                return 80;
            case NONE:
            default:
                return 80;
        }
    }

    private void setLocalTime(final long localTime, final TimeZone timeZone) {
        if (!isOpened()) {
            return;
        }
        // LOCAL_TIME is read for rollback but not written before the request.
        final Long cache = (Long) mUpdatedCache.get("LOCAL_TIME");

        Options options = new Options();
        options.setLocalTime(localTime);
        // getRawOffset() is in milliseconds and ignores daylight saving. For example, UTC+8 gives
        // 28800000 ms, which is sent as 28800 seconds.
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

    public long getActiveTime() {
        Object activeTimeC = mUpdatedCache.get("ACTIVE_TIME");
        if (activeTimeC != null) {
            return (long) activeTimeC;
        }
        if (mOptionsCache != null) {
            return mOptionsCache.getActiveTime();
        }
        // -1 means neither the cache nor the options hold a value.
        return -1;
    }

    public void setActiveTime(final long activeTime) {
        if (!isOpened()) {
            return;
        }
        // Unlike the other setters, the rollback value is what getActiveTime() returns, not the
        // raw cache entry. After a failure the cache therefore holds an entry even if none existed
        // before, and holds -1 if no options were cached.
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
     * No cache entry and no failure event; the result is only logged.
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

    @Deprecated
    public float[] getCurrentGyroMatrix() {
        // Any exception, including a call before mOneCamera exists, yields null.
        try {
            return mOneCamera.getCurrentGyroMatrix();
        } catch (Exception e) {
            return null;
        }
    }

    public int getTripleClickMode() {
        Object triple_click = mUpdatedCache.get("TRIPLE_CLICK_MODE");
        if (triple_click != null) {
            return (int) triple_click;
        }
        if (mOptionsCache != null) {
            return mOptionsCache.getButtonPressOption().triple_click;
        }
        // -1 means neither the cache nor the options hold a value.
        return -1;
    }

    public void setTripleClickMode(int mode) {
        if (!isReady()) {
            return;
        }
        // This requires READY. Only triple_click is set in the new ButtonPressOptions.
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
        // This defaults to not muted when nothing is known.
        return false;
    }

    public void setMute(boolean mute) {
        if (!isReady()) {
            return;
        }
        // This requires READY. The previous entry is kept for rollback.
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
     * No cache entry and no failure event; the result is only logged. This requires USB attachment
     * rather than READY.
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

    /**
     * This extends the base callback type so it can be stored in mOne2CameraBaseCallbackHashMap.
     */
    private static interface IOne2CameraSetOptionsCompleteCallback extends IOne2CameraBaseCallback {
        void onOne2CameraSetOptionsComplete(int errorCode);
    }
}
