/*
 * Builds a single-share thumbnail item. Its size, quality, field of view and distance are set only
 * when the item is uploaded to the Insta server and the output and input kinds form one of the
 * accepted pairs. Every accepted pair gets the same values: 512 by 512, quality 100, fov 135 and
 * distance 750. In other cases these fields keep what the superclass set. The mode type, extra
 * matrix, size estimate, cache path, export flag and model name are then set in every case.
 */
package com.melsatra.insta360.share.model.single.item;

import com.melsatra.insta360.share.model.single.ShareParams;
import com.melsatra.insta360.share.model.single.ShareSingleUtils;
import com.melsatra.insta360.share.model.single.ShareType;
import com.melsatra.insta360.share.model.target.ShareTarget;
import com.melsatra.insta360.share.util.SharePathUtils;

public class ShareItemSingleThumbnailLittleStar extends ShareItemSingle {

    private final static double SHARE_SINGLE_THUMBNAIL_LITTLE_STAR_FOV = 135.0;
    private final static double SHARE_SINGLE_THUMBNAIL_LITTLE_STAR_DISTANCE = 750.0;

    public ShareItemSingleThumbnailLittleStar(ShareTarget shareTarget, ShareType shareType, ShareParams shareParams) {
        super(shareTarget, shareType, shareParams);

        // Without upload to the Insta server the whole block is skipped, so size, quality, fov and
        // distance stay as ShareItemSingle left them.
        if (shareParams.mUploadToInstaServer) {
            // Each branch pairs one output combination of pano and photo with the inputs it
            // accepts. For example, pano photo output accepts only pano photo input, while output
            // that is neither pano nor photo accepts any pano input.
            if (ShareSingleUtils.isOutputAsPano(shareType) && ShareSingleUtils.isOutputAsPhoto(shareType, shareParams.mWork)) {
                if (ShareSingleUtils.isInputAsPano(shareParams.mWork) && ShareSingleUtils.isInputAsPhoto(shareParams.mWork)) {
                    mHeight = 512;
                    mWidth = 512;
                    mQuality = 100;
                    mFov = SHARE_SINGLE_THUMBNAIL_LITTLE_STAR_FOV;
                    mDistance = SHARE_SINGLE_THUMBNAIL_LITTLE_STAR_DISTANCE;
                    mExtraMatrix = shareParams.mExtraMatrix;
                }
            } else if (ShareSingleUtils.isOutputAsPano(shareType) && !ShareSingleUtils.isOutputAsPhoto(shareType, shareParams.mWork)) {
                if (ShareSingleUtils.isInputAsPano(shareParams.mWork) && !ShareSingleUtils.isInputAsPhoto(shareParams.mWork)) {
                    mHeight = 512;
                    mWidth = 512;
                    mQuality = 100;
                    mFov = SHARE_SINGLE_THUMBNAIL_LITTLE_STAR_FOV;
                    mDistance = SHARE_SINGLE_THUMBNAIL_LITTLE_STAR_DISTANCE;
                    mExtraMatrix = shareParams.mExtraMatrix;
                }
            } else if (!ShareSingleUtils.isOutputAsPano(shareType) && !ShareSingleUtils.isOutputAsPhoto(shareType, shareParams.mWork)) {
                if (ShareSingleUtils.isInputAsPano(shareParams.mWork)) {
                    mHeight = 512;
                    mWidth = 512;
                    mQuality = 100;
                    mFov = SHARE_SINGLE_THUMBNAIL_LITTLE_STAR_FOV;
                    mDistance = SHARE_SINGLE_THUMBNAIL_LITTLE_STAR_DISTANCE;
                    mExtraMatrix = shareParams.mExtraMatrix;
                } else if (!ShareSingleUtils.isInputAsPano(shareParams.mWork) && ShareSingleUtils.isInputAsPhoto(shareParams.mWork)) {
                }
            } else if (!ShareSingleUtils.isOutputAsPano(shareType) && ShareSingleUtils.isOutputAsPhoto(shareType, shareParams.mWork)) {
                if (ShareSingleUtils.isInputAsPano(shareParams.mWork) && ShareSingleUtils.isInputAsPhoto(shareParams.mWork)) {
                    mHeight = 512;
                    mWidth = 512;
                    mQuality = 100;
                    mFov = SHARE_SINGLE_THUMBNAIL_LITTLE_STAR_FOV;
                    mDistance = SHARE_SINGLE_THUMBNAIL_LITTLE_STAR_DISTANCE;
                    mExtraMatrix = shareParams.mExtraMatrix;
                } else if (!ShareSingleUtils.isInputAsPano(shareParams.mWork) && ShareSingleUtils.isInputAsPhoto(shareParams.mWork)) {
                }
            }
        }

        // The extra matrix is copied here whichever branch ran, so it is set even when the upload
        // block was skipped.
        mImageModeType = 101;
        mExtraMatrix = shareParams.mExtraMatrix;
        // The estimate is 3 * 1024 * 1024 = 3,145,728 and does not change with the chosen size.
        mEstimatedSize = 3 * 1024 * 1024;
        // getFileNameMd5 receives this item after the geometry fields are final, so anything it
        // reads from them matches the export. mModel is assigned only afterwards.
        mTargetPath = SharePathUtils.getExportSingleCachePath(shareType, shareParams.mWork) + "thumbnail_little_star/" + ShareSingleUtils.getFileNameMd5(shareType, this, shareParams.mWork.getIdenticalKey()) + ".jpg";
        // Unlike the album items, export here depends only on the upload flag, not on whether the
        // cached file already exists.
        mNeedExport = ShareSingleUtils.needExportThumb(shareParams.mUploadToInstaServer);
        mModel = "OneAndroid.ThumbLittleStar.Photo";

        // Fields: Others
        if (shareParams.mWork.isVideo()) {
            // Only video works get this seek position. Photos keep the inherited value.
            mSeekPosition = 0.5f;
        }
    }
}
