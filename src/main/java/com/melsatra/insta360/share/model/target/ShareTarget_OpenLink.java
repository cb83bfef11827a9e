/*
 * Share target with no app package that sends a work's link through the share dependency's
 * openWebLink instead of to another app. Link sharing is its one delivery path: it reports as
 * always installed and declines VR180 video and every panorama, un-panorama and mirror variant.
 */
package com.melsatra.insta360.share.model.target;

import android.app.Activity;

import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.share.IShareDependency;
import com.melsatra.insta360.share.R;
import com.melsatra.insta360.share.Share;

public class ShareTarget_OpenLink extends ShareTarget {

    public ShareTarget_OpenLink() {
        super("open_link", R.string.open_link_title, R.drawable.ic_open_link, null);
    }

    @Override
    public void shareAsLink(int shareLinkEventId, Activity activity, IShareDependency.ShareLinkParams shareLinkParams) {
        // The activity is cast to FrameworksActivity, so callers must pass one or this throws
        // ClassCastException.
        Share.getInstance().getShareDependency().openWebLink((FrameworksActivity) activity, null, shareLinkParams.mUrl, false);
        // The result event goes out with a null result as soon as openWebLink returns.
        sendShareResultEvent(shareLinkEventId, null, 0, 0, "");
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
    public boolean isSupportVr180Video() {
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
    public boolean isSupportPhotoPanorama() {
        return false;
    }

    @Override
    public boolean isSupportVideoPanorama() {
        return false;
    }
}
