/*
 * Drives a media player page: it binds the played work to a PlayerOperationHelper (trim, speed
 * sections, background music, view mode, dashboard flags) and to a PlayerSettingHelper, and turns
 * clicks and player callbacks into IPlayerPageView calls. playSource stores the work and its
 * offset state, then either starts a camera download or plays it, while the helper change
 * listeners push each edit back to the view. Progress-bar positions map to source and media time
 * through conversion methods whose scale changes while trim or speed editing is active.
 * saveSettingsToFile copies view choices into the work and saves only when something differs, and
 * destroy detaches listeners and drops pending main-thread runnables.
 */
package com.melsatra.insta360one2.player.base;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import com.melsatra.extradata.protobuf.ExtraMetadata;
import com.melsatra.insta360.album.IAlbumDependency;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.model.IWork;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.ui.player.INewPlayerView;
import com.melsatra.insta360.frameworks.ui.player.IPlayerView;
import com.melsatra.insta360.frameworks.ui.view.toast.InstaToast;
import com.melsatra.insta360.share.IShareApi;
import com.melsatra.insta360one2.R;
import com.melsatra.insta360one2.app.ApiFactory;
import com.melsatra.insta360one2.app.One2Application;
import com.melsatra.insta360one2.model.work.FileManager;
import com.melsatra.insta360one2.model.work.OneWork;
import com.melsatra.insta360one2.model.work.Sample;
import com.melsatra.insta360one2.model.work.SampleManager;
import com.melsatra.insta360one2.player.PlayerSettingHelper;
import com.melsatra.insta360one2.player.newPlayer.PlayerOperationHelper;
import com.melsatra.insta360one2.player.newPlayer.widget.PlayerProgressBar;
import com.melsatra.insta360one2.player.newPlayer.widget.ProgressRenderParam;
import com.melsatra.insta360one2.statistic.player.PlayerUmengAnalytics;
import com.melsatra.insta360one2.statistic.player.newplayer.serverAnalytics.NewPlayerServerAnalyticsUtils;
import com.melsatra.insta360one2.statistic.player.newplayer.umengAnalytics.NewPlayerUmengAnalytics;
import com.melsatra.insta360one2.view.bgm.Music;
import com.melsatra.insta360one2.view.bgm.MusicConfig;
import com.melsatra.insta360one2.view.newplayer.BaseNewPlayerView;

import java.util.ArrayList;
import java.util.List;

import org.rajawali3d.math.Quaternion;

/**
 * Subclasses must supply initPlayerView and initProgressBar, which run on the main thread after a
 * source finishes loading; nearly every other interface method delegates to mPlayerOperationHelper
 * or to the view.
 */
public abstract class PlayerPagePresenterImpl implements IPlayerPagePresenter {

    private static final Logger sLogger = Logger.getLogger(PlayerPagePresenterImpl.class);

    /**
     * Source duration in milliseconds below which onSourceLoadFinish disables trimming: a 900 ms
     * clip cannot be trimmed, a 1000 ms clip can.
     */
    private static final long MIN_TIME_FOR_TRIM = 1000;
    /**
     * onSpeedPositionChange enables the confirm button only when the edited section is strictly
     * longer than this, so with 0 any section of nonzero length qualifies.
     */
    private static final long MIN_SPEED_SECTION_DURATION = 0;

    private IPlayerPageView mView;
    protected Context mContext;
    /**
     * Bound to the main looper, so runOnUiThread posts here from any thread, and destroy can drop
     * everything still queued.
     */
    protected Handler mHandler;

    /**
     * Set by onPlayClicked when playback has to restart from the trim start; onSeekComplete clears
     * it and resumes, so playback only restarts once that seek has landed.
     */
    private boolean mResumeAfterSeekComplete;

    /**
     * True from the start of extra-data loading until the source reports it is no longer loading;
     * while set, saveSettingsToFile writes nothing, so values from a half-loaded view never reach
     * the work.
     */
    private boolean mIsPlayerLoading;

    // work with latest settings
    protected IWork mWork;
    protected PlayerSettingHelper mPlayerSettingHelper;
    protected PlayerOperationHelper mPlayerOperationHelper;

    /**
     * Offset captured from the work when playSource binds it; saveSettingsToFile compares it with
     * the work's current offset to decide whether the media offset must be rewritten.
     */
    protected String mCurOffset;
    /**
     * Captured together with mCurOffset and written back only when it is not equal to the work's
     * current list.
     */
    protected ArrayList<ExtraMetadata.ExtraUserOptions.OffsetConvertState> mCurOffsetConvertStates;

    /**
     * The helper has no work until playSource calls setWork; the four listeners registered here
     * forward every change the helper reports straight into the view.
     */
    public PlayerPagePresenterImpl(IPlayerPageView view, Context context) {
        mView = view;
        mResumeAfterSeekComplete = false;
        mContext = context;
        mHandler = new Handler(Looper.getMainLooper());

        // init player operation helper
        mPlayerOperationHelper = new PlayerOperationHelper();
        // Each listener reads the new value back from the helper at the moment it fires rather
        // than receiving it as an argument.
        mPlayerOperationHelper.setOnScreenRatioChangedListener(new PlayerOperationHelper.IOnScreenRatioChangedListener() {
            @Override
            public void onScreenRatioChanged() {
                mView.setViewMode(mPlayerOperationHelper.getViewMode());
            }
        });
        mPlayerOperationHelper.setOnSpeedListChangedListener(new PlayerOperationHelper.IOnSpeedListChangedListener() {
            @Override
            public void onSpeedSectionListChanged() {
                mView.editSpeedSectionList(mPlayerOperationHelper.getSpeedSectionList());
            }
        });
        mPlayerOperationHelper.setOnTrimChangedListener(new PlayerOperationHelper.IOnTrimChangedListener() {
            @Override
            public void onTrimStartChanged() {
                mView.editTrimStart(mPlayerOperationHelper.getTrimStart());
            }

            @Override
            public void onTrimEndChanged() {
                mView.editTrimEnd(mPlayerOperationHelper.getTrimEnd());
            }
        });
        mPlayerOperationHelper.setOnBgmChangedListener(new PlayerOperationHelper.IOnBgmChangedListener() {
            @Override
            public void onBgmChanged() {
                mView.editBgm(mPlayerOperationHelper.getBgmUrl(), mPlayerOperationHelper.getBgmDuration(), mPlayerOperationHelper.getBgmOffset(), mPlayerOperationHelper.getBgmWeight());
            }
        });

        mPlayerSettingHelper = new PlayerSettingHelper();
    }

    @Override
    public void start() {

    }

    @Override
    public void playSource(IWork work) {
        // A call that arrives while a source is still loading is ignored, so mWork and both
        // helpers stay bound to the source being loaded; a null work is ignored as well.
        if (mView.isLoadingSource()) {
            return;
        }
        if (work == null) {
            return;
        }

    	if (work.isLog())
            mView.showToast(new InstaToast().setInfoText(R.string.play_log_source_tip));

        // The previous work's settings are saved before mWork is replaced; on the very first call
        // mWork is null and the save returns at once.
        saveSettingsToFile();

        mWork = work;
        mCurOffset = mWork.getOffset();
        mCurOffsetConvertStates = mWork.getOffsetConvertStates();

        // update operation helper with latest work
        mPlayerOperationHelper.setWork(mWork);
        // Called only after setWork has bound the new work to the helper.
        mPlayerOperationHelper.resumeRecord();

        // walk the bundled musics until the current bgm is found
        List<Music> musicList = MusicConfig.createFromAssets(mContext).getMusics();
        String bgmTempFile = mPlayerOperationHelper.getBgmUrl();
        for (Music m : musicList) {
            if (m.getTempFile(One2Application.getInstance()).equals(bgmTempFile)) {
                break;
            }
        }

        // update player setting helper with latest work
        mPlayerSettingHelper.setWork(mWork);

        // load player source
        if (!mWork.containLocalWork() && !mWork.isVideo()) {
            // Only a work with no local copy that is not a video is downloaded first, with a
            // loading indicator shown; every other work goes straight to playWork.
            mView.showLoading();
            mWork.startDownloadCameraWork();
        } else {
            mView.playWork(mWork);
        }

        // init NewPlayerServer Analytics utils
        NewPlayerServerAnalyticsUtils.setsNewPlayerEditDataFileLocationAndFileIdentifier(mWork);
    }

    /**
     * Builds a fresh snapshot of the helper's current edits; onShare passes it to shareSingle. The
     * record list is copied into a new ArrayList, while the speed section list is passed exactly
     * as the helper returns it.
     */
    @Override
    public INewPlayerView.PlayerParams getPlayerParams() {
        INewPlayerView.PlayerParams playerParams = new INewPlayerView.PlayerParams();

        // motion blur
        playerParams.setMotionBlur(mPlayerOperationHelper.isMotionBlur());
        playerParams.setDrifterOptimize(mPlayerOperationHelper.isDrifferOptimize());

        // angle
        playerParams.setRecordList(new ArrayList<>(mPlayerOperationHelper.getRecordList()));

        // trim
        playerParams.setTrimStart(mPlayerOperationHelper.getTrimStart());
        playerParams.setTrimEnd(mPlayerOperationHelper.getTrimEnd());

        // bgm
        playerParams.setBgmUrl(mPlayerOperationHelper.getBgmUrl());
        playerParams.setBgmDuration(mPlayerOperationHelper.getBgmDuration());
        playerParams.setBgmWeight(mPlayerOperationHelper.getBgmWeight());
        playerParams.setBgmOffset(mPlayerOperationHelper.getBgmOffset());

        // speed
        playerParams.setSpeedSectionList(mPlayerOperationHelper.getSpeedSectionList());

        // screen ratio
        playerParams.setViewMode(mPlayerOperationHelper.getViewMode());

        // dashboard
        playerParams.setDashBoardSpeedOn(mPlayerOperationHelper.isDashBoardSpeedOn());
        playerParams.setDashBoardElevationOn(mPlayerOperationHelper.isDashBoardElevationOn());
        playerParams.setDashBoardDirectionOn(mPlayerOperationHelper.isDashBoardDirectionOn());
        playerParams.setDashBoardDistanceOn(mPlayerOperationHelper.isDashBoardDistanceOn());
        playerParams.setDashBoardGradeOn(mPlayerOperationHelper.isDashBoardGradeOn());
        playerParams.setDashBoardTrackOn(mPlayerOperationHelper.isDashBoardTrackOn());
        playerParams.setDashBoardUnitSystem(mPlayerOperationHelper.getDashBoardUnitSystem());

        return playerParams;
    }

    @Override
    public void saveSettingsToFile() {
        // The view's player must hold the very same work object (identity comparison); otherwise
        // the view's values describe another work and nothing is saved.
        if (mWork == null || mView.getPlayerWork() == null || mView.getPlayerWork() != mWork) {
            sLogger.e("try save settings to file but work invalid!");
            return;
        }
        if (mIsPlayerLoading) {
            sLogger.e("try save settings to file but player is not ready");
            return;
        }
        // Collects whether any field differed, so the work is saved at most once however many
        // fields change.
        boolean isChange = false;

        // Filters are compared by reference; a null from the view means no choice and never clears
        // the work's value. A style filter change is also reported to both analytics sinks.
        if (mView.getStyleFilter() != null && mView.getStyleFilter() != mWork.getStyleFilter()) {
            isChange = true;
            mWork.setStyleFilter(mView.getStyleFilter());
            PlayerUmengAnalytics.playerStyleFilterApply(mWork, mView.getStyleFilter());

            // NewPlayer: ServerAnalytics, had filter
            NewPlayerServerAnalyticsUtils.setHasFilter(mView.getStyleFilter().getFilterName());
        }
        // Beauty level has no null check; any difference is written and reported to analytics.
        if (mView.getBeautyFilterLevel() != mWork.getBeautyFilterLevel()) {
            isChange = true;
            mWork.setBeautyFilterLevel(mView.getBeautyFilterLevel());
            PlayerUmengAnalytics.playerBeautyFilterApply(mWork, mView.getBeautyFilterLevel());

            // NewPlayer: ServerAnalytics, had Beauty
            NewPlayerServerAnalyticsUtils.setHasBeauty(mWork.getBeautyFilterLevel());
        }
        if (mView.getLutFilter() != null && mView.getLutFilter() != mWork.getLutFilter()) {
            isChange = true;
            mWork.setLutFilter(mView.getLutFilter());
        }
        if (mView.getAntiShakeMode() != null && mView.getAntiShakeMode() != mWork.getAntiShakeMode()) {
            isChange = true;
            mWork.setAntiShakeMode(mView.getAntiShakeMode());
        }
        if (mView.isLogoEnabled() != mWork.isLogoEnabled()) {
            isChange = true;
            mWork.setLogoEnabled(mView.isLogoEnabled());
        }

        // Runs only when the captured offset is non-empty and differs from the work's offset. The
        // original offset is recorded once: with no original yet, original O stays empty, media M
        // becomes the original and the captured offset C becomes the media offset; a later change
        // keeps M as the original.
        if (!TextUtils.isEmpty(mCurOffset) && !mCurOffset.equals(mWork.getOffset())) {
            isChange = true;

            String mediaOffset = mWork.getMediaOffset();
            String originalOffset = mWork.getOriginalOffset();
            if (originalOffset == null || originalOffset.isEmpty()) {
                mWork.setOriginalOffset(mediaOffset);
            } else {
                // Writing the existing original back leaves it unchanged, so only the first offset
                // change records an original.
                mWork.setOriginalOffset(originalOffset);
            }

            mWork.setMediaOffset(mCurOffset);
        }

        if (mCurOffsetConvertStates != null && !mCurOffsetConvertStates.equals(mWork.getOffsetConvertStates())) {
            isChange = true;
            mWork.setOffsetConvertStates(mCurOffsetConvertStates);
        }

        if (isChange) {
            mWork.save();
        }
    }

    /**
     * Both branches release player resources on the calling thread, then on a new thread destroy
     * the progress bar, clear the helper's work, delete files and finish the page on the UI
     * thread; the view's context must be an Activity for that cast. The branch for works without a
     * local copy also shows loading and stretches the background step to at least one second.
     */
    @Override
    public void onDeleteClicked(final boolean deleteLocal, final boolean deleteCamera) {
        if (mWork.containLocalWork()) {
            // destroy work resources in UI Thread
            mView.destroyPlayerResources(false);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    mView.destroyPlayerProgressBar();

                    // call this after destroy resources
                    mPlayerOperationHelper.setWork(null);

                    // delete files
                    deleteWork(deleteLocal, deleteCamera);

                    // close player activity in UI Thread
                    ((Activity) mView.getContext()).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mView.finish();
                        }
                    });
                }
            }).start();
        } else {
            // show loading while the player is being destroyed
            mView.showLoading();

            // destroy work resources in UI Thread
            mView.destroyPlayerResources(false);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Example: if destroying the bar takes 300 ms the thread sleeps a further 700
                    // ms; at 1200 ms it does not sleep. An interrupt ends the wait early and
                    // deletion goes ahead.
                    long ms = SystemClock.uptimeMillis();
                    mView.destroyPlayerProgressBar();
                    long elapsed = SystemClock.uptimeMillis() - ms;
                    if (elapsed < 1000) {
                        // give the player time to finish destroying
                        sLogger.d("destroy time < 1000ms, wait for player destroy");
                        try {
                            Thread.sleep(1000 - elapsed);
                        } catch (InterruptedException ignore) { }
                    }

                    // call this after destroy resources
                    mPlayerOperationHelper.setWork(null);

                    // delete files
                    deleteWork(deleteLocal, deleteCamera);

                    // close player activity in UI Thread
                    ((Activity) mView.getContext()).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Hides the loading shown before this thread started, then closes the
                            // page.
                            mView.hideLoading();
                            mView.finish();
                        }
                    });
                }
            }).start();
        }
    }

    /**
     * Dispatches by runtime type: a OneWork goes to FileManager with both flags, a Sample goes to
     * SampleManager and the flags are not used. mWork is cleared in every case, so getWork returns
     * null afterwards.
     */
    @Override
    public void deleteWork(boolean deleteLocal, boolean deleteCamera) {
        if (mWork instanceof OneWork) {
            List<OneWork> workList = new ArrayList<>();
            workList.add((OneWork) mWork);
            FileManager.getInstance().deleteOneWorkList(workList, deleteLocal, deleteCamera);
        }
        if (mWork instanceof Sample) {
            List<Sample> workList = new ArrayList<>();
            workList.add((Sample) mWork);
            SampleManager.getInstance().deleteSampleList(workList, null);
        }
        mWork = null;
    }

    @Override
    public IWork getWork() {
        return mWork;
    }

    /**
     * The record is saved before the helper is destroyed, and listeners are detached first so
     * helper callbacks no longer reach the view.
     */
    @Override
    public void destroy() {
        // save the record before the helper is destroyed
        mPlayerOperationHelper.saveRecord();

        mPlayerOperationHelper.setOnScreenRatioChangedListener(null);
        mPlayerOperationHelper.setOnSpeedListChangedListener(null);
        mPlayerOperationHelper.setOnTrimChangedListener(null);
        mPlayerOperationHelper.setOnBgmChangedListener(null);
        mPlayerOperationHelper.destroy();

        mPlayerSettingHelper.setPlayerSettingOperationResultListener(null);
        mPlayerSettingHelper.destroy();

        // Drops any runnable posted by runOnUiThread that has not run yet. With mContext null,
        // onShare does nothing because its instanceof check fails.
        mHandler.removeCallbacksAndMessages(null);
        mContext = null;
    }

    /**
     * Handles IPlayerView events: it tracks the loading phase in mIsPlayerLoading, shows loading
     * progress and maps playback progress into progress-bar time.
     */
    public class BasePlayerViewListener implements IPlayerView.IPlayerViewListener {

        @Override
        public void onLoadExtraDataStatusChanged() {
            // Only the start of extra-data loading is handled here; the flag is cleared in
            // onSourceLoadStatusChanged. Cancelling the loading dialog closes the page.
            if (mView.isLoadingExtraData()) {
                mIsPlayerLoading = true;
                mView.showLoading(true, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        mView.finish();
                    }
                });
            }
        }

        @Override
        public void onSourceLoadStatusChanged() {
            // still loading, return
            if (mView.isLoadingSource()) {
                return;
            }
            // Reached only once the source has stopped loading, which ends the loading phase that
            // blocks saveSettingsToFile.
            mIsPlayerLoading = false;
            mView.hideLoading();
        }

        @Override
        public void onSourceLoadError() {
            mView.hideLoading();
            // The qualified this calls the outer private method; an unqualified call would resolve
            // to this listener method itself and recurse.
            PlayerPagePresenterImpl.this.onSourceLoadError();
        }

        @Override
        public void onCalculateAntiShakeDataProgress(float percent) {
            // percent is a fraction; 0.457 becomes 45 through the truncating int cast.
            mView.updateLoadingText(FrameworksStringUtils.getInstance().getString(R.string.loading_progress, ((int) (percent * 100))));
        }

        @Override
        public void onRenderSurfaceSizeChanged(int surfaceWidth, int surfaceHeight) {
        }

        @Override
        public void onRenderAfter() {
        }

        @Override
        public void onVideoProgressChanged(long progress, long duration) {
            // The player reports media time; the bar value differs from it only while trim or
            // speed editing is active.
            long barTime = getProgressBarTimeByMediaTime(progress);
            mView.updateProgress(barTime);
            mView.updateProgressThumbnail(false, false);
            mView.updateSpeedInfo();
        }

        @Override
        public void onVideoPlaying() {
            // Posted through mHandler so the button update always runs on the main thread.
            runOnUiThread(() -> mView.updatePlayPauseBtn());
        }

        @Override
        public void onVideoPaused() {
            runOnUiThread(() -> mView.updatePlayPauseBtn());
        }

        @Override
        public void onVideoStopped() {
        }
    }

    /**
     * Handles seek completion, playback completion and source-load completion reported by the new
     * player view.
     */
    public class BaseNewPlayerViewListener implements BaseNewPlayerView.IBaseNewPlayerViewListener {

        @Override
        public void onSeekComplete() {
            sLogger.d("onSeekComplete, mResumeAfterSeekComplete is " + mResumeAfterSeekComplete);
            // The flag is consumed here, so a single play request causes at most one resume.
            if (mResumeAfterSeekComplete) {
                mResumeAfterSeekComplete = false;
                mView.resume();
            }
            // redraw the progress bar thumbnail after the seek
            mView.updateProgressThumbnail(false, false);
        }

        @Override
        public void onComplete() {
            mView.updatePlayPauseBtn();
        }

        @Override
        public void onLoadSourceFinish() {
            // Source-load completion is forwarded only when the view no longer reports the source
            // as loading.
            if (!mView.isLoadingSource()) {
                PlayerPagePresenterImpl.this.onSourceLoadFinish();
            }
        }
    }

    /**
     * The progress bar works in its own time units; this listener converts each bar position to
     * media time for seeking and thumbnails, and to source time for trim and speed edits.
     */
    public class BasePlayerProgressBarListener implements PlayerProgressBar.IListener {

        @Override
        public long getDuration() {
            // Converting the total media duration gives the bar length in bar units, so while
            // editing the bar spans source duration divided by the speed factor.
            long duration = mView.getVideoTotalDuration(IPlayerPageView.TimeStampType.MEDIA);
            return getProgressBarTimeByMediaTime(duration);
        }

        @Override
        public void onProgressChanged(long newTime, boolean fromUser) {
            // Only user drags seek; positions set by code merely refresh the speed info. The media
            // time is narrowed to int for seekTo.
            if (fromUser) {
                mView.seekTo(
                        IPlayerPageView.TimeStampType.MEDIA,
                        (int) getMediaTimeByProgressBarTime(newTime));
            }
            mView.updateSpeedInfo();
        }

        @Override
        public void onStartTrackingTouch() {
            // Touching the bar pauses playback so the seek during the drag is not overtaken by
            // playback.
            if (mView.isPlaying()) {
                mView.pause(true);
            }
        }

        @Override
        public void onStopTrackingTouch() {
            mView.updateProgressThumbnail(true, false);
        }

        @Override
        public void onTrimming() {
            mView.setTrimDurationText(getTrimDurationText());
        }

        @Override
        public long getStartTrimPosition() {
            return getProgressBarTrimStartPosition();
        }

        @Override
        public long getEndTrimPosition() {
            return getProgressBarTrimEndPosition();
        }

        @Override
        public void onTrimStartPositionChange(long newTime) {
            // Handle positions arrive in bar time and are stored in source time.
            mPlayerOperationHelper.setTrimStart(getSrcTimeByProgressBarTime(newTime));
        }

        @Override
        public void onTrimEndPositionChange(long newTime) {
            mPlayerOperationHelper.setTrimEnd(getSrcTimeByProgressBarTime(newTime));
        }

        @Override
        public List<INewPlayerView.SpeedSection> getSpeedSectionList() {
            // Converts the outer merged list (saved plus in-progress, minus deleted sections)
            // section by section into bar time with displayed speeds.
            List<INewPlayerView.SpeedSection> speedSections = new ArrayList<>();
            for (int i = 0; i < PlayerPagePresenterImpl.this.getSpeedSectionList().size(); i++) {
                speedSections.add(convert(PlayerPagePresenterImpl.this.getSpeedSectionList().get(i)));
            }
            return speedSections;
        }

        @Override
        public INewPlayerView.SpeedSection getCurrentSpeedSection() {
            return convert(PlayerPagePresenterImpl.this.getCurrentSpeedSection());
        }

        @Override
        public void onSpeedSectionDeleteBtnClicked(INewPlayerView.SpeedSection speedSection) {
            if (speedSection == null) {
                return;
            }
            // A section is deleted by a single point: the midpoint of its bar range, converted to
            // source time. Example: bar range 2000 to 6000 gives 4000 before conversion.
            long centerPosition = (speedSection.getStartTime() + speedSection.getEndTime()) / 2;
            centerPosition = getSrcTimeByProgressBarTime(centerPosition);
            mPlayerOperationHelper.deleteSpeedSection(centerPosition);
            mView.pause(true);
            mView.updateSpeedInfo();
            mView.onDeleteSpeedInfo();
        }

        @Override
        public void onSpeedPositionChange(long newTime) {
            // The dragged position is turned into source time before updating the in-progress
            // section; with no current section the duration counts as 0, which keeps the confirm
            // button disabled.
            newTime = getSrcTimeByProgressBarTime(newTime);
            mPlayerOperationHelper.updateSpeedSection(newTime);
            INewPlayerView.SpeedSection newSpeedSection = mPlayerOperationHelper.getCurrentSpeedSection();
            long sectionDuration = newSpeedSection == null ? 0 : Math.abs(newSpeedSection.getEndTime() - newSpeedSection.getStartTime());
            mView.setSpeedEditSureEnabled(sectionDuration > MIN_SPEED_SECTION_DURATION);
        }

        /**
         * Describes how to render a thumbnail at a bar position: the media time for that position,
         * the view's current distance, fov and two quaternions, plus a new default render
         * quaternion.
         */
        @Override
        public ProgressRenderParam getProgressRenderParam(long newTime) {
            ProgressRenderParam progressRenderParam = new ProgressRenderParam();
            progressRenderParam.setTime(getMediaTimeByProgressBarTime(newTime));
            progressRenderParam.setDistance(mView.getDistance());
            progressRenderParam.setFov(mView.getFov());
            progressRenderParam.setLayer0Quaternion(mView.getGestureControllerQuaternion());
            progressRenderParam.setLayer1Quaternion(mView.getHeadTrackerQuaternion());
            progressRenderParam.setRenderQuaternion(new Quaternion());
            return progressRenderParam;
        }

        @Override
        public long convertToSrcTime(long progressBarTime) {
            return getSrcTimeByProgressBarTime(progressBarTime);
        }

        /**
         * Copies a section into bar time and divides its speed by the work's speed factor,
         * reversing the multiplication in startSpeedSection; example with factor 2: stored speed 4
         * is shown as 2. null passes through as null.
         */
        private INewPlayerView.SpeedSection convert(INewPlayerView.SpeedSection speedSection) {
            if (speedSection != null) {
                INewPlayerView.SpeedSection newSection = new INewPlayerView.SpeedSection();
                newSection.setStartTime(getProgressBarTimeBySrcTime(speedSection.getStartTime()));
                newSection.setEndTime(getProgressBarTimeBySrcTime(speedSection.getEndTime()));
                newSection.setSpeed(speedSection.getSpeed() / mWork.getSpeedFactor());
                return newSection;
            } else {
                return null;
            }
        }
    }

    /**
     * Reports the error to analytics, then on the main thread shows the damage dialog only for
     * works with a local copy.
     */
    private void onSourceLoadError() {
        PlayerUmengAnalytics.playerLoadSourceError(mWork);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // only local work needs to show dialog
                if (mWork.containLocalWork()) {
                    mView.showFileDamageDialog();
                }
            }
        });
    }

    /**
     * Pauses and seeks to source time 0 immediately, then on the main thread applies the view
     * mode, calls initPlayerView before initProgressBar, and enables trimming if the source lasts
     * at least MIN_TIME_FOR_TRIM.
     */
    private void onSourceLoadFinish() {
        PlayerUmengAnalytics.playerStart(mWork);
        mView.pause(true);
        mView.seekTo(IPlayerPageView.TimeStampType.SRC, 0);

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mView.setViewMode(mPlayerOperationHelper.getViewMode());
                initPlayerView();
                initProgressBar();

                long duration = mView.getVideoTotalDuration(IPlayerPageView.TimeStampType.SRC);
                mView.setTrimEnabled(duration >= MIN_TIME_FOR_TRIM);
            }
        });
    }

    /**
     * Subclass hook run on the main thread after each source load, before initProgressBar.
     */
    protected abstract void initPlayerView();

    /**
     * Clamps the current source position into the trim range before placing the bar. Example: trim
     * 2000 to 8000 and position 9500 gives 8000. The start bound is the helper's raw trim start,
     * while the end bound falls back to the full duration.
     */
    @Override
    public void resetProgressBar() {
        long srcTime = mView.getVideoCurrentPosition(IPlayerPageView.TimeStampType.SRC);
        long trimStart = mPlayerOperationHelper.getTrimStart();
        long trimEnd = getTrimEndInSrc();
        if (srcTime < trimStart) {
            srcTime = trimStart;
        }
        if (srcTime > trimEnd) {
            srcTime = trimEnd;
        }
        long barTime = getProgressBarTimeBySrcTime(srcTime);
        mView.initPlayerProgressBar(barTime);
    }

    /**
     * Subclass hook run on the main thread right after initPlayerView.
     */
    protected abstract void initProgressBar();

    @Override
    public void onPlayPauseClicked() {
        if (mView.isPlaying()) {
            onPauseClicked();
        } else {
            onPlayClicked();
        }
    }

    private void onPauseClicked() {
        mView.pause(true);
        mView.updateProgressThumbnail(true, false);
    }

    /**
     * Playback restarts from the trim start when the bar position, in source time, is at or past
     * the trim end, or when the view reports completion. Example: trim end 8000 and a bar mapping
     * to 8000 seeks to the trim start, and onSeekComplete then resumes playback.
     */
    protected void onPlayClicked() {
        // mResumeAfterSeekComplete 为true时表示稍后seek complete了要立即播放
        long trimEndInMediaTime = getTrimEndInSrc();
        long barTime = mView.getProgressBarTime();
        long progress = getSrcTimeByProgressBarTime(barTime);
        if (progress >= trimEndInMediaTime || mView.isPlayCompleteState()) {
            sLogger.d("seek to trim start (" + mPlayerOperationHelper.getTrimStart() + ") for resume after trim end");
            mResumeAfterSeekComplete = true;
            // Trim start is narrowed to int for seekTo.
            mView.seekTo(IPlayerPageView.TimeStampType.SRC, (int) mPlayerOperationHelper.getTrimStart());
        } else {
            mView.resume();
        }

        NewPlayerServerAnalyticsUtils.addPreviewOperation();

        NewPlayerUmengAnalytics.PlaybackVideo_ClickPlay();

    }

    /**
     * Saves the helper's record before the share flow starts. Sharing proceeds only when mContext
     * is a FrameworksActivity. getPlayerParams is evaluated when a target is chosen, so it
     * captures the edits made up to that moment.
     */
    @Override
    public void onShare() {
        mPlayerOperationHelper.saveRecord();
        if (mContext instanceof com.melsatra.insta360.frameworks.ui.base.FrameworksActivity) {
            ApiFactory.getInstance().getShareApi().selectShareTarget(
                    (com.melsatra.insta360.frameworks.ui.base.FrameworksActivity) mContext,
                    ApiFactory.getInstance().getShareApi().getShareTargetTypeByWork(mWork),
                    FrameworksStringUtils.getInstance().getString(R.string.export_share_to),
                    new IShareApi.IOnShareTargetSelectListener() {
                        @Override
                        public void onShareTargetSelected(String shareTarget, String shareTargetName) {
                            PlayerUmengAnalytics.playerSelectShareTarget(mWork, shareTarget);
                            ApiFactory.getInstance().getShareApi().shareSingle(
                                    (com.melsatra.insta360.frameworks.ui.base.FrameworksActivity) mContext,
                                    shareTarget,
                                    mWork,
                                    getPlayerParams(),
                                    null,
                                    new IShareApi.IOnShareListener() {
                                        @Override
                                        public void onCheckSupportShareResult(int state, String platform, String message) {
                                        }

                                        @Override
                                        public void onLoginResult(int state, String platform, String message) {
                                            // A login state of 0 releases player resources; any
                                            // other state leaves them in place.
                                            if (state == 0) {
                                                // clear player related resources
                                                mView.destroyPlayerResources(false);
                                            }
                                        }

                                        @Override
                                        public void onShareResult(int state, String shareTarget, String shareTargetName, String message) {
                                        }
                                    });
                        }
                    });
        }
    }

    @Override
    public void setMotionBlur(boolean b) {
        mPlayerOperationHelper.setMotionBlur(b);
    }

    @Override
    public boolean isMotionBlur() {
        return mPlayerOperationHelper.isMotionBlur();
    }

    @Override
    public void setViewMode(INewPlayerView.ViewMode viewMode) {
        sLogger.d("setViewMode: " + viewMode);
        mPlayerOperationHelper.setViewMode(viewMode);
    }

    /**
     * Finds the merged section containing the current source position, start inclusive and end
     * exclusive, and returns its speed divided by the speed factor, or -1 if none contains it.
     * Example: section 1000 to 3000 at speed 4 with factor 2 gives 2 at 1000 but not at 3000.
     */
    @Override
    public float getCurrentSpeed() {
        List<INewPlayerView.SpeedSection> mergedSpeedSectionList = getSpeedSectionList();
        if (mergedSpeedSectionList == null) {
            return -1;
        } else {
            long srcTime = getSrcTimeByProgressBarTime(mView.getProgressBarTime());
            for (INewPlayerView.SpeedSection speedSection : mergedSpeedSectionList) {
                if (srcTime >= speedSection.getStartTime() && srcTime < speedSection.getEndTime()) {
                    return speedSection.getSpeed() / mWork.getSpeedFactor();
                }
            }
            return -1;
        }
    }

    /**
     * Builds a new list: saved sections, then in-progress ones, minus any listed as deleted;
     * removeAll matches through SpeedSection.equals. The result is empty when there is nothing.
     */
    private List<INewPlayerView.SpeedSection> getSpeedSectionList() {
        List<INewPlayerView.SpeedSection> mergedSpeedSectionList = new ArrayList<>();

        List<INewPlayerView.SpeedSection> speedSectionList = mPlayerOperationHelper.getSpeedSectionList();
        if (speedSectionList != null && !speedSectionList.isEmpty()) {
            mergedSpeedSectionList.addAll(speedSectionList);
        }
        List<INewPlayerView.SpeedSection> currentSpeedSectionList = mPlayerOperationHelper.getCurrentSpeedSectionList();
        if (currentSpeedSectionList != null && !currentSpeedSectionList.isEmpty()) {
            mergedSpeedSectionList.addAll(currentSpeedSectionList);
        }
        List<INewPlayerView.SpeedSection> deleteSpeedSectionList = mPlayerOperationHelper.getDeleteSpeedSectionList();
        if (deleteSpeedSectionList != null && !deleteSpeedSectionList.isEmpty()) {
            mergedSpeedSectionList.removeAll(deleteSpeedSectionList);
        }
        return mergedSpeedSectionList;
    }

    /**
     * True as soon as any merged section's stored speed, not divided by the speed factor, is
     * strictly greater than the given speed.
     */
    @Override
    public boolean containsAccelerateSpeed(float speed) {
        List<INewPlayerView.SpeedSection> mergedSpeedSectionList = getSpeedSectionList();
        if (mergedSpeedSectionList == null) {
            return false;
        } else {
            for (INewPlayerView.SpeedSection speedSection : mergedSpeedSectionList) {
                if (speedSection.getSpeed() > speed) {
                    return true;
                }
            }
            return false;
        }
    }

    @Override
    public INewPlayerView.SpeedSection getCurrentSpeedSection() {
        return mPlayerOperationHelper.getCurrentSpeedSection();
    }

    /**
     * Bounds for a section starting at currentPosition: start begins at the trim start (negative
     * becomes 0), end at the trim end or the full duration when the trim end is not positive, then
     * each narrows to the nearest section edge. Example: trim 0 to 10000, sections 1000 to 2000
     * and 6000 to 7000, position 4000 gives {2000, 6000}.
     */
    private long[] getCurrentSpeedSectionLimitSrcTime(long currentPosition) {
        long start = mPlayerOperationHelper.getTrimStart() < 0 ? 0 : mPlayerOperationHelper.getTrimStart();
        long end = mPlayerOperationHelper.getTrimEnd() > 0 ? mPlayerOperationHelper.getTrimEnd() : mView.getVideoTotalDuration(IPlayerPageView.TimeStampType.SRC);
        List<INewPlayerView.SpeedSection> speedSectionList = getSpeedSectionList();
        if (speedSectionList != null && !speedSectionList.isEmpty()) {
            for (INewPlayerView.SpeedSection speedSection : speedSectionList) {
                if (currentPosition >= speedSection.getEndTime() && speedSection.getEndTime() > start) {
                    start = speedSection.getEndTime();
                }
                if (currentPosition <= speedSection.getStartTime() && speedSection.getStartTime() < end) {
                    end = speedSection.getStartTime();
                }
            }
        }
        return new long[]{start, end};
    }

    @Override
    public void startSpeedSection(float speed) {
        long srcTime = getSrcTimeByProgressBarTime(mView.getProgressBarTime());
        // Speeds are stored multiplied by the work's speed factor; convert and getCurrentSpeed
        // divide it back out.
        mPlayerOperationHelper.startSpeedSection(speed * mWork.getSpeedFactor(), srcTime);

        long[] ms = getCurrentSpeedSectionLimitSrcTime(srcTime);
        long start = getProgressBarTimeBySrcTime(ms[0]);
        long end = getProgressBarTimeBySrcTime(ms[1]);

        mView.startEditSpeed(start, end);
    }

    @Override
    public void stopSpeedSection(boolean apply) {
        mPlayerOperationHelper.stopSpeedSection(apply);
    }

    @Override
    public boolean isSpeedSectionEdited() {
        return mPlayerOperationHelper.isSpeedSectionEdited();
    }

    @Override
    public void abandonSpeedSection() {
        mPlayerOperationHelper.abandonSpeedSection();
    }

    @Override
    public void saveSpeedSection() {
        mPlayerOperationHelper.saveSpeedSection();
    }

    /**
     * Seeks the player to the clamped trim start, then moves the bar and its cover there and
     * refreshes the duration text. onTrimEndClicked does the same for the trim end.
     */
    @Override
    public void onTrimStartClicked() {
        long srcTime = getTrimStartInSrc();
        long progress = getProgressBarTimeBySrcTime(srcTime);

        mView.setTrimStartSelected();
        mView.seekTo(IPlayerPageView.TimeStampType.SRC, srcTime);
        mView.beginTrim(progress);
        mView.updateProgress(progress, false);
        mView.updateProgressCoverView();
        mView.setTrimDurationText(getTrimDurationText());
    }

    @Override
    public void onTrimEndClicked() {
        long srcTime = getTrimEndInSrc();
        long progress = getProgressBarTimeBySrcTime(srcTime);

        mView.setTrimEndSelected();
        mView.seekTo(IPlayerPageView.TimeStampType.SRC, srcTime);
        mView.endTrim(progress);
        mView.updateProgress(progress, false);
        mView.updateProgressCoverView();
        mView.setTrimDurationText(getTrimDurationText());
    }

    @Override
    public boolean isTrimEdited() {
        return mPlayerOperationHelper.isTrimEdited();
    }

    @Override
    public void abandonTrim() {
        mPlayerOperationHelper.abandonTrim();
    }

    @Override
    public void saveTrim() {
        mPlayerOperationHelper.saveTrim();
    }

    /**
     * A negative trim start is reported as 0.
     */
    @Override
    public long getTrimStartInSrc() {
        return mPlayerOperationHelper.getTrimStart() >= 0 ? mPlayerOperationHelper.getTrimStart() : 0;
    }

    /**
     * A trim end of 0 or less counts as unset, and the full source duration is used instead.
     */
    @Override
    public long getTrimEndInSrc() {
        return mPlayerOperationHelper.getTrimEnd() > 0 ? mPlayerOperationHelper.getTrimEnd() : mView.getVideoTotalDuration(IPlayerPageView.TimeStampType.SRC);
    }

    @Override
    public void setBgmUrl(String bgmUrl) {
        mPlayerOperationHelper.setBgmUrl(bgmUrl);
    }

    @Override
    public String getBgmUrl() {
        return mPlayerOperationHelper.getBgmUrl();
    }

    @Override
    public void setBgmWeight(float bgmWeight) {
        mPlayerOperationHelper.setBgmWeight(bgmWeight);
    }

    @Override
    public float getBgmWeight() {
        return mPlayerOperationHelper.getBgmWeight();
    }

    @Override
    public void setBgmOffset(long bgmOffset) {
        mPlayerOperationHelper.setBgmOffset(bgmOffset);
    }

    @Override
    public long getBgmOffset() {
        return mPlayerOperationHelper.getBgmOffset();
    }

    @Override
    public void setBgmDuration(long bgmDuration) {
        mPlayerOperationHelper.setBgmDuration(bgmDuration);
    }

    @Override
    public long getBgmDuration() {
        return mPlayerOperationHelper.getBgmDuration();
    }

    @Override
    public boolean isBgmEdited() {
        return mPlayerOperationHelper.isBgmEdited();
    }

    @Override
    public void abandonBgm() {
        mPlayerOperationHelper.abandonBgm();
    }

    @Override
    public void saveBgm() {
        mPlayerOperationHelper.saveBgm();
    }

    /**
     * The checkbox offers the other copy: in the phone album it appears when a camera copy exists,
     * in the camera album when a local copy exists; null or any other location gives false.
     */
    @Override
    public boolean isShowDeleteCheckBox(IAlbumDependency.AlbumLocation location) {
        if (location == null) {
            return false;
        } else {
            switch (location) {
                case PHONE:
                    return mWork.containCameraWork();
                case CAMERA:
                    return mWork.containLocalWork();
                default:
                    return false;
            }
        }
    }

    /**
     * Titles match isShowDeleteCheckBox: the phone album asks about the camera copy and the camera
     * album about the local copy; -1 when there is no checkbox.
     */
    @Override
    public int getDeleteCheckboxTitleResourceId(IAlbumDependency.AlbumLocation location) {
        if (location == null) {
            return -1;
        } else {
            switch (location) {
                case PHONE:
                    return R.string.player_delete_camera_work;
                case CAMERA:
                    return R.string.player_delete_local_work;
                default:
                    return -1;
            }
        }
    }

    /**
     * The copy in the album being viewed is always deleted; the other copy only when its checkbox
     * is checked. isDeleteLocalWork mirrors this for the phone album.
     */
    @Override
    public boolean isDeleteCameraWork(IAlbumDependency.AlbumLocation location, boolean isChecked) {
        return location == IAlbumDependency.AlbumLocation.CAMERA || isChecked;
    }

    @Override
    public boolean isDeleteLocalWork(IAlbumDependency.AlbumLocation location, boolean isChecked) {
        return location == IAlbumDependency.AlbumLocation.PHONE || isChecked;
    }

    /**
     * Always posts, even on the main thread, so the runnable runs on a later pass of the main
     * loop.
     */
    protected void runOnUiThread(Runnable runnable) {
        mHandler.post(runnable);
    }

    private long getProgressBarTrimStartPosition() {
        return getProgressBarTimeBySrcTime(getTrimStartInSrc());
    }

    private long getProgressBarTrimEndPosition() {
        return getProgressBarTimeBySrcTime(getTrimEndInSrc());
    }

    /**
     * The trim check uses bar units before conversion. While editing, bar time multiplied by the
     * speed factor is source time and is converted to media; otherwise bar time already is media
     * time. Inside the trim range the result is clamped to the trim bounds in media time.
     */
    protected long getMediaTimeByProgressBarTime(long barTime) {
        boolean inTrim = barTime >= getProgressBarTrimStartPosition() && barTime <= getProgressBarTrimEndPosition();
        long newTime = barTime;
        if (showSrcProgressWithSpeedFactor()) {
            newTime = mView.convertSrcTimeToMediaTime((long) (barTime * mWork.getSpeedFactor()));
        }
        if (inTrim) {
            newTime = Math.max(mView.convertSrcTimeToMediaTime(getTrimStartInSrc()), newTime);
            newTime = Math.min(mView.convertSrcTimeToMediaTime(getTrimEndInSrc()), newTime);
        }
        return newTime;
    }

    /**
     * While editing, source time is bar time multiplied by the speed factor; otherwise the bar
     * holds media time and the view converts it. Example: factor 2, bar 1500 gives source 3000;
     * with trim 2000 to 8000 the trim range in bar units is 1000 to 4000, so 3000 is kept as is.
     */
    protected long getSrcTimeByProgressBarTime(long barTime) {
        boolean inTrim = barTime >= getProgressBarTrimStartPosition() && barTime <= getProgressBarTrimEndPosition();
        long newTime;
        if (showSrcProgressWithSpeedFactor()) {
            newTime = (long) (barTime * mWork.getSpeedFactor());
        } else {
            newTime = mView.convertMediaTimeToSrcTime(barTime);
        }
        if (inTrim) {
            newTime = Math.max(getTrimStartInSrc(), newTime);
            newTime = Math.min(getTrimEndInSrc(), newTime);
        }
        return newTime;
    }

    /**
     * Inverse mapping; the long cast truncates, so with factor 2 a media time that converts to
     * source 5001 gives bar 2500.
     */
    protected long getProgressBarTimeByMediaTime(long mediaTime) {
        if (showSrcProgressWithSpeedFactor()) {
            return (long) (mView.convertMediaTimeToSrcTime(mediaTime) / mWork.getSpeedFactor());
        } else {
            return mediaTime;
        }
    }

    /**
     * Outside editing, bar units equal media time; while editing they are source time divided by
     * the speed factor.
     */
    protected long getProgressBarTimeBySrcTime(long srcTime) {
        if (showSrcProgressWithSpeedFactor()) {
            return (long) (srcTime / mWork.getSpeedFactor());
        } else {
            return mView.convertSrcTimeToMediaTime(srcTime);
        }
    }

    /**
     * Every conversion reads this live, so the bar's time scale switches as soon as trim or speed
     * editing starts or stops.
     */
    protected boolean showSrcProgressWithSpeedFactor() {
        return mView.isEditingTrim() || mView.isEditingSpeed();
    }

    /**
     * Uses the helper's raw trim values, converted to bar units. Example: start 1500, end 95400,
     * factor 1 while editing gives 93900 ms, which rounds to 94 s and reads "01:34"; minutes get
     * no upper cap.
     */
    private String getTrimDurationText() {
        long duration = getProgressBarTimeBySrcTime(mPlayerOperationHelper.getTrimEnd()) - getProgressBarTimeBySrcTime(mPlayerOperationHelper.getTrimStart());
        // A negative span is shown as "00:00".
        duration = duration < 0 ? 0 : duration;
        float durationSecond = duration / 1000f;
        int durationSecondInt = Math.round(durationSecond);
        int minutes = durationSecondInt / 60;
        int seconds = durationSecondInt % 60;
        return (minutes < 10 ? "0" : "") + minutes + ":" + (seconds < 10 ? "0" : "") + seconds;
    }
}
