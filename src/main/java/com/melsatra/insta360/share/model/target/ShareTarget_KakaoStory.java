/*
 * Defines a target that accepts only flat content, both as a resource and as an auto-share source,
 * and that also accepts links.
 */
package com.melsatra.insta360.share.model.target;

import android.app.Activity;

import com.melsatra.insta360.share.IShareDependency;
import com.melsatra.insta360.share.R;
import com.melsatra.insta360.share.model.single.ShareSingleUtils;

public class ShareTarget_KakaoStory extends ShareTarget {

    public ShareTarget_KakaoStory() {
        super("kakaostory", R.string.kakaostory_title, R.drawable.kakaostory, "com.kakao.story");
    }

    @Override
    public boolean isSupportLink() {
        return true;
    }

    @Override
    public void shareAsLink(int tag, Activity activity, IShareDependency.ShareLinkParams shareLinkParams) {
        // The link goes to the app as just its title and URL, and a SHARE_LINK result with zero
        // codes is sent as soon as openAppToShareLink returns.
        openAppToShareLink(activity, shareLinkParams.mTitle, shareLinkParams.mUrl);
        sendShareResultEvent(tag, ShareSingleUtils.ShareResult.SHARE_LINK, 0, 0, "");
    }

    @Override
    public boolean isSupportResource(boolean isPhoto, boolean isPano) {
        return !isPano;
    }

    @Override
    public boolean isSupportAutoShareSource(boolean isPhoto, boolean isPano) {
        return !isPano;
    }

}
