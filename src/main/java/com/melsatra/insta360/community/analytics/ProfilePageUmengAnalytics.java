/*
 * Reports profile page actions to UmengAnalytics, with one static method per
 * ProfilePageAnalyticsEvent constant. Some methods count the bare event. Others first build a new
 * HashMap of string parameters: a caller-supplied entry string, the local value from
 * CommunityUmengUtils.getLocal, and, for privacy changes, a public flag. The privacy and delete
 * methods also pass an int through the three-argument count overload.
 */
package com.melsatra.insta360.community.analytics;

import com.melsatra.insta360.frameworks.analytics.FrameworksUmengUtils;
import com.melsatra.insta360.frameworks.analytics.UmengAnalytics;

import java.util.HashMap;
import java.util.Map;

public class ProfilePageUmengAnalytics {

    private static final String KEY_ENTRY = "entry";
    private static final String KEY_PUBLIC = "public";

    /**
     * The caller's entry string is stored as given, and a HashMap accepts null here; unlike the
     * methods further down, no local parameter is added.
     */
    public static void ProfilePage_EntryProfileEditPage(String entry) {
        Map<String, String> params = new HashMap<>();
        params.put(KEY_ENTRY, entry);
        UmengAnalytics.count(ProfilePageAnalyticsEvent.ProfilePage_EntryProfileEditPage, params);
    }

    /**
     * This and the next three clicks use the count overload that takes no parameter map.
     */
    public static void ProfilePage_ClickFollowingList() {
        UmengAnalytics.count(ProfilePageAnalyticsEvent.ProfilePage_ClickFollowingList);
    }

    public static void ProfilePage_ClickFollowerList() {
        UmengAnalytics.count(ProfilePageAnalyticsEvent.ProfilePage_ClickFollowerList);
    }

    public static void ProfilePage_ClickMyFavoriteList() {
        UmengAnalytics.count(ProfilePageAnalyticsEvent.ProfilePage_ClickMyFavoriteList);
    }

    public static void ProfilePage_ClickCustomProfilePageFollowButton() {
        UmengAnalytics.count(ProfilePageAnalyticsEvent.ProfilePage_ClickCustomProfilePageFollowButton);
    }

    public static void ProfilePage_ClickMultiSelect() {
        Map<String, String> params = new HashMap<>();
        // getLocal substitutes "Unknown" for a null local value, so this entry never carries null.
        FrameworksUmengUtils.addEntryToMap(params, CommunityUmengUtils.getLocal());
        UmengAnalytics.count(ProfilePageAnalyticsEvent.ProfilePage_ClickMultiSelect, params);
    }

    /**
     * For example, isPublic false with num 3 sends params {local, public="false"} and passes 3 as
     * count's third argument.
     */
    public static void ProfilePage_ClickSetPrivacy(boolean isPublic, int num) {
        Map<String, String> params = new HashMap<>();
        FrameworksUmengUtils.addEntryToMap(params, CommunityUmengUtils.getLocal());
        params.put(KEY_PUBLIC, isPublic ? "true" : "false");
        UmengAnalytics.count(ProfilePageAnalyticsEvent.ProfilePage_ClickSetPrivacy, params, num);
    }

    /**
     * Same shape as the privacy method but without the public flag: local only, plus num.
     */
    public static void ProfilePage_ClickDelete(int num) {
        Map<String, String> params = new HashMap<>();
        FrameworksUmengUtils.addEntryToMap(params, CommunityUmengUtils.getLocal());
        UmengAnalytics.count(ProfilePageAnalyticsEvent.ProfilePage_ClickDelete, params, num);
    }

    /**
     * The local and entry keys differ, so the order of the two puts does not affect the map.
     */
    public static void ProfilePage_ClickPublicPostToCommunity(String entry) {
        Map<String, String> params = new HashMap<>();
        FrameworksUmengUtils.addEntryToMap(params, CommunityUmengUtils.getLocal());
        params.put(KEY_ENTRY, entry);
        UmengAnalytics.count(ProfilePageAnalyticsEvent.ProfilePage_ClickPublicPostToCommunity, params);
    }

    /**
     * Builds the same parameters as the publish method above; only the event differs.
     */
    public static void ProfilePage_ClickCancelPublicPost(String entry) {
        Map<String, String> params = new HashMap<>();
        FrameworksUmengUtils.addEntryToMap(params, CommunityUmengUtils.getLocal());
        params.put(KEY_ENTRY, entry);
        UmengAnalytics.count(ProfilePageAnalyticsEvent.ProfilePage_ClickCancelPublicPost, params);
    }
}
