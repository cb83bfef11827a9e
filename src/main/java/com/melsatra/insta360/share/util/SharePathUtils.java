/*
 * Builds export and analytics cache directory paths from a storage root plus ShareAppConstants
 * suffixes. Each path goes through FileUtils.createDirectoryIfNeeded and its result is returned.
 */
package com.melsatra.insta360.share.util;

import com.melsatra.insta360.frameworks.model.IWork;
import com.melsatra.insta360.frameworks.util.FileUtils;
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils;
import com.melsatra.insta360.share.model.single.ShareSingleUtils;
import com.melsatra.insta360.share.model.single.ShareType;

public class SharePathUtils {

    public static String getExportSingleCachePath(ShareType type, IWork work) {
        // A single export goes to photo/ or video/ under the export folder, as
        // ShareSingleUtils.isOutputAsPhoto decides for this type and work.
        return FileUtils.createDirectoryIfNeeded(FrameworksSystemUtils.getInternalRootPath() + ShareAppConstants.Constants.DIR_MAIN_EXPORT + (ShareSingleUtils.isOutputAsPhoto(type, work) ? "photo/" : "video/"));
    }

    public static String getExportAlbumCacheFolder() {
        return FileUtils.createDirectoryIfNeeded(FrameworksSystemUtils.getInternalRootPath() + ShareAppConstants.Constants.DIR_MAIN_EXPORT + "album/");
    }

    /**
     * 分享使用情况统计的缓存目录
     */
    public static String getShareUsageStatisticsCacheDir() {
        // Based on the current storage path, while both export folders use the internal root.
        return FileUtils.createDirectoryIfNeeded(FrameworksSystemUtils.getCurrentStoragePath() + ShareAppConstants.Constants.DIR_MAIN_CACHE_SERVER_USAGE_ANALYTICS_SHARE);
    }



}
