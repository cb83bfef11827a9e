/*
 * Lets the user pick a start and end point on one work's video and hands that range back to the
 * activity that launched it. launchForResult packs the work id, the starting range and a download
 * flag into the intent. onCreateByFrameworks binds the views, then initView builds the player and
 * wires its listeners, then initData reads the range. Playback starts only on the first window
 * focus. The progress bar and the player share mTrimStart and mTrimEnd through the bar's listener:
 * the bar reads the values through getters and writes them back through change callbacks, which
 * also forward them to the player. Finishing returns RESULT_CODE_TRIM_FINISH with begin, end and
 * work id; closing, deleting the file or the work turning invalid returns RESULT_CODE_TRIM_CANCEL
 * with an empty intent.
 */
package com.melsatra.insta360one2.player.trim;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.event.WorkValidChangeEvent;
import com.melsatra.insta360.frameworks.model.IWork;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.ui.player.IPlayerView;
import com.melsatra.insta360.frameworks.ui.player.INewPlayerView;
import com.melsatra.insta360.frameworks.ui.view.dialog.ConfirmDialog;
import com.melsatra.insta360one2.R;
import com.melsatra.insta360one2.analytics.One2UmengAnalytics;
import com.melsatra.insta360one2.model.work.FileManager;
import com.melsatra.insta360one2.model.work.OneWork;
import com.melsatra.insta360one2.model.work.WorkFactory;
import com.melsatra.insta360one2.player.newPlayer.ViewModeUtils;
import com.melsatra.insta360one2.player.newPlayer.widget.PlayerProgressBar;
import com.melsatra.insta360one2.player.newPlayer.widget.ProgressRenderParam;
import com.melsatra.insta360one2.view.newplayer.BaseNewPlayerView;
import com.melsatra.insta360one2.view.newplayer.TrimNewPlayerView;
import com.melsatra.insta360one2.view.newplayer.bullettime.BulletTimeTrimNewPlayerView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PlayerTrimActivity extends FrameworksActivity implements View.OnClickListener {

    //剪裁完毕，返回结果到上一级页面的起点、终点
    public static final String KEY_TRIM_BEGIN = "key_trim_begin";
    public static final String KEY_TRIM_END = "key_trim_end";
    /**
     * Used both as the incoming extra in launchForResult and as the outgoing extra in finishOK's
     * result.
     */
    public static final String KEY_WORK_ID = "key_work_id";

    public static final int RESULT_CODE_TRIM_FINISH = 201; // 完成编辑
    public static final int RESULT_CODE_TRIM_CANCEL = 202; // 取消编辑
    /**
     * Fragment tag under which the delete confirmation dialog is shown.
     */
    private static final String DIALOG_DELETE_FILE = "dialog_delete_file";
    /**
     * Read only in initView, where it picks the finish button icon; it does not change what
     * finishOK returns.
     */
    private static final String KEY_TRIM_DOWNLOAD = "key_trim_download";

    private ImageView mIvClose;
    private TextView mTvTitle;
    private ImageView mIvFinish;
    ImageView mIvPlay;
    private ImageView mIvDelete;
    private TextView mTvDuration;
    private Button mBtnTrimBegin;
    private Button mBtnTrimEnd;
    PlayerProgressBar mPbProgress;
    BaseNewPlayerView mPlayerView;

    /**
     * Trim bounds in the same millisecond source time the progress bar uses; they are converted to
     * media time only when seeking the player.
     */
    IWork mWork;
    long mTrimStart;
    private long mTrimEnd;
    /**
     * True until the first window focus, so playWork runs exactly once.
     */
    private boolean mInit = true;

    /**
     * A begin or end of -1 means "not set"; initData then falls back to 0 or the full duration.
     */
    public static void launchForResult(FrameworksActivity activity, int workId, long trimBegin, long trimEnd, boolean download, int requestCode) {
        Intent intent = new Intent(activity, PlayerTrimActivity.class);
        intent.putExtra(KEY_WORK_ID, workId);
        intent.putExtra(KEY_TRIM_BEGIN, trimBegin);
        intent.putExtra(KEY_TRIM_END, trimEnd);
        intent.putExtra(KEY_TRIM_DOWNLOAD, download);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreateByFrameworks(Bundle savedInstanceState) {
        super.onCreateByFrameworks(savedInstanceState);
        // Keeps the screen on while trimming; onDestroyByFrameworks turns this off again.
        setScreenAlwaysWaked(true);

        setContentView(R.layout.activity_player_trim);
        mIvClose = (ImageView) findViewById(R.id.activity_player_trim_iv_close);
        mTvTitle = (TextView) findViewById(R.id.activity_player_trim_tv_title);
        mIvFinish = (ImageView) findViewById(R.id.activity_player_trim_iv_finish);
        mIvPlay = (ImageView) findViewById(R.id.activity_player_trim_iv_play);
        mIvDelete = (ImageView) findViewById(R.id.activity_player_trim_iv_delete);
        mTvDuration = (TextView) findViewById(R.id.activity_player_trim_tv_duration);
        mBtnTrimBegin = (Button) findViewById(R.id.activity_player_trim_btn_begin);
        mBtnTrimEnd = (Button) findViewById(R.id.activity_player_trim_btn_end);
        mPbProgress = (PlayerProgressBar) findViewById(R.id.activity_player_trim_pb_bar);

        // Order matters: initData calls mWork.getDurationInMs(), and mWork is assigned in
        // initView.
        initView();
        initData();
    }

    private void initView() {
        // A missing id extra falls back to 0 before the lookup.
        mWork = WorkFactory.get(getIntent().getIntExtra(KEY_WORK_ID, 0));

        // Bullet-time works get their own player subclass; the rest of the page treats both
        // through BaseNewPlayerView.
        if (mWork.isBulletTime()) {
            mPlayerView = new BulletTimeTrimNewPlayerView(this);
        } else {
            mPlayerView = new TrimNewPlayerView(this);
        }
        FrameLayout rootView = (FrameLayout) findViewById(R.id.activity_player_trim_root);
        // Index 0 puts the player first in the child order, so the controls from the layout draw
        // on top of it.
        rootView.addView(mPlayerView, 0);
        // addView gave the view FrameLayout params, so the cast holds and the gravity centers the
        // player in the root.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mPlayerView.getLayoutParams();
        layoutParams.gravity = Gravity.CENTER;
        mPlayerView.requestLayout();

        boolean download = getIntent().getBooleanExtra(KEY_TRIM_DOWNLOAD, false);
        mIvFinish.setImageResource(download ? R.drawable.ic_player_trim_download : R.drawable.ic_player_trim_finish);
        // 触控事件
        mIvFinish.setOnClickListener(this::onClick);
        mIvClose.setOnClickListener(this::onClick);
        mBtnTrimBegin.setOnClickListener(this::onClick);
        mBtnTrimEnd.setOnClickListener(this::onClick);
        mIvPlay.setOnClickListener(this::onClick);
        mIvDelete.setOnClickListener(this::onClick);
        // 播放器事件回调
        mPlayerView.setPlayerViewListener(new IPlayerView.IPlayerViewListener() {
            @Override
            public void onCalculateAntiShakeDataProgress(float precent) {
                // precent runs from 0 to 1 and is truncated to a whole percent, e.g. 0.456 shows
                // 45.
                updateLoadingText(FrameworksStringUtils.getInstance().getString(R.string.loading_progress, (int) (precent * 100)));
            }

            @Override
            public void onLoadExtraDataStatusChanged() {
                if (mPlayerView.isLoadingExtraData()) {
                    // The loading dialog's cancel callback finishes the page; the dialog is hidden
                    // again in onSourceLoadStatusChanged.
                    showLoading(true, dialogInterface -> PlayerTrimActivity.this.finish());
                }
            }

            @Override
            public void onSourceLoadStatusChanged() {
                if (!mPlayerView.isLoadingSource()) {
                    hideLoading();

                    // The bar is initialised only after the source has loaded. It is posted to the
                    // UI thread because this callback may come from another thread. The last
                    // argument is true only when anti-shake is on and gyro data is not input by
                    // segment.
                    runOnUiThread(() -> {
                        mPbProgress.init(mWork.getUrlsForPlay(), false, mTrimStart, mPlayerView.getAntiShakeMode() != IWork.AntiShakeMode.NONE && !mWork.inputGyroBySegment());
                        mPbProgress.hideThumbnail();
                    });
                }
            }

            @Override
            public void onSourceLoadError() {
            }

            @Override
            public void onRenderSurfaceSizeChanged(int surfaceWidth, int surfaceHeight) {
            }

            @Override
            public void onVideoProgressChanged(long current, long duration) {
                // The player reports media time; converting it to source time keeps the bar in the
                // same units as the trim bounds.
                mPbProgress.updateProgress(mPlayerView.convertMediaTimeToSrcTime(current));
            }

            @Override
            public void onRenderAfter() {

            }

            @Override
            public void onVideoPlaying() {
                // Posted to the UI thread for the same reason as above; the play button shows
                // pause while playing and play while paused.
                runOnUiThread(() -> {
                    mIvPlay.setImageResource(R.drawable.ic_player_trim_pause);
                });
            }

            @Override
            public void onVideoPaused() {
                runOnUiThread(() -> {
                    mIvPlay.setImageResource(R.drawable.ic_player_trim_play);
                });
            }

            @Override
            public void onVideoStopped() {

            }
        });
        mPbProgress.setListener(new PlayerProgressBar.IListener() {
            @Override
            public void onTrimming() {
                // Refreshes the mm:ss label while a trim handle moves.
                mTvDuration.setText(getTrimDurationText());
            }

            @Override
            public long getStartTrimPosition() {
                return mTrimStart;
            }

            @Override
            public long getEndTrimPosition() {
                return mTrimEnd;
            }

            @Override
            public void onTrimStartPositionChange(long position) {
                // Stores the handle's new position and pushes it to the player so playback bounds
                // follow the drag.
                mTrimStart = position;
                mPlayerView.editTrimStart(mTrimStart);
            }

            @Override
            public void onTrimEndPositionChange(long position) {
                mTrimEnd = position;
                mPlayerView.editTrimEnd(mTrimEnd);
            }

            @Override
            public long getDuration() {
                // The full length in source time, matching the units the bar's positions use.
                return mPlayerView.convertMediaTimeToSrcTime(mPlayerView.getVideoTotalDuration());
            }

            @Override
            public void onProgressChanged(long progress, boolean fromUser) {
                // Only user-driven changes seek the player; the player's own progress reaches the
                // bar through updateProgress and needs no seek back.
                if (fromUser) {
                    mPlayerView.seekTo((int) mPlayerView.convertSrcTimeToMediaTime(progress));
                }
            }

            @Override
            public void onStartTrackingTouch() {
                // Pauses on touch so playback does not move the position under the user's finger.
                if (mPlayerView.isPlaying()) {
                    mPlayerView.pause(true);
                }
            }

            @Override
            public void onStopTrackingTouch() {
            }

            @Override
            public List<INewPlayerView.SpeedSection> getSpeedSectionList() {
                // The trim page has no speed sections, so this returns an empty list, and the
                // speed getters below return null while the speed handlers do nothing.
                return new ArrayList<>();
            }

            @Override
            public INewPlayerView.SpeedSection getCurrentSpeedSection() {
                return null;
            }

            @Override
            public ProgressRenderParam getProgressRenderParam(long currentPos) {
                return null;
            }

            @Override
            public void onSpeedSectionDeleteBtnClicked(INewPlayerView.SpeedSection speedSection) {

            }

            @Override
            public void onSpeedPositionChange(long position) {

            }

            @Override
            public long convertToSrcTime(long position) {
                // Identity: positions given to the bar are already in source time.
                return position;
            }
        });
        // 统计
        One2UmengAnalytics.setTrimStayStartTime();
        One2UmengAnalytics.countRemoteTrimPageEnter(mWork);
    }

    private void initData() {
        mTvTitle.setText(FrameworksStringUtils.getInstance().getString(R.string.player_trim_title));

        long trimStart = getIntent().getLongExtra(KEY_TRIM_BEGIN, -1);
        // With both extras at -1 on a 15000 ms work, the range becomes 0 to 15000 and the label
        // reads 00:15.
        mTrimStart = (trimStart == -1) ? 0 : trimStart;
        long trimEnd = getIntent().getLongExtra(KEY_TRIM_END, -1);
        mTrimEnd = (trimEnd == -1) ? mWork.getDurationInMs() : trimEnd;
        mTvDuration.setText(getTrimDurationText());
    }

    /**
     * Applies both the display ratio and the view mode from the same ViewMode value.
     */
    private void setScreenRatio(INewPlayerView.ViewMode screenRatio) {
        mPlayerView.setDisplaySize(screenRatio.getScreenRatio());
        mPlayerView.editViewMode(screenRatio);
    }

    @Override
    protected void onDestroyByFrameworks() {
        setScreenAlwaysWaked(false);
        if (mPlayerView != null) {
            // The cast picks the listener overload of the setter. Clearing the listener before
            // destroy keeps late player callbacks away from this activity's views.
            mPlayerView.setPlayerViewListener((IPlayerView.IPlayerViewListener) null);
            mPlayerView.onDestroy();
        }
        super.onDestroyByFrameworks();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mPlayerView.onResume();
    }

    @Override
    protected void onPause() {
        // Pauses the player before the activity's own pause handling.
        mPlayerView.onPause();
        super.onPause();
    }

    @Override
    public void finish() {
        if (mPlayerView != null) {
            // Releases the player as soon as the page finishes rather than waiting for onDestroy;
            // the delete path also calls destroyResources before it reaches here.
            mPlayerView.destroyResources();
        }
        super.finish();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Playback and the view mode are set up once, on the first gain of focus; later focus
        // changes are ignored.
        if (hasFocus && mInit) {
            mInit = false;
            mPlayerView.playWork(mWork, getPlayerParams());
            setScreenRatio(ViewModeUtils.getDefaultViewMode(mWork));
        }
    }

    private INewPlayerView.PlayerParams getPlayerParams() {
        INewPlayerView.PlayerParams playerParams = new INewPlayerView.PlayerParams();
        // The player starts with the range read in initData.
        playerParams.setTrimStart(mTrimStart);
        playerParams.setTrimEnd(mTrimEnd);
        return playerParams;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_player_trim_btn_begin: {
                // Pauses before jumping to the trim point so the seek lands on a still frame.
                if (mPlayerView.isPlaying()) {
                    mPlayerView.pause(true);
                }
                updateTrimStart();
                break;
            }
            case R.id.activity_player_trim_btn_end: {
                if (mPlayerView.isPlaying()) {
                    mPlayerView.pause(true);
                }
                updateTrimEnd();
                break;
            }
            case R.id.activity_player_trim_iv_close: {
                // Logs the selected length and whether playback was running at close.
                One2UmengAnalytics.countRemoteTrimPageClose(mWork, mTrimEnd - mTrimStart, mPlayerView.isPlaying());
                finishCancel();
                break;
            }
            case R.id.activity_player_trim_iv_delete: {
                showDeleteFileDialog();
                One2UmengAnalytics.countRemoteTrimPageDelete(mWork);
                break;
            }
            case R.id.activity_player_trim_iv_finish: {
                // finish() does not return early, so the analytics call below still runs.
                finishOK();
                One2UmengAnalytics.countRemoteTrimPageDownload(mWork, mTrimEnd - mTrimStart);
                break;
            }
            case R.id.activity_player_trim_iv_play: {
                if (mPlayerView.isPlaying()) {
                    mPlayerView.pause(true);
                } else {
                    // Leaves trim mode by clearing both button selections and the bar's trim
                    // state, then resumes playback.
                    stopTrim();
                    mPlayerView.resume();
                }
                break;
            }
        }
    }

    /**
     * Selects the end button, puts the bar into end-trim mode at mTrimEnd, moves the bar's marker
     * there and seeks the player to the matching media time.
     */
    private void updateTrimEnd() {
        mBtnTrimBegin.setSelected(false);
        mBtnTrimEnd.setSelected(true);
        mPbProgress.trimEnd(mTrimEnd);
        mPbProgress.updateProgress(mTrimEnd, false);
        mPbProgress.updateCoverView();
        mPlayerView.seekTo((int) mPlayerView.convertSrcTimeToMediaTime(mTrimEnd));
    }

    /**
     * Mirror of updateTrimEnd for the start point.
     */
    private void updateTrimStart() {
        mBtnTrimBegin.setSelected(true);
        mBtnTrimEnd.setSelected(false);
        mPbProgress.trimBegin(mTrimStart);
        mPbProgress.updateProgress(mTrimStart, false);
        mPbProgress.updateCoverView();
        mPlayerView.seekTo((int) mPlayerView.convertSrcTimeToMediaTime(mTrimStart));
    }

    private void stopTrim() {
        mBtnTrimBegin.setSelected(false);
        mBtnTrimEnd.setSelected(false);
        mPbProgress.stopTrim();
        mPbProgress.updateCoverView();
    }

    private String getTrimDurationText() {
        // Worked example: 0 to 95600 ms gives 95.6 s, rounded to 96, so the label is 01:36. A
        // reversed range is clamped to 00:00, and minutes are not capped, so 6000 s shows 100:00.
        long duration = mTrimEnd - mTrimStart;
        duration = duration < 0 ? 0 : duration;
        float mTrimDuration = duration / 1000f;
        int min = Math.round(mTrimDuration) / 60;
        int second = Math.round(mTrimDuration) % 60;
        String minStr = min < 10 ? "0" + min : "" + min;
        String secondStr = second < 10 ? "0" + second : "" + second;
        return minStr + ":" + secondStr;
    }

    private void showDeleteFileDialog() {
        new ConfirmDialog()
                .setIcon(R.drawable.dialog_ic_problem)
                .setTitle(FrameworksStringUtils.getInstance().getString(R.string.player_delete_title, 1))
                .setDescriptionVisible(false)
                .setConfirmDialogButtonClickListener(new ConfirmDialog.ConfirmDialogButtonClickListener() {
                    @Override
                    public void onBtnPrimaryClicked() {
                        // The player's resources are released before the file is deleted. The page
                        // then returns the cancel code so the caller gets no trim range.
                        mPlayerView.destroyResources();
                        ArrayList<OneWork> workList = new ArrayList<>();
                        workList.add((OneWork) mWork);
                        FileManager.getInstance().deleteOneWorkList(workList, false, true);

                        Intent intent = new Intent();
                        PlayerTrimActivity.this.setResult(RESULT_CODE_TRIM_CANCEL, intent);
                        finish();
                    }

                    @Override
                    public void onBtnSecondaryClicked() {
                    }
                }).show(getSupportFragmentManager(), DIALOG_DELETE_FILE);
    }

    /**
     * Returns the current range and the work's id with RESULT_CODE_TRIM_FINISH.
     */
    private void finishOK() {
        Intent intent = new Intent();
        intent.putExtra(KEY_TRIM_BEGIN, mTrimStart);
        intent.putExtra(KEY_TRIM_END, mTrimEnd);
        intent.putExtra(KEY_WORK_ID, mWork.getId());
        setResult(RESULT_CODE_TRIM_FINISH, intent);
        finish();
    }

    private void finishCancel() {
        // An empty intent is set so the caller always receives non-null data with the cancel code.
        setResult(RESULT_CODE_TRIM_CANCEL, new Intent());
        finish();
    }

    /**
     * Delivered on the main thread. It matches only this same work instance, compared by
     * reference, and closes the page as cancelled once that work is no longer valid.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWorkValidChangeEven(WorkValidChangeEvent event) {
        if (event.getWork() == mWork && !mWork.isValid()) {
            finishCancel();
        }
    }

}
