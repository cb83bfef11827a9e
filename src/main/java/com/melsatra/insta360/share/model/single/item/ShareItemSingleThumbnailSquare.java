/*
 * Configures a square JPEG thumbnail export item for a single work, based on the share type and
 * the kind of input the work is. The constructor first passes everything to ShareItemSingle. Only
 * when the work is to be uploaded to the server does it set a 512 by 512 size at quality 100, and
 * only for matching pano/photo combinations of input and output. It then fills the view fields
 * through ShareUtils and sets a fixed size estimate, a cached target path, the export flag and a
 * model tag in the inherited fields.
 */
package com.melsatra.insta360.share.model.single.item;

import com.melsatra.insta360.share.IShareDependency;
import com.melsatra.insta360.share.model.ShareItem;
import com.melsatra.insta360.share.model.single.ShareParams;
import com.melsatra.insta360.share.model.single.ShareSingleUtils;
import com.melsatra.insta360.share.model.single.ShareType;
import com.melsatra.insta360.share.model.target.ShareTarget;
import com.melsatra.insta360.share.util.SharePathUtils;
import com.melsatra.insta360.share.util.ShareUtils;

public class ShareItemSingleThumbnailSquare extends ShareItemSingle {

    public ShareItemSingleThumbnailSquare(ShareTarget shareTarget, ShareType shareType, ShareParams shareParams) {
        super(shareTarget, shareType, shareParams);

        // Outside upload mode, and for input/output combinations that no branch below matches,
        // width, height and quality keep whatever the superclass constructor assigned.
        if (shareParams.mUploadToInstaServer) {
            if (ShareSingleUtils.isOutputAsPano(shareType) && ShareSingleUtils.isOutputAsPhoto(shareType, shareParams.mWork)) {
                if (ShareSingleUtils.isInputAsPano(shareParams.mWork) && ShareSingleUtils.isInputAsPhoto(shareParams.mWork)) {
                    mWidth = 512;
                    mHeight = 512;
                    mQuality = 100;
                    mExtraMatrix = shareParams.mExtraMatrix;
                }
            } else if (ShareSingleUtils.isOutputAsPano(shareType) && !ShareSingleUtils.isOutputAsPhoto(shareType, shareParams.mWork)) {
                if (ShareSingleUtils.isInputAsPano(shareParams.mWork) && !ShareSingleUtils.isInputAsPhoto(shareParams.mWork)) {
                    mWidth = 512;
                    mHeight = 512;
                    mQuality = 100;
                    mExtraMatrix = shareParams.mExtraMatrix;
                }
            } else if (!ShareSingleUtils.isOutputAsPano(shareType) && !ShareSingleUtils.isOutputAsPhoto(shareType, shareParams.mWork)) {
                if (ShareSingleUtils.isInputAsPano(shareParams.mWork)) {
                    mWidth = 512;
                    mHeight = 512;
                    mQuality = 100;
                    mExtraMatrix = shareParams.mExtraMatrix;
                } else if (!ShareSingleUtils.isInputAsPano(shareParams.mWork)) {
                    if (ShareSingleUtils.isInputAsPhoto(shareParams.mWork)) {
                    }
                }
            } else if (!ShareSingleUtils.isOutputAsPano(shareType) && ShareSingleUtils.isOutputAsPhoto(shareType, shareParams.mWork)) {
                if (ShareSingleUtils.isInputAsPano(shareParams.mWork) && ShareSingleUtils.isInputAsPhoto(shareParams.mWork)) {
                    mWidth = 512;
                    mHeight = 512;
                    mQuality = 100;
                    mExtraMatrix = shareParams.mExtraMatrix;
                } else if (!ShareSingleUtils.isInputAsPano(shareParams.mWork)) {
                    if (ShareSingleUtils.isInputAsPhoto(shareParams.mWork)) {
                    }
                }
            }
        }

        // Field of view and distance are resolved after the size fields, because ShareUtils
        // receives this item and can read what was set above.
        mFov = ShareUtils.getFov(shareParams.mWork, shareType, this, shareParams.mFov);
        mDistance = ShareUtils.getDistance(shareParams.mWork, shareType, this, shareParams.mDistance);
        mExtraMatrix = shareParams.mExtraMatrix;

        // The size estimate is fixed at 3 MiB (3 * 1024 * 1024 = 3,145,728 bytes), whatever
        // dimensions were chosen.
        mEstimatedSize = 3 * 1024 * 1024;
        // The path is the per-type export cache folder, plus a subfolder, plus a name from
        // getFileNameMd5 built from this item and the work's identical key. It is built after the
        // size and view fields are set, since that call receives this item.
        mTargetPath = SharePathUtils.getExportSingleCachePath(shareType, shareParams.mWork) + "thumbnail_little_star/" + ShareSingleUtils.getFileNameMd5(shareType, this, shareParams.mWork.getIdenticalKey()) + ".jpg";
        mNeedExport = ShareSingleUtils.needExportThumb(shareParams.mUploadToInstaServer);
        mModel = "OneAndroid.ThumbLittleStar.Photo";

        // Only video works get a seek position of 0.5; photos keep the inherited value.
        if (shareParams.mWork.isVideo()) {
            mSeekPosition = 0.5f;
        }
    }

    /**
     * Reports this item's kind as a constant, whatever share item is passed in.
     */
    @Override
    protected IShareDependency.ShareItemType getShareItemType(ShareItem shareItem) {
        return IShareDependency.ShareItemType.ShareItemSingleThumbnailSquare;
    }

}
