package com.melsatra.insta360one2.camera.ui;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.model.IWork;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.ui.player.IPlayerView;
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils;
import com.melsatra.insta360.sdk.render.renderer.strategy.FishEyeStrategy;
import com.melsatra.insta360.sdk.render.renderer.strategy.IRenderEffectStrategy;
import com.melsatra.insta360.sdk.render.renderer.strategy.LittleStarStrategy;
import com.melsatra.insta360.sdk.render.renderer.strategy.PerspectiveStrategy;
import com.melsatra.insta360one2.R;
import com.melsatra.insta360one2.camera.One2Camera;
import com.melsatra.insta360one2.camera.settings.CaptureResolution;
import com.melsatra.insta360one2.camera.settings.Interval;
import com.melsatra.insta360one2.camera.settings.Mode;
import com.melsatra.insta360one2.camera.ui.view.CaptureTipView;
import com.melsatra.insta360one2.camera.utils.CaptureSettingUtils;
import com.melsatra.insta360one2.live.LiveManager;
import com.melsatra.insta360one2.live.liveinfo.YtLiveInfo;
import com.melsatra.insta360one2.model.work.FileManager;
import com.melsatra.insta360one2.view.player.CapturePlayerView;
import com.makeramen.roundedimageview.RoundedImageView;

/**
 * Screen for photo, video and live capture. It reacts to camera status changes and work updates by
 * redrawing through updateUI.
 */
public class CaptureActivity extends FrameworksActivity implements One2Camera.IOne2CameraStatusChangeCallback,
        FileManager.IOneWorkUpdateListener {

    /**
     * LIVE and LIVE_ANIMATION share the live controls and differ only in the preview effect.
     */
    public enum CaptureMode {
        CAPTURE,
        RECORD,
        LIVE,
        LIVE_ANIMATION,
    }

    private IWork mThumbnailWork;
    private LiveManager mLiveManager;
    private int mCurRenderEffectIndex;
    /**
     * The order fixes the meaning of mCurRenderEffectIndex: 0 is fisheye and 1 is perspective.
     */
    private IRenderEffectStrategy[] mSupportRenderEffect = {new FishEyeStrategy(), new PerspectiveStrategy()};

    /********************************** UI **********************************************/
    private CapturePlayerView mPlayer;
    private TextView mCaptureTimeText;
    private TextView mCaptureTvResolutionBitrate;
    private Button mCaptureShutter;
    private RoundedImageView mCaptureThumb;
    private ImageView mCaptureIvBattery;
    private CaptureTipView mCaptureTipView;
    private TextView mCaptureTvLiveMsg;
    private TextView mCaptureYtChannelTitle;
    private CheckBox mCaptureSetting;
    private ImageView mCaptureSettingRedDot;
    private CheckBox mCaptureFilter;
    private RadioGroup mCaptureModeRadioGroup;
    private FrameLayout mCaptureSettingContainer;
    private CheckBox mCaptureLiveSetting;
    private CheckBox mCaptureLivePlatForm;
    private ImageView mCaptureLiveInfo;
    private TextView mCaptureSnackBar;
    private ImageButton mRecordHighlight;
    private ImageButton mLiveStopYt;
    private ImageView mCaptureLastFrame;
    private LinearLayout mCaptureWorkingTipLayout;
    private ImageView mCaptureWorkingTipImg;
    private TextView mCaptureWorkingTipText;
    private FrameLayout mFLLiveDynamicContainer;
    private CaptureMode mCaptureMode;


    /**
     * Rebuilds the visible state from the camera status, the capture mode and, in live modes, the
     * live status. Each pass sets every view the current mode controls, so the method can be
     * called again after any change. Views must only be touched on the main thread.
     */
    private void updateUI() {
        switch (One2Camera.getInstance().getCameraStatus()) {
            // Besides disabling controls, ABSENT and CLOSING also uncheck the filter, setting and
            // live setting panels. The states in the group below keep their checked state.
            case ABSENT:
            case CLOSING:
                mCaptureShutter.setEnabled(false);
                mCaptureFilter.setEnabled(false);
                mPlayer.setVisibility(View.GONE);
                mCaptureFilter.setChecked(false);
                mCaptureSetting.setChecked(false);
                mCaptureSetting.setEnabled(false);
                mCaptureLiveSetting.setChecked(false);
                mCaptureLiveSetting.setEnabled(false);
                mCaptureLivePlatForm.setEnabled(false);
                // INVISIBLE rather than GONE keeps the layout space, so the surrounding views do
                // not shift.
                mCaptureYtChannelTitle.setVisibility(View.INVISIBLE);
                mFLLiveDynamicContainer.setVisibility(View.INVISIBLE);
                mCaptureTimeText.setVisibility(View.GONE);
                mCaptureIvBattery.setVisibility(View.GONE);
                mCaptureTipView.setVisibility(View.VISIBLE);
                mRecordHighlight.setVisibility(View.GONE);
                mCaptureSnackBar.setVisibility(View.GONE);
                mCaptureLastFrame.setVisibility(View.GONE);
                mCaptureWorkingTipLayout.setVisibility(View.GONE);
                // The thumbnail is shown only once there is a work to show.
                mCaptureThumb.setVisibility(mThumbnailWork == null ? View.GONE : View.VISIBLE);
                break;
            case READY:
                mCaptureShutter.setEnabled(true);
                mCaptureFilter.setEnabled(true);
                mCaptureSetting.setEnabled(true);
                mPlayer.setVisibility(View.VISIBLE);
                mFLLiveDynamicContainer.setVisibility(View.VISIBLE);
                mCaptureYtChannelTitle.setVisibility(View.VISIBLE);
                mCaptureIvBattery.setVisibility(View.VISIBLE);
                mCaptureTipView.setVisibility(View.GONE);
                mCaptureSnackBar.setVisibility(View.GONE);
                mCaptureWorkingTipLayout.setVisibility(View.GONE);
                mCaptureThumb.setVisibility(mThumbnailWork == null ? View.GONE : View.VISIBLE);
                break;
            case PLUGIN:
            case CHECKING:
            case ERROR:
            case OPENING:
            case AUTHORIZATION:
            case SYNCING:
                mCaptureShutter.setEnabled(false);
                mCaptureFilter.setEnabled(false);
                mCaptureSetting.setEnabled(false);
                mPlayer.setVisibility(View.GONE);
                mCaptureLiveSetting.setEnabled(false);
                mCaptureLivePlatForm.setEnabled(false);
                mCaptureYtChannelTitle.setVisibility(View.INVISIBLE);
                mFLLiveDynamicContainer.setVisibility(View.INVISIBLE);
                mCaptureTimeText.setVisibility(View.GONE);
                mCaptureIvBattery.setVisibility(View.GONE);
                mCaptureTipView.setVisibility(View.VISIBLE);
                mRecordHighlight.setVisibility(View.GONE);
                mCaptureSnackBar.setVisibility(View.GONE);
                mCaptureLastFrame.setVisibility(View.GONE);
                mCaptureWorkingTipLayout.setVisibility(View.GONE);
                mCaptureThumb.setVisibility(mThumbnailWork == null ? View.GONE : View.VISIBLE);
                break;
            // Any other status leaves views as they were, and the mode switch below still runs.
            default:
                break;
        }
        // Runs after the status switch, so settings made here win. A mode switch, a live status or
        // the adapter check can disable a control the status switch enabled. mCaptureMode must be
        // set before updateUI, because switching on a null enum throws NullPointerException.
        switch (mCaptureMode) {
            case CAPTURE:
                // mCurRenderEffectIndex must stay 0 or 1. Any other value throws
                // ArrayIndexOutOfBoundsException.
                mPlayer.setEffectStrategy(mSupportRenderEffect[mCurRenderEffectIndex]);
                mCaptureShutter.setBackgroundResource(R.drawable.ic_capture_shutter);
                mCaptureThumb.setVisibility(mThumbnailWork == null ? View.GONE : View.VISIBLE);
                mCaptureFilter.setVisibility(View.VISIBLE);
                mCaptureSettingContainer.setVisibility(View.VISIBLE);
                mCaptureSettingRedDot.setVisibility(isCaptureSettingBtnRedDotVisible() ? View.VISIBLE : View.GONE);
                mCaptureLiveSetting.setVisibility(View.GONE);
                mCaptureLivePlatForm.setVisibility(View.GONE);
                mCaptureLiveInfo.setVisibility(View.GONE);
                mCaptureTvResolutionBitrate.setVisibility(View.GONE);
                // Mode switching is hidden while the setting or filter panel is open, so the
                // panels do not overlap it.
                mCaptureModeRadioGroup.setVisibility(!mCaptureSetting.isChecked() && !mCaptureFilter.isChecked() ? View.VISIBLE : View.GONE);
                mCaptureYtChannelTitle.setText("");
                mCaptureTvLiveMsg.setText("");
                // When the camera is READY and the storage card state is non-zero, the shutter
                // enabled by the READY branch is turned off again. Otherwise only the tip type
                // changes.
                if (One2Camera.getInstance().getCameraStatus() != One2Camera.CameraStatus.READY ||
                        One2Camera.getInstance().getStorageCardState() == 0) {
                    mCaptureTipView.setTipType(CaptureTipView.TipType.CONNECT_NORMAL);
                } else {
                    mCaptureShutter.setEnabled(false);
                }
                // Sets the default snack bar text. The interval-shooting branch below replaces it,
                // so the order of the two blocks matters.
                if (One2Camera.getInstance().getCameraStatus() == One2Camera.CameraStatus.READY) {
                    mCaptureSnackBar.setVisibility(View.VISIBLE);
                    mCaptureSnackBar.setText(FrameworksStringUtils.getInstance().getString(R.string.capture_low_resolution));
                }
                // While interval shooting runs, the shutter shows the selected record drawable,
                // and the mode and setting controls are hidden. The working tip shows the count of
                // shots taken so far.
                if (One2Camera.getInstance().isIntervalShooting()) { // 定时拍摄中
                    mCaptureLastFrame.setVisibility(View.VISIBLE);
                    mPlayer.setVisibility(View.GONE);
                    mCaptureSnackBar.setVisibility(View.VISIBLE);
                    mCaptureSnackBar.setText(FrameworksStringUtils.getInstance().getString(R.string.capture_not_support_preview));

                    mCaptureShutter.setBackgroundResource(R.drawable.ic_record_shutter);
                    mCaptureShutter.setSelected(true);

                    mCaptureSettingContainer.setVisibility(View.GONE);
                    mCaptureFilter.setVisibility(View.GONE);
                    mCaptureThumb.setVisibility(View.GONE);
                    mCaptureModeRadioGroup.setVisibility(View.GONE);

                    mCaptureWorkingTipLayout.setVisibility(View.VISIBLE);
                    mCaptureWorkingTipImg.setVisibility(View.GONE);
                    mCaptureWorkingTipText.setText(
                            FrameworksStringUtils.getInstance().getString(
                                    R.string.capture_has_captured,
                                    One2Camera.getInstance().getIntervalShootingCount()
                            )
                    );
                } else {
                    mCaptureLastFrame.setVisibility(View.GONE);
                }
                mRecordHighlight.setVisibility(View.GONE);
                break;
            case RECORD:
                mPlayer.setEffectStrategy(mSupportRenderEffect[mCurRenderEffectIndex]);
                // Any of these four recording kinds counts as recording. While one runs, the
                // thumbnail, filter, settings and mode switch are hidden.
                boolean isRecording = One2Camera.getInstance().isNormalRecording()
                        || One2Camera.getInstance().isTimelapseRecording()
                        || One2Camera.getInstance().isBulletTimeRecording()
                        || One2Camera.getInstance().isHDRRecording();
                mCaptureShutter.setBackgroundResource(R.drawable.ic_record_shutter);
                mCaptureShutter.setSelected(isRecording);
                mCaptureThumb.setVisibility(mThumbnailWork != null && !isRecording ? View.VISIBLE : View.GONE);
                mCaptureFilter.setVisibility(isRecording ? View.GONE : View.VISIBLE);
                mCaptureSettingContainer.setVisibility(isRecording ? View.GONE : View.VISIBLE);
                mCaptureSettingRedDot.setVisibility(isCaptureSettingBtnRedDotVisible() ? View.VISIBLE : View.GONE);
                mCaptureModeRadioGroup.setVisibility(isRecording
                        || mCaptureSetting.isChecked()
                        || mCaptureFilter.isChecked() ? View.GONE : View.VISIBLE);
                mCaptureTimeText.setVisibility(isRecording ? View.VISIBLE : View.GONE);
                // Shows whole seconds. The text is refreshed even while the label is hidden.
                mCaptureTimeText.setText(FrameworksSystemUtils.getFormattedTime(One2Camera.getInstance().getRecordTimeMillis() / 1000));
                mCaptureLivePlatForm.setVisibility(View.GONE);
                mCaptureLiveSetting.setVisibility(View.GONE);
                mCaptureLiveInfo.setVisibility(View.GONE);
                mCaptureTvResolutionBitrate.setVisibility(View.GONE);
                mCaptureYtChannelTitle.setText("");
                mCaptureTvLiveMsg.setText("");
                if (One2Camera.getInstance().getCameraStatus() != One2Camera.CameraStatus.READY ||
                        One2Camera.getInstance().getStorageCardState() == 0) {
                    mCaptureTipView.setTipType(CaptureTipView.TipType.CONNECT_NORMAL);
                } else {
                    mCaptureShutter.setEnabled(false);
                }
                if (One2Camera.getInstance().getCameraStatus() == One2Camera.CameraStatus.READY) {
                    mCaptureSnackBar.setVisibility(View.VISIBLE);
                    mCaptureSnackBar.setText(FrameworksStringUtils.getInstance().getString(R.string.capture_low_resolution));
                }
                // No live preview while these recordings run
                if (One2Camera.getInstance().isTimelapseRecording() ||
                        One2Camera.getInstance().isBulletTimeRecording() ||
                        One2Camera.getInstance().isHDRRecording() ||
                        (One2Camera.getInstance().isNormalRecording() &&
                                CaptureSettingUtils.getCaptureResolution(CaptureSettingUtils.getMode(mCaptureMode), getLivePlatform()) == CaptureResolution.CAPTURE_1504P_100FPS)) {
                    mCaptureLastFrame.setVisibility(View.VISIBLE);
                    mPlayer.setVisibility(View.GONE);
                    mCaptureSnackBar.setVisibility(View.VISIBLE);
                    mCaptureSnackBar.setText(FrameworksStringUtils.getInstance().getString(R.string.capture_not_support_preview));

                    // Only timelapse shows the projected final video length. The other
                    // preview-less recordings show the last frame alone.
                    if (One2Camera.getInstance().isTimelapseRecording()) {
                        mCaptureWorkingTipLayout.setVisibility(View.VISIBLE);
                        mCaptureWorkingTipImg.setVisibility(View.GONE);
                        Interval interval = CaptureSettingUtils.getInterval(Mode.TIMELAPSE);
                        CaptureResolution captureResolution = CaptureSettingUtils.getCaptureResolution(Mode.TIMELAPSE, getLivePlatform());
                        long duration = One2Camera.getInstance().getRecordTimeMillis() / interval.mValue / captureResolution.mFps;
                        mCaptureWorkingTipText.setText(
                                FrameworksStringUtils.getInstance().getString(
                                        R.string.capture_final_video_time,
                                        FrameworksSystemUtils.getFormattedTime(duration)
                                )
                        );
                    }
                } else {
                    mCaptureLastFrame.setVisibility(View.GONE);
                }
                mRecordHighlight.setVisibility(View.GONE);
                break;
            case LIVE:
            case LIVE_ANIMATION:
                // Hidden up front. Only STATE_LIVING on platform 1 and STATUS_PAUSE show it again.
                mLiveStopYt.setVisibility(View.GONE);
                // LIVE and LIVE_ANIMATION differ only in the effect strategy. A new strategy
                // instance is created on every updateUI call.
                mPlayer.setEffectStrategy(mCaptureMode == CaptureMode.LIVE ? new IPlayerView.FishEye2LittleStartStrategy() : new LittleStarStrategy());
                mCaptureFilter.setVisibility(View.GONE);
                mCaptureSettingContainer.setVisibility(View.GONE);
                mCaptureLivePlatForm.setVisibility(View.VISIBLE);
                mCaptureLiveSetting.setVisibility(View.VISIBLE);
                mCaptureThumb.setVisibility(View.GONE);
                mCaptureTvResolutionBitrate.setVisibility(View.VISIBLE);
                mCaptureTipView.setTipType(CaptureTipView.TipType.CONNECT_LIVE);
                mCaptureLastFrame.setVisibility(View.GONE);
                mRecordHighlight.setVisibility(View.GONE);
                // mLiveManager must be non-null whenever a live mode is active.
                mCaptureTvLiveMsg.setText(mLiveManager.getMsg());
                // live状态按钮处理
                switch (mLiveManager.getLiveStatus()) {
                    case STATUS_INIT:
                        mCaptureShutter.setBackgroundResource(R.drawable.live_shutter);
                        mLiveStopYt.setVisibility(View.GONE);
                        // Mode switching is hidden while the live setting panel is open.
                        mCaptureModeRadioGroup.setVisibility(mCaptureLiveSetting.isChecked() ? View.GONE : View.VISIBLE);
                        // Platform and live settings can be changed only before going live, and
                        // only when the camera is ready.
                        mCaptureLivePlatForm.setEnabled(One2Camera.getInstance().isReady());
                        mCaptureLiveSetting.setEnabled(One2Camera.getInstance().isReady());
                        mCaptureTimeText.setVisibility(View.GONE);
                        mCaptureTimeText.setText("");
                        break;
                    case STATE_PREPARING:
                        mCaptureShutter.setBackgroundResource(R.drawable.live_shutter_btn_play);
                        mLiveStopYt.setVisibility(View.GONE);
                        mCaptureModeRadioGroup.setVisibility(View.GONE);
                        mCaptureLivePlatForm.setEnabled(false);
                        mCaptureLiveSetting.setEnabled(false);
                        mCaptureTimeText.setVisibility(View.GONE);
                        mCaptureTimeText.setText("");
                        break;
                    case STATE_PUSHING:
                        mCaptureShutter.setBackgroundResource(R.drawable.live_shutter_btn_play);
                        mLiveStopYt.setVisibility(View.GONE);
                        mCaptureModeRadioGroup.setVisibility(View.GONE);
                        mCaptureLivePlatForm.setEnabled(false);
                        mCaptureLiveSetting.setEnabled(false);
                        mCaptureTimeText.setVisibility(View.GONE);
                        mCaptureTimeText.setText("");
                        break;
                    case STATE_LIVING: // 直播中
                        // platform 1 is YouTube
                        if (getLivePlatform() == 1) {
                            mLiveStopYt.setVisibility(View.VISIBLE);
                            // On YouTube the shutter pauses the live stream, and the separate stop
                            // button ends it. Other platforms show the play drawable instead.
                            mCaptureShutter.setBackgroundResource(R.drawable.live_select_btn_pause);
                        } else {
                            mLiveStopYt.setVisibility(View.GONE);
                            mCaptureShutter.setBackgroundResource(R.drawable.live_shutter_btn_play);
                        }
                        // The shutter is locked while the live manager is still processing a
                        // previous request, so repeated taps are ignored.
                        mCaptureShutter.setEnabled(!mLiveManager.isProgressing());
                        mCaptureModeRadioGroup.setVisibility(View.GONE);
                        mCaptureLivePlatForm.setEnabled(false);
                        mCaptureLiveSetting.setEnabled(false);
                        mCaptureTimeText.setVisibility(View.VISIBLE);
                        break;
                    // Unlike STATE_LIVING, pause shows the stop button without checking the
                    // platform.
                    case STATUS_PAUSE:
                        mCaptureShutter.setEnabled(!mLiveManager.isProgressing());
                        mLiveStopYt.setVisibility(View.VISIBLE);
                        mCaptureShutter.setBackgroundResource(R.drawable.live_shutter_btn_resume);
                        mCaptureModeRadioGroup.setVisibility(View.GONE);
                        mCaptureLivePlatForm.setEnabled(false);
                        mCaptureLiveSetting.setEnabled(false);
                        mCaptureTimeText.setVisibility(View.VISIBLE);
                        break;
                    case STATE_STOPPING:
                        mCaptureShutter.setBackgroundResource(R.drawable.live_shutter);
                        mCaptureShutter.setEnabled(false);
                        mLiveStopYt.setVisibility(View.GONE);
                        mCaptureModeRadioGroup.setVisibility(View.GONE);
                        mCaptureLivePlatForm.setEnabled(false);
                        mCaptureLiveSetting.setEnabled(false);
                        mCaptureTimeText.setVisibility(View.GONE);
                        mCaptureTimeText.setText("");
                        break;
                    default:
                        break;
                }
                // Any connection other than ADAPTER hides the preview and locks every live
                // control. This applies whatever the live status, because it runs after the live
                // switch.
                if (One2Camera.getInstance().getConnectMethod() != One2Camera.ConnectMethod.ADAPTER) {
                    mCaptureLivePlatForm.setEnabled(false);
                    mCaptureLiveSetting.setEnabled(false);
                    mPlayer.setVisibility(View.GONE);
                    mCaptureTipView.setVisibility(View.VISIBLE);
                    mCaptureShutter.setEnabled(false);
                }
                break;
        }
        // Maps a battery level to a drawable level with integer division. Levels 1 to 10 give 0,
        // 11 to 20 give 1, and 91 to 100 give 9. A level of 0 also gives 0, because Java truncates
        // -1 / 10 toward zero.
        mCaptureIvBattery.setImageLevel((One2Camera.getInstance().getBatteryLevel() - 1) / 10);
        updateLivePlatform();
    }

    /**
     * Applies only to live modes. It selects the platform icon and the YouTube broadcast info.
     */
    private void updateLivePlatform() {
        if (mCaptureMode == CaptureMode.LIVE || mCaptureMode == CaptureMode.LIVE_ANIMATION) {
            int livePlatform = LiveManager.getPlatform(mCaptureMode);
            CaptureSettingUtils.getCaptureResolution(CaptureSettingUtils.getMode(mCaptureMode), livePlatform);
            CaptureSettingUtils.getBitrate(CaptureSettingUtils.getMode(mCaptureMode), livePlatform);
            CaptureSettingUtils.getFps(CaptureSettingUtils.getMode(mCaptureMode), livePlatform);
            // 0: Facebook, 1: YouTube, 3: RTMP, 2: Weibo
            if (livePlatform == 0) {
                mCaptureLivePlatForm.setBackgroundResource(R.drawable.live_fb_selector);
                mCaptureLiveInfo.setVisibility(View.GONE);
                mCaptureYtChannelTitle.setText("");
            } else if (livePlatform == 1) {
                mCaptureLivePlatForm.setBackgroundResource(R.drawable.live_yt_selector);
                // The cast relies on platform 1 always returning a YtLiveInfo. A null result is
                // handled like an empty broadcast id.
                YtLiveInfo ytLiveInfo = (YtLiveInfo) LiveManager.getLiveInfo(mCaptureMode, 1);
                if (ytLiveInfo == null || TextUtils.isEmpty(ytLiveInfo.broadcastId)) {
                    mCaptureLiveInfo.setVisibility(View.GONE);
                    mCaptureYtChannelTitle.setText("");
                } else {
                    mCaptureLiveInfo.setVisibility(View.VISIBLE);
                    // An empty title leaves the previous text in place rather than clearing it.
                    if (!TextUtils.isEmpty(ytLiveInfo.title)) {
                        mCaptureYtChannelTitle.setText(ytLiveInfo.title);
                    }
                }
            } else if (livePlatform == 3) {
                mCaptureLivePlatForm.setBackgroundResource(R.drawable.live_rtmp_selector);
                mCaptureLiveInfo.setVisibility(View.GONE);
                mCaptureYtChannelTitle.setText("");
            } else if (livePlatform == 2) {
                mCaptureLivePlatForm.setBackgroundResource(R.drawable.live_weibo_selector);
                mCaptureLiveInfo.setVisibility(View.GONE);
                mCaptureYtChannelTitle.setText("");
            }
            mCaptureTvResolutionBitrate.setVisibility(View.GONE);
        }
    }

    /**
     * Size grows in steps of whole recorded seconds, because 9999 ms counts as 9 s. For example,
     * with mBitrate 40: (41943040 + 65536) * 10 s / 8 = 52510720 bytes.
     */
    private long getRecordSize() {
        CaptureResolution captureResolution = CaptureSettingUtils.getCaptureResolution(CaptureSettingUtils.getMode(mCaptureMode), getLivePlatform());
        // (bits per second + overhead) * seconds, converted to bytes
        return (captureResolution.mBitrate * 1024 * 1024 + 65536L)
                * (One2Camera.getInstance().getRecordTimeMillis() / 1000L) / 8L;
    }

    /**
     * Live needs all three conditions: camera READY, a live mode selected, and an ADAPTER
     * connection. These match the conditions under which updateUI leaves the live controls usable.
     */
    private boolean isCanLive() {
        if (One2Camera.getInstance().getCameraStatus() != One2Camera.CameraStatus.READY) {
            return false;
        }
        if (mCaptureMode != CaptureMode.LIVE && mCaptureMode != CaptureMode.LIVE_ANIMATION) {
            return false;
        }
        return One2Camera.getInstance().getConnectMethod() == One2Camera.ConnectMethod.ADAPTER;
    }

}
