/*
 * Derives an album export's cache file name by taking the MD5 of the work's identical key, so
 * equal keys always map to the same file name.
 */
package com.melsatra.insta360.share.model.album;

import com.melsatra.insta360.frameworks.model.IWork;
import com.melsatra.insta360.frameworks.util.MD5Util;
import com.melsatra.insta360.share.util.ShareUtils;

public class ShareAlbumUtils extends ShareUtils {

    public static String getAlbumFileNameMd5(IWork work) {
        return MD5Util.getMD5String(work.getIdenticalKey());
    }

}
