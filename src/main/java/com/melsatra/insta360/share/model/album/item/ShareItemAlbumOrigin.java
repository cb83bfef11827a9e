/*
 * Configures an album item for a full panorama JPEG export in 2:1 proportions. The file is cached
 * under album_origin and exported only if that cached file is missing.
 */
package com.melsatra.insta360.share.model.album.item;

import com.melsatra.insta360.frameworks.model.IWork;
import com.melsatra.insta360.share.model.album.ShareAlbumUtils;
import com.melsatra.insta360.share.util.SharePathUtils;
import com.melsatra.insta360.share.util.ShareSystemUtils;

import java.io.File;

public class ShareItemAlbumOrigin extends ShareItemAlbum {

    public ShareItemAlbumOrigin(IWork work) {
        super(work);

        mHeight = ShareSystemUtils.convertToFourMultipleSize(work.getHeight());
        // Width is twice the adjusted height: an adjusted height of 1920 gives a width of 3840.
        mWidth = mHeight * 2;
        mQuality = 95;
        mNeedPanoInfo = true;
        mModel = "OneAndroid.Panorama.Photo";
        mImageModeType = 100;
        mTargetPath = SharePathUtils.getExportAlbumCacheFolder() + "album_origin/" + ShareAlbumUtils.getAlbumFileNameMd5(mWork) + ".jpg";
        // The cached path is keyed by the work, so an earlier export for the same work is reused.
        mNeedExport = !new File(mTargetPath).exists();
    }
}
