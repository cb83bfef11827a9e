/*
 * Shows one work, looked up by the id in the launching intent, full screen with its video area
 * fitted to 16:9 inside the landscape screen. onCreateByFrameworks only wires views and listeners;
 * sizing and the start of playback happen once, on the first window focus, with trim and
 * background-music settings taken from PlayerOperationHelper. A bottom bar with play button, seek
 * bar and time labels shares one Handler and Runnable that hide it 3 seconds after each show.
 * Closing takes two steps: finish() only asks for portrait, and onConfigurationChanged frees the
 * player and really finishes once portrait arrives.
 */
package com.melsatra.insta360one2.player.newPlayer;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.event.WorkValidChangeEvent;
import com.melsatra.insta360.frameworks.model.IWork;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.ui.base.NoOrientationControl;
import com.melsatra.insta360.frameworks.ui.player.IPlayerView;
import com.melsatra.insta360.frameworks.ui.player.INewPlayerView;
import com.melsatra.insta360.frameworks.ui.view.toast.InstaToast;
import com.melsatra.insta360.frameworks.util.FrameworksAppConstants;
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils;
import com.melsatra.insta360one2.R;
import com.melsatra.insta360one2.model.work.WorkFactory;
import com.melsatra.insta360one2.view.newplayer.VRVideoNewPlayerView;

import discreteseekbar.DiscreteSeekBar;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@NoOrientationControl
public class VRVideoActivity extends FrameworksActivity {

    /**
     * Both keys are written by launch; onCreateByFrameworks reads only KEY_WORK_ID.
     */
    private static final String KEY_FROM = "player_activity_from";
    private static final String KEY_WORK_ID = "work_id";
    /**
     * Milliseconds the bottom bar stays visible after each showBottomLayout call before mRunnable
     * hides it.
     */
    private static final int TIME_TO_HIDE = 3000;

    VRVideoNewPlayerView mPlayerView;
    private TextView mTvCur, mTvDuration;
    private ImageView mIvPlay;
    private LinearLayout mLayoutBottomBar;
    private FrameLayout mMainLayout;
    private DiscreteSeekBar mSeekBar;
    /**
     * Records whether the video was playing when a seek-bar drag began, so onStopTrackingTouch can
     * restore that state after the drag paused playback.
     */
    private boolean mPlayingStatusFlag;

    private Handler mHandler = new Handler();
    /**
     * The single auto-hide task; showBottomLayout posts it, while hideBottomLayout and
     * onDestroyByFrameworks remove it.
     */
    private Runnable mRunnable = () -> hideBottomLayout();
    /**
     * Stays true until the first window focus, so the layout sizing and the start of playback run
     * only once.
     */
    private boolean mIsInit = true;
    private PlayerOperationHelper mPlayerOperationHelper;
    private IWork mWork;

    /**
     * The work id travels as an int extra; onCreateByFrameworks reads it with -1 as the default
     * when it is absent.
     */
    public static void launch(Context context, int movieId) {
        Intent intent = new Intent(context, VRVideoActivity.class);
        intent.putExtra(KEY_FROM, context.getClass().getSimpleName());
        intent.putExtra(KEY_WORK_ID, movieId);
        context.startActivity(intent);
    }

    /**
     * Every close path goes through here: the back button, cancelling the loading dialog and an
     * invalidated work. None of them closes the activity directly; they wait for the portrait
     * configuration change.
     */
    @Override
    public void finish() {
        // 先切回竖屏，在onConfigurationChanged中真正关闭
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only a switch to portrait ends the activity; any other configuration change just passes
        // to super.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (mPlayerView != null) {
                // Player resources are released before super.finish() so they are freed while the
                // activity is still alive.
                mPlayerView.destroyResources();
            }
            super.finish();
        }
    }

    @Override
    protected void onCreateByFrameworks(Bundle savedInstanceState) {
        super.onCreateByFrameworks(savedInstanceState);

        setFullScreen(true);

        setContentView(R.layout.activity_vr_video);

        mWork = WorkFactory.get(getIntent().getIntExtra(KEY_WORK_ID, -1));
        mPlayerOperationHelper = new PlayerOperationHelper();

        mMainLayout = (FrameLayout) findViewById(R.id.player_vr_video_main_layout);

        mPlayerView = findViewById(R.id.player_vr_video_player);
        mPlayerView.setPlayWithAngle(false);
        mPlayerView.setPlayerViewListener(new IPlayerView.IPlayerViewListener() {
            @Override
            public void onSourceLoadStatusChanged() {
                // Hides the loading indicator as soon as the player reports that the source is no
                // longer loading.
                if (!mPlayerView.isLoadingSource()) {
                    hideLoading();
                }
            }

            @Override
            public void onSourceLoadError() {

            }

            @Override
            public void onLoadExtraDataStatusChanged() {
                // Shows a cancelable loading dialog only while extra data loads; cancelling it
                // calls the overridden finish(), so the two-step portrait close still applies.
                if (mPlayerView.isLoadingExtraData()) {
                    showLoading(true, (dialogInterface) -> {
                        VRVideoActivity.this.finish();
                    });
                }
            }

            @Override
            public void onCalculateAntiShakeDataProgress(float progress) {
                // The progress is scaled to a whole percent, so 0.425 becomes 42 in the loading
                // text.
                String loadingTextNew = FrameworksStringUtils.getInstance().getString(R.string.loading_progress, (int) (progress * 100));
                updateLoadingText(loadingTextNew);
            }

            @Override
            public void onRenderSurfaceSizeChanged(int width, int height) {

            }

            @Override
            public void onRenderAfter() {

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
            public void onVideoProgressChanged(long currentPosition, long totalDuration) {
                // Each progress tick refreshes the time labels, the play icon and the seek bar
                // through updateUI.
                updateUI();
            }
        });


        mPlayerView.setVRVideoNewPlayerViewListener(new VRVideoNewPlayerView.VRVideoNewPlayerViewListener() {

            @Override
            public void onTapUp() {
                // A tap on the player toggles the bar: shown if gone, hidden otherwise.
                if (mLayoutBottomBar.getVisibility() == View.GONE) {
                    showBottomLayout();
                } else {
                    hideBottomLayout();
                }
            }
        });
        findViewById(R.id.player_vr_video_back).setOnClickListener((v) -> finish());
        mLayoutBottomBar = (LinearLayout) findViewById(R.id.player_vr_video_bar);
        mIvPlay = (ImageView) findViewById(R.id.player_vr_video_play);
        mTvCur = (TextView) findViewById(R.id.player_vr_video_current);
        mTvDuration = (TextView) findViewById(R.id.player_vr_video_duration);
        mSeekBar = (DiscreteSeekBar) findViewById(R.id.player_vr_video_seek_bar);

        // A plain click only shows the bar and restarts its hide timer.
        mPlayerView.setOnClickListener(v -> {
            showBottomLayout();
        });

        mSeekBar.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
            @Override
            public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
                // Ignores the changes that updateUI makes with setProgress, so only the user's
                // drags cause a seek.
                if (fromUser) {
                    if (mPlayerView == null) {
                        return;
                    }

                    int seekProgress;
                    // Dragging to the very end seeks back to 0; otherwise the trim start is added,
                    // so a progress of 5000 with a trim start of 2000 seeks to 7000.
                    if (seekBar.getProgress() >= seekBar.getMax()) {
                        seekProgress = 0;
                    } else {
                        seekProgress = (int) (seekBar.getProgress() + mPlayerOperationHelper.getTrimStart());
                    }
                    mPlayerView.seekTo(seekProgress);
                }
            }

            @Override
            public void onStartTrackingTouch(DiscreteSeekBar seekBar) {
                if (mPlayerView == null) {
                    return;
                }
                // Saves the playing state, then pauses for the drag and keeps the bar visible
                // until the drag ends.
                mPlayingStatusFlag = mPlayerView.isPlaying();
                mPlayerView.pause(false);
                showBottomLayout();
            }

            @Override
            public void onStopTrackingTouch(DiscreteSeekBar seekBar) {
                if (mPlayerView == null) {
                    return;
                }
                // Resumes only if playback was running when the drag started; otherwise it stays
                // paused.
                if (mPlayingStatusFlag) {
                    mPlayerView.resume();
                } else {
                    mPlayerView.pause(false);
                }
                showBottomLayout();
            }
        });
        mIvPlay.setOnClickListener((v) -> {
            if (mPlayerView == null) {
                return;
            }
            // Pausing keeps the bar on screen with a fresh timer, while resuming hides it at once;
            // updateUI then swaps the play and pause icon.
            if (mPlayerView.isPlaying()) {
                mPlayerView.pause(true);
                showBottomLayout();
            } else {
                mPlayerView.resume();
                hideBottomLayout();
            }
            updateUI();
        });
        mLayoutBottomBar.setOnClickListener(v -> {
            if (mLayoutBottomBar.getVisibility() == View.GONE) {
                showBottomLayout();
            } else {
                hideBottomLayout();
            }
        });
        // The bar starts out visible and its 3-second hide timer is armed.
        showBottomLayout();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Keeps the screen on only while the activity is in the foreground; onPause turns this
        // off.
        setScreenAlwaysWaked(true);

        mPlayerView.onResume();
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        if (mIsInit) {
            mIsInit = false;
            int[] screenSize = FrameworksSystemUtils.getScreenSize(Configuration.ORIENTATION_LANDSCAPE);
            ViewGroup.LayoutParams layoutParams = mMainLayout.getLayoutParams();
            // 按16:9比例适配屏幕
            if (screenSize[0] / 16 * 9 < screenSize[1]) {
                layoutParams.width = screenSize[0];
                layoutParams.height = screenSize[0] / 16 * 9;
            } else {
                layoutParams.width = screenSize[1] / 9 * 16;
                layoutParams.height = screenSize[1];
            }
            mMainLayout.setLayoutParams(layoutParams);

            // The helper must receive the work and run resumeRecord before getPlayerParams reads
            // its trim and music values for playWork.
            mPlayerOperationHelper.setWork(mWork);
            mPlayerOperationHelper.resumeRecord();
            mPlayerView.playWork(mWork, getPlayerParams());

            showToast(new InstaToast().setInfoText(FrameworksStringUtils.getInstance().getString(R.string.vr_video_toast)));
        }
    }

    @Override
    protected void onPause() {
        // The player is paused before super.onPause().
        mPlayerView.onPause();

        setScreenAlwaysWaked(false);

        super.onPause();
    }

    @Override
    protected void onDestroyByFrameworks() {
        if (mPlayerView != null) {
            // Clearing the listener first stops load and progress callbacks from reaching the
            // activity while the player is torn down.
            mPlayerView.setPlayerViewListener((IPlayerView.IPlayerViewListener) null);
            mPlayerView.onDestroy();
        }
        mPlayerOperationHelper.destroy();
        // Drops any pending auto-hide so mRunnable cannot touch the bar after destruction.
        mHandler.removeCallbacks(mRunnable);

        super.onDestroyByFrameworks();
    }

    /**
     * Positions are in milliseconds: labels show rounded seconds (61499 ms becomes 61), while the
     * seek bar uses raw milliseconds for both its max and its progress.
     */
    final void updateUI() {
        if (mPlayerView != null) {
            mTvCur.setText(FrameworksSystemUtils.getFormattedTime(Math.round((int) mPlayerView.getVideoCurrentPosition() / 1000f)));
            mTvDuration.setText(FrameworksSystemUtils.getFormattedTime(Math.round((int) mPlayerView.getVideoTotalDuration() / 1000f)));
            mIvPlay.setBackgroundResource(mPlayerView.isPlaying() ? R.drawable.btn_player_pause : R.drawable.btn_player_play);
            mSeekBar.setMax((int) mPlayerView.getVideoTotalDuration());
            mSeekBar.setProgress((int) mPlayerView.getVideoCurrentPosition());
        }
    }

    /**
     * Removing before posting keeps at most one hide pending, so each call restarts the full
     * 3-second countdown.
     */
    private void showBottomLayout() {
        mLayoutBottomBar.setVisibility(View.VISIBLE);

        mHandler.removeCallbacks(mRunnable);
        mHandler.postDelayed(mRunnable, TIME_TO_HIDE);
    }

    /**
     * Cancels the pending hide, since the bar is already gone.
     */
    private void hideBottomLayout() {
        mLayoutBottomBar.setVisibility(View.GONE);

        mHandler.removeCallbacks(mRunnable);
    }

    @Override
    public InstaToast.ToastTheme getAirToastTheme() {
        return InstaToast.ToastTheme.light;
    }

    /**
     * Runs on the main thread and closes only when the event has the work-valid-change id, error
     * code 0 and the same work instance (a reference comparison), and that work now reports itself
     * invalid.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWorkValidChangeEvent(WorkValidChangeEvent event) {
        if (event.getEventId() == FrameworksAppConstants.Constants.EVENT_ID_WORK_VALID_CHANGE &&
                event.getErrorCode() == 0 &&
                mWork == event.getWork()) {
            if (!mWork.isValid()) {
                finish();
            }
        }
    }

    /**
     * Builds new player params from the helper's trim range and background-music URL, duration,
     * weight and offset.
     */
    private INewPlayerView.PlayerParams getPlayerParams() {
        INewPlayerView.PlayerParams playerParams = new INewPlayerView.PlayerParams();
        playerParams.setTrimStart(mPlayerOperationHelper.getTrimStart());
        playerParams.setTrimEnd(mPlayerOperationHelper.getTrimEnd());
        playerParams.setBgmUrl(mPlayerOperationHelper.getBgmUrl());
        playerParams.setBgmDuration(mPlayerOperationHelper.getBgmDuration());
        playerParams.setBgmWeight(mPlayerOperationHelper.getBgmWeight());
        playerParams.setBgmOffset(mPlayerOperationHelper.getBgmOffset());
        return playerParams;
    }
}
