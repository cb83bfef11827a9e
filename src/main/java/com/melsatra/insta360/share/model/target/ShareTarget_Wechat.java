/*
 * Share target that sends links through the third-platform path with a SHARE_LINK result, limits
 * auto share and resource sharing to non-panorama works, and uses a circular thumbnail.
 */
package com.melsatra.insta360.share.model.target;

import android.app.Activity;

import com.melsatra.insta360.share.IShareDependency;
import com.melsatra.insta360.share.R;
import com.melsatra.insta360.share.model.single.ShareSingleUtils;

public class ShareTarget_Wechat extends ShareTarget {

    public ShareTarget_Wechat() {
        super("wechat", R.string.weixin_title, R.drawable.wechat, "com.tencent.mm");
    }

    @Override
    public void shareAsLink(int shareLinkEventId, Activity activity, IShareDependency.ShareLinkParams shareLinkParams) {
        // This writes into the caller's params object before passing it on, so any mShareTo value
        // the caller set is replaced by 0 and the change stays visible to the caller afterwards.
        shareLinkParams.mShareTo = 0;
        shareAsLinkByThirdPlatformImpl(shareLinkEventId, activity, shareLinkParams, ShareSingleUtils.ShareResult.SHARE_LINK);
    }

    @Override
    public boolean isSupportAutoShareSource(boolean isVideo, boolean isPanorama) {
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
