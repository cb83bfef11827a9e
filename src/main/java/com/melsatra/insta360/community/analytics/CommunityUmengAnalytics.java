/*
 * Reports user actions as counted analytics events. Each public static method builds a new HashMap
 * of string attributes, usually merges in the results of CommunityUmengUtils.getIsLogin and
 * getLocal through FrameworksUmengUtils.addEntryToMap, adds its own arguments under the private
 * key constants, then passes the map and a CommunityAnalyticsEvent constant to
 * UmengAnalytics.count. A few methods send the bare event with no map, and the Message methods
 * also pass an unread count to a three-argument count. No mutable state is kept between calls, so
 * the methods can be called in any order and from any thread without sharing anything but the
 * constant key strings.
 */
package com.melsatra.insta360.community.analytics;

import android.text.TextUtils;

import com.melsatra.insta360.frameworks.analytics.FrameworksUmengUtils;
import com.melsatra.insta360.frameworks.analytics.UmengAnalytics;

import java.util.HashMap;
import java.util.Map;

/**
 * All members are static and every method allocates its own map, so one call never sees attributes
 * left over from another.
 */
public class CommunityUmengAnalytics {

    /**
     * Community_ClickCover sends these values through name(), so the constant name itself is the
     * string recorded; for example LOADING is sent as "LOADING", and renaming a constant changes
     * the value that appears in the reports.
     */
    public enum PostLoadState {
        LOADING,
        LOADED,
        NO_NEED_TO_LOAD
    }

    /**
     * Attribute name used by most methods for their entry argument; changing this string renames
     * that attribute in every event that sets it.
     */
    private static final String KEY_ENTRY = "entry";

    /**
     * The login and local values are merged first and entry is put last, so if either helper
     * result ever used the key "entry", this put would replace it, because HashMap keeps only the
     * last value written for a key.
     */
    public static void Community_ClickUploadFAB(String entry) {
        Map<String, String> map = new HashMap<>();
        FrameworksUmengUtils.addEntryToMap(map, CommunityUmengUtils.getIsLogin());
        FrameworksUmengUtils.addEntryToMap(map, CommunityUmengUtils.getLocal());
        map.put(KEY_ENTRY, entry);
        UmengAnalytics.count(CommunityAnalyticsEvent.Community_ClickUploadFAB, map);
    }

    /**
     * Records only the two shared context values; there is no caller argument, so every call
     * produces the same attributes apart from what the helpers return at that moment.
     */
    public static void Community_ExploreSubmmit() {
        Map<String, String> map = new HashMap<>();
        FrameworksUmengUtils.addEntryToMap(map, CommunityUmengUtils.getIsLogin());
        FrameworksUmengUtils.addEntryToMap(map, CommunityUmengUtils.getLocal());
        UmengAnalytics.count(CommunityAnalyticsEvent.Community_ExploreSubmmit, map);
    }

    /**
     * Builds the same attributes as Community_ClickUploadFAB and differs only in the event
     * constant. Each of these methods builds its map separately, so any change to the shared
     * attributes has to be repeated in each copy.
     */
    public static void Community_Click360Album(String entry) {
        Map<String, String> map = new HashMap<>();
        FrameworksUmengUtils.addEntryToMap(map, CommunityUmengUtils.getIsLogin());
        FrameworksUmengUtils.addEntryToMap(map, CommunityUmengUtils.getLocal());
        map.put(KEY_ENTRY, entry);
        UmengAnalytics.count(CommunityAnalyticsEvent.Community_Click360Album, map);
    }

    /**
     * Same attribute set as Community_Click360Album: login value, local value and entry.
     */
    public static void Community_ClickAnimationAlbum(String entry) {
        Map<String, String> map = new HashMap<>();
        FrameworksUmengUtils.addEntryToMap(map, CommunityUmengUtils.getIsLogin());
        FrameworksUmengUtils.addEntryToMap(map, CommunityUmengUtils.getLocal());
        map.put(KEY_ENTRY, entry);
        UmengAnalytics.count(CommunityAnalyticsEvent.Community_ClickAnimationAlbum, map);
    }

    /**
     * Same attribute set as the other album methods; only the event constant differs.
     */
    public static void Community_ClickiPhoneAlbum(String entry) {
        Map<String, String> map = new HashMap<>();
        FrameworksUmengUtils.addEntryToMap(map, CommunityUmengUtils.getIsLogin());
        FrameworksUmengUtils.addEntryToMap(map, CommunityUmengUtils.getLocal());
        map.put(KEY_ENTRY, entry);
        UmengAnalytics.count(CommunityAnalyticsEvent.Community_ClickiPhoneAlbum, map);
    }

    /**
     * A null entry is stored as is, since HashMap accepts null values, and it reaches count
     * unchanged.
     */
    public static void Community_ClickCapture(String entry) {
        Map<String, String> map = new HashMap<>();
        FrameworksUmengUtils.addEntryToMap(map, CommunityUmengUtils.getIsLogin());
        FrameworksUmengUtils.addEntryToMap(map, CommunityUmengUtils.getLocal());
        map.put(KEY_ENTRY, entry);
        UmengAnalytics.count(CommunityAnalyticsEvent.Community_ClickCapture, map);
    }

    /**
     * Same attributes as Community_ClickUploadFAB; the entry is written after both shared values.
     */
    public static void Community_ClickQuitUpload(String entry) {
        Map<String, String> map = new HashMap<>();
        FrameworksUmengUtils.addEntryToMap(map, CommunityUmengUtils.getIsLogin());
        FrameworksUmengUtils.addEntryToMap(map, CommunityUmengUtils.getLocal());
        map.put(KEY_ENTRY, entry);
        UmengAnalytics.count(CommunityAnalyticsEvent.Community_ClickQuitUpload, map);
    }

    /**
     * Attribute name shared by the three tab-click methods below.
     */
    private static final String KEY_IS_RECLICK = "isReClick";

    /**
     * The boolean is written as the literal text "true" or "false", so passing true records
     * isReClick="true". The put sits between the two helper calls; since the keys differ, that
     * order does not change the map that is sent.
     */
    public static void Community_ClickHotTab(boolean isReClick) {
        Map<String, String> map = new HashMap<>();
        FrameworksUmengUtils.addEntryToMap(map, CommunityUmengUtils.getIsLogin());
        map.put(KEY_IS_RECLICK, isReClick ? "true" : "false");
        FrameworksUmengUtils.addEntryToMap(map, CommunityUmengUtils.getLocal());
        UmengAnalytics.count(CommunityAnalyticsEvent.Community_ClickHotTab, map);
    }

    /**
     * Same attributes as Community_ClickHotTab; only the event constant differs.
     */
    public static void Community_ClickNewTab(boolean isReClick) {
        Map<String, String> map = new HashMap<>();
        FrameworksUmengUtils.addEntryToMap(map, CommunityUmengUtils.getIsLogin());
        map.put(KEY_IS_RECLICK, isReClick ? "true" : "false");
        FrameworksUmengUtils.addEntryToMap(map, CommunityUmengUtils.getLocal());
        UmengAnalytics.count(CommunityAnalyticsEvent.Community_ClickNewTab, map);
    }

    /**
     * Same attributes as the other two tab methods, sent with the follow-tab event.
     */
    public static void Community_ClickFollowTab(boolean isReClick) {
        Map<String, String> map = new HashMap<>();
        FrameworksUmengUtils.addEntryToMap(map, CommunityUmengUtils.getIsLogin());
        map.put(KEY_IS_RECLICK, isReClick ? "true" : "false");
        FrameworksUmengUtils.addEntryToMap(map, CommunityUmengUtils.getLocal());
        UmengAnalytics.count(CommunityAnalyticsEvent.Community_ClickFollowTab, map);
    }

    /**
     * Attribute name under which Community_ClickCover records the PostLoadState name.
     */
    private static final String KEY_POST_LOADING_STATE = "loadState";

    /**
     * Takes more arguments than any other method here. userMode and postType are plain ints handed
     * to getUserMode and getPostType for conversion, and loadState is recorded by its enum name. A
     * null loadState throws NullPointerException at name(), so the exception reaches the caller
     * and count is never called. This map has no getLocal value.
     */
    public static void Community_ClickCover(String entry, int userMode, int postType, PostLoadState loadState) {
        Map<String, String> map = new HashMap<>();
        FrameworksUmengUtils.addEntryToMap(map, CommunityUmengUtils.getIsLogin());
        map.put(KEY_ENTRY, entry);
        FrameworksUmengUtils.addEntryToMap(map, CommunityUmengUtils.getUserMode(userMode));
        FrameworksUmengUtils.addEntryToMap(map, CommunityUmengUtils.getPostType(postType));
        map.put(KEY_POST_LOADING_STATE, loadState.name());
        UmengAnalytics.count(CommunityAnalyticsEvent.Community_ClickCover, map);
    }

    /**
     * Adds getWifiState on top of entry, userMode and the two shared values. This method and the
     * four playback methods that follow build the identical attribute set and differ only in the
     * event constant.
     */
    public static void Community_ViewCover(String entry, int userMode) {
        Map<String, String> map = new HashMap<>();
        FrameworksUmengUtils.addEntryToMap(map, CommunityUmengUtils.getIsLogin());
        map.put(KEY_ENTRY, entry);
        FrameworksUmengUtils.addEntryToMap(map, CommunityUmengUtils.getUserMode(userMode));
        FrameworksUmengUtils.addEntryToMap(map, CommunityUmengUtils.getWifiState());
        FrameworksUmengUtils.addEntryToMap(map, CommunityUmengUtils.getLocal());
        UmengAnalytics.count(CommunityAnalyticsEvent.Community_ViewCover, map);
    }

    /**
     * Same five attributes as Community_ViewCover, including the wifi state.
     */
    public static void Community_PlayNon360video(String entry, int userMode) {
        Map<String, String> map = new HashMap<>();
        FrameworksUmengUtils.addEntryToMap(map, CommunityUmengUtils.getIsLogin());
        map.put(KEY_ENTRY, entry);
        FrameworksUmengUtils.addEntryToMap(map, CommunityUmengUtils.getUserMode(userMode));
        FrameworksUmengUtils.addEntryToMap(map, CommunityUmengUtils.getWifiState());
        FrameworksUmengUtils.addEntryToMap(map, CommunityUmengUtils.getLocal());
        UmengAnalytics.count(CommunityAnalyticsEvent.Community_PlayNon360video, map);
    }

    /**
     * Same attribute set as Community_ViewCover; only the event constant differs.
     */
    public static void Community_ClickNormalVideoPlay(String entry, int userMode) {
        Map<String, String> map = new HashMap<>();
        FrameworksUmengUtils.addEntryToMap(map, CommunityUmengUtils.getIsLogin());
        map.put(KEY_ENTRY, entry);
        FrameworksUmengUtils.addEntryToMap(map, CommunityUmengUtils.getUserMode(userMode));
        FrameworksUmengUtils.addEntryToMap(map, CommunityUmengUtils.getWifiState());
        FrameworksUmengUtils.addEntryToMap(map, CommunityUmengUtils.getLocal());
        UmengAnalytics.count(CommunityAnalyticsEvent.Community_ClickNormalVideoPlay, map);
    }

    /**
     * Same attribute set as the play method above, sent with the pause event.
     */
    public static void Community_ClickNormalVideoPause(String entry, int userMode) {
        Map<String, String> map = new HashMap<>();
        FrameworksUmengUtils.addEntryToMap(map, CommunityUmengUtils.getIsLogin());
        map.put(KEY_ENTRY, entry);
        FrameworksUmengUtils.addEntryToMap(map, CommunityUmengUtils.getUserMode(userMode));
        FrameworksUmengUtils.addEntryToMap(map, CommunityUmengUtils.getWifiState());
        FrameworksUmengUtils.addEntryToMap(map, CommunityUmengUtils.getLocal());
        UmengAnalytics.count(CommunityAnalyticsEvent.Community_ClickNormalVideoPause, map);
    }

    /**
     * Same attribute set as Community_ViewCover, sent with its own event constant.
     */
    public static void Community_ClickPlayNormalVideo(String entry, int userMode) {
        Map<String, String> map = new HashMap<>();
        FrameworksUmengUtils.addEntryToMap(map, CommunityUmengUtils.getIsLogin());
        map.put(KEY_ENTRY, entry);
        FrameworksUmengUtils.addEntryToMap(map, CommunityUmengUtils.getUserMode(userMode));
        FrameworksUmengUtils.addEntryToMap(map, CommunityUmengUtils.getWifiState());
        FrameworksUmengUtils.addEntryToMap(map, CommunityUmengUtils.getLocal());
        UmengAnalytics.count(CommunityAnalyticsEvent.Community_ClickPlayNormalVideo, map);
    }

    /**
     * Attribute name shared by the two sound methods.
     */
    private static final String KEY_IS_SOUND_OPEN = "isSoundOpen";

    /**
     * isSoundOpen is written after the shared values as "true" or "false". Unlike the playback
     * methods above, no wifi state is recorded here.
     */
    public static void Community_ClickNormalSound(String entry, int userMode, boolean isSoundOpen) {
        Map<String, String> map = new HashMap<>();
        FrameworksUmengUtils.addEntryToMap(map, CommunityUmengUtils.getIsLogin());
        map.put(KEY_ENTRY, entry);
        FrameworksUmengUtils.addEntryToMap(map, CommunityUmengUtils.getUserMode(userMode));
        FrameworksUmengUtils.addEntryToMap(map, CommunityUmengUtils.getLocal());
        map.put(KEY_IS_SOUND_OPEN, isSoundOpen ? "true" : "false");
        UmengAnalytics.count(CommunityAnalyticsEvent.Community_ClickNormalSound, map);
    }

    /**
     * Same attributes as Community_ClickNormalSound; only the event constant differs.
     */
    public static void Community_Click360Sound(String entry, int userMode, boolean isSoundOpen) {
        Map<String, String> map = new HashMap<>();
        FrameworksUmengUtils.addEntryToMap(map, CommunityUmengUtils.getIsLogin());
        map.put(KEY_ENTRY, entry);
        FrameworksUmengUtils.addEntryToMap(map, CommunityUmengUtils.getUserMode(userMode));
        FrameworksUmengUtils.addEntryToMap(map, CommunityUmengUtils.getLocal());
        map.put(KEY_IS_SOUND_OPEN, isSoundOpen ? "true" : "false");
        UmengAnalytics.count(CommunityAnalyticsEvent.Community_Click360Sound, map);
    }

    /**
     * Records entry, the converted userMode and the two shared values, with no wifi state or post
     * type.
     */
    public static void Community_ClickPhotoViewMode(String entry, int userMode) {
        Map<String, String> map = new HashMap<>();
        FrameworksUmengUtils.addEntryToMap(map, CommunityUmengUtils.getIsLogin());
        map.put(KEY_ENTRY, entry);
        FrameworksUmengUtils.addEntryToMap(map, CommunityUmengUtils.getUserMode(userMode));
        FrameworksUmengUtils.addEntryToMap(map, CommunityUmengUtils.getLocal());
        UmengAnalytics.count(CommunityAnalyticsEvent.Community_ClickPhotoViewMode, map);
    }

    /**
     * Same attribute set as Community_ClickPhotoViewMode.
     */
    public static void Community_ClickVideoViewMode(String entry, int userMode) {
        Map<String, String> map = new HashMap<>();
        FrameworksUmengUtils.addEntryToMap(map, CommunityUmengUtils.getIsLogin());
        map.put(KEY_ENTRY, entry);
        FrameworksUmengUtils.addEntryToMap(map, CommunityUmengUtils.getUserMode(userMode));
        FrameworksUmengUtils.addEntryToMap(map, CommunityUmengUtils.getLocal());
        UmengAnalytics.count(CommunityAnalyticsEvent.Community_ClickVideoViewMode, map);
    }

    /**
     * getPostType is merged last, after the local value. Community_CancelLike and
     * CommunityPlay_Like build exactly this attribute set, so a change here usually has to be
     * repeated there.
     */
    public static void Community_ClickLike(String entry, int userMode, int postType) {
        Map<String, String> map = new HashMap<>();
        FrameworksUmengUtils.addEntryToMap(map, CommunityUmengUtils.getIsLogin());
        map.put(KEY_ENTRY, entry);
        FrameworksUmengUtils.addEntryToMap(map, CommunityUmengUtils.getUserMode(userMode));
        FrameworksUmengUtils.addEntryToMap(map, CommunityUmengUtils.getLocal());
        FrameworksUmengUtils.addEntryToMap(map, CommunityUmengUtils.getPostType(postType));
        UmengAnalytics.count(CommunityAnalyticsEvent.Community_ClickLike, map);
    }

    /**
     * Same attributes as Community_ClickLike, sent with the cancel event.
     */
    public static void Community_CancelLike(String entry, int userMode, int postType) {
        Map<String, String> map = new HashMap<>();
        FrameworksUmengUtils.addEntryToMap(map, CommunityUmengUtils.getIsLogin());
        map.put(KEY_ENTRY, entry);
        FrameworksUmengUtils.addEntryToMap(map, CommunityUmengUtils.getUserMode(userMode));
        FrameworksUmengUtils.addEntryToMap(map, CommunityUmengUtils.getLocal());
        FrameworksUmengUtils.addEntryToMap(map, CommunityUmengUtils.getPostType(postType));
        UmengAnalytics.count(CommunityAnalyticsEvent.Community_CancelLike, map);
    }

    /**
     * The comment-related methods from here down to Community_ClickCancelFollowButton all record
     * entry, the converted userMode, and the login and local values.
     */
    public static void Community_ClickCommentButton(String entry, int userMode) {
        Map<String, String> map = new HashMap<>();
        FrameworksUmengUtils.addEntryToMap(map, CommunityUmengUtils.getIsLogin());
        map.put(KEY_ENTRY, entry);
        FrameworksUmengUtils.addEntryToMap(map, CommunityUmengUtils.getUserMode(userMode));
        FrameworksUmengUtils.addEntryToMap(map, CommunityUmengUtils.getLocal());
        UmengAnalytics.count(CommunityAnalyticsEvent.Community_ClickCommentButton, map);
    }

    /**
     * Same attributes as Community_ClickCommentButton; only the event constant differs.
     */
    public static void Community_CommentSuccess(String entry, int userMode) {
        Map<String, String> map = new HashMap<>();
        FrameworksUmengUtils.addEntryToMap(map, CommunityUmengUtils.getIsLogin());
        map.put(KEY_ENTRY, entry);
        FrameworksUmengUtils.addEntryToMap(map, CommunityUmengUtils.getUserMode(userMode));
        FrameworksUmengUtils.addEntryToMap(map, CommunityUmengUtils.getLocal());
        UmengAnalytics.count(CommunityAnalyticsEvent.Community_CommentSuccess, map);
    }

    /**
     * This overload takes a String and an int. The single-String overload further down sends the
     * same event constant with an empty map.
     */
    public static void Community_ClickDeleteComment(String entry, int userMode) {
        Map<String, String> map = new HashMap<>();
        FrameworksUmengUtils.addEntryToMap(map, CommunityUmengUtils.getIsLogin());
        map.put(KEY_ENTRY, entry);
        FrameworksUmengUtils.addEntryToMap(map, CommunityUmengUtils.getUserMode(userMode));
        FrameworksUmengUtils.addEntryToMap(map, CommunityUmengUtils.getLocal());
        UmengAnalytics.count(CommunityAnalyticsEvent.Community_ClickDeleteComment, map);
    }

    /**
     * Same attribute set as Community_ClickCommentButton.
     */
    public static void Community_ClickCommetText(String entry, int userMode) {
        Map<String, String> map = new HashMap<>();
        FrameworksUmengUtils.addEntryToMap(map, CommunityUmengUtils.getIsLogin());
        map.put(KEY_ENTRY, entry);
        FrameworksUmengUtils.addEntryToMap(map, CommunityUmengUtils.getUserMode(userMode));
        FrameworksUmengUtils.addEntryToMap(map, CommunityUmengUtils.getLocal());
        UmengAnalytics.count(CommunityAnalyticsEvent.Community_ClickCommetText, map);
    }

    /**
     * Same attribute set as the other comment methods.
     */
    public static void Community_ClickViewMoreCommentButton(String entry, int userMode) {
        Map<String, String> map = new HashMap<>();
        FrameworksUmengUtils.addEntryToMap(map, CommunityUmengUtils.getIsLogin());
        map.put(KEY_ENTRY, entry);
        FrameworksUmengUtils.addEntryToMap(map, CommunityUmengUtils.getUserMode(userMode));
        FrameworksUmengUtils.addEntryToMap(map, CommunityUmengUtils.getLocal());
        UmengAnalytics.count(CommunityAnalyticsEvent.Community_ClickViewMoreCommentButton, map);
    }

    /**
     * Records entry and the converted userMode together with the two shared values.
     */
    public static void Community_ClickFollowButton(String entry, int userMode) {
        Map<String, String> map = new HashMap<>();
        FrameworksUmengUtils.addEntryToMap(map, CommunityUmengUtils.getIsLogin());
        map.put(KEY_ENTRY, entry);
        FrameworksUmengUtils.addEntryToMap(map, CommunityUmengUtils.getUserMode(userMode));
        FrameworksUmengUtils.addEntryToMap(map, CommunityUmengUtils.getLocal());
        UmengAnalytics.count(CommunityAnalyticsEvent.Community_ClickFollowButton, map);
    }

    /**
     * Same attributes as Community_ClickFollowButton, sent with the cancel-follow event.
     */
    public static void Community_ClickCancelFollowButton(String entry, int userMode) {
        Map<String, String> map = new HashMap<>();
        FrameworksUmengUtils.addEntryToMap(map, CommunityUmengUtils.getIsLogin());
        map.put(KEY_ENTRY, entry);
        FrameworksUmengUtils.addEntryToMap(map, CommunityUmengUtils.getUserMode(userMode));
        FrameworksUmengUtils.addEntryToMap(map, CommunityUmengUtils.getLocal());
        UmengAnalytics.count(CommunityAnalyticsEvent.Community_ClickCancelFollowButton, map);
    }

    /**
     * Attribute name shared by Community_ClickReport and Message_PrivateMessageReport.
     */
    private static final String KEY_REPORT_REASON = "reportReason";

    /**
     * reportReason is stored exactly as passed, null included. No userMode is recorded for this
     * event.
     */
    public static void Community_ClickReport(String entry, String reportReason) {
        Map<String, String> map = new HashMap<>();
        FrameworksUmengUtils.addEntryToMap(map, CommunityUmengUtils.getIsLogin());
        map.put(KEY_ENTRY, entry);
        FrameworksUmengUtils.addEntryToMap(map, CommunityUmengUtils.getLocal());
        map.put(KEY_REPORT_REASON, reportReason);
        UmengAnalytics.count(CommunityAnalyticsEvent.Community_ClickReport, map);
    }

    /**
     * Attribute name under which Community_ClickShare records the share target string.
     */
    private static final String KEY_SHARE_TARGET = "shareTarget";

    /**
     * shareTarget is written last and is stored as passed; the other attributes match those of the
     * comment methods.
     */
    public static void Community_ClickShare(String entry, int userMode, String shareTarget) {
        Map<String, String> map = new HashMap<>();
        FrameworksUmengUtils.addEntryToMap(map, CommunityUmengUtils.getIsLogin());
        map.put(KEY_ENTRY, entry);
        FrameworksUmengUtils.addEntryToMap(map, CommunityUmengUtils.getUserMode(userMode));
        FrameworksUmengUtils.addEntryToMap(map, CommunityUmengUtils.getLocal());
        map.put(KEY_SHARE_TARGET, shareTarget);
        UmengAnalytics.count(CommunityAnalyticsEvent.Community_ClickShare, map);
    }

    /**
     * The parameters come in the order (userMode, entry), the reverse of the other methods.
     * Because one is an int and the other a String, swapped arguments fail to compile instead of
     * being recorded under the wrong keys.
     */
    public static void Community_ClickEntryProfilePage(int userMode, String entry) {
        Map<String, String> map = new HashMap<>();
        FrameworksUmengUtils.addEntryToMap(map, CommunityUmengUtils.getIsLogin());
        FrameworksUmengUtils.addEntryToMap(map, CommunityUmengUtils.getUserMode(userMode));
        FrameworksUmengUtils.addEntryToMap(map, CommunityUmengUtils.getLocal());
        map.put(KEY_ENTRY, entry);
        UmengAnalytics.count(CommunityAnalyticsEvent.Community_ClickEntryProfilePage, map);
    }

    /**
     * Attribute names used only by Community_ClickBanner.
     */
    private static final String KEY_BANNER_POSITION = "bannerPosition";
    private static final String KEY_BANNER_ID = "bannerId";

    /**
     * No login value and no entry are recorded. Both ints are turned into decimal text with
     * String.valueOf, so position 0 and bannerId 1024 are sent as "0" and "1024"; negative ids
     * keep their minus sign.
     */
    public static void Community_ClickBanner(int position, int bannerId) {
        Map<String, String> map = new HashMap<>();
        map.put(KEY_BANNER_POSITION, String.valueOf(position));
        map.put(KEY_BANNER_ID, String.valueOf(bannerId));
        FrameworksUmengUtils.addEntryToMap(map, CommunityUmengUtils.getLocal());
        UmengAnalytics.count(CommunityAnalyticsEvent.Community_ClickBanner, map);
    }

    /**
     * KEY_TAG_VALUE is reused well beyond tags: the search methods also use it for query strings
     * and popular tag names.
     */
    private static final String KEY_TAG_TITLE = "tagTitle";
    private static final String KEY_TAG_VALUE = "tagValue";

    /**
     * The two strings are stored under tagTitle and tagValue first. The shared values are merged
     * afterwards, with getLocal before getIsLogin, which is the reverse of the order used in most
     * methods above.
     */
    public static void Community_ClickHowtomake(String tabTitle, String tabValue) {
        Map<String, String> map = new HashMap<>();
        map.put(KEY_TAG_TITLE, tabTitle);
        map.put(KEY_TAG_VALUE, tabValue);
        FrameworksUmengUtils.addEntryToMap(map, CommunityUmengUtils.getLocal());
        FrameworksUmengUtils.addEntryToMap(map, CommunityUmengUtils.getIsLogin());
        UmengAnalytics.count(CommunityAnalyticsEvent.Community_ClickHowtomake, map);
    }

    /**
     * The three Stay methods build the same two-value map and differ only in the event constant.
     */
    public static void Community_StayFollow() {
        Map<String, String> map = new HashMap<>();
        FrameworksUmengUtils.addEntryToMap(map, CommunityUmengUtils.getIsLogin());
        FrameworksUmengUtils.addEntryToMap(map, CommunityUmengUtils.getLocal());
        UmengAnalytics.count(CommunityAnalyticsEvent.Community_StayFollow, map);
    }

    /**
     * Same attributes as Community_StayFollow.
     */
    public static void Community_StayFeatured() {
        Map<String, String> map = new HashMap<>();
        FrameworksUmengUtils.addEntryToMap(map, CommunityUmengUtils.getIsLogin());
        FrameworksUmengUtils.addEntryToMap(map, CommunityUmengUtils.getLocal());
        UmengAnalytics.count(CommunityAnalyticsEvent.Community_StayFeatured, map);
    }

    /**
     * Same attributes as Community_StayFollow.
     */
    public static void Community_StayNew() {
        Map<String, String> map = new HashMap<>();
        FrameworksUmengUtils.addEntryToMap(map, CommunityUmengUtils.getIsLogin());
        FrameworksUmengUtils.addEntryToMap(map, CommunityUmengUtils.getLocal());
        UmengAnalytics.count(CommunityAnalyticsEvent.Community_StayNew, map);
    }

    /**
     * Here entry is put before the helpers run. With distinct keys the insertion order makes no
     * difference to the map that is sent.
     */
    public static void Community_ExploreLoadNew(String entry) {
        Map<String, String> map = new HashMap<>();
        map.put(KEY_ENTRY, entry);
        FrameworksUmengUtils.addEntryToMap(map, CommunityUmengUtils.getIsLogin());
        FrameworksUmengUtils.addEntryToMap(map, CommunityUmengUtils.getLocal());
        UmengAnalytics.count(CommunityAnalyticsEvent.Community_ExploreLoadNew, map);
    }

    /**
     * Same attributes as Community_ExploreLoadNew; only the event constant differs.
     */
    public static void Community_ExploreLoad(String entry) {
        Map<String, String> map = new HashMap<>();
        map.put(KEY_ENTRY, entry);
        FrameworksUmengUtils.addEntryToMap(map, CommunityUmengUtils.getIsLogin());
        FrameworksUmengUtils.addEntryToMap(map, CommunityUmengUtils.getLocal());
        UmengAnalytics.count(CommunityAnalyticsEvent.Community_ExploreLoad, map);
    }

    /**
     * Records only the local value, with no login value. The two You-Might-Like methods below work
     * the same way.
     */
    public static void Community_Follow_ShowYouMightLike() {
        Map<String, String> map = new HashMap<>();
        FrameworksUmengUtils.addEntryToMap(map, CommunityUmengUtils.getLocal());
        UmengAnalytics.count(CommunityAnalyticsEvent.Community_Follow_ShowYouMightLike, map);
    }

    /**
     * Same single local attribute as Community_Follow_ShowYouMightLike.
     */
    public static void Community_Follow_FollowYouMightLike() {
        Map<String, String> map = new HashMap<>();
        FrameworksUmengUtils.addEntryToMap(map, CommunityUmengUtils.getLocal());
        UmengAnalytics.count(CommunityAnalyticsEvent.Community_Follow_FollowYouMightLike, map);
    }

    /**
     * Same single local attribute, sent with its own event constant.
     */
    public static void Community_Follow_NotFollowShowYouMightLike() {
        Map<String, String> map = new HashMap<>();
        FrameworksUmengUtils.addEntryToMap(map, CommunityUmengUtils.getLocal());
        UmengAnalytics.count(CommunityAnalyticsEvent.Community_Follow_NotFollowShowYouMightLike, map);
    }

    /**
     * Records entry with the login and local values; the search text itself is not included.
     */
    public static void Community_Search(String entry) {
        Map<String, String> map = new HashMap<>();
        map.put(KEY_ENTRY, entry);
        FrameworksUmengUtils.addEntryToMap(map, CommunityUmengUtils.getIsLogin());
        FrameworksUmengUtils.addEntryToMap(map, CommunityUmengUtils.getLocal());
        UmengAnalytics.count(CommunityAnalyticsEvent.Community_Search, map);
    }

    /**
     * Records only the two shared values.
     */
    public static void Community_EnterSearch() {
        Map<String, String> map = new HashMap<>();
        FrameworksUmengUtils.addEntryToMap(map, CommunityUmengUtils.getIsLogin());
        FrameworksUmengUtils.addEntryToMap(map, CommunityUmengUtils.getLocal());
        UmengAnalytics.count(CommunityAnalyticsEvent.Community_EnterSearch, map);
    }

    /**
     * Uses the count overload that takes just the event, so no attribute map is sent. The four
     * history methods all work this way.
     */
    public static void Community_ClickHistory() {
        UmengAnalytics.count(CommunityAnalyticsEvent.Community_ClickHistory);
    }

    /**
     * Bare event count with no attributes, like Community_ClickHistory.
     */
    public static void Community_DeleteHistory() {
        UmengAnalytics.count(CommunityAnalyticsEvent.Community_DeleteHistory);
    }

    /**
     * Bare event count with no attributes.
     */
    public static void Community_MoreHistory() {
        UmengAnalytics.count(CommunityAnalyticsEvent.Community_MoreHistory);
    }

    /**
     * Bare event count with no attributes.
     */
    public static void Community_DeleteAllHistory() {
        UmengAnalytics.count(CommunityAnalyticsEvent.Community_DeleteAllHistory);
    }

    /**
     * tagName goes under tagValue, the same key the search methods use for the query text. No
     * login or local value is added.
     */
    public static void Community_ClickPopularTag(String tagName) {
        Map<String, String> map = new HashMap<>();
        map.put(KEY_TAG_VALUE, tagName);
        UmengAnalytics.count(CommunityAnalyticsEvent.Community_ClickPopularTag, map);
    }

    /**
     * Attribute name for whether the search text was non-empty when the search was left.
     */
    private static final String KEY_EDITTEXT_HAS_VALUE = "editTextHasValue";

    /**
     * Only emptiness is recorded, never the text. TextUtils.isEmpty is true for null or a
     * zero-length string, so null or "" gives "false", while "abc" and even " " give "true",
     * because whitespace still counts as content.
     */
    public static void Community_QuitSearch(String currStr) {
        Map<String, String> map = new HashMap<>();
        map.put(KEY_EDITTEXT_HAS_VALUE, TextUtils.isEmpty(currStr) ? "false" : "true");
        UmengAnalytics.count(CommunityAnalyticsEvent.Community_QuitSearch, map);
    }

    /**
     * Both entry and the search string are recorded, the latter under tagValue, along with the two
     * shared values.
     */
    public static void Community_EnterSearchResult(String entry, String searchString) {
        Map<String, String> map = new HashMap<>();
        map.put(KEY_ENTRY, entry);
        map.put(KEY_TAG_VALUE, searchString);
        FrameworksUmengUtils.addEntryToMap(map, CommunityUmengUtils.getIsLogin());
        FrameworksUmengUtils.addEntryToMap(map, CommunityUmengUtils.getLocal());
        UmengAnalytics.count(CommunityAnalyticsEvent.Community_EnterSearchResult, map);
    }

    /**
     * Attribute name under which the banner methods record the image URL.
     */
    private static final String KEY_LINK = "link";

    /**
     * imageUrl is stored under link and searchString under tagValue. No shared values are merged
     * here.
     */
    public static void Community_SearchPageBanner(String imageUrl, String searchString) {
        Map<String, String> map = new HashMap<>();
        map.put(KEY_LINK, imageUrl);
        map.put(KEY_TAG_VALUE, searchString);
        UmengAnalytics.count(CommunityAnalyticsEvent.Community_SearchPageBanner, map);
    }

    /**
     * Same two attributes as Community_SearchPageBanner, sent with the click event.
     */
    public static void Community_SearchPageClickBanner(String imageUrl, String searchString) {
        Map<String, String> map = new HashMap<>();
        map.put(KEY_LINK, imageUrl);
        map.put(KEY_TAG_VALUE, searchString);
        UmengAnalytics.count(CommunityAnalyticsEvent.Community_SearchPageClickBanner, map);
    }

    /**
     * getLocal is merged before getIsLogin. The five search-page methods from here to
     * Community_SearchPageDescription build this same two-value map.
     */
    public static void Community_SearchPageClickHot() {
        Map<String, String> map = new HashMap<>();
        FrameworksUmengUtils.addEntryToMap(map, CommunityUmengUtils.getLocal());
        FrameworksUmengUtils.addEntryToMap(map, CommunityUmengUtils.getIsLogin());
        UmengAnalytics.count(CommunityAnalyticsEvent.Community_SearchPageClickHot, map);
    }

    /**
     * Same two shared values as Community_SearchPageClickHot.
     */
    public static void Community_SearchPageClickRecent() {
        Map<String, String> map = new HashMap<>();
        FrameworksUmengUtils.addEntryToMap(map, CommunityUmengUtils.getLocal());
        FrameworksUmengUtils.addEntryToMap(map, CommunityUmengUtils.getIsLogin());
        UmengAnalytics.count(CommunityAnalyticsEvent.Community_SearchPageClickRecent, map);
    }

    /**
     * Same two shared values as the other search-page methods.
     */
    public static void Community_SearchPageMore() {
        Map<String, String> map = new HashMap<>();
        FrameworksUmengUtils.addEntryToMap(map, CommunityUmengUtils.getLocal());
        FrameworksUmengUtils.addEntryToMap(map, CommunityUmengUtils.getIsLogin());
        UmengAnalytics.count(CommunityAnalyticsEvent.Community_SearchPageMore, map);
    }

    /**
     * Same two shared values, sent with its own event constant.
     */
    public static void Community_SearchPageClickMore() {
        Map<String, String> map = new HashMap<>();
        FrameworksUmengUtils.addEntryToMap(map, CommunityUmengUtils.getLocal());
        FrameworksUmengUtils.addEntryToMap(map, CommunityUmengUtils.getIsLogin());
        UmengAnalytics.count(CommunityAnalyticsEvent.Community_SearchPageClickMore, map);
    }

    /**
     * Same two shared values as Community_SearchPageClickHot.
     */
    public static void Community_SearchPageDescription() {
        Map<String, String> map = new HashMap<>();
        FrameworksUmengUtils.addEntryToMap(map, CommunityUmengUtils.getLocal());
        FrameworksUmengUtils.addEntryToMap(map, CommunityUmengUtils.getIsLogin());
        UmengAnalytics.count(CommunityAnalyticsEvent.Community_SearchPageDescription, map);
    }

    /**
     * The URL argument is stored under the same entry key the other methods use for their entry
     * argument, followed by the local and login values.
     */
    public static void Community_WebviewSubmmit(String searchButtonUrl) {
        Map<String, String> map = new HashMap<>();
        map.put(KEY_ENTRY, searchButtonUrl);
        FrameworksUmengUtils.addEntryToMap(map, CommunityUmengUtils.getLocal());
        FrameworksUmengUtils.addEntryToMap(map, CommunityUmengUtils.getIsLogin());
        UmengAnalytics.count(CommunityAnalyticsEvent.Community_WebviewSubmmit, map);
    }

    /**
     * tagValue is written first, then the local and login values.
     * Community_SearchResultListPageSubmmit builds the same map.
     */
    public static void Community_SearchResultPageSubmmit(String tagValue) {
        Map<String, String> map = new HashMap<>();
        map.put(KEY_TAG_VALUE, tagValue);
        FrameworksUmengUtils.addEntryToMap(map, CommunityUmengUtils.getLocal());
        FrameworksUmengUtils.addEntryToMap(map, CommunityUmengUtils.getIsLogin());
        UmengAnalytics.count(CommunityAnalyticsEvent.Community_SearchResultPageSubmmit, map);
    }

    /**
     * Same attributes as Community_SearchResultPageSubmmit; only the event constant differs.
     */
    public static void Community_SearchResultListPageSubmmit(String tagValue) {
        Map<String, String> map = new HashMap<>();
        map.put(KEY_TAG_VALUE, tagValue);
        FrameworksUmengUtils.addEntryToMap(map, CommunityUmengUtils.getLocal());
        FrameworksUmengUtils.addEntryToMap(map, CommunityUmengUtils.getIsLogin());
        UmengAnalytics.count(CommunityAnalyticsEvent.Community_SearchResultListPageSubmmit, map);
    }

    /**
     * Records only the converted postType, with no login, local or entry value.
     */
    public static void Community_DoubleClickLike(int postType) {
        Map<String, String> map = new HashMap<>();
        FrameworksUmengUtils.addEntryToMap(map, CommunityUmengUtils.getPostType(postType));
        UmengAnalytics.count(CommunityAnalyticsEvent.Community_DoubleClickLike, map);
    }

    public static void Community_ClickDeleteComment(String currModel) {
        Map<String, String> map = new HashMap<>();
        UmengAnalytics.count(CommunityAnalyticsEvent.Community_ClickDeleteComment, map);
    }

    /**
     * Records entry and the login value only; no local value is included.
     */
    public static void Community_EnterOnePost(String entry) {
        Map<String, String> map = new HashMap<>();
        map.put(KEY_ENTRY, entry);
        FrameworksUmengUtils.addEntryToMap(map, CommunityUmengUtils.getIsLogin());
        UmengAnalytics.count(CommunityAnalyticsEvent.Community_EnterOnePost, map);
    }

    /**
     * The three CommunityPlay methods taking only entry build the same map: entry, then the local
     * value, then the login value.
     */
    public static void CommunityPlay_ClickBlankClose(String entry) {
        Map<String, String> map = new HashMap<>();
        map.put(KEY_ENTRY, entry);
        FrameworksUmengUtils.addEntryToMap(map, CommunityUmengUtils.getLocal());
        FrameworksUmengUtils.addEntryToMap(map, CommunityUmengUtils.getIsLogin());
        UmengAnalytics.count(CommunityAnalyticsEvent.CommunityPlay_ClickBlankClose, map);
    }

    /**
     * Same attributes as CommunityPlay_ClickBlankClose.
     */
    public static void CommunityPlay_ClickSlideLast(String entry) {
        Map<String, String> map = new HashMap<>();
        map.put(KEY_ENTRY, entry);
        FrameworksUmengUtils.addEntryToMap(map, CommunityUmengUtils.getLocal());
        FrameworksUmengUtils.addEntryToMap(map, CommunityUmengUtils.getIsLogin());
        UmengAnalytics.count(CommunityAnalyticsEvent.CommunityPlay_ClickSlideLast, map);
    }

    /**
     * Same attributes as CommunityPlay_ClickBlankClose; only the event constant differs.
     */
    public static void CommunityPlay_ClickSlideNext(String entry) {
        Map<String, String> map = new HashMap<>();
        map.put(KEY_ENTRY, entry);
        FrameworksUmengUtils.addEntryToMap(map, CommunityUmengUtils.getLocal());
        FrameworksUmengUtils.addEntryToMap(map, CommunityUmengUtils.getIsLogin());
        UmengAnalytics.count(CommunityAnalyticsEvent.CommunityPlay_ClickSlideNext, map);
    }

    /**
     * Attribute name used only by CommunityPlay_ClickViewMode.
     */
    private static final String KEY_STRATEGY = "strategy";

    /**
     * Records the strategy string alone, with no shared values.
     */
    public static void CommunityPlay_ClickViewMode(String strategy) {
        Map<String, String> map = new HashMap<>();
        map.put(KEY_STRATEGY, strategy);
        UmengAnalytics.count(CommunityAnalyticsEvent.CommunityPlay_ClickViewMode, map);
    }

    /**
     * Builds the same attributes as Community_ClickLike but sends them under the
     * CommunityPlay_Like event.
     */
    public static void CommunityPlay_Like(String entry, int userMode, int postType) {
        Map<String, String> map = new HashMap<>();
        FrameworksUmengUtils.addEntryToMap(map, CommunityUmengUtils.getIsLogin());
        map.put(KEY_ENTRY, entry);
        FrameworksUmengUtils.addEntryToMap(map, CommunityUmengUtils.getUserMode(userMode));
        FrameworksUmengUtils.addEntryToMap(map, CommunityUmengUtils.getLocal());
        FrameworksUmengUtils.addEntryToMap(map, CommunityUmengUtils.getPostType(postType));
        UmengAnalytics.count(CommunityAnalyticsEvent.CommunityPlay_Like, map);
    }

    public static void CommunityPlay_SettingLogin() {
        UmengAnalytics.count(CommunityAnalyticsEvent.User_EnterLoginPageByClickLogin);
    }

    /**
     * Attribute name under which Message_Enter records the tab string.
     */
    private static final String KEY_TAB = "tab";

    /**
     * Uses the three-argument count overload, so unreadCount travels as a separate int argument
     * instead of as a map attribute and is not turned into a string here. For example, unreadCount
     * 3 sends the map with entry, tab and the local value, plus the number 3 alongside it.
     */
    public static void Message_Enter(String entry, int unreadCount, String tab) {
        Map<String, String> map = new HashMap<>();
        map.put(KEY_ENTRY, entry);
        FrameworksUmengUtils.addEntryToMap(map, CommunityUmengUtils.getLocal());
        map.put(KEY_TAB, tab);
        UmengAnalytics.count(CommunityAnalyticsEvent.Message_Enter, map, unreadCount);
    }

    /**
     * Only the local value goes into the map; unreadCount is passed to count as its own argument.
     */
    public static void Message_ClickMessage(int unreadCount) {
        Map<String, String> map = new HashMap<>();
        FrameworksUmengUtils.addEntryToMap(map, CommunityUmengUtils.getLocal());
        UmengAnalytics.count(CommunityAnalyticsEvent.Message_ClickMessage, map, unreadCount);
    }

    /**
     * Attribute name recording whether the notification tab was entered by a tab click.
     */
    private static final String KEY_IS_CLICK_TAB = "is_click_tab";

    /**
     * isClickTab is written as "true" or "false" next to the local value, and unreadCount is
     * passed separately to count.
     */
    public static void Message_EnterNotificationTab(int unreadCount, boolean isClickTab) {
        Map<String, String> map = new HashMap<>();
        FrameworksUmengUtils.addEntryToMap(map, CommunityUmengUtils.getLocal());
        map.put(KEY_IS_CLICK_TAB, isClickTab ? "true" : "false");
        UmengAnalytics.count(CommunityAnalyticsEvent.Message_EnterNotificationTab, map, unreadCount);
    }

    /**
     * Records the local value and entry, with unreadCount passed as count's third argument.
     */
    public static void Message_EnterPrivateMessageListTab(String entry, int unreadCount) {
        Map<String, String> map = new HashMap<>();
        FrameworksUmengUtils.addEntryToMap(map, CommunityUmengUtils.getLocal());
        map.put(KEY_ENTRY, entry);
        UmengAnalytics.count(CommunityAnalyticsEvent.Message_EnterPrivateMessageListTab, map, unreadCount);
    }

    /**
     * Only the local value goes into the map; the unread count is sent as a separate argument.
     */
    public static void Message_ClickNotificationTab(int unreadCount) {
        Map<String, String> map = new HashMap<>();
        FrameworksUmengUtils.addEntryToMap(map, CommunityUmengUtils.getLocal());
        UmengAnalytics.count(CommunityAnalyticsEvent.Message_ClickNotificationTab, map, unreadCount);
    }

    /**
     * Same shape as Message_ClickNotificationTab, sent with the private-message tab event.
     */
    public static void Message_ClickPrivateMessageListTab(int unreadCount) {
        Map<String, String> map = new HashMap<>();
        FrameworksUmengUtils.addEntryToMap(map, CommunityUmengUtils.getLocal());
        UmengAnalytics.count(CommunityAnalyticsEvent.Message_ClickPrivateMessageListTab, map, unreadCount);
    }

    /**
     * Attribute name under which Notification_Click records the type string.
     */
    private static final String KEY_NOTIFICATION_TYPE = "notification_type";

    /**
     * The type string is stored exactly as given, after the local value.
     */
    public static void Notification_Click(String type) {
        Map<String, String> map = new HashMap<>();
        FrameworksUmengUtils.addEntryToMap(map, CommunityUmengUtils.getLocal());
        map.put(KEY_NOTIFICATION_TYPE, type);
        UmengAnalytics.count(CommunityAnalyticsEvent.Notification_Click, map);
    }

    /**
     * Records only the local value.
     */
    public static void Notification_Follow() {
        Map<String, String> map = new HashMap<>();
        FrameworksUmengUtils.addEntryToMap(map, CommunityUmengUtils.getLocal());
        UmengAnalytics.count(CommunityAnalyticsEvent.Notification_Follow, map);
    }

    /**
     * Records only the local value, like Notification_Follow.
     */
    public static void Notification_Unfollow() {
        Map<String, String> map = new HashMap<>();
        FrameworksUmengUtils.addEntryToMap(map, CommunityUmengUtils.getLocal());
        UmengAnalytics.count(CommunityAnalyticsEvent.Notification_Unfollow, map);
    }

    /**
     * Bare event count with no attribute map.
     */
    public static void Click_Unlist() {
        UmengAnalytics.count(CommunityAnalyticsEvent.Click_Unlist);
    }

    /**
     * Bare event count with no attribute map.
     */
    public static void Unlist_Submit() {
        UmengAnalytics.count(CommunityAnalyticsEvent.Unlist_Submit);
    }

    /**
     * Shares the reportReason key with Community_ClickReport, but records only the local value
     * besides it, with no login value or entry.
     */
    public static void Message_PrivateMessageReport(String reportReason) {
        Map<String, String> map = new HashMap<>();
        FrameworksUmengUtils.addEntryToMap(map, CommunityUmengUtils.getLocal());
        map.put(KEY_REPORT_REASON, reportReason);
        UmengAnalytics.count(CommunityAnalyticsEvent.Message_PrivateMessageReport, map);
    }

}
