/*
 * Link-only share target that always counts as installed. It reports every photo and video
 * capability as false, so ShareTargetUtils puts it only in the master list and in lists built from
 * link support. Sharing opens ShareLinkSuccessActivity with the link's URL, thumbnail path,
 * thumbnail URL and this target's name, then posts a result event whose result is null.
 */
package com.melsatra.insta360.share.model.target;

import android.app.Activity;

import com.melsatra.insta360.share.IShareDependency;
import com.melsatra.insta360.share.R;
import com.melsatra.insta360.share.ui.single.ShareLinkSuccessActivity;

public class ShareTarget_CopyLink extends ShareTarget {

    public ShareTarget_CopyLink() {
        super("copy_link", R.string.copy_link_title, R.drawable.ic_copy_link, null);
    }

    @Override
    public void shareAsLink(int requestCode, Activity activity, IShareDependency.ShareLinkParams shareLinkParams) {
        ShareLinkSuccessActivity.launch(activity, shareLinkParams.mUrl, shareLinkParams.mThumbnailPath, shareLinkParams.mThumbnailUrl, getName());
        // The event is posted right after the launch call, without waiting for the activity to
        // finish.
        sendShareResultEvent(requestCode, null, 0, 0, "");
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
    public boolean isSupportPhotoPanorama() {
        return false;
    }

    @Override
    public boolean isSupportVideoPanorama() {
        return false;
    }

    @Override
    public boolean isSupportPhotoUnPanorama() {
        return false;
    }

    @Override
    public boolean isSupportVideoUnPanorama() {
        return false;
    }

    @Override
    public boolean isSupportPhotoVr180Mirror() {
        return false;
    }

    @Override
    public boolean isSupportVr180Video() {
        return false;
    }
}
