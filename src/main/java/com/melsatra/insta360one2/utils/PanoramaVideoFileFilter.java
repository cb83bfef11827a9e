package com.melsatra.insta360one2.utils;

import com.melsatra.insta360.arutils.source.ISource;
import com.melsatra.insta360.arutils.source.SourceFactory;

import java.io.File;
import java.io.FileFilter;
import java.io.Serializable;

/**
 * File filter for panoramic videos only: non-empty, non-hidden .insv files, or mp4 files whose
 * width is exactly twice their height. Photo extensions are always rejected.
 */
public class PanoramaVideoFileFilter implements FileFilter, Serializable {

    private static final long serialVersionUID = 1L;

    @Override
    public boolean accept(File file) {
        if (null == file || 0 == file.length())
            return false;
        char c = file.getName().charAt(0);
        if ('.' == c) {
            return false;
        }
        return isPanoramaVideo(file);
    }

    public static boolean isPanoramaVideo(File file) {
        String lowerCaseName = file.getName().toLowerCase();
        // .insv passes by extension without reading the file.
        if (lowerCaseName.endsWith(".insv")) {
            return true;
        } else if (lowerCaseName.endsWith(".mp4")) {
            ISource source = SourceFactory.createSourceFromFile(file);
            // Exact float comparison, so 3840x1920 passes, but any rounding in the source's
            // reported dimensions rejects the file.
            float ratio = (source.getWidth() * 1.0f) / (source.getHeight() * 1.0f);
            return ratio == 2.0f;
        } else {
            return false;
        }
    }
}
