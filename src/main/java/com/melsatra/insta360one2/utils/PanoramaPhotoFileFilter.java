package com.melsatra.insta360one2.utils;

import com.melsatra.insta360.arutils.source.ISource;
import com.melsatra.insta360.arutils.source.SourceFactory;
import com.melsatra.insta360.frameworks.util.StringUtils;

import java.io.File;
import java.io.FileFilter;
import java.io.Serializable;

/**
 * File filter for panoramic photos only: non-empty, non-hidden .insp files, or jpg/jpeg files
 * whose width is exactly twice their height. Video extensions are rejected, unlike
 * PanoramaFileFilter.
 */
public class PanoramaPhotoFileFilter implements FileFilter, Serializable {

    private static final long serialVersionUID = 1L;

    @Override
    public boolean accept(File file) {
        if (null == file || 0 == file.length())
            return false;
        char c = file.getName().charAt(0);
        if ('.' == c) {
            return false;
        }
        return isPanoramaPhoto(file);
    }

    public static boolean isPanoramaPhoto(File file) {
        String name = file.getName();
        // StringUtils.endsWithIgnoreCase matches ".INSP" as well as ".insp" without lowercasing
        // the whole name.
        if (StringUtils.endsWithIgnoreCase(name, ".insp")) {
            return true;
        } else if (StringUtils.endsWithIgnoreCase(name, ".jpg") || StringUtils.endsWithIgnoreCase(name, ".jpeg")) {
            ISource source = SourceFactory.createSourceFromFile(file);
            // Opens the image through SourceFactory; exact 2:1 is required, so 4000x2000 passes
            // and 4000x2001 does not.
            float ratio = (source.getWidth() * 1.0f) / (source.getHeight() * 1.0f);
            return ratio == 2.0f;
        } else {
            return false;
        }
    }
}
