/*
 * Share target that hands plain JPEG or PNG photos to the system share and, for anything else,
 * only media-scans the original file and reports that the target app should be opened. Auto share
 * covers flat videos only, and resource sharing covers every non-panorama work.
 */
package com.melsatra.insta360.share.model.target;

import android.app.Activity;

import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils;
import com.melsatra.insta360.share.R;
import com.melsatra.insta360.share.model.single.ShareParams;
import com.melsatra.insta360.share.model.single.ShareSingleUtils;
import com.melsatra.insta360.share.model.single.ShareType;
import com.melsatra.insta360.share.model.single.item.ShareItemSingle;
import com.melsatra.insta360.share.model.single.item.ShareItemSingleOriginal;

public class ShareTarget_SnapChat extends ShareTarget {

    public ShareTarget_SnapChat() {
        super("snapchat", R.string.snapchat_title, R.drawable.snapchat_big, "com.snapchat.android");
    }

    @Override
    protected void shareAsResources(int eventId, Activity activity, ShareParams shareParams, ShareType shareType) {
        // Either test below sends the file down the scan path: a video file of any share type
        // does, and so does a JPEG when the type is PANORAMA360; a JPEG of any other type reaches
        // the system share.
        ShareItemSingle originalShareItem = ShareSingleUtils.getShareItemSingle(ShareItemSingleOriginal.class, shareParams.mShareItemSingles);
        // Check File Type and ShareType
        if (!FrameworksSystemUtils.isJpegOrPng(originalShareItem.mTargetPath) || shareType == ShareType.PANORAMA360) {
            FrameworksSystemUtils.mediaCenterScanFile(originalShareItem.mTargetPath);
            sendShareResultEvent(eventId, ShareSingleUtils.ShareResult.LOCAL_SHARE_OPEN_APP, 0, 0, "");
        } else {
            shareAsResourcesBySystemImpl(eventId, activity, originalShareItem.mTargetPath);
        }
    }

    @Override
    public boolean isSupportVideoPanorama() {
        return false;
    }

    @Override
    public boolean isSupportPhotoPanorama() {
        return false;
    }

    @Override
    public boolean isSupportPhotoVr180Mirror() {
        return false;
    }

    @Override
    public boolean isSupportAutoShareSource(boolean isVideo, boolean isPanorama) {
        // (video, flat) is true; photos and panoramas are false.
        return !isPanorama && isVideo;
    }

    @Override
    public boolean isSupportResource(boolean isVideo, boolean isPanorama) {
        return !isPanorama;
    }
}
