/*
 * Supplies the "local" analytics entry from the Album dependency's getAnalyticsLocal value. When
 * that value is null it substitutes "Unknown", so callers always get an entry with a non-null
 * value.
 */
package com.melsatra.insta360.album.analytics.umeng;

import com.melsatra.insta360.album.Album;

import java.util.AbstractMap;
import java.util.Map;

public class AlbumUmengUtils {
    private static final String KEY_LOCAL = "local";

    public static Map.Entry<String, String> getLocal() {
        String local = Album.getInstance().getDependency().getAnalyticsLocal();
        if (local != null) {
            return new AbstractMap.SimpleEntry<>(KEY_LOCAL, local);
        } else {
            return new AbstractMap.SimpleEntry<>(KEY_LOCAL, "Unknown");
        }
    }
}
