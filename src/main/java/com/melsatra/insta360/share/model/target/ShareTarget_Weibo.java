/*
 * Share target that routes resource shares by file kind and output kind, and offers link sharing
 * through the third-platform path. JPEG or PNG files go to the third-platform upload when rendered
 * as panorama and to the system share otherwise. Other files are media-scanned and the target app
 * is opened, but only for flat output. Its support checks reduce to a video test for auto share
 * and to everything but panorama photos for resources.
 */
package com.melsatra.insta360.share.model.target;

import android.app.Activity;

import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils;
import com.melsatra.insta360.share.IShareDependency;
import com.melsatra.insta360.share.R;
import com.melsatra.insta360.share.model.single.ShareParams;
import com.melsatra.insta360.share.model.single.ShareSingleUtils;
import com.melsatra.insta360.share.model.single.ShareType;
import com.melsatra.insta360.share.model.single.item.ShareItemSingle;
import com.melsatra.insta360.share.model.single.item.ShareItemSingleOriginal;

public class ShareTarget_Weibo extends ShareTarget {

    public ShareTarget_Weibo() {
        super("weibo", R.string.weibo_title, R.drawable.weibo, "com.sina.weibo");
    }

    @Override
    protected void shareAsResources(int eventId, Activity activity, ShareParams shareParams, ShareType shareType) {
        ShareItemSingle originalShareItem = ShareSingleUtils.getShareItemSingle(ShareItemSingleOriginal.class, shareParams.mShareItemSingles);
        // Check File Type & ShareType
        if (FrameworksSystemUtils.isJpegOrPng(originalShareItem.mTargetPath)) {
            // Jpg、Png 全景图片不能走系统分享，交由第三方平台处理
            if (ShareSingleUtils.isOutputAsPano(shareType)) {
                IShareDependency.ShareResourcesParams shareResourcesParams = buildShareResourcesParams(shareParams, shareType);
                // This branch reports UPLOAD_TO_THIRD_PLATFORM_OPEN_APP rather than
                // SHARE_RESOURCE.
                shareAsResourcesByThirdPlatformImpl(eventId, activity, shareResourcesParams, ShareSingleUtils.ShareResult.UPLOAD_TO_THIRD_PLATFORM_OPEN_APP);
            } else {
                shareAsResourcesBySystemImpl(eventId, activity, originalShareItem.mTargetPath);
            }
        } else {
            // 其他文件，非全景时通知媒体库刷新后打开App
            if (!ShareSingleUtils.isOutputAsPano(shareType)) {
                // A non-image file with panorama output matches neither inner branch, so nothing
                // is shared and no result event is sent for eventId.
                FrameworksSystemUtils.mediaCenterScanFile(originalShareItem.mTargetPath);
                sendShareResultEvent(eventId, ShareSingleUtils.ShareResult.LOCAL_SHARE_OPEN_APP, 0, 0, "");
            }
        }
    }

    @Override
    public void shareAsLink(int shareLinkEventId, Activity activity, IShareDependency.ShareLinkParams shareLinkParams) {
        shareAsLinkByThirdPlatformImpl(shareLinkEventId, activity, shareLinkParams, ShareSingleUtils.ShareResult.SHARE_LINK);
    }

    @Override
    public boolean isSupportAutoShareSource(boolean isVideo, boolean isPanorama) {
        // The four cases reduce to isVideo: (video, panorama) and (video, flat) are true, both
        // photo cases are false.
        if (isPanorama && isVideo) {
            return true;
        }
        if (isPanorama && !isVideo) {
            return false;
        }
        if (!isPanorama && isVideo) {
            return true;
        }
        return false;
    }

    @Override
    public boolean isSupportResource(boolean isVideo, boolean isPanorama) {
        // Only (photo, panorama) returns false; the other three combinations, including the final
        // fall-through for a flat photo, return true.
        if (isPanorama && isVideo) {
            return true;
        }
        if (isPanorama && !isVideo) {
            return false;
        }
        if (!isPanorama && isVideo) {
            return true;
        }
        return true;
    }

    @Override
    public boolean isSupportLink() {
        return true;
    }

    @Override
    public boolean useCircleThumb() {
        return true;
    }

}
