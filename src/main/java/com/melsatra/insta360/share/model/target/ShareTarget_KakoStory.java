/*
 * Defines a share target that accepts links and any non-panoramic resource, whether photo or not,
 * and rejects panoramas for both manual and automatic sharing. Link sharing opens the target app
 * with the link's title and URL, then reports a link-share result event.
 */
package com.melsatra.insta360.share.model.target;

import android.app.Activity;

import com.melsatra.insta360.share.IShareDependency;
import com.melsatra.insta360.share.R;
import com.melsatra.insta360.share.model.single.ShareSingleUtils;

/**
 * Kako Story
 */
public class ShareTarget_KakoStory extends ShareTarget {

    public ShareTarget_KakoStory() {
        // Passes the target's key, title string, icon drawable and package name string to the base
        // class.
        super("kakaostory", R.string.kakaostory_title, R.drawable.kakaostory, "com.kakao.story");
    }

    @Override
    public boolean isSupportLink() {
        return true;
    }

    @Override
    public boolean isSupportResource(boolean isPhoto, boolean isPano) {
        // Pano is not supported.
        return !isPano;
    }

    @Override
    public boolean isSupportAutoShareSource(boolean isPhoto, boolean isPano) {
        return !isPano;
    }

    @Override
    public void shareAsLink(int eventId, Activity activity, IShareDependency.ShareLinkParams shareLinkParams) {
        openAppToShareLink(activity, shareLinkParams.mTitle, shareLinkParams.mUrl);
        // Sent right after openAppToShareLink returns, with no check of its outcome.
        sendShareResultEvent(eventId, ShareSingleUtils.ShareResult.SHARE_LINK, 0, 0, "");
    }
}
