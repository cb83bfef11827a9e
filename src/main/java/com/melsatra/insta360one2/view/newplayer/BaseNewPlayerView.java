/*
 * Hosts a 360 player view that plays a work as one media item, optionally with background music,
 * through an ARV media player, and keeps playback inside the trim window. It looks after a GPS
 * dashboard overlay and can drive the camera angle from recorded play states. Time lives in two
 * domains: media time, the player timeline after speed sections, and source time, the original
 * video clock. Both are converted through the player, and trim, angle and GPS lookups use source
 * time. Parameters must be set by playWork before the player delegate is applied. Pending edits
 * are applied by applyEdit, which replays the work.
 */
package com.melsatra.insta360one2.view.newplayer;

import com.melsatra.insta360.sdk.render.util.CameraUtils;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.melsatra.arvmedia.MediaItem;
import com.melsatra.extradata.ARObject;
import com.melsatra.extradata.protobuf.GpsData;
import com.melsatra.insta360.arutils.source.ISource;
import com.melsatra.insta360.dashboard.DashBoardView;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.model.IWork;
import com.melsatra.insta360.frameworks.ui.player.INewPlayerView;
import com.melsatra.insta360.frameworks.ui.player.IPlayerView;
import com.melsatra.insta360.playstate.PlayState;
import com.melsatra.insta360.playstate.StatePoint;
import com.melsatra.insta360.playstate.TransformPointHelper;
import com.melsatra.insta360.playstate.TransformUtils;
import com.melsatra.insta360.sdk.render.player.IPlayerFactory;
import com.melsatra.insta360.sdk.render.player.InstaARVMediaPlayer;
import com.melsatra.insta360.sdk.render.renderer.strategy.IRenderEffectStrategy;
import com.melsatra.insta360one2.R;
import com.melsatra.insta360one2.player.newPlayer.RecordUtils;
import com.melsatra.insta360one2.view.player.BasePlayerView;

import java.util.ArrayList;
import java.util.List;

import okio.ByteString;

import org.rajawali3d.materials.textures.ISurfacePlayer;
import org.rajawali3d.math.Quaternion;

public class BaseNewPlayerView extends BasePlayerView implements INewPlayerView {

    private static final Logger sLogger = Logger.getLogger(BaseNewPlayerView.class);

    /**
     * Overlay showing GPS values for the current source time; it is created in createViews, and
     * destroyResources removes it and sets it to null.
     */
    protected DashBoardView mDashBoardView;

    /**
     * Edit and display settings for the current work. Most methods check it for null before use,
     * but the render strategy and createNormalStatePoint read its view mode without a check.
     */
    protected PlayerParams mPlayerParams;

    /**
     * GPS samples parsed in onLoadMoreFileInfo and held only until both the dashboard data and the
     * no-GPS text have used them; releaseGpsDataListTempIfNeeded then drops the list.
     */
    protected List<GpsData> mGpsDataListTemp;

    protected InstaARVMediaPlayer mInstaARVMediaPlayer;

    /**
     * Set by the BGM, trim and speed-section edits; applyEdit replays the work only while this is
     * true and then clears it.
     */
    protected boolean mNeedReplaySource = false;

    /**
     * What getPlayWithAngle returns depends on these three flags together: the work's support, the
     * caller's choice, and whether a choice was ever made.
     */
    protected boolean mIsSupportPlayWithAngle = true;
    protected boolean mPlayWithAngleCustomized = true;
    protected boolean mIsPlayWithAngleSet = false;
    /**
     * Becomes true in onPrepared and false in destroyResources; editViewMode resets the angle only
     * while it is true.
     */
    protected boolean mIsPlayerPrepared = false;

    private IBaseNewPlayerViewListener mBaseNewPlayerViewListener;

    /**
     * Index of the last play state applied to the camera, kept so that setViewAngle only forces a
     * state when playback moves past a higher index. Seeks reset it, and -1 means none has been
     * applied yet.
     */
    protected int mLastPlayStateIndex = -1;

    /**
     * The GPS list is released only once both of these flags are true, whichever step finishes
     * second. destroyResources clears both flags.
     */
    private boolean mIsDashBoardViewInit = false;
    private boolean mIsDashBoardViewNoGpsDataTextSet = false;

    /**
     * First formatted GPS timestamp of the work, added to the source position to get absolute GPS
     * time. A value of -1 means there is no GPS data and stops dashboard updates.
     */
    protected long mGpsStartSrcTime = -1;

    protected TransformPointHelper mTransformPointHelper;

    /**
     * Callbacks for owners of this view: source loaded, playback finished without looping, and
     * seek finished.
     */
    public interface IBaseNewPlayerViewListener {

        void onLoadSourceFinish();

        void onComplete();

        void onSeekComplete();

    }

    public BaseNewPlayerView(Context context) {
        super(context);
    }

    public BaseNewPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseNewPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public BaseNewPlayerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void initView(Context context) {
        super.initView(context);
        mTransformPointHelper = new TransformPointHelper();
    }

    @Override
    protected void createViews() {
        super.createViews();
        mDashBoardView = new DashBoardView(mActivity);
    }

    @Override
    protected void addViews() {
        super.addViews();
        addView(mDashBoardView);
    }

    @Override
    protected void applyPlayerDelegate() {
        super.applyPlayerDelegate();
        mPlayerDelegate.setOnSeekCompleteListener(createOnSeekCompleteListener());
        mPlayerDelegate.setOnCompletionListener(createOnCompletionListener());
        if (mPlayerDelegate != null && mPlayerDelegate.getPlayer() != null) {
            mInstaARVMediaPlayer = (InstaARVMediaPlayer) mPlayerDelegate.getPlayer();

            List<MediaItem> mediaItems = new ArrayList<>();
            MediaItem videoMediaItem;
            float bgmWeight = 0;
            List<MediaItem> backgroundMediaItems = null;
            if (mPlayerParams != null) {
                videoMediaItem = RecordUtils.prepareVideoMediaItem(mWork.getUrlsForPlay(), mWork.getDurationInMs(),
                        mPlayerParams.getSpeedSectionList(), mWork.getSpeedFactor(), mPlayerParams.getTrimStart(), mPlayerParams.getTrimEnd(),
                        prepareVideoMediaItemOnlyInTrimSection());

                if (mPlayerParams.containsBgmData()) {
                    backgroundMediaItems = RecordUtils.prepareBgmMediaItemList(videoMediaItem, mWork.getDurationInMs(),
                            mPlayerParams.getTrimStart(), mPlayerParams.getTrimEnd(),
                            mPlayerParams.getBgmUrl(), mPlayerParams.getBgmDuration(),
                            mPlayerParams.getBgmOffset(), 1.0);
                }

                if (mPlayerParams.containsBgmData()) {
                    bgmWeight = mPlayerParams.getBgmWeight();
                }
            } else {
                videoMediaItem = RecordUtils.prepareVideoMediaItem(mWork.getUrlsForPlay(), mWork.getDurationInMs(),
                        null, mWork.getSpeedFactor(), -1, -1, prepareVideoMediaItemOnlyInTrimSection());
            }

            mediaItems.add(videoMediaItem);
            // The last argument is false for time-lapse works and true for all other works.
            mInstaARVMediaPlayer.setMediaItems(mediaItems, backgroundMediaItems, bgmWeight, !mWork.isTimeLapse());
        }
    }

    @Override
    protected ISurfacePlayer.OnPreparedListener createOnPreparedListener() {
        ISurfacePlayer.OnPreparedListener onPreparedListener = super.createOnPreparedListener();

        return new ISurfacePlayer.OnPreparedListener() {
            @Override
            public void onPrepared(ISurfacePlayer player) {
                if (onPreparedListener != null) {
                    onPreparedListener.onPrepared(player);
                }
                mIsPlayerPrepared = true;

                int initSeekToTime = 0;
                if (mPlayerParams != null && mPlayerParams.containsTrimStartData()) {
                    sLogger.d("seek to trim start for player prepared");
                    initSeekToTime = (int) mPlayerParams.getTrimStart();
                }
                // A source time of 0 is used when there is no trim start. seekToSrc converts it to
                // media time and also resets the play-state index.
                seekToSrc(initSeekToTime);

                if (getPlayWithAngle()) {
                    setViewAngleForced(initSeekToTime);
                }

                if (mGpsDataListTemp != null && mGpsDataListTemp.size() > 0) {
                    // Gives the offset of the first GPS sample from the formatted start in whole
                    // seconds of media time. The offset is converted from source to media
                    // milliseconds, divided by 1000 and rounded.
                    long longMediaTime = Math.round(convertSrcTimeToMediaTime(mGpsDataListTemp.get(0).getUTCTimeMs()
                            - mWork.getFirstGpsTimeStampFormatted(mGpsDataListTemp)) / 1000f);
                    long hour = longMediaTime / 3600;
                    long min = longMediaTime % 3600 / 60;
                    long sec = longMediaTime % 60;
                    // Formats a range from zero to the first GPS sample. For 3725 s, hour=1,
                    // min=2, sec=5, giving "00:00:00-01:02:05" plus the no-GPS label. For 65 s the
                    // hour field is dropped, giving "00:00-01:05".
                    mDashBoardView.setNoGpsDataText((hour > 0 ? "00:00:00" : "00:00")
                            + "-" + (hour > 0 ? (hour >= 10 ? hour : ("0" + hour)) + ":" : "")
                            + (min >= 10 ? min : ("0" + min)) + ":" + (sec >= 10 ? sec : ("0" + sec))
                            + " " + FrameworksStringUtils.getInstance().getString(R.string.dash_board_item_no_gps_data));
                }
                // The flag is set even when there is no GPS list, so that the list can still be
                // released once the dashboard data step has also run.
                mIsDashBoardViewNoGpsDataTextSet = true;
                sLogger.d("dash board view no gps data text is set");
                releaseGpsDataListTempIfNeeded();
            }
        };
    }

    protected ISurfacePlayer.OnPreparedListener createBaseOnPreparedListener() {
        return super.createOnPreparedListener();
    }

    @Override
    protected ISurfacePlayer.OnStateChangedListener createOnStateChangedListener() {
        ISurfacePlayer.OnStateChangedListener onStateChangedListener = super.createOnStateChangedListener();
        return new ISurfacePlayer.OnStateChangedListener() {
            @Override
            public void onPlaying() {
                if (onStateChangedListener != null) {
                    onStateChangedListener.onPlaying();
                }
            }

            @Override
            public void onPaused() {
                if (onStateChangedListener != null) {
                    onStateChangedListener.onPaused();
                }
            }

            @Override
            public void onStopped() {
                if (onStateChangedListener != null) {
                    onStateChangedListener.onStopped();
                }
            }

            @Override
            public void onPositionChanged(long positionMedia, long totalMedia) {
                if (onStateChangedListener != null) {
                    onStateChangedListener.onPositionChanged(positionMedia, totalMedia);
                }

                if (mPlayerParams != null) {
                    long positionSrc = convertMediaTimeToSrcTime(positionMedia);
                    // While a source is loading, both checks are skipped. Otherwise, with trim
                    // 2000–8000, a source position of 1500 seeks back to 2000, and a position of
                    // 8000 or more ends playback through onPlayComplete.
                    if (mPlayerParams.containsTrimStartData() && positionSrc < mPlayerParams.getTrimStart() && !isLoadingSource()) {
                        sLogger.d("seek to trim start for play before trim start");
                        seekToSrc((int) mPlayerParams.getTrimStart());
                    }
                    if (mPlayerParams.containsTrimEndData() && positionSrc >= mPlayerParams.getTrimEnd() && !isLoadingSource()) {
                        sLogger.d("onPlayComplete for position update > trim end, positionSrc: " + positionSrc + ", mPlayerParams.getTrimEnd() " + mPlayerParams.getTrimEnd());
                        onPlayComplete();
                    }
                }
            }
        };
    }

    protected ISurfacePlayer.OnSeekCompleteListener createOnSeekCompleteListener() {
        return new ISurfacePlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(ISurfacePlayer mp) {
                if (mBaseNewPlayerViewListener != null) {
                    mBaseNewPlayerViewListener.onSeekComplete();
                }
            }
        };
    }

    protected ISurfacePlayer.OnCompletionListener createOnCompletionListener() {
        return new ISurfacePlayer.OnCompletionListener() {
            @Override
            public void onCompletion(ISurfacePlayer mp) {
                // The position is read only for logging. Natural completion takes the same path as
                // reaching the trim end.
                long positionSrc = getVideoSrcCurrentPosition();
                sLogger.d("onPlayComplete for onComplete, positionSrc: " + positionSrc + ", mPlayerParams.getTrimEnd() "
                        + (mPlayerParams != null ? String.valueOf(mPlayerParams.getTrimEnd()) : "null"));
                onPlayComplete();
            }
        };
    }

    @Override
    protected void onLoadSourceFinish() {
        super.onLoadSourceFinish();
        if (mBaseNewPlayerViewListener != null) {
            mBaseNewPlayerViewListener.onLoadSourceFinish();
        }
    }

    private void onPlayComplete() {
        // When looping, playback restarts at the trim start, or at 0 without one. Otherwise
        // pause(true) marks the pause as a user pause and the owner is told that playback
        // finished.
        if (isLooping()) {
            long seekToSrcTime = 0;
            if (mPlayerParams != null && mPlayerParams.containsTrimStartData()) {
                seekToSrcTime = mPlayerParams.getTrimStart();
            }
            sLogger.d("seek to trim start (" + seekToSrcTime + ") for play after trim end");
            seekToSrc((int) seekToSrcTime);
        } else {
            sLogger.d("pause for play after trim end");
            pause(true);
            if (mBaseNewPlayerViewListener != null) {
                mBaseNewPlayerViewListener.onComplete();
            }
        }
    }

    protected ISurfacePlayer.OnStateChangedListener createBaseOnStateChangedListener() {
        return super.createOnStateChangedListener();
    }

    @Override
    protected void onRenderBefore() {
        super.onRenderBefore();

        if (getPlayWithAngle() && isPlaying()) {
            setViewAngle(getFrameSrcCurrentPosition());
        }

        post(new Runnable() {
            @Override
            public void run() {
                updateDashboardViewSafely(false);
            }
        });
    }

    @Override
    protected IRenderEffectStrategy getRenderInitEffectStrategy() {
        return new IPlayerView.FishEye2LittleStartStrategy() {
            @Override
            public double getMinFov(int type) {
                return mPlayerParams.getViewMode().getMinFov();
            }

            @Override
            public double getMaxFov(int type) {
                return mPlayerParams.getViewMode().getMaxFov();
            }

            @Override
            public double getFov(int type) {
                return mPlayerParams.getViewMode().getDefaultFov();
            }

            @Override
            public double getMinCameraDistance(int type) {
                return mPlayerParams.getViewMode().getMinDistance();
            }

            @Override
            public double getMaxCameraDistance(int type) {
                return mPlayerParams.getViewMode().getMaxDistance();
            }

            @Override
            public double getCameraDistance(int type) {
                return mPlayerParams.getViewMode().getDefaultDistance();
            }
        };
    }

    @Override
    protected IPlayerFactory getPlayerFactory() {
        return new IPlayerFactory.DefaultPlayerFactory(IPlayerFactory.DefaultPlayerFactory.TYPE_ARVMEDIAPLAYER);
    }

    @Override
    public void playWork(IWork work, PlayerParams playerParams) {
        beforePlayWork(work, playerParams);
        playWork(work);
    }

    /**
     * Same as playWork with parameters, but also passes restore state to the parent's playWork.
     */
    public void playWork(IWork work, PlayerParams playerParams, IPlayerView.RestoreStateParams restoreStateParams) {
        beforePlayWork(work, playerParams);
        playWork(work, restoreStateParams);
    }

    /**
     * Tears down the current playback and plays the stored work with the stored parameters again.
     * Edits that change the media items take effect only this way.
     */
    public void replayWork() {
        destroyResources();

        playWork(mWork, mPlayerParams);
    }

    private void beforePlayWork(IWork work, PlayerParams playerParams) {
        // Must come before getPlayStateList below, which reads mPlayerParams rather than the
        // argument.
        this.mPlayerParams = playerParams;

        // The helper's state list is replaced for each work, empty when the params carry no record
        // list, so no states of an earlier work are applied to this one.
        mTransformPointHelper.setStateList(getPlayStateList(work));

        mIsSupportPlayWithAngle = isSupportPlayWithAngle(work);
    }

    @Override
    public List<PlayState> getPlayStateList(IWork work) {
        if (mPlayerParams == null || !mPlayerParams.containsRecordListData() || !mPlayerParams.containsViewModeData()) {
            return new ArrayList<>();
        }

        return RecordUtils.preparePlayStateList(mPlayerParams.getRecordList(),
                mPlayerParams.getTrimStart(), mPlayerParams.getTrimEnd(), work.getSpeedFactor(),
                mPlayerParams.getViewMode());
    }

    protected boolean isSupportPlayWithAngle(IWork work) {
        // Angle playback is offered only for videos that have anti-shake enabled.
        return work.isVideo() && work.isAntiShakeEnabled();
    }

    @Override
    protected void onLoadMoreFileInfo() {
        super.onLoadMoreFileInfo();
        mGpsDataListTemp = getGpsDataList();
    }

    /**
     * Parses GPS data from the work's file synchronously, keeping samples from the first GPS
     * timestamp to that timestamp plus the duration. It returns null when there is no work or no
     * parameters, or when loadGpsInfo is false, and null bytes are passed on when parsing gives
     * nothing.
     */
    private List<GpsData> getGpsDataList() {
        List<GpsData> gpsDataList = null;
        if (mWork == null) {
            sLogger.e("getGpsDataList, but work is null");
            return null;
        }
        if (mPlayerParams != null) {
            if (loadGpsInfo()) {
                ByteString byteString = ARObject.create(mWork.getUrlForParse()).syncParseGpsData();
                gpsDataList = GpsData.getGpsDataListFormatted(byteString != null ? byteString.toByteArray() : null,
                        mWork.getFirstGpsTimeStamp(), mWork.getFirstGpsTimeStamp() + mWork.getDurationInMs());
            }
        } else {
            sLogger.e("work do not open dash board!");
        }
        return gpsDataList;
    }

    protected boolean loadGpsInfo() {
        // GPS is loaded only for a video whose parameters contain dashboard data.
        return mWork != null && mWork.isVideo()
                && mPlayerParams != null && mPlayerParams.containsDashBoardData();
    }

    @Override
    protected void startSource(ISource source) {
        super.startSource(source);
        // Turns off automatic resizing on a panorama camera, so later setFov and setDistance calls
        // control the camera.
        if (mRenderModel != null && mRenderModel.getCamera() instanceof CameraUtils.PanoCamera) {
            ((CameraUtils.PanoCamera) mRenderModel.getCamera()).setNeedAutoResize(false);
        }
    }

    @Override
    protected void resetTempDataForDestroyed() {
        super.resetTempDataForDestroyed();
        mGpsDataListTemp = null;
    }

    @Override
    protected void resetSettings() {
        super.resetSettings();
        // Without parameters or a view mode, a 1:1 ratio is used, which selects the square
        // dashboard layout. The dashboard data is then rebuilt from the held GPS list.
        updateDashBoardView(mPlayerParams != null && mPlayerParams.getViewMode() != null ?
                mPlayerParams.getViewMode().getScreenRatio() : new int[]{1, 1});
        setDashBoardViewData();
    }

    @Override
    public void seekTo(int msec) {
        seekToInner(msec, (int) convertMediaTimeToSrcTime(msec));
    }

    protected void seekToMedia(int mediaTime) {
        seekToInner(mediaTime, (int) convertMediaTimeToSrcTime(mediaTime));
    }

    protected void seekToSrc(int srcTime) {
        seekToInner((int) convertSrcTimeToMediaTime(srcTime), srcTime);
    }

    private void seekToInner(int mediaTime, int srcTime) {
        // The player seeks in media time, while the play-state index is found in source time.
        // After a backward seek, states already passed are applied again as playback crosses them.
        super.seekTo(mediaTime);

        if (getPlayWithAngle()) {
            mLastPlayStateIndex = mTransformPointHelper.findLastAffectedPlayStateIndexInList(srcTime);
        }
    }

    public void setDashBoardNoGpsDataTipsEnabled(boolean enabled) {
        if (mDashBoardView != null) {
            mDashBoardView.setNoGpsDataEnable(enabled);
            updateDashboardViewSafely(true);
        }
    }

    protected void setDashBoardViewData() {
        // Each dashboard panel is shown only when there are GPS samples, parameters and that
        // panel's toggle. Without data every panel is hidden and updates stop because
        // mGpsStartSrcTime stays -1.
        boolean hasData = mGpsDataListTemp != null && mGpsDataListTemp.size() > 0 && mPlayerParams != null;
        mDashBoardView.setSpeedViewEnable(hasData && mPlayerParams.isDashBoardSpeedOn());
        mDashBoardView.setElevationViewEnable(hasData && mPlayerParams.isDashBoardElevationOn());
        mDashBoardView.setDirectionViewEnable(hasData && mPlayerParams.isDashBoardDirectionOn());
        mDashBoardView.setDistanceViewEnable(hasData && mPlayerParams.isDashBoardDistanceOn());
        mDashBoardView.setSlopeViewEnable(hasData && mPlayerParams.isDashBoardGradeOn());
        mDashBoardView.setTrackViewEnable(hasData && mPlayerParams.isDashBoardTrackOn());

        mDashBoardView.setElevationTitleText(FrameworksStringUtils.getInstance().getString(R.string.dash_board_item_elevation));
        mDashBoardView.setSlopeTitleText(FrameworksStringUtils.getInstance().getString(R.string.dash_board_item_slope));

        mGpsStartSrcTime = -1;
        if (hasData) {
            mDashBoardView.setUnitSystem(mPlayerParams.getDashBoardUnitSystem() == UnitSystem.METRIC);
            mGpsStartSrcTime = mWork.getFirstGpsTimeStampFormatted(mGpsDataListTemp);
            // The data window is the trim range in absolute GPS time. For a GPS start of 1000000
            // and trim 2000–8000 it is 1000000+2000 to 1000000+8000. Without a trim end, the
            // work's duration sets the end.
            long startTime = mGpsStartSrcTime + (mPlayerParams.containsTrimStartData() ? mPlayerParams.getTrimStart() : 0);
            long endTime = mGpsStartSrcTime + (mPlayerParams.containsTrimEndData() ? mPlayerParams.getTrimEnd() : mWork.getDurationInMs());
            mDashBoardView.initData(mGpsDataListTemp, startTime, endTime);
        }
        mIsDashBoardViewInit = true;
        sLogger.d("dash board view is init");
        releaseGpsDataListTempIfNeeded();
    }

    /**
     * GpsDataListTemp不再被View持有，需要释放
     */
    protected void releaseGpsDataListTempIfNeeded() {
        // Both the dashboard data and the no-GPS text must have read the list before it is
        // dropped; they are set in setDashBoardViewData and onPrepared, in either order.
        if (mIsDashBoardViewInit && mIsDashBoardViewNoGpsDataTextSet) {
            sLogger.d("GpsDataListTemp is released!");
            mGpsDataListTemp = null;
        }
    }

    private DashBoardView.ScreenRatio getDashBoardViewScreenRatio(int[] screenRatio) {
        // Compares width to height: {16,9} gives 16X9, {1,1} gives 1X1, and {9,16} or a null array
        // gives 9X16.
        if (screenRatio != null) {
            if (screenRatio[0] > screenRatio[1]) {
                return DashBoardView.ScreenRatio.Ratio16X9;
            } else if (screenRatio[0] == screenRatio[1]) {
                return DashBoardView.ScreenRatio.Ratio1X1;
            } else {
                return DashBoardView.ScreenRatio.Ratio9X16;
            }
        }
        return DashBoardView.ScreenRatio.Ratio9X16;
    }

    protected void updateDashBoardView(int[] screenRatio) {
        // The dashboard is laid out at its own fixed size and then scaled to cover the player
        // area.
        if (mDashBoardView != null && screenRatio != null) {
            mDashBoardView.setScreenRatio(getDashBoardViewScreenRatio(screenRatio));
            updateDashboardViewSafely(true);

            int[] dashSize = mDashBoardView.getViewSize(screenRatio);
            if (dashSize != null && dashSize.length == 2) {
                FrameLayout.LayoutParams playerViewLayoutParams = getPanoramaViewLayoutParams();
                sLogger.d("player view size: " + playerViewLayoutParams.width + " x " + playerViewLayoutParams.height);
                sLogger.d("dash board size: " + dashSize[0] + " x " + dashSize[1]);

                // For a 1080x608 player and a 1920x1080 dashboard, scaleX=0.5625 and
                // scaleY≈0.5630, a ratio of about 0.999. Ratios outside 0.99–1.01 are logged
                // because the two shapes then differ.
                float scaleX = playerViewLayoutParams.width * 1f / dashSize[0];
                float scaleY = playerViewLayoutParams.height * 1f / dashSize[1];

                double temp = scaleX / scaleY;
                if (temp > 1.01 || temp < 0.99) {
                    sLogger.e("the scaleX / scaleY result is not about 1.00, may be error!");
                }
                sLogger.d("dash board scale: " + scaleX + " x " + scaleY);
                // The width and height of this params object are overwritten with the dashboard
                // size before it is assigned to the dashboard.
                playerViewLayoutParams.width = dashSize[0];
                playerViewLayoutParams.height = dashSize[1];
                mDashBoardView.setLayoutParams(playerViewLayoutParams);
                mDashBoardView.setScaleX(scaleX);
                mDashBoardView.setScaleY(scaleY);
            }
        }
    }

    private void updateDashboardViewSafely(boolean animate) {
        // Passes absolute GPS time, the GPS start plus the current source position, so that it
        // matches the timestamps of the samples.
        if (mDashBoardView != null && mGpsStartSrcTime >= 0) {
            mDashBoardView.updateView(mGpsStartSrcTime + getVideoSrcCurrentPosition(), animate);
        }
    }

    protected boolean getPlayWithAngle() {
        // Once setPlayWithAngle has been called, the caller's choice can only turn support off,
        // never on. For example, support false with a choice of true gives false; with no choice
        // made, the result is the support flag.
        return mIsPlayWithAngleSet ? (mIsSupportPlayWithAngle && mPlayWithAngleCustomized) : mIsSupportPlayWithAngle;
    }

    public void setPlayWithAngle(boolean playWithAngle) {
        mIsPlayWithAngleSet = true;
        mPlayWithAngleCustomized = playWithAngle;
    }

    protected void setViewAngleForced(long time) {
        // Applies the last play state that affects this source time, or the view mode's default
        // view when none does. It sets fov, distance and orientation together.
        StatePoint statePoint = mTransformPointHelper.findLastAffectedStatePointInPlayStateList(time);
        if (statePoint == null) {
            statePoint = createNormalStatePoint();
        }
        float fov = statePoint.getFov();
        float distance = statePoint.getDistance();
        Quaternion quaternion = TransformUtils.buildQuaternion(statePoint);

        sLogger.d("setViewAngleForced, time: " + time);
        sLogger.d("setViewAngleForced, set fov: " + fov);
        sLogger.d("setViewAngleForced, set distance: " + distance);
        sLogger.d("setViewAngleForced, set quaternion: " + quaternion);

        setFov(statePoint.getFov());
        setDistance(statePoint.getDistance());
        setGestureOrientation(TransformUtils.buildQuaternion(statePoint));
    }

    protected void setViewAngle(long time) {
        // Does nothing without recorded states. An interpolated point is applied on every frame.
        // When the helper gives none, the state is forced only when its index rises above
        // mLastPlayStateIndex. For example, with a last index of 2, a result of 3 is applied and
        // stored, and further results of 3 are skipped.
        if (mPlayerParams == null || !mPlayerParams.containsRecordListData()) {
            return;
        }

        StatePoint statePoint = mTransformPointHelper.getTransformPoint(time);
        if (statePoint == null) {
            int tempLastPlayStateIndex = mTransformPointHelper.findLastAffectedPlayStateIndexInList(time);
            if (mLastPlayStateIndex < tempLastPlayStateIndex) {
                mLastPlayStateIndex = tempLastPlayStateIndex;
                setViewAngleForced(time);
            }
        } else {
            setFov(statePoint.getFov());
            setDistance(statePoint.getDistance());
            setGestureOrientation(TransformUtils.buildQuaternion(statePoint));
        }
    }

    private StatePoint createNormalStatePoint() {
        // Default fov and distance come from the view mode, and yaw, roll and pitch are read from
        // a freshly constructed Quaternion.
        StatePoint statePoint = new StatePoint();
        statePoint.setFov(mPlayerParams.getViewMode().getDefaultFov());
        statePoint.setDistance(mPlayerParams.getViewMode().getDefaultDistance());
        Quaternion quaternion = new Quaternion();
        statePoint.setYaw((float) quaternion.getYaw());
        statePoint.setRoll((float) quaternion.getRoll());
        statePoint.setPitch((float) quaternion.getPitch());
        return statePoint;
    }

    @Override
    public void pause(boolean invokedByUser) {
        if (null != mPlayerDelegate) {
            // The user-paused flag is sticky: pause(false) never clears it, and only resume does.
            mIsUserPaused = mIsUserPaused || invokedByUser;
            if (null != mPlayerDelegate.getPlayer()) {
                mPlayerDelegate.getPlayer().pause();
            }
        }
    }

    @Override
    public void resume() {
        if (null != mPlayerDelegate) {
            mIsUserPaused = false;
            if (null != mPlayerDelegate.getPlayer()) {
                mPlayerDelegate.getPlayer().resume();
            }
        }
    }

    @Override
    public long getVideoCurrentPosition() {
        return super.getVideoCurrentPosition();
    }

    protected long getVideoMediaCurrentPosition() {
        return super.getVideoCurrentPosition();
    }

    protected long getVideoSrcCurrentPosition() {
        return convertMediaTimeToSrcTime(super.getVideoCurrentPosition());
    }

    @Override
    public long getVideoTotalDuration() {
        return super.getVideoTotalDuration();
    }

    protected long getVideoMediaTotalDuration() {
        return super.getVideoTotalDuration();
    }

    protected long getVideoSrcTotalDuration() {
        return convertMediaTimeToSrcTime(super.getVideoTotalDuration());
    }

    protected long getFrameSrcCurrentPosition() {
        // Uses the player's exact current frame position in source time, and returns 0 when no
        // position info is available.
        InstaARVMediaPlayer.PlayPositionInfo info = mInstaARVMediaPlayer.getExactCurrentPosition();
        if (info != null) {
            return info.getSrcTimeMs();
        } else {
            return 0;
        }
    }

    public long convertMediaTimeToSrcTime(long mediaTime) {
        // Both conversions return 0 while there is no ARV player, for example before
        // applyPlayerDelegate has set one.
        if (mInstaARVMediaPlayer == null) {
            return 0;
        }
        return mInstaARVMediaPlayer.convertMediaTimeToSrcTime(mediaTime);
    }

    public long convertSrcTimeToMediaTime(long srcTime) {
        if (mInstaARVMediaPlayer == null) {
            return 0;
        }
        return mInstaARVMediaPlayer.convertSrcTimeToMediaTime(srcTime);
    }

    @Override
    protected void calculateViewsSize() {
        super.calculateViewsSize();

        // Resizes the dashboard whenever the parent recalculates view sizes, using the parent's
        // current ratio.
        updateDashBoardView(mRatio);
    }

    @Override
    public void destroyResources(boolean manual) {
        // The dashboard and the seek and completion listeners go first. The GPS and prepared flags
        // are cleared, and pause(false) stops the player without marking a user pause before the
        // parent tears down.
        removeView(mDashBoardView);
        mDashBoardView = null;

        if (mPlayerDelegate != null) {
            mPlayerDelegate.setOnSeekCompleteListener(null);
            mPlayerDelegate.setOnCompletionListener(null);
        }

        mIsDashBoardViewInit = false;
        mIsDashBoardViewNoGpsDataTextSet = false;
        mIsPlayerPrepared = false;

        pause(false);

        super.destroyResources(manual);
    }

    @Override
    protected void destroyParams() {
        mPlayerParams = null;
        super.destroyParams();
    }

    @Override
    public void onDestroy() {
        // Drops the play states held by the helper before the parent's destroy runs.
        mTransformPointHelper.clear();
        super.onDestroy();
    }

    protected void resetViewAngle() {
        setViewAngleForced(getFrameSrcCurrentPosition());
    }

    @Override
    protected boolean isUseRollingShutterRenderModel() {
        return mWork != null && mWork.isVideo();
    }

    public void setFov(double fov) {
        // Sets the field of view on the render camera, and only logs when there is no render model
        // or camera.
        if (mRenderModel != null && mRenderModel.getCamera() != null) {
            mRenderModel.getCamera().setFieldOfView(fov);
        } else {
            sLogger.e("setFov failed : nullPointer");
        }
    }

    public void setDistance(double distance) {
        // Distance is applied as the camera's Z position.
        if (mRenderModel != null && mRenderModel.getCamera() != null) {
            mRenderModel.getCamera().setZ(distance);
        } else {
            sLogger.e("setDistance failed : nullPointer");
        }
    }

    protected void setGestureOrientation(Quaternion quaternion) {
        // Orientation goes to the first gesture holder, so that later gestures continue from the
        // applied angle.
        if (mGestureController != null && mGestureController.getHolder(0) != null) {
            mGestureController.getHolder(0).setOrientation(quaternion);
        } else {
            sLogger.e("setGestureOrientation failed : nullPointer");
        }
    }

    public void editViewMode(ViewMode viewMode) {
        // The play states are rebuilt because they depend on the view mode. The angle is reset at
        // once only after preparation; otherwise onPrepared applies it.
        if (mPlayerParams != null) {
            mPlayerParams.setViewMode(viewMode);
            mTransformPointHelper.setStateList(getPlayStateList(mWork));
            if (mIsPlayerPrepared) {
                resetViewAngle();
            }
        }
    }

    public void editBgm(String bgmUrl, long bgmDuration, long bgmOffset, double bgmWeight) {
        // BGM changes alter the media items, so they wait for applyEdit. The replay flag is set
        // even when there are no parameters.
        if (mPlayerParams != null) {
            mPlayerParams.setBgmUrl(bgmUrl);
            mPlayerParams.setBgmDuration(bgmDuration);
            mPlayerParams.setBgmOffset(bgmOffset);
            mPlayerParams.setBgmWeight((float) bgmWeight);
        }
        mNeedReplaySource = true;
    }

    public void editTrimStart(long trimStart) {
        if (mPlayerParams != null) {
            // Only a changed value marks a replay, so setting the same trim again does not restart
            // playback.
            if (mPlayerParams.getTrimStart() != trimStart) {
                mPlayerParams.setTrimStart(trimStart);
                mNeedReplaySource = true;
            }
        }
    }

    public void editTrimEnd(long trimEnd) {
        if (mPlayerParams != null) {
            if (mPlayerParams.getTrimEnd() != trimEnd) {
                mPlayerParams.setTrimEnd(trimEnd);
                mNeedReplaySource = true;
            }
        }
    }

    public void editSpeedSectionList(List<SpeedSection> speedSectionList) {
        // Speed sections change the media-to-source time mapping, which only a replay rebuilds.
        if (mPlayerParams != null) {
            mPlayerParams.setSpeedSectionList(speedSectionList);
        }
        mNeedReplaySource = true;
    }

    public void editDashBoardSpeed(boolean enabled) {
        // Dashboard toggles update the parameters and the visible panel immediately and need no
        // replay. This one and the five that follow share that pattern.
        if (mPlayerParams != null) {
            mPlayerParams.setDashBoardSpeedOn(enabled);
            if (mDashBoardView != null) {
                mDashBoardView.setSpeedViewEnable(enabled);
                updateDashboardViewSafely(true);
            }
        }
    }

    public void editDashBoardElevation(boolean enabled) {
        if (mPlayerParams != null) {
            mPlayerParams.setDashBoardElevationOn(enabled);
            if (mDashBoardView != null) {
                mDashBoardView.setElevationViewEnable(enabled);
                updateDashboardViewSafely(true);
            }
        }
    }

    public void editDashBoardDirection(boolean enabled) {
        if (mPlayerParams != null) {
            mPlayerParams.setDashBoardDirectionOn(enabled);
            if (mDashBoardView != null) {
                mDashBoardView.setDirectionViewEnable(enabled);
                updateDashboardViewSafely(true);
            }
        }
    }

    public void editDashBoardDistance(boolean enabled) {
        if (mPlayerParams != null) {
            mPlayerParams.setDashBoardDistanceOn(enabled);
            if (mDashBoardView != null) {
                mDashBoardView.setDistanceViewEnable(enabled);
                updateDashboardViewSafely(true);
            }
        }
    }

    public void editDashBoardGrade(boolean enabled) {
        if (mPlayerParams != null) {
            mPlayerParams.setDashBoardGradeOn(enabled);
            if (mDashBoardView != null) {
                // The grade setting drives the dashboard's slope panel.
                mDashBoardView.setSlopeViewEnable(enabled);
                updateDashboardViewSafely(true);
            }
        }
    }

    public void editDashBoardTrack(boolean enabled) {
        if (mPlayerParams != null) {
            mPlayerParams.setDashBoardTrackOn(enabled);
            if (mDashBoardView != null) {
                mDashBoardView.setTrackViewEnable(enabled);
                updateDashboardViewSafely(true);
            }
        }
    }

    public void editDashBoardUnitSystem(UnitSystem unitSystem) {
        if (mPlayerParams != null) {
            mPlayerParams.setDashBoardUnitSystem(unitSystem);
            if (mDashBoardView != null) {
                // Only metric versus non-metric is passed to the dashboard.
                mDashBoardView.setUnitSystem(mPlayerParams.getDashBoardUnitSystem() == UnitSystem.METRIC);
                updateDashboardViewSafely(true);
            }
        }
    }

    public interface IApplyEditCallback {

        void onBeforeRestartPlayer();
    }

    public void applyEdit(IApplyEditCallback applyEditCallback) {
        // Nothing happens without pending media edits. The flag is cleared before replayWork, so a
        // second call does not replay again.
        if (mNeedReplaySource) {
            if (applyEditCallback != null) {
                applyEditCallback.onBeforeRestartPlayer();
            }
            mNeedReplaySource = false;
            replayWork();
        }
    }

    public void setBaseNewPlayerViewListener(IBaseNewPlayerViewListener listener) {
        mBaseNewPlayerViewListener = listener;
    }

    protected boolean prepareVideoMediaItemOnlyInTrimSection() {
        // Always true here, so the video item is prepared only within the trim section; subclasses
        // can override it.
        return true;
    }

}
