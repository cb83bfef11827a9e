/*
 * Holds the saved state of a player edit: version, records, background music settings, speed
 * sections, trim range, two boolean toggles, a view mode name and dashboard options. Gson reads
 * and writes it by reflection through PlayerSaveDataSerializer, so each field name is used as its
 * JSON key. Renaming a field therefore stops previously stored data from filling that field.
 */
package com.melsatra.insta360one2.player.newPlayer.data;

import com.melsatra.insta360.frameworks.ui.player.INewPlayerView;

import java.util.List;

/**
 * The mVersion field is checked by PlayerSaveDataSerializer.deserialize, where the value 2 makes
 * it derive mViewModeName from the old mScreenRatio entries before Gson fills this object.
 */
public class PlayerSaveData {

    //region 存储项
    private int mVersion;
    /**
     * Each record's Record.Type is written as its ordinal by RecordSerializer, so the order of
     * that enum's constants is part of the stored format.
     */
    private List<INewPlayerView.Record> mRecordList;
    private long mBgmOffset;
    private long mBgmDuration;
    private String mBgmUrl;
    private float mBgmWeight;
    private List<INewPlayerView.SpeedSection> mSpeedSectionList;
    private long mTrimStart;
    private long mTrimEnd;
    private boolean mMotionBlur;
    private boolean mDrifferOptimize;
    /**
     * Name of a ViewMode; for version 2 data it is not stored but added by matching the old screen
     * ratio pair against the serializer's view mode list.
     */
    private String mViewModeName;

    /**
     * Dashboard switches stay false when their keys are missing from the JSON, because Gson only
     * sets fields that appear in it.
     */
    private boolean mDashBoardSpeedOn;
    private boolean mDashBoardElevationOn;
    private boolean mDashBoardGradeOn;
    private boolean mDashBoardDirectionOn;
    private boolean mDashBoardDistanceOn;
    private boolean mDashBoardTrackOn;
    /**
     * Starts as METRIC, so data without this key reads back as METRIC; the value is stored as an
     * ordinal by UnitSystemSerializer, and an out-of-range number reads back as null instead.
     */
    private INewPlayerView.UnitSystem mDashBoardUnitSystem = INewPlayerView.UnitSystem.METRIC;
    //endregion

    public int getVersion() {
        return mVersion;
    }

    public void setVersion(int version) {
        mVersion = version;
    }

    public long getTrimStart() {
        return mTrimStart;
    }

    public void setTrimStart(long trimStart) {
        mTrimStart = trimStart;
    }

    public long getTrimEnd() {
        return mTrimEnd;
    }

    public void setTrimEnd(long trimEnd) {
        mTrimEnd = trimEnd;
    }

    public List<INewPlayerView.SpeedSection> getSpeedSectionList() {
        return mSpeedSectionList;
    }

    /**
     * Keeps the given list itself rather than a copy, so later changes made by the caller show up
     * in what gets serialized; the record list setter behaves the same way.
     */
    public void setSpeedSectionList(List<INewPlayerView.SpeedSection> speedSectionList) {
        mSpeedSectionList = speedSectionList;
    }

    public String getViewModeName() {
        return mViewModeName;
    }

    public void setViewModeName(String viewModeName) {
        mViewModeName = viewModeName;
    }

    public List<INewPlayerView.Record> getRecordList() {
        return mRecordList;
    }

    public void setRecordList(List<INewPlayerView.Record> recordList) {
        mRecordList = recordList;
    }

    public float getBgmWeight() {
        return mBgmWeight;
    }

    public void setBgmWeight(float bgmWeight) {
        mBgmWeight = bgmWeight;
    }

    public long getBgmOffset() {
        return mBgmOffset;
    }

    public void setBgmOffset(long bgmOffset) {
        mBgmOffset = bgmOffset;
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

    public boolean isMotionBlur() {
        return mMotionBlur;
    }

    public void setMotionBlur(boolean motionBlur) {
        mMotionBlur = motionBlur;
    }

    public boolean isDrifferOptimize() {
        return mDrifferOptimize;
    }

    public void setDrifferOptimize(boolean drifferOptimize) {
        mDrifferOptimize = drifferOptimize;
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

    public INewPlayerView.UnitSystem getDashBoardUnitSystem() {
        return mDashBoardUnitSystem;
    }

    public void setDashBoardUnitSystem(INewPlayerView.UnitSystem dashBoardUnitSystem) {
        mDashBoardUnitSystem = dashBoardUnitSystem;
    }
}
