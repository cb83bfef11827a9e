/*
 * Facebook share target: link shares go through the third-party link path, and resource shares
 * choose a route by ShareType. For NORMAL and the LITTLE_STAR group, photo output goes to the
 * system share of the original file. Any other output is scanned into the media store with a
 * LOCAL_SHARE_OPEN_APP result. VR180 and panorama types upload straight to Facebook when the
 * permission and limit checks allow and otherwise fall back to that same local result.
 * TEMPLATE_ANIMATION always takes the local route.
 */
package com.melsatra.insta360.share.model.target;

import android.app.Activity;

import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils;
import com.melsatra.insta360.share.IShareDependency;
import com.melsatra.insta360.share.R;
import com.melsatra.insta360.share.model.single.ShareParams;
import com.melsatra.insta360.share.model.single.ShareSingleUtils;
import com.melsatra.insta360.share.model.single.ShareType;
import com.melsatra.insta360.share.model.single.item.ShareItemSingle;
import com.melsatra.insta360.share.model.single.item.ShareItemSingleOriginal;

import java.io.File;

public class ShareTarget_Facebook extends ShareTarget {

    /**
     * Upload size limit of 1024, in megabytes per the trailing comment.
     */
    public static final int FACEBOOK_MAX_UPLOAD_SIZE = 1024; // MB

    /**
     * Upload duration limit, 20 * 60 = 1200.
     */
    public static final long FACEBOOK_MAX_UPLOAD_DURATION = 20 * 60;

    private static Logger sLogger = Logger.getLogger(ShareTarget_Facebook.class);

    public ShareTarget_Facebook() {
        super("facebook", R.string.facebook_title, R.drawable.facebook, "com.facebook.katana");
    }

    @Override
    public boolean isSupportLink() {
        return true;
    }

    @Override
    public boolean isSupportResource(boolean isPanorama, boolean isVideo) {
        // Accepts every combination of panorama and video.
        return true;
    }

    @Override
    public boolean isSupportVr180Video() {
        return true;
    }

    @Override
    public boolean isSupportAutoShareSource(boolean isPhoto, boolean isVideo) {
        // Auto share applies to photos and videos; it is false only when both flags are false.
        return isPhoto || isVideo;
    }

    @Override
    public void shareAsLink(int requestCode, Activity activity, IShareDependency.ShareLinkParams params) {
        shareAsLinkByThirdPlatformImpl(requestCode, activity, params, null);
    }

    @Override
    protected void shareAsResources(int requestCode, Activity activity, ShareParams shareParams, ShareType shareType) {
        // Looks up the ShareItemSingleOriginal item among the share items; every branch below
        // shares or scans that item's mTargetPath.
        ShareItemSingle originalSingle = ShareSingleUtils.getShareItemSingle(ShareItemSingleOriginal.class, shareParams.mShareItemSingles);
        switch (shareType) {

            case NORMAL:
            {
                // For photo output the original file goes to the system share. Otherwise it is
                // scanned into the media store and LOCAL_SHARE_OPEN_APP is reported.
                if(ShareSingleUtils.isOutputAsPhoto(shareType, shareParams.mWork)){
                    shareAsResourcesBySystemImpl(requestCode, activity, originalSingle.mTargetPath);
                } else {
                    FrameworksSystemUtils.mediaCenterScanFile(ShareSingleUtils.getShareItemSingle(ShareItemSingleOriginal.class, shareParams.mShareItemSingles).mTargetPath);
                    sendShareResultEvent(requestCode, ShareSingleUtils.ShareResult.LOCAL_SHARE_OPEN_APP, 0, 0, "");
                }
            }
            break;

            // These types get exactly the NORMAL handling.
            case LITTLE_STAR:
            case FIX_FRAME:
            case BULLET_TIME:
            case VR180_SNAPSHOT:
            case VR180_90_PLANAR:
            {
                if(ShareSingleUtils.isOutputAsPhoto(shareType, shareParams.mWork)){
                    shareAsResourcesBySystemImpl(requestCode, activity, originalSingle.mTargetPath);
                } else {
                    FrameworksSystemUtils.mediaCenterScanFile(ShareSingleUtils.getShareItemSingle(ShareItemSingleOriginal.class, shareParams.mShareItemSingles).mTargetPath);
                    sendShareResultEvent(requestCode, ShareSingleUtils.ShareResult.LOCAL_SHARE_OPEN_APP, 0, 0, "");
                }
            }
            break;

            case VR180_VIDEO:
            case VR180_MIRROR:
            case PANORAMA360_CAPTURE:
            case PANORAMA360:
            {
                // The size check converts the original file's byte length to MB and casts it to
                // int, so any fractional part is dropped; for example, 1024.9 counts as 1024.
                FrameworksApplication application = FrameworksApplication.getInstance();
                // Upload to FB directly only with the facebook share permission and within the limit (or as photo)
                if (application.getFrameworksConfig().hasFbSharePermission()
                        && (!ShareSingleUtils.isShareOverLimit(this, (int) FrameworksSystemUtils.convertStorageUnit(new File(originalSingle.mTargetPath).length(), FrameworksSystemUtils.StorageUnit.MB), originalSingle.mDuration)
                        || ShareSingleUtils.isOutputAsPhoto(shareType, shareParams.mWork))) {
                    // A JPEG, INSP or PNG original reports UPLOAD_TO_THIRD_PLATFORM_OPEN_APP; any
                    // other file reports UPLOAD_TO_THIRD_PLATFORM_STAY_INSTA.
                    shareAsResourcesByThirdPlatformImpl(requestCode, activity, buildShareResourcesParams(shareParams, shareType),
                            FrameworksSystemUtils.isJpegOrInspOrPng(originalSingle.mTargetPath)
                                    ? ShareSingleUtils.ShareResult.UPLOAD_TO_THIRD_PLATFORM_OPEN_APP
                                    : ShareSingleUtils.ShareResult.UPLOAD_TO_THIRD_PLATFORM_STAY_INSTA);
                } else {
                    // Reached when the permission is missing, or when a non-photo output exceeds
                    // the limit.
                    sLogger.d("over limit");
                    FrameworksSystemUtils.mediaCenterScanFile(ShareSingleUtils.getShareItemSingle(ShareItemSingleOriginal.class, shareParams.mShareItemSingles).mTargetPath);
                    sendShareResultEvent(requestCode, ShareSingleUtils.ShareResult.LOCAL_SHARE_OPEN_APP, 0, 0, "");
                }
            }
            break;

            // Never uploads: the file is only scanned and reported as a local share.
            case TEMPLATE_ANIMATION:
            {
                FrameworksSystemUtils.mediaCenterScanFile(ShareSingleUtils.getShareItemSingle(ShareItemSingleOriginal.class, shareParams.mShareItemSingles).mTargetPath);
                sendShareResultEvent(requestCode, ShareSingleUtils.ShareResult.LOCAL_SHARE_OPEN_APP, 0, 0, "");
            }
            // Any ShareType not listed leaves the switch without posting a result event.
            break;
        }
    }
}
