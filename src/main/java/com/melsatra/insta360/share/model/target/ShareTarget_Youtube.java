/*
 * Share target that media-scans the original file and then uploads it: the scan callback supplies
 * the content Uri, which is placed into freshly built resource parameters before they go to the
 * third-platform path. Auto share and resource sharing apply to non-video works only, VR180 video
 * is accepted, and the photo variant checks decline.
 */
package com.melsatra.insta360.share.model.target;

import android.app.Activity;
import android.media.MediaScannerConnection;
import android.net.Uri;

import com.melsatra.insta360.share.IShareDependency;
import com.melsatra.insta360.share.R;
import com.melsatra.insta360.share.model.single.ShareParams;
import com.melsatra.insta360.share.model.single.ShareSingleUtils;
import com.melsatra.insta360.share.model.single.ShareType;
import com.melsatra.insta360.share.model.single.item.ShareItemSingle;
import com.melsatra.insta360.share.model.single.item.ShareItemSingleOriginal;

public class ShareTarget_Youtube extends ShareTarget {

    public ShareTarget_Youtube() {
        super("youtube", R.string.youtube_title, R.drawable.youtube, "com.google.android.youtube");
    }

    /**
     * The parameters are final so the anonymous scan listener can capture them.
     */
    @Override
    protected void shareAsResources(final int eventId, final Activity activity, final ShareParams shareParams, final ShareType shareType) {
        ShareItemSingle originalShareItem = ShareSingleUtils.getShareItemSingle(ShareItemSingleOriginal.class, shareParams.mShareItemSingles);
        // Nothing is shared and no result is sent until onScanCompleted fires; the third-platform
        // call then runs from inside that callback.
        MediaScannerConnection.scanFile(activity, new String[]{originalShareItem.mTargetPath}, null, new MediaScannerConnection.OnScanCompletedListener() {
            @Override
            public void onScanCompleted(String path, Uri mFileUri) {
                IShareDependency.ShareResourcesParams shareResourcesParams = buildShareResourcesParams(shareParams, shareType);
                // The Uri reported by the scanner replaces whatever buildShareResourcesParams put
                // in mFileUri; Android passes null here when the scan fails.
                shareResourcesParams.mFileUri = mFileUri;
                shareAsResourcesByThirdPlatformImpl(eventId, activity, shareResourcesParams, ShareSingleUtils.ShareResult.SHARE_RESOURCE);
            }
        });
    }

    @Override
    public boolean isSupportPhotoUnPanorama() {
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
        return !isVideo;
    }

    @Override
    public boolean isSupportResource(boolean isVideo, boolean isPanorama) {
        return !isVideo;
    }

    @Override
    public boolean isSupportVr180Video() {
        return true;
    }
}
