/*
 * Builds single key/value entries that serve as analytics parameters for community events: login
 * state, the local value, Wi-Fi availability, whether a user id belongs to the current user, and a
 * label for a post type. Each method returns a new AbstractMap.SimpleEntry whose value is a
 * string. ProfilePageUmengAnalytics adds the getLocal entry to its parameter maps through
 * FrameworksUmengUtils.addEntryToMap.
 */
package com.melsatra.insta360.community.analytics;

import com.melsatra.insta360.community.Community;
import com.melsatra.insta360.community.util.CommunityUtils;
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils;

import java.util.AbstractMap;
import java.util.Map;

public class CommunityUmengUtils {

    private static final String KEY_IS_LOGIN = "isLogin";
    private static final String KEY_LOCAL = "local";
    private static final String KEY_WIFI_AVAILABLE = "wifiAvailable";

    private static final String KEY_USER_MODE = "userMode";
    private static final String KEY_POST_TYPE = "postType";

    public static Map.Entry<String, String> getIsLogin() {
        // The value is the inverse of isLoginUserNull: "false" when there is no login user,
        // otherwise "true".
        return new AbstractMap.SimpleEntry<>(KEY_IS_LOGIN, Community.getInstance().getCommunityDependency().isLoginUserNull() ? "false" : "true");
    }

    public static Map.Entry<String, String> getLocal() {
        // A null from the dependency is replaced by "Unknown", so the entry never carries a null
        // value.
        String local = Community.getInstance().getCommunityDependency().getAnalyticsLocal();
        if (local != null) {
            return new AbstractMap.SimpleEntry<>(KEY_LOCAL, local);
        } else {
            return new AbstractMap.SimpleEntry<>(KEY_LOCAL, "Unknown");
        }
    }

    public static Map.Entry<String, String> getWifiState() {
        // Wi-Fi availability is read on each call, not cached.
        return new AbstractMap.SimpleEntry<>(KEY_WIFI_AVAILABLE,
                FrameworksSystemUtils.isWifiNetWorkAvailable() ? "true" : "false");
    }

    /**
     * Package-private; the value is "Self" when CommunityUtils.isMySelf accepts the id, otherwise
     * "Custom".
     */
    static Map.Entry<String, String> getUserMode(int userId) {
        return new AbstractMap.SimpleEntry<>(KEY_USER_MODE,
                CommunityUtils.isMySelf(userId) ? "Self" : "Custom");
    }

    // Maps the numeric post type to its analytics label
    static Map.Entry<String, String> getPostType(int type) {
        // Default for types outside 1 to 5: for example, type 6 matches no case and keeps
        // "UnKnown", while type 4 becomes "NormalVideo".
        String postType = "UnKnown";
        switch (type) {
            case 1:
                postType = "PanoPhoto";
                break;
            case 2:
                postType = "PanoVideo";
                break;
            case 3:
                postType = "NormalPhoto";
                break;
            case 4:
                postType = "NormalVideo";
                break;
            case 5:
                postType = "Album";
                break;
        }
        return new AbstractMap.SimpleEntry<>(KEY_POST_TYPE, postType);
    }
}
