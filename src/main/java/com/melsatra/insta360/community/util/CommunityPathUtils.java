/*
 * Builds the community cache locations by joining the current storage path with the relative
 * folder constants from CommunityAppConstants, creating each folder if needed. Each call reads the
 * storage path again, so results follow whichever storage is current at that moment. The resources
 * folder is also the folder that CommunityDiskLruCache manages.
 */
package com.melsatra.insta360.community.util;

import com.melsatra.insta360.frameworks.util.FileUtils;
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils;

@SuppressWarnings("WeakerAccess")
public class CommunityPathUtils {

    public static String getCommunityResourcesDownloadFolder() {
        return FileUtils.createDirectoryIfNeeded(FrameworksSystemUtils.getCurrentStoragePath()
                + CommunityAppConstants.Constants.DIR_MAIN_CACHE_COMMUNITY_RESOURCES);
    }

    /**
     * Joins the resources folder, the key that CommunitySystemUtils derives from the URL, and a
     * fixed ".jpg" extension, whatever the resource type.
     */
    public static String getCommunityResourcesDownloadPath(String url) {
        return getCommunityResourcesDownloadFolder()
                + CommunitySystemUtils.generateKeyByUrl(url)
                + ".jpg";
    }

    public static String getUserAvatarCacheFolder() {
        return FileUtils.createDirectoryIfNeeded(FrameworksSystemUtils.getCurrentStoragePath()
                + CommunityAppConstants.Constants.DIR_MAIN_CACHE_COMMUNITY_AVATAR);
    }

    public static String getSharePostThumbnailPath() {
        return FileUtils.createDirectoryIfNeeded(FrameworksSystemUtils.getCurrentStoragePath()
                + CommunityAppConstants.Constants.DIR_MAIN_CACHE_COMMUNITY_SHARETHUMB);
    }

    public static String getCommunityUsageStatisticsCacheDir() {
        return FileUtils.createDirectoryIfNeeded(FrameworksSystemUtils.getCurrentStoragePath()
                + CommunityAppConstants.Constants.DIR_MAIN_CACHE_COMMUNITY_USAGE_STATISTIC);
    }
}
