/*
 * Describes one work to be exported and possibly uploaded, with export settings and progress held
 * in public mutable fields. The constructor fills defaults from the work. Callers then set fields
 * such as target path, size and quality, and buildExportParams copies those, together with the
 * work's current render state, into export parameters. buildUploadParams later combines the target
 * path and the saved upload offset with storage credentials. Each subclass states which share type
 * it is.
 */
package com.melsatra.insta360.share.model;

import com.melsatra.extradata.Gps;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.model.IWork;
import com.melsatra.insta360.frameworks.model.manager.params.UploadParams;
import com.melsatra.insta360.share.IShareDependency;
import com.melsatra.insta360.share.Share;
import com.melsatra.insta360.share.model.network.upload.UploadStorage;
import com.melsatra.insta360.share.model.single.ShareSingleUtils;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.rajawali3d.math.Matrix4;

public abstract class ShareItem implements Serializable {

    private static Logger sLogger = Logger.getLogger(ShareItem.class);

    /**
     * Each subclass reports its share item type; the item to classify is passed in as an argument.
     */
    protected abstract IShareDependency.ShareItemType getShareItemType(ShareItem shareItem);

    public IWork mWork;                          // work
    public String mTargetPath;                   // 目标保存路径
    public int mHeight;                          // 导出视频高
    public int mWidth;                           // 导出视频宽
    public double mFov;
    public double mDistance;
    public long mCaptureTime;                    // 单个素材拍摄时间
    public long mEstimatedSize;                  // 待上传文件预估大小
    public int mQuality;                         // 导出质量
    public boolean mNeedPanoInfo;                // 是否需要注入全景信息
    public boolean mNeedExport;                  // 是否需要导出
    public boolean mIsExportFinish;              // 导出是否结束
    public boolean mNeedUpload;                  // 导出是否需要上传
    /**
     * Position from which a resumed upload continues; it starts at 0 and is copied into each new
     * UploadParams.
     */
    public long mUploadNextPosition;             // 上传进度
    public IShareDependency.ExportParams.ExportType mExportType;//导出的类型
    public String mMake;        // 设备厂商
    public String mModel;        // 相机设备名字
    public Gps mGps;             // 导出视频gps信息
    public String mCreationTime; // 导出时间
    public int mImageModeType;

    /**
     * work must be non-null, since capture time and GPS are read from it at once; target path,
     * size, quality, fov and distance keep Java defaults until a caller sets them.
     */
    public ShareItem(IWork work) {
        mWork = work;
        mCaptureTime = mWork.getCreationTime();

        // Defaults: export and upload are both wanted, export is not yet finished, upload starts
        // from the beginning, and no panorama metadata is injected.
        mNeedPanoInfo = false;
        mNeedExport = true;
        mIsExportFinish = false;
        mNeedUpload = true;
        mUploadNextPosition = 0;
        mExportType = IShareDependency.ExportParams.ExportType.PANO_PHOTO;  // 默认开启导出全景照片
        mMake = "Insta360";    // 设备厂商
        mGps = mWork.getGps();
        // Creation time is the moment this item is constructed, not when the work was shot;
        // mCaptureTime holds the shot time.
        mCreationTime = getDate();  // 导出时间
    }

    private String getDate() {
        // The pattern writes the date with colons, year then month then day, followed by 24-hour
        // time; a new formatter is built on each call.
        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.getDefault());
        return sDateFormat.format(new Date());
    }

    /**
     * Builds a fresh parameter object on each call, reading this item's fields and the work's
     * state at that moment, so target path, size, quality and mNeedUpload must be set beforehand.
     */
    public IShareDependency.ExportParams buildExportParams() {
        IShareDependency.ExportParams exportParams = new IShareDependency.ExportParams();

        exportParams.mSourcePath = mWork.getUrlsForPlay();
        exportParams.mSourceHeight = mWork.getHeight();
        exportParams.mSourceWidth = mWork.getWidth();
        exportParams.mTargetPath = mTargetPath;
        exportParams.mWidth = mWidth;
        exportParams.mHeight = mHeight;
        exportParams.mImageModeType = mImageModeType;

        exportParams.mHasOffset = mWork.hasOffsetForPlay();
        exportParams.mFov = mFov;
        exportParams.mDistance = mDistance;
        exportParams.mPreMatrix = mWork.getEulerMatrix();
        // When automatic gyro is off, a freshly constructed Matrix4 is used in place of the work's
        // gyro matrix.
        exportParams.mPostMatrix = mWork.isGyroAutoEnabled() ? mWork.getGyroAutoMatrix() : new Matrix4();
        exportParams.mLutFilter = mWork.getLutFilter();
        exportParams.mStyleFilter = mWork.getStyleFilter();
        exportParams.mBeautyFilterLevel = mWork.getBeautyFilterLevel();
        exportParams.mIsRemovePurple = mWork.isRemovePurpleBoundary();
        exportParams.mStickerInfo = Share.getInstance().getShareDependency().getWorkStickerInfo(mWork);

        exportParams.mWaterProofOptimize = mWork.isWaterProofOn();
        exportParams.mQuality = mQuality;
        // Fragment format depends on both the target path and whether upload is wanted, so
        // changing either one later means building the params again.
        exportParams.mNeedFragmentFormat = ShareSingleUtils.isNeedFragmentFormat(mTargetPath, mNeedUpload);

        // 是否要注入全景信息、解析模式
        exportParams.mNeedPanoInfo = mNeedPanoInfo;
        exportParams.mExportType = mExportType;
        exportParams.mMake = mMake;
        exportParams.mModel = mModel;
        exportParams.mGps = mGps;
        exportParams.mCreationTime = mCreationTime;

        // 是否传分段陀螺仪
        exportParams.mInputGyroBySegment = mWork.inputGyroBySegment();

        return exportParams;
    }

    /**
     * storage must be non-null; its region, keys, bucket and token are copied as given, and the
     * file path is this item's target path.
     */
    public UploadParams buildUploadParams(UploadStorage storage) {
        UploadParams uploadParams = new UploadParams();
        uploadParams.mFilePath = mTargetPath;
        uploadParams.mRegion = storage.region;
        uploadParams.mAppKey = storage.appKey;
        uploadParams.mSecretKey = storage.secretKey;
        uploadParams.mBucket = storage.bucket;
        uploadParams.mSecurityToken = storage.securityToken;
        // The saved offset is passed so that an upload can continue from mUploadNextPosition; with
        // the constructor's 0 it starts at the beginning.
        uploadParams.mNextPosition = mUploadNextPosition;
        uploadParams.mEstimatedSize = mEstimatedSize;
        return uploadParams;
    }

    @Override
    public String toString() {
        return "ShareItem{" +
                "mWork=" + mWork +
                ", mTargetPath='" + mTargetPath + '\'' +
                ", mHeight=" + mHeight +
                ", mWidth=" + mWidth +
                ", mFov=" + mFov +
                ", mDistance=" + mDistance +
                ", mCaptureTime=" + mCaptureTime +
                ", mEstimatedSize=" + mEstimatedSize +
                ", mQuality=" + mQuality +
                ", mNeedPanoInfo=" + mNeedPanoInfo +
                ", mNeedExport=" + mNeedExport +
                ", mIsExportFinish=" + mIsExportFinish +
                ", mNeedUpload=" + mNeedUpload +
                ", mUploadNextPosition=" + mUploadNextPosition +
                ", mExportType=" + mExportType +
                ", mMake='" + mMake + '\'' +
                ", mModel='" + mModel + '\'' +
                ", mGps=" + mGps +
                "', mCreationTime=" + mCreationTime +
                '}';
    }
}
