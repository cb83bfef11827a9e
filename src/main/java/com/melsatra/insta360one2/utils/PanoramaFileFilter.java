/*
 * File filter that accepts non-empty, non-hidden files judged to be panoramic media. .insp and
 * .insv pass by extension alone. jpg, jpeg and mp4 files pass only if their decoded width is
 * exactly twice their height.
 */
package com.melsatra.insta360one2.utils;

import com.melsatra.insta360.arutils.source.ISource;
import com.melsatra.insta360.arutils.source.SourceFactory;

import java.io.File;
import java.io.FileFilter;
import java.io.Serializable;

public class PanoramaFileFilter implements FileFilter, Serializable {

    private static final long serialVersionUID = 1L;

    @Override
    public boolean accept(File file) {
        if (null == file || 0 == file.length())
            return false;
        char c = file.getName().charAt(0);
        if ('.' == c) {
            return false;
        }
        return isPanorama(file);
    }

    public static boolean isPanorama(File file) {
        String lowerCaseName = file.getName().toLowerCase();
        // Case-insensitive by lowercasing; these two extensions are accepted without opening the
        // file.
        if (lowerCaseName.endsWith(".insp") || lowerCaseName.endsWith(".insv")) {
            return true;
        } else if (lowerCaseName.endsWith(".jpg") || lowerCaseName.endsWith(".jpeg") || lowerCaseName.endsWith(".mp4")) {
            ISource source = SourceFactory.createSourceFromFile(file);
            // Exact float equality: 5760x2880 gives 2.0 and passes, while 1920x1080 gives about
            // 1.78 and fails. A zero height gives Infinity or NaN, which also fails.
            float ratio = (source.getWidth() * 1.0f) / (source.getHeight() * 1.0f);
            return ratio == 2.0f;
        } else {
            return false;
        }
    }
}
