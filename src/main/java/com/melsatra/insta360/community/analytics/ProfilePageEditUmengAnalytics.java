/*
 * Reports profile-edit outcomes by counting the matching ProfilePageEditAnalyticsEvent with a
 * single result parameter. Each method builds a new map, sets result to "success" or "fail" from
 * its boolean, and passes the map to UmengAnalytics.count. The four methods differ only in which
 * event they pass.
 */
package com.melsatra.insta360.community.analytics;

import com.melsatra.insta360.frameworks.analytics.UmengAnalytics;

import java.util.HashMap;
import java.util.Map;

public class ProfilePageEditUmengAnalytics {

    /**
     * The only parameter key this class sends; its value is always "success" or "fail".
     */
    private static final String KEY_RESULT = "result";

    public static void ProfileEditPage_ChangeAvatar(boolean success) {
        Map<String, String> params = new HashMap<>();
        params.put(KEY_RESULT, success ? "success" : "fail");
        UmengAnalytics.count(ProfilePageEditAnalyticsEvent.ProfileEditPage_ChangeAvatar, params);
    }

    public static void ProfileEditPage_ChangeNickname(boolean success) {
        Map<String, String> params = new HashMap<>();
        params.put(KEY_RESULT, success ? "success" : "fail");
        UmengAnalytics.count(ProfilePageEditAnalyticsEvent.ProfileEditPage_ChangeNickname, params);
    }

    public static void ProfileEditPage_ChangeDescription(boolean success) {
        Map<String, String> params = new HashMap<>();
        params.put(KEY_RESULT, success ? "success" : "fail");
        UmengAnalytics.count(ProfilePageEditAnalyticsEvent.ProfileEditPage_ChangeDescription, params);
    }

    public static void ProfileEditPage_ChangeSex(boolean success) {
        Map<String, String> params = new HashMap<>();
        params.put(KEY_RESULT, success ? "success" : "fail");
        UmengAnalytics.count(ProfilePageEditAnalyticsEvent.ProfileEditPage_ChangeSex, params);
    }
}
