/*
 * Defines a target that accepts every resource kind and every auto-share source. Sharing always
 * goes through the system path with the original item's target path, so panoramic and flat photos
 * and videos all take the same route.
 */
package com.melsatra.insta360.share.model.target;

import android.app.Activity;

import com.melsatra.insta360.share.R;
import com.melsatra.insta360.share.model.single.ShareParams;
import com.melsatra.insta360.share.model.single.ShareSingleUtils;
import com.melsatra.insta360.share.model.single.ShareType;
import com.melsatra.insta360.share.model.single.item.ShareItemSingleOriginal;

public class ShareTarget_NeoShare extends ShareTarget {

    public ShareTarget_NeoShare() {
        super("neoshare", R.string.neoshare_title, R.drawable.ic_share_shijie, "cn.nubia.neoshare");
    }

    @Override
    public boolean isSupportResource(boolean isPhoto, boolean isPano) {
        return true;
    }

    @Override
    public boolean isSupportAutoShareSource(boolean isPhoto, boolean isPano) {
        return true;
    }

    @Override
    protected void shareAsResources(int tag, Activity activity, ShareParams shareParams, ShareType shareType) {
        // The share type is not consulted here; only the original item's target path is passed on.
        shareAsResourcesBySystemImpl(tag, activity, ShareSingleUtils.getShareItemSingle(ShareItemSingleOriginal.class, shareParams.mShareItemSingles).mTargetPath);
    }

}
