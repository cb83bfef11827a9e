/*
 * Base for single-work share items such as the cover and the two thumbnails. When built, it fixes
 * the export type and the image-mode type, and it holds the render settings that each subclass
 * constructor then fills in. The base constructor reads the share type and ShareParams, asks the
 * share dependency for the mode type and copies the bias and sweep times. Later, buildExportParams
 * lays these fields over the ExportParams built by ShareItem, and subclasses extend that result in
 * turn.
 */
package com.melsatra.insta360.share.model.single.item;

import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.share.IShareDependency;
import com.melsatra.insta360.share.Share;
import com.melsatra.insta360.share.model.ShareItem;
import com.melsatra.insta360.share.model.single.ShareParams;
import com.melsatra.insta360.share.model.single.ShareSingleUtils;
import com.melsatra.insta360.share.model.single.ShareType;
import com.melsatra.insta360.share.model.target.ShareTarget;

import org.rajawali3d.math.Matrix4;

public abstract class ShareItemSingle extends ShareItem {

    private static Logger sLogger = Logger.getLogger(ShareItemSingle.class);

    static final long PHOTO_SHARE_ESTIMATE_SIZE = 3145728L;
    static final float VIDEO_SEEK_POSITION = 0.5f;

    /**
     * Export settings that subclass constructors fill in; buildExportParams reads them only when
     * it is called, so a change made before that call is still exported.
     */
    public Matrix4 mExtraMatrix;
    public long mDuration;
    public int mBitrate;
    public int mFps;
    public boolean mNeedWatermark;
    public float mSeekPosition;
    public long mOriginDuration;
    public int mBiasTimeMs;
    public float mSweepTimeMs;

    /**
     * Runs before any subclass field initializer or constructor body, so the export and mode types
     * are decided from shareParams alone, before the subclass assigns its size or framing.
     */
    public ShareItemSingle(ShareTarget target, ShareType shareType, ShareParams shareParams) {
        super(shareParams.mWork);
        mExportType = getExportType(shareType, shareParams);
        mNeedUpload = shareParams.mUploadToInstaServer;
        mBiasTimeMs = shareParams.mBiasTimeMs;
        mSweepTimeMs = shareParams.mSweepTimeMs;
        // getShareItemType dispatches to the subclass override while the subclass is still being
        // built, so an override must return a constant without reading its own fields. The last
        // argument tells the dependency whether custom cover params were supplied.
        mImageModeType = Share.getInstance().getShareDependency().getExportModeType(shareParams.mWork, getExportModeType(shareType), getShareItemType(this), shareParams.mShareCoverParams != null);
    }

    /**
     * Maps each listed ShareType to the ExportModeType of the same name. Any ShareType without a
     * case falls to default, is logged and yields null, which the constructor still passes to the
     * dependency.
     */
    private IShareDependency.ExportModeType getExportModeType(ShareType shareType) {
        switch (shareType) {
            case TEMPLATE_ANIMATION:
                return IShareDependency.ExportModeType.TEMPLATE_ANIMATION;
            case PANORAMA360:
                return IShareDependency.ExportModeType.PANORAMA360;
            case LITTLE_STAR:
                return IShareDependency.ExportModeType.LITTLE_STAR;
            case VR180_MIRROR:
                return IShareDependency.ExportModeType.VR180_MIRROR;
            case VR180_SNAPSHOT:
                return IShareDependency.ExportModeType.VR180_SNAPSHOT;
            case PANORAMA360_CAPTURE:
                return IShareDependency.ExportModeType.PANORAMA360_CAPTURE;
            case FIX_FRAME:
                return IShareDependency.ExportModeType.FIX_FRAME;
            case BULLET_TIME:
                return IShareDependency.ExportModeType.BULLET_TIME;
            case NORMAL:
                return IShareDependency.ExportModeType.NORMAL;
            case VR180_VIDEO:
                return IShareDependency.ExportModeType.VR180_VIDEO;
            case VR180_90_PLANAR:
                return IShareDependency.ExportModeType.VR180_90_PLANAR;
            default:
                sLogger.d("no match ExportModeType!");
                return null;
        }
    }

    /**
     * Starts from the parent's params and sets the nine single-item fields. A subclass that calls
     * super here gets these values first and can then replace any of them, as the cover item does.
     */
    @Override
    public IShareDependency.ExportParams buildExportParams() {
        IShareDependency.ExportParams params = super.buildExportParams();
        params.mExtraMatrix = mExtraMatrix;
        params.mBitrate = mBitrate;
        params.mDuration = mDuration;
        params.mFps = mFps;
        params.mNeedWatermark = mNeedWatermark;
        params.mSeekPosition = mSeekPosition;
        params.mOriginDuration = mOriginDuration;
        params.mBiasTimeMs = mBiasTimeMs;
        params.mSweepTimeMs = mSweepTimeMs;
        return params;
    }

    /**
     * Only NORMAL maps to UNPANO. Every other type depends on the input: a work that
     * ShareSingleUtils treats as a photo gives PANO_PHOTO and anything else gives VIDEO_THUMB, so
     * a PANORAMA360 share of a video work becomes VIDEO_THUMB.
     */
    IShareDependency.ExportParams.ExportType getExportType(ShareType shareType, ShareParams shareParams) {
        IShareDependency.ExportParams.ExportType exportType;
        switch (shareType) {
            case NORMAL:
                exportType = IShareDependency.ExportParams.ExportType.UNPANO;
                break;
            default:
                if (ShareSingleUtils.isInputAsPhoto(shareParams.mWork)) {
                    exportType = IShareDependency.ExportParams.ExportType.PANO_PHOTO;
                } else {
                    exportType = IShareDependency.ExportParams.ExportType.VIDEO_THUMB;
                }
        }
        return exportType;
    }

    /**
     * Appends the single-item fields after the parent's text and closes the record with a brace.
     */
    @Override
    public String toString() {
        return super.toString() + ", mExtraMatrix=" + mExtraMatrix +
               ", mDuration=" + mDuration +
               ", mBitrate=" + mBitrate +
               ", mFps=" + mFps +
               ", mNeedWatermark=" + mNeedWatermark +
               ", mSeekPosition=" + mSeekPosition +
               ", mOriginDuration=" + mOriginDuration +
               ", mBiasTimeMs=" + mBiasTimeMs +
               ", mSweepTimeMs=" + mSweepTimeMs + "}";
    }
}
