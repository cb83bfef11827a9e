/*
 * Runs a four-shot stitch calibration for the camera and lets the user apply the offset it
 * computes. A preview stream is opened at creation, and capture is enabled once the camera
 * callback reports the preview as opened. Each capture is downloaded as a OneWork into mWorkList,
 * and each matching download event advances mGuideStep. After the fourth image, AutoStitcher
 * computes a new offset from all four images, and the RESULT step shows a player where the user
 * can compare the old and new offsets before applying one or cancelling. The captured works are
 * deleted when the activity is destroyed.
 */
package com.melsatra.insta360one2.setting.stitch;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melsatra.algorithm.Offset;
import com.melsatra.insta360.arutils.stitcher.AutoStitcher;
import com.melsatra.insta360.arutils.vo.FishEyeMode;
import com.melsatra.insta360.arutils.vo.IFishEyeLens;
import com.melsatra.insta360.arutils.vo.LENSTYPE;
import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.event.WorkDownloadResultEvent;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.model.IWork;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.ui.player.IPlayerView;
import com.melsatra.insta360.frameworks.ui.view.HeaderBar;
import com.melsatra.insta360.frameworks.ui.view.dialog.ComponentConfirmDialog;
import com.melsatra.insta360.frameworks.ui.view.toast.InstaToast;
import com.melsatra.insta360.frameworks.util.FrameworksAppConstants;
import com.melsatra.insta360one2.R;
import com.melsatra.insta360one2.camera.One2Camera;
import com.melsatra.insta360one2.camera.settings.CameraStreamResolution;
import com.melsatra.insta360one2.event.CameraStatusChangeEvent;
import com.melsatra.insta360one2.model.work.CameraWork;
import com.melsatra.insta360one2.model.work.FileManager;
import com.melsatra.insta360one2.model.work.OneWork;
import com.melsatra.insta360one2.statistic.setting.SettingUmengAnalystic;
import com.melsatra.insta360one2.utils.One2AppConstants;
import com.melsatra.insta360one2.view.player.StitchPlayerView;
import com.melsatra.onecamera.render.RenderMode;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Registers itself as the camera status callback, so preview and capture state changes arrive
 * through onOne2CameraStatusChange.
 */
public class SettingStitchActivity extends FrameworksActivity implements One2Camera.IOne2CameraStatusChangeCallback {

    private static final Logger sLogger = Logger.getLogger(SettingStitchActivity.class);

    private TextView mGuideText;
    private TextView mStitchDesc;
    private TextView mTvStep;
    private ImageView mGuideImage;
    private Button mCapture;
    private Button mApplyCancel;
    private Button mApplySure;
    private TextView mSwitchOffset;
    private FrameLayout mPlayerContainer;
    private LinearLayout mApplyContainer;
    private TextView mTvReset;
    private LinearLayout mLlResultContainer;

    /**
     * Current wizard step. The ordinals of ONE through FOUR double as indexes into mWorkList,
     * which is how a finished download is matched to the step that captured it.
     */
    private GuideStep mGuideStep;

    /**
     * Captured works in capture order, one per step. Indexes 0 to 3 feed the stitcher, and index 3
     * is also the image shown in the result player.
     */
    private ArrayList<OneWork> mWorkList = new ArrayList<>();
    private StitchPlayerView mPlayer;

    /**
     * Offset the camera had when the activity was created. It is the input to the stitcher and is
     * what the player shows while the compare button is held down.
     */
    private String mOldOffset;
    /**
     * Offset returned by a successful stitch. It stays null until then, and while it is null the
     * confirm button does nothing.
     */
    private String mNewOffset;

    /**
     * Set only from the preview status. It is false until a status callback reports the preview as
     * OPENED, so capture stays disabled until then.
     */
    private boolean mIsEnableCapture;

    public static void launch(Context context) {
        context.startActivity(new Intent(context, SettingStitchActivity.class));
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreateByFrameworks(Bundle savedInstanceState) {
        super.onCreateByFrameworks(savedInstanceState);
        setContentView(R.layout.activity_setting_stitch);

        ((TextView) findViewById(R.id.setting_stitch_activity_switch_offset)).setText(FrameworksStringUtils.getInstance().getString(R.string.stitch_origin));
        ((TextView) findViewById(R.id.setting_stitch_activity_apply_cancel)).setText(FrameworksStringUtils.getInstance().getString(R.string.cancel));
        ((TextView) findViewById(R.id.setting_stitch_activity_desc)).setText(FrameworksStringUtils.getInstance().getString(R.string.stitch_guide_text_des));
        ((TextView) findViewById(R.id.setting_stitch_activity_capture)).setText(FrameworksStringUtils.getInstance().getString(R.string.stitch_take_photo));
        ((TextView) findViewById(R.id.setting_stitch_activity_apply_sure)).setText(FrameworksStringUtils.getInstance().getString(R.string.sure));
        ((TextView) findViewById(R.id.setting_stitch_activity_guide_text)).setText(FrameworksStringUtils.getInstance().getString(R.string.stitch_guide_text_1));
        ((TextView) findViewById(R.id.setting_stitch_activity_tv1)).setText(FrameworksStringUtils.getInstance().getString(R.string.stitch_stitch_apply_tip));

        mGuideText = (TextView) findViewById(R.id.setting_stitch_activity_guide_text);
        mStitchDesc = (TextView) findViewById(R.id.setting_stitch_activity_desc);
        mGuideImage = (ImageView) findViewById(R.id.setting_stitch_activity_guide_image);
        mPlayerContainer = (FrameLayout) findViewById(R.id.setting_stitch_activity_player_container);
        mApplyCancel = (Button) findViewById(R.id.setting_stitch_activity_apply_cancel);
        mCapture = (Button) findViewById(R.id.setting_stitch_activity_capture);
        mSwitchOffset = (TextView) findViewById(R.id.setting_stitch_activity_switch_offset);
        mApplyContainer = (LinearLayout) findViewById(R.id.setting_stitch_activity_apply_container);
        mApplySure = (Button) findViewById(R.id.setting_stitch_activity_apply_sure);
        mLlResultContainer = (LinearLayout) findViewById(R.id.setting_stitch_activity_ll_result_contianer);
        mTvReset = (TextView) findViewById(R.id.setting_stitch_activity_reset);
        mTvStep = (TextView) findViewById(R.id.setting_stitch_activity_tv_step);

        ((HeaderBar) findViewById(R.id.headerBar)).setTitle(FrameworksStringUtils.getInstance().getString(R.string.stitch_redress));

        // Step ONE also records the start of calibration for analytics, then deliberately falls
        // through into the same capture call used by steps TWO to FOUR. STITCHING and RESULT match
        // no case, so clicks in those steps do nothing.
        mCapture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (mGuideStep) {
                    case ONE:
                        SettingUmengAnalystic.settingDoStitch();
                    case TWO:
                    case THREE:
                    case FOUR:
                        takeCapture();
                        break;
                }
            }
        });

        SettingUmengAnalystic.settingStitchEntered();

        // Must be set before updateUI, because updateUI switches on mGuideStep.
        mGuideStep = GuideStep.ONE;
        updateUI();

        mApplyCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mApplySure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Applying is possible only after a stitch has produced an offset.
                if (mNewOffset != null) {
                    One2Camera.getInstance().setMediaOffset(mNewOffset, true);
                    // Stores the pre-calibration offset only when no origin offset has been stored
                    // yet. Later calibrations therefore keep the very first one, which the reset
                    // button restores.
                    if (One2Camera.getInstance().getOriginOffset() == null) {
                        One2Camera.getInstance().setOriginOffset(mOldOffset);
                    }
                    finish();
                }
            }
        });

        // Acts as a press-and-hold comparison: pressing shows the old offset and releasing shows
        // the new one. Returning true consumes the event so the ACTION_UP for the same gesture is
        // still delivered here. This is only usable in RESULT, where mPlayer exists.
        mSwitchOffset.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                sLogger.d("onTouch ACTION_UP, set offset to " + mNewOffset);
                mSwitchOffset.setBackground(FrameworksApplication.getInstance().getResources().getDrawable(R.drawable.bg_stitch_origin_btn_n));
                mPlayer.setOffset(mNewOffset);
            }
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                sLogger.d("onTouch ACTION_DOWN, set offset to " + mOldOffset);
                mSwitchOffset.setBackground(FrameworksApplication.getInstance().getResources().getDrawable(R.drawable.bg_stitch_origin_btn_p));
                mPlayer.setOffset(mOldOffset);
            }
            return true;
        });

        mTvReset.setText(FrameworksStringUtils.getInstance().getString(R.string.setting_stitch_reset));
        mTvReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Restores whatever origin offset was stored by an earlier apply, independent of
                // the current wizard step.
                String originOffset = One2Camera.getInstance().getOriginOffset();
                One2Camera.getInstance().setMediaOffset(originOffset, true);
                showToast(new InstaToast().setInfoText(FrameworksStringUtils.getInstance().getString(R.string.setting_stitch_reset_success)));
            }
        });

        // Captured before anything in this screen changes the camera offset, so it reflects the
        // state on entry.
        mOldOffset = One2Camera.getInstance().getMediaOffset();

        // The callback is set before the preview stream opens, so the preview status change that
        // enables capture is delivered to this activity.
        One2Camera.getInstance().setOne2CameraCallback(this);
        One2Camera.getInstance().openPreviewStream(CameraStreamResolution.CAMERA_STREAM_1088P, CameraStreamResolution.CAMERA_STREAM_1088P, 0, RenderMode.directDecoding(), false, 0, false,
                Offset.convertOffset(10, One2Camera.getInstance().getMediaOffset()));
    }

    /**
     * Proceeds only when the storage card state is 0. States 1 and 2 each show their own toast,
     * and any other value shows the generic capture failure. The loading indicator shown here
     * stays up until the download event, or a capture error, hides it.
     */
    private void takeCapture() {
        switch (One2Camera.getInstance().getStorageCardState()) {
            case 0:
                showLoading();
                One2Camera.getInstance().startCapture(0, new byte[0]);
                break;
            case 1:
                showToast(new InstaToast().setInfoText(R.string.setting_stitch_sd_card_nocard));
                break;
            case 2:
                showToast(new InstaToast().setInfoText(R.string.setting_stitch_sd_card_nospace));
                break;
            default:
                showToast(new InstaToast().setInfoText(R.string.setting_stitch_capture_fail));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (mPlayer != null) {
            mPlayer.onResume();
        }
    }

    @Override
    protected void onPause() {
        if (mPlayer != null) {
            mPlayer.onPause();
        }

        super.onPause();
    }

    @Override
    protected void onDestroyByFrameworks() {
        One2Camera.getInstance().closePreviewStream();
        One2Camera.getInstance().setOne2CameraCallback(null);

        if (mPlayer != null) {
            mPlayer.onDestroy();
        }

        FileManager.getInstance().deleteOneWorkList(mWorkList, true, true);

        super.onDestroyByFrameworks();
    }

    @Override
    public void finish() {
        // Player resources are released here as well as in onDestroyByFrameworks, so they are
        // freed as soon as the screen starts finishing. Null until the RESULT step has created the
        // player.
        if (mPlayer != null) {
            mPlayer.destroyResources();
        }

        super.finish();
    }

    @Override
    public void onBackPressed() {
        // In RESULT, back is ignored, so the user must leave with the cancel or confirm button. In
        // any earlier step, a dialog asks before abandoning the calibration.
        if (mGuideStep == GuideStep.RESULT) {
            return;
        }

        showConfirmDialog();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCameraStatusChangeEvent(CameraStatusChangeEvent event) {
        // Ignores other event ids and any event carrying a non-zero error code.
        if (event.getEventId() != One2AppConstants.Constants.EVENT_ID_CAMERA_STATUS_CHANGE
                || event.getErrorCode() != 0) {
            return;
        }

        // Leaves the screen when the camera is no longer ready, because the wizard cannot continue
        // without it.
        if (!One2Camera.getInstance().isReady()) {
            finish();
        }
    }

    @Override
    public void onOne2CameraStatusChange() {
        // Capture is enabled only while the preview is OPENED. For example, a status change to any
        // other state disables the button on the next updateUI.
        if (One2Camera.getInstance().onPreviewStatusChanged()) {
            mIsEnableCapture = One2Camera.getInstance().getPreviewStatus() == One2Camera.PreviewStatus.OPENED;
            updateUI();
        }

        // Reacts only when the working type that changed is CAPTURE and capturing has ended.
        if (One2Camera.getInstance().getChangedCameraWorkingType() == One2Camera.CameraWorkingType.CAPTURE) {
            if (!One2Camera.getInstance().isCapturing()) {
                // On success the photo is wrapped in a OneWork, appended to mWorkList and
                // downloaded, and loading stays visible. The step advances only in
                // onWorkDownloadResultEvent. Without a path, nothing is added.
                if (One2Camera.getInstance().getCameraWorkingErrorCode() == 0) {
                    String path = One2Camera.getInstance().getCapturePath();
                    if (path != null) {
                        OneWork work = new OneWork();
                        CameraWork camerWork = new CameraWork(path);
                        work.setCameraWork(camerWork);
                        mWorkList.add(work);
                        work.startDownloadCameraWork();
                    }
                } else {
                    // On a capture error the step does not change, so the user can retry the same
                    // shot once loading is hidden.
                    showToast(new InstaToast().setInfoText(FrameworksStringUtils.getInstance().getString(R.string.capture_fail))
                            .setErrorCode(One2Camera.getInstance().getCameraWorkingErrorCode()));
                    hideLoading();
                    updateUI();
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWorkDownloadResultEvent(WorkDownloadResultEvent event) {
        if (event.getEventId() != FrameworksAppConstants.Constants.EVENT_ID_WORK_DOWNLOAD_RESULT) {
            return;
        }

        IWork work = event.getWork();
        // Invalid works, such as a failed download, are dropped and the step does not advance.
        if (!work.isValid()) {
            return;
        }

        // Matches the download to the current step by its index in mWorkList, using reference
        // equality. For example, in step TWO (ordinal 1) only the work at index 1 advances the
        // wizard. From STITCHING on, the ordinal is 4 or more while at most four works exist, so
        // stepWork is null and nothing advances.
        IWork stepWork = mGuideStep.ordinal() < mWorkList.size() ? mWorkList.get(mGuideStep.ordinal()) : null;
        if (stepWork == work) {
            hideLoading();
            {
                // Moves to the next enum value. After FOUR's download this lands on STITCHING,
                // which immediately starts the offset computation with the entry offset.
                mGuideStep = GuideStep.values()[mGuideStep.ordinal() + 1];
                if (mGuideStep == GuideStep.STITCHING) {
                    startStitch(mOldOffset);
                }
                updateUI();
            }
        }
    }

    private void updateUI() {
        // Refreshes texts, the image and the capture button's enabled state for the current step.
        switch (mGuideStep) {
            case ONE:
                mGuideImage.setImageResource(R.drawable.ic_setting_stitching_01);
                mGuideText.setText(FrameworksStringUtils.getInstance().getString(R.string.stitch_guide_text_1));
                mCapture.setText(FrameworksStringUtils.getInstance().getString(R.string.stitch_take_photo_start));
                mCapture.setEnabled(mIsEnableCapture);
                mLlResultContainer.setVisibility(View.GONE);
                mTvStep.setText(FrameworksStringUtils.getInstance().getString(R.string.setting_stitch_step, 1));
                break;
            case TWO:
                mGuideImage.setImageResource(R.drawable.ic_setting_stitching_02);
                mGuideText.setText(FrameworksStringUtils.getInstance().getString(R.string.stitch_guide_text_2));
                mCapture.setText(FrameworksStringUtils.getInstance().getString(R.string.stitch_take_photo));
                mCapture.setEnabled(mIsEnableCapture);
                mLlResultContainer.setVisibility(View.GONE);
                mTvStep.setText(FrameworksStringUtils.getInstance().getString(R.string.setting_stitch_step, 2));
                break;
            case THREE:
                mGuideImage.setImageResource(R.drawable.ic_setting_stitching_03);
                mGuideText.setText(FrameworksStringUtils.getInstance().getString(R.string.stitch_guide_text_3));
                mCapture.setText(FrameworksStringUtils.getInstance().getString(R.string.stitch_take_photo));
                mCapture.setEnabled(mIsEnableCapture);
                mLlResultContainer.setVisibility(View.GONE);
                mTvStep.setText(FrameworksStringUtils.getInstance().getString(R.string.setting_stitch_step, 3));
                break;
            case FOUR:
            // STITCHING keeps the FOUR layout while the computation runs, showing step 4 of 4.
            case STITCHING:
                mGuideImage.setImageResource(R.drawable.ic_setting_stitching_04);
                mGuideText.setText(FrameworksStringUtils.getInstance().getString(R.string.stitch_guide_text_3));
                mCapture.setText(FrameworksStringUtils.getInstance().getString(R.string.stitch_take_photo_calculate));
                mCapture.setEnabled(mIsEnableCapture);
                mLlResultContainer.setVisibility(View.GONE);
                mTvStep.setText(FrameworksStringUtils.getInstance().getString(R.string.setting_stitch_step, 4));
                break;
            // Swaps the guide views for the result controls and builds the player. It is reached
            // only after a successful stitch.
            case RESULT:
                mGuideImage.setVisibility(View.GONE);
                mGuideText.setVisibility(View.GONE);
                mCapture.setVisibility(View.GONE);
                mGuideText.setVisibility(View.GONE);
                mStitchDesc.setVisibility(View.GONE);
                mApplyContainer.setVisibility(View.VISIBLE);
                mPlayerContainer.setVisibility(View.VISIBLE);
                mSwitchOffset.setVisibility(View.VISIBLE);
                mLlResultContainer.setVisibility(View.VISIBLE);
                initPlayer();
                break;
        }
    }

    /**
     * Creates a new player at index 0 of the container, behind the overlaid controls, and plays
     * the fourth captured work.
     */
    private void initPlayer() {
        mPlayer = new StitchPlayerView(this);
        mPlayerContainer.addView(mPlayer, 0);
        mPlayer.playWork(mWorkList.get(3));
        mPlayer.setPlayerViewListener(new IPlayerView.IPlayerViewListener() {

            @Override
            public void onLoadExtraDataStatusChanged() {

            }

            @Override
            public void onRenderAfter() {

            }

            @Override
            public void onSourceLoadStatusChanged() {
                // The new offset is applied once the source has finished loading, so the first
                // image the user sees uses the computed offset.
                if (!mPlayer.isLoadingSource()) {
                    mPlayer.setOffset(mNewOffset);
                }
            }

            @Override
            public void onSourceLoadError() {

            }

            @Override
            public void onVideoPlaying() {
            }

            @Override
            public void onVideoPaused() {
            }

            @Override
            public void onVideoStopped() {
            }

            @Override
            public void onVideoProgressChanged(long position, long duration) {

            }

            @Override
            public void onRenderSurfaceSizeChanged(int width, int height) {

            }
        });
    }

    /**
     * Computes a new offset from the four captured images.
     */
    private void startStitch(String offsetKey) {
        showLoading();

        // Falls back to the stored origin offset when the camera reported no offset at entry.
        if (offsetKey == null) {
            offsetKey = One2Camera.getInstance().getOriginOffset();
        }
        // The offset version passed to the stitcher comes from lens 0 of the parsed offset. Images
        // are added in capture order, index 0 to 3, so all four works must have been downloaded
        // first.
        FishEyeMode fishEyeMode = FishEyeMode.parseOffset(offsetKey);
        IFishEyeLens lens = fishEyeMode.getLens(0);
        final AutoStitcher autoStitcher = new AutoStitcher.Builder()
                .setOffset(offsetKey)
                .setVersion(lens.getOffsetVersion())
                .setLensType(LENSTYPE.ONEX)
                .addImage(mWorkList.get(0).getLocalWork().getUrlForParse())
                .addImage(mWorkList.get(1).getLocalWork().getUrlForParse())
                .addImage(mWorkList.get(2).getLocalWork().getUrlForParse())
                .addImage(mWorkList.get(3).getLocalWork().getUrlForParse())
                .build();

        showToast(new InstaToast().setInfoText(R.string.stitch_calculating));

        autoStitcher.start(this, new AutoStitcher.Callback() {
            @Override
            public void onResult(final String offset, double matcherTime, float score) {
                sLogger.d("force: success ----> offset:" + offset + " matcherTime:" + matcherTime + " score:" + score);

                // Results that arrive after the activity has closed are discarded, so no UI is
                // touched on a finished screen.
                if (isDestroyed() || isFinishing()) {
                    return;
                }

                SettingUmengAnalystic.settingStitchSuccess();

                // UI changes are posted with runOnUiThread, so they run on the main thread
                // whichever thread delivers the callback.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        showToast(new InstaToast().setInfoText(R.string.stitch_success));
                        mNewOffset = offset;
                        mGuideStep = GuideStep.RESULT;
                        updateUI();
                    }
                });
            }

            @Override
            public void onError(String e) {
                if (isDestroyed() || isFinishing()) {
                    return;
                }

                SettingUmengAnalystic.settingStitchError();

                // On failure the step stays STITCHING and only loading is cleared, so the capture
                // button, labelled for calculation, remains visible but does nothing.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        showToast(new InstaToast().setInfoText(R.string.stitch_fail));
                    }
                });
            }
        });
    }

    /**
     * Confirming finishes the activity. Cancelling leaves the wizard in its current step.
     */
    public void showConfirmDialog() {
        new ComponentConfirmDialog(this)
                .setTitle(FrameworksStringUtils.getInstance().getString(R.string.setting_stitch_stitch_not_finish))
                .setOnComponentConfirmDialogListener(new ComponentConfirmDialog.OnComponentConfirmDialogListener() {

                    @Override
                    public void onConfirm() {
                        finish();
                    }

                    @Override
                    public void onCancel() {

                    }
                })
                .showDialog();
    }

    @Override
    public InstaToast.ToastTheme getAirToastTheme() {
        return InstaToast.ToastTheme.light;
    }

    /**
     * Order matters: updateUI relies on ordinals to advance steps and to index captured works, so
     * ONE to FOUR must stay first and in sequence.
     */
    public enum GuideStep {
        ONE, TWO, THREE, FOUR, STITCHING, RESULT
    }

}
