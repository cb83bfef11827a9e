/*
 * Share target built around panorama content: every resource share builds the resource parameters
 * and goes straight to the third-platform path, with no file-type check. It accepts VR180 video
 * but declines flat photos, flat videos and panorama photos in those per-variant checks.
 */
package com.melsatra.insta360.share.model.target;

import android.app.Activity;

import com.melsatra.insta360.share.IShareDependency;
import com.melsatra.insta360.share.R;
import com.melsatra.insta360.share.model.single.ShareParams;
import com.melsatra.insta360.share.model.single.ShareSingleUtils;
import com.melsatra.insta360.share.model.single.ShareType;

public class ShareTarget_VeeR extends ShareTarget {

    public ShareTarget_VeeR() {
        super("veer", R.string.veer_title, R.drawable.share_ic_veer, "com.garsavo.veer");
    }

    @Override
    protected void shareAsResources(int eventId, Activity activity, ShareParams shareParams, ShareType shareType) {
        IShareDependency.ShareResourcesParams shareResourcesParams = buildShareResourcesParams(shareParams, shareType);
        shareAsResourcesByThirdPlatformImpl(eventId, activity, shareResourcesParams, ShareSingleUtils.ShareResult.SHARE_RESOURCE);
    }

    @Override
    public boolean isSupportAutoShareSource(boolean isVideo, boolean isPanorama) {
        // Only panorama photos qualify for auto share: (photo, panorama) is true, (video,
        // panorama) is false.
        return !isVideo && isPanorama;
    }

    @Override
    public boolean isSupportResource(boolean isVideo, boolean isPanorama) {
        // Resource sharing ignores the video flag and follows the panorama flag alone.
        return isPanorama;
    }

    @Override
    public boolean isSupportVr180Video() {
        return true;
    }

    @Override
    public boolean isSupportPhotoPanorama() {
        return false;
    }

    @Override
    public boolean isSupportVideoUnPanorama() {
        return false;
    }

    @Override
    public boolean isSupportPhotoUnPanorama() {
        return false;
    }
}
