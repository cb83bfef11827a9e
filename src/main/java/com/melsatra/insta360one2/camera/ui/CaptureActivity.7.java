package com.melsatra.insta360one2.camera.ui;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Location;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.view.Window;
import android.widget.ImageView;
import com.melsatra.extradata.ARObject;
import com.melsatra.extradata.Gps;
import com.melsatra.extradata.protobuf.ExtraMetadata;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.model.manager.LocationManager;
import com.melsatra.insta360.frameworks.model.stylefilter.StyleFilter;
import com.melsatra.insta360.frameworks.model.stylefilter.StyleFilterOriginal;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.ui.view.dialog.ConfirmDialog;
import com.melsatra.insta360.frameworks.ui.view.toast.InstaToast;
import com.melsatra.insta360.sdk.render.util.CaptureConfig;
import com.melsatra.insta360.sdk.render.util.CaptureScreenCallback;
import com.melsatra.insta360one2.R;
import com.melsatra.insta360one2.app.One2Application;
import com.melsatra.insta360one2.camera.One2Camera;
import com.melsatra.insta360one2.camera.settings.BurstRate;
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
import com.melsatra.insta360one2.view.player.CapturePlayerView;

import java.util.ArrayList;
import java.util.List;

public class CaptureActivity extends FrameworksActivity implements One2Camera.IOne2CameraStatusChangeCallback,
        FileManager.IOneWorkUpdateListener {

    private static final Logger sLogger = Logger.getLogger(CaptureActivity.class);

    public enum CaptureMode {
        CAPTURE,
        RECORD,
        LIVE,
        LIVE_ANIMATION
    }

    private CaptureMode mCaptureMode;
    private CapturePlayerView mPlayer;
    private ImageView mCaptureLastFrame;

    private void updateCaptureResolution() {
        CaptureResolution captureResolution = CaptureSettingUtils.getCaptureResolution(CaptureSettingUtils.getMode(mCaptureMode), getLivePlatform());
        sLogger.d("captureResolution is set to " + captureResolution);
        updatePreviewStreamStatus();

        if (mCaptureMode == CaptureMode.RECORD) {
            One2Camera.getInstance().setVideoResolution(captureResolution);

            Mode mode = CaptureSettingUtils.getMode(mCaptureMode);
            List<Exposure> supportedExposureList = CaptureSettingUtils.getSupportedExposureList(mode);
            for (Exposure exposure : supportedExposureList) {
                Shutter shutter = CaptureSettingUtils.getShutter(mode, exposure);
                // Compares the frame period with the stored shutter for each supported exposure.
                // At 30 fps the period is 1/30, about 0.033, so any shutter value above that is
                // clamped. If mFps is 0 the division gives Infinity, the test is never true and
                // nothing changes.
                double shutterTime = 1D / captureResolution.mFps;
                if (shutterTime < shutter.mValue) {
                    // Frame rates up to 60 clamp to 1/60, and up to 120 clamp to 1/120. Above 120
                    // no shutter is written, but the current-exposure check below still runs.
                    if (captureResolution.mFps <= 60) {
                        CaptureSettingUtils.setShutter(mode, exposure, Shutter.SHUTTER_1_60);
                    } else if (captureResolution.mFps <= 120) {
                        CaptureSettingUtils.setShutter(mode, exposure, Shutter.SHUTTER_1_120);
                    }
                    // Only the exposure that is currently selected is pushed to the camera.
                    // Clamped values for the other exposures stay stored until that exposure is
                    // chosen.
                    if (exposure == CaptureSettingUtils.getExposure(mode)) {
                        updateExposureAndISOAndShutter();
                    }
                }
            }
        }
    }

    private void updateStyleFilter() {
        StyleFilter styleFilter = CaptureSettingUtils.getStyleFilter(mCaptureMode);
        sLogger.d("styleFilter is set to " + styleFilter.getSaveName());
        mPlayer.setStyleFilter(styleFilter);
    }

    private void updateBeautyFilter() {
        int level = CaptureSettingUtils.getBeautyFilterLevel(mCaptureMode);
        sLogger.d("beautyFilter level is set to " + level);
        mPlayer.setBeautyFilterLevel(level);
    }

    private void updateLogo() {
        boolean isAddLogo = CaptureSettingUtils.needLogo();
        sLogger.d("logo is " + (isAddLogo ? "added" : "removed"));
        mPlayer.setApplyLogo(isAddLogo);
    }

    private void updateRAW() {
        boolean isRAW = CaptureSettingUtils.getIsRawMode(CaptureSettingUtils.getMode(mCaptureMode));
        sLogger.d("RAW is set to " + isRAW);

        switch (CaptureSettingUtils.getMode(mCaptureMode)) {
            case CAPTURE_NORMAL:
            case HDR_CAPTURE:
            case INTERVAL:
                // For the listed modes the current function mode gets the RAW flag as well.
                // Function mode 1 is always updated below, so it gets the call twice when the
                // current function mode is 1.
                One2Camera.getInstance().setPluginCaptureRaw(getCurFuncMode(), isRAW);
                break;
        }
        One2Camera.getInstance().setPluginCaptureRaw(1, isRAW);
    }

    private void updateLOG() {
        boolean isLOG = CaptureSettingUtils.getIsLogMode(CaptureSettingUtils.getMode(mCaptureMode));
        sLogger.d("LOG is set to " + isLOG);

        switch (CaptureSettingUtils.getMode(mCaptureMode)) {
            case RECORD_NORMAL:
            case TIMELAPSE:
            case BULLETTIME:
                // Same pattern as RAW: the listed record modes also update the current function
                // mode, and function mode 1 is always updated.
                One2Camera.getInstance().setPluginRecordLog(getCurFuncMode(), isLOG);
                break;
        }
        One2Camera.getInstance().setPluginRecordLog(1, isLOG);
    }

    private void updateExposureAndISOAndShutter() {
        Exposure exposure = CaptureSettingUtils.getExposure(CaptureSettingUtils.getMode(mCaptureMode));
        int iso = CaptureSettingUtils.getISO(CaptureSettingUtils.getMode(mCaptureMode), exposure);
        Shutter shutter = CaptureSettingUtils.getShutter(CaptureSettingUtils.getMode(mCaptureMode), exposure);
        sLogger.d("exposure, iso, shutter is set to " + exposure + ", " + iso + ", " + shutter);

        boolean needCheckWB = false;
        switch (mCaptureMode) {
            case LIVE:
            case LIVE_ANIMATION:
                // The camera's exposure mode is read before the set below, so the comparison sees
                // the value from before this change. Moving the read after the set would stop the
                // white balance refresh.
                Exposure cameraExposure1 = Exposure.getExposureForValue(One2Camera.getInstance().getExposureMode(1, true));
                // set basic exposure mode, iso and shutter
                One2Camera.getInstance().setExposureModeAndISOAndShutter(1, exposure.mValue, iso, shutter.mValue, true);
                if (exposure != cameraExposure1) {
                    needCheckWB = true;
                }
                break;
            case CAPTURE:
                // CAPTURE reads and writes with false; LIVE, LIVE_ANIMATION and RECORD use true.
                Exposure cameraExposure2 = Exposure.getExposureForValue(One2Camera.getInstance().getExposureMode(1, false));
                One2Camera.getInstance().setExposureModeAndISOAndShutter(1, exposure.mValue, iso, shutter.mValue, false);
                if (exposure != cameraExposure2) {
                    needCheckWB = true;
                }
                break;
            case RECORD:
                Exposure cameraExposure3 = Exposure.getExposureForValue(One2Camera.getInstance().getExposureMode(1, true));
                One2Camera.getInstance().setExposureModeAndISOAndShutter(1, exposure.mValue, iso, shutter.mValue, true);
                if (exposure != cameraExposure3) {
                    needCheckWB = true;
                }
                break;
        }

        // up to the setting of exposure, the default wb will change
        if (needCheckWB) {
            updateWB();
        }
    }

    private void updateISOTopLimit() {
        Integer isoTopLimit = CaptureSettingUtils.getISOTopLimit(CaptureSettingUtils.getMode(mCaptureMode));
        sLogger.d("isoTopLimit is set to " + isoTopLimit);
        One2Camera.getInstance().setVideoIsoTopLimit(1, isoTopLimit);
        // The limit goes to function mode 1 and also to the current function mode.
        One2Camera.getInstance().setVideoIsoTopLimit(getCurFuncMode(), isoTopLimit);
    }

    private void updateEV() {
        Exposure exposure = CaptureSettingUtils.getExposure(CaptureSettingUtils.getMode(mCaptureMode));
        int ev = CaptureSettingUtils.getEVSetting(CaptureSettingUtils.getMode(mCaptureMode), exposure);
        sLogger.d("evSetting is set to " + ev);
        One2Camera.getInstance().setExposureEV(1, ev);
    }

    private void updateEVInterval() {
        EVInterval evInterval = CaptureSettingUtils.getEVInterval(CaptureSettingUtils.getMode(mCaptureMode));
        sLogger.d("evInterval is set to " + evInterval);
    }

    private void updateWB() {
        WB wb = CaptureSettingUtils.getWB(CaptureSettingUtils.getExposure(CaptureSettingUtils.getMode(mCaptureMode)));
        sLogger.d("wb is set to " + wb);
        One2Camera.getInstance().setWhiteBalance(1, wb.mValue);
    }

    private void updateInterval() {
        Interval interval = CaptureSettingUtils.getInterval(CaptureSettingUtils.getMode(mCaptureMode));
        sLogger.d("interval is set to " + interval.mName);

        // Only INTERVAL and TIMELAPSE send parameters; they differ only in the boolean flag. Other
        // modes send nothing.
        switch (CaptureSettingUtils.getMode(mCaptureMode)) {
            case INTERVAL:
                One2Camera.getInstance().setTimelapseParams(
                        new TimeLapseParams(60, interval.mValue), false);
                break;
            case TIMELAPSE:
                One2Camera.getInstance().setTimelapseParams(
                        new TimeLapseParams(60, interval.mValue), true);
                break;
        }
    }

    private void updateCaptureRate() {
        BurstRate burstRate = CaptureSettingUtils.getBurstRate(CaptureSettingUtils.getMode(mCaptureMode));
        sLogger.d("capture rate is set to " + burstRate.mName);
    }

    private void updateFps() {
        int fps = CaptureSettingUtils.getFps(CaptureSettingUtils.getMode(mCaptureMode), getLivePlatform());
        sLogger.d("fps is set to " + fps);
    }

    private void updateShutterMode() {
        // Returns early and sends nothing when the firmware lacks sport mode support, or when the
        // mode is CAPTURE.
        if (!FirmwareVersionUtils.isSupportShutterSportMode()) {
            return;
        }
        if (mCaptureMode == CaptureMode.CAPTURE) {
            return;
        }
        ShutterMode shutterMode = CaptureSettingUtils.getShutterMode(CaptureSettingUtils.getMode(mCaptureMode));
        sLogger.d("shutterMode is set to " + shutterMode);
        // Firmware with level support gets the raw level value. Older firmware only gets on/off,
        // and a shutter mode other than AUTO or SPORT sends nothing.
        if (FirmwareVersionUtils.isSupportSportModeLevelVersion()) {
            One2Camera.getInstance().setSportModeLevel(1, shutterMode.mValue);
            One2Camera.getInstance().setSportModeLevel(getCurFuncMode(), shutterMode.mValue);
        } else {
            switch (shutterMode) {
                case AUTO:
                    One2Camera.getInstance().setSportModeEnable(1, false);
                    One2Camera.getInstance().setSportModeEnable(getCurFuncMode(), false);
                    break;
                case SPORT:
                    One2Camera.getInstance().setSportModeEnable(1, true);
                    One2Camera.getInstance().setSportModeEnable(getCurFuncMode(), true);
                    break;
            }
        }

    }

    /**
     * False while finishing or destroyed, or before the decor view is attached to a window and has
     * a window token.
     */
    private boolean isActivityActive() {
        if (isFinishing() || isDestroyed()) {
            return false;
        }

        Window window = getWindow();
        if (window == null || window.getDecorView() == null || window.getDecorView().getWindowToken() == null) {
            return false;
        }
        return true;
    }

    /**
     * Maps the camera's storage card state to a toast. Only 0 lets the operation go ahead. An
     * unknown state also returns false, but shows no toast.
     */
    private boolean checkStorage() {
        switch (One2Camera.getInstance().getStorageCardState()) {
            case 0:
                return true;
            case 1:
                showCheckStorageToast(FrameworksStringUtils.getInstance().getString(R.string.capture_camera_storage_no_sd_card));
                return false;
            case 2:
                showCheckStorageToast(FrameworksStringUtils.getInstance().getString(R.string.capture_camera_storage_no_space));
                return false;
            case 3:
                showCheckStorageToast(FrameworksStringUtils.getInstance().getString(R.string.capture_camera_storage_invalid_format));
                return false;
            case 4:
                showCheckStorageToast(FrameworksStringUtils.getInstance().getString(R.string.capture_camera_storage_write_protected));
                return false;
            case 5:
                showCheckStorageToast(FrameworksStringUtils.getInstance().getString(R.string.capture_camera_storage_other_error));
                return false;
        }
        return false;
    }

    private InstaToast mCheckStorageToast;

    /**
     * Any previous toast is hidden first, so only one storage message is on screen at a time.
     */
    private void showCheckStorageToast(String text) {
        if (mCheckStorageToast != null) {
            hideToast(mCheckStorageToast);
        }
        mCheckStorageToast = new InstaToast();
        mCheckStorageToast.setType(InstaToast.Type.Snackbar)
                .setInfoText(text)
                .setOperationText(R.string.sure)
                .setOnOperationClicked(new InstaToast.IOnOperationClickedListener() {
                    @Override
                    public void onOperationClicked() {
                        // Reads the field when the button is clicked, so it hides whichever
                        // storage toast is current at that moment.
                        hideToast(mCheckStorageToast);
                    }
                });
        showToast(mCheckStorageToast);
    }

    private void hideCheckStorageToast() {
        if (mCheckStorageToast != null) {
            hideToast(mCheckStorageToast);
            mCheckStorageToast = null;
        }
    }

    /**
     * Returns false while the location permission is missing and shows a dialog. The permission
     * request with code 1001 completes asynchronously, so the caller has to run the check again
     * after the grant. Settings other than GSV and DASHBOARD always pass.
     */
    private boolean checkPermission(CaptureSetting captureSetting) {
        switch (captureSetting) {
            case GSV:
                if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED) {
                    new ConfirmDialog()
                            .setTitleVisible(false)
                            .setDescriptionVisible(true)
                            .setDescription(R.string.capture_gsv_permission_authorize_description)
                            .setPrimaryBtnVisible(true)
                            .setBtnPrimaryText(R.string.capture_gsv_permission_authorize)
                            .setSecondaryBtnVisible(true)
                            .setButtonSecondary(R.string.cancel)
                            .setConfirmDialogButtonClickListener(new ConfirmDialog.ConfirmDialogButtonClickListener() {
                                @Override
                                public void onBtnPrimaryClicked() {
                                    ActivityCompat.requestPermissions(CaptureActivity.this,
                                            new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                                            1001);
                                }

                                @Override
                                public void onBtnSecondaryClicked() {

                                }
                            })
                            .show(getSupportFragmentManager(), "dialog_gsv_permission_authorize_tag");
                    return false;
                }

                break;
            case DASHBOARD:
                if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED) {
                    new ConfirmDialog()
                            .setTitleVisible(false)
                            .setDescriptionVisible(true)
                            .setDescription(R.string.capture_dashboard_permission_authorize_description)
                            .setPrimaryBtnVisible(true)
                            .setBtnPrimaryText(R.string.capture_dashboard_permission_authorize)
                            .setSecondaryBtnVisible(true)
                            .setButtonSecondary(R.string.cancel)
                            .setConfirmDialogButtonClickListener(new ConfirmDialog.ConfirmDialogButtonClickListener() {
                                @Override
                                public void onBtnPrimaryClicked() {
                                    ActivityCompat.requestPermissions(CaptureActivity.this,
                                            new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                                            1001);
                                }

                                @Override
                                public void onBtnSecondaryClicked() {

                                }
                            })
                            .show(getSupportFragmentManager(), "dialog_gsv_permission_authorize_tag");
                    return false;
                }
                break;
        }
        return true;
    }

    /**
     * Counts location as on if any enabled provider other than "passive" exists, so a network
     * provider alone is enough. Otherwise it offers the system location settings and returns
     * false.
     */
    private boolean checkGPSOn() {
        android.location.LocationManager lm =
                (android.location.LocationManager) One2Application.getInstance().getSystemService(Context.LOCATION_SERVICE);
        boolean gpsOn = false;
        List<String> providers = lm.getAllProviders();
        for (String provider : providers) {
            if (lm.isProviderEnabled(provider) && !provider.equals("passive")) {
                gpsOn = true;
                break;
            }
        }

        // 未开启gps
        if (!gpsOn) {
            new ConfirmDialog()
                    .setTitleVisible(true)
                    .setTitle(R.string.capture_gsv_open_gps_first_description)
                    .setPrimaryBtnVisible(true)
                    .setBtnPrimaryText(R.string.capture_gsv_comfirm_turn_on)
                    .setSecondaryBtnVisible(true)
                    .setButtonSecondary(R.string.cancel)
                    .setConfirmDialogButtonClickListener(new ConfirmDialog.ConfirmDialogButtonClickListener() {
                        @Override
                        public void onBtnPrimaryClicked() {
                            Intent gpsOptionsIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            startActivity(gpsOptionsIntent);
                        }

                        @Override
                        public void onBtnSecondaryClicked() {

                        }
                    })
                    .show(getSupportFragmentManager(), "dialog_open_gps_tag");
            return false;
        }
        return true;
    }

    /**
     * Only state 1 (no card) counts as missing. Full, badly formatted, write-protected or failing
     * cards still count as present.
     */
    private boolean isCameraStorageExist() {
        return One2Camera.getInstance().getStorageCardState() != 1;
    }

    private interface ICaptureScreenCallback {
        void onFinish();
    }

    /**
     * Captures the whole display at its current pixel size. The callback runs on the UI thread
     * even when the bitmap is null; in that case the last-frame view keeps its old image.
     */
    private void captureScreen(final ICaptureScreenCallback captureScreenCallback) {
        DisplayMetrics dm = getResources().getDisplayMetrics();

        int width = dm.widthPixels;
        int height = dm.heightPixels;

        CaptureConfig captureBean = new CaptureConfig(0, 0, width,
                height, Bitmap.Config.ARGB_8888, 10, true, 10, new CaptureScreenCallback() {
            @Override
            public void onCapture(final Bitmap bitmap) {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (bitmap != null) {
                            mCaptureLastFrame.setImageBitmap(bitmap);
                        }
                        if (captureScreenCallback != null) {
                            captureScreenCallback.onFinish();
                        }
                    }
                });

            }
        });
        mPlayer.captureScreen(captureBean);
    }

    private interface ISaveFileExtraInfoCallback {
        void onResult(int result);
    }

    /**
     * Shows a loading indicator and reads the file's existing metadata. The current session values
     * from getExtraMetaData are then written over it, and the result is saved back to the file.
     * Every path ends with hideLoading and one callback call.
     */
    private void saveFileExtraInfoWhenRecordError(String filepath, ISaveFileExtraInfoCallback callback) {
        showLoading();
        final String parsePath = filepath;
        One2Camera.getInstance().getFileExtraMetaData(parsePath, new One2Camera.IOne2CameraFileOperationResultCallback() {
            @Override
            public void onOne2CameraGetFileExtra(int result, byte[] data) {
                // A failed read or missing data skips the rewrite, and the callback gets the read
                // result.
                if (result == 0 && data != null) {
                    try {
                        ARObject arObject = ARObject.create(null);
                        ExtraMetadata em = ExtraMetadata.ADAPTER.decode(data);
                        ARObject.readFromExtraMetadata(em, arObject);

                        One2Camera.getInstance().setFileExtraMetaData(parsePath, getExtraMetaData(arObject), new One2Camera.IOne2CameraFileOperationResultCallback() {
                            @Override
                            public void onOne2CameraSetFileExtra(int result) {
                                hideLoading();
                                if (callback != null) {
                                    callback.onResult(result);
                                }
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                        hideLoading();
                        if (callback != null) {
                            callback.onResult(result);
                        }
                    }
                } else {
                    hideLoading();
                    if (callback != null) {
                        callback.onResult(result);
                    }
                }
            }
        });
    }

    /**
     * Builds metadata from a fresh object, so it holds only the session values set below.
     */
    private byte[] getExtraMetaData() {
        ARObject arObject = ARObject.create(null);
        return getExtraMetaData(arObject);
    }

    /**
     * Fills the object with camera identity, capture settings, location, IP and filters, then
     * encodes it as ExtraMetadata bytes. Fields set here replace any values already on the object.
     */
    private byte[] getExtraMetaData(ARObject arObject) {
        sLogger.d("get extra meta data");
        arObject.setMediaOffset(One2Camera.getInstance().getMediaOffset());
        arObject.setSerialNumber(One2Camera.getInstance().getSerial());
        arObject.setCameraType(One2Camera.getCameraTypeForExtraData());
        arObject.setFWVersion(One2Camera.getInstance().getFWVersion());
        // Gamma mode is written only in RECORD: "log" when LOG is on, otherwise "linear".
        if (mCaptureMode == CaptureMode.RECORD) {
            if (CaptureSettingUtils.getIsLogMode(CaptureSettingUtils.getMode(mCaptureMode))) {
                arObject.setGammaMode("log");
            } else {
                arObject.setGammaMode("linear");
            }
        }

        // With no current location, an empty Gps object is still attached.
        Gps gps = new Gps();
        Location location = LocationManager.getInstance().getCurrentLocation();
        if (location != null) {
            gps.setAltitude(location.getAltitude());
            gps.setLatitude(location.getLatitude());
            gps.setLongitude(location.getLongitude());
        }
        arObject.setGps(gps);
        // Creation time is the moment the metadata is built, in epoch milliseconds.
        arObject.setCreationTime(System.currentTimeMillis());

        if (One2Application.getInstance().mFetchIPResultData != null) {
            arObject.setIp(One2Application.getInstance().mFetchIPResultData.ip);
        }

        // With no filter on the player, the original filter's name is recorded.
        StyleFilter styleFilterName = mPlayer.getStyleFilter();
        if (styleFilterName != null) {
            arObject.setFilter(styleFilterName.getFilterName());
        } else {
            arObject.setFilter(StyleFilterOriginal.getInstance().getFilterName());
        }

        int beautyLevel = mPlayer.getBeautyFilterLevel();
        // A level of 0 is stored as "none"; any other level becomes "Beautify" plus the number, so
        // 3 gives "Beautify3".
        arObject.setBeFilter(beautyLevel == 0 ? "none" : "Beautify"+beautyLevel);

        ArrayList<ExtraMetadata.GpsSource> gpsSourceList = new ArrayList<>();
        if (CaptureSettingUtils.getIsGSVOpened(CaptureSettingUtils.getMode(mCaptureMode))) {
            gpsSourceList.add(ExtraMetadata.GpsSource.GSV);
        }
        if (CaptureSettingUtils.getIsDashboardOpened(CaptureSettingUtils.getMode(mCaptureMode))) {
            gpsSourceList.add(ExtraMetadata.GpsSource.DASHBOARD);
        }
        // The GPS source list is set only when GSV or the dashboard is on; otherwise the field is
        // left unset.
        if (!gpsSourceList.isEmpty()) {
            arObject.setGpsSource(gpsSourceList);
        }

        ExtraMetadata extraMetadata = ARObject.bundleToExtraMetadata(arObject);
        byte[] tmpBuffer = ExtraMetadata.ADAPTER.encode(extraMetadata);
        return tmpBuffer;
    }
}
