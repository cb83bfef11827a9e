/*
 * Share target that opens the app directly with the link's title and URL instead of the
 * third-platform path, and limits auto share and resource sharing to non-panorama works.
 */
package com.melsatra.insta360.share.model.target;

import android.app.Activity;

import com.melsatra.insta360.share.IShareDependency;
import com.melsatra.insta360.share.R;
import com.melsatra.insta360.share.model.single.ShareSingleUtils;

public class ShareTarget_Whatsapp extends ShareTarget {

    public ShareTarget_Whatsapp() {
        super("whatsapp", R.string.whatsapp_title, R.drawable.whatsapp, "com.whatsapp");
    }

    @Override
    public void shareAsLink(int shareLinkEventId, Activity activity, IShareDependency.ShareLinkParams shareLinkParams) {
        openAppToShareLink(activity, shareLinkParams.mTitle, shareLinkParams.mUrl);
        // SHARE_LINK is reported as soon as openAppToShareLink returns; nothing here checks
        // whether the link was actually sent from the other app.
        sendShareResultEvent(shareLinkEventId, ShareSingleUtils.ShareResult.SHARE_LINK, 0, 0, "");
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
