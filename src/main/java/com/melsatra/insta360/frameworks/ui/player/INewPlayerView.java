/*
 * Declares a player view that plays a work together with a PlayerParams bundle, and the
 * serializable value types that bundle carries. PlayerParams groups keyframe Records, trim bounds,
 * a ViewMode, SpeedSections, background music settings and dashboard switches. Each group has a
 * contains...Data check that tells whether it holds usable values; the defaults of null, -1 and
 * the empty string all fail their checks. Records sort by the midpoint of their point times and
 * SpeedSections by start time. ViewMode keeps its FOV limits only in the form returned by
 * FovUtils.convertXFovToYFov for its width and height ratio.
 */
package com.melsatra.insta360.frameworks.ui.player;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.model.IWork;
import com.melsatra.insta360.frameworks.util.FovUtils;
import com.melsatra.insta360.playstate.PlayState;
import com.melsatra.insta360.playstate.StatePoint;

import java.io.Serializable;
import java.util.List;

public interface INewPlayerView extends IPlayerView {

    /**
     * Overload of IPlayerView.playWork that also hands over trims, speed sections, view mode,
     * music and dashboard settings.
     */
    void playWork(IWork work, PlayerParams playerParams);

    List<PlayState> getPlayStateList(IWork work);

    enum UnitSystem {
        BRITISH,        // 英制
        METRIC,         // 公制
    }

    /**
     * A typed, named list of StatePoints whose time span is read from its first and last point, so
     * the list is expected in time order.
     */
    class Record implements Comparable<Record>, Serializable {

        public enum Type {
            PIVOTPOINT, SMARTTRACK, VIEWFINDER;
        }

        /**
         * Returned as both start and end time when the point list is empty.
         */
        private static final long INVALID_TIME = -1;

        /**
         * 用于区分轨迹Record
         */
        private int mId;

        /**
         * PIVOTPOINT：键点<br>
         * SMARTTRACK：智能跟随<br>
         * VIEWFINDER：镜头推拉
         */
        private Type mType;

        /**
         * 观看模式名称
         */
        private String mViewModeName;

        private List<StatePoint> mPointList;

        public Record(Type type, String viewModeName, List<StatePoint> pointList) {
            // Takes its id from FrameworksApplication.getEventId(), so the application instance
            // must exist before a Record is built this way.
            this(FrameworksApplication.getInstance().getEventId(), type, viewModeName, pointList);
        }

        public Record(int id, Type type, String viewModeName, List<StatePoint> pointList) {
            mId = id;
            mType = type;
            mViewModeName = viewModeName;
            mPointList = pointList;
        }

        public int getId() {
            return mId;
        }

        public void setId(int id) {
            mId = id;
        }

        public Type getType() {
            return mType;
        }

        public void setType(Type type) {
            mType = type;
        }

        public String getViewModeName() {
            return mViewModeName;
        }

        public void setViewModeName(String viewModeName) {
            mViewModeName = viewModeName;
        }

        public List<StatePoint> getPointList() {
            return mPointList;
        }

        public void setPointList(List<StatePoint> pointList) {
            mPointList = pointList;
        }

        /**
         * Returns null for an empty list; the list itself must not be null or this throws
         * NullPointerException.
         */
        public StatePoint getFirstPoint() {
            return mPointList.size() > 0 ? mPointList.get(0) : null;
        }

        public StatePoint getLastPoint() {
            return mPointList.size() > 0 ? mPointList.get(mPointList.size() - 1) : null;
        }

        /**
         * @return the time at the start of the records, INVALID_TIME if records is empty
         */
        public long getStartTime() {
            StatePoint firstPoint = getFirstPoint();
            return null != firstPoint ? firstPoint.getTime() : INVALID_TIME;
        }

        /**
         * @return the time at the end of the records, INVALID_TIME if records is empty
         */
        public long getEndTime() {
            StatePoint lastPoint = getLastPoint();
            return null != lastPoint ? lastPoint.getTime() : INVALID_TIME;
        }

        /**
         * Integer midpoint of start and end; points at 1000 and 3000 give 2000, and an empty list
         * gives (-1 + -1) / 2 = -1.
         */
        public long getMiddleTime() {
            return (getStartTime() + getEndTime()) / 2;
        }

        /**
         * @return the duration of the records, 0 if records is empty
         */
        public long getDuration() {
            return getEndTime() - getStartTime();
        }

        @Override
        public int compareTo(@NonNull Record otherObj) {
            if (otherObj == null) {
                return 0;
            }
            // Orders by midpoint; midpoints 1000 and 4000 give -3000, so the first Record sorts
            // earlier.
            return (int) (getMiddleTime() - otherObj.getMiddleTime());
        }
    }

    /**
     * A time range played at a multiple of normal speed, ordered by its start time.
     */
    class SpeedSection implements Comparable<SpeedSection>, Serializable {
        /**
         * 开始时间
         */
        private long mStartTime;

        /**
         * 结束时间
         */
        private long mEndTime;

        /**
         * 加速倍数
         */
        private float mSpeed;

        public long getStartTime() {
            return mStartTime;
        }

        public void setStartTime(long startTime) {
            mStartTime = startTime;
        }

        public long getEndTime() {
            return mEndTime;
        }

        public void setEndTime(long endTime) {
            mEndTime = endTime;
        }

        public float getSpeed() {
            return mSpeed;
        }

        public String getSpeedText() {
            // Speeds above 1 are truncated to whole numbers, so 4 gives "4X" and 2.5 gives "2X".
            // Speeds of 1 or less show a rounded reciprocal, so 0.25 gives "1/4" and 1 gives
            // "1/1".
            return (mSpeed > 1 ? (((int) mSpeed) + "X") : ("1/" + Math.round(1 / mSpeed)));
        }

        public void setSpeed(float speed) {
            mSpeed = speed;
        }

        @Override
        public boolean equals(Object obj) {
            if (obj == null) {
                return false;
            }
            if (!(obj instanceof SpeedSection)) {
                return false;
            }
            SpeedSection obj2 = (SpeedSection) obj;
            // Two sections are equal only when both times and the exact float speed match.
            return (mStartTime == obj2.mStartTime)
                    && (mEndTime == obj2.mEndTime)
                    && (mSpeed == obj2.mSpeed);
        }

        @Override
        public int compareTo(@NonNull SpeedSection otherObj) {
            // Sorts by start time alone; sections with the same start compare as 0 whatever their
            // end or speed.
            return (int) (mStartTime - otherObj.mStartTime);
        }

        @Override
        public String toString() {
            return "[mStartTime: " + mStartTime
                    + "mEndTime: " + mEndTime
                    + "], mSpeed: " + mSpeed;
        }
    }

    class ViewMode implements Serializable {
        private String mViewModeName;
        private int mWidthRatio;
        private int mHeightRatio;
        private float mMinFov;
        private float mMaxFov;
        private float mDefaultFov;
        private float mMinDistance;
        private float mMaxDistance;
        private float mDefaultDistance;
        private int mVersion;

        /**
         * Distances are stored as given. The three FOVs are stored only after conversion with this
         * mode's own width and height ratio, so the getters return the converted values.
         */
        public ViewMode(String viewModeName, int widthRatio, int heightRatio, float minFov, float maxFov, float defaultFov, float minDistance, float maxDistance, float defaultDistance, int version) {
            mViewModeName = viewModeName;
            mWidthRatio = widthRatio;
            mHeightRatio = heightRatio;
            mMinFov = FovUtils.convertXFovToYFov(minFov, widthRatio, heightRatio);
            mMaxFov = FovUtils.convertXFovToYFov(maxFov, widthRatio, heightRatio);
            mDefaultFov = FovUtils.convertXFovToYFov(defaultFov, widthRatio, heightRatio);
            mMinDistance = minDistance;
            mMaxDistance = maxDistance;
            mDefaultDistance = defaultDistance;
            mVersion = version;
        }

        public String getViewModeName() {
            return mViewModeName;
        }

        /**
         * A new array is built on each call, so callers can change it without touching this mode.
         */
        public int[] getScreenRatio() {
            return new int[]{mWidthRatio, mHeightRatio};
        }

        public float getMinFov() {
            return mMinFov;
        }

        public float getMaxFov() {
            return mMaxFov;
        }

        public float getDefaultFov() {
            return mDefaultFov;
        }

        public float getMinDistance() {
            return mMinDistance;
        }

        public float getMaxDistance() {
            return mMaxDistance;
        }

        public float getDefaultDistance() {
            return mDefaultDistance;
        }

        public int getVersion() {
            return mVersion;
        }

        @Override
        public boolean equals(Object obj) {
            if (obj == null || !(obj instanceof ViewMode)) {
                return false;
            }
            ViewMode viewMode = (ViewMode) obj;
            // The name is compared first with equals, so this mode's name must be non-null.
            return mViewModeName.equals(viewMode.mViewModeName)
                    && (mWidthRatio == viewMode.mWidthRatio)
                    && (mHeightRatio == viewMode.mHeightRatio)
                    && (mMinFov == viewMode.mMinFov)
                    && (mMaxFov == viewMode.mMaxFov)
                    && (mDefaultFov == viewMode.mDefaultFov)
                    && (mMinDistance == viewMode.mMinDistance)
                    && (mMaxDistance == viewMode.mMaxDistance)
                    && (mDefaultDistance == viewMode.mDefaultDistance)
                    && (mVersion == viewMode.mVersion);
        }

        @Override
        public String toString() {
            // Leaves out the default FOV, the default distance and the version.
            return "viewModeName: " + mViewModeName + ", widthRatio: " + mWidthRatio + ", heightRatio: " + mHeightRatio + ", minFov: " + mMinFov + ", maxFov: " + mMaxFov + ", minDistance: " + mMinDistance + ", maxDistance: " + mMaxDistance;
        }
    }

    class PlayerParams implements Serializable {

        /**
         * Null means no keyframe records; see containsRecordListData.
         */
        private List<Record> mRecordList = null;

        /**
         * -1 marks an unset trim point; the contains checks below decide whether a value counts.
         */
        private long mTrimStart = -1L;
        private long mTrimEnd = -1L;

        private ViewMode mViewMode = null;

        private List<SpeedSection> mSpeedSectionList = null;

        /**
         * These defaults fail containsBgmData until a URL, a non-negative duration and offset, and
         * a weight in 0..1 are all set.
         */
        private String mBgmUrl = "";
        private long mBgmDuration = -1L;
        private long mBgmOffset = -1L;
        private float mBgmWeight = -1.0F;

        private boolean mMotionBlur = false;

        private boolean mDrifterOptimize = false;

        private boolean mDashBoardSpeedOn = false;
        private boolean mDashBoardElevationOn = false;
        private boolean mDashBoardDirectionOn = false;
        private boolean mDashBoardDistanceOn = false;
        private boolean mDashBoardGradeOn = false;
        private boolean mDashBoardTrackOn = false;
        /**
         * The unit system does not count toward containsDashBoardData; only the six switches above
         * do.
         */
        private UnitSystem mDashBoardUnitSystem = UnitSystem.METRIC;

        public boolean isMotionBlur() {
            return mMotionBlur;
        }

        public void setMotionBlur(boolean motionBlur) {
            mMotionBlur = motionBlur;
        }

        public List<Record> getRecordList() {
            return mRecordList;
        }

        public void setRecordList(List<Record> recordList) {
            mRecordList = recordList;
        }

        public boolean containsRecordListData() {
            // False for both a null list and an empty one.
            return (null != mRecordList && mRecordList.size() > 0);
        }

        public boolean isDrifterOptimize() {
            return mDrifterOptimize;
        }

        public void setDrifterOptimize(boolean drifterOptimize) {
            mDrifterOptimize = drifterOptimize;
        }

        public long getTrimStart() {
            return mTrimStart;
        }

        public void setTrimStart(long trimStart) {
            mTrimStart = trimStart;
        }

        public boolean containsTrimStartData() {
            // Only strictly positive values count, so a trim start of 0 is treated the same as no
            // trim at the start.
            return mTrimStart > 0;
        }

        public long getTrimEnd() {
            return mTrimEnd;
        }

        public void setTrimEnd(long trimEnd) {
            mTrimEnd = trimEnd;
        }

        public boolean containsTrimEndData() {
            // Needs a positive end after the start. With start -1 and end 5000 the result is true;
            // with start 6000 and end 5000 it is false.
            return mTrimEnd > 0
                    && mTrimEnd > mTrimStart;
        }

        public ViewMode getViewMode() {
            return mViewMode;
        }

        public void setViewMode(ViewMode viewMode) {
            mViewMode = viewMode;
        }

        public boolean containsViewModeData() {
            // Reads the ratio fields directly; a null mode or a zero or negative ratio means no
            // usable view mode.
            return mViewMode != null
                    && mViewMode.mWidthRatio > 0
                    && mViewMode.mHeightRatio > 0;
        }

        public List<SpeedSection> getSpeedSectionList() {
            return mSpeedSectionList;
        }

        public void setSpeedSectionList(List<SpeedSection> speedSectionList) {
            mSpeedSectionList = speedSectionList;
        }

        /**
         * True as soon as any section's speed differs exactly from defaultSpeed. With default 1
         * and speeds [1, 2] the result is true; a null list, an empty list or all speeds equal to
         * the default give false.
         */
        public boolean containsSpeedSectionListData(float defaultSpeed) {
            if (mSpeedSectionList == null) {
                return false;
            }
            for (SpeedSection speedSection : mSpeedSectionList) {
                if (speedSection.mSpeed != defaultSpeed) {
                    return true;
                }
            }
            return false;
        }

        public String getBgmUrl() {
            return mBgmUrl;
        }

        public void setBgmUrl(String bgmUrl) {
            mBgmUrl = bgmUrl;
        }

        public long getBgmDuration() {
            return mBgmDuration;
        }

        public void setBgmDuration(long bgmDuration) {
            mBgmDuration = bgmDuration;
        }

        public long getBgmOffset() {
            return mBgmOffset;
        }

        public void setBgmOffset(long bgmOffset) {
            mBgmOffset = bgmOffset;
        }

        public float getBgmWeight() {
            return mBgmWeight;
        }

        public void setBgmWeight(float bgmWeight) {
            mBgmWeight = bgmWeight;
        }

        public boolean containsBgmData() {
            // TextUtils.isEmpty treats a null URL as empty, so a null URL also fails this check.
            return !TextUtils.isEmpty(mBgmUrl)
                    && mBgmDuration >= 0
                    && mBgmOffset >= 0
                    && mBgmWeight >= 0
                    && mBgmWeight <= 1;
        }

        public boolean isDashBoardSpeedOn() {
            return mDashBoardSpeedOn;
        }

        public void setDashBoardSpeedOn(boolean dashBoardSpeedOn) {
            mDashBoardSpeedOn = dashBoardSpeedOn;
        }

        public boolean isDashBoardElevationOn() {
            return mDashBoardElevationOn;
        }

        public void setDashBoardElevationOn(boolean dashBoardElevationOn) {
            mDashBoardElevationOn = dashBoardElevationOn;
        }

        public boolean isDashBoardDirectionOn() {
            return mDashBoardDirectionOn;
        }

        public void setDashBoardDirectionOn(boolean dashBoardDirectionOn) {
            mDashBoardDirectionOn = dashBoardDirectionOn;
        }

        public boolean isDashBoardDistanceOn() {
            return mDashBoardDistanceOn;
        }

        public void setDashBoardDistanceOn(boolean dashBoardDistanceOn) {
            mDashBoardDistanceOn = dashBoardDistanceOn;
        }

        public boolean isDashBoardGradeOn() {
            return mDashBoardGradeOn;
        }

        public void setDashBoardGradeOn(boolean dashBoardGradeOn) {
            mDashBoardGradeOn = dashBoardGradeOn;
        }

        public boolean isDashBoardTrackOn() {
            return mDashBoardTrackOn;
        }

        public void setDashBoardTrackOn(boolean dashBoardTrackOn) {
            mDashBoardTrackOn = dashBoardTrackOn;
        }

        public UnitSystem getDashBoardUnitSystem() {
            return mDashBoardUnitSystem;
        }

        public void setDashBoardUnitSystem(UnitSystem dashBoardUnitSystem) {
            mDashBoardUnitSystem = dashBoardUnitSystem;
        }

        /**
         * True when at least one dashboard item is switched on.
         */
        public boolean containsDashBoardData() {
            return mDashBoardSpeedOn
                    || mDashBoardElevationOn
                    || mDashBoardDirectionOn
                    || mDashBoardDistanceOn
                    || mDashBoardGradeOn
                    || mDashBoardTrackOn;
        }
    }
}
