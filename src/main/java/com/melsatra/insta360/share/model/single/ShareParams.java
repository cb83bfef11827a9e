/*
 * Carries every setting and progress value of one share job in a single mutable, serializable
 * object. This covers the work itself, view geometry, export ratios, template animation, upload
 * target and result, cover, background music, trim and speed sections, stabilisation switches, GPS
 * dashboard overlays and resolution. Fields are public with no checks, so callers read and write
 * them directly. The fields mShareStep, mExportIndex and mUploadIndex let a job record where it
 * stands. clone gives a shallow copy and toString a log line.
 */
package com.melsatra.insta360.share.model.single;

import com.melsatra.extradata.protobuf.GpsData;
import com.melsatra.insta360.frameworks.model.IWork;
import com.melsatra.insta360.frameworks.ui.player.INewPlayerView;
import com.melsatra.insta360.playstate.PlayState;
import com.melsatra.insta360.share.IShareDependency;
import com.melsatra.insta360.share.model.network.result.struct.ApiCover;
import com.melsatra.insta360.share.model.network.upload.UploadItem;
import com.melsatra.insta360.share.model.network.upload.UploadStorage;
import com.melsatra.insta360.share.model.single.item.ShareItemSingle;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

import org.rajawali3d.math.Matrix4;
import org.rajawali3d.math.Quaternion;

public class ShareParams implements Serializable, Cloneable {

    public List<GpsData> mDashBoardGpsDataList;
    public long mDashBoardGpsStartTime;
    /**
     * Each dashboard overlay flag starts false until a caller sets it.
     */
    public boolean mDashBoardSpeedOn = false;
    public boolean mDashBoardElevationOn = false;
    public boolean mDashBoardDirectionOn = false;
    public boolean mDashBoardDistanceOn = false;
    public boolean mDashBoardGradeOn = false;
    public boolean mDashBoardTrackOn = false;
    /**
     * Dashboard units default to metric.
     */
    public INewPlayerView.UnitSystem mDashBoardUnitSystem = INewPlayerView.UnitSystem.METRIC;

    /**
     * Names the stages a share can be in, declared in this order; mShareStep holds the current
     * one.
     */
    public enum ShareStep {
        TO_REQUEST_UPLOAD_KEY, TO_CHECK_ALIYUN_SERVER, TO_EXPORT, TO_UPLOAD, TO_CREATE_POST, TO_CONVERT_FORMAT, TO_SHARE
    }

    public IWork mWork;
    public int mRatioWidth;
    public int mRatioHeight;
    public int mCreatePostRatioWidth;
    public int mCreatePostRatioHeight;
    public double mFov;
    public double mDistance;
    public Matrix4 mExtraMatrix;
    public TemplateAnimation.TemplateAnimationType mTemplateAnimationType;
    public boolean mUploadToInstaServer;
    public boolean mUploadToInstaServerOptionalAndFail;
    public ShareCoverParams mShareCoverParams;
    public boolean mIsPublic;
    public String mTitle;
    public Quaternion mQuaternion;
    public UploadStorage mUploadStorage;
    public UploadItem mUploadItem;
    public ApiCover mCover;
    public ShareItemSingle[] mShareItemSingles;
    public ShareStep mShareStep;
    /**
     * Both indices start at 0 and are changed only by callers, since nothing in this class writes
     * them.
     */
    public int mExportIndex;
    public int mUploadIndex;
    public String mTitle_cn;
    public String mTitle_en;
    public String mUrl;
    public String mThumbnailPath;
    public String mThumbnailUrl;
    public String mBgmUrl;
    public long mBgmOffset;
    public boolean mRollingShutterAntiShake;
    public boolean mIsDirectionalAntiShake;
    public List<PlayState> mStateList;
    public float mSweepTimeMs;
    public long mTrimStart;
    public long mTrimEnd;
    public List<INewPlayerView.SpeedSection> mSpeedSectionList;
    public float mBgmWeight;
    public long mDuration;
    public long mBgmDuration;
    public int mBiasTimeMs;
    public boolean mMotionBlur;
    public boolean mDrifferOptimize;
    public List<IShareDependency.GPSData> mGPSData;
    /**
     * Printed with Arrays.toString in toString, so its contents, not the array identity, appear in
     * logs.
     */
    public int[] mSelectedResolution;
    public float mDefaultSpeed;

    /**
     * Object.clone makes a shallow copy. Lists, arrays and referenced objects such as mWork,
     * mStateList and mSelectedResolution are shared, so changing an element through the copy
     * changes the original too. To keep the two apart, reassign a field on the copy instead.
     */
    @Override
    public ShareParams clone() {
        try {
            return (ShareParams) super.clone();
        } catch (CloneNotSupportedException e) {
            // Not reached in practice because the class implements Cloneable, but callers would
            // get null if it were.
            return null;
        }
    }

    @Override
    public String toString() {
        // Covers the main share fields but leaves out the dashboard fields, mSweepTimeMs,
        // mBiasTimeMs and mDefaultSpeed. Arrays go through Arrays.toString, and a null list or
        // array prints as null.
        return "ShareParams{" +
                "mWork=" + mWork +
                ", mRatioWidth=" + mRatioWidth +
                ", mRatioHeight=" + mRatioHeight +
                ", mCreatePostRatioWidth=" + mCreatePostRatioWidth +
                ", mCreatePostRatioHeight=" + mCreatePostRatioHeight +
                ", mFov=" + mFov +
                ", mDistance=" + mDistance +
                ", mExtraMatrix=" + mExtraMatrix +
                ", mTemplateAnimationType=" + mTemplateAnimationType +
                ", mUploadToInstaServer=" + mUploadToInstaServer +
                ", mUploadToInstaServerOptionalAndFail=" + mUploadToInstaServerOptionalAndFail +
                ", mShareCoverParams=" + mShareCoverParams +
                ", mIsPublic=" + mIsPublic +
                ", mTitle='" + mTitle + '\'' +
                ", mQuaternion=" + mQuaternion +
                ", mUploadStorage=" + mUploadStorage +
                ", mUploadItem=" + mUploadItem +
                ", mCover=" + mCover +
                ", mShareItemSingles=" + Arrays.toString(mShareItemSingles) +
                ", mShareStep=" + mShareStep +
                ", mExportIndex=" + mExportIndex +
                ", mUploadIndex=" + mUploadIndex +
                ", mTitle_cn='" + mTitle_cn + '\'' +
                ", mTitle_en='" + mTitle_en + '\'' +
                ", mUrl='" + mUrl + '\'' +
                ", mThumbnailPath='" + mThumbnailPath + '\'' +
                ", mThumbnailUrl='" + mThumbnailUrl + '\'' +
                ", mBgmUrl='" + mBgmUrl + '\'' +
                ", mBgmOffset=" + mBgmOffset +
                ", mRollingShutterAntiShake=" + mRollingShutterAntiShake +
                ", mIsDirectionalAntiShake=" + mIsDirectionalAntiShake +
                ", mStateList=" + mStateList +
                ", mTrimStart=" + mTrimStart +
                ", mTrimEnd=" + mTrimEnd +
                ", mSpeedSectionList=" + (mSpeedSectionList != null ? mSpeedSectionList.toString() : null) +
                ", mBgmWeight=" + mBgmWeight +
                ", mDuration=" + mDuration +
                ", mBgmDuration=" + mBgmDuration +
                ", mMotionBlur=" + mMotionBlur +
                ", mDrifterOptimize=" + mDrifferOptimize +
                ", mGPSData=" + mGPSData +
                ", mSelectedResolution=" + (mSelectedResolution != null ? Arrays.toString(mSelectedResolution) : null) +
                '}';
    }
}
