/*
 * Builds string maps of analytics attributes. getLanguage makes a pair whose value is the name of
 * the current LanguageManager language. addEntryToMap puts a pair into a map only when the map,
 * the entry, its key and its value are all non-null.
 */
package com.melsatra.insta360.frameworks.analytics;

import com.melsatra.insta360.frameworks.model.manager.LanguageManager;

import java.util.AbstractMap;
import java.util.Map;

public class FrameworksUmengUtils {

    private static final String KEY_LANGUAGE = "language";

    public static void addEntryToMap(Map<String, String> result, Map.Entry<String, String> entry) {
        // A null map or entry, or a null key or value, is silently ignored rather than throwing.
        if (result != null && entry != null && entry.getKey() != null && entry.getValue() != null) {
            result.put(entry.getKey(), entry.getValue());
        }
    }

    public static Map.Entry<String, String> getLanguage() {
        return new AbstractMap.SimpleEntry<>(KEY_LANGUAGE, LanguageManager.getInstance().getCurrentLanguage().name());
    }
}
