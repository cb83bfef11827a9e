package com.melsatra.insta360one2.camera.ui;

import android.os.Handler;
import android.widget.RadioGroup;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.ui.view.toast.InstaToast;
import com.melsatra.insta360one2.R;
import com.melsatra.insta360one2.app.WebviewActivity;
import com.melsatra.insta360one2.camera.One2Camera;
import com.melsatra.insta360one2.camera.ui.view.CountDownView;
import com.melsatra.insta360one2.camera.utils.CaptureSettingUtils;
import com.melsatra.insta360one2.event.CameraStorageStateChangeEvent;
import com.melsatra.insta360one2.model.work.FileManager;
import com.melsatra.insta360one2.statistic.camera.CaptureUmengAnalytics;
import com.melsatra.insta360one2.utils.One2SystemUtils;
import com.melsatra.insta360one2.view.player.CapturePlayerView;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CaptureActivity extends FrameworksActivity implements One2Camera.IOne2CameraStatusChangeCallback, FileManager.IOneWorkUpdateListener {

    public enum CaptureMode {
        CAPTURE,            /* 照片模式 */
        RECORD,             /* 普通录制模式 */
        LIVE,               /* 直播推流模式*/
        LIVE_ANIMATION,
    }

    private CapturePlayerView mPlayer;

    private RadioGroup mCaptureModeRadioGroup;

    private Handler mHandler;

    private CaptureMode mCaptureMode;

    private boolean mIsNeedRestartRecord;
    private boolean mIsClickRecord;
    private boolean mIsPressFinish;

    private long mLastRecordSize;

    private InstaToast mCheckStorageToast;
    private InstaToast mRecordAutoStopToast;

    private CountDownView mCaptureCountDownView;

    @Override
    public void onOne2CameraStatusChange() {
        // Reacts to every camera status change. Steps run in order, and the two early returns in
        // the IDLE branches skip every later step, including the exit check and updateUI().
        final One2Camera one2Camera = One2Camera.getInstance();

        //预览流状态回调
        if (one2Camera.onPreviewStatusChanged()) {
            switch (one2Camera.getPreviewStatus()) {
                case OPENING:
                    showLoading();
                    break;
                case OPENED:
                    hideLoading();
                    if (mPlayer != null) {
                        mPlayer.playSource();
                    }
                    // While the camera is already working, only the app-side settings are
                    // refreshed; otherwise all settings are applied.
                    if (One2Camera.getInstance().isCameraWorking()) {
                        updateAppSetting();
                    } else {
                        updateAllSetting();
                    }
                    // A record tap that came before the preview opened is carried out here, once
                    // the stream is up.
                    if (mIsClickRecord) {
                        doNormalRecord();
                    }
                    break;
                case CLOSED:
                    mCaptureCountDownView.stopCount();
                    stopLive(false);
                    if (mPlayer != null) {
                        mPlayer.destroyResources();
                    }
                    break;
            }
        }

        //单拍结束回调
        One2Camera.CameraWorkingType changedCameraWorkingType = one2Camera.getChangedCameraWorkingType();

        if (changedCameraWorkingType == One2Camera.CameraWorkingType.CAPTURE) {
            if (one2Camera.isCapturing()) {
                showLoading();
            } else {
                hideLoading();
                int errorCode = one2Camera.getCameraWorkingErrorCode();
                // Zero means success. A null path skips onCaptureFinish and shows no toast.
                if (errorCode == 0) {
                    String status = one2Camera.getCapturePath();
                    if (status != null) {
                        onCaptureFinish(status);
                    }
                } else {
                    CaptureUmengAnalytics.captureCaptureFail(errorCode);
                    showToast(new InstaToast().setInfoText(R.string.capture_fail).setErrorCode(errorCode));
                }
            }
        }

        //HDR结束回调
        if (changedCameraWorkingType == One2Camera.CameraWorkingType.HDR_CAPTURE) {
            if (one2Camera.isHDRCapturing()) {
                showLoading();
            } else {
                hideLoading();
                int errorCode = one2Camera.getCameraWorkingErrorCode();
                if (errorCode == 0) {
                    String[] status = one2Camera.getHDRCapturePaths();
                    if (status != null) {
                        onHDRCaptureFinish(status);
                    }
                } else {
                    CaptureUmengAnalytics.captureCaptureFail(errorCode);
                    showToast(new InstaToast().setInfoText(R.string.capture_fail).setErrorCode(errorCode));
                }
            }
        }

        //延时拍结束回调
        if (changedCameraWorkingType == One2Camera.CameraWorkingType.INTERVAL_SHOOTING) {
            switch (One2Camera.getInstance().getCameraWorkingStatus()) {
                case IDLE:
                    // Interval shooting counts as finished only while the page is still in capture
                    // mode with the preview open. Otherwise this returns out of the whole
                    // callback.
                    if (mCaptureMode == CaptureMode.CAPTURE && One2Camera.getInstance().getPreviewStatus() == One2Camera.PreviewStatus.OPENED) {
                        hideLoading();
                        onIntervalShootingFinish();
                    } else {
                        return;
                    }
                    break;
                case STARTING:
                    showLoading();
                    break;
                case WORKING:
                    // Moves the mode selector to capture, so it follows interval shooting even
                    // when started in another mode.
                    if (mCaptureMode != CaptureMode.CAPTURE) {
                        mCaptureModeRadioGroup.check(R.id.capture_mode_capture);
                    }
                    hideLoading();
                    break;
                case STOPPING:
                    showLoading();
                    break;
            }
        }

        //录制大小回调
        if (one2Camera.isNormalRecording() || one2Camera.isTimelapseRecording() || one2Camera.isBulletTimeRecording() || one2Camera.isHDRRecording()) {
            long recordSize = getRecordSize();

            // Both checks compare against the previous callback's value, so each fires only on the
            // callback where the size crosses its threshold. The field starts at zero, so a first
            // reading of zero or more shows nothing.
            if (mLastRecordSize < 0 && recordSize >= 0) {
                showToast(new InstaToast().setInfoText(R.string.capture_record_stop_toast).setType(InstaToast.Type.Error));
            }

            // This runs after the show above. A jump from below -10737418 straight to zero or more
            // in one callback runs both.
            if (mLastRecordSize < -10737418L && recordSize >= -10737418L) {
                hideToast();
            }

            mLastRecordSize = recordSize;
        }

        //录制结束回调
        if (changedCameraWorkingType == One2Camera.CameraWorkingType.NORMAL_RECORD ||
            changedCameraWorkingType == One2Camera.CameraWorkingType.BULLET_TIME ||
            changedCameraWorkingType == One2Camera.CameraWorkingType.TIMELAPSE_RECORD ||
            changedCameraWorkingType == One2Camera.CameraWorkingType.HDR_RECORD
        ) {
            switch (One2Camera.getInstance().getCameraWorkingStatus()) {
                case IDLE:
                    if (mCaptureMode == CaptureMode.RECORD && One2Camera.getInstance().getPreviewStatus() == One2Camera.PreviewStatus.OPENED) {
                        hideLoading();

                        if (mRecordAutoStopToast != null) {
                            hideToast(mRecordAutoStopToast);
                            mRecordAutoStopToast = null;
                        }

                        // Recording was stopped by the camera itself, not by the user. GPS
                        // collection posted at WORKING is cancelled first.
                        if (one2Camera.onInnerRecordStopped()) {
                            mHandler.removeCallbacks(mCollectGpsDataRunnable);
                            String stopPath = one2Camera.getRecordPath();
                            // Codes 0 to 6 each map to a message; any other code shows none.
                            switch (one2Camera.getInnerRecordStopErrorCode()) {
                                case 0:
                                    showToast(new InstaToast().setInfoText(R.string.record_stop_for_over_time_limit).setType(InstaToast.Type.Warn));
                                    if (stopPath != null && !stopPath.trim().equals("")) {
                                        // Only a time-limit stop that left a non-blank path asks
                                        // for a restart.
                                        mIsNeedRestartRecord = true;
                                    }
                                    break;
                                case 1:
                                    showToast(new InstaToast().setInfoText(R.string.record_stop_for_storage_full).setType(InstaToast.Type.Warn));
                                    break;
                                case 2: {
                                    showToast(new InstaToast().setInfoText(R.string.record_stop_for_other_situation).setType(InstaToast.Type.Warn));
                                    break;
                                }
                                case 3: {
                                    showToast(new InstaToast().setInfoText(R.string.record_stop_for_over_file_number_limit).setType(InstaToast.Type.Warn));
                                    break;
                                }
                                case 4: {
                                    showToast(new InstaToast()
                                            .setInfoText(R.string.record_stop_for_low_card_speed)
                                            .setType(InstaToast.Type.Snackbar)
                                            .setOperationText(R.string.record_stop_for_low_card_speed_toast_learn_more)
                                            .setOnOperationClicked(new InstaToast.IOnOperationClickedListener() {
                                                @Override
                                                public void onOperationClicked() {
                                                    WebviewActivity.launch(CaptureActivity.this, "https://www.support.example/support/supportcourse?post_id=9171");
                                                }
                                            }));
                                    break;
                                }
                                case 5: {
                                    showToast(new InstaToast().setInfoText(R.string.record_stop_for_muxer_system_error).setType(InstaToast.Type.Warn));
                                    break;
                                }
                                case 6: {
                                    showToast(new InstaToast().setInfoText(R.string.record_stop_for_drop_frame).setType(InstaToast.Type.Warn));
                                    break;
                                }
                            }

                            if (stopPath != null && !stopPath.trim().equals("")) {
                                // Only the first URL of the representative file is used.
                                // onRecordFinish runs from the callback, after the extra info is
                                // saved.
                                String representativeFileUrl = One2SystemUtils.getUrlsFromRepresentativeFileUrl(stopPath)[0];
                                saveFileExtraInfoWhenRecordError(representativeFileUrl, i -> onRecordFinish(
                                        changedCameraWorkingType, stopPath));
                            }
                        } else {
                            int errorCode = One2Camera.getInstance().getCameraWorkingErrorCode();
                            String status = one2Camera.getRecordPath();
                            // A failed stop or a blank path never reaches onRecordFinish.
                            if (errorCode == 0) {
                                if (status != null && !status.trim().equals("")) {
                                    hideLoading();
                                    onRecordFinish(changedCameraWorkingType, status);
                                }
                            } else {
                                CaptureUmengAnalytics.captureRecordFail(errorCode);
                                showToast(new InstaToast().setInfoText(R.string.record_fail).setErrorCode(errorCode));
                            }
                        }

                        updatePreviewStreamStatus();
                    } else {
                        // Leaving record mode or losing the preview also skips the exit check and
                        // updateUI().
                        return;
                    }
                    break;
                case STARTING:
                    showLoading();
                    break;
                case WORKING:
                    // Moves the mode selector to record, so it follows a recording started in
                    // another mode.
                    if (mCaptureMode != CaptureMode.RECORD) {
                        mCaptureModeRadioGroup.check(R.id.capture_mode_record);
                    }
                    // GPS data is collected only when GSV or the dashboard is enabled for the
                    // current mode.
                    if (CaptureSettingUtils.getIsGSVOpened(CaptureSettingUtils.getMode(mCaptureMode)) ||
                            CaptureSettingUtils.getIsDashboardOpened(CaptureSettingUtils.getMode(mCaptureMode))) {
                        mHandler.post(mCollectGpsDataRunnable);
                    }
                    hideLoading();
                    break;
                case STOPPING:
                    showLoading();
                    break;
            }
        }

        //相机空闲且用户已按退出时关闭页面
        if (One2Camera.getInstance().getCameraWorkingStatus() == One2Camera.CameraWorkingStatus.IDLE && mIsPressFinish) {
            // The page closes only once the camera is idle, so a pressed exit waits for running
            // work to stop.
            finish();
        }

        // 统一处理需要刷新页面的事件
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The UI refresh is posted to the main thread, since this callback may arrive on
                // another thread.
                updateUI();
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOne2CameraStorageStateChangeEvent(CameraStorageStateChangeEvent event) {
        // Only event -113 with error code 0 is handled; every other storage event is ignored.
        if (event.getEventId() == -113 && event.getErrorCode() == 0) {
            if (mCheckStorageToast != null) {
                hideToast(mCheckStorageToast);
                mCheckStorageToast = null;
            }

            // The storage check is skipped in both live modes.
            if (mCaptureMode != CaptureMode.LIVE_ANIMATION && mCaptureMode != CaptureMode.LIVE) {
                checkStorage();
            }

            // Interval shooting is stopped whenever the card state is anything but zero.
            if (One2Camera.getInstance().isIntervalShooting() && One2Camera.getInstance().getStorageCardState() != 0) {
                One2Camera.getInstance().stopIntervalShooting();
            }

            updatePreviewStreamStatus();

            updateUI();
        }
    }
}
