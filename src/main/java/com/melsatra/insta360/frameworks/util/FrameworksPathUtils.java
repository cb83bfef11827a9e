/*
 * Resolves the download cache directory by prefixing the current storage path to
 * DIR_MAIN_CACHE_DOWNLOAD and passing the result to FileUtils.createDirectoryIfNeeded.
 */
package com.melsatra.insta360.frameworks.util;

public class FrameworksPathUtils {

    public static String getDownloadFolderPath() {
        return FileUtils.createDirectoryIfNeeded(FrameworksSystemUtils.getCurrentStoragePath() + FrameworksAppConstants.Constants.DIR_MAIN_CACHE_DOWNLOAD);
    }

}
