package com.melsatra.insta360one2.camera.ui;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.melsatra.algorithm.Offset;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils;
import com.melsatra.insta360.frameworks.util.SharedPreferenceUtils;
import com.melsatra.insta360one2.R;
import com.melsatra.insta360one2.camera.One2Camera;
import com.melsatra.insta360one2.camera.settings.CameraStreamResolution;
import com.melsatra.insta360one2.camera.settings.CaptureResolution;
import com.melsatra.insta360one2.camera.settings.CaptureSetting;
import com.melsatra.insta360one2.camera.settings.EVInterval;
import com.melsatra.insta360one2.camera.settings.Exposure;
import com.melsatra.insta360one2.camera.settings.Interval;
import com.melsatra.insta360one2.camera.settings.Mode;
import com.melsatra.insta360one2.camera.settings.Shutter;
import com.melsatra.insta360one2.camera.settings.ShutterMode;
import com.melsatra.insta360one2.camera.settings.TimeLapseParams;
import com.melsatra.insta360one2.camera.settings.WB;
import com.melsatra.insta360one2.camera.utils.CaptureSettingUtils;
import com.melsatra.insta360one2.model.work.FileManager;
import com.melsatra.insta360one2.utils.FirmwareVersionUtils;
import com.melsatra.onecamera.render.RenderMode;

/**
 * Keeps the camera preview stream, the cached capture settings and the mode radio buttons in line
 * with the camera's state and the selected capture mode.
 */
public class CaptureActivity extends FrameworksActivity implements One2Camera.IOne2CameraStatusChangeCallback, FileManager.IOneWorkUpdateListener {

    public enum CaptureMode {
        CAPTURE,
        RECORD,
        LIVE,
        LIVE_ANIMATION
    }

    private static final Logger sLogger = Logger.getLogger(CaptureActivity.class);

    private RadioGroup mCaptureModeRadioGroup;
    private RadioButton mCaptureModeCapture;
    private RadioButton mCaptureModeRecord;
    private RadioButton mCaptureMode360Live;
    private RadioButton mCaptureModeLive;

    /**
     * While true, the preview is kept closed whatever the capture mode is.
     */
    boolean mIsShowFirmwareUpdateDialog;
    private CaptureMode mCaptureMode;
    /**
     * Together with mIsNeedRestartRecord, this decides whether recording gets its full-resolution
     * stream and one preview.
     */
    private boolean mIsClickRecord;
    private boolean mIsNeedRestartRecord;

    /**
     * Returns true only when this call closed or (re)opened the preview, and false when the camera
     * isn't READY or nothing had to change. The firmware dialog check comes first, then the live
     * check, then the stream parameters.
     */
    final boolean updatePreviewStreamStatus() {
        sLogger.d("updatePreviewStreamStatus");
        if (One2Camera.getInstance().getCameraStatus() == One2Camera.CameraStatus.READY) {
            if (mIsShowFirmwareUpdateDialog) {
                if (One2Camera.getInstance().getPreviewStatus() != One2Camera.PreviewStatus.CLOSED) {
                    One2Camera.getInstance().closePreviewStream();
                    return true;
                } else {
                    return false;
                }
            } else {
                // Live modes need isCanLive(); without it the preview is closed instead of opened.
                if ((mCaptureMode == CaptureMode.LIVE || mCaptureMode == CaptureMode.LIVE_ANIMATION) && !isCanLive()) {
                    if (One2Camera.getInstance().getPreviewStatus() != One2Camera.PreviewStatus.CLOSED) {
                        One2Camera.getInstance().closePreviewStream();
                        return true;
                    } else {
                        return false;
                    }
                } else {
                    if (One2Camera.getInstance().getPreviewStatus() == One2Camera.PreviewStatus.CLOSED) {
                        // The live flag is true only for LIVE, not LIVE_ANIMATION. The dual-stream
                        // flag follows from the first stream resolution.
                        One2Camera.getInstance().openPreviewStream(getFirstCameraStreamResolution(),
                                getSecondCameraStreamResolution(),
                                CaptureSettingUtils.getAudioCodec(mCaptureMode, One2Camera.getInstance().getStorageCardState()),
                                CaptureSettingUtils.getRenderMode(mCaptureMode), mCaptureMode == CaptureMode.LIVE,
                                getPreviewNum(), isDualStream(getFirstCameraStreamResolution()), getOffsetForPlay());
                        return true;
                    } else {
                        CameraStreamResolution resolution = getFirstCameraStreamResolution();
                        RenderMode renderMode = CaptureSettingUtils.getRenderMode(mCaptureMode);
                        int previewNum = getPreviewNum();
                        int audioCodec = CaptureSettingUtils.getAudioCodec(mCaptureMode, One2Camera.getInstance().getStorageCardState());
                        // Only these four values force a reopen. A change in just the second
                        // stream resolution, live flag or offset leaves the open stream as it is.
                        // Resolutions are enum constants, so != compares identity.
                        if (resolution != One2Camera.getInstance().getCameraStreamResolution()
                                || audioCodec != One2Camera.getInstance().getAudioCodec()
                                || previewNum != One2Camera.getInstance().getPreviewNum()
                                || !renderMode.equals(One2Camera.getInstance().getRenderMode())) {
                            // The stream is closed and opened again with the new values; it isn't
                            // updated in place.
                            One2Camera.getInstance().closePreviewStream();
                            One2Camera.getInstance().openPreviewStream(resolution,
                                    getSecondCameraStreamResolution(),
                                    audioCodec,
                                    renderMode, mCaptureMode == CaptureMode.LIVE,
                                    previewNum, isDualStream(resolution), getOffsetForPlay());
                            return true;
                        } else {
                            return false;
                        }
                    }
                }
            }
        } else {
            return false;
        }
    }

    /**
     * Closes an open stream first, so the next step always rebuilds it, even with unchanged
     * parameters. Nothing reopens if the camera isn't READY or the preview is blocked.
     */
    private void resetPreviewStream() {
        sLogger.d("resetPreviewStream");
        if (One2Camera.getInstance().getPreviewStatus() != One2Camera.PreviewStatus.CLOSED) {
            One2Camera.getInstance().closePreviewStream();
        }
        updatePreviewStreamStatus();
    }

    /**
     * Reads settings back from the camera into the app cache. A busy camera always overrides the
     * mode. An idle camera is read only when force is true.
     */
    private void syncCameraSettingsIfNeed(boolean force) {
        if (One2Camera.getInstance().getCameraStatus() != One2Camera.CameraStatus.READY) {
            return;
        }

        // Working types not listed here leave mCaptureMode unchanged.
        if (One2Camera.getInstance().getCameraWorkingStatus() != One2Camera.CameraWorkingStatus.IDLE) {
            switch (One2Camera.getInstance().getCameraWorkingType()) {
                case INTERVAL_SHOOTING:
                    mCaptureMode = CaptureMode.CAPTURE;
                    CaptureSettingUtils.setMode(mCaptureMode, Mode.INTERVAL);
                    break;
                case NORMAL_RECORD:
                    mCaptureMode = CaptureMode.RECORD;
                    CaptureSettingUtils.setMode(mCaptureMode, Mode.RECORD_NORMAL);
                    break;
                case TIMELAPSE_RECORD:
                    mCaptureMode = CaptureMode.RECORD;
                    CaptureSettingUtils.setMode(mCaptureMode, Mode.TIMELAPSE);
                    break;
                case BULLET_TIME:
                    mCaptureMode = CaptureMode.RECORD;
                    CaptureSettingUtils.setMode(mCaptureMode, Mode.BULLETTIME);
                    break;
                case HDR_RECORD:
                    mCaptureMode = CaptureMode.RECORD;
                    CaptureSettingUtils.setMode(mCaptureMode, Mode.HDR_RECORD);
                    break;
            }
        }

        if (One2Camera.getInstance().getCameraWorkingStatus() == One2Camera.CameraWorkingStatus.IDLE && !force) {
            return;
        }

        if (One2Camera.getInstance().getCameraWorkingStatus() == One2Camera.CameraWorkingStatus.IDLE) {
            // false selects the photo sub mode and true the video one. Both tabs are refreshed,
            // not only the current one.
            CaptureSettingUtils.setMode(CaptureMode.CAPTURE, Mode.getMode(One2Camera.getInstance().getSubPhotoMode(), false));
            CaptureSettingUtils.setMode(CaptureMode.RECORD, Mode.getMode(One2Camera.getInstance().getSubVideoMode(), true));
        }

        if (CaptureSettingUtils.getMode(CaptureMode.RECORD) == Mode.HDR_RECORD) {
            // This flag is only ever set here, never cleared.
            SharedPreferenceUtils.setBoolean("capture_setting_user_has_choose_hdr_record_before", true);
        }

        // Every mode is refreshed, not just the current one, so switching tabs later shows camera
        // values.
        Mode[] modes = new Mode[]{Mode.CAPTURE_NORMAL, Mode.HDR_CAPTURE, Mode.INTERVAL, Mode.RECORD_NORMAL, Mode.TIMELAPSE, Mode.BULLETTIME, Mode.HDR_RECORD};
        for (Mode mode : modes) {
            for (CaptureSetting setting : CaptureSettingUtils.getSupportedCaptureSettingList(mode, getLivePlatform())) {
                switch (setting) {
                    case SHUTTER_MODE:
                        // Firmware with sport-mode levels reports a level. Older firmware only has
                        // an on/off flag, mapped to SPORT or AUTO.
                        if (FirmwareVersionUtils.isSupportSportModeLevelVersion()) {
                            CaptureSettingUtils.setShutterMode(mode, ShutterMode.getShutterModeForValue(One2Camera.getInstance().getSportModeLevel(getFuncMode(mode))));
                        } else {
                            if (One2Camera.getInstance().getSportModeEnable(getFuncMode(mode))) {
                                CaptureSettingUtils.setShutterMode(mode, ShutterMode.SPORT);
                            } else {
                                CaptureSettingUtils.setShutterMode(mode, ShutterMode.AUTO);
                            }
                        }
                        break;
                    case RESOLUTION:
                        // Every mode takes the camera's single video resolution, photo modes
                        // included.
                        CaptureSettingUtils.setCaptureResolution(mode, getLivePlatform(), One2Camera.getInstance().getVideoResolution());
                        break;
                    case EXPOSURE:
                        // Photo or video exposure is chosen by the current tab (mCaptureMode), not
                        // by the mode being iterated. In RECORD, even CAPTURE_NORMAL gets the
                        // video value.
                        int exposureMode = 0;
                        switch (mCaptureMode) {
                            case CAPTURE:
                                exposureMode = One2Camera.getInstance().getExposureMode(getFuncMode(mode), false);
                                break;
                            case LIVE:
                            case LIVE_ANIMATION:
                            case RECORD:
                                exposureMode = One2Camera.getInstance().getExposureMode(getFuncMode(mode), true);
                                break;
                        }
                        CaptureSettingUtils.setExposure(mode, Exposure.getExposureForValue(exposureMode));
                        break;
                    case ISO:
                        int iso = 800;
                        switch (mCaptureMode) {
                            case CAPTURE:
                                iso = One2Camera.getInstance().getISO(getFuncMode(mode), false);
                                break;
                            case LIVE:
                            case LIVE_ANIMATION:
                            case RECORD:
                                iso = One2Camera.getInstance().getISO(getFuncMode(mode), true);
                                break;
                        }
                        // The ISO is stored against whatever exposure is cached for this mode at
                        // this point. If EXPOSURE comes later in the supported list, the older
                        // exposure is used. The same applies to SHUTTER, EV and WB below.
                        CaptureSettingUtils.setISO(mode, CaptureSettingUtils.getExposure(mode), iso);
                        break;
                    case ISO_TOP_LIMIT:
                        CaptureSettingUtils.setISOTopLimit(mode, One2Camera.getInstance().getVideoISOTopLimit(getFuncMode(mode)));
                        sLogger.d(One2Camera.getInstance().getVideoISOTopLimit(getFuncMode(mode)) + "");
                        break;
                    case SHUTTER:
                        double shutter = 1 / 60d;
                        switch (mCaptureMode) {
                            case CAPTURE:
                                shutter = One2Camera.getInstance().getShutter(getFuncMode(mode), false);
                                break;
                            case LIVE:
                            case LIVE_ANIMATION:
                            case RECORD:
                                shutter = One2Camera.getInstance().getShutter(getFuncMode(mode), true);
                                break;
                        }
                        CaptureSettingUtils.setShutter(mode, CaptureSettingUtils.getExposure(mode), Shutter.getShutterForValue(shutter));
                        break;
                    case EV:
                        // EV and WB are keyed by exposure, not by mode, so modes sharing an
                        // exposure overwrite each other.
                        CaptureSettingUtils.setEVSetting(CaptureSettingUtils.getExposure(mode), One2Camera.getInstance().getExposureEV(getFuncMode(mode)));
                        break;
                    case EV_INTERVAL:
                        // Uses the same camera EV value as the EV setting, read as an interval
                        // step.
                        CaptureSettingUtils.setEVInterval(mode, EVInterval.getEvIntervalForValue(One2Camera.getInstance().getExposureEV(getFuncMode(mode))));
                        break;
                    case WB:
                        CaptureSettingUtils.setWB(CaptureSettingUtils.getExposure(mode), WB.getWBForValue(One2Camera.getInstance().getWhiteBalance(getFuncMode(mode))));
                        break;
                    case RAW:
                        CaptureSettingUtils.setRawMode(mode, One2Camera.getInstance().isPluginCaptureRaw(getFuncMode(mode)));
                        // the latency is synced along with the raw mode
                        CaptureSettingUtils.setLatency(mode, One2Camera.getInstance().getSelfTimerInterval());
                        break;
                    case LOG:
                        CaptureSettingUtils.setLogMode(mode, One2Camera.getInstance().isPluginRecordLog(getFuncMode(mode)));
                        break;
                    case LATENCY:
                        CaptureSettingUtils.setLatency(mode, One2Camera.getInstance().getSelfTimerInterval());
                        break;
                    case INTERVAL:
                        TimeLapseParams params = null;
                        // false reads the interval-shooting parameters and true the
                        // timelapse-record ones.
                        switch (mode) {
                            case INTERVAL:
                                params = One2Camera.getInstance().getTimelapseParams(false);
                                break;
                            case TIMELAPSE:
                                params = One2Camera.getInstance().getTimelapseParams(true);
                                break;
                        }
                        CaptureSettingUtils.setInterval(mode, Interval.getIntervalForValue(params.mIntervalInMs));
                        break;
                }
            }
        }

        // The radio button is checked after the loop, so it shows a mode that may have been forced
        // from the camera's working type.
        switch (mCaptureMode) {
            case CAPTURE:
                mCaptureModeRadioGroup.check(R.id.capture_mode_capture);
                break;
            case LIVE:
                mCaptureModeRadioGroup.check(R.id.capture_mode_live);
                break;
            case LIVE_ANIMATION:
                mCaptureModeRadioGroup.check(R.id.capture_mode_live_animation);
                break;
            case RECORD:
                mCaptureModeRadioGroup.check(R.id.capture_mode_record);
                break;
        }

        // Only app-side views are refreshed. Nothing is pushed back to the camera from here.
        updateAppSetting();
    }

    private void updateAllSetting() {
        updateAppSetting();
        updateCameraSetting();
    }

    private void updateAppSetting() {
        updateCaptureModeIcon();
        updateBitrate();
        updateStyleFilter();
        updateBeautyFilter();
        updateLogo();
    }

    private void updateCameraSetting() {
        // All option changes below go inside one transaction, so the camera gets them in a single
        // commit.
        One2Camera.getInstance().beginOptionsTransaction();
        updateMode();
        updateCaptureResolution();
        updateExposureAndISOAndShutter();
        updateISOTopLimit();
        updateShutterMode();
        updateEV();
        updateWB();
        updateLOG();
        updateRAW();
        updateInterval();
        One2Camera.getInstance().commitOptionsTransaction();
    }

    /**
     * CAPTURE always uses 1088P. Live maps its capture resolution one-to-one. RECORD gets its
     * chosen resolution only while a normal record is clicked, pending restart or running, and
     * 1088P otherwise. Any unmapped resolution also ends at 1088P.
     */
    private CameraStreamResolution getFirstCameraStreamResolution() {
        if (mCaptureMode == CaptureMode.LIVE || mCaptureMode == CaptureMode.LIVE_ANIMATION) {
            CaptureResolution resolution = CaptureSettingUtils.getCaptureResolution(CaptureSettingUtils.getMode(mCaptureMode), getLivePlatform());
            switch (resolution) {
                case CAPTURE_720P:
                    return CameraStreamResolution.CAMERA_STREAM_720P;
                case CAPTURE_960P:
                    return CameraStreamResolution.CAMERA_STREAM_960P;
                case CAPTURE_1088P:
                    return CameraStreamResolution.CAMERA_STREAM_1088P;
                case CAPTURE_1280P:
                    return CameraStreamResolution.CAMERA_STREAM_1280P;
                case CAPTURE_1520P:
                    return CameraStreamResolution.CAMERA_STREAM_1520P;
                case CAPTURE_1920P:
                    return CameraStreamResolution.CAMERA_STREAM_1920P;
            }
        }

        if (mCaptureMode == CaptureMode.CAPTURE) {
            return CameraStreamResolution.CAMERA_STREAM_1088P;
        }

        if (mCaptureMode == CaptureMode.RECORD) {
            // A pending restart counts only in RECORD_NORMAL, but a click or running normal record
            // counts in any record mode.
            if ((mIsNeedRestartRecord && CaptureSettingUtils.getMode(mCaptureMode) == Mode.RECORD_NORMAL) || mIsClickRecord || One2Camera.getInstance().isNormalRecording()) {
                switch (CaptureSettingUtils.getCaptureResolution(CaptureSettingUtils.getMode(mCaptureMode), getLivePlatform())) {
                    case CAPTURE_1920P:
                        return CameraStreamResolution.CAMERA_STREAM_1920P;
                    case CAPTURE_1920P_50FPS:
                        return CameraStreamResolution.CAMERA_STREAM_1920P_50FPS;
                    case CAPTURE_1920P_60FPS:
                        return CameraStreamResolution.CAMERA_STREAM_1920P_60FPS;
                    case CAPTURE_2880P:
                        return CameraStreamResolution.CAMERA_STREAM_2880P;
                    case CAPTURE_2880P_24FPS:
                        return CameraStreamResolution.CAMERA_STREAM_2880P_24FPS;
                    case CAPTURE_2880P_25FPS:
                        return CameraStreamResolution.CAMERA_STREAM_2880P_25FPS;
                    case CAPTURE_1504P_100FPS:
                        return CameraStreamResolution.CAMERA_STREAM_1504P_100FPS;
                }
            } else {
                return CameraStreamResolution.CAMERA_STREAM_1088P;
            }
        }

        return CameraStreamResolution.CAMERA_STREAM_1088P;
    }

    private CameraStreamResolution getSecondCameraStreamResolution() {
        CameraStreamResolution secondCameraStreamResolution = One2Camera.getInstance().getSecondStreamResolution();
        // Falls back to 240P when the camera reports no second stream.
        if (secondCameraStreamResolution == null) {
            secondCameraStreamResolution = CameraStreamResolution.CAMERA_STREAM_240P;
        }
        return secondCameraStreamResolution;
    }

    /**
     * Returns 1 only in RECORD_NORMAL while the camera is working, record was clicked, or a
     * restart is pending; every other case returns 0.
     */
    private int getPreviewNum() {
        switch (CaptureSettingUtils.getMode(mCaptureMode)) {
            case RECORD_NORMAL:
                if (One2Camera.getInstance().isCameraWorking() || mIsClickRecord || mIsNeedRestartRecord) {
                    return 1;
                }
                break;
        }
        return 0;
    }

    /**
     * Only the three 2880P variants use two streams; 1920P and 1504P use one.
     */
    private boolean isDualStream(CameraStreamResolution resolution) {
        return resolution == CameraStreamResolution.CAMERA_STREAM_2880P
                || resolution == CameraStreamResolution.CAMERA_STREAM_2880P_24FPS
                || resolution == CameraStreamResolution.CAMERA_STREAM_2880P_25FPS;
    }

    private String getOffsetForPlay() {
        return Offset.convertOffset(10, One2Camera.getInstance().getMediaOffset());
    }

    private int getCurFuncMode() {
        return getFuncMode(CaptureSettingUtils.getMode(mCaptureMode));
    }

    // Maps a capture mode to the camera's function mode id
    private int getFuncMode(Mode mode) {
        // Any mode not listed gets 1.
        switch (mode) {
            case CAPTURE_NORMAL:
                return 6;
            case HDR_CAPTURE:
                return 8;
            case INTERVAL:
                return 3;
            case RECORD_NORMAL:
                return 7;
            case TIMELAPSE:
                return 2;
            case BULLETTIME:
                return 4;
            case HDR_RECORD:
                return 9;
        }
        return 1;
    }

    private void updateCaptureModeIcon() {
        // setCompoundDrawablesRelative needs bounds already set on the drawable. Each icon gets a
        // 24dp square.
        Rect rect = new Rect(0, 0, FrameworksSystemUtils.dp2px(24.0F), FrameworksSystemUtils.dp2px(24.0F));

        Mode mode = CaptureSettingUtils.getMode(CaptureMode.CAPTURE);
        // the capture icon is picked by the position of the mode in Mode
        switch (mode.ordinal()) {
            // Only ordinals 0, 1 and 3 change the icon; any other ordinal keeps the previous
            // drawable. Reordering Mode's constants changes which icon is shown.
            case 0:
                Drawable drawable = getResources().getDrawable(R.drawable.ic_capture_capture);
                drawable.setBounds(rect);
                mCaptureModeCapture.setCompoundDrawablesRelative(drawable, null, null, null);
                break;
            case 1:
                Drawable drawable1 = getResources().getDrawable(R.drawable.ic_capture_hdr);
                drawable1.setBounds(rect);
                mCaptureModeCapture.setCompoundDrawablesRelative(drawable1, null, null, null);
                break;
            case 3:
                Drawable drawable2 = getResources().getDrawable(R.drawable.ic_capture_interval_shooting);
                drawable2.setBounds(rect);
                mCaptureModeCapture.setCompoundDrawablesRelative(drawable2, null, null, null);
                break;
        }

        Mode mode1 = CaptureSettingUtils.getMode(CaptureMode.RECORD);
        // Modes without a case keep the previous record icon.
        switch (mode1) {
            case RECORD_NORMAL: {
                Drawable drawable3 = getResources().getDrawable(R.drawable.ic_capture_record);
                drawable3.setBounds(rect);
                mCaptureModeRecord.setCompoundDrawablesRelative(drawable3, null, null, null);
            }
            break;
            case TIMELAPSE: {
                Drawable drawable3 = getResources().getDrawable(R.drawable.ic_capture_timelapse);
                drawable3.setBounds(rect);
                mCaptureModeRecord.setCompoundDrawablesRelative(drawable3, null, null, null);
            }
            break;
            case BULLETTIME: {
                Drawable drawable3 = getResources().getDrawable(R.drawable.ic_caputre_bullettime);
                drawable3.setBounds(rect);
                mCaptureModeRecord.setCompoundDrawablesRelative(drawable3, null, null, null);
            }
            break;
            case HDR_RECORD: {
                Drawable drawable3 = getResources().getDrawable(R.drawable.ic_capture_hdr);
                drawable3.setBounds(rect);
                mCaptureModeRecord.setCompoundDrawablesRelative(drawable3, null, null, null);
            }
            break;
        }

        // The two live icons never depend on mode and are reset on every call.
        Drawable drawable3 = getResources().getDrawable(R.drawable.ic_capture_live);
        drawable3.setBounds(rect);
        mCaptureMode360Live.setCompoundDrawablesRelative(drawable3, null, null, null);

        Drawable drawable4 = getResources().getDrawable(R.drawable.ic_capture_live_animation);
        drawable4.setBounds(rect);
        mCaptureModeLive.setCompoundDrawablesRelative(drawable4, null, null, null);
    }

    private void updateMode() {
        Mode mode = CaptureSettingUtils.getMode(mCaptureMode);
        sLogger.d("mode is set to " + mode);
    }

    private void updateLatency() {
        int latency = CaptureSettingUtils.getLatency(CaptureSettingUtils.getMode(mCaptureMode));
        sLogger.d("latency is set to " + latency + "s");
    }

    private void updateBitrate() {
        int bitrate = CaptureSettingUtils.getBitrate(CaptureSettingUtils.getMode(mCaptureMode), getLivePlatform());
        sLogger.d("bitrate is set to " + bitrate + "M");
    }
}
