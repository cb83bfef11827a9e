/*
 * Keeps the editing state of one video in the player: motion blur, view mode, trim range, speed
 * sections, background music, camera records and dashboard switches. Motion blur, trim and music
 * each keep a committed value and a staged editing value, and the getters prefer the staged one
 * until save* commits it or abandon* drops it; speed sections use pending add and delete lists in
 * the same way. Viewfinder, smart-track and pivot-point records are merged into one list ordered
 * by time, and prepare() notifies the record-list listener after changes to records, view mode and
 * trim. setWork must come first, because it resets every cached value and reads the duration;
 * resumeRecord and saveRecord then load or store the whole state through RecordUtils.
 */
package com.melsatra.insta360one2.player.newPlayer;

import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.model.IWork;
import com.melsatra.insta360.frameworks.ui.player.INewPlayerView;
import com.melsatra.insta360.playstate.StatePoint;
import com.melsatra.insta360one2.app.One2Application;
import com.melsatra.insta360one2.player.newPlayer.data.PlayerSaveData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.rajawali3d.math.Quaternion;

public class PlayerOperationHelper {

    /**
     * Calls made in the wrong order in the start/update/stop sequences are logged through this
     * logger and ignored, not thrown.
     */
    private static final Logger sLogger = Logger.getLogger(PlayerOperationHelper.class);

    /**
     * saveRecord writes this number into every PlayerSaveData it builds.
     */
    private static final int PLAYER_SAVED_DATA_VERSION = 4;
    /**
     * Marks "no value" in the long fields and, as -1.0f, in the float weight fields. Getters that
     * see it fall back to a default, so a real value of -1 can't be stored.
     */
    private static final int INVALID_DATA = -1;

    /**
     * Reached through prepare(), which runs when a record is added or removed, and also when the
     * view mode or trim changes.
     */
    public interface IOnRecordListChangedListener {
        void onRecordListChanged();
    }

    /**
     * Notified after saveSpeedSection commits pending changes and after clearSpeedSectionList.
     */
    public interface IOnSpeedListChangedListener {
        void onSpeedSectionListChanged();
    }

    /**
     * setTrimStart notifies only the start callback and setTrimEnd only the end one; abandonTrim
     * and saveTrim notify both.
     */
    public interface IOnTrimChangedListener {
        void onTrimStartChanged();

        void onTrimEndChanged();
    }

    public interface IOnScreenRatioChangedListener {
        void onScreenRatioChanged();
    }

    public interface IOnBgmChangedListener {
        void onBgmChanged();
    }

    public interface IOnDashBoardChangedListener {
        void onDashBoardChanged();
    }

    /**
     * Every listener is optional, and each notification checks for null first.
     */
    private IOnRecordListChangedListener mOnRecordListChangedListener;
    private IOnSpeedListChangedListener mOnSpeedListChangedListener;
    private IOnTrimChangedListener mOnTrimChangedListener;
    private IOnScreenRatioChangedListener mOnScreenRatioChangedListener;
    private IOnBgmChangedListener mOnBgmChangedListener;
    private IOnDashBoardChangedListener mOnDashBoardChangedListener;

    // Data Cache
    private IWork mWork;

    /**
     * Filled in by setWork. getTrimEnd returns it when no trim end has been set.
     */
    private long mDurationInMs = INVALID_DATA; // 视频时长
    private boolean mMotionBlur = true; // 是否开启运动模糊
    /**
     * Boxed so that null can mean "no staged change"; isMotionBlur then falls back to mMotionBlur.
     */
    private Boolean mEditingMotionBlur = null;
    /**
     * Unlike the other settings this has no staged copy, so setDrifferOptimize writes the
     * committed value directly.
     */
    private boolean mDrifterOptimize = false;

    /**
     * Null means no mode has been chosen; getViewMode then works out a default from the work.
     */
    private INewPlayerView.ViewMode mViewMode; // 视频比例
    /**
     * Committed sections. saveSpeedSection sorts this list by SpeedSection's natural order after
     * each merge.
     */
    private List<INewPlayerView.SpeedSection> mSpeedSectionList = new ArrayList<>(); // 当前已经保存的变速点列表
    /**
     * Finished sections waiting for saveSpeedSection. deleteSpeedSection removes entries from this
     * list right away.
     */
    private List<INewPlayerView.SpeedSection> mCurrentSpeedSectionList = new ArrayList<>(); // 当前改变中的变速点列表
    /**
     * Committed sections marked by deleteSpeedSection. They are the same objects as in
     * mSpeedSectionList, so removeAll in saveSpeedSection can drop them.
     */
    private List<INewPlayerView.SpeedSection> mDeleteSpeedSectionList = new ArrayList<>(); // 当前将要删除的变速点列表
    /**
     * Not null only between startSpeedSection and stopSpeedSection.
     */
    private INewPlayerView.SpeedSection mCurrentSpeedSection; //当前正在记录的变速点
    /**
     * Each trim and music setting has a committed field and an "Editing" field. Setters write only
     * the Editing field, and getters return it when it is not INVALID_DATA.
     */
    private long mTrimStart = INVALID_DATA; // 截取起点
    private long mEditingTrimStart = INVALID_DATA;
    private long mTrimEnd = INVALID_DATA; // 截取终点
    private long mEditingTrimEnd = INVALID_DATA;
    private String mBgmUrl = null; // BGM资源链接
    private String mEditingBgmUrl = null;
    private float mBgmWeight = INVALID_DATA; // BGM占比
    private float mEditingBgmWeight = INVALID_DATA;
    private long mBgmOffset = INVALID_DATA; // BGM偏移量
    private long mEditingBgmOffset = INVALID_DATA;
    private long mBgmDuration = INVALID_DATA; // BGM时长
    private long mEditingBgmDuration = INVALID_DATA;

    /**
     * Holds a clone of the last quaternion stored by recordSmartTrack, so a sample with an equal
     * rotation can be skipped.
     */
    private Quaternion mLastGestureControllerQuaternionForSmartTrack = null; //用于过滤智能追踪中重复的点

    /**
     * Committed records of every type in one list, kept in time order by getInsertPosition and
     * written to disk by saveRecord.
     */
    private List<INewPlayerView.Record> mRecordList = new ArrayList<>(); //打点记录集合
    /**
     * Finished viewfinder records. They reach mRecordList only when saveViewFinder runs.
     */
    private List<INewPlayerView.Record> mCurrentViewFinderList = new ArrayList<>(); //当前自由构图记录集合
    private INewPlayerView.Record mCurrentViewFinder; //当前正在记录的自由构图
    private INewPlayerView.Record mCurrentSmartTrack; //当前正在记录的智能追踪

    // DashBoard
    private boolean mDashBoardSpeedOn;
    private boolean mDashBoardElevationOn;
    private boolean mDashBoardDirectionOn;
    private boolean mDashBoardDistanceOn;
    private boolean mDashBoardGradeOn;
    private boolean mDashBoardTrackOn;
    private INewPlayerView.UnitSystem mDashBoardUnitSystem;

    /**
     * Resets every cached value but keeps mWork and the listeners. The lists are replaced with new
     * instances, not cleared, so a list handed out earlier by a getter keeps its contents. The
     * unit system goes back to METRIC.
     */
    private void clearCache() {
        mDurationInMs = INVALID_DATA;
        mMotionBlur = true;
        mEditingMotionBlur = null;

        mViewMode = null;

        mSpeedSectionList = new ArrayList<>();
        mCurrentSpeedSectionList = new ArrayList<>();
        mDeleteSpeedSectionList = new ArrayList<>();
        mCurrentSpeedSection = null;

        mTrimStart = INVALID_DATA;
        mEditingTrimStart = INVALID_DATA;
        mTrimEnd = INVALID_DATA;
        mEditingTrimEnd = INVALID_DATA;

        mBgmUrl = null;
        mEditingBgmUrl = null;
        mBgmWeight = INVALID_DATA;
        mEditingBgmWeight = INVALID_DATA;
        mBgmOffset = INVALID_DATA;
        mEditingBgmOffset = INVALID_DATA;
        mBgmDuration = INVALID_DATA;
        mEditingBgmDuration = INVALID_DATA;

        mRecordList = new ArrayList<>();
        mCurrentViewFinder = null;
        mCurrentViewFinderList = new ArrayList<>();
        mCurrentSmartTrack = null;

        mDrifterOptimize = false;

        // DashBoard
        mDashBoardSpeedOn = false;
        mDashBoardElevationOn = false;
        mDashBoardDirectionOn = false;
        mDashBoardDistanceOn = false;
        mDashBoardGradeOn = false;
        mDashBoardTrackOn = false;
        mDashBoardUnitSystem = INewPlayerView.UnitSystem.METRIC;
    }

    /**
     * Clears the cache first so no edits from a previous work carry over. A null work gives a
     * duration of 0, so getTrimEnd then returns 0.
     */
    public void setWork(IWork work) {
        clearCache();

        mWork = work;

        mDurationInMs = mWork == null ? 0 : mWork.getDurationInMs();
    }

    /**
     * Clears the cached values and drops the record, trim, speed, screen ratio and music
     * listeners, so these no longer get callbacks.
     */
    public void destroy() {
        clearCache();

        mOnRecordListChangedListener = null;
        mOnTrimChangedListener = null;
        mOnSpeedListChangedListener = null;
        mOnScreenRatioChangedListener = null;
        mOnBgmChangedListener = null;
    }

    public void setOnRecordListChangedListener(IOnRecordListChangedListener onRecordListChangedListener) {
        mOnRecordListChangedListener = onRecordListChangedListener;
    }

    public void setOnSpeedListChangedListener(IOnSpeedListChangedListener onSpeedListChangedListener) {
        mOnSpeedListChangedListener = onSpeedListChangedListener;
    }

    public void setOnTrimChangedListener(IOnTrimChangedListener onTrimChangedListener) {
        mOnTrimChangedListener = onTrimChangedListener;
    }

    public void setOnScreenRatioChangedListener(IOnScreenRatioChangedListener onScreenRatioChangedListener) {
        mOnScreenRatioChangedListener = onScreenRatioChangedListener;
    }

    public void setOnBgmChangedListener(IOnBgmChangedListener onBgmChangedListener) {
        mOnBgmChangedListener = onBgmChangedListener;
    }

    public void setOnDashBoardChangedListener(IOnDashBoardChangedListener onDashboardChangedListener) {
        mOnDashBoardChangedListener = onDashboardChangedListener;
    }

    // 运动模糊
    public void setMotionBlur(boolean isOpen) {
        // Only stages the value: saveMotionBlur commits it, abandonMotionBlur drops it, and no
        // listener is notified.
        mEditingMotionBlur = isOpen;
    }

    public boolean isMotionBlur() {
        // For example, committed true with false staged returns false until the staged value is
        // saved or abandoned.
        return mEditingMotionBlur != null ? mEditingMotionBlur : mMotionBlur;
    }


    public boolean isDrifferOptimize() {
        return mDrifterOptimize;
    }

    public void setDrifferOptimize(boolean optimize) {
        mDrifterOptimize = optimize;
    }


    public boolean isMotionBlurEdited() {
        // The Boolean is unboxed for the comparison. Staging the same value as the committed one
        // does not count as an edit: committed true, then setMotionBlur(false) and
        // setMotionBlur(true), gives false here.
        return mEditingMotionBlur != null && mEditingMotionBlur != mMotionBlur;
    }

    public void abandonMotionBlur() {
        mEditingMotionBlur = null;
    }

    public void saveMotionBlur() {
        if (mEditingMotionBlur != null) {
            mMotionBlur = mEditingMotionBlur;
            mEditingMotionBlur = null;
        }
    }

    // 视频比例相关
    public void setViewMode(INewPlayerView.ViewMode viewMode) {
        // The record-list listener is notified through prepare() before the screen ratio listener.
        mViewMode = viewMode;

        prepare();

        if (mOnScreenRatioChangedListener != null) {
            mOnScreenRatioChangedListener.onScreenRatioChanged();
        }
    }

    public INewPlayerView.ViewMode getViewMode() {
        // Returns null only when there is neither a chosen mode nor a work. startViewFinder,
        // startSmartTrack, makePivotPoint and saveRecord call getViewModeName on the result.
        if (mViewMode == null) {
            return mWork != null ? ViewModeUtils.getDefaultViewMode(mWork) : null;
        } else {
            return mViewMode;
        }
    }

    // 变速点相关
    public void startSpeedSection(float speed, long time) {
        // Start and end both begin at time, so the section has zero length until
        // updateSpeedSection moves the end. A second start while one is open is logged, and the
        // first section is kept.
        if (mCurrentSpeedSection == null) {
            mCurrentSpeedSection = new INewPlayerView.SpeedSection();
            mCurrentSpeedSection.setSpeed(speed);
            mCurrentSpeedSection.setStartTime(time);
            mCurrentSpeedSection.setEndTime(time);

        } else {
            sLogger.e("startSpeedSection, but mCurrentSpeedSection is not null!!!");
        }
    }

    public void updateSpeedSection(long time) {
        if (mCurrentSpeedSection != null) {
            // The end may move before the start when the user scrubs backwards; stopSpeedSection
            // puts the two times back in order.
            mCurrentSpeedSection.setEndTime(time);
        } else {
            sLogger.e("updateSpeedSection, but mCurrentSpeedSection is null!!!");
        }
    }

    /**
     * With save false the open section is simply dropped. In every case mCurrentSpeedSection ends
     * up null, so a new start is allowed. A speed of 0 or below is rejected and not stored.
     */
    public void stopSpeedSection(boolean save) {
        if (save) {
            if (mCurrentSpeedSection == null) {
                sLogger.e("stopSpeedSection, but mCurrentSpeedSection is null!!!");

            } else if (mCurrentSpeedSection.getSpeed() <= 0) {
                sLogger.e("stopSpeedSection, but mCurrentSpeedSection is invalid!!!");

            } else {
                long time1 = mCurrentSpeedSection.getStartTime();
                long time2 = mCurrentSpeedSection.getEndTime();

                // Example: start 5000 with end updated to 2000 is stored as 2000 to 5000.
                if (time1 > time2) {
                    mCurrentSpeedSection.setStartTime(time2);
                    mCurrentSpeedSection.setEndTime(time1);
                }

                mCurrentSpeedSectionList.add(mCurrentSpeedSection);
            }
        }

        mCurrentSpeedSection = null;
    }

    public boolean isSpeedSectionEdited() {
        // Counts as edited when a section is still open or either pending list holds entries.
        return mCurrentSpeedSection != null || (mCurrentSpeedSectionList != null && !mCurrentSpeedSectionList.isEmpty()) || (mDeleteSpeedSectionList != null && !mDeleteSpeedSectionList.isEmpty());
    }

    public void saveSpeedSection() {
        // Closes an open section and keeps it, so a section still being recorded is not lost on
        // save.
        if (mCurrentSpeedSection != null) {
            stopSpeedSection(true);
        }

        // Returns before notifying when nothing is pending, so the listener fires only on a real
        // change.
        if ((mCurrentSpeedSectionList == null || mCurrentSpeedSectionList.isEmpty()) && (mDeleteSpeedSectionList == null || mDeleteSpeedSectionList.isEmpty())) {
            return;
        }

        // New sections are added before the marked ones are removed, and the sort afterwards keeps
        // the committed list in order no matter when each section was recorded.
        mSpeedSectionList.addAll(mCurrentSpeedSectionList);
        mSpeedSectionList.removeAll(mDeleteSpeedSectionList);
        mCurrentSpeedSectionList.clear();
        mDeleteSpeedSectionList.clear();

        Collections.sort(mSpeedSectionList);

        if (mOnSpeedListChangedListener != null) {
            mOnSpeedListChangedListener.onSpeedSectionListChanged();
        }
    }

    public void abandonSpeedSection() {
        // Drops the open section without storing it; the committed list is left unchanged.
        if (mCurrentSpeedSection != null) {
            stopSpeedSection(false);
        }

        mCurrentSpeedSectionList.clear();
        mDeleteSpeedSectionList.clear();
    }

    /**
     * Both bounds are inclusive: a committed section from 1000 to 3000 matches time 3000. Only the
     * first committed match is marked, and it disappears only when saveSpeedSection runs. The
     * first pending match is removed at once.
     */
    public void deleteSpeedSection(long time) {
        // 从已保存的变速点中标记删除
        if (mSpeedSectionList != null) {
            for (INewPlayerView.SpeedSection speedSection : mSpeedSectionList) {
                if (speedSection.getStartTime() <= time && speedSection.getEndTime() >= time) {
                    mDeleteSpeedSectionList.add(speedSection);
                    break;
                }
            }
        }

        // 从正在编辑的变速点中删除
        INewPlayerView.SpeedSection targetCurrentSpeedSection = null;
        if (mCurrentSpeedSectionList != null) {
            for (INewPlayerView.SpeedSection currentSpeedSection : mCurrentSpeedSectionList) {
                if (currentSpeedSection.getStartTime() <= time && currentSpeedSection.getEndTime() >= time) {
                    targetCurrentSpeedSection = currentSpeedSection;
                    break;
                }
            }
        }

        if (mCurrentSpeedSectionList != null && targetCurrentSpeedSection != null) {
            mCurrentSpeedSectionList.remove(targetCurrentSpeedSection);
        }
    }

    public INewPlayerView.SpeedSection getCurrentSpeedSection() {
        return mCurrentSpeedSection;
    }

    /**
     * Returns the live pending list, not a copy.
     */
    public List<INewPlayerView.SpeedSection> getCurrentSpeedSectionList() {
        return mCurrentSpeedSectionList;
    }

    public List<INewPlayerView.SpeedSection> getDeleteSpeedSectionList() {
        return mDeleteSpeedSectionList;
    }

    public List<INewPlayerView.SpeedSection> getSpeedSectionList() {
        return mSpeedSectionList;
    }

    /**
     * Clears the committed list at once without going through the pending lists, which stay as
     * they are.
     */
    public void clearSpeedSectionList() {
        mSpeedSectionList.clear();

        if (mOnSpeedListChangedListener != null) {
            mOnSpeedListChangedListener.onSpeedSectionListChanged();
        }
    }

    // 截取相关
    public long getTrimStart() {
        // The staged value wins, then the committed one, then 0 (the start of the video).
        if (mEditingTrimStart != INVALID_DATA) {
            return mEditingTrimStart;
        } else if (mTrimStart != INVALID_DATA) {
            return mTrimStart;
        } else {
            return 0;
        }
    }

    public void setTrimStart(long time) {
        // Any value is accepted; passing INVALID_DATA drops the staged start.
        mEditingTrimStart = time;
        if (mOnTrimChangedListener != null) {
            mOnTrimChangedListener.onTrimStartChanged();
        }

        prepare();
    }

    /**
     * A committed end of 0 or less counts as unset. For example, with a 60000 ms work and no trim
     * set, this returns 60000.
     */
    public long getTrimEnd() {
        if (mEditingTrimEnd != INVALID_DATA) {
            return mEditingTrimEnd;
        } else if (mTrimEnd != INVALID_DATA && mTrimEnd > 0) {
            return mTrimEnd;
        } else {
            return mDurationInMs;
        }
    }

    public void setTrimEnd(long time) {
        // An end of 0 or less is ignored, but the listener and prepare() still run.
        if (time > 0) {
            mEditingTrimEnd = time;
        }
        if (mOnTrimChangedListener != null) {
            mOnTrimChangedListener.onTrimEndChanged();
        }

        prepare();
    }

    public boolean isTrimEdited() {
        // && binds tighter than ||, so this reads as "start staged and different" or "end staged
        // and different".
        return mEditingTrimStart != INVALID_DATA && mEditingTrimStart != mTrimStart || mEditingTrimEnd != INVALID_DATA && mEditingTrimEnd != mTrimEnd;
    }

    public void abandonTrim() {
        mEditingTrimEnd = INVALID_DATA;
        mEditingTrimStart = INVALID_DATA;
        if (mOnTrimChangedListener != null) {
            mOnTrimChangedListener.onTrimStartChanged();
            mOnTrimChangedListener.onTrimEndChanged();
        }

        prepare();
    }

    /**
     * Both trim callbacks and prepare() run even when nothing was staged.
     */
    public void saveTrim() {
        if (mEditingTrimStart != INVALID_DATA) {
            mTrimStart = mEditingTrimStart;
            mEditingTrimStart = INVALID_DATA;
        }

        if (mEditingTrimEnd != INVALID_DATA) {
            mTrimEnd = mEditingTrimEnd;
            mEditingTrimEnd = INVALID_DATA;
        }

        if (mOnTrimChangedListener != null) {
            mOnTrimChangedListener.onTrimStartChanged();
            mOnTrimChangedListener.onTrimEndChanged();
        }

        prepare();
    }

    // BGM相关
    public String getBgmUrl() {
        // Returns an empty string, not null, when no music is set; saveRecord then writes that
        // empty string.
        if (mEditingBgmUrl != null) {
            return mEditingBgmUrl;
        } else if (mBgmUrl != null) {
            return mBgmUrl;
        } else {
            return "";
        }
    }

    /**
     * The four music setters only stage values. Listeners are notified only by saveBgm and
     * clearBgm.
     */
    public void setBgmUrl(String bgmUrl) {
        mEditingBgmUrl = bgmUrl;
    }

    public float getBgmWeight() {
        if (mEditingBgmWeight != INVALID_DATA) {
            return mEditingBgmWeight;
        } else if (mBgmWeight != INVALID_DATA) {
            return mBgmWeight;
        } else {
            // 0.5 is the weight used when neither a staged nor a committed value exists.
            return 0.5f;
        }
    }

    public void setBgmWeight(float bgmWeight) {
        mEditingBgmWeight = bgmWeight;
    }

    public long getBgmOffset() {
        if (mEditingBgmOffset != INVALID_DATA) {
            return mEditingBgmOffset;
        } else if (mBgmOffset != INVALID_DATA) {
            return mBgmOffset;
        } else {
            return 0;
        }
    }

    public void setBgmOffset(long bgmOffset) {
        mEditingBgmOffset = bgmOffset;
    }

    public long getBgmDuration() {
        if (mEditingBgmDuration != INVALID_DATA) {
            return mEditingBgmDuration;
        } else if (mBgmDuration != INVALID_DATA) {
            return mBgmDuration;
        } else {
            return 0;
        }
    }

    public void setBgmDuration(long bgmDuration) {
        mEditingBgmDuration = bgmDuration;
    }

    public boolean isBgmEdited() {
        // The URL is compared with equals, so staging the committed URL again is not an edit. The
        // weight is a float compared exactly.
        return mEditingBgmUrl != null && !mEditingBgmUrl.equals(mBgmUrl)
                || mEditingBgmWeight != INVALID_DATA && mEditingBgmWeight != mBgmWeight
                || mEditingBgmOffset != INVALID_DATA && mEditingBgmOffset != mBgmOffset
                || mEditingBgmDuration != INVALID_DATA && mEditingBgmDuration != mBgmDuration;
    }

    /**
     * Drops the staged music values without notifying any listener.
     */
    public void abandonBgm() {
        mEditingBgmUrl = null;
        mEditingBgmWeight = INVALID_DATA;
        mEditingBgmOffset = INVALID_DATA;
        mEditingBgmDuration = INVALID_DATA;
    }

    public void saveBgm() {
        if (mEditingBgmUrl != null) {
            mBgmUrl = mEditingBgmUrl;
            mEditingBgmUrl = null;
        }
        if (mEditingBgmWeight != INVALID_DATA) {
            mBgmWeight = mEditingBgmWeight;
            mEditingBgmWeight = INVALID_DATA;
        }
        if (mEditingBgmOffset != INVALID_DATA) {
            mBgmOffset = mEditingBgmOffset;
            mEditingBgmOffset = INVALID_DATA;
        }
        if (mEditingBgmDuration != INVALID_DATA) {
            mBgmDuration = mEditingBgmDuration;
            mEditingBgmDuration = INVALID_DATA;
        }

        // Notifies even if nothing was staged.
        if (mOnBgmChangedListener != null) {
            mOnBgmChangedListener.onBgmChanged();
        }
    }

    /**
     * Clears only the committed values. Staged values survive, so the getters still return them
     * until abandonBgm or saveBgm runs.
     */
    public void clearBgm() {
        mBgmUrl = null;
        mBgmWeight = INVALID_DATA;
        mBgmOffset = INVALID_DATA;
        mBgmDuration = INVALID_DATA;

        if (mOnBgmChangedListener != null) {
            mOnBgmChangedListener.onBgmChanged();
        }
    }

    // 自由构图相关
    public void startViewFinder(long time, double fov, double distance, Quaternion quaternion, Quaternion currentDeltaQuaternion) {
        // The record starts with a single point taken from the arguments. Calling this again while
        // a viewfinder is open replaces it, and the open one is never stored.
        List<StatePoint> pointList = new ArrayList<>();

        StatePoint point = createPoint(time, fov, distance, quaternion, currentDeltaQuaternion);
        pointList.add(point);
        // getViewMode() must not be null here; this holds whenever a work or a view mode is set.
        mCurrentViewFinder = new INewPlayerView.Record(INewPlayerView.Record.Type.VIEWFINDER, getViewMode().getViewModeName(), pointList);
    }

    public void recordViewFinder(long time, double fov, double distance, Quaternion quaternion, Quaternion currentDeltaQuaternion) {
        // Samples arriving before startViewFinder are ignored.
        if (mCurrentViewFinder == null || mCurrentViewFinder.getPointList() == null) {
            return;
        }

        StatePoint point = createPoint(time, fov, distance, quaternion, currentDeltaQuaternion);
        mCurrentViewFinder.getPointList().add(point);
    }

    /**
     * Adds the final point, then keeps the record only if Record reports a positive duration. A
     * kept record stays pending until saveViewFinder or abandonViewFinder.
     */
    public void stopViewFinder(long time, double fov, double distance, Quaternion quaternion, Quaternion currentDeltaQuaternion) {
        if (mCurrentViewFinder == null) {
            return;
        }

        recordViewFinder(time, fov, distance, quaternion, currentDeltaQuaternion);

        if (mCurrentViewFinder.getDuration() > 0) {
            mCurrentViewFinderList.add(mCurrentViewFinder);
        } else {
            sLogger.e("stopFreeCapture Error. End point is too small, " + "start = " + mCurrentViewFinder.getStartTime() + ", end = " + time);
        }

        mCurrentViewFinder = null;
    }

    public void saveViewFinder() {
        if (mCurrentViewFinderList == null && mCurrentViewFinderList.isEmpty()) {
            return;
        }

        // Each pending record goes through insertRecord, so the time ordering and duplicate check
        // apply, and prepare() runs once for each record inserted.
        for (INewPlayerView.Record freeCapture : mCurrentViewFinderList) {
            insertRecord(freeCapture);
        }

        mCurrentViewFinderList.clear();
        mCurrentViewFinder = null;
    }

    public void abandonViewFinder() {
        // Drops both the finished pending records and any open one; mRecordList is untouched.
        mCurrentViewFinderList.clear();
        mCurrentViewFinder = null;
    }

    public List<INewPlayerView.Record> getCurrentViewFinderList() {
        return mCurrentViewFinderList;
    }

    public INewPlayerView.Record getCurrentViewFinder() {
        return mCurrentViewFinder;
    }

    // 智能追踪相关
    public void startSmartTrack(long time, double fov, double distance, Quaternion quaternion) {
        // The record starts with an empty point list; the first point is then forced in with
        // alwaysRecord set to true, so the last-quaternion filter cannot skip it.
        mCurrentSmartTrack = new INewPlayerView.Record(INewPlayerView.Record.Type.SMARTTRACK,
                getViewMode().getViewModeName(), new ArrayList<>());
        recordSmartTrack(time, fov, distance, quaternion, true);
    }

    /**
     * When alwaysRecord is false, a sample whose quaternion equals the last stored one is skipped.
     * Callers must pass a non-null quaternion, because it is cloned.
     */
    public void recordSmartTrack(long time, double fov, double distance, Quaternion quaternion, boolean alwaysRecord) {
        if (mCurrentSmartTrack == null || mCurrentSmartTrack.getPointList() == null) {
            return;
        }

        // 过滤相同的点
        if (!alwaysRecord && mLastGestureControllerQuaternionForSmartTrack != null && mLastGestureControllerQuaternionForSmartTrack.equals(quaternion)) {
            return;
        }

        // A clone is kept, so later changes to the caller's Quaternion object can't affect the
        // comparison.
        mLastGestureControllerQuaternionForSmartTrack = quaternion.clone();

        // No delta is passed, so smart-track points use only the gesture rotation.
        StatePoint point = createPoint(time, fov, distance, quaternion, null);
        mCurrentSmartTrack.getPointList().add(point);
    }

    public void stopSmartTrack(long time, double fov, double distance, Quaternion quaternion) {
        if (mCurrentSmartTrack == null) {
            return;
        }

        // The end point is always recorded. Unlike viewfinder records, a smart track goes straight
        // into mRecordList with no pending stage.
        recordSmartTrack(time, fov, distance, quaternion, true);

        if (mCurrentSmartTrack.getDuration() > 0) {
            insertRecord(mCurrentSmartTrack);
        } else {
            sLogger.e("stopSmartTrack Error. End point is too small, " + "start = " + mCurrentSmartTrack.getStartTime() + ", end = " + time);
        }

        mCurrentSmartTrack = null;
        // Reset so the next track's first samples are not compared against this one.
        mLastGestureControllerQuaternionForSmartTrack = null;
    }

    public INewPlayerView.Record getCurrentSmartTrack() {
        return mCurrentSmartTrack;
    }

    // 绕点环视相关
    public INewPlayerView.Record makePivotPoint(long time, double fov, double distance, Quaternion gestureControllerQuaternion, Quaternion deltaQuaternion) {
        List<StatePoint> pointList = new ArrayList<>();

        StatePoint point = createPoint(time, fov, distance, gestureControllerQuaternion, deltaQuaternion);
        pointList.add(point);
        INewPlayerView.Record record = new INewPlayerView.Record(INewPlayerView.Record.Type.PIVOTPOINT, getViewMode().getViewModeName(), pointList);

        insertRecord(record);

        return record;
    }

    /**
     * Turns one camera sample into a StatePoint holding time, fov, distance and yaw/pitch/roll.
     * The rotation is quaternion times delta when both are given, or whichever one is not null.
     * With neither, a new default Quaternion is used.
     */
    private StatePoint createPoint(long time, double fov, double distance, Quaternion quaternion, Quaternion currentDeltaQuaternion) {
        StatePoint point = new StatePoint();
        point.setFov((float) fov);
        point.setDistance((float) distance);
        point.setTime(time);

        Quaternion newQuaternion;
        if (quaternion != null && currentDeltaQuaternion != null) {
            // Both are cloned before multiply, so the caller's quaternions are left unchanged.
            newQuaternion = quaternion.clone().multiply(currentDeltaQuaternion.clone());
        } else if (quaternion != null) {
            newQuaternion = quaternion;
        } else if (currentDeltaQuaternion != null) {
            newQuaternion = currentDeltaQuaternion;
        } else {
            newQuaternion = new Quaternion();
        }

        point.setYaw((float) newQuaternion.getYaw());
        point.setPitch((float) newQuaternion.getPitch());
        point.setRoll((float) newQuaternion.getRoll());

        return point;
    }

    /**
     * Ignores null and records already in the list (found by contains, using equals). prepare()
     * runs after each real insert.
     */
    private void insertRecord(INewPlayerView.Record record) {
        if (record == null) {
            return;
        }

        if (mRecordList.contains(record)) {
            return;
        }

        int insertPosition = getInsertPosition(record);

        mRecordList.add(insertPosition, record);

        prepare();
    }

    // 插在最后一个结束时间不晚于该记录开始时间的记录之后
    private int getInsertPosition(INewPlayerView.Record record) {
        int pos = 0;
        for (int j = mRecordList.size() - 1; j >= 0; j--) {
            int pointSize = mRecordList.get(j).getPointList().size();
            if (record.getPointList().get(0).getTime() >= mRecordList.get(j).getPointList().get(pointSize - 1).getTime()) {
                pos = j + 1;
                break;
            }
        }
        return pos;
    }

    /**
     * Does nothing when the list is empty or does not contain the record; otherwise removes it and
     * notifies through prepare().
     */
    public void removeRecord(INewPlayerView.Record record) {
        if (mRecordList == null || mRecordList.isEmpty()) {
            return;
        }

        if (record != null && mRecordList.contains(record)) {
            mRecordList.remove(record);

            prepare();
        }
    }

    /**
     * Notifies only the record-list listener. Record, view mode and trim changes all go through
     * here.
     */
    private void prepare() {
        if (mOnRecordListChangedListener != null) {
            mOnRecordListChangedListener.onRecordListChanged();
        }
    }

    /**
     * Returns the live list that saveRecord writes, not a copy.
     */
    public List<INewPlayerView.Record> getRecordList() {
        return mRecordList;
    }

    /**
     * Clears the list in place, so a list returned earlier by getRecordList() is emptied too.
     */
    public void clearRecordList() {
        mRecordList.clear();
        prepare();
    }

    /**
     * Returns a new list holding the records of one type, in timeline order. Changing this list
     * does not affect mRecordList, but the Record objects are shared.
     */
    public List<INewPlayerView.Record> getRecordList(INewPlayerView.Record.Type type) {
        List<INewPlayerView.Record> targetRecordList = new ArrayList<>();

        for (INewPlayerView.Record record : mRecordList) {
            if (record.getType() == type) {
                targetRecordList.add(record);
            }
        }

        return targetRecordList;
    }

    // DashBoard相关
    public boolean isDashBoardSpeedOn() {
        return mDashBoardSpeedOn;
    }

    /**
     * Each dashboard setter writes the value and notifies the listener right away, even when the
     * value did not change; there is no staged copy.
     */
    public void setDashBoardSpeedOn(boolean dashBoardSpeedOn) {
        mDashBoardSpeedOn = dashBoardSpeedOn;
        if (mOnDashBoardChangedListener != null) {
            mOnDashBoardChangedListener.onDashBoardChanged();
        }
    }

    public boolean isDashBoardElevationOn() {
        return mDashBoardElevationOn;
    }

    public void setDashBoardElevationOn(boolean dashBoardElevationOn) {
        mDashBoardElevationOn = dashBoardElevationOn;
        if (mOnDashBoardChangedListener != null) {
            mOnDashBoardChangedListener.onDashBoardChanged();
        }
    }

    public boolean isDashBoardDirectionOn() {
        return mDashBoardDirectionOn;
    }

    public void setDashBoardDirectionOn(boolean dashBoardDirectionOn) {
        mDashBoardDirectionOn = dashBoardDirectionOn;
        if (mOnDashBoardChangedListener != null) {
            mOnDashBoardChangedListener.onDashBoardChanged();
        }
    }

    public boolean isDashBoardDistanceOn() {
        return mDashBoardDistanceOn;
    }

    public void setDashBoardDistanceOn(boolean dashBoardDistanceOn) {
        mDashBoardDistanceOn = dashBoardDistanceOn;
        if (mOnDashBoardChangedListener != null) {
            mOnDashBoardChangedListener.onDashBoardChanged();
        }
    }

    public boolean isDashBoardGradeOn() {
        return mDashBoardGradeOn;
    }

    public void setDashBoardGradeOn(boolean dashBoardGradeOn) {
        mDashBoardGradeOn = dashBoardGradeOn;
        if (mOnDashBoardChangedListener != null) {
            mOnDashBoardChangedListener.onDashBoardChanged();
        }
    }

    public boolean isDashBoardTrackOn() {
        return mDashBoardTrackOn;
    }

    public void setDashBoardTrackOn(boolean dashBoardTrackOn) {
        mDashBoardTrackOn = dashBoardTrackOn;
        if (mOnDashBoardChangedListener != null) {
            mOnDashBoardChangedListener.onDashBoardChanged();
        }
    }

    public INewPlayerView.UnitSystem getDashBoardUnitSystem() {
        return mDashBoardUnitSystem;
    }

    public void setDashBoardUnitSystem(INewPlayerView.UnitSystem unitSystem) {
        mDashBoardUnitSystem = unitSystem;
        if (mOnDashBoardChangedListener != null) {
            mOnDashBoardChangedListener.onDashBoardChanged();
        }
    }

    /**
     * Only the six display switches count here; the unit system does not.
     */
    public boolean isDashBoardOn() {
        return mDashBoardSpeedOn || mDashBoardElevationOn || mDashBoardDirectionOn || mDashBoardDistanceOn || mDashBoardGradeOn || mDashBoardTrackOn;
    }

    /**
     * Turns off every display, resets the unit system to METRIC and notifies once.
     */
    public void clearDashBoard() {
        mDashBoardSpeedOn = false;
        mDashBoardElevationOn = false;
        mDashBoardDirectionOn = false;
        mDashBoardDistanceOn = false;
        mDashBoardGradeOn = false;
        mDashBoardTrackOn = false;
        mDashBoardUnitSystem = INewPlayerView.UnitSystem.METRIC;
        if (mOnDashBoardChangedListener != null) {
            mOnDashBoardChangedListener.onDashBoardChanged();
        }
    }

    // 存储打点记录
    public void saveRecord() {
        if (mWork == null) {
            sLogger.e("saveRecord but mWork is null! is mWork deleted?");
            return;
        }

        // Create PlayerSaveData
        PlayerSaveData playerSaveData = new PlayerSaveData();
        playerSaveData.setVersion(PLAYER_SAVED_DATA_VERSION);
        playerSaveData.setRecordList(mRecordList);
        playerSaveData.setTrimStart(getTrimStart());
        playerSaveData.setTrimEnd(getTrimEnd());
        playerSaveData.setSpeedSectionList(mSpeedSectionList);
        // getViewMode() is not null here, because a work is set and it supplies a default mode.
        playerSaveData.setViewModeName(getViewMode().getViewModeName());
        playerSaveData.setMotionBlur(isMotionBlur());
        playerSaveData.setBgmUrl(getBgmUrl());
        playerSaveData.setBgmOffset(getBgmOffset());
        playerSaveData.setBgmWeight(getBgmWeight());
        playerSaveData.setBgmDuration(getBgmDuration());
        playerSaveData.setDrifferOptimize(mDrifterOptimize);

        // DashBoard
        playerSaveData.setDashBoardSpeedOn(mDashBoardSpeedOn);
        playerSaveData.setDashBoardElevationOn(mDashBoardElevationOn);
        playerSaveData.setDashBoardDirectionOn(mDashBoardDirectionOn);
        playerSaveData.setDashBoardDistanceOn(mDashBoardDistanceOn);
        playerSaveData.setDashBoardGradeOn(mDashBoardGradeOn);
        playerSaveData.setDashBoardTrackOn(mDashBoardTrackOn);
        playerSaveData.setDashBoardUnitSystem(mDashBoardUnitSystem);


        RecordUtils.saveRecord(mWork, playerSaveData);
    }

    // GetRecord
    public void resumeRecord() {
        if (mWork == null) {
            sLogger.e("resumeRecord but mWork is null!");
            return;
        }

        PlayerSaveData resumeData = RecordUtils.resumeRecord(mWork);
        if (resumeData == null) {
            sLogger.d("Resumed PlayerSaveData is null!");
            return;
        }

        // Get PlayerSaveData
        mRecordList = resumeData.getRecordList();
        // The null check only guards the id loop; a null list is still stored as is.
        if (mRecordList != null) {
            for (INewPlayerView.Record record : mRecordList) {
                record.setId(One2Application.getInstance().getEventId()); // 设置ID
            }
        }

        mTrimStart = resumeData.getTrimStart();
        mTrimEnd = resumeData.getTrimEnd();
        mSpeedSectionList = resumeData.getSpeedSectionList();
        mViewMode = ViewModeUtils.getViewModeByName(resumeData.getViewModeName());
        mMotionBlur = resumeData.isMotionBlur();
        mBgmUrl = resumeData.getBgmUrl();

        mDrifterOptimize = resumeData.isDrifferOptimize();

        // DashBoard
        mDashBoardSpeedOn = resumeData.isDashBoardSpeedOn();
        mDashBoardElevationOn = resumeData.isDashBoardElevationOn();
        mDashBoardDirectionOn = resumeData.isDashBoardDirectionOn();
        mDashBoardDistanceOn = resumeData.isDashBoardDistanceOn();
        mDashBoardGradeOn = resumeData.isDashBoardGradeOn();
        mDashBoardTrackOn = resumeData.isDashBoardTrackOn();
        mDashBoardUnitSystem = resumeData.getDashBoardUnitSystem();

        // The music offset, weight and duration are read only when a URL was loaded. Otherwise
        // they keep their current values, which are INVALID_DATA after setWork.
        if (mBgmUrl != null) {
            mBgmOffset = resumeData.getBgmOffset();
            mBgmWeight = resumeData.getBgmWeight();
            mBgmDuration = resumeData.getBgmDuration();
        }

        // Only the record-list listener is notified. The trim, speed, music and dashboard
        // listeners are not called here.
        prepare();
    }

}
