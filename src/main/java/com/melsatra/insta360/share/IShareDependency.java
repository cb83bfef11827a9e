/*
 * Defines the services the share module asks the host app for: building player views, running and
 * cancelling exports, sharing links, mini programs and files under an appId, authorising, logging
 * in, and reading user, camera and region settings. The nested classes are public-field parameter
 * holders that a caller fills before passing them to the matching method, such as ShareLinkParams
 * to shareAsLink and ExportParams to startExport. The nested listener interfaces carry results
 * back. Share.init stores one implementation and Share.getShareDependency returns it. Export calls
 * are keyed by an int taskId and share calls by an appId string, and later stop, status and
 * callback calls repeat the same key.
 */
package com.melsatra.insta360.share;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.view.animation.Interpolator;

import com.melsatra.extradata.Gps;
import com.melsatra.extradata.protobuf.GpsData;
import com.melsatra.insta360.frameworks.IDependency;
import com.melsatra.insta360.frameworks.model.IWork;
import com.melsatra.insta360.frameworks.model.lutfilter.LutFilter;
import com.melsatra.insta360.frameworks.model.stylefilter.StyleFilter;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.ui.player.INewPlayerView;
import com.melsatra.insta360.frameworks.ui.player.IPlayerView;
import com.melsatra.insta360.playstate.PlayState;
import com.melsatra.insta360.sdk.render.renderer.animation.FrameAnimation.AnimationState;
import com.melsatra.insta360.sdk.render.renderer.model.sticker.StickerInfo;
import com.melsatra.insta360.sdk.render.renderer.strategy.IRenderEffectStrategy;

import java.util.Arrays;
import java.util.List;

import org.rajawali3d.math.Matrix4;
import org.rajawali3d.math.Quaternion;

public interface IShareDependency extends IDependency {

    /**
     * Value type returned by getConnectMethod; the implementation picks one of these four values.
     */
    enum ConnectMethod {
        NONE, WIFI_AP, WIFI_P2P, ADAPTER;
    }

    /**
     * Key passed to getWebLink, which maps each value to a URL string.
     */
    enum WebLink {
        ABOUT_UPLOAD_TO_SERVER,
        ABOUT_DAILY_RECOMMEND
    }

    /**
     * Filled by the caller and passed to shareAsLink; the fields have no defaults beyond Java's,
     * so unset strings stay null.
     */
    class ShareLinkParams {

        /**
         * The only values this class defines for mShareTo; nothing here checks that mShareTo holds
         * one of them.
         */
        public static final int SHARE_TO_WECHAT   = 0;
        public static final int SHARE_TO_MOMENTS  = 1;

        public int mShareTo;
        public String mTitle;
        public String mText;
        public String mThumbnailUrl;
        public String mThumbnailPath;
        public String mUrl;
    }

    /**
     * Parameter holder for shareAsMiniProgram; unlike ShareLinkParams it declares no constants for
     * mShareTo, so its values come from the caller.
     */
    class ShareMiniProgramParams {

        public int mShareTo;
        public String mDes;
        public String mTitle;
        public String mThumbnailUrl;
        public String mThumbnailPath;
        public String mPostId;
    }

    /**
     * One GPS sample in the module's own form; convertGPSData builds a list of these from protobuf
     * GpsData, and lists of it travel in ShareResourcesParams.mGPSData and ILoadGpsDataListener.
     */
    class GPSData {

        public double mGeoidUndulation;
        public double mGroundCrouse;
        public double mGroundSpeed;
        public double mLatitude;
        public double mLongitude;
        public long mUTCTime;
    }

    /**
     * Passed to shareAsResources; the file can be given both as a path and as a Uri, and a single
     * latitude/longitude pair is carried beside the full mGPSData track.
     */
    class ShareResourcesParams {

        public String mFilePath;
        public Uri mFileUri;
        public String mTitle;
        public boolean mIsPhoto;
        public boolean mIsPanorama;
        public List<GPSData> mGPSData;
        public Quaternion mQuaternion;
        public int mWidth;
        public int mHeight;
        public long mCaptureTime;
        public double mLatitude;
        public double mLongitude;
        public boolean mAllowUseAsRecommended;
    }

    /**
     * One of the inputs to getExportModeType, which combines it with the work, a ShareItemType and
     * the pano-info flag to give an int mode.
     */
    enum ExportModeType {
        TEMPLATE_ANIMATION,
        PANORAMA360,
        LITTLE_STAR,
        PANORAMA360_CAPTURE,
        FIX_FRAME,
        NORMAL,
        BULLET_TIME,
        VR180_SNAPSHOT,
        VR180_MIRROR,
        VR180_90_PLANAR,
        VR180_VIDEO,
        ;
    }

    /**
     * Second selector passed to getExportModeType alongside ExportModeType.
     */
    enum ShareItemType {
        ShareItemSingleOriginal, // 单张分享，分享的是原片全景图像。
        ShareItemSingleThumbnail2d, // 单张分享，分享的是经过处理的2d图像。
        ShareItemSingleVideoFrame, // 单张分享，分享的是视频的3d控制帧。
        ShareItemSingleCover, // 单张分享，分享的是原片的封面。
        ShareItemAlbumOriginal, // 合辑分享，分享的是原片(图片，视频)。
        ShareItemSingleThumbnailSquare, // 单张分享，分享的是经过处理的2d正方形图像。
        ShareItemAlbumThumbnailSquare, // 合辑分享，分享的是经过处理的正方形图像。
        ShareItemSingleThumbnailCircle, // 单张分享，分享的是经过处理的圆角图像。
        ShareItemAlbumThumbnailCircle, // 合辑分享，分享的是经过处理的圆角图像。
    }

    /**
     * Public-field holder handed to startExport with a taskId; with no constructor, numbers start
     * at 0, booleans at false and references at null until the caller sets them.
     */
    class ExportParams {

        public enum ExportType {
            PANO_PHOTO,
            VIDEO_THUMB,
            TEMPLATE_ANIMATION,
            UNPANO,
            CAPTURE_PANO_VIDEO,
            BULLET_TIME,
            FIX_FRAME,
            VR180_SNAPSHOT,
            VR180_MIRROR,
            VR180_90_PLANAR,
            VR180_VIDEO,
        }

        /**
         * Builds a one-line dump for logging; arrays go through Arrays.toString so their contents
         * print, and that call prints "null" for a null array. mBgmDuration,
         * mDashBoardGpsDataList, mDashBoardGpsStartTime, mOriginDuration, mSweepTimeMs and
         * mBiasTimeMs are not printed, so any new field must be added here by hand.
         */
        @Override
        public String toString() {
            return "ExportParams{" +
                    "mExportType=" + mExportType +
                    ", mSourcePath='" + Arrays.toString(mSourcePath) + '\'' +
                    ", mSourceHeight=" + mSourceHeight +
                    ", mSourceWidth=" + mSourceWidth +
                    ", mTargetPath='" + mTargetPath + '\'' +
                    ", mHeight=" + mHeight +
                    ", mWidth=" + mWidth +
                    ", mBitrate=" + mBitrate +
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
                    ", mBgmUrl='" + mBgmUrl + '\'' +
                    ", mBgmOffset=" + mBgmOffset +
                    ", mBgmWeight=" + mBgmWeight +
                    ", mRollingShutterAntiShake=" + mRollingShutterAntiShake +
                    ", mIsDirectionalAntiShake=" + mIsDirectionalAntiShake +
                    ", mStateList=" + mStateList +
                    ", mTrimStart=" + mTrimStart +
                    ", mTrimEnd=" + mTrimEnd +
                    ", mSpeedSectionList=" + (mSpeedSectionList != null ? mSpeedSectionList.toString() : null) +
                    ", mSeekPosition=" + mSeekPosition +
                    ", mDefaultSpeed=" + mDefaultSpeed +
                    ", mMotionBlur=" + mMotionBlur +
                    ", mDrifterOptimize=" + mDrifterOptimize +
                    ", mWaterProofOptimize=" + mWaterProofOptimize +
                    ", mExportFps29P97=" + mExportFps29P97 +
                    ", mInputGyroBySegment=" + mInputGyroBySegment +
                    ", mIsOutput3D=" + mIsOutput3D +
                    ", mIsLeftRight3D=" + mIsLeftRight3D +
                    ", mDashBoardSpeedOn=" + mDashBoardSpeedOn +
                    ", mDashBoardElevationOn=" + mDashBoardElevationOn +
                    ", mDashBoardDirectionOn=" + mDashBoardDirectionOn +
                    ", mDashBoardDistanceOn=" + mDashBoardDistanceOn +
                    ", mDashBoardGradeOn=" + mDashBoardGradeOn +
                    ", mDashBoardTrackOn=" + mDashBoardTrackOn +
                    ", mDashBoardUnitSystem=" + mDashBoardUnitSystem +
                    ", mCachePath=" + mCachePath +
                    ", mExportFps23p98=" + mExportFps23p98 +
                    '}';
        }

        public ExportType mExportType;

        /**
         * 源数据地址
         */
        public String[] mSourcePath;
        /**
         * Size of the source media, kept apart from mHeight/mWidth, which describe the output.
         */
        public int mSourceHeight, mSourceWidth;

        /**
         *导出文件路径
         */
        public String mTargetPath;
        public int mHeight, mWidth;

        /**
         * 比特率
         */
        public int mBitrate;

        public long mDuration;

        /**
         * 有偏移量（offset timelapse)的视频为true,否则为false
         */
        public boolean mHasOffset;



        public double mFov;
        public double mDistance;

        /**
         * 预矩阵
         */
        public Matrix4 mPreMatrix;
        /**
         * 后矩阵
         */
        public Matrix4 mPostMatrix;
        /**
         *额外矩阵
         */
        public Matrix4 mExtraMatrix;

        /**
         * Optional effects; null filters and null mStickerInfo print as "null" in toString.
         */
        public LutFilter mLutFilter;
        public StyleFilter mStyleFilter;
        public int mBeautyFilterLevel;
        public boolean mIsRemovePurple;
        public StickerInfo mStickerInfo;

        /**
         * 帧率
         */
        public int mFps;
        /**
         * 质量
         */
        public int mQuality;

        /**
         * 是否需要加入水印
         */
        public boolean mNeedWatermark;

        /**
         * 分片格式
         */
        public boolean mNeedFragmentFormat;

        /**
         * 是否需要写入全景信息
         */
        public boolean mNeedPanoInfo;


        public String mMake;
        public String mModel;
        public Gps mGps;
        public String mCreationTime;

        public int mImageModeType;

        /**
         * Same pair of array types that ITemplateAnimationPlayerView.playAnimation takes, so
         * preview and export can be fed the same values.
         */
        public AnimationState[] mTemplateAnimationStates;
        public Interpolator[] mTemplateInterpolators;


        public String mBgmUrl;
        /**
         * 音乐的起始时间
         */
        public long mBgmOffset;
        /**
         * 音乐的总时长
         */
        public long mBgmDuration;
        /**
         * 相机录制原声和背景音乐的比例
         */
        public float mBgmWeight;

        public boolean mRollingShutterAntiShake;
        public boolean mIsDirectionalAntiShake;

        public List<PlayState> mStateList;
        /**
         * Trim window over the source; no check here keeps mTrimStart at or below mTrimEnd.
         */
        public long mTrimStart, mTrimEnd;
        /**
         * Uses the new player's SpeedSection type and may be null, which toString handles
         * explicitly.
         */
        public List<INewPlayerView.SpeedSection> mSpeedSectionList;
        public float mSeekPosition;
        public float mDefaultSpeed;
        public boolean mMotionBlur;

        public boolean mDrifterOptimize;

        public boolean mWaterProofOptimize;

        /**
         * Export video to 29.97 fps video format
         */
        public boolean mExportFps29P97;

        public boolean mInputGyroBySegment;

        public boolean mIsOutput3D;
        public boolean mIsLeftRight3D;

        public boolean mDashBoardSpeedOn;
        public boolean mDashBoardElevationOn;
        public boolean mDashBoardDirectionOn;
        public boolean mDashBoardDistanceOn;
        public boolean mDashBoardGradeOn;
        public boolean mDashBoardTrackOn;
        public INewPlayerView.UnitSystem mDashBoardUnitSystem;
        /**
         * Holds protobuf GpsData, not the GPSData class above; convertGPSData turns the former
         * into the latter.
         */
        public List<GpsData> mDashBoardGpsDataList;
        public long mDashBoardGpsStartTime;

        public String mCachePath;

        /**
         * Separate from mExportFps29P97; nothing in this class prevents both frame-rate flags
         * being set together.
         */
        public boolean mExportFps23p98;

        public long mOriginDuration;

        /**
         * 延时滑动
         */
        public float mSweepTimeMs;
        public int mBiasTimeMs;
    }

    /**
     * Outcome of a share call; a failure reports two numeric codes plus a message, and progress is
     * a float, unlike ExportListener's int.
     */
    interface IShareResultListener {
        void onSuccess();
        void onCancel();
        void onFail(int detailCode, int subCode, String msg);

        void onProgress(float progress);
    }

    interface IAuthResultListener {
        void onSuccess();
        void onCancel();
        void onFail(int detailCode, int subCode, String msg);
    }

    interface ICancelAuthResultListener {
        void onSuccess();
        void onCancel();
        void onFail(int detailCode, int subCode, String msg);
    }

    /**
     * Every callback carries the taskId given to startExport, so one listener can follow several
     * exports at once.
     */
    interface ExportListener {
        void onProgress(int taskId, int progress);
        void onComplete(int taskId, String filePath);
        void onCancel(int taskId);
        void onError(int taskId, int errorCode, String reason);
        void onFileSizeChanged(int taskId, String path, long fileLength);
    }

    interface IGetPermissionsResultListener {
        void onSuccess();
        void onFail(int detailCode, int subCode, String msg);
        void onCancel();
    }

    /**
     * Result of shareAsAlbumReselectWorks; onSuccess returns the new selection drawn from the
     * allWorks list passed in.
     */
    interface IShareAlbumReselectWorksCallBack {
        void onSuccess(List<IWork> works);
        void onCancel();
    }

    interface IWorkValidChangeListener {
        void onWorkValidChange(IWork work);
    }

    /**
     * Delivers GPS data one section at a time; sectionIndex tells the receiver which section the
     * list belongs to.
     */
    interface ILoadGpsDataListener {
        void onGpsDataLoadFinish(int sectionIndex, List<GPSData> dataList);
    }

    public boolean isSupportVeeRShare();
    public boolean isUseNewPlayerShare();

    public boolean isLoginUserNull();
    public int getLoginUserId();

    public String getWebLink(WebLink type);

    public boolean isInstaWork(IWork work);

    /**
     * Converts the protobuf GPS records into the share module's GPSData holders.
     */
    public List<GPSData> convertGPSData(List<GpsData> gpsDataList);

    public String getCachePath();

    /**
     * Maps a work plus the two selector enums and the pano-info flag to an int mode.
     */
    public int getExportModeType(IWork work, ExportModeType exportModeType, ShareItemType shareItemType, boolean needPanoInfo);

    public StickerInfo getWorkStickerInfo(IWork work);

    public boolean isExportWatermark();

    /**
     * Factories for the player views; each takes a Context and returns the old IPlayerView or the
     * newer INewPlayerView type, or a cover or template-animation subtype.
     */
    public IPlayerView getNormalPlayerView(Context context);
    public IPlayerView getVR180MirrorPlayerView(Context context);
    public IPlayerView getVR180SnapShotPlayerView(Context context);
    public IPlayerView getVR180PanoramaNewPlayerView(Context context);//new VR180 panoramic player
    public IPlayerView getVR180FixFrameNewPlayerView(Context context);//new VR180 fixframe player
    public IPlayerView getLittleStarPlayerView(Context context);
    public IPlayerView getWideAnglePlayerView(Context context);
    public INewPlayerView getWideAngleNewPlayerView(Context context);
    public IPlayerView getBulletTimePlayerView(Context context);
    public IPlayerView getPanoramaPlayerView(Context context);
    public INewPlayerView getPanoramaNewPlayerView(Context context);
    public INewPlayerView getFixFramePlayerView(Context context);
    public ITemplateAnimationPlayerView getTemplateAnimationPlayerView(Context context);
    public ICoverPlayerView getCoverPlayerView(Context context);
    public ICoverNewPlayerView getCoverNewPlayerView(Context context);

    public void launchUserHomeActivity(Context context, String uid);
    public void launchShareDetailActivityForResult(FrameworksActivity activity, String imgUrl, int requestCode);
    public String getShareDetailCacheTitle(String imgUrl);

    /**
     * Share calls keyed by appId; stopShare takes the same appId to stop a share in progress, and
     * results arrive through the listener.
     */
    public void shareAsLink(String appId, Activity from, ShareLinkParams params, final IShareResultListener listener);
    public void shareAsMiniProgram(String appId, Activity from, ShareMiniProgramParams params, final IShareResultListener listener);
    public void shareAsResources(String appId, Activity from, ShareResourcesParams params, final IShareResultListener listener);
    public void stopShare(String appId);
    /**
     * auth and cancelAuth are a pair on the same appId, each reporting through its own listener
     * type.
     */
    public void auth(String appId, Activity from, IAuthResultListener listener);
    public void cancelAuth(String appId, Activity from, final ICancelAuthResultListener listener);
    /**
     * Paired calls; a listener registered here must be unregistered with the same instance.
     */
    public void registerWorkValidChangeListener(IWorkValidChangeListener listener);
    public void unregisterWorkValidChangeListener(IWorkValidChangeListener listener);
    public void openWebLink(FrameworksActivity activity, String title, String url, boolean bSupportRotate);
    public void shareAlbumReselectWorks(FrameworksActivity activity, List<IWork> selectedWorks, List<IWork> allWorks, IShareAlbumReselectWorksCallBack callBack);

    public boolean isApplyFbPermission();
    public String getLocalCameraSerial();
    /**
     * isExporting, startExport and stopExport all take the same taskId.
     */
    public boolean isExporting(int taskId);
    public void startExport(final int taskId, final ExportParams params, final ExportListener listener);
    public void stopExport(int taskId);

    public void startUserLogin(FrameworksActivity context);

    /**
     * Player view that can export a cover; export(url) finishes through
     * ICoverPlayerViewListener.onCoverSourceExported with the output path and a format code.
     */
    interface ICoverPlayerView extends IPlayerView {

        void setCoverPlayerViewListener(ICoverPlayerViewListener listener);

        interface ICoverPlayerViewListener {

            void onCoverSourceExported(String path, int format);

            void onCoverSeekComplete();
        }

        void export(String url);

        void setRenderInitEffectStrategy(IRenderEffectStrategy strategy);
    }

    /**
     * Joins the new-player API with the cover API, adding a playWork overload that takes player
     * and restore parameters.
     */
    interface ICoverNewPlayerView extends INewPlayerView, ICoverPlayerView{
        public void playWork(IWork work, PlayerParams playerParams, RestoreStateParams restoreStateParams);
        void setPlayWithAngle(boolean play);
    }

    public String getCameraSerial();

    /**
     * Add to gallery
     */
    void addToGallery(String filePath);

    public String getLogoResId();

    public void facebookOpenApp(FrameworksActivity context);

    /**
     * Player view for template animations, taking the same states-and-interpolators pair as
     * ExportParams.
     */
    interface ITemplateAnimationPlayerView extends IPlayerView {
        public void playAnimation(AnimationState[] animationStates, Interpolator[] interpolators);
        public void playWork(IWork work, AnimationState[] animationStates, Interpolator[] interpolators);
    }

    ConnectMethod getConnectMethod();

    public String getAnalyticsLocal();
    public String getGalleryUnPanoramaFolderPath();

    public boolean isMainland();
    boolean isSupportGoogleStreetViewVideoShare();
}
