package com.melsatra.insta360one2.camera.ui;
import android.Manifest;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.model.manager.LanguageManager;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.ui.view.dialog.ConfirmDialog;
import com.melsatra.insta360.frameworks.ui.view.toast.InstaToast;
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils;
import com.melsatra.insta360.frameworks.util.SharedPreferenceUtils;
import com.melsatra.insta360one2.R;
import com.melsatra.insta360one2.app.ActivityManager;
import com.melsatra.insta360one2.app.WebviewActivity;
import com.melsatra.insta360one2.camera.One2Camera;
import com.melsatra.insta360one2.camera.settings.CaptureSetting;
import com.melsatra.insta360one2.camera.settings.Mode;
import com.melsatra.insta360one2.camera.settings.ShutterMode;
import com.melsatra.insta360one2.camera.ui.view.popupwindow.BitratePopupWindow;
import com.melsatra.insta360one2.camera.ui.view.popupwindow.BurstRatePopupWindow;
import com.melsatra.insta360one2.camera.ui.view.popupwindow.CaptureModePopupWindow;
import com.melsatra.insta360one2.camera.ui.view.popupwindow.CaptureSettingPopupWindow;
import com.melsatra.insta360one2.camera.ui.view.popupwindow.EVIntervalPopupWindow;
import com.melsatra.insta360one2.camera.ui.view.popupwindow.EVPopupWindow;
import com.melsatra.insta360one2.camera.ui.view.popupwindow.ExposurePopupWindow;
import com.melsatra.insta360one2.camera.ui.view.popupwindow.FpsPopupWindow;
import com.melsatra.insta360one2.camera.ui.view.popupwindow.ISOPopupWindow;
import com.melsatra.insta360one2.camera.ui.view.popupwindow.ISOTopLimitPopupWindow;
import com.melsatra.insta360one2.camera.ui.view.popupwindow.IntervalPopupWindow;
import com.melsatra.insta360one2.camera.ui.view.popupwindow.LatencyPopupWindow;
import com.melsatra.insta360one2.camera.ui.view.popupwindow.ResolutionPopupWindow;
import com.melsatra.insta360one2.camera.ui.view.popupwindow.ShutterModePopupWindow;
import com.melsatra.insta360one2.camera.ui.view.popupwindow.ShutterPopupWindow;
import com.melsatra.insta360one2.camera.ui.view.popupwindow.WBPopupWindow;
import com.melsatra.insta360one2.camera.utils.CaptureSettingUtils;
import com.melsatra.insta360one2.live.LiveManager;
import com.melsatra.insta360one2.live.platform.LivePlatform;
import com.melsatra.insta360one2.model.work.FileManager;
import com.melsatra.insta360one2.utils.FirmwareVersionUtils;
import com.melsatra.insta360one2.utils.One2SystemUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class CaptureActivity extends FrameworksActivity implements
        One2Camera.IOne2CameraStatusChangeCallback,
        FileManager.IOneWorkUpdateListener {

    public enum CaptureMode {
        CAPTURE, RECORD, LIVE, LIVE_ANIMATION
    }

    private FrameLayout mCaptureControlHeader;
    private LinearLayout mCaptureControlPanel;

    private CaptureMode mCaptureMode;
    private LiveManager mLiveManager;

    private CaptureModePopupWindow mModePopupWindow;
    private ShutterModePopupWindow mShutterModePopupWindow;
    private FpsPopupWindow mFpsPopupWindow;
    private ResolutionPopupWindow mResolutionPopupWindow;
    private ExposurePopupWindow mExposurePopupWindow;
    private BitratePopupWindow mBitratePopupWindow;
    private LatencyPopupWindow mLatencyPopupWindow;
    private WBPopupWindow mWBPopupWindow;
    private ISOPopupWindow mISOPopupWindow;
    private ISOTopLimitPopupWindow mISOTopLimitPopupWindow;
    private ShutterPopupWindow mShutterPopupWindow;
    private CaptureSettingPopupWindow mCaptureSettingPopupWindow;
    private EVPopupWindow mEvPopupWindow;
    private EVIntervalPopupWindow mEVIntervalPopupWindow;
    private IntervalPopupWindow mIntervalPopupWindow;
    private BurstRatePopupWindow mBurstRatePopupWindow;

    private void showFpsPopupWindow() {
        // offsetY = captureSettingYOffset + captureSettingHeight - itemHeight
        int[] location = new int[2];
        mCaptureControlHeader.getLocationInWindow(location);
        // The frame rates offered depend on both the capture mode and the live platform, so the
        // list is rebuilt every time the popup opens.
        ArrayList<Integer> fpsList = CaptureSettingUtils.getSupportFpsList(CaptureSettingUtils.getMode(mCaptureMode),
                getLivePlatform());
        // A new popup replaces the field on every call. Only the latest one can be dismissed
        // through this field.
        mFpsPopupWindow = new FpsPopupWindow(fpsList, new FpsPopupWindow.RecyclerAdapter.IOnItemClickListener() {
            @Override
            public void onItemClick(int position, int value) {
                // The fps is stored first so that the settings popup and the fps indicator both
                // read the new value.
                CaptureSettingUtils.setFps(CaptureSettingUtils.getMode(mCaptureMode), getLivePlatform(), value);
                mCaptureSettingPopupWindow.update(getCaptureSettingItemList());
                updateFps();
                updateUI();
            }
        });
        // The popup stays open on outside touches. It is closed through
        // dismissAllCaptureSettingPopupWindows.
        mFpsPopupWindow.doNotDisappearWhenTouchOutside();
        mFpsPopupWindow.setValue(CaptureSettingUtils.getFps(CaptureSettingUtils.getMode(mCaptureMode),
                getLivePlatform()));
        // For example, a header at y = 200 px with a height of 300 px on a device where 112 dp is
        // 224 px gives an offset of 200 + 300 - 224 = 276 px.
        mFpsPopupWindow.showAtLocation(mCaptureControlPanel, Gravity.LEFT | Gravity.TOP, 0,
                location[1] + mCaptureControlHeader.getHeight() - FrameworksSystemUtils.dp2px(112.0F));
    }

    private void showShutterModePopupWindow() {
        // offsetY = captureSettingYOffset + captureSettingHeight - itemHeight
        int[] location = new int[2];
        mCaptureControlHeader.getLocationInWindow(location);
        ArrayList<ShutterMode> shutterModeList = CaptureSettingUtils
                .getSupportedShutterModeList(CaptureSettingUtils.getMode(mCaptureMode));
        // A new popup is built on every call with the shutter modes supported by the current mode.
        mShutterModePopupWindow = new ShutterModePopupWindow(shutterModeList, new ShutterModePopupWindow.RecyclerAdapter.IOnItemClickListener() {
            @Override
            public void onItemClick(int position, ShutterMode shutterMode) {
                final ShutterMode oldShutterMode = CaptureSettingUtils.getShutterMode(
                        CaptureSettingUtils.getMode(mCaptureMode));

                // SPORT and FASTER take effect only after the user confirms, so the write happens
                // inside onBtnPrimaryClicked. Every other mode is applied at once in the else
                // branch.
                if (shutterMode == ShutterMode.SPORT || shutterMode == ShutterMode.FASTER) {
                    String description = null;
                    // Only SPORT or FASTER reach this switch, so description is always set before
                    // the dialog uses it.
                    switch (shutterMode) {
                        case SPORT:
                            description = FrameworksStringUtils.getInstance().getString(R.string.capture_open_shutter_sport_mode_tip);
                            break;
                        case FASTER:
                            description = FrameworksStringUtils.getInstance().getString(R.string.capture_open_shutter_sport_mode_faster_tip);
                            break;
                    }
                    new ConfirmDialog()
                            .setTitleVisible(false)
                            .setDescription(description)
                            .setPrimaryBtnVisible(true)
                            .setBtnPrimaryText(R.string.sure)
                            .setSecondaryBtnVisible(true)
                            .setButtonSecondary(R.string.cancel)
                            .setConfirmDialogButtonClickListener(new ConfirmDialog.ConfirmDialogButtonClickListener() {
                                @Override
                                public void onBtnPrimaryClicked() {
                                    mShutterModePopupWindow.setValue(shutterMode);
                                    CaptureSettingUtils.setShutterMode(CaptureSettingUtils.getMode(mCaptureMode),
                                            shutterMode);
                                    // A top limit of 0 is written before updateISOTopLimit() so
                                    // the refresh reads the new value. This reset happens only for
                                    // SPORT and FASTER, never on the direct path below.
                                    CaptureSettingUtils.setISOTopLimit(CaptureSettingUtils.getMode(mCaptureMode), 0);
                                    updateISOTopLimit();
                                    updateShutterMode();
                                    mCaptureSettingPopupWindow.update(getCaptureSettingItemList());
                                    updateUI();
                                }

                                @Override
                                public void onBtnSecondaryClicked() {
                                    // Cancel changes no stored setting. It only puts the popup's
                                    // selection back to the mode that was stored when the item was
                                    // clicked.
                                    mShutterModePopupWindow.setValue(oldShutterMode);
                                }
                            })
                            .show(getSupportFragmentManager(), "dialog_set_shutter_sport_mode_confirm_tag");
                } else {
                    mShutterModePopupWindow.setValue(shutterMode);
                    CaptureSettingUtils.setShutterMode(CaptureSettingUtils.getMode(mCaptureMode), shutterMode);
                    mCaptureSettingPopupWindow.update(getCaptureSettingItemList());
                    updateShutterMode();
                    updateUI();
                }
            }
        });
        mShutterModePopupWindow.doNotDisappearWhenTouchOutside();
        // The popup opens showing the stored shutter mode for the current capture mode.
        mShutterModePopupWindow.setValue(CaptureSettingUtils.getShutterMode(CaptureSettingUtils.getMode(mCaptureMode)));
        mShutterModePopupWindow.showAtLocation(mCaptureControlPanel, Gravity.LEFT | Gravity.TOP, 0,
                location[1] + mCaptureControlHeader.getHeight() - FrameworksSystemUtils.dp2px(112.0F));
    }

    private void setRAW(boolean isChecked) {
        CaptureSettingUtils.setRawMode(CaptureSettingUtils.getMode(mCaptureMode), isChecked);
        // The settings popup may not have been created yet, so it is refreshed only when present.
        if (mCaptureSettingPopupWindow != null) {
            mCaptureSettingPopupWindow.update(getCaptureSettingItemList());
        }
        updateRAW();
        updateUI();
    }

    private void setLOG(boolean isChecked) {
        CaptureSettingUtils.setLogMode(CaptureSettingUtils.getMode(mCaptureMode), isChecked);
        if (mCaptureSettingPopupWindow != null) {
            mCaptureSettingPopupWindow.update(getCaptureSettingItemList());
        }
        updateLOG();
        // Only turning LOG off refreshes exposure, ISO, shutter, white balance and EV. Turning it
        // on refreshes just the LOG indicator.
        if (!isChecked) {
            updateExposureAndISOAndShutter();
            updateWB();
            updateEV();
        }
        updateUI();
    }

    private void setGSV(final boolean isChecked) {
        if (FirmwareVersionUtils.isSupportGoogleStreetView()) {
            // Turning GSV on needs firmware support, a granted permission and GPS on. If either
            // check returns false, nothing is stored. Turning it off skips every check.
            if (isChecked) {
                if (checkPermission(CaptureSetting.GSV)) {
                    if (checkGPSOn()) {
                        // This key must match the one written in onBtnPrimaryClicked. Once it is
                        // true, GSV is enabled without a dialog.
                        if (!SharedPreferenceUtils.getBoolean("capture_setting_gsv_confirm_not_show_again", false)) {
                            final ConfirmDialog confirmDialog = new ConfirmDialog();
                            confirmDialog
                                    .setTitleVisible(true)
                                    .setTitle(R.string.capture_gsv_comfirm_title)
                                    .setDescriptionVisible(true)
                                    .setDescription(R.string.capture_gsv_comfirm_description)
                                    .setPrimaryBtnVisible(true)
                                    .setBtnPrimaryText(R.string.capture_gsv_comfirm_turn_on)
                                    .setSecondaryBtnVisible(true)
                                    .setButtonSecondary(R.string.capture_gsv_comfirm_tip)
                                    .setCheckBoxVisible(true)
                                    .setCheckBoxText(R.string.capture_comfirm_do_not_show_again)
                                    .setCheckBoxChecked(false)
                                    .setConfirmDialogButtonClickListener(new ConfirmDialog.ConfirmDialogButtonClickListener() {
                                        @Override
                                        public void onBtnPrimaryClicked() {
                                            // The "do not show again" choice is saved only when
                                            // the user confirms. The secondary button leaves both
                                            // the preference and the GSV setting untouched.
                                            SharedPreferenceUtils.setBoolean(
                                                    "capture_setting_gsv_confirm_not_show_again",
                                                    confirmDialog.isCheckBoxChecked());
                                            CaptureSettingUtils.setGSVOpened(CaptureSettingUtils.getMode(mCaptureMode),
                                                    isChecked);
                                            if (mCaptureSettingPopupWindow != null) {
                                                mCaptureSettingPopupWindow.update(getCaptureSettingItemList());
                                            }
                                            updateUI();
                                        }

                                        @Override
                                        public void onBtnSecondaryClicked() {
                                            // The secondary button opens a help page picked by app
                                            // language and changes no setting. Languages not
                                            // listed get the same page as ENGLISH.
                                            String url;
                                            switch (LanguageManager.getInstance().getCurrentLanguage()) {
                                                case SIMPLIFIED_CHINESE:
                                                    url = "https://help.example/supportcourse?post_id=10236";
                                                    break;
                                                case TRADITIONAL_CHINESE:
                                                    url = "https://help.example/supportcourse?post_id=10248";
                                                    break;
                                                case JAPANESE:
                                                    url = "https://help.example/supportcourse?post_id=10246";
                                                    break;
                                                case ENGLISH:
                                                    url = "https://help.example/supportcourse?post_id=10244";
                                                    break;
                                                default:
                                                    url = "https://help.example/supportcourse?post_id=10244";
                                                    break;
                                            }
                                            WebviewActivity.launch(CaptureActivity.this, url);
                                        }
                                    })
                                    .show(getSupportFragmentManager(), "dialog_gsv_confirm_tag");
                        } else {
                            CaptureSettingUtils.setGSVOpened(CaptureSettingUtils.getMode(mCaptureMode), isChecked);
                        }
                    }
                }
            } else {
                CaptureSettingUtils.setGSVOpened(CaptureSettingUtils.getMode(mCaptureMode), isChecked);
            }
        } else {
            // When the firmware lacks GSV, only a dialog is shown and the setting is not written.
            // The argument picks the dialog that offers an update over the one with just an OK
            // button.
            showFirmwareUpdateConfirmDialog(FirmwareVersionUtils.isGoogleStreetViewVersionRelease());
        }
        // This refresh runs right after the dialog is shown, not after it is answered. The popup
        // therefore shows the unchanged GSV state until onBtnPrimaryClicked writes the setting and
        // refreshes again.
        if (mCaptureSettingPopupWindow != null) {
            mCaptureSettingPopupWindow.update(getCaptureSettingItemList());
        }
        updateUI();
    }

    private void setDashboard(final boolean isChecked) {
        if (FirmwareVersionUtils.isSupportDashboard()) {
            if (isChecked) {
                // This is recorded before the permission and GPS checks, so the dashboard red dot
                // clears once the user tries to enable it, even if a check then fails.
                SharedPreferenceUtils.setBoolean("capture_setting_user_has_choose_dashboard_before", true);
                mCaptureSettingPopupWindow.updateRedDot(getCaptureSettingRedDotMap());
                if (checkPermission(CaptureSetting.DASHBOARD)) {
                    if (checkGPSOn()) {
                        // This key must match the one written in onBtnPrimaryClicked. Once it is
                        // true, the dashboard is enabled without a dialog.
                        if (!SharedPreferenceUtils.getBoolean(
                                "capture_setting_dashboard_confirm_not_show_again", false)) {
                            final ConfirmDialog confirmDialog = new ConfirmDialog();
                            confirmDialog
                                    .setTitleVisible(true)
                                    .setTitle(R.string.capture_dashboard_comfirm_title)
                                    .setDescriptionVisible(true)
                                    .setDescription(R.string.capture_dashboard_comfirm_description)
                                    .setPrimaryBtnVisible(true)
                                    .setBtnPrimaryText(R.string.sure)
                                    .setSecondaryBtnVisible(false)
                                    .setCheckBoxVisible(true)
                                    .setCheckBoxText(R.string.capture_comfirm_do_not_show_again)
                                    .setCheckBoxChecked(false)
                                    .setConfirmDialogButtonClickListener(new ConfirmDialog.ConfirmDialogButtonClickListener() {
                                        @Override
                                        public void onBtnPrimaryClicked() {
                                            SharedPreferenceUtils.setBoolean(
                                                    "capture_setting_dashboard_confirm_not_show_again",
                                                    confirmDialog.isCheckBoxChecked());
                                            CaptureSettingUtils.setDashboardOpened(CaptureSettingUtils.getMode(mCaptureMode),
                                                    isChecked);
                                            if (mCaptureSettingPopupWindow != null) {
                                                mCaptureSettingPopupWindow.update(getCaptureSettingItemList());
                                            }
                                            updateUI();
                                        }

                                        @Override
                                        public void onBtnSecondaryClicked() {
                                        }
                                    })
                                    .show(getSupportFragmentManager(), "dialog_dashboard_confirm_tag");
                        } else {
                            CaptureSettingUtils.setDashboardOpened(CaptureSettingUtils.getMode(mCaptureMode), isChecked);
                        }
                    }
                }
            } else {
                CaptureSettingUtils.setDashboardOpened(CaptureSettingUtils.getMode(mCaptureMode), isChecked);
            }
        } else {
            showFirmwareUpdateConfirmDialog(FirmwareVersionUtils.isDashboardVersionRelease());
        }
        if (mCaptureSettingPopupWindow != null) {
            mCaptureSettingPopupWindow.update(getCaptureSettingItemList());
        }
        updateUI();
    }

    /**
     * Popups are created on demand, so any of them may still be null. Each is dismissed only if it
     * exists. mCaptureSettingPopupWindow is not dismissed here.
     */
    private void dismissAllCaptureSettingPopupWindows() {
        if (mModePopupWindow != null) {
            mModePopupWindow.dismiss();
        }
        if (mBitratePopupWindow != null) {
            mBitratePopupWindow.dismiss();
        }
        if (mExposurePopupWindow != null) {
            mExposurePopupWindow.dismiss();
        }
        if (mLatencyPopupWindow != null) {
            mLatencyPopupWindow.dismiss();
        }
        if (mResolutionPopupWindow != null) {
            mResolutionPopupWindow.dismiss();
        }
        if (mEvPopupWindow != null) {
            mEvPopupWindow.dismiss();
        }
        if (mEVIntervalPopupWindow != null) {
            mEVIntervalPopupWindow.dismiss();
        }
        if (mWBPopupWindow != null) {
            mWBPopupWindow.dismiss();
        }
        if (mISOPopupWindow != null) {
            mISOPopupWindow.dismiss();
        }
        if (mISOTopLimitPopupWindow != null) {
            mISOTopLimitPopupWindow.dismiss();
        }
        if (mShutterPopupWindow != null) {
            mShutterPopupWindow.dismiss();
        }
        if (mIntervalPopupWindow != null) {
            mIntervalPopupWindow.dismiss();
        }
        if (mBurstRatePopupWindow != null) {
            mBurstRatePopupWindow.dismiss();
        }
        if (mFpsPopupWindow != null) {
            mFpsPopupWindow.dismiss();
        }
        if (mShutterModePopupWindow != null) {
            mShutterModePopupWindow.dismiss();
        }
    }

    /**
     * Both variants use the same fragment tag.
     */
    private void showFirmwareUpdateConfirmDialog(boolean isServicedVersion) {
        if (isServicedVersion) {
            new ConfirmDialog()
                    .setTitleVisible(false)
                    .setDescription(R.string.capture_firmware_outdate)
                    .setPrimaryBtnVisible(true)
                    .setBtnPrimaryText(R.string.capture_firmware_version_update)
                    .setSecondaryBtnVisible(true)
                    .setButtonSecondary(R.string.cancel)
                    .setConfirmDialogButtonClickListener(new ConfirmDialog.ConfirmDialogButtonClickListener() {
                        @Override
                        public void onBtnPrimaryClicked() {
                            ActivityManager.getInstance().startUpdateVersionActivity(CaptureActivity.this, false, false);
                        }

                        @Override
                        public void onBtnSecondaryClicked() {
                        }
                    })
                    .show(getSupportFragmentManager(), "dialog_firmware_update_tag");
        } else {
            new ConfirmDialog()
                    .setTitleVisible(false)
                    .setDescription(R.string.capture_firmware_outdate_no_service_version)
                    .setPrimaryBtnVisible(true)
                    .setBtnPrimaryText(R.string.sure)
                    .setSecondaryBtnVisible(false)
                    .show(getSupportFragmentManager(), "dialog_firmware_update_tag");
        }
    }

    private boolean isCaptureSettingBtnRedDotVisible() {
        // No red dot is shown unless the camera is READY.
        if (One2Camera.getInstance().getCameraStatus() != One2Camera.CameraStatus.READY) {
            return false;
        }
        boolean isRedDotVisible = false;
        Map<CaptureSetting, Boolean> redDotMap = getCaptureSettingRedDotMap();
        // Only settings supported in the current capture mode and live platform count. A red dot
        // on an unsupported setting is ignored.
        for (CaptureSetting captureSetting : CaptureSettingUtils.getSupportedCaptureSettingList(
                mCaptureMode, getLivePlatform())) {
            // Boolean.TRUE.equals treats a missing map entry (null) as false.
            if (Boolean.TRUE.equals(redDotMap.get(captureSetting))) {
                isRedDotVisible = true;
                break;
            }
        }
        return isRedDotVisible;
    }

    private Map<CaptureSetting, Boolean> getCaptureSettingRedDotMap() {
        Map<CaptureSetting, Boolean> redDotMap = new HashMap<>();
        Map<Mode, Boolean> modeRedDotMap = getModeRedDotMap();
        // MODE gets an entry only when some supported mode has a red dot. Otherwise the key is
        // absent, and callers treat absent as false.
        for (Mode mode : CaptureSettingUtils.getSupportedModeList(mCaptureMode)) {
            if (Boolean.TRUE.equals(modeRedDotMap.get(mode))) {
                redDotMap.put(CaptureSetting.MODE, true);
                break;
            }
        }
        // DASHBOARD shows a red dot until the user has tried to enable it once. The key must match
        // the one written in setDashboard.
        redDotMap.put(CaptureSetting.DASHBOARD, !SharedPreferenceUtils.getBoolean("capture_setting_user_has_choose_dashboard_before", false));
        return redDotMap;
    }

    private Map<Mode, Boolean> getModeRedDotMap() {
        Map<Mode, Boolean> redDotMap = new HashMap<>();
        // HDR_RECORD is the only mode that can carry a red dot. It stays until the preference
        // records that the user chose it.
        redDotMap.put(Mode.HDR_RECORD, !SharedPreferenceUtils.getBoolean("capture_setting_user_has_choose_hdr_record_before", false));
        return redDotMap;
    }

    /**
     * The live platform is derived from the capture mode, so it always tracks mCaptureMode.
     */
    private int getLivePlatform() {
        return LiveManager.getPlatform(mCaptureMode);
    }

    private void tryGeneryLive() {
        // Only LIVE_ANIMATION checks microphone permission first. When it is denied, a snackbar is
        // shown and the live check never runs.
        if (mCaptureMode == CaptureMode.LIVE_ANIMATION) {
            if (!detectionPermission()) {
                return;
            }
        }
        // The checks run in a fixed order: any network, then Wi-Fi, then the camera AP check. The
        // first failure shows its own message and stops, so startLive is reached only when all
        // pass.
        if (mLiveManager.checkLive() == LivePlatform.LiveAvailableStatus.AVAILABLE) {
            // check network
            if (!FrameworksSystemUtils.isNetWorkAvailable(this)) {
                showToast(new InstaToast().setInfoText(R.string.network_error));
                return;
            }
            // check mobile network
            if (!FrameworksSystemUtils.isWifiNetWorkAvailable()) {
                showMobileNetwork();
                return;
            }
            // check wifi
            if (One2SystemUtils.checkApConnectAndToast(this)) {
                return;
            }
            // start live
            startLive();
        } else if (mLiveManager.checkLive() == LivePlatform.LiveAvailableStatus.ERROR) {
            startLiveChoiceActivity();
        }
    }

    private boolean detectionPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            setNoMicPermission();
            return false;
        }
        return true;
    }

    private void setNoMicPermission() {
        // The snackbar never goes away by itself. Its action opens the app detail settings, where
        // the user can grant the microphone permission.
        showToast(new InstaToast().setInfoText(R.string.no_mic_permission)
                .setDisappearType(InstaToast.DisappearType.Never)
                .setType(InstaToast.Type.Snackbar)
                .setOperationText(R.string.set_permission)
                .setOnOperationClicked(new InstaToast.IOnOperationClickedListener() {
                    @Override
                    public void onOperationClicked() {
                        getAppDetailSettingIntent();
                    }
                }));
    }
}
