/*
 * Defines a target that accepts links and only flat content, both as a resource and as an
 * auto-share source.
 */
package com.melsatra.insta360.share.model.target;

import android.app.Activity;

import com.melsatra.insta360.share.IShareDependency;
import com.melsatra.insta360.share.R;
import com.melsatra.insta360.share.model.single.ShareSingleUtils;

public class ShareTarget_Messenger extends ShareTarget {

    public ShareTarget_Messenger() {
        super("messenger", R.string.messenger_title, R.drawable.messenger, "com.facebook.orca");
    }

    @Override
    public boolean isSupportLink() {
        return true;
    }

    @Override
    public void shareAsLink(int tag, Activity activity, IShareDependency.ShareLinkParams shareLinkParams) {
        // The app receives only the link's title and URL, and a SHARE_LINK result with zero codes
        // is sent as soon as openAppToShareLink returns, not after a reply from the app.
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
