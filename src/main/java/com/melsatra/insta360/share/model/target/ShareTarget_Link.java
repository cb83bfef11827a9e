/*
 * Defines a target that reports itself installed, uses a circular thumbnail and accepts links.
 * Sharing a link opens ShareLinkSuccessActivity with the URL, thumbnail path, thumbnail URL and
 * this target's name, then sends a SHARE_LINK result with zero codes.
 */
package com.melsatra.insta360.share.model.target;

import android.app.Activity;

import com.melsatra.insta360.share.IShareDependency;
import com.melsatra.insta360.share.R;
import com.melsatra.insta360.share.model.single.ShareSingleUtils;
import com.melsatra.insta360.share.ui.single.ShareLinkSuccessActivity;

public class ShareTarget_Link extends ShareTarget {

    public ShareTarget_Link() {
        super("link", R.string.link_title, R.drawable.ic_link, null);
    }

    @Override
    public boolean isInstalled() {
        return true;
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
        ShareLinkSuccessActivity.launch(activity, shareLinkParams.mUrl, shareLinkParams.mThumbnailPath, shareLinkParams.mThumbnailUrl, getName());
        sendShareResultEvent(tag, ShareSingleUtils.ShareResult.SHARE_LINK, 0, 0, "");
    }

}
