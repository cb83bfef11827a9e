/*
 * Supplies the ("local", country) entry, taking the country from the location result stored on the
 * application instance.
 */
package com.melsatra.insta360one2.utils;

import com.melsatra.insta360one2.app.One2Application;

import java.util.AbstractMap;
import java.util.Map;

public class One2UmengUtils {

    private static final String KEY_LOCAL = "local";

    /**
     * @return Entry<key, value>
     */
    public static Map.Entry<String, String> getLocal() {
        // "UnKnown" is used only when no location result exists; a result with a null country
        // still passes null through.
        String entryValue = null == One2Application.getInstance().mFetchLocationResultData ? "UnKnown"
                : One2Application.getInstance().mFetchLocationResultData.country;
        return new AbstractMap.SimpleEntry<>(KEY_LOCAL, entryValue);
    }
}
