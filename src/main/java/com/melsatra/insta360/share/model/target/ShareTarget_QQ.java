/*
 * Share target that sends links through the base third-platform path, limits auto share and
 * resource sharing to non-panorama works, and is drawn with a circular thumbnail.
 */
package com.melsatra.insta360.share.model.target;

import android.app.Activity;

import com.melsatra.insta360.share.IShareDependency;
import com.melsatra.insta360.share.R;
import com.melsatra.insta360.share.model.single.ShareSingleUtils;

public class ShareTarget_QQ extends ShareTarget {

    public ShareTarget_QQ() {
        super("qq", R.string.qq_title, R.drawable.qq, "com.tencent.mobileqq");
    }

    @Override
    public void shareAsLink(int shareLinkEventId, Activity activity, IShareDependency.ShareLinkParams shareLinkParams) {
        // Uses SHARE_LINK_WITH_CALLBACK as the result, where the Twitter and Wechat targets pass
        // SHARE_LINK.
        shareAsLinkByThirdPlatformImpl(shareLinkEventId, activity, shareLinkParams, ShareSingleUtils.ShareResult.SHARE_LINK_WITH_CALLBACK);
    }

    @Override
    public boolean isSupportAutoShareSource(boolean isVideo, boolean isPanorama) {
        // The video flag is ignored: (video, flat) gives true and (photo, panorama) gives false.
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

    @Override
    public boolean useCircleThumb() {
        return true;
    }
}
