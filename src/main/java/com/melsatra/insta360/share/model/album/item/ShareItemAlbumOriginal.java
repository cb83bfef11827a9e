/*
 * Configures the full-panorama album export of a work: a 2:1 JPEG at quality 95 with panorama
 * info. The output goes to an MD5-named file in the album_origin cache folder and is exported only
 * when that file does not exist yet.
 */
package com.melsatra.insta360.share.model.album.item;

import com.melsatra.insta360.frameworks.model.IWork;
import com.melsatra.insta360.share.IShareDependency;
import com.melsatra.insta360.share.model.ShareItem;
import com.melsatra.insta360.share.model.album.ShareAlbumUtils;
import com.melsatra.insta360.share.util.SharePathUtils;
import com.melsatra.insta360.share.util.ShareSystemUtils;

import java.io.File;

public class ShareItemAlbumOriginal extends ShareItemAlbum {

    public ShareItemAlbumOriginal(IWork work) {
        super(work);

        int standardHeight = work.getHeight();
        standardHeight = ShareSystemUtils.convertToFourMultipleSize(standardHeight);
        // Width is twice the height after the height is adjusted to a multiple of four, e.g. an
        // adjusted height of 1920 gives 3840 × 1920.
        int standardWidth = standardHeight * 2;

        mHeight = standardHeight;
        mWidth = standardWidth;
        mQuality = 95;
        mNeedPanoInfo = true;
        mModel = "OneAndroid.Panorama.Photo";
        mTargetPath = SharePathUtils.getExportAlbumCacheFolder() + "album_origin/" + ShareAlbumUtils.getAlbumFileNameMd5(mWork) + ".jpg";
        // An existing file at the target path turns export off, so the cached image is reused for
        // the same work.
        mNeedExport = !new File(mTargetPath).exists();
    }

    @Override
    protected IShareDependency.ShareItemType getShareItemType(ShareItem shareItem) {
        return IShareDependency.ShareItemType.ShareItemAlbumOriginal;
    }

}
