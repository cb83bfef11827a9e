/*
 * Mutable set of public fields describing one export job: sources, output size and quality, video
 * timing, stabilisation, filters, dashboard overlays and file metadata. Callers fill in the fields
 * they need and pass the object to One2ExportManager.startExport. ThumbnailGenerator builds one
 * per thumbnail. mIsNeedGyro and mIsNeedStitch start true. Every other field starts at Java's
 * default of zero, false or null, so anything a caller leaves unset is exported with those values.
 */
package com.melsatra.insta360one2.export;

import android.view.animation.Interpolator;

import com.melsatra.extradata.Gps;
import com.melsatra.extradata.protobuf.GpsData;
import com.melsatra.insta360.arutils.utils.CropRect;
import com.melsatra.insta360.export.services.CaptureRequest;
import com.melsatra.insta360.frameworks.model.lutfilter.LutFilter;
import com.melsatra.insta360.frameworks.model.stylefilter.StyleFilter;
import com.melsatra.insta360.frameworks.ui.player.INewPlayerView;
import com.melsatra.insta360.playstate.PlayState;
import com.melsatra.insta360.sdk.render.renderer.animation.FrameAnimation.AnimationState;
import com.melsatra.insta360.sdk.render.renderer.model.sticker.StickerInfo;

import java.util.Arrays;
import java.util.List;

import org.rajawali3d.math.Matrix4;

public class ExportParams {

    // 导出的path和duration
    public String[] mSourcePath; // 要导出的文件路径
    /**
     * Source dimensions; ThumbnailGenerator copies them from the work's height and width.
     */
    public int mSourceHeight; // 要导出的高度
    public int mSourceWidth;
    public String mCachePath; // 临时文件路径
    public String mTargetPath; // 保存路径
    public int mHeight; // 输出视频的高度
    public int mWidth; // 输出视频的宽度
    public int mBitrate; // 输出视频的码率
    /**
     * ThumbnailGenerator sets this to false for time-lapse videos and leaves it true otherwise.
     */
    public boolean mIsNeedGyro = true; // 是否需要陀螺仪数据 视频图片均有效接口

    // 以下参数仅对视频有效
    public long mDuration; //  原视频的duration 当导出部分视频时的duration
    public boolean mHasOffset;
    /**
     * Thumbnails always set mFov to 100.0 and mDistance to 1044.0, whatever the source type.
     */
    public double mFov; // VR视频的fov
    public double mDistance; // VR视频的distance

    public long mTrimStart; // 修剪视频时的开始位置
    public long mTrimEnd; // 修剪视频时的结束位置
    public List<PlayState> mStateList; // 所有测光数据
    public List<INewPlayerView.SpeedSection> mSpeedSectionList; //变速区间数据
    /**
     * Thumbnails fill this from the work's duration in milliseconds.
     */
    public long mOriginDuration; // 变速前视频长度
    /**
     * Stored as a float position; every thumbnail uses 0.5f.
     */
    public float mSeekPosition;

    /**
     * Thumbnails fill both only when the work uses customized rolling-shutter parameters.
     * mBiasTimeMs is the gyro timestamp truncated to int; otherwise both stay 0.
     */
    public int mBiasTimeMs; // 防抖偏差时间
    public float mSweepTimeMs;// 防抖时间

    //运动模糊参数
    public boolean mMotionBlur;

    public float mDefaultSpeed;

    public boolean mInputGyroBySegment;
    public long mBgmDuration;
    public long mBgmOffset;

    /**
     * Kept as text, not a number; thumbnails copy the work's play offset string unchanged.
     */
    public String mOffset;

    public boolean mDrifterOptimize;

    public boolean mWaterProofOptimize;

    public StickerInfo mStickerInfo;

    /**
     * Two independent fractional frame-rate flags, each printed by toString.
     */
    public boolean mExportFps29P97;
    public boolean mExportFps23p98;

    public boolean mIsDirectionalAntiShake;


    // 仪表盘相关参数
    public boolean mDashBoardSpeedOn;// 是否生成车速码表
    public boolean mDashBoardElevationOn;// 是否生成海拔码表
    public boolean mDashBoardDirectionOn;// 是否生成罗盘码表
    public boolean mDashBoardDistanceOn;// 是否生成总距离码表
    public boolean mDashBoardGradeOn;// 是否生成坡度码表
    public boolean mDashBoardTrackOn;// 是否生成轨迹线码表
    public INewPlayerView.UnitSystem mDashBoardUnitSystem;// 使用的单位制,英制为UnitSystem.IMPERIAL，公制为UnitSystem.METRIC
    public List<GpsData> mDashBoardGpsDataList; //gps数据，GpsData类中的数据皆为原始数据
    public long mDashBoardGpsStartTime;//gps数据对应视频开始时的时间，单位ms 即视频拍摄时间戳

    /**
     * For thumbnails, mPreMatrix is the work's Euler matrix and mPostMatrix is either identity or
     * the work's gyro auto matrix. mExtraMatrix is left null there.
     */
    public Matrix4 mPreMatrix;
    public Matrix4 mPostMatrix;
    public Matrix4 mExtraMatrix;
    public LutFilter mLutFilter;
    public StyleFilter mStyleFilter;
    public int mBeautyFilterLevel; // 美化滤镜
    public boolean mIsRemovePurple;

    public int mFps; // Fps of output video
    /**
     * Thumbnails request 100.
     */
    public int mQuality;
    public boolean mNeedWatermark;
    public boolean mNeedFragmentFormat;
    public boolean mNeedPanoInfo;
    public String mMake; // make of the phone device
    public String mModel; // model of the phone device
    public String mCreationTime;
    public Gps mGps;

    /**
     * Numeric projection code. ThumbnailGenerator uses one value for video thumbnails and another
     * for photo thumbnails.
     */
    public int mImageModeType;    // 图片投影格式

    // 以下两参数仅对动态全景搓片有效
    public AnimationState[] mTemplateAnimationStates;
    public Interpolator[] mTemplateInterpolators;

    /**
     * Still filled into toString output even though deprecated.
     */
    @Deprecated
    public List<CaptureRequest.CaptureItem> mCaptureItems;
    @Deprecated
    public List<AnimationState> mAnimationStates;

    public CropRect mCropRect;

    public String mBgmUrl;
    public float mBgmWeight;
    public boolean mRollingShutterAntiShake;

    // 是否需要拼接
    public boolean mIsNeedStitch = true;

    //源目标类型
    public ExportType mExportType;


    /**
     * ThumbnailGenerator uses VIDEO_THUMB for sources ending in insv or mp4 and PANO_PHOTO for
     * everything else.
     */
    public enum ExportType {
        PANO_PHOTO,
        TEMPLATE_ANIMATION,
        UNPANO,
        BULLET_TIME,
        CAPTURE_PANO_VIDEO,
        FIX_FRAME,
        VIDEO_THUMB
    }

    @Override
    public String toString() {
        // Single-line dump for logs. Arrays go through Arrays.toString so their items print, and a
        // null list or array prints as null. mSeekPosition, mBiasTimeMs, mSweepTimeMs and
        // mBgmDuration are not part of the output.
        return "ExportParams{" +
                "mExportType=" + mExportType +
                ", mSourcePath='" + Arrays.toString(mSourcePath) + '\'' +
                ", mSourceHeight='" + mSourceHeight + "'" +
                ", mSourceWidth='" + mSourceWidth + "'" +
                ", mCachePath='" + mCachePath + "'" +
                ", mTargetPath='" + mTargetPath + '\'' +
                ", mHeight='" + mHeight + '\'' +
                ", mWidth='" + mWidth + '\'' +
                ", mBitrate='" + mBitrate + '\'' +
                ", mDuration=" + mDuration +
                ", mHasOffset=" + mHasOffset +
                ", mFov=" + mFov +
                ", mDistance=" + mDistance +
                ", mPreMatrix=" + mPreMatrix +
                ", mPostMatrix=" + mPostMatrix +
                ", mExtraMatrix=" + mExtraMatrix +
                ", mLutFilter=" + mLutFilter +
                ", mStyleFilter=" + mStyleFilter +
                ", mBeautyFilterLevel=" + mBeautyFilterLevel +
                ", mIsRemovePurple=" + mIsRemovePurple +
                ", mStickerInfo=" + mStickerInfo +
                ", mFps=" + mFps +
                ", mQuality=" + mQuality +
                ", mNeedWatermark=" + mNeedWatermark +
                ", mNeedFragmentFormat=" + mNeedFragmentFormat +
                ", mNeedPanoInfo=" + mNeedPanoInfo +
                ", mMake='" + mMake + '\'' +
                ", mModel='" + mModel + '\'' +
                ", mGps=" + mGps +
                ", mCreationTime='" + mCreationTime + '\'' +
                ", mImageModeType=" + mImageModeType +
                ", mTemplateAnimationStates=" + Arrays.toString(mTemplateAnimationStates) +
                ", mTemplateInterpolators=" + Arrays.toString(mTemplateInterpolators) +
                ", mCaptureItems=" + mCaptureItems +
                ", mAnimationStates=" + mAnimationStates +
                ", mCropRect=" + mCropRect +
                ", mBgmUrl='" + mBgmUrl + '\'' +
                ", mBgmOffset=" + mBgmOffset +
                ", mBgmWeight=" + mBgmWeight +
                ", mRollingShutterAntiShake=" + mRollingShutterAntiShake +
                ", mIsDirectionalAntiShake=" + mIsDirectionalAntiShake +
                ", mStateList=" + mStateList +
                ", mTrimStart=" + mTrimStart +
                ", mTrimEnd=" + mTrimEnd +
                ", mSpeedSectionList=" + (mSpeedSectionList != null ? mSpeedSectionList.toString() : null) +
                ", mOriginDuration=" + mOriginDuration +
                ", mIsNeedGyro=" + mIsNeedGyro +
                ", mIsNeedStitch=" + mIsNeedStitch +
                ", mDefaultSpeed=" + mDefaultSpeed +
                ", mMotionBlur=" + mMotionBlur +
                ", mDrifterOptimize=" + mDrifterOptimize +
                ", mWaterProofOptimize=" + mWaterProofOptimize +
                ", mOffset=" + mOffset +
                ", mExportFps29P97=" + mExportFps29P97 +
                ", mInputGyroBySegment=" + mInputGyroBySegment +
                ", mDashBoardSpeedOn=" + mDashBoardSpeedOn +
                ", mDashBoardElevationOn=" + mDashBoardElevationOn +
                ", mDashBoardDirectionOn=" + mDashBoardDirectionOn +
                ", mDashBoardDistanceOn=" + mDashBoardDistanceOn +
                ", mDashBoardGradeOn=" + mDashBoardGradeOn +
                ", mDashBoardTrackOn=" + mDashBoardTrackOn +
                ", mDashBoardUnitSystem=" + mDashBoardUnitSystem +
                ", mDashBoardGpsDataList=" + mDashBoardGpsDataList +
                ", mDashBoardGpsStartTime=" + mDashBoardGpsStartTime +
                ", mExportFps23p98=" + mExportFps23p98 +
                '}';
    }

}
