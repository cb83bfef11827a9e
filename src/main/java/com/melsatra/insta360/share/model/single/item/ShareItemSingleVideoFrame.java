/*
 * Configures a JPEG still-frame export item for a single work. In upload mode the constructor
 * picks dimensions and view parameters for each input/output combination. Panoramic video output
 * gets a 2:1 frame. Non-panoramic video output follows the requested aspect ratio, taking the pano
 * view either from the params or from the template animation's first state, or follows the work's
 * own aspect ratio for flat photos. Quality, size estimate, cache path, export flag and model tag
 * are then set in every case.
 */
package com.melsatra.insta360.share.model.single.item;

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

public class ShareItemSingleVideoFrame extends ShareItemSingle {

    public ShareItemSingleVideoFrame(ShareTarget shareTarget, ShareType shareType, ShareParams shareParams) {
        super(shareTarget, shareType, shareParams);

        if (shareParams.mUploadToInstaServer) {
            if (ShareSingleUtils.isOutputAsPano(shareType) && !ShareSingleUtils.isOutputAsPhoto(shareType, shareParams.mWork)) {
                if (ShareSingleUtils.isInputAsPano(shareParams.mWork) && !ShareSingleUtils.isInputAsPhoto(shareParams.mWork)) {
                    // A height of 1080 gives a width of 2160, a 2:1 frame.
                    mHeight = 1080;
                    mWidth = mHeight * 2;
                    mFov = shareParams.mFov;
                    mDistance = shareParams.mDistance;
                    mExtraMatrix = shareParams.mExtraMatrix;
                }
            } else if (!ShareSingleUtils.isOutputAsPano(shareType) && !ShareSingleUtils.isOutputAsPhoto(shareType, shareParams.mWork)) {
                if (ShareSingleUtils.isInputAsPano(shareParams.mWork)) {
                    if (ShareSingleUtils.isInputAsPhoto(shareParams.mWork)) {
                        mHeight = 1080;
                        // Multiplication happens before division, so a 16:9 ratio gives 1080 * 16
                        // / 9 = 1920 without first rounding the ratio.
                        mWidth = mHeight * shareParams.mRatioWidth / shareParams.mRatioHeight;
                        // The view comes from the first state of the chosen template animation,
                        // not from the caller's fov, distance or matrix. Its x and y angles are in
                        // degrees and are converted to radians, with zero z rotation, before
                        // becoming a rotation matrix.
                        AnimationState state = TemplateAnimation.getAnimationStates(shareParams.mTemplateAnimationType)[0];
                        mFov = state.getFov();
                        mDistance = state.getZDistance();
                        mExtraMatrix = QuaternionUtils.angleQuaternion(Math.toRadians(state.getXAxisAngle()), Math.toRadians(state.getYAxisAngle()), 0).toRotationMatrix();
                    } else {
                        mHeight = 1080;
                        mWidth = mHeight * shareParams.mRatioWidth / shareParams.mRatioHeight;
                        mFov = shareParams.mFov;
                        mDistance = shareParams.mDistance;
                        mExtraMatrix = shareParams.mExtraMatrix;
                    }
                } else if (!ShareSingleUtils.isInputAsPano(shareParams.mWork)) {
                    if (ShareSingleUtils.isInputAsPhoto(shareParams.mWork)) {
                        mHeight = 720;
                        // Width follows the work's own aspect ratio: a 4000 by 3000 photo gives
                        // 720 * 4000 / 3000 = 960.
                        mWidth = mHeight * shareParams.mWork.getWidth() / shareParams.mWork.getHeight();
                        mFov = -1;
                        mDistance = -1;
                        mExtraMatrix = null;
                    }
                }
            }
        }

        // These fields are set in every case, including when upload mode is off.
        mQuality = 100;
        mEstimatedSize = 3 * 1024 * 1024;
        // Frames are cached under their own subfolder. The MD5-based name is computed from this
        // item after its size and view fields are assigned.
        mTargetPath = SharePathUtils.getExportSingleCachePath(shareType, shareParams.mWork) + "video_frame/" + ShareSingleUtils.getFileNameMd5(shareType, this, shareParams.mWork.getIdenticalKey()) + ".jpg";
        mNeedExport = ShareSingleUtils.needExportThumb(shareParams.mUploadToInstaServer);
        mModel = "OneAndroid.Frame.Video";

        // Only video works get a seek position of 0.5.
        if (shareParams.mWork.isVideo()) {
            mSeekPosition = 0.5f;
        }
    }

    @Override
    protected IShareDependency.ShareItemType getShareItemType(ShareItem shareItem) {
        return IShareDependency.ShareItemType.ShareItemSingleVideoFrame;
    }

}
