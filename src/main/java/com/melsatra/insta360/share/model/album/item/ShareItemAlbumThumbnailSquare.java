/*
 * Configures the 512 × 512 square thumbnail export of a work at quality 100. Field of view and
 * distance come from ShareUtils, and the output is an MD5-named JPEG in the
 * album_thumbnail_little_star cache folder.
 */
package com.melsatra.insta360.share.model.album.item;

import com.melsatra.insta360.frameworks.model.IWork;
import com.melsatra.insta360.share.IShareDependency;
import com.melsatra.insta360.share.model.ShareItem;
import com.melsatra.insta360.share.model.album.ShareAlbumUtils;
import com.melsatra.insta360.share.util.SharePathUtils;
import com.melsatra.insta360.share.util.ShareUtils;

import java.io.File;

public class ShareItemAlbumThumbnailSquare extends ShareItemAlbum {

    public ShareItemAlbumThumbnailSquare(IWork work) {
        super(work);

        mHeight = 512;
        mWidth = 512;
        mQuality = 100;
        // Field of view and distance are computed after super(work), with null and -1.0 passed
        // through for ShareUtils to handle.
        mFov = ShareUtils.getFov(work, null, this, -1.0);
        mDistance = ShareUtils.getDistance(work, null, this, -1.0);
        mModel = "OneAndroid.ThumbLittleStar.Photo";
        mTargetPath = SharePathUtils.getExportAlbumCacheFolder() + "album_thumbnail_little_star/" + ShareAlbumUtils.getAlbumFileNameMd5(mWork) + ".jpg";
        // Export is skipped when the cached file already exists; because the name depends only on
        // the work's identical key, the same work reuses its thumbnail.
        mNeedExport = !new File(mTargetPath).exists();
    }

    @Override
    protected IShareDependency.ShareItemType getShareItemType(ShareItem shareItem) {
        return IShareDependency.ShareItemType.ShareItemAlbumThumbnailSquare;
    }

}
