/*
 * Builds a single-share magic ball thumbnail item. When it is uploaded to the Insta server and the
 * output and input kinds form an accepted pair, it sets 512 by 512, quality 100, fov 100 and
 * distance 1044, and copies the extra matrix. In other cases all of these keep their superclass
 * values. The mode type, size estimate, cache path, export flag and model name are then set in
 * every case, and video works get a seek position of 0.5.
 */
package com.melsatra.insta360.share.model.single.item;

import com.melsatra.insta360.share.model.single.ShareParams;
import com.melsatra.insta360.share.model.single.ShareSingleUtils;
import com.melsatra.insta360.share.model.single.ShareType;
import com.melsatra.insta360.share.model.target.ShareTarget;
import com.melsatra.insta360.share.util.SharePathUtils;

public class ShareItemSingleThumbnailMagicBall extends ShareItemSingle {

    private final static double SHARE_SINGLE_THUMBNAIL_MAGIC_BALL_FOV = 100.0;
    private final static double SHARE_SINGLE_THUMBNAIL_MAGIC_BALL_DISTANCE = 1044.0;

    public ShareItemSingleThumbnailMagicBall(ShareTarget shareTarget, ShareType shareType, ShareParams shareParams) {
        super(shareTarget, shareType, shareParams);

        // When this block is skipped, the extra matrix also keeps its inherited value, because
        // nothing later in this constructor assigns it.
        if (shareParams.mUploadToInstaServer) {
            if (ShareSingleUtils.isOutputAsPano(shareType) && ShareSingleUtils.isOutputAsPhoto(shareType, shareParams.mWork)) {
                if (ShareSingleUtils.isInputAsPano(shareParams.mWork) && ShareSingleUtils.isInputAsPhoto(shareParams.mWork)) {
                    mHeight = 512;
                    mWidth = 512;
                    mQuality = 100;
                    mFov = SHARE_SINGLE_THUMBNAIL_MAGIC_BALL_FOV;
                    mDistance = SHARE_SINGLE_THUMBNAIL_MAGIC_BALL_DISTANCE;
                    mExtraMatrix = shareParams.mExtraMatrix;
                }
            } else if (ShareSingleUtils.isOutputAsPano(shareType) && !ShareSingleUtils.isOutputAsPhoto(shareType, shareParams.mWork)) {
                if (ShareSingleUtils.isInputAsPano(shareParams.mWork) && !ShareSingleUtils.isInputAsPhoto(shareParams.mWork)) {
                    mHeight = 512;
                    mWidth = 512;
                    mQuality = 100;
                    mFov = SHARE_SINGLE_THUMBNAIL_MAGIC_BALL_FOV;
                    mDistance = SHARE_SINGLE_THUMBNAIL_MAGIC_BALL_DISTANCE;
                    mExtraMatrix = shareParams.mExtraMatrix;
                }
            } else if (!ShareSingleUtils.isOutputAsPano(shareType) && !ShareSingleUtils.isOutputAsPhoto(shareType, shareParams.mWork)) {
                // This branch accepts a pano input whether it is a photo or a video. The other
                // branches also require the input's photo state to match the output's.
                if (ShareSingleUtils.isInputAsPano(shareParams.mWork)) {
                    mHeight = 512;
                    mWidth = 512;
                    mQuality = 100;
                    mFov = SHARE_SINGLE_THUMBNAIL_MAGIC_BALL_FOV;
                    mDistance = SHARE_SINGLE_THUMBNAIL_MAGIC_BALL_DISTANCE;
                    mExtraMatrix = shareParams.mExtraMatrix;
                } else if (!ShareSingleUtils.isInputAsPano(shareParams.mWork) && ShareSingleUtils.isInputAsPhoto(shareParams.mWork)) {
                }
            } else if (!ShareSingleUtils.isOutputAsPano(shareType) && ShareSingleUtils.isOutputAsPhoto(shareType, shareParams.mWork)) {
                if (ShareSingleUtils.isInputAsPano(shareParams.mWork) && ShareSingleUtils.isInputAsPhoto(shareParams.mWork)) {
                    mHeight = 512;
                    mWidth = 512;
                    mQuality = 100;
                    mFov = SHARE_SINGLE_THUMBNAIL_MAGIC_BALL_FOV;
                    mDistance = SHARE_SINGLE_THUMBNAIL_MAGIC_BALL_DISTANCE;
                    mExtraMatrix = shareParams.mExtraMatrix;
                } else if (!ShareSingleUtils.isInputAsPano(shareParams.mWork) && ShareSingleUtils.isInputAsPhoto(shareParams.mWork)) {
                }
            }
        }

        // Mode type 103 is the same value the album magic ball item uses; the little star items
        // use 101.
        mImageModeType = 103;
        mEstimatedSize = 3 * 1024 * 1024;
        // The path joins the per-type, per-work folder from SharePathUtils, the
        // thumbnail_magic_ball subfolder and the hash from getFileNameMd5. That call receives this
        // item after its geometry fields are final, but before mModel is set.
        mTargetPath = SharePathUtils.getExportSingleCachePath(shareType, shareParams.mWork) + "thumbnail_magic_ball/" + ShareSingleUtils.getFileNameMd5(shareType, this, shareParams.mWork.getIdenticalKey()) + ".jpg";
        // Export depends only on the upload flag, so an existing file at mTargetPath does not
        // prevent it.
        mNeedExport = ShareSingleUtils.needExportThumb(shareParams.mUploadToInstaServer);
        mModel = "OneAndroid.ThumbMagicBall.Photo";

        // Fields: Others
        if (shareParams.mWork.isVideo()) {
            mSeekPosition = 0.5f;
        }
    }
}
