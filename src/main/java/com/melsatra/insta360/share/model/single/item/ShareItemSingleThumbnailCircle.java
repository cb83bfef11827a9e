/*
 * Builds the round thumbnail for a single-work share, stored under thumbnail_magic_ball. For
 * uploads, the constructor sets a 512 by 512 size, quality 100 and the share's extra matrix when
 * the input is pano, in the combinations listed below. On every path it then takes fov and
 * distance from ShareUtils and sets the cache path, export flag, model label and, for videos, the
 * seek position.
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

public class ShareItemSingleThumbnailCircle extends ShareItemSingle {

    public ShareItemSingleThumbnailCircle(ShareTarget shareTarget, ShareType shareType, ShareParams shareParams) {
        super(shareTarget, shareType, shareParams);

        // Only pano inputs under an upload get the 512 by 512 size, quality and matrix. Flat
        // inputs and non-uploads keep the base constructors' values.
        if (shareParams.mUploadToInstaServer) {
            // A pano output is framed only when the input has the same photo-or-video kind as the
            // output.
            if (ShareSingleUtils.isOutputAsPano(shareType) && ShareSingleUtils.isOutputAsPhoto(shareType, shareParams.mWork)) {
                if (ShareSingleUtils.isInputAsPano(shareParams.mWork) && ShareSingleUtils.isInputAsPhoto(shareParams.mWork)) {
                    mHeight = 512;
                    mWidth = 512;
                    mQuality = 100;
                    mExtraMatrix = shareParams.mExtraMatrix;
                }
            } else if (ShareSingleUtils.isOutputAsPano(shareType)
                    && !ShareSingleUtils.isOutputAsPhoto(shareType, shareParams.mWork)) {
                if (ShareSingleUtils.isInputAsPano(shareParams.mWork) && !ShareSingleUtils.isInputAsPhoto(shareParams.mWork)) {
                    mHeight = 512;
                    mWidth = 512;
                    mQuality = 100;
                    mExtraMatrix = shareParams.mExtraMatrix;
                }
            } else if (!ShareSingleUtils.isOutputAsPano(shareType)
                    && !ShareSingleUtils.isOutputAsPhoto(shareType, shareParams.mWork)) {
                // For a flat video output, any pano input is framed, whether photo or video.
                if (ShareSingleUtils.isInputAsPano(shareParams.mWork)) {
                    mHeight = 512;
                    mWidth = 512;
                    mQuality = 100;
                    mExtraMatrix = shareParams.mExtraMatrix;
                } else if (!ShareSingleUtils.isInputAsPano(shareParams.mWork)) {
                    ShareSingleUtils.isInputAsPhoto(shareParams.mWork);
                }
            } else if (!ShareSingleUtils.isOutputAsPano(shareType)
                    && ShareSingleUtils.isOutputAsPhoto(shareType, shareParams.mWork)) {
                if (ShareSingleUtils.isInputAsPano(shareParams.mWork) && ShareSingleUtils.isInputAsPhoto(shareParams.mWork)) {
                    mHeight = 512;
                    mWidth = 512;
                    mQuality = 100;
                    mExtraMatrix = shareParams.mExtraMatrix;
                } else if (!ShareSingleUtils.isInputAsPano(shareParams.mWork)) {
                    ShareSingleUtils.isInputAsPhoto(shareParams.mWork);
                }
            }
        }

        // Fov and distance are resolved by ShareUtils on every path, after the branches. The work,
        // the share type and this item are passed in alongside the share's own values.
        mFov = ShareUtils.getFov(shareParams.mWork, shareType, this, shareParams.mFov);
        mDistance = ShareUtils.getDistance(shareParams.mWork, shareType, this, shareParams.mDistance);

        mEstimatedSize = PHOTO_SHARE_ESTIMATE_SIZE;
        // The file name is derived with this item passed in, after size and framing are assigned.
        mTargetPath = SharePathUtils.getExportSingleCachePath(shareType, shareParams.mWork) + "thumbnail_magic_ball/" + ShareSingleUtils.getFileNameMd5(shareType, this, shareParams.mWork.getIdenticalKey()) + ".jpg";
        // Whether the thumbnail is exported depends only on the upload flag.
        mNeedExport = ShareSingleUtils.needExportThumb(shareParams.mUploadToInstaServer);
        mModel = "OneAndroid.ThumbMagicBall.Photo";

        // Videos get the fixed seek position; photos leave mSeekPosition unchanged.
        if (shareParams.mWork.isVideo()) {
            mSeekPosition = VIDEO_SEEK_POSITION;
        }
    }

    @Override
    protected IShareDependency.ShareItemType getShareItemType(ShareItem shareItem) {
        return IShareDependency.ShareItemType.ShareItemSingleThumbnailCircle;
    }
}
