/*
 * Configures a 512 by 512 album thumbnail at quality 100, with distance 1044 and a field of view
 * of 100, cached under album_thumbnail_magic_ball.
 */
package com.melsatra.insta360.share.model.album.item;

import com.melsatra.insta360.frameworks.model.IWork;
import com.melsatra.insta360.share.model.album.ShareAlbumUtils;
import com.melsatra.insta360.share.util.SharePathUtils;

import java.io.File;

public class ShareItemAlbumThumbnailMagicBall extends ShareItemAlbum {

    public ShareItemAlbumThumbnailMagicBall(IWork work) {
        super(work);

        mHeight = 512;
        mWidth = 512;
        mDistance = 1044.0;
        mFov = 100.0;
        mQuality = 100;
        mModel = "OneAndroid.ThumbMagicBall.Photo";
        mImageModeType = 103;
        mTargetPath = SharePathUtils.getExportAlbumCacheFolder() + "album_thumbnail_magic_ball/" + ShareAlbumUtils.getAlbumFileNameMd5(mWork) + ".jpg";
        // The cache file name comes from the work, so a second item for the same work finds the
        // file and skips export.
        mNeedExport = !new File(mTargetPath).exists();
    }
}
