package com.melsatra.insta360one2.camera;

import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360one2.camera.check.One2CameraCheck;
import com.melsatra.insta360one2.camera.settings.CameraStreamResolution;
import com.melsatra.insta360one2.camera.settings.CaptureResolution;
import com.melsatra.insta360one2.camera.settings.TimeLapseParams;
import com.melsatra.onecamera.OneCallbacks;
import com.melsatra.onecamera.OneCamera;
import com.melsatra.onecamera.Options;
import com.melsatra.onecamera.PhotoOptions;
import com.melsatra.onecamera.camerarequest.SetTimelapseOptions;
import com.melsatra.onecamera.camerarequest.TimelapseOptionsInfo;
import java.util.HashMap;

/**
 * Wraps a OneCamera and keeps an optimistic view of its settings: each setter records the new
 * value in mUpdatedCache at once, so getters return it before the camera confirms. A failed
 * request puts back the value read just before the change.
 */
public class One2Camera implements OneCallbacks, One2CameraCheck.IOne2CameraCheckResult {
    private static final Logger sLogger = Logger.getLogger(One2Camera.class);

    private TimelapseOptionsInfo mTimelapseOptionsInfoPhoto;
    private TimelapseOptionsInfo mTimelapseOptionsInfoVideo;
    private OneCamera mOneCamera = null;
    private Options mOptionsCache = null;
    /**
     * Last PhotoOptions known per funcMode. Exposure, ISO, shutter, ISO limit and EV getters fall
     * back to it when mUpdatedCache has no entry.
     */
    private HashMap<Integer, PhotoOptions> mPhotoOptionsCacheMap = new HashMap<>();
    private boolean mIsTransaction = false;
    private Options mTransactionOptions = null;
    private HashMap<Integer, PhotoOptions> mTransactionPhotoOptionsMap = new HashMap<>();
    /**
     * Values written by setters and not yet replaced, keyed by setting name, or by funcMode plus
     * setting name. Getters cast entries back to Integer, Double, Boolean or the settings type, so
     * each key must always be stored with the same type.
     */
    private HashMap<String, Object> mUpdatedCache = new HashMap<>();
    /**
     * Pending async requests keyed by the request id that OneCamera returns. An entry may hold a
     * null callback, because openWifi and closeWifi store whatever they are given.
     */
    private HashMap<Long, IOne2CameraBaseCallback> mOne2CameraBaseCallbackHashMap = new HashMap<>();

    public interface IOne2CameraAsyncOperationCallback extends IOne2CameraBaseCallback {
        /**
         * 开启/关闭 WiFi 结果
         * @param errorCode 错误码, 0 代表成功
         */
        void onResult(int errorCode);
    }

    public interface IOne2CameraSetWifiCountryCodeCallback extends IOne2CameraBaseCallback {
        /**
         * 设置 WiFi 国家地区代码结果
         * @param errorCode 错误码, 0 代表成功
         */
        void onResult(int errorCode);
    }

    private interface IOne2CameraSetOptionsCompleteCallback extends IOne2CameraBaseCallback {
        /**
         * 设置 Options 完成
         * @param errorCode 错误码, 0 代表成功
         */
        void onOne2CameraSetOptionsComplete(int errorCode);
    }

    private interface IOne2CameraSetPhotoOptionsCompleteCallback extends IOne2CameraBaseCallback {
        /**
         * 设置 PhotoOptions 完成
         * @param errorCode 错误码, 0 代表成功
         */
        void onOne2CameraSetPhotoOptionsComplete(int errorCode);
    }

    private interface IOne2CameraSetTimeLapseOptionsCompleteCallback extends IOne2CameraBaseCallback {
        /**
         * 设置 TimelapseOptions 完成
         * @param errorCode 错误码, 0 代表成功
         */
        void onOne2CameraSetTimeLapseOptionsComplete(int errorCode);
    }

    /**
     * This is gated on isUsbAttached rather than isReady. It always sends at once, even inside a
     * transaction, and records nothing in mUpdatedCache.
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
     * Calling this while a transaction is already open drops every change collected so far, but
     * leaves mUpdatedCache holding those values.
     */
    public void beginOptionsTransaction() {
        if (!isReady()) {
            return;
        }

        mIsTransaction = true;
        mTransactionOptions = null;
        mTransactionPhotoOptionsMap.clear();
    }

    public void commitOptionsTransaction() {
        // If the camera is not ready, the transaction stays open and its collected changes are
        // kept for a later commit.
        if (!isReady() || !mIsTransaction) return;

        // No Options request is sent when only photo options were set in the transaction.
        if (mTransactionOptions != null) {
            long requestId = mOneCamera.setOptionsAsync(mTransactionOptions);
            mOne2CameraBaseCallbackHashMap.put(requestId, new IOne2CameraSetOptionsCompleteCallback() {
                @Override
                public void onOne2CameraSetOptionsComplete(int errorCode) {
                    sLogger.d("set transaction options result, errorCode: " + errorCode);
                    // Transaction callbacks do not restore individual mUpdatedCache entries. On
                    // failure they call syncCameraOptions instead.
                    if (errorCode != 0) {
                        syncCameraOptions();
                    }
                }
            });
        }

        // Sends one request per funcMode touched in the transaction. Each request carries every
        // field set for that mode.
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

        // Reset only after all requests are sent, so setters called from here on go straight to
        // the camera again.
        mIsTransaction = false;
        mTransactionOptions = null;
        mTransactionPhotoOptionsMap.clear();
    }

    /**
     * Creates the Options lazily, so commit can tell "nothing set" (null) apart from "something
     * set".
     */
    private Options getTransactionOptions() {
        if (mTransactionOptions == null) {
            mTransactionOptions = new Options();
        }
        return mTransactionOptions;
    }

    private PhotoOptions getTransactionPhotoOptions(int funcMode) {
        PhotoOptions photoOptions = mTransactionPhotoOptionsMap.get(funcMode);
        if (photoOptions == null) {
            photoOptions = new PhotoOptions();
            mTransactionPhotoOptionsMap.put(funcMode, photoOptions);
        }
        return photoOptions;
    }

    public void setVideoResolution(final CaptureResolution captureResolution) {
        if (!isReady()) {
            return;
        }

        // The old value must be read before the put below. Otherwise the rollback would restore
        // the new value.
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
     * Matches on width and fps only, and the first enum constant that matches wins. Height is
     * never compared. Returns null when nothing is cached or no constant matches.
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
     * Reads only mOptionsCache. This setting has no entry in mUpdatedCache.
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

    /**
     * Returns 0 when neither a pending value nor cached Options exist.
     */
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
     * Timelapse changes always go out at once, even inside a transaction.
     */
    public void setTimelapseParams(final TimeLapseParams params, final boolean isVideo) {
        if (!isReady()) {
            return;
        }

        // A one-element array holds the old value for the callback. It may be null if nothing was
        // known before.
        final TimeLapseParams[] timeLapseParamsOld = {getTimelapseParams(isVideo)};
        if (isVideo) {
            mUpdatedCache.put("TIMELAPSE_PARAMS_VIDEO", params);
        } else {
            mUpdatedCache.put("TIMELAPSE_PARAMS_PHOTO", params);
        }

        // Duration is in seconds and the interval in milliseconds, copied unchanged into the
        // request.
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
     * Builds a new TimeLapseParams from the last known camera info on every call when no pending
     * value exists. Returns null when neither source is set.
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
     * Keys include funcMode and isVideo, so video and still values are tracked apart. For example,
     * funcMode 3 and isVideo true gives "3_isVideo-true_ISO".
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
            // When isVideo is false, the same values go to both the video and the still exposure
            // options.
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
     * The fallback reads the still exposure option for both video and still, and returns 0 when no
     * PhotoOptions is cached for funcMode.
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
     * Falls back to 800 when nothing is known for funcMode.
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

    /**
     * Stored as a Double, because shutter is put as a double. The default 0.016666… equals 1/60.
     */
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
     * Unlike exposure, the ISO limit key has no isVideo part, so there is one value per funcMode.
     */
    public void setVideoIsoTopLimit(final int funcMode, final int isoTopLimit) {
        if (!isReady()) {
            return;
        }

        // An unboxed int is saved here. The getter never returns null, so the rollback always
        // restores a number.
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
     * EV is sent as the exposure bias. Returns to the cached bias, or to 0, through getExposureEV.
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
     * The old value must be captured before the new one is put, so that a failed request restores
     * the earlier state.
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
}
