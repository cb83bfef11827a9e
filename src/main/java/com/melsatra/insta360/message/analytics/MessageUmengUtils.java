/*
 * Supplies the "local" analytics parameter from the message module's dependency, reached through
 * MessageManager, and falls back to "Unknown" when that value is null, so the entry's value is
 * never null.
 */
package com.melsatra.insta360.message.analytics;

import com.melsatra.insta360.message.MessageManager;

import java.util.AbstractMap;
import java.util.Map;

public class MessageUmengUtils {

    private static final String KEY_LOCAL = "local";

    public static Map.Entry<String, String> getLocal() {
        String analyticsLocal = MessageManager.getInstance().getDependency().getAnalyticsLocal();
        if (analyticsLocal != null) {
            return new AbstractMap.SimpleEntry<>(KEY_LOCAL, analyticsLocal);
        } else {
            return new AbstractMap.SimpleEntry<>(KEY_LOCAL, "Unknown");
        }
    }

}
