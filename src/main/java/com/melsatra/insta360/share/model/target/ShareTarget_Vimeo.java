/*
 * Share target that never uploads itself: a resource share media-scans the original file and
 * reports LOCAL_SHARE_OPEN_APP so the target app is opened. Auto share is always declined,
 * resource sharing is limited to non-video works, and the photo variant checks decline.
 */
package com.melsatra.insta360.share.model.target;

import android.app.Activity;

import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils;
import com.melsatra.insta360.share.R;
import com.melsatra.insta360.share.model.single.ShareParams;
import com.melsatra.insta360.share.model.single.ShareSingleUtils;
import com.melsatra.insta360.share.model.single.ShareType;
import com.melsatra.insta360.share.model.single.item.ShareItemSingle;
import com.melsatra.insta360.share.model.single.item.ShareItemSingleOriginal;

public class ShareTarget_Vimeo extends ShareTarget {

    public ShareTarget_Vimeo() {
        super("vimeo", R.string.vimeo_title, R.drawable.share_ic_vimeo, "com.vimeo.android.videoapp");
    }

    @Override
    protected void shareAsResources(int eventId, Activity activity, ShareParams shareParams, ShareType shareType) {
        // The scan path is taken for every share type and file kind; shareType is not read here.
        ShareItemSingle originalShareItem = ShareSingleUtils.getShareItemSingle(ShareItemSingleOriginal.class, shareParams.mShareItemSingles);
        FrameworksSystemUtils.mediaCenterScanFile(originalShareItem.mTargetPath);
        sendShareResultEvent(eventId, ShareSingleUtils.ShareResult.LOCAL_SHARE_OPEN_APP, 0, 0, "");
    }

    @Override
    public boolean isSupportPhotoUnPanorama() {
        return false;
    }

    @Override
    public boolean isSupportPhotoPanorama() {
        return false;
    }

    @Override
    public boolean isSupportPhotoVr180Mirror() {
        return false;
    }

    @Override
    public boolean isSupportAutoShareSource(boolean isVideo, boolean isPanorama) {
        // Returns false for all four flag combinations.
        return false;
    }

    @Override
    public boolean isSupportResource(boolean isVideo, boolean isPanorama) {
        // (photo, panorama) and (photo, flat) give true; any video gives false.
        return !isVideo;
    }
}
