/*
 * Share target that counts as installed when either of two packages is present and routes resource
 * shares by output kind. Flat photos go to the SDK-backed third-platform path when the first
 * package is installed, or to the system share otherwise. Videos and panorama output are only
 * media-scanned before the target app is opened. Link sharing is offered only while the first
 * package is installed.
 */
package com.melsatra.insta360.share.model.target;

import android.app.Activity;

import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils;
import com.melsatra.insta360.share.IShareDependency;
import com.melsatra.insta360.share.R;
import com.melsatra.insta360.share.model.single.ShareParams;
import com.melsatra.insta360.share.model.single.ShareSingleUtils;
import com.melsatra.insta360.share.model.single.ShareType;
import com.melsatra.insta360.share.model.single.item.ShareItemSingle;
import com.melsatra.insta360.share.model.single.item.ShareItemSingleOriginal;

public class ShareTarget_QZone extends ShareTarget {

    public ShareTarget_QZone() {
        super("qzone", R.string.qzone_title, R.drawable.qzone, "com.tencent.mobileqq");
    }

    @Override
    public boolean isInstalled() {
        // The check runs once and is kept in the inherited mIsInstalled field; later calls reuse
        // it while it stays non-null, so installing or removing either package afterwards is not
        // seen.
        if (mIsInstalled == null) {
            mIsInstalled = FrameworksSystemUtils.isPackageAvailable(FrameworksApplication.getInstance(), "com.tencent.mobileqq") ||
                    FrameworksSystemUtils.isPackageAvailable(FrameworksApplication.getInstance(), "com.qzone");
        }
        return mIsInstalled;
    }

    @Override
    protected void shareAsResources(int eventId, Activity activity, ShareParams shareParams, ShareType shareType) {
        // Both tests must pass: a photo rendered as panorama output falls to the else branch just
        // like a video.
        if (ShareSingleUtils.isOutputAsPhoto(shareType, shareParams.mWork) && !ShareSingleUtils.isOutputAsPano(shareType)) {
            // 可以用SDK分享
            if (FrameworksSystemUtils.isPackageAvailable(activity, "com.tencent.mobileqq")) {
                IShareDependency.ShareResourcesParams shareResourcesParams = buildShareResourcesParams(shareParams, shareType);
                shareAsResourcesByThirdPlatformImpl(eventId, activity, shareResourcesParams, ShareSingleUtils.ShareResult.SHARE_RESOURCE);
            } else {
                // Without that package the original item's file path goes to the system share
                // instead.
                String path = ShareSingleUtils.getShareItemSingle(ShareItemSingleOriginal.class, shareParams.mShareItemSingles).mTargetPath;
                shareAsResourcesBySystemImpl(eventId, activity, path);
            }
        }
        // 无法用SDK分享（视频、全景），则通知媒体库刷新后打开App
        else {
            ShareItemSingle originalShareItem = ShareSingleUtils.getShareItemSingle(ShareItemSingleOriginal.class, shareParams.mShareItemSingles);
            FrameworksSystemUtils.mediaCenterScanFile(originalShareItem.mTargetPath);
            // LOCAL_SHARE_OPEN_APP is sent as soon as mediaCenterScanFile returns, not from any
            // scan callback.
            sendShareResultEvent(eventId, ShareSingleUtils.ShareResult.LOCAL_SHARE_OPEN_APP, 0, 0, "");
        }
    }

    @Override
    public void shareAsLink(int shareLinkEventId, Activity activity, IShareDependency.ShareLinkParams shareLinkParams) {
        shareAsLinkByThirdPlatformImpl(shareLinkEventId, activity, shareLinkParams, ShareSingleUtils.ShareResult.SHARE_LINK_WITH_CALLBACK);
    }

    @Override
    public boolean isSupportAutoShareSource(boolean isVideo, boolean isPanorama) {
        // Only flat videos qualify: (video, flat) is true, while (photo, flat) and any panorama
        // are false.
        return !isPanorama && isVideo;
    }

    @Override
    public boolean isSupportResource(boolean isVideo, boolean isPanorama) {
        return !isPanorama;
    }

    @Override
    public boolean isSupportLink() {
        // Unlike isInstalled, this is checked on every call and needs the first package alone.
        return FrameworksSystemUtils.isPackageAvailable(FrameworksApplication.getInstance(), "com.tencent.mobileqq");
    }

    @Override
    public boolean useCircleThumb() {
        return true;
    }
}
