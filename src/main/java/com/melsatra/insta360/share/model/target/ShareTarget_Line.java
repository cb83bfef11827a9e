/*
 * Defines a target with a circular thumbnail that accepts links, opening the app with title and
 * URL and then sending SHARE_LINK. It accepts every flat resource and only panoramic photos, and
 * for resources it sends flat photos through the system share while scanning anything else into
 * the media store.
 */
package com.melsatra.insta360.share.model.target;

import android.app.Activity;

import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils;
import com.melsatra.insta360.share.IShareDependency;
import com.melsatra.insta360.share.R;
import com.melsatra.insta360.share.model.single.ShareParams;
import com.melsatra.insta360.share.model.single.ShareSingleUtils;
import com.melsatra.insta360.share.model.single.ShareType;
import com.melsatra.insta360.share.model.single.item.ShareItemSingle;
import com.melsatra.insta360.share.model.single.item.ShareItemSingleOriginal;

public class ShareTarget_Line extends ShareTarget {

    public ShareTarget_Line() {
        super("line", R.string.line_title, R.drawable.line, "jp.naver.line.android");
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
        openAppToShareLink(activity, shareLinkParams.mTitle, shareLinkParams.mUrl);
        sendShareResultEvent(tag, ShareSingleUtils.ShareResult.SHARE_LINK, 0, 0, "");
    }

    @Override
    public boolean isSupportResource(boolean isPhoto, boolean isPano) {
        // Every flat source passes, while a panoramic one passes only when it is a photo, so
        // panoramic video is the single rejected case.
        return isPano ? (isPhoto && isPano) : true;
    }

    @Override
    public boolean isSupportAutoShareSource(boolean isPhoto, boolean isPano) {
        // Only flat photos qualify as auto-share sources.
        return !isPano && isPhoto;
    }

    @Override
    protected void shareAsResources(int tag, Activity activity, ShareParams shareParams, ShareType shareType) {
        ShareItemSingle shareItemSingle = ShareSingleUtils.getShareItemSingle(ShareItemSingleOriginal.class, shareParams.mShareItemSingles);
        // The photo and pano flags are recomputed from the share type and work, and
        // isSupportAutoShareSource serves as the gate, so this branch follows that rule. A flat
        // photo goes to the system share; flat video or a panoramic photo is only scanned and
        // reported as LOCAL_SHARE_OPEN_APP.
        if (isSupportAutoShareSource(ShareSingleUtils.isOutputAsPhoto(shareType, shareParams.mWork), ShareSingleUtils.isOutputAsPano(shareType))) {
            shareAsResourcesBySystemImpl(tag, activity, shareItemSingle.mTargetPath);
            return;
        }
        FrameworksSystemUtils.mediaCenterScanFile(ShareSingleUtils.getShareItemSingle(ShareItemSingleOriginal.class, shareParams.mShareItemSingles).mTargetPath);
        sendShareResultEvent(tag, ShareSingleUtils.ShareResult.LOCAL_SHARE_OPEN_APP, 0, 0, "");
    }

}
