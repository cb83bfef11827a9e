/*
 * Share target for the in-app community. It always reports itself installed and link-capable, so
 * filtering never removes it. A link share launches nothing and only posts a
 * SHARE_LINK_TO_INSTA_COMMUNITY result through sendShareResultEvent.
 */
package com.melsatra.insta360.share.model.target;

import android.app.Activity;

import com.melsatra.insta360.share.IShareDependency;
import com.melsatra.insta360.share.R;
import com.melsatra.insta360.share.model.single.ShareSingleUtils;

public class ShareTarget_Community extends ShareTarget {

    public ShareTarget_Community() {
        super("community", R.string.insta_community_title, R.drawable.share_ic_community, null);
    }

    @Override
    public void shareAsLink(int requestCode, Activity activity, IShareDependency.ShareLinkParams shareLinkParams) {
        sendShareResultEvent(requestCode, ShareSingleUtils.ShareResult.SHARE_LINK_TO_INSTA_COMMUNITY, 0, 0, "");
    }

    @Override
    public boolean isInstalled() {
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
