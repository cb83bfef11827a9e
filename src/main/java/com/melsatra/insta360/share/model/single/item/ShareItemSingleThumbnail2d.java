/*
 * Builds the fixed-size flat thumbnail for a single-work share. For uploads with a flat output,
 * the constructor picks the view from the input kind: a template's first animation state, the
 * share's own framing, or -1 values for a flat input. It then forces a 512 by 512 size and sets
 * the cache path, export flag, model label and, for videos, the seek position.
 */
package com.melsatra.insta360.share.model.single.item;

import com.melsatra.insta360.frameworks.util.CoordinateUtil;
import com.melsatra.insta360.sdk.render.renderer.animation.FrameAnimation.AnimationState;
import com.melsatra.insta360.sdk.render.util.QuaternionUtils;
import com.melsatra.insta360.share.IShareDependency;
import com.melsatra.insta360.share.model.ShareItem;
import com.melsatra.insta360.share.model.single.ShareParams;
import com.melsatra.insta360.share.model.single.ShareSingleUtils;
import com.melsatra.insta360.share.model.single.ShareType;
import com.melsatra.insta360.share.model.single.TemplateAnimation;
import com.melsatra.insta360.share.model.target.ShareTarget;
import com.melsatra.insta360.share.util.SharePathUtils;

public class ShareItemSingleThumbnail2d extends ShareItemSingle {

    public ShareItemSingleThumbnail2d(ShareTarget shareTarget, ShareType shareType, ShareParams shareParams) {
        super(shareTarget, shareType, shareParams);

        // Framing is set only for uploads with a flat output. Pano outputs and non-uploads keep
        // the base constructors' values, including quality.
        if (shareParams.mUploadToInstaServer) {
            if (!ShareSingleUtils.isOutputAsPano(shareType) && !ShareSingleUtils.isOutputAsPhoto(shareType, shareParams.mWork)) {
                if (ShareSingleUtils.isInputAsPano(shareParams.mWork)) {
                    if (ShareSingleUtils.isInputAsPhoto(shareParams.mWork)) {
                        mQuality = 100;
                        // A pano photo in a flat video output uses the first animation state of
                        // the chosen template, the same way the cover item does when no custom
                        // cover params exist.
                        AnimationState animationState = TemplateAnimation.getAnimationStates(shareParams.mTemplateAnimationType)[0];
                        mFov = animationState.getFov();
                        mDistance = animationState.getZDistance();
                        mExtraMatrix = CoordinateUtil.toUVMatrix(QuaternionUtils.angleQuaternion(Math.toRadians(animationState.getXAxisAngle()), Math.toRadians(animationState.getYAxisAngle()), 0));
                    } else {
                        // A pano video input takes the share's own fov, distance and matrix.
                        mQuality = 100;
                        mFov = shareParams.mFov;
                        mDistance = shareParams.mDistance;
                        mExtraMatrix = shareParams.mExtraMatrix;
                    }
                } else if (!ShareSingleUtils.isInputAsPano(shareParams.mWork) && !ShareSingleUtils.isInputAsPhoto(shareParams.mWork)) {
                    // A flat video input gets fov and distance of -1 and a null matrix, as the
                    // other flat-input paths do.
                    mQuality = 100;
                    mFov = -1;
                    mDistance = -1;
                    mQuality = 100;
                    mExtraMatrix = null;
                }
            } else if (!ShareSingleUtils.isOutputAsPano(shareType) && ShareSingleUtils.isOutputAsPhoto(shareType, shareParams.mWork)) {
                // For a flat photo output, only a pano photo or a flat photo input sets framing; a
                // pano video input leaves it untouched.
                if (ShareSingleUtils.isInputAsPano(shareParams.mWork) && ShareSingleUtils.isInputAsPhoto(shareParams.mWork)) {
                    mQuality = 100;
                    mFov = shareParams.mFov;
                    mDistance = shareParams.mDistance;
                    mExtraMatrix = shareParams.mExtraMatrix;
                } else if (!ShareSingleUtils.isInputAsPano(shareParams.mWork) && ShareSingleUtils.isInputAsPhoto(shareParams.mWork)) {
                    mQuality = 100;
                    mFov = -1;
                    mDistance = -1;
                    mQuality = 100;
                    mExtraMatrix = null;
                }
            }
        }

        // Assigned after the branches, so the thumbnail is always 512 by 512 whatever the work's
        // aspect.
        mWidth = 512;
        mHeight = 512;
        mEstimatedSize = PHOTO_SHARE_ESTIMATE_SIZE;
        // The file name is derived with this item passed in, once the framing above is assigned.
        mTargetPath = SharePathUtils.getExportSingleCachePath(shareType, shareParams.mWork)
                + "thumbnail_normal/" + ShareSingleUtils.getFileNameMd5(shareType, this, shareParams.mWork.getIdenticalKey()) + ".jpg";
        // Whether the thumbnail is exported depends only on the upload flag.
        mNeedExport = ShareSingleUtils.needExportThumb(shareParams.mUploadToInstaServer);
        mModel = "OneAndroid.Thumb2d.Photo";

        if (shareParams.mWork.isVideo()) {
            mSeekPosition = VIDEO_SEEK_POSITION;
        }
    }

    @Override
    protected IShareDependency.ShareItemType getShareItemType(ShareItem shareItem) {
        return IShareDependency.ShareItemType.ShareItemSingleThumbnail2d;
    }

}
