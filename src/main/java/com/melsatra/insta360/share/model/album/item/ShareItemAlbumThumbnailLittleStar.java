/*
 * Configures a 512 by 512 album thumbnail at quality 100 with a field of view of 135. Distance is
 * left at its inherited value.
 */
package com.melsatra.insta360.share.model.album.item;

import com.melsatra.insta360.frameworks.model.IWork;
import com.melsatra.insta360.share.model.album.ShareAlbumUtils;
import com.melsatra.insta360.share.util.SharePathUtils;

import java.io.File;

public class ShareItemAlbumThumbnailLittleStar extends ShareItemAlbum {

    public ShareItemAlbumThumbnailLittleStar(IWork work) {
        super(work);

        mHeight = 512;
        mWidth = 512;
        mFov = 135.0;
        mQuality = 100;
        mModel = "OneAndroid.ThumbLittleStar.Photo";
        mImageModeType = 101;
        mTargetPath = SharePathUtils.getExportAlbumCacheFolder() + "album_thumbnail_little_star/" + ShareAlbumUtils.getAlbumFileNameMd5(mWork) + ".jpg";
        // A file already at the work's keyed path is reused, and export happens only when that
        // file is absent.
        mNeedExport = !new File(mTargetPath).exists();
    }
}
