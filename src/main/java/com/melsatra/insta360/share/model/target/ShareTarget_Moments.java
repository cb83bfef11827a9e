/*
 * Defines a target with a circular thumbnail that shares links through the third-platform path
 * after setting their share destination field. Flat photos and videos are accepted as resources,
 * but only flat photos as auto-share sources.
 */
package com.melsatra.insta360.share.model.target;

import android.app.Activity;

import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils;
import com.melsatra.insta360.share.IShareDependency;
import com.melsatra.insta360.share.R;
import com.melsatra.insta360.share.model.single.ShareParams;
import com.melsatra.insta360.share.model.single.ShareSingleUtils;
import com.melsatra.insta360.share.model.single.ShareType;
import com.melsatra.insta360.share.model.single.item.ShareItemSingleOriginal;

public class ShareTarget_Moments extends ShareTarget {

    public ShareTarget_Moments() {
        super("moments", R.string.circle_title, R.drawable.moments, "com.tencent.mm");
    }

    @Override
    public boolean useCircleThumb() {
        return true;
    }

    @Override
    public boolean isSupportLink() {
        return true;
    }

    @Override
    public void shareAsLink(int tag, Activity activity, IShareDependency.ShareLinkParams shareLinkParams) {
        // The caller's params object is changed in place, setting mShareTo to 1 before it is
        // handed on.
        shareLinkParams.mShareTo = 1;
        shareAsLinkByThirdPlatformImpl(tag, activity, shareLinkParams, ShareSingleUtils.ShareResult.SHARE_LINK);
    }

    @Override
    protected void shareAsResources(int tag, Activity activity, ShareParams shareParams, ShareType shareType) {
        // Only a flat photo output builds resource params and goes to the third-platform path with
        // SHARE_RESOURCE. A flat video, which isSupportResource still accepts, is only scanned
        // into the media store and reported as LOCAL_SHARE_OPEN_APP.
        if (ShareSingleUtils.isOutputAsPhoto(shareType, shareParams.mWork) && !ShareSingleUtils.isOutputAsPano(shareType)) {
            IShareDependency.ShareResourcesParams buildShareResourcesParams = buildShareResourcesParams(shareParams, shareType);
            shareAsResourcesByThirdPlatformImpl(tag, activity, buildShareResourcesParams, ShareSingleUtils.ShareResult.SHARE_RESOURCE);
            return;
        }
        FrameworksSystemUtils.mediaCenterScanFile(ShareSingleUtils.getShareItemSingle(ShareItemSingleOriginal.class, shareParams.mShareItemSingles).mTargetPath);
        sendShareResultEvent(tag, ShareSingleUtils.ShareResult.LOCAL_SHARE_OPEN_APP, 0, 0, "");
    }

    @Override
    public boolean isSupportAutoShareSource(boolean isPhoto, boolean isPano) {
        return !isPano && isPhoto;
    }

    @Override
    public boolean isSupportResource(boolean isPhoto, boolean isPano) {
        return !isPano;
    }

}
