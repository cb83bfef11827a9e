/*
 * Lets the user pick the cover of a single shared work. It plays the first work from ShareManager
 * in a player view chosen by share type, restoring an earlier cover's view when ShareCoverParams
 * arrive in the intent. The seek bar, time label and ratio button steer the player and are
 * refreshed from it after loading and seeking. Confirm exports a jpg, and the export callback
 * fills ShareCoverParams and returns them with RESULT_OK, or returns RESULT_CODE_ERROR. The
 * activity also finishes when the edited work becomes invalid.
 */
package com.melsatra.insta360.share.ui.single;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.model.IWork;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.ui.player.INewPlayerView;
import com.melsatra.insta360.frameworks.ui.player.IPlayerView;
import com.melsatra.insta360.frameworks.ui.view.HeaderBar;
import com.melsatra.insta360.frameworks.util.FileUtils;
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils;
import com.melsatra.insta360.sdk.render.controller.GestureController;
import com.melsatra.insta360.sdk.render.renderer.strategy.IRenderEffectStrategy;
import com.melsatra.insta360.sdk.render.renderer.strategy.LittleStarStrategy;
import com.melsatra.insta360.share.IShareDependency;
import com.melsatra.insta360.share.R;
import com.melsatra.insta360.share.Share;
import com.melsatra.insta360.share.analytics.umeng.ShareUmengAnalytics;
import com.melsatra.insta360.share.analytics.umeng.ShareUmengUtils;
import com.melsatra.insta360.share.model.ShareManager;
import com.melsatra.insta360.share.model.single.ShareCoverParams;
import com.melsatra.insta360.share.model.single.ShareSingleUtils;
import com.melsatra.insta360.share.model.single.ShareType;
import com.melsatra.insta360.share.util.ShareAppConstants;

import discreteseekbar.DiscreteSeekBar;

import java.io.File;

public class ShareCoverActivity extends FrameworksActivity {

    private static Logger sLogger = Logger.getLogger(ShareCoverActivity.class);

    /**
     * Returned when the cover export reports a non-zero error code, with no intent data.
     */
    public static final int RESULT_CODE_ERROR = -999;

    private HeaderBar mHeaderBar;

    private FrameLayout mFlPlayerContainer;
    /**
     * Created by initPlayerView from the share type; the lifecycle methods null-check it before
     * use.
     */
    IShareDependency.ICoverPlayerView mPlayer;
    private DiscreteSeekBar mPlayerProgress;

    private TextView mTvConfirm;
    private TextView mTvRatio;
    private TextView mTvTime;

    /**
     * True until the first window focus gain, when the container has a measured size for
     * setPreviewRatio.
     */
    private boolean mIsInit;

    private ShareType mShareType;
    private IWork mWork;
    /**
     * Current preview aspect ratio, such as 16 and 9; copied into the exported ShareCoverParams.
     */
    private int mRatioWidth;
    private int mRatioHeight;

    private INewPlayerView.PlayerParams mPlayerParams;
    private ShareCoverParams mShareCoverParams;
    /**
     * Registered at the end of onCreateByFrameworks and unregistered in onDestroyByFrameworks.
     */
    private IShareDependency.IWorkValidChangeListener mWorkValidChangeListener = new IShareDependency.IWorkValidChangeListener() {
        @Override
        public void onWorkValidChange(IWork work) {
            // Compared by identity, so only the exact work instance being edited finishes this
            // screen.
            if (mWork == work && !mWork.isValid()) {
                // 当前编辑的work被删除，应该退回到上个界面
                finish();
            }
        }
    };

    @Override
    protected void onCreateByFrameworks(Bundle savedInstanceState) {
        super.onCreateByFrameworks(savedInstanceState);
        setContentView(R.layout.activity_share_cover);

        ((TextView) findViewById(R.id.share_cover_confirm)).setText(FrameworksStringUtils.getInstance().getString(R.string.sure));
        ((TextView) findViewById(R.id.share_cover_tip)).setText(FrameworksStringUtils.getInstance().getString(R.string.share_export_covet_tip));
        mTvRatio = findViewById(R.id.share_cover_ratio);
        mPlayerProgress = findViewById(R.id.share_cover_player_progress);
        mFlPlayerContainer = findViewById(R.id.share_cover_player_container);
        mHeaderBar = findViewById(R.id.share_cover_headerBar);
        mTvTime = findViewById(R.id.share_cover_player_current_time);
        mTvConfirm = findViewById(R.id.share_cover_confirm);

        mHeaderBar.setTitle(FrameworksStringUtils.getInstance().getString(R.string.share_edit_cover_entry_title));

        // The ratio cannot be applied yet because the container is not measured;
        // onWindowFocusChanged does it.
        mIsInit = true;

        Intent intent = getIntent();
        // Only the first work of the shared list is used; the list must not be empty or get(0)
        // throws.
        mWork = ShareManager.getInstance().getWorkList().get(0);
        mShareType = (ShareType) intent.getSerializableExtra("share_single_share_type");
        mShareCoverParams = (ShareCoverParams) intent.getSerializableExtra("share_single_cover_params");
        // For 360 panoramas a previously chosen cover's ratio wins over the ratio extras;
        // otherwise the extras are used, defaulting to 1:1.
        if (mShareType == ShareType.PANORAMA360 && mShareCoverParams != null) {
            mRatioWidth = mShareCoverParams.mRatioWidth;
            mRatioHeight = mShareCoverParams.mRatioHeight;
        } else {
            mRatioWidth = intent.getIntExtra("share_single_ratio_width", 1);
            mRatioHeight = intent.getIntExtra("share_single_ratio_height", 1);
        }

        mPlayerParams = ShareManager.getInstance().getPlayerParams();

        sLogger.i("shareCoverParams: " + (mShareCoverParams == null ? "null" : mShareCoverParams.toString()));

        mPlayerProgress.setPadding(0, 0, 0, 0);
        mPlayerProgress.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
            @Override
            public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
                if (fromUser) {
                    // A progress beyond the max seeks back to 0 instead of past the end.
                    mPlayer.seekTo(seekBar.getProgress() > seekBar.getMax() ? 0 : seekBar.getProgress());
                }
            }

            @Override
            public void onStartTrackingTouch(DiscreteSeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(DiscreteSeekBar seekBar) {
            }
        });

        // Must run before the player is used below, since it creates mPlayer.
        initPlayerView();
        mPlayer.setRenderInitEffectStrategy(getStrategy());

        mFlPlayerContainer.addView(mPlayer.asView());

        mPlayer.setPlayerViewListener(new IPlayerView.IPlayerViewListener() {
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
            public void onVideoProgressChanged(long mCurrent, long total) {
            }

            @Override
            public void onCalculateAntiShakeDataProgress(float progress) {
                // progress is a fraction, so 0.42 shows as 42, truncated by the int cast.
                updateLoadingText(FrameworksStringUtils.getInstance().getString(R.string.loading_progress, (int) (progress * 100)));
            }

            @Override
            public void onLoadExtraDataStatusChanged() {
                // A cancellable loading dialog is shown on the UI thread while extra data loads;
                // cancelling it finishes the activity.
                if (mPlayer.isLoadingExtraData()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showLoading(true, dialog -> ShareCoverActivity.this.finish());
                        }
                    });
                }
            }

            @Override
            public void onRenderSurfaceSizeChanged(int width, int height) {
            }

            @Override
            public void onSourceLoadError() {
            }

            @Override
            public void onSourceLoadStatusChanged() {
                // Once the source is loaded, the seek bar, time and ratio button are refreshed and
                // the loading dialog closes.
                if (!mPlayer.isLoadingSource()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            updateUI();
                            hideLoading();
                        }
                    });
                }
            }

            @Override
            public void onRenderAfter() {

            }
        });

        mPlayer.setCoverPlayerViewListener(new IShareDependency.ICoverPlayerView.ICoverPlayerViewListener() {
            @Override
            public void onCoverSeekComplete() {
                updateUI();
            }

            @Override
            public void onCoverSourceExported(String path, int errorCode) {
                // The export result is handled on the UI thread because it touches views, the
                // result and finish.
                ShareCoverActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Error code 0 means success; any other value finishes with
                        // RESULT_CODE_ERROR.
                        if (errorCode == 0) {
                            // The params received from the intent are reused, so fields not set
                            // below keep their received values; a new object is made only when
                            // none came in.
                            if (mShareCoverParams == null) {
                                mShareCoverParams = new ShareCoverParams();
                            }
                            mShareCoverParams.mCoverSourcePath = path;
                            mShareCoverParams.mRatioWidth = mRatioWidth;
                            mShareCoverParams.mRatioHeight = mRatioHeight;
                            mShareCoverParams.mFov = mPlayer.getFov();
                            mShareCoverParams.mDistance = mPlayer.getDistance();
                            mShareCoverParams.mSeekPosition = (int) mPlayer.getVideoCurrentPosition();

                            // Without a gesture controller the matrix and quaternion keep whatever
                            // the params held before.
                            GestureController gesture = mPlayer.getGestureController();
                            if (gesture != null) {
                                mShareCoverParams.mExtraMatrix = gesture.getTraceMatrix();
                                mShareCoverParams.mQuaternion = gesture.getHolderQuaternion();
                            }

                            Intent intent = new Intent();
                            intent.putExtra("share_single_cover_params", mShareCoverParams);

                            ShareCoverActivity.this.setResult(RESULT_OK, intent);
                            ShareCoverActivity.this.finish();
                        } else {
                            ShareCoverActivity.this.setResult(RESULT_CODE_ERROR);
                            ShareCoverActivity.this.finish();
                        }
                    }
                });
            }
        });

        // Stays null when no earlier cover was passed, so the player starts without restoring;
        // otherwise fov, distance, matrix and seek position are restored.
        IPlayerView.RestoreStateParams restoreStateParams = null;
        if (mShareCoverParams != null) {
            restoreStateParams = new IPlayerView.RestoreStateParams();
            restoreStateParams.mFov = mShareCoverParams.mFov;
            restoreStateParams.mDistance = mShareCoverParams.mDistance;
            restoreStateParams.mExtraMatrix = mShareCoverParams.mExtraMatrix;
            restoreStateParams.mSeekPosition = mShareCoverParams.mSeekPosition;
        }

        // The new-style player also gets the player params; angle playback is turned off only for
        // PANORAMA360_CAPTURE.
        if (mPlayer instanceof INewPlayerView) {
            ((IShareDependency.ICoverNewPlayerView) mPlayer).setPlayWithAngle(mShareType != ShareType.PANORAMA360_CAPTURE);
            ((IShareDependency.ICoverNewPlayerView) mPlayer).playWork(mWork, mPlayerParams, restoreStateParams);
        } else {
            mPlayer.playWork(mWork, restoreStateParams);
        }

        mTvRatio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap cycles 1:1, 4:3, 16:9, 9:16 and back to 1:1; any other ratio, such as
                // 2:1 received from the intent, resets to 1:1.
                if (mRatioWidth == 1 && mRatioHeight == 1) {
                    setPreviewRatio(4, 3);
                } else if (mRatioWidth == 4 && mRatioHeight == 3) {
                    setPreviewRatio(16, 9);
                } else if (mRatioWidth == 16 && mRatioHeight == 9) {
                    setPreviewRatio(9, 16);
                } else if (mRatioWidth == 9 && mRatioHeight == 16) {
                    setPreviewRatio(1, 1);
                } else {
                    setPreviewRatio(1, 1);
                }
                updateUI();
            }
        });

        mTvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is not hidden here; the export callback finishes the activity on
                // success and on error.
                showLoading();
                // The cover cache directory is cleared before each export so only the newest file
                // remains; the uptime-millis file name keeps names distinct between exports.
                FileUtils.fullDelete(new File(Environment.getExternalStorageDirectory().getAbsolutePath() + ShareAppConstants.Constants.DIR_MAIN_CACHE_COVER));
                mPlayer.export(Environment.getExternalStorageDirectory().getAbsolutePath() + ShareAppConstants.Constants.DIR_MAIN_CACHE_COVER + SystemClock.uptimeMillis()
                        + ".jpg");
                ShareUmengAnalytics.countShareCoverConfirm(ShareUmengUtils.getShareType(!mWork.isUnPanorama(), mWork.isPhoto(), mShareType),
                        ShareManager.getInstance().getShareTarget().getId());
            }
        });

        // Paired with the unregister call in onDestroyByFrameworks.
        Share.getInstance().getShareDependency().registerWorkValidChangeListener(mWorkValidChangeListener);
    }

    private void initPlayerView() {
        // FIX_FRAME, BULLET_TIME, PANORAMA360_CAPTURE, VR180_VIDEO and VR180_90_PLANAR get the
        // new-style cover player; the other listed types get the classic one; any other type only
        // logs an error and leaves mPlayer null.
        switch (mShareType) {
            case FIX_FRAME:
            case BULLET_TIME:
            case PANORAMA360_CAPTURE:
            case VR180_VIDEO:
            case VR180_90_PLANAR:
                mPlayer = Share.getInstance().getShareDependency().getCoverNewPlayerView(this);
                break;

            case PANORAMA360:
            case NORMAL:
            case VR180_MIRROR:
            case VR180_SNAPSHOT:
            case LITTLE_STAR:
            case TEMPLATE_ANIMATION:
                mPlayer = Share.getInstance().getShareDependency().getCoverPlayerView(this);
                break;

            default:
                sLogger.e("shareType is invalid!");
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mPlayer != null) {
            mPlayer.onResume();
        }
    }

    @Override
    public void onPause() {
        // The player pauses before the super call, mirroring onResume where it resumes after it.
        if (mPlayer != null) {
            mPlayer.onPause();
        }
        super.onPause();
    }

    @Override
    public void onDestroyByFrameworks() {
        if (mPlayer != null) {
            mPlayer.onDestroy();
        }
        Share.getInstance().getShareDependency().unregisterWorkValidChangeListener(mWorkValidChangeListener);
        super.onDestroyByFrameworks();
    }

    @Override
    public void onBackPressed() {
        // Tells the caller no cover was chosen, so it receives no cover params.
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    @Override
    public void finish() {
        // Each finish call in this class passes through here, so player resources are released
        // when the screen is closed; onDestroyByFrameworks still calls onDestroy on the player.
        if (mPlayer != null) {
            mPlayer.destroyResources();
        }
        super.finish();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Runs only once, on the first focus gain, applying the ratio from the intent or the
        // earlier cover.
        if (hasFocus && mIsInit) {
            mIsInit = false;
            setPreviewRatio(mRatioWidth, mRatioHeight);
        }
    }

    final void updateUI() {
        // Times are in milliseconds; for example current 12600 and total 65400 round to 13 and 65
        // seconds for the label, while the seek bar takes the raw values cast to int.
        long total = mPlayer.getVideoTotalDuration();
        long mCurrent = mPlayer.getVideoCurrentPosition();
        sLogger.d("set progress/max: " + mCurrent + "/" + total);

        mPlayerProgress.setVisibility(mWork.isPhoto() ? View.GONE : View.VISIBLE);
        mPlayerProgress.setMax((int) total);
        mPlayerProgress.setProgress((int) mCurrent);

        mTvTime.setVisibility(mWork.isPhoto() ? View.GONE : View.VISIBLE);
        mTvTime.setText(FrameworksSystemUtils.getFormattedTime(Math.round(mCurrent / 1000.0f)) + "/" + FrameworksSystemUtils.getFormattedTime(Math.round(total / 1000.0f)));

        // The ratio button is shown only when isOutputAsPano holds for the share type.
        mTvRatio.setVisibility(ShareSingleUtils.isOutputAsPano(mShareType) ? View.VISIBLE : View.GONE);
    }

    private void setPreviewRatio(int ratioWidth, int ratioHeight) {
        mRatioWidth = ratioWidth;
        mRatioHeight = ratioHeight;
        mTvRatio.setText(mRatioWidth + ":" + mRatioHeight);
        // Measured sizes are 0 before layout, which is why the first call waits for window focus.
        int parentWidthPx = mFlPlayerContainer.getMeasuredWidth();
        int parentHeightPx = mFlPlayerContainer.getMeasuredHeight();
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mPlayer.asView().getLayoutParams();
        params.gravity = Gravity.CENTER;
        // Fits the ratio inside the container. For 1080x1500 at 16:9, 1080/16*9 is 603 (integer
        // division), not above 1500, so the size is 1080 by 1080*9/16 = 607; at 9:16, 1080/9*16 is
        // 1920 above 1500, so it is 1500*9/16 = 843 by 1500.
        if (parentWidthPx / mRatioWidth * mRatioHeight > parentHeightPx) {
            params.width = parentHeightPx * mRatioWidth / mRatioHeight;
            params.height = parentHeightPx;
        } else {
            params.width = parentWidthPx;
            params.height = parentWidthPx * mRatioHeight / mRatioWidth;
        }
        // The player receives the ratio itself, not the pixel size computed above.
        mPlayer.setDisplaySize(new int[]{ratioWidth, ratioHeight});
    }

    /**
     * Panorama types get a fisheye-to-little-star strategy and LITTLE_STAR a LittleStarStrategy,
     * with the X degree set to 0 when earlier cover params exist; every other type returns null.
     */
    private IRenderEffectStrategy getStrategy() {
        switch (mShareType) {
            case PANORAMA360_CAPTURE:
            case PANORAMA360: {
                IPlayerView.FishEye2LittleStartStrategy strategy = new IPlayerView.FishEye2LittleStartStrategy();
                if (mShareCoverParams != null) {
                    strategy.setDegreeX(0);
                }
                return strategy;
            }
            case LITTLE_STAR: {
                LittleStarStrategy strategy = new LittleStarStrategy();
                if (mShareCoverParams != null) {
                    strategy.setDegreeX(0);
                }
                return strategy;
            }
        }
        return null;
    }
}
