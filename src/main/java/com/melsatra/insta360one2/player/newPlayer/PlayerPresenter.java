/*
 * Presenter for the player page: it turns view actions into calls on the inherited operation and
 * setting helpers, and pushes their results back to the view through listeners that the
 * constructor installs. Free-capture editing (view finder, smart track and pivot points) is
 * recorded in source-video time, converted from progress-bar time. Each active recording stops
 * itself at mLimitPosition, just before the next record or the trim end. The constructor registers
 * with EventBus for download and validity events, and destroy unregisters. Snapshot export and the
 * dashboard check also live here.
 */
package com.melsatra.insta360one2.player.newPlayer;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;

import com.melsatra.extradata.ARObject;
import com.melsatra.extradata.protobuf.ExtraMetadata;
import com.melsatra.extradata.protobuf.GpsData;
import com.melsatra.insta360.frameworks.event.WorkDownloadProgressEvent;
import com.melsatra.insta360.frameworks.event.WorkDownloadResultEvent;
import com.melsatra.insta360.frameworks.event.WorkValidChangeEvent;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.model.IWork;
import com.melsatra.insta360.frameworks.model.stylefilter.StyleFilterOriginal;
import com.melsatra.insta360.frameworks.ui.player.INewPlayerView;
import com.melsatra.insta360.frameworks.ui.player.IPlayerView;
import com.melsatra.insta360.frameworks.ui.view.toast.InstaToast;
import com.melsatra.insta360.frameworks.util.FrameworksAppConstants;
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils;
import com.melsatra.insta360.frameworks.util.SharedPreferenceUtils;
import com.melsatra.insta360.playstate.StatePoint;
import com.melsatra.insta360one2.R;
import com.melsatra.insta360one2.player.PlayerSettingHelper;
import com.melsatra.insta360one2.player.base.PlayerPagePresenterImpl;
import com.melsatra.insta360one2.player.dashboard.view.DashBoardActivity;
import com.melsatra.insta360one2.player.introduce.IntroduceUtils;
import com.melsatra.insta360one2.player.introduce.PlayerIntroduceActivity;
import com.melsatra.insta360one2.player.newPlayer.widget.PlayerProgressBar;
import com.melsatra.insta360one2.statistic.player.newplayer.serverAnalytics.NewPlayerServerAnalyticsUtils;
import com.melsatra.insta360one2.statistic.player.newplayer.umengAnalytics.NewPlayerUmengAnalytics;
import com.melsatra.insta360one2.utils.One2PathUtils;
import com.melsatra.insta360one2.view.newplayer.BaseNewPlayerView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Fields such as mWork, mPlayerOperationHelper, mPlayerSettingHelper, mCurOffset and
 * mCurOffsetConvertStates are not declared in this class, so they come from
 * PlayerPagePresenterImpl.
 */
public class PlayerPresenter extends PlayerPagePresenterImpl implements PlayerContract.Presenter {

    private final static Logger sLogger = Logger.getLogger(PlayerPresenter.class);
    /**
     * Passed to DashBoardActivity.launchForResult and matched in onActivityResult2, which resumes
     * the record and replays the work when the dashboard page returns.
     */
    private static final int DASH_BOARD_REQUEST_CODE = 200;
    /**
     * Margin in source-time milliseconds used by isNearTrimEnd. With a trim end of 10000 the
     * position counts as near from 9900 on.
     */
    private static final long NEAR_TRIM_END = 100L; // 100ms
    /**
     * Subtracted from the next record's start to give mLimitPosition. If the next record starts at
     * 5000, a new recording stops at 4966, so it never runs into that record.
     */
    private static final int AUTO_STOP_LIMIT = 34;

    /**
     * Also receives setPresenter(this) in the constructor, so the view and presenter reference
     * each other.
     */
    PlayerContract.View mView;
    /**
     * True from startViewFinder until stopViewFinder(long); onVideoProgressChanged then records a
     * sample on each progress tick. It is checked before mIsSmartTracking, so view finder wins if
     * both are set.
     */
    private boolean mIsViewFindering = false;
    /**
     * True from startSmartTrack until stopSmartTrack(long); drives smart-track sampling in
     * onVideoProgressChanged and onPlayComplete.
     */
    private boolean mIsSmartTracking = false;
    /**
     * Set while a gesture moves or zooms, and cleared on every onGestureUp, so a plain tap does
     * not refresh thumbnails.
     */
    private boolean mGestureScrolled = false;
    private boolean mGestureZoomed = false;
    /**
     * Source time at which the active view finder or smart track is force-stopped; reset to 0
     * whenever either one stops.
     */
    private long mLimitPosition = 0L;

    /**
     * Whether the last control value was in the upper third [2/3, 1]. A change from false to true
     * makes updateOrientation re-capture its starting pitch and roll.
     */
    private boolean mLastIsLittleStart = false;

    /**
     * Interpolation state for updateOrientation: target is the pole the camera tilts toward,
     * current is the last computed value.
     */
    private double mTargetPitch;
    private double mTargetRoll;
    private double mCurrentPitch;
    private double mCurrentRoll;

    /**
     * The last percent and the pitch and roll that the interpolation starts from; re-anchored when
     * the percent moves back down.
     */
    private double mLastPercent;
    private double mFirstPitch;
    private double mFirstRoll;
    private double mFirstPercent;

    public PlayerPresenter(PlayerContract.View view, Context context) {
        super(view, context);
        mView = view;
        mView.setPresenter(this);

        mPlayerOperationHelper.setOnRecordListChangedListener(new PlayerOperationHelper.IOnRecordListChangedListener() {
            @Override
            public void onRecordListChanged() {
                // Each change to the helper's record list is pushed to the view as the full list.
                mView.editRecordList(mPlayerOperationHelper.getRecordList());
            }
        });

        mPlayerOperationHelper.setOnDashBoardChangedListener(new PlayerOperationHelper.IOnDashBoardChangedListener() {
            @Override
            public void onDashBoardChanged() {
                // Every dashboard toggle change resends all six flags plus the unit system, so the
                // view never holds a partial state.
                mView.editDashBoard(mPlayerOperationHelper.isDashBoardSpeedOn(),
                        mPlayerOperationHelper.isDashBoardElevationOn(),
                        mPlayerOperationHelper.isDashBoardDirectionOn(),
                        mPlayerOperationHelper.isDashBoardDistanceOn(),
                        mPlayerOperationHelper.isDashBoardGradeOn(),
                        mPlayerOperationHelper.isDashBoardTrackOn(),
                        mPlayerOperationHelper.getDashBoardUnitSystem());
            }
        });

        mPlayerSettingHelper.setPlayerSettingOperationResultListener(new PlayerSettingHelper.IPlayerSettingOperationResultListener() {
            @Override
            public void onShowShellStitchConfirmDialog(DialogFragment dialog) {
                mView.showShellStitchConfirmDialog(dialog);
            }

            @Override
            public void onDoOptimizedStart(PlayerSettingHelper.OperationType operationType) {
                mView.showDoingOptimizedDialog(operationType);
            }

            @Override
            public void onDoOptimizedFinish(int errorCode, String processedFramePath, ArrayList<ExtraMetadata.ExtraUserOptions.OffsetConvertState> offsetConvertStates, PlayerSettingHelper.OperationType operationType) {
                // The order matters: the dialog closes, the new offset and convert states are
                // stored and saved, and only then is the work replayed, so the replay uses the
                // processed offset.
                mView.hideOptimizedDialog();

                mCurOffset = processedFramePath;
                mCurOffsetConvertStates = offsetConvertStates;
                saveSettingsToFile();

                mView.replayWork();

                // Stitch operations always get a toast whose text depends on errorCode. Offset
                // optimize only shows a toast on failure. Any other operation type shows none.
                switch (operationType) {
                    case OPEN_WATERPROOF_STITCH:
                    case OPEN_DIVING_WATER_STITCH:
                    case OPEN_DIVING_AIR_STITCH:
                        mView.showToast(mPlayerSettingHelper.getWaterproofCaseStitchResultToast(mView.getContext(), errorCode));
                        break;
                    case OPEN_VIDEO_OFFSET_OPTIMIZE:
                        if (errorCode != 0) {
                            mView.showToast(new InstaToast()
                                    .setType(InstaToast.Type.Error)
                                    .setInfoText(R.string.seamless_create_fail));
                        }
                        break;
                }
            }

            @Override
            public void onCanceling() {
                mView.showCancelingOptimizedDialog();
            }

            @Override
            public void onCancelFinish() {
                mView.hideOptimizedDialog();
            }
        });
        // EventBus throws if the same subscriber registers twice, so registration is guarded.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        NewPlayerServerAnalyticsUtils.initBaseData();
    }

    @Override
    public void onActivityResult2(int requestCode, int resultCode, Intent data) {
        // Only the dashboard request code is handled; any other code is ignored.
        switch (requestCode) {
            case DASH_BOARD_REQUEST_CODE:
                if (mPlayerOperationHelper != null) {
                    // launchDashBoardActivity saved the record and released the player, so
                    // recording resumes and playback restarts here.
                    mPlayerOperationHelper.resumeRecord();
                }
                mView.playWork(mWork);
                break;
        }
    }

    private void onPlayComplete() {
        // When playback reaches the end during a recording, the recording is closed at
        // mLimitPosition, not at the current position, so it ends at the same bound a progress
        // tick would use.
        if (mIsViewFindering) {
            stopViewFinder(mLimitPosition);
            mView.setViewFinderEnable(false);
        } else if (mIsSmartTracking) {
            stopSmartTrack(mLimitPosition);
            NewPlayerUmengAnalytics.PlaybackVideo_StopTrack("videoFinish");
        }
    }

    @Override
    public void destroy() {
        // Unregistering first stops download events from reaching a presenter whose helpers are
        // being torn down; the listeners are cleared before super.destroy for the same reason.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        mPlayerOperationHelper.setOnDashBoardChangedListener(null);
        mPlayerOperationHelper.setOnRecordListChangedListener(null);
        super.destroy();

        // Analytics are saved last, after all edits of this session have been counted.
        NewPlayerServerAnalyticsUtils.saveNewPlayerEditDataToFile();
    }

    @Override
    public boolean isMotionBlurEdited() {
        return mPlayerOperationHelper.isMotionBlurEdited();
    }

    @Override
    public boolean isDrifterOptimize() {
        return mPlayerOperationHelper.isDrifferOptimize();
    }

    @Override
    public void snapshot() {
        // Chooses the export pixel size from the view mode's screen ratio: 9:16 gives 1008x1792,
        // 1:1 gives 1280x1280, 4:3 gives 1440x1080, 16:9 gives 1920x1080 and 47:20 gives
        // 2538x1080. Any other ratio is logged and falls back to the 9:16 size.
        int[] size = new int[2];
        int[] ratio = mPlayerOperationHelper.getViewMode().getScreenRatio();
        int ratioW = ratio[0], ratioH = ratio[1];
        if (ratioW == 9 && ratioH == 16) {
            size[0] = 1008;
            size[1] = 1792;
        } else if (ratioW == 1 && ratioH == 1) {
            size[0] = 1280;
            size[1] = 1280;
        } else if (ratioW == 4 && ratioH == 3) {
            size[0] = 1440;
            size[1] = 1080;
        } else if (ratioW == 16 && ratioH == 9) {
            size[0] = 1920;
            size[1] = 1080;
        } else if (ratioW == 47 && ratioH == 20) {
            size[0] = 2538;
            size[1] = 1080;
        } else {
            sLogger.e("Snap shot ratio does not match any define ratio!");
            size[0] = 1008;
            size[1] = 1792;
        }
        // The snapshot file name comes from the work's creation time, not from the current time.
        mView.export(One2PathUtils.getSnapshotPath(getFormatTimeString(mWork.getCreationTime())), size[0], size[1]);
    }

    private String getFormatTimeString(long time) {
        // The pattern holds month, day, minute and second in the default time zone; a creation
        // time of 5 March 14:07:09 gives "0305 07:09".
        Date date = new Date(time);
        SimpleDateFormat format = new SimpleDateFormat("MMdd mm:ss");
        return format.format(date);
    }

    @Override
    public void onSnapshotResult(int err, String path) {
        // Only a successful snapshot is handed to the media scanner. On failure the toast also
        // carries the error code.
        if (err == 0) {
            FrameworksSystemUtils.mediaCenterScanFile(path);
        }
        InstaToast toast = new InstaToast()
                .setInfoText(err == 0 ? R.string.player_snapshot_success : R.string.player_snapshot_fail);
        if (err != 0) {
            toast.setErrorCode(err);
        }
        mView.showToast(toast);
    }

    @Override
    public void abandonMotionBlur() {
        mPlayerOperationHelper.abandonMotionBlur();
    }

    @Override
    public void saveMotionBlur() {
        mPlayerOperationHelper.saveMotionBlur();
    }

    @Override
    public void onVRModeClicked() {
        // The record is saved before the player resources are released and the VR page is opened
        // with the work id.
        mPlayerOperationHelper.saveRecord();
        mView.destroyPlayerResources(false);
        VRVideoActivity.launch(mView.getActivity(), mWork.getId());
    }

    @Override
    public void onDownloadCameraWorkClicked() {
        // Playback pauses and edits are saved before the download starts; progress and the result
        // arrive later as EventBus events.
        mView.pause(true);
        mPlayerOperationHelper.saveRecord();
        mWork.startDownloadCameraWork();
        mView.updatePlayerSettingPopupWindowCameraWorkDownloadStatus();
    }

    @Override
    public boolean isOffsetOptimizeOn() {
        return mPlayerSettingHelper.isOffsetOptimizedOn(mCurOffsetConvertStates);
    }

    @Override
    public boolean isShellStitchOpen() {
        return mPlayerSettingHelper.isShellStitchOpen(mCurOffsetConvertStates);
    }

    @Override
    public boolean supportDashboard() {
        // Returns true only if the work is not a time-lapse, has GPS data and that data overlaps
        // the trimmed range. A null ARObject, empty GPS bytes or an empty list all give false.
        if (mWork == null) {
            return false;
        }
        // 延时摄影不支持表盘
        if (mWork.isTimeLapse()) {
            return false;
        }
        // 查看文件是否有GPS数据，如有再查看数据覆盖时间段的匹配度
        ARObject arObject = ARObject.create(mWork.getUrlForParse());
        if (arObject == null) {
            return false;
        }
        // A fresh file is parsed synchronously first so the GPS stream can be read.
        if (arObject.isFreshFile()) {
            arObject.syncParse();
        }
        // The calling thread blocks on the latch until the async GPS callback counts down. The
        // one-element array lets the lambda hand back its result.
        CountDownLatch latch = new CountDownLatch(1);
        boolean[] result = new boolean[]{false};
        PlayerPresenter presenter = this;
        arObject.asyncParseGpsData(byteString -> {
            byte[] data = byteString != null ? byteString.toByteArray() : null;
            if (data != null && data.length > 0) {
                List<GpsData> dataList = GpsData.ByteArray2GpsData(data);
                // An empty list gives 0 without calling getGpsDataCoverPercentage, which reads the
                // first element.
                float per = dataList.size() > 0 ? presenter.getGpsDataCoverPercentage(dataList) : 0.0f;
                if (per > 0f) {
                    result[0] = true;
                }
            }
            latch.countDown();
        });
        try {
            long beforeTime = SystemClock.uptimeMillis();
            latch.await();
            long afterTime = SystemClock.uptimeMillis();
            sLogger.d("support dashboard, load gps data cost: " + (afterTime - beforeTime) + "ms");
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return arObject.hasGpsData() && result[0];
    }

    @Override
    public void onOffsetOptimizeChanged(boolean on) {
        // Ignored while the source is loading. It only acts when the requested state differs from
        // the current one, and the outcome comes back through onDoOptimizedFinish.
        if (mView.isLoadingSource()) {
            return;
        }
        if (on != mPlayerSettingHelper.isOffsetOptimizedOn(mCurOffsetConvertStates)) {
            mView.pause(true);
            if (on) {
                mPlayerSettingHelper.openVideoOffsetOptimized(mCurOffset, mCurOffsetConvertStates);
            } else {
                mPlayerSettingHelper.closeVideoOffsetOptimized(mCurOffset, mCurOffsetConvertStates);
            }
        }
    }

    @Override
    public void onDashBoardClicked() {
        // GPS loads asynchronously. An error, null or empty data shows the no-GPS toast and the
        // dashboard does not open.
        mWork.loadGps(new IWork.ILoadGpsListener() {
            @Override
            public void onGpsDataLoadFinish(int errorCode, byte[] data) {
                if (errorCode != 0 || data == null || data.length <= 0) {
                    sLogger.d("dash board clicked, but no gps data");
                    mView.showToast(new InstaToast().setInfoText(R.string.player_setting_dash_board_no_gps_data));
                    return;
                }

                // While the tips preference is on (the default), coverage below 0.8 or an empty
                // list shows the missing-data dialog; coverage of 0.75 shows it, 0.9 opens the
                // dashboard. The negated comparison also skips the dialog when the ratio is NaN.
                if (SharedPreferenceUtils.getBoolean("dashboard_gps_data_missing_tips_show", true)) {
                    boolean needShowTips = true;
                    List<GpsData> dataList = GpsData.ByteArray2GpsData(data);
                    if (dataList.size() > 0) {
                        float per = getGpsDataCoverPercentage(dataList);
                        sLogger.d("dashboard gps data percentage: " + per);
                        if (!(per < 0.8f)) {
                            needShowTips = false;
                        }
                    }
                    if (needShowTips) {
                        mView.showDashBoardGpsDataMissingDialog();
                    } else {
                        launchDashBoardActivity();
                    }
                } else {
                    launchDashBoardActivity();
                }
            }
        });
    }

    /**
     * 获得gps数据覆盖时间段的比例
     *
     * @param list
     * @return
     */
    private float getGpsDataCoverPercentage(List<GpsData> list) {
        // Intersects the GPS samples' time span with the trim window, shifted into absolute time
        // by the first GPS timestamp, then divides by the trim length. For example, samples from
        // 1000 to 9000, gpsStart 1000 and trim 2000..10000 give window 3000..11000, overlap
        // 3000..9000 and a ratio of 6000/8000 = 0.75. No overlap gives 0. The list must be
        // non-empty.
        long startTime = list.get(0).getUTCTimeMs();
        long endTime = list.get(list.size() - 1).getUTCTimeMs();
        long gpsStartTime = mWork.getFirstGpsTimeStampFormatted(list);
        long trimStartTime = mPlayerOperationHelper.getTrimStart();
        long trimEndTime = mPlayerOperationHelper.getTrimEnd();
        startTime = Math.max(gpsStartTime + trimStartTime, startTime);
        endTime = Math.min(gpsStartTime + trimEndTime, endTime);

        return Math.max(endTime - startTime, 0) * 1.0f / (trimEndTime - trimStartTime);
    }

    @Override
    public void onShellStitchChanged(boolean on) {
        // As with offset optimize, it only acts on an actual change and pauses first. Opening is a
        // try, which may route through the confirm dialog from onShowShellStitchConfirmDialog.
        if (!on && mPlayerSettingHelper.isShellStitchOpen(mCurOffsetConvertStates)) {
            mView.pause(true);
            mPlayerSettingHelper.closeShellStitch(mCurOffset, mCurOffsetConvertStates);
        } else if (on && !mPlayerSettingHelper.isShellStitchOpen(mCurOffsetConvertStates)) {
            mView.pause(true);
            mPlayerSettingHelper.tryOpenShellStitch(mCurOffset, mCurOffsetConvertStates);
        }
    }

    @Override
    public void cancelOptimized() {
        mPlayerSettingHelper.cancelOptimized();
    }

    @Override
    public void onTutorialClicked() {
        String indexPath = IntroduceUtils.getIntroduceIndexResource();
        PlayerIntroduceActivity.launch(mContext, indexPath, true);
    }

    @Override
    public void onResetVideoClicked() {
        // 发现有编辑过, 弹出还原视频对话框
        if ((mPlayerOperationHelper.getRecordList() != null && !mPlayerOperationHelper.getRecordList().isEmpty())
                || (mPlayerOperationHelper.getSpeedSectionList() != null && !mPlayerOperationHelper.getSpeedSectionList().isEmpty())
                || !TextUtils.isEmpty(mPlayerOperationHelper.getBgmUrl())
                || mPlayerOperationHelper.isDashBoardOn()
                || mView.getStyleFilter() != StyleFilterOriginal.getInstance()
                || mView.getBeautyFilterLevel() != 0) {
            mView.showResetVideoDialog();
        }
    }

    /**
     * Drifter 优化
     *
     * @param on
     */
    @Override
    public void onDrifterOptimizeClicked(boolean on) {
        // Turning it on also shows a tip toast; turning it off is silent.
        if (on) {
            InstaToast toast = new InstaToast();
            toast.setInfoText(R.string.player_driffer_optimize_tip);
            mView.showToast(toast);
            mPlayerOperationHelper.setDrifferOptimize(true);
        } else {
            mPlayerOperationHelper.setDrifferOptimize(false);
        }
    }

    @Override
    public void clearAllFreeCapture() {
        // Records are cleared and saved before the view is refreshed, so the cover, thumbnails and
        // applied edit reflect the empty list.
        mPlayerOperationHelper.clearRecordList();
        mPlayerOperationHelper.saveRecord();
        mView.resetViewAngle();
        mView.clearProgressDelete();
        mView.updateProgressCoverView();
        mView.updateProgressThumbnail(true, false);
        mView.applyEdit();
    }

    @Override
    public void resetVideo() {
        // Clears every edit that onResetVideoClicked checks for, saves, and then refreshes the
        // view in the same order as clearAllFreeCapture.
        mPlayerOperationHelper.clearSpeedSectionList();
        mPlayerOperationHelper.clearRecordList();
        mPlayerOperationHelper.clearBgm();
        mPlayerOperationHelper.clearDashBoard();
        mPlayerOperationHelper.saveRecord();
        mView.resetViewAngle();
        mView.clearProgressDelete();
        mView.updateProgressCoverView();
        mView.updateProgressThumbnail(true, false);
        mView.resetStyleFilter();
        mView.resetBeautyFilter();
        mView.applyEdit();
    }

    @Override
    public void launchDashBoardActivity() {
        // Saves edits and releases player resources before starting the dashboard for result;
        // onActivityResult2 undoes both when it returns.
        mPlayerOperationHelper.saveRecord();
        mView.destroyPlayerResources(true);
        DashBoardActivity.launchForResult(mView.getActivity(), mWork.getId(), DASH_BOARD_REQUEST_CODE);
    }

    @Override
    public List<INewPlayerView.Record> getRecordList() {
        return mPlayerOperationHelper.getRecordList();
    }

    @Override
    public void onGestureScrolled() {
        mGestureScrolled = true;
    }

    @Override
    public void onGestureZoomed() {
        mGestureZoomed = true;
    }

    @Override
    public void onGestureUp() {
        // Thumbnails refresh only after a gesture that actually scrolled or zoomed. Both flags
        // reset on every up, so each gesture is judged on its own.
        if (mGestureScrolled || mGestureZoomed) {
            onGestureMoveFinish();
        }
        mGestureScrolled = false;
        mGestureZoomed = false;
    }

    //  >==========================================  编辑操作 ==========================================<

    /**
     * 手势调整角度结束，更新缩略图
     */
    private void onGestureMoveFinish() {
        mView.updateProgressThumbnail(true, false);
    }

    /**
     * 是否接近视频尾，以便做决定是否进行自动停止
     *
     * @return
     */
    @Override
    public boolean isNearTrimEnd() {
        // Progress-bar time is converted to source time before it is compared with the trim end in
        // source time.
        long currentTime = mView.getProgressBarTime();
        return getSrcTimeByProgressBarTime(currentTime) >= getTrimEndInSrc() - NEAR_TRIM_END;
    }

    @Override
    public void enterViewFinder() {
        // 1.启用陀螺仪，禁用垂直手势，设置roll状态及自由视角是否可用
        mView.setHeaderTrackerEnabled(true);
        mView.setVerticalGestureEnabled(false);
        mView.setHeadTrackerRollStatus(true, 0);
        // Free view is disabled when the current position already lies inside a record.
        mView.setViewFinderEnable(!isCurrentPositionFreeCaptured());

        // 2.根据当前FOV和距离设置自由视角控制拉动条位置，解除陀螺仪镜头锁定
        float value = getViewFinderControllerValueByFovAndDistance(mView.getFov(), mView.getDistance());
        // The control value is derived from the current fov and distance and then applied through
        // the same handler as a bar drag, so the view's fov, distance and lock state match the
        // bar.
        onViewFinderControlBarValueChanged(value);
        mView.setViewFinderControllerValue(value);
        mView.setHeadTrackerLockStatus(false, 0, 0);
        mView.setApplyViewAngle(false);

        NewPlayerServerAnalyticsUtils.setFreeCaptureOperationEnterTime();
    }

    @Override
    public void leaveViewFinder(boolean saved) {
        // 1.保存/清理viewfinder数据
        // 2.禁用陀螺仪并将视角重置
        if (saved) {
            // Saving keeps the recorded view-finder segments; abandoning drops them. In both cases
            // the tracker is unlocked and disabled and the view angle is reset.
            mPlayerOperationHelper.saveViewFinder();
        } else {
            mPlayerOperationHelper.abandonViewFinder();
        }
        mView.setHeadTrackerLockStatus(false, 0, 0);
        mView.setHeaderTrackerEnabled(false);
        mView.setVerticalGestureEnabled(true);
        mView.resetViewAngle();
        mView.setApplyViewAngle(true);

        NewPlayerServerAnalyticsUtils.setFreeCaptureOperationExitTime();
        NewPlayerServerAnalyticsUtils.addFreeCaptureOperation(saved);

        NewPlayerUmengAnalytics.PlaybackVideo_OutViewFinder(saved);
    }

    @Override
    public void startViewFinder() {
        mIsViewFindering = true;
        // The start is in source time, and the limit is the first later record's start (or the
        // trim end) minus AUTO_STOP_LIMIT.
        long startTime = getSrcTimeByProgressBarTime(mView.getProgressBarTime());
        // limit limitPosition
        mLimitPosition = findLastRecordStartTime(startTime) - AUTO_STOP_LIMIT;

        // The first sample uses the current fov, distance and both quaternions, and playback
        // resumes so onVideoProgressChanged can keep sampling.
        mPlayerOperationHelper.startViewFinder(startTime,
                mView.getFov(),
                mView.getDistance(),
                mView.getGestureControllerQuaternion(),
                mView.getHeadTrackerQuaternion());

        mView.resume();

        NewPlayerServerAnalyticsUtils.setFreeCaptureOperationStartTime();
    }

    @Override
    public void stopViewFinder() {
        // Stops at the current position, unlike the automatic stops that pass mLimitPosition.
        long stopTime = getSrcTimeByProgressBarTime(mView.getProgressBarTime());
        stopViewFinder(stopTime);
    }

    private void stopViewFinder(long startTime) {
        // Pauses, clears the flag before closing the segment so no more progress ticks are
        // recorded, then passes the given time as the segment's end and resets the limit.
        mView.pause(true);
        mIsViewFindering = false;
        mPlayerOperationHelper.stopViewFinder(startTime,
                mView.getFov(),
                mView.getDistance(),
                mView.getGestureControllerQuaternion(),
                mView.getHeadTrackerQuaternion());
        mLimitPosition = 0;

        NewPlayerServerAnalyticsUtils.setFreeCaptureOperationEndTime();
    }

    @Override
    public void onViewFinderControlBarValueChanged(float value) {
        // The value is clamped to [0, 1] and mapped linearly onto the view mode's fov and distance
        // ranges; with fov 60..120 a value of 0.5 gives fov 90.
        value = Math.max(0.f, Math.min(value, 1.f));
        boolean isLittle = value >= (2f / 3);

        mView.setFov(value * (mPlayerOperationHelper.getViewMode().getMaxFov() - mPlayerOperationHelper.getViewMode().getMinFov()) + mPlayerOperationHelper.getViewMode().getMinFov());
        mView.setDistance(value * (mPlayerOperationHelper.getViewMode().getMaxDistance() - mPlayerOperationHelper.getViewMode().getMinDistance()) + mPlayerOperationHelper.getViewMode().getMinDistance());

        // In the upper third, 3v-2 maps [2/3, 1] onto [0, 1] as the tilt percent, for example v =
        // 5/6 gives 0.5. Offsets reset only on entering that band.
        if (isLittle) {
            // value 在 [2/3, 1]
            updateOrientation(3 * value - 2, !mLastIsLittleStart);
        } else {
            // value 在 [0, 2/3)
            if (mLastIsLittleStart) {
                // Dropping out of the upper band unlocks the head tracker only once, on the
                // transition.
                mView.setHeadTrackerLockStatus(false, 0, 0);
            }
        }
        // Stored after use, so the next call can tell whether the band was just entered.
        mLastIsLittleStart = isLittle;
    }

    @Override
    public void onGestureChanged(double distance, double fov) {
        // 根据fov、distance 设置自由滚动
        float value = getViewFinderControllerValueByFovAndDistance(fov, distance);
        mView.setViewFinderControllerValue(value);
        if (value > (2f / 3)) {
            updateOrientation(3 * value - 2, !mLastIsLittleStart);
            mLastIsLittleStart = true;
        } else {
            // 解除镜头锁定
            mLastIsLittleStart = false;
            mView.setHeadTrackerLockStatus(false, 0, 0);
        }
    }

    private float getViewFinderControllerValueByFovAndDistance(double fov, double distance) {
        float value = 0.f;
        // The inverse of the bar mapping. Fov is used when its range is non-zero, otherwise
        // distance; if both ranges are zero the value stays 0. The result is clamped, so
        // out-of-range fov still gives a valid bar position.
        if (mPlayerOperationHelper.getViewMode().getMaxFov() != mPlayerOperationHelper.getViewMode().getMinFov()) {
            value = (float) ((fov - mPlayerOperationHelper.getViewMode().getMinFov()) / (mPlayerOperationHelper.getViewMode().getMaxFov() - mPlayerOperationHelper.getViewMode().getMinFov()));
        } else if (mPlayerOperationHelper.getViewMode().getMaxDistance() != mPlayerOperationHelper.getViewMode().getMinDistance()) {
            value = (float) ((distance - mPlayerOperationHelper.getViewMode().getMinDistance()) / (mPlayerOperationHelper.getViewMode().getMaxDistance() - mPlayerOperationHelper.getViewMode().getMinDistance()));
        }
        // 限制范围[0,1]
        value = Math.max(0.f, Math.min(value, 1.f));
        sLogger.d("init view finder controller value: " + value);
        return value;
    }

    /**
     * 判断当前进度条位置时间点是否已经经过编辑
     *
     * @return
     */
    @Override
    public boolean isCurrentPositionFreeCaptured() {
        // A pivot counts only on an exact time match. Ranged records are half-open, so with start
        // 1000 and end 2000, time 2000 is not captured.
        long time = getSrcTimeByProgressBarTime(mView.getProgressBarTime());
        for (INewPlayerView.Record record : mPlayerOperationHelper.getRecordList()) {
            if (record.getType() == INewPlayerView.Record.Type.PIVOTPOINT) {
                if (time == record.getStartTime()) {
                    return true;
                }
            } else {
                if (time >= record.getStartTime() && time < record.getEndTime()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 滚动进度条，视频播放进度变化时会调用此方法
     */
    final void onVideoProgressChanged() {
        // Called on every progress tick. While recording, reaching mLimitPosition closes the
        // segment at the limit; before that, each tick adds a sample. Smart track samples use the
        // default fov and distance.
        long currentTime = getSrcTimeByProgressBarTime(mView.getProgressBarTime());
        if (mIsViewFindering) {
            if (currentTime >= mLimitPosition) {
                stopViewFinder(mLimitPosition);
                mView.setViewFinderEnable(false);
            } else {
                mPlayerOperationHelper.recordViewFinder(currentTime,
                        mView.getFov(),
                        mView.getDistance(),
                        mView.getGestureControllerQuaternion(),
                        mView.getHeadTrackerQuaternion());
            }

        } else if (mIsSmartTracking) {
            if (currentTime >= mLimitPosition) {
                stopSmartTrack(mLimitPosition);
                NewPlayerUmengAnalytics.PlaybackVideo_StopTrack("limitPosition");
            } else {
                mPlayerOperationHelper.recordSmartTrack(currentTime,
                        mPlayerOperationHelper.getViewMode().getDefaultFov(),
                        mPlayerOperationHelper.getViewMode().getDefaultDistance(),
                        mView.getGestureControllerQuaternion(),
                        false);
            }
        }
    }

    /**
     * 拉动尾值更新陀螺仪位置
     *
     * @param percent     拉动比例
     * @param resetOffset 是否重置偏移
     */
    private void updateOrientation(float percent, boolean resetOffset) {
        // Percent 1 is capped at 0.999.
        if (percent == 1) {
            percent = 0.999f;
        }
        double pitch = mView.getHeadTrackerPitch();
        double roll = mView.getHeadTrackerRoll();

        // A reset takes the tracker's current pitch and roll as the start and aims pitch at +90,
        // or -90 when it is negative; pitch 0 goes to +90. Roll is aimed at 0.
        if (resetOffset) {
            mCurrentPitch = pitch;
            mFirstPitch = pitch;
            mCurrentRoll = roll;
            mFirstRoll = roll;
            mLastPercent = mFirstPercent = 0;

            mTargetPitch = mCurrentPitch >= 0 ? 90 : -90;
            mTargetRoll = 0;
        } else {
            // If the percent moves back down, the start is re-anchored to the tracker's present
            // pitch and roll, so reversing the drag does not jump.
            if (percent < mLastPercent) {
                mFirstPitch = pitch;
                mFirstRoll = roll;
            }
            mLastPercent = percent;

            // Linear blend: start pitch 30, target 90 and percent 0.5 give 60. Only pitch reaches
            // the lock; roll is passed as 0.
            mCurrentPitch = mFirstPitch + (mTargetPitch - mFirstPitch) * percent;
            mCurrentRoll = mFirstRoll + (mTargetRoll - mFirstRoll) * percent;
        }
        mView.setHeadTrackerLockStatus(true, mCurrentPitch, 0);
    }

    @Override
    public void startSmartTrack() {
        // Uses the same limit rule as startViewFinder, but records with the view mode's default
        // fov and distance and only the gesture quaternion.
        mIsSmartTracking = true;
        long startTime = getSrcTimeByProgressBarTime(mView.getProgressBarTime());
        // limit limitPosition
        mLimitPosition = findLastRecordStartTime(startTime) - AUTO_STOP_LIMIT;
        mPlayerOperationHelper.startSmartTrack(startTime,
                mPlayerOperationHelper.getViewMode().getDefaultFov(),
                mPlayerOperationHelper.getViewMode().getDefaultDistance(),
                mView.getGestureControllerQuaternion());
        mView.startSmartTrack();

        NewPlayerServerAnalyticsUtils.setSmartTrackOperationStartTime();
    }

    @Override
    public void stopSmartTrack() {
        long stopTime = getSrcTimeByProgressBarTime(mView.getProgressBarTime());
        stopSmartTrack(stopTime);
    }

    private void stopSmartTrack(long stopTime) {
        // The flag is cleared first so no further samples are added, then the segment is closed at
        // the given time and the limit is reset.
        mIsSmartTracking = false;
        mPlayerOperationHelper.stopSmartTrack(stopTime,
                mPlayerOperationHelper.getViewMode().getDefaultFov(),
                mPlayerOperationHelper.getViewMode().getDefaultDistance(),
                mView.getGestureControllerQuaternion());
        mView.stopSmartTrack();
        mLimitPosition = 0;

        NewPlayerServerAnalyticsUtils.addSmartTrackOperation();
    }

    @Override
    public void makePoint() {
        // A pivot stores the current source time with default fov and distance, and it is shown
        // right away.
        long currentTime = getSrcTimeByProgressBarTime(mView.getProgressBarTime());
        INewPlayerView.Record pivotPoint = mPlayerOperationHelper.makePivotPoint(currentTime,
                mPlayerOperationHelper.getViewMode().getDefaultFov(),
                mPlayerOperationHelper.getViewMode().getDefaultDistance(),
                mView.getGestureControllerQuaternion(),
                mView.getHeadTrackerQuaternion());
        mView.showPoint(pivotPoint);

        NewPlayerServerAnalyticsUtils.addLookHereOperation();
    }

    @Override
    public PlayerProgressBar.IFreeCaptureListener getFreeCaptureListener() {
        // Each call returns a new listener. Every list it returns is a fresh copy whose records
        // have their points moved from source time into progress-bar time.
        return new PlayerProgressBar.IFreeCaptureListener() {
            @NonNull
            @Override
            public List<INewPlayerView.Record> getPivotRecordList() {
                List<INewPlayerView.Record> srcList = mPlayerOperationHelper.getRecordList(
                        INewPlayerView.Record.Type.PIVOTPOINT);
                List<INewPlayerView.Record> newList = new ArrayList<>();
                for (int i = 0; i < srcList.size(); i++) {
                    INewPlayerView.Record record = srcList.get(i);
                    newList.add(convert(record));
                }
                return newList;
            }

            @NonNull
            @Override
            public List<INewPlayerView.Record> getSmartTrackRecordList() {
                List<INewPlayerView.Record> srcList = mPlayerOperationHelper.getRecordList(
                        INewPlayerView.Record.Type.SMARTTRACK);
                List<INewPlayerView.Record> newList = new ArrayList<>();
                for (int i = 0; i < srcList.size(); i++) {
                    INewPlayerView.Record record = srcList.get(i);
                    newList.add(convert(record));
                }
                return newList;
            }

            @NonNull
            @Override
            public List<INewPlayerView.Record> getViewFinderRecordList() {
                // Saved view-finder records are merged with the segment still being recorded and
                // sorted, so the bar draws them in order.
                List<INewPlayerView.Record> srcList = mPlayerOperationHelper.getRecordList(
                        INewPlayerView.Record.Type.VIEWFINDER);

                if (srcList == null) {
                    srcList = mPlayerOperationHelper.getCurrentViewFinderList();
                } else if (mPlayerOperationHelper.getCurrentViewFinderList() != null
                        && !mPlayerOperationHelper.getCurrentViewFinderList().isEmpty()) {
                    srcList.addAll(mPlayerOperationHelper.getCurrentViewFinderList());
                }
                if (srcList != null && srcList.size() > 1) {
                    Collections.sort(srcList);
                }

                List<INewPlayerView.Record> newList = new ArrayList<>();
                for (int i = 0; i < srcList.size(); i++) {
                    INewPlayerView.Record record = srcList.get(i);
                    newList.add(convert(record));
                }
                return newList;
            }

            @Override
            public INewPlayerView.Record getCurrentSmartTrack() {
                INewPlayerView.Record currentSmartTrack = mPlayerOperationHelper.getCurrentSmartTrack();
                return convert(currentSmartTrack);
            }

            @Override
            public INewPlayerView.Record getCurrentViewFinder() {
                INewPlayerView.Record currentViewFinder = mPlayerOperationHelper.getCurrentViewFinder();
                return convert(currentViewFinder);
            }

            @Override
            public void onEnterPivotPoint(int id) {
                // Unknown ids show nothing; a matching pivot is shown in the view.
                INewPlayerView.Record record = getRecordById(id);
                if (record != null) {
                    mView.showPoint(record);
                }
            }

            @Override
            public void onLeavePivotPoint(int id) {
                mView.clearPoint();
            }

            @Override
            public void onFreeCaptureDeleteBtnClicked(int id) {
                // 删除自由视角：
                // 1.从operationHelper中删除该记录，2.如果当前在该记录点上时，删除该记录时，隐藏该记录点
                INewPlayerView.Record record = getRecordById(id);
                // The record is removed and logged to analytics. If its point is on screen it is
                // cleared, and the view angle resets in any case.
                mPlayerOperationHelper.removeRecord(record);

                NewPlayerServerAnalyticsUtils.addDeleteOperation(record);
                NewPlayerUmengAnalytics.PlaybackVideo_DeleteFC(record);

                if (mView.isCurrentPoint(record)) {
                    mView.clearPoint();
                }
                mView.resetViewAngle();
            }

            private INewPlayerView.Record convert(INewPlayerView.Record srcRecord) {
                // Pivots keep only their first point and ranged records only their first and last,
                // which is all the bar needs for drawing. Other types get an empty point list, and
                // the new record keeps the id, type and view mode name.
                if (srcRecord != null) {
                    List<StatePoint> pointList = new ArrayList<>();
                    switch (srcRecord.getType()) {
                        case PIVOTPOINT:
                            pointList.add(convert(srcRecord.getPointList().get(0)));
                            break;
                        case VIEWFINDER:
                        case SMARTTRACK:
                            pointList.add(convert(srcRecord.getPointList().get(0)));
                            pointList.add(convert(srcRecord.getPointList().get(srcRecord.getPointList().size() - 1)));
                            break;
                        default:
                            break;
                    }
                    return new INewPlayerView.Record(srcRecord.getId(), srcRecord.getType(), srcRecord.getViewModeName(), pointList);
                } else {
                    return null;
                }
            }

            /**
             * 图像时间转换成progressBar时间
             * @param srcPoint
             * @return
             */
            private StatePoint convert(StatePoint srcPoint) {
                if (srcPoint != null) {
                    // The point is cloned so the stored source-time points stay unchanged.
                    StatePoint newPoint = srcPoint.clone();
                    newPoint.setTime(getProgressBarTimeBySrcTime(srcPoint.getTime()));
                    return newPoint;
                } else {
                    return null;
                }
            }

            private INewPlayerView.Record getRecordById(int id) {
                // Linear search over all records by id; returns null if none matches.
                List<INewPlayerView.Record> recordList = mPlayerOperationHelper.getRecordList();
                for (int i = 0; i < recordList.size(); i++) {
                    INewPlayerView.Record record = recordList.get(i);
                    if (record.getId() == id) {
                        return record;
                    }
                }
                return null;
            }
        };
    }

//>==============================  图像源回调 ==========================================<

    @Override
    public void initProgressBar() {
        // The bar starts at the trim start converted to bar time. Free-capture controls and
        // thumbnails are hidden for works where free capture does not apply.
        mView.initPlayerProgressBar(getProgressBarTimeBySrcTime(getTrimStartInSrc()));
        if (!applyFreeCapture()) {
            mView.hideFreeCapture();
            mView.hideThumbnail();
        }
    }

    @Override
    protected void initPlayerView() {
        // Angle-based playback is turned on only when free capture applies.
        mView.setPlayWithAngle(applyFreeCapture());
    }

    @Override
    protected void onPlayClicked() {
        // After the base play handling the view angle resets, so playback starts from the default
        // view.
        super.onPlayClicked();
        mView.resetViewAngle();
    }

    /**
     * 只有有防抖才编辑自由视角
     *
     * @return
     */
    private boolean applyFreeCapture() {
        return mWork.isVideo() && mWork.isAntiShakeEnabled();
    }

    /**
     * 查找给定时间之后最近的编辑记录开始时间，用于做边界判断
     *
     * @param time
     * @return
     */
    private long findLastRecordStartTime(long time) {
        // Returns the first record in list order whose start is at or after time, so it gives the
        // next record only if the list is ordered by start. With no such record it falls back to
        // the trim end in source time.
        for (INewPlayerView.Record record :
                mPlayerOperationHelper.getRecordList()) {
            if (record != null && record.getStartTime() >= time) {
                return record.getStartTime();
            }
        }
        return getTrimEndInSrc();
    }

    //>========================= 监听回调 =========================<

    @Override
    public PlayerProgressBar.IListener getPlayerProgressBarListener() {
        return new BasePlayerProgressBarListener();
    }

    @Override
    public IPlayerView.IPlayerViewListener getBasePlayerViewListener() {
        return new BasePlayerViewListener() {
            @Override
            public void onVideoProgressChanged(long videoCurrentPosition, long videoDuration) {
                // After the base handling, each progress tick also drives recording through
                // onVideoProgressChanged.
                super.onVideoProgressChanged(videoCurrentPosition, videoDuration);
                PlayerPresenter.this.onVideoProgressChanged();
            }

            @Override
            public void onVideoPaused() {
                super.onVideoPaused();
                // The view calls are posted with runOnUiThread. The long-press menu replaces the
                // player menu only if a long-press position is stored.
                runOnUiThread(() -> {
                    mView.showPoint();
                    if (mView.getLongPressEventAxis() != null) {
                        mView.showLongPressMenu();
                        mView.hidePlayerMenu();
                    }
                });
            }

            @Override
            public void onRenderAfter() {
                super.onRenderAfter();
                // After each render the current point marker is shown again.
                runOnUiThread(() -> mView.showPoint());
            }
        };
    }

    @Override
    public BaseNewPlayerView.IBaseNewPlayerViewListener getBaseNewPlayerViewListener() {
        return new PlayerPagePresenterImpl.BaseNewPlayerViewListener() {
            @Override
            public void onComplete() {
                // The base completion runs first, then any active recording is closed.
                super.onComplete();
                PlayerPresenter.this.onPlayComplete();
            }
        };
    }

    //>===================== EventBus 事件回调 =======================<

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWorkDownloadProgressEvent(WorkDownloadProgressEvent event) {
        // Events are filtered by id and by the same work instance, so downloads of other works are
        // ignored.
        if (event.getEventId() == FrameworksAppConstants.Constants.EVENT_ID_WORK_DOWNLOAD_PROGRESS) {
            if (event.getWork() != mWork) {
                return;
            }
            int progress = event.getProgress();

            sLogger.v("mWork(video) download progress, url:" + Arrays.toString(mWork.getUrlsForPlay()) + ", progress is " + progress);
            mView.updatePlayerSettingPopupWindowCameraWorkDownloadStatus();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWorkDownloadResultEvent(WorkDownloadResultEvent event) {
        if (event.getEventId() == FrameworksAppConstants.Constants.EVENT_ID_WORK_DOWNLOAD_RESULT) {
            if (event.getWork() != mWork) {
                return;
            }
            int errorCode = event.getErrorCode();
            // Photos hide the loading view; videos refresh the download status. Either kind
            // replays the work on success and shows a failure toast otherwise.
            if (mWork.isPhoto()) {
                mView.hideLoading();
                if (errorCode == 0) {
                    playSource(mWork);
                } else {
                    mView.showToast(new InstaToast()
                            .setInfoText(R.string.player_download_from_camera_fail));
                }

            } else {
                if (errorCode == 0) {
                    mView.updatePlayerSettingPopupWindowCameraWorkDownloadStatus();
                    playSource(mWork);
                } else {
                    mView.showToast(new InstaToast()
                            .setInfoText(R.string.player_download_from_camera_fail));
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWorkValidChangeEvent(WorkValidChangeEvent event) {
        // The page closes only when a successful validity event for this work leaves it invalid.
        if (event.getEventId() == FrameworksAppConstants.Constants.EVENT_ID_WORK_VALID_CHANGE
                && event.getErrorCode() == 0) {
            if (mWork == event.getWork() && !mWork.isValid()) {
                mView.finish();
            }
        }
    }
}
