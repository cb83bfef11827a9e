/*
 * Builds the cover image for a single-work share. The constructor picks the output size and view
 * from three things: whether the share is uploaded, whether custom cover params exist, and whether
 * input and output are pano and photo. It then sets quality, cache path, export flag and model
 * label on every path. When custom cover params name a source image for a video output,
 * buildExportParams switches the export to render that image as a pano photo instead of the work.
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

import org.rajawali3d.math.Matrix4;

public class ShareItemSingleCover extends ShareItemSingle {

    /**
     * Set only where custom cover params exist and the output is a video. When it is non-null,
     * buildExportParams exports from this path instead of from the work.
     */
    private String mCustomizedCoverSourcePath = null;

    public ShareItemSingleCover(ShareTarget shareTarget, ShareType shareType, ShareParams shareParams) {
        super(shareTarget, shareType, shareParams);

        // Only the flat-photo-output branches for a pano photo input read this item. They take its
        // height, so an ShareItemSingleOriginal must already be in shareParams.mShareItemSingles
        // before a cover is built for that case.
        ShareItemSingle shareItemSingleOriginal = ShareSingleUtils.getShareItemSingle(ShareItemSingleOriginal.class, shareParams.mShareItemSingles);
        // Framing is chosen only for uploads. Otherwise width, height, fov, distance and matrix
        // keep the values the base constructors left.
        if (shareParams.mUploadToInstaServer) {
            // Without custom cover params, the frame comes from the main share's ratio, fov,
            // distance and matrix, except for the template-animation case below.
            if (null == shareParams.mShareCoverParams) {
                // A pano photo output sets framing only for a pano photo input. Any other input
                // leaves the fields as they were.
                if (ShareSingleUtils.isOutputAsPano(shareType) && ShareSingleUtils.isOutputAsPhoto(shareType, shareParams.mWork)) {
                    if (ShareSingleUtils.isInputAsPano(shareParams.mWork) && ShareSingleUtils.isInputAsPhoto(shareParams.mWork)) {
                        mHeight = 720;
                        // Width follows the share ratio at height 720, multiplying before
                        // dividing: with a ratio of 2 by 1 this gives 720 * 2 / 1 = 1440.
                        mWidth = mHeight * shareParams.mRatioWidth / shareParams.mRatioHeight;
                        mQuality = 100;
                        mFov = shareParams.mFov;
                        mDistance = shareParams.mDistance;
                        mExtraMatrix = shareParams.mExtraMatrix;
                    }
                } else if (ShareSingleUtils.isOutputAsPano(shareType)
                        && !ShareSingleUtils.isOutputAsPhoto(shareType, shareParams.mWork)) {
                    if (ShareSingleUtils.isInputAsPano(shareParams.mWork) && !ShareSingleUtils.isInputAsPhoto(shareParams.mWork)) {
                        mHeight = 720;
                        mWidth = mHeight * shareParams.mRatioWidth / shareParams.mRatioHeight;
                        mQuality = 100;
                        mFov = shareParams.mFov;
                        mDistance = shareParams.mDistance;
                        mExtraMatrix = shareParams.mExtraMatrix;
                    }
                } else if (!ShareSingleUtils.isOutputAsPano(shareType)
                        && !ShareSingleUtils.isOutputAsPhoto(shareType, shareParams.mWork)) {
                    if (ShareSingleUtils.isInputAsPano(shareParams.mWork)) {
                        if (ShareSingleUtils.isInputAsPhoto(shareParams.mWork)) {
                            mHeight = 720;
                            mWidth = mHeight * shareParams.mRatioWidth / shareParams.mRatioHeight;
                            // A pano photo rendered to a flat video takes its view from the first
                            // animation state of the chosen template. It uses that state's fov and
                            // z distance directly, and turns its x and y angles from degrees into
                            // radians, then into a quaternion with no third-axis rotation, then
                            // into a UV matrix.
                            AnimationState animationState = TemplateAnimation.getAnimationStates(shareParams.mTemplateAnimationType)[0];
                            mFov = animationState.getFov();
                            mDistance = animationState.getZDistance();
                            mExtraMatrix = CoordinateUtil.toUVMatrix(QuaternionUtils.angleQuaternion(Math.toRadians(animationState.getXAxisAngle()), Math.toRadians(animationState.getYAxisAngle()), 0));
                            mQuality = 100;
                        } else {
                            mHeight = 720;
                            mWidth = mHeight * shareParams.mRatioWidth / shareParams.mRatioHeight;
                            mQuality = 100;
                            mFov = shareParams.mFov;
                            mDistance = shareParams.mDistance;
                            mExtraMatrix = shareParams.mExtraMatrix;
                        }
                    } else if (!ShareSingleUtils.isInputAsPano(shareParams.mWork) && !ShareSingleUtils.isInputAsPhoto(shareParams.mWork)) {
                        mHeight = 720;
                        // A flat video keeps the work's own aspect at height 720. For example, a
                        // 1920 by 1080 work gives 720 * 1920 / 1080 = 1280. Fov and distance of -1
                        // and a null matrix match every flat-input path in these classes.
                        mWidth = mHeight * shareParams.mWork.getWidth() / shareParams.mWork.getHeight();
                        mFov = -1;
                        mDistance = -1;
                        mExtraMatrix = null;
                        mQuality = 100;
                    }
                } else if (!ShareSingleUtils.isOutputAsPano(shareType)
                        && ShareSingleUtils.isOutputAsPhoto(shareType, shareParams.mWork)) {
                    if (ShareSingleUtils.isInputAsPano(shareParams.mWork) && ShareSingleUtils.isInputAsPhoto(shareParams.mWork)) {
                        // A flat photo output from a pano photo reuses the original item's height,
                        // which is why that item is looked up above. The width again follows the
                        // share ratio.
                        mHeight = shareItemSingleOriginal.mHeight;
                        mWidth = mHeight * shareParams.mRatioWidth / shareParams.mRatioHeight;
                        mQuality = 100;
                        mFov = shareParams.mFov;
                        mDistance = shareParams.mDistance;
                        mExtraMatrix = shareParams.mExtraMatrix;
                    } else if (!ShareSingleUtils.isInputAsPano(shareParams.mWork) && ShareSingleUtils.isInputAsPhoto(shareParams.mWork)) {
                        // A flat photo input keeps its native width and height with the same -1
                        // framing values.
                        mHeight = shareParams.mWork.getHeight();
                        mWidth = shareParams.mWork.getWidth();
                        mFov = -1;
                        mDistance = -1;
                        mExtraMatrix = null;
                        mQuality = 100;
                    }
                }
            } else {
                if (ShareSingleUtils.isOutputAsPano(shareType) && ShareSingleUtils.isOutputAsPhoto(shareType, shareParams.mWork)) {
                    if (ShareSingleUtils.isInputAsPano(shareParams.mWork) && ShareSingleUtils.isInputAsPhoto(shareParams.mWork)) {
                        mHeight = 720;
                        mWidth = mHeight * shareParams.mShareCoverParams.mRatioWidth / shareParams.mShareCoverParams.mRatioHeight;
                        mQuality = 100;
                        mFov = shareParams.mShareCoverParams.mFov;
                        mDistance = shareParams.mShareCoverParams.mDistance;
                        mExtraMatrix = shareParams.mShareCoverParams.mExtraMatrix;
                    }
                } else if (ShareSingleUtils.isOutputAsPano(shareType)
                        && !ShareSingleUtils.isOutputAsPhoto(shareType, shareParams.mWork)) {
                    if (ShareSingleUtils.isInputAsPano(shareParams.mWork) && !ShareSingleUtils.isInputAsPhoto(shareParams.mWork)) {
                        // Recording the source path here makes buildExportParams read the chosen
                        // cover image rather than a frame of the video.
                        mCustomizedCoverSourcePath = shareParams.mShareCoverParams.mCoverSourcePath;
                        mHeight = 720;
                        mWidth = mHeight * shareParams.mShareCoverParams.mRatioWidth / shareParams.mShareCoverParams.mRatioHeight;
                        mQuality = 100;
                        mFov = shareParams.mShareCoverParams.mFov;
                        mDistance = shareParams.mShareCoverParams.mDistance;
                        mExtraMatrix = shareParams.mShareCoverParams.mExtraMatrix;
                    }
                } else if (!ShareSingleUtils.isOutputAsPano(shareType)
                        && !ShareSingleUtils.isOutputAsPhoto(shareType, shareParams.mWork)) {
                    if (ShareSingleUtils.isInputAsPano(shareParams.mWork)) {
                        // Unlike the branch without cover params, a pano photo here uses the cover
                        // params' view instead of the template's first animation state.
                        if (ShareSingleUtils.isInputAsPhoto(shareParams.mWork)) {
                            mHeight = 720;
                            mWidth = mHeight * shareParams.mShareCoverParams.mRatioWidth / shareParams.mShareCoverParams.mRatioHeight;
                            mFov = shareParams.mShareCoverParams.mFov;
                            mDistance = shareParams.mShareCoverParams.mDistance;
                            mExtraMatrix = shareParams.mShareCoverParams.mExtraMatrix;
                            mQuality = 100;
                        } else {
                            mCustomizedCoverSourcePath = shareParams.mShareCoverParams.mCoverSourcePath;
                            mHeight = 720;
                            mWidth = mHeight * shareParams.mShareCoverParams.mRatioWidth / shareParams.mShareCoverParams.mRatioHeight;
                            mQuality = 100;
                            mFov = shareParams.mShareCoverParams.mFov;
                            mDistance = shareParams.mShareCoverParams.mDistance;
                            mExtraMatrix = shareParams.mShareCoverParams.mExtraMatrix;
                        }
                    } else if (!ShareSingleUtils.isInputAsPano(shareParams.mWork) && !ShareSingleUtils.isInputAsPhoto(shareParams.mWork)) {
                        mCustomizedCoverSourcePath = shareParams.mShareCoverParams.mCoverSourcePath;
                        mHeight = 720;
                        mWidth = mHeight * shareParams.mWork.getWidth() / shareParams.mWork.getHeight();
                        mQuality = 100;
                        mFov = -1;
                        mDistance = -1;
                        mExtraMatrix = null;
                    }
                } else if (!ShareSingleUtils.isOutputAsPano(shareType)
                        && ShareSingleUtils.isOutputAsPhoto(shareType, shareParams.mWork)) {
                    // The flat-photo-output branches ignore the cover params and repeat the
                    // framing used when none are given, including the original item's height.
                    if (ShareSingleUtils.isInputAsPano(shareParams.mWork) && ShareSingleUtils.isInputAsPhoto(shareParams.mWork)) {
                        mHeight = shareItemSingleOriginal.mHeight;
                        mWidth = mHeight * shareParams.mRatioWidth / shareParams.mRatioHeight;
                        mQuality = 100;
                        mFov = shareParams.mFov;
                        mDistance = shareParams.mDistance;
                        mExtraMatrix = shareParams.mExtraMatrix;
                    } else if (!ShareSingleUtils.isInputAsPano(shareParams.mWork) && ShareSingleUtils.isInputAsPhoto(shareParams.mWork)) {
                        mHeight = shareParams.mWork.getHeight();
                        mWidth = shareParams.mWork.getWidth();
                        mFov = -1;
                        mDistance = -1;
                        mExtraMatrix = null;
                        mQuality = 100;
                    }
                }
            }
        }

        // Set after the branches, so every cover, uploaded or not, is encoded at quality 100.
        mQuality = 100;
        mEstimatedSize = PHOTO_SHARE_ESTIMATE_SIZE;
        // The file name is derived with this item passed in, after the dimensions and framing
        // above are assigned.
        mTargetPath = SharePathUtils.getExportSingleCachePath(shareType, shareParams.mWork)
                + "cover/" + ShareSingleUtils.getFileNameMd5(shareType, this, shareParams.mWork.getIdenticalKey()) + ".jpg";
        // Whether the cover is exported at all depends only on the upload flag.
        mNeedExport = ShareSingleUtils.needExportThumb(shareParams.mUploadToInstaServer);
        mModel = "OneAndroid.Cover";

        // Videos get a fixed seek position for the frame to grab; photos leave mSeekPosition
        // unchanged.
        if (shareParams.mWork.isVideo()) {
            mSeekPosition = VIDEO_SEEK_POSITION;
        }
    }

    @Override
    protected IShareDependency.ShareItemType getShareItemType(ShareItem shareItem) {
        return IShareDependency.ShareItemType.ShareItemSingleCover;
    }

    /**
     * Starts from the single-item params and changes them only when a custom cover source was
     * recorded by the constructor.
     */
    @Override
    public IShareDependency.ExportParams buildExportParams() {
        IShareDependency.ExportParams params = super.buildExportParams();
        // With a custom source, the export becomes a single PANO_PHOTO render of that file. It
        // uses no offset, no sticker info, a new Matrix4 as post matrix and beauty level 0, so the
        // sticker and beauty settings from the parent params are dropped.
        if (null != mCustomizedCoverSourcePath) {
            params.mSourcePath = new String[]{mCustomizedCoverSourcePath};
            params.mHasOffset = false;
            params.mStickerInfo = null;
            params.mPostMatrix = new Matrix4();
            params.mBeautyFilterLevel = 0;
            params.mExportType = IShareDependency.ExportParams.ExportType.PANO_PHOTO;
        }
        return params;
    }
}
