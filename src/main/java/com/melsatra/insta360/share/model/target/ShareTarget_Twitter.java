/*
 * Share target that sends links through the base third-platform path with a SHARE_LINK result and
 * keeps both auto share and resource sharing to non-panorama works.
 */
package com.melsatra.insta360.share.model.target;

import android.app.Activity;

import com.melsatra.insta360.share.IShareDependency;
import com.melsatra.insta360.share.R;
import com.melsatra.insta360.share.model.single.ShareSingleUtils;

public class ShareTarget_Twitter extends ShareTarget {

    public ShareTarget_Twitter() {
        super("twitter", R.string.twitter_title, R.drawable.twitter, "com.twitter.android");
    }

    @Override
    public void shareAsLink(int shareLinkEventId, Activity activity, IShareDependency.ShareLinkParams shareLinkParams) {
        shareAsLinkByThirdPlatformImpl(shareLinkEventId, activity, shareLinkParams, ShareSingleUtils.ShareResult.SHARE_LINK);
    }

    @Override
    public boolean isSupportAutoShareSource(boolean isVideo, boolean isPanorama) {
        // The video flag is ignored; only the panorama flag decides, so (photo, flat) and (video,
        // flat) both give true.
        return !isPanorama;
    }

    @Override
    public boolean isSupportResource(boolean isVideo, boolean isPanorama) {
        return !isPanorama;
    }

    @Override
    public boolean isSupportLink() {
        return true;
    }
}
