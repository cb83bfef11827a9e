package com.melsatra.insta360one2.camera.ui;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import com.melsatra.insta360.album.IAlbumDependency;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.model.IWork;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.ui.view.dialog.ConfirmDialog;
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils;
import com.melsatra.insta360.frameworks.util.SharedPreferenceUtils;
import com.melsatra.insta360.sdk.render.renderer.strategy.FishEyeStrategy;
import com.melsatra.insta360.sdk.render.renderer.strategy.IRenderEffectStrategy;
import com.melsatra.insta360.sdk.render.renderer.strategy.PerspectiveStrategy;
import com.melsatra.insta360one2.R;
import com.melsatra.insta360one2.app.MainActivity;
import com.melsatra.insta360one2.camera.One2Camera;
import com.melsatra.insta360one2.camera.settings.CameraStreamResolution;
import com.melsatra.insta360one2.camera.settings.CaptureSetting;
import com.melsatra.insta360one2.camera.settings.EVSetting;
import com.melsatra.insta360one2.camera.settings.Exposure;
import com.melsatra.insta360one2.camera.settings.Mode;
import com.melsatra.insta360one2.camera.settings.WB;
import com.melsatra.insta360one2.camera.ui.view.CountDownView;
import com.melsatra.insta360one2.camera.ui.view.popupwindow.CaptureModePopupWindow;
import com.melsatra.insta360one2.camera.ui.view.popupwindow.CaptureSettingPopupWindow;
import com.melsatra.insta360one2.camera.utils.CaptureSettingUtils;
import com.melsatra.insta360one2.camera.utils.CaptureUtils;
import com.melsatra.insta360one2.export.ThumbnailGenerator;
import com.melsatra.insta360one2.live.LiveManager;
import com.melsatra.insta360one2.live.platform.LivePlatform;
import com.melsatra.insta360one2.model.work.FileManager;
import com.melsatra.insta360one2.model.work.OneWork;
import com.melsatra.insta360one2.model.work.WorkThumbnailManager;
import com.melsatra.insta360one2.statistic.camera.CaptureUmengAnalytics;
import com.melsatra.insta360one2.utils.FirmwareVersionUtils;
import com.melsatra.insta360one2.utils.One2PathUtils;
import com.melsatra.insta360one2.view.player.CapturePlayerView;
import com.bumptech.glide.Glide;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Capture screen. It reacts to camera status changes and to updates of the work list.
 */
public class CaptureActivity extends FrameworksActivity
        implements One2Camera.IOne2CameraStatusChangeCallback, FileManager.IOneWorkUpdateListener {

    /**
     * LIVE and LIVE_ANIMATION are both handled as live modes by the mode radio group.
     */
    public enum CaptureMode {
        CAPTURE,
        RECORD,
        LIVE,
        LIVE_ANIMATION,
    }

    //region 变量

    //region 布局
    private FrameLayout mPlayerContainer;
    private CapturePlayerView mPlayer;

    private FrameLayout mCaptureControlHeader;
    private RoundedImageView mCaptureThumb;    // 显示预览缩略图
    private CountDownView mCaptureCountDownView; // 自拍倒计时
    private RadioGroup mCaptureModeRadioGroup;   // 拍照、录影、直播模式
    private CheckBox mCaptureSetting;           // 设置

    private LinearLayout mCaptureControlPanel;
    private CheckBox mCaptureLiveSetting;       // 直播设置
    private CheckBox mCaptureFilter;            // 滤镜

    private CaptureMode mCaptureMode;         // 当前模式
    //endregion

    //region 直播相关
    private LiveManager mLiveManager;
    //endregion

    //region 全景预览stitch 相关
    private IRenderEffectStrategy[] mSupportRenderEffect =
            {new FishEyeStrategy(), new PerspectiveStrategy()};
    /**
     * Index into mSupportRenderEffect: 0 is fisheye and 1 is perspective.
     */
    private int mCurRenderEffectIndex;
    //endregion

    //region 弹出Popupwindow
    private CaptureModePopupWindow mModePopupWindow;
    private CaptureSettingPopupWindow mCaptureSettingPopupWindow;
    //endregion

    private boolean mIsInit; //界面是否已加载完成
    /**
     * Work whose thumbnail is currently shown in mCaptureThumb, or null.
     */
    private IWork mThumbnailWork;
    //endregion

    private boolean isCurrentStorageAvailable() {
        String storagePath = FrameworksSystemUtils.getCurrentStoragePath();
        // A null or empty storage path counts as no storage available.
        return storagePath != null && !storagePath.equals("");
    }

    /**
     * Reloads the thumbnail from the first work after sorting. updateUI runs only after the layout
     * has loaded.
     */
    private void tryLoadThumbnail() {
        ArrayList<OneWork> list = FileManager.getInstance().getAllOneWorkList();
        FileManager.sort(list);

        // Drop the remembered work once it is no longer in the work list, so a tap on the
        // thumbnail never opens the album for a work that has gone.
        if (!list.contains(mThumbnailWork)) {
            mThumbnailWork = null;
        }

        if (!list.isEmpty()) {
            // Only the first work in FileManager.sort order gets a thumbnail. An empty list leaves
            // the current thumbnail and mThumbnailWork unchanged, apart from the reset above.
            final IWork work = list.get(0);
            WorkThumbnailManager.getInstance().startLoadWorkThumbnail(work, new WorkThumbnailManager.ILoadThumbnailCallback() {
                @Override
                public void onSuccess(IWork work) {
                    generateThumbnail(work);
                }

                @Override
                public void onError(IWork work, int errorCode) {
                    // A thumbnail load error still falls through to generating one, as long as the
                    // work itself is valid.
                    if (work.isValid()) {
                        generateThumbnail(work);
                    }
                }
            });
        }

        if (mIsInit) {
            updateUI();
        }
    }

    /**
     * Exports a thumbnail for the work into its capture thumbnail path and shows it. Cancel and
     * error leave the current thumbnail in place.
     */
    private void generateThumbnail(final IWork work) {
        String targetPath = One2PathUtils.getCaptureThumbnailPath(work);
        ThumbnailGenerator.getInstance().startExportThumbnail(work, targetPath, new ThumbnailGenerator.IGenerateThumbnailCallback() {
            @Override
            public void generateThumbnailSuccess(String[] working, String thumbnailPath) {
                // This callback can arrive after the screen has started finishing or been
                // destroyed. Glide refuses to start a load for a destroyed activity, so both
                // states are skipped.
                if (!CaptureActivity.this.isFinishing() && !CaptureActivity.this.isDestroyed()) {
                    // mThumbnailWork is set only once its image is shown, so a tap always opens
                    // the album for the work that is visible.
                    mThumbnailWork = work;
                    Glide.with(CaptureActivity.this).load(thumbnailPath).into(mCaptureThumb);
                    if (mIsInit) {
                        updateUI();
                    }
                }
            }

            @Override
            public void generateThumbnailCancel(String[] working, String thumbnailPath) {
                // do nothing
            }

            @Override
            public void generateThumbnailError(String[] working, String thumbnailPath, int errorCode) {
                // do nothing
            }
        });
    }

    private void initViews() {
        mPlayer = new CapturePlayerView(this);
        mPlayer.setDualStreamCallback(new CapturePlayerView.ICapturePlayerViewCallback() {
            @Override
            public boolean isDualStream() {
                // isDualStream and isUseGLTarget always return opposite values for the same first
                // stream resolution.
                final CameraStreamResolution streamResolution = getFirstCameraStreamResolution();
                return CaptureActivity.this.isDualStream(streamResolution);
            }

            @Override
            public boolean isUseGLTarget() {
                final CameraStreamResolution streamResolution = getFirstCameraStreamResolution();
                return !CaptureActivity.this.isDualStream(streamResolution);
            }

            @Override
            public String getOffsetForPlay() {
                return CaptureActivity.this.getOffsetForPlay();
            }
        });
        // Index 0 keeps the player below the container's other children.
        mPlayerContainer.addView(mPlayer, 0);

        mCurRenderEffectIndex = 0;
        mPlayer.setEffectStrategy(mSupportRenderEffect[mCurRenderEffectIndex]);

        mCaptureFilter.setOnCheckedChangeListener(mCaptureFilterOnCheckChangeListener);
        mCaptureSetting.setOnCheckedChangeListener(mCaptureSettingOnCheckChangeListener);
        // The live settings checkbox shares the listener of the general settings checkbox.
        mCaptureLiveSetting.setOnCheckedChangeListener(mCaptureSettingOnCheckChangeListener);

        mCaptureModeRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.capture_mode_capture) {
                    CaptureUmengAnalytics.captureModeSwitchToCapture();
                    mCaptureMode = CaptureMode.CAPTURE;
                    One2Camera.CameraStatus status = One2Camera.getInstance().getCameraStatus();
                    if (status == One2Camera.CameraStatus.ABSENT) {
                        showCameraNotConnectedToast();
                    }
                } else if (checkedId == R.id.capture_mode_record) {
                    CaptureUmengAnalytics.captureModeSwitchToRecord();
                    mCaptureMode = CaptureMode.RECORD;
                    One2Camera.CameraStatus status = One2Camera.getInstance().getCameraStatus();
                    if (status == One2Camera.CameraStatus.ABSENT) {
                        showCameraNotConnectedToast();
                    }
                } else if (checkedId == R.id.capture_mode_live) {
                    CaptureUmengAnalytics.captureModeSwitchToLive();
                    mCaptureMode = CaptureMode.LIVE;
                    // switchPlatform is called only while the live status is STATUS_INIT.
                    if (mLiveManager.getLiveStatus() == LivePlatform.LivePlatformStatus.STATUS_INIT && (mCaptureMode == CaptureMode.LIVE || mCaptureMode == CaptureMode.LIVE_ANIMATION)) {
                        mLiveManager.switchPlatform(mCaptureMode);
                    }
                    hideCheckStorageToast();
                } else if (checkedId == R.id.capture_mode_live_animation) {
                    CaptureUmengAnalytics.captureModeSwitchToLiveAnimation();
                    mCaptureMode = CaptureMode.LIVE_ANIMATION;
                    if (mLiveManager.getLiveStatus() == LivePlatform.LivePlatformStatus.STATUS_INIT && (mCaptureMode == CaptureMode.LIVE || mCaptureMode == CaptureMode.LIVE_ANIMATION)) {
                        mLiveManager.switchPlatform(mCaptureMode);
                    }
                    hideCheckStorageToast();
                }

                updatePreviewStreamStatus();

                // Settings are pushed only while the camera is IDLE. With the preview open, all
                // settings are sent; otherwise only the app-side ones are updated.
                if (One2Camera.getInstance().getCameraWorkingStatus() == One2Camera.CameraWorkingStatus.IDLE) {
                    if (One2Camera.getInstance().getPreviewStatus() == One2Camera.PreviewStatus.OPENED) {
                        updateAllSetting();
                    } else {
                        updateAppSetting();
                    }
                    // The HDR tip is shown or hidden on a mode change only when the camera is
                    // READY.
                    if (One2Camera.getInstance().getCameraStatus() == One2Camera.CameraStatus.READY) {
                        if (CaptureSettingUtils.getMode(mCaptureMode) == Mode.HDR_CAPTURE) {
                            showHDRTip();
                        } else {
                            hideHDRTip();
                        }
                    }
                }

                updateUI();

                // Every mode change stops a running self-timer countdown.
                mCaptureCountDownView.stopCount();
            }
        });

        mCaptureThumb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null work, or one that is not a photo, bullet time or video, only closes this
                // screen. The album is opened on the camera side when the work contains a camera
                // work, and on the phone side otherwise.
                if (mThumbnailWork != null) {
                    IAlbumDependency.AlbumLocation location = mThumbnailWork.containCameraWork() ? IAlbumDependency.AlbumLocation.CAMERA : IAlbumDependency.AlbumLocation.PHONE;
                    if (mThumbnailWork.isPhoto()) {
                        MainActivity.launch(CaptureActivity.this, MainActivity.TabType.ALBUM, null, null, location,
                                            IAlbumDependency.AlbumType.PHOTO);
                    } else if (mThumbnailWork.isBulletTime()) {
                        MainActivity.launch(CaptureActivity.this, MainActivity.TabType.ALBUM, null, null, location,
                                            IAlbumDependency.AlbumType.BULLET_TIME);
                    } else if (mThumbnailWork.isVideo()) {
                        MainActivity.launch(CaptureActivity.this, MainActivity.TabType.ALBUM, null, null, location,
                                            IAlbumDependency.AlbumType.VIDEO);
                    }
                }
                // The screen always closes on a thumbnail tap, whether or not the album was
                // launched.
                CaptureActivity.this.finish();
            }
        });

        tryLoadThumbnail();
    }

    //region 布局逻辑


    private List<CaptureSettingPopupWindow.CaptureSettingItem> getCaptureSettingItemList() {
        // The items depend on both the capture mode and the live platform.
        List<CaptureSetting> settingList = CaptureSettingUtils.getSupportedCaptureSettingList(mCaptureMode, getLivePlatform());
        List<CaptureSettingPopupWindow.CaptureSettingItem> result = new ArrayList<>();
        for (CaptureSetting setting : settingList) {
            // icons[0] holds the selected icon and icons[1] the unselected one.
            int[] icons = new int[2];
            updateCaptureSettingItemIcon(setting, icons);
            result.add(new CaptureSettingPopupWindow.CaptureSettingItem(icons[0], icons[1], setting, isCaptureSettingItemSelected(setting), getCaptureSettingItemText(setting)));
        }
        return result;
    }

    private boolean isCaptureSettingItemSelected(CaptureSetting setting) {
        // Only special settings carry an on/off state; all others are never shown as selected.
        if (!setting.isSpecial()) {
            return false;
        }
        switch (setting) {
            case LOG:
                return CaptureSettingUtils.getIsLogMode(CaptureSettingUtils.getMode(mCaptureMode));
            case RAW:
                return CaptureSettingUtils.getIsRawMode(CaptureSettingUtils.getMode(mCaptureMode));
            case DASHBOARD:
                return CaptureSettingUtils.getIsDashboardOpened(CaptureSettingUtils.getMode(mCaptureMode));
            case GSV:
                return CaptureSettingUtils.getIsGSVOpened(CaptureSettingUtils.getMode(mCaptureMode));
            default:
                return false;
        }
    }

    /**
     * Fills icons, which needs a length of at least 2. A null MODE falls back to the setting's own
     * icons.
     */
    private void updateCaptureSettingItemIcon(CaptureSetting setting, int[] icons) {
        switch (setting) {
            case MODE:
                Mode mode = CaptureSettingUtils.getMode(mCaptureMode);
                if (mode == null) {
                    icons[0] = setting.getImageSelectedResId();
                    icons[1] = setting.getImageUnSelectedResId();
                } else {
                    icons[0] = mode.mIconCheckedResId;
                    icons[1] = mode.mIconUncheckedResId;
                }
                break;
            default:
                icons[0] = setting.getImageSelectedResId();
                icons[1] = setting.getImageUnSelectedResId();
                break;
        }
    }

    private String getCaptureSettingItemText(CaptureSetting setting) {
        switch (setting) {
            case RESOLUTION:
                return CaptureUtils.getCustomizedCaptureResolutionName(CaptureSettingUtils.getCaptureResolution(CaptureSettingUtils.getMode(mCaptureMode), getLivePlatform()), mCaptureMode, getLivePlatform());
            case EXPOSURE:
                return FrameworksStringUtils.getInstance().getString(CaptureSettingUtils.getExposure(CaptureSettingUtils.getMode(mCaptureMode)).mNameResId);
            case ISO:
                Exposure exposure = CaptureSettingUtils.getExposure(CaptureSettingUtils.getMode(mCaptureMode));
                int iso = CaptureSettingUtils.getISO(CaptureSettingUtils.getMode(mCaptureMode), exposure);
                // An ISO of 0 or below means auto and is shown with the localized auto text.
                return iso <= 0 ? FrameworksStringUtils.getInstance().getString(R.string.auto) : String.valueOf(iso);
            case SHUTTER:
                exposure = CaptureSettingUtils.getExposure(CaptureSettingUtils.getMode(mCaptureMode));
                return CaptureSettingUtils.getShutter(CaptureSettingUtils.getMode(mCaptureMode), exposure).mName;
            case EV:
                exposure = CaptureSettingUtils.getExposure(CaptureSettingUtils.getMode(mCaptureMode));
                return EVSetting.calculate(CaptureSettingUtils.getEVSetting(CaptureSettingUtils.getMode(mCaptureMode), exposure), CaptureSettingUtils.getSupportedEvSettingList(exposure));
            case EV_INTERVAL:
                return CaptureSettingUtils.getEVInterval(CaptureSettingUtils.getMode(mCaptureMode)).mName;
            case WB:
                exposure = CaptureSettingUtils.getExposure(CaptureSettingUtils.getMode(mCaptureMode));
                WB wb = CaptureSettingUtils.getWB(exposure);
                return FrameworksStringUtils.getInstance().getString(wb.mNameResId);
            case ISO_TOP_LIMIT:
                int isoTopLimit = CaptureSettingUtils.getISOTopLimit(CaptureSettingUtils.getMode(mCaptureMode));
                // A limit of 0 or below shows "Auto"; otherwise, for example, 3200 shows as
                // "<3200".
                return isoTopLimit <= 0 ? "Auto" : "<" + isoTopLimit;
            case LOG:
                return "LOG";
            case RAW:
                return "RAW";
            case LATENCY:
                // A latency of 0 shows the localized close text; otherwise, for example, 3 shows
                // as "3s".
                if (CaptureSettingUtils.getLatency(CaptureSettingUtils.getMode(mCaptureMode)) == 0) {
                    return FrameworksStringUtils.getInstance().getString(R.string.close);
                }
                return CaptureSettingUtils.getLatency(CaptureSettingUtils.getMode(mCaptureMode)) + "s";
            case BITRATE:
                // For example, a bitrate of 40 shows as "40M".
                return String.valueOf(CaptureSettingUtils.getBitrate(CaptureSettingUtils.getMode(mCaptureMode), getLivePlatform())) + "M";
            case INTERVAL:
                return CaptureSettingUtils.getInterval(CaptureSettingUtils.getMode(mCaptureMode)).mName;
            case BURST_RATE:
                return FrameworksStringUtils.getInstance().getString(R.string.capture_setting_burst_rate);
            case SHUTTER_MODE:
                return FrameworksStringUtils.getInstance().getString(CaptureSettingUtils.getShutterMode(CaptureSettingUtils.getMode(mCaptureMode)).mNameRes);
            case DASHBOARD:
                return "Stats";
            case GSV:
                return "GSV";
            case MODE:
                // Requires a non-null mode for the current capture mode.
                return FrameworksStringUtils.getInstance().getString(CaptureSettingUtils.getMode(mCaptureMode).mNameResId);
            case FPS:
                return "" + CaptureSettingUtils.getFps(CaptureSettingUtils.getMode(mCaptureMode), getLivePlatform());
            // Settings without a case here show "Unknown".
            default:
                return "Unknown";
        }
    }
    //endregion

    //region 弹出框

    private void showCaptureModePopupWindow() {
        int[] location = new int[2];
        mCaptureControlHeader.getLocationInWindow(location);
        List<Mode> modes = CaptureSettingUtils.getSupportedModeList(mCaptureMode);
        mModePopupWindow = new CaptureModePopupWindow(modes, new CaptureModePopupWindow.RecyclerAdapter.IOnItemClickListener() {
            @Override
            public void onItemClick(int position, final Mode mode) {
                // Keep the mode from before the tap, so the popup selection can go back to it when
                // HDR recording is refused or cancelled.
                final Mode oldMode = CaptureSettingUtils.getMode(mCaptureMode);
                if (mode == Mode.HDR_RECORD) {
                    // Remember that HDR recording has been picked once, then refresh the red dots
                    // in both popups. mCaptureSettingPopupWindow must already exist here.
                    SharedPreferenceUtils.setBoolean("capture_setting_user_has_choose_hdr_record_before", true);
                    mModePopupWindow.updateRedDot(getModeRedDotMap());
                    mCaptureSettingPopupWindow.updateRedDot(getCaptureSettingRedDotMap());
                    // When the firmware cannot do HDR recording, the popup goes back to the old
                    // mode and setMode is not called.
                    if (!FirmwareVersionUtils.isSupportHDRRecording()) {
                        mModePopupWindow.setValue(oldMode);
                        showFirmwareUpdateConfirmDialog(FirmwareVersionUtils.isHDRRecordingVersionRelease());
                    } else {
                        // The confirm dialog is skipped once the user has ticked "do not show
                        // again". That choice is stored only when the primary button is pressed.
                        if (!SharedPreferenceUtils.getBoolean("capture_setting_hdr_recording_confirm_not_show_again", false)) {
                            final ConfirmDialog confirmDialog = new ConfirmDialog();
                            confirmDialog.setTitleVisible(false)
                                    .setDescriptionVisible(true).setDescription(R.string.capture_hdr_record_tip_description)
                                    .setPrimaryBtnVisible(true).setBtnPrimaryText(R.string.sure)
                                    .setSecondaryBtnVisible(true).setButtonSecondary(R.string.cancel)
                                    .setCheckBoxVisible(true).setCheckBoxChecked(false).setCheckBoxText(R.string.capture_comfirm_do_not_show_again)
                                    .setConfirmDialogButtonClickListener(new ConfirmDialog.ConfirmDialogButtonClickListener() {
                                        @Override
                                        public void onBtnPrimaryClicked() {
                                            SharedPreferenceUtils.setBoolean("capture_setting_hdr_recording_confirm_not_show_again",
                                                    confirmDialog.isCheckBoxChecked());
                                            setMode(mode);
                                        }

                                        @Override
                                        public void onBtnSecondaryClicked() {
                                            mModePopupWindow.setValue(oldMode);
                                        }
                                    });
                            confirmDialog.show(getSupportFragmentManager(), "dialog_hdr_record_confirm_tag");
                        } else {
                            setMode(mode);
                        }
                    }
                } else {
                    setMode(mode);
                }
                // This runs at once, even while the confirm dialog is still open, so the UI shows
                // the old mode until the user confirms.
                updateUI();
            }
        });
        // The popup stays open when touched outside.
        mModePopupWindow.doNotDisappearWhenTouchOutside();
        // Highlight the current mode before showing.
        mModePopupWindow.setValue(CaptureSettingUtils.getMode(mCaptureMode));
        mModePopupWindow.updateRedDot(getModeRedDotMap());
        // Popup y = header top in window + header height - 112dp. For example, a header at y=100px
        // that is 300px high, with 112dp being 336px, gives a popup at y=64.
        mModePopupWindow.showAtLocation(mCaptureControlPanel, Gravity.TOP|Gravity.LEFT, 0,
                                        location[1] + mCaptureControlHeader.getHeight() - FrameworksSystemUtils.dp2px(112.0F));
    }

    private void setMode(Mode mode) {
        // The tip appears only when switching into HDR_CAPTURE from another mode, and any other
        // mode hides it. This check must come before CaptureSettingUtils.setMode, because it
        // compares against the stored mode.
        if (mode == Mode.HDR_CAPTURE) {
            if (CaptureSettingUtils.getMode(mCaptureMode) != Mode.HDR_CAPTURE) {
                showHDRTip();
            }
        } else {
            hideHDRTip();
        }
        mModePopupWindow.setValue(mode);
        CaptureSettingUtils.setMode(mCaptureMode, mode);
        // The settings list depends on the mode, so it is rebuilt only after the new mode has been
        // stored.
        mCaptureSettingPopupWindow.update(getCaptureSettingItemList());
        updateCaptureModeIcon();
        updateMode();
        updateCameraSetting();
        updateUI();
    }
    //endregion
}
