/*
 * Builds and splits file names of the form tag#name: getFileName prepends a tag and '#', and
 * getOriginalFileName strips everything up to the last '#'.
 */
package com.melsatra.insta360one2.utils;

import java.io.File;

public class One2FileUtils {

    public static String getOriginalFileName(String filePath) {
        String fileName = getFileNameFromPath(filePath);
        // With no '#' the index is -1, so the whole name comes back.
        int index = fileName.lastIndexOf("#");
        return fileName.substring(index + 1, fileName.length());
    }

    public static String getFileName(String filePath, String favoriteFormat) {
        String fileName = getFileNameFromPath(filePath);
        return favoriteFormat + "#" + fileName;
    }

    public static String getFileNameFromPath(String path) {
        int index = path.lastIndexOf(File.separator);
        return path.substring(index + 1, path.length());
    }
}
