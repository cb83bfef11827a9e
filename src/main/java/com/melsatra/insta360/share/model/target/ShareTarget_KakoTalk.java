/*
 * Defines a target that accepts links and flat content, both as a resource and as an auto-share
 * source, and turns off the circular thumbnail.
 */
package com.melsatra.insta360.share.model.target;

import android.app.Activity;

import com.melsatra.insta360.share.IShareDependency;
import com.melsatra.insta360.share.R;
import com.melsatra.insta360.share.model.single.ShareSingleUtils;

public class ShareTarget_KakoTalk extends ShareTarget {

    public ShareTarget_KakoTalk() {
        super("kakaotalk", R.string.kakaotalk_title, R.drawable.kakaotalk, "com.kakao.talk");
    }

    @Override
    public boolean useCircleThumb() {
        return false;
    }

    @Override
    public boolean isSupportLink() {
        return true;
    }

    @Override
    public void shareAsLink(int tag, Activity activity, IShareDependency.ShareLinkParams shareLinkParams) {
        // Unlike the KakaoStory and Messenger targets, the link goes through the third-platform
        // path with the whole params object instead of only title and URL, and SHARE_LINK is
        // passed as the result to report.
        shareAsLinkByThirdPlatformImpl(tag, activity, shareLinkParams, ShareSingleUtils.ShareResult.SHARE_LINK);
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
