/*
 * Measures how long the user stays on each community page and keeps the results, plus failed
 * real-time uploads, in one static JSONArray. For each page, a setXEnterTime call stamps the entry
 * time. The matching recordXEvent then builds a CommunityUsageData with entry time, exit time and
 * duration. saveRecord writes the buffer as JSON to the usage cache directory through
 * StatisticsManager and empties it, and uploadRecords uploads from that directory.
 */
package com.melsatra.insta360.community.statistics;

import com.alibaba.fastjson.JSONArray;
import com.melsatra.insta360.community.statistics.data.CommunityUsageData;
import com.melsatra.insta360.community.util.CommunityPathUtils;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.statistics.IStatisticsData;
import com.melsatra.insta360.frameworks.statistics.StatisticsManager;
import com.melsatra.insta360.frameworks.statistics.StatisticsRecord;

public class CommunityUsageStatisticsUtils {
    /**
     * Filled by addRecord and addAllRecord and emptied only by saveRecord; unlike the real-time
     * buffer, nothing here takes a lock.
     */
    private static JSONArray sJSONArray = new JSONArray();
    /**
     * Every page record uses this one event name; pages are told apart only by page_name.
     */
    private static final String EVENT_COMMUNITY_PAGE_STAY_DURATION = "community_page_stay_duration";

    private static final String TYPE_COMMUNITY_FEATURED = "community_featured";//精选页
    private static final String TYPE_COMMUNITY_RECENT = "community_recent";//最近页
    private static final String TYPE_COMMUNITY_FOLLOW = "community_follow";//关注页
    private static final String TYPE_COMMUNITY_SEARCH = "community_search";//搜索页
    private static final String TYPE_COMMUNITY_POST = "community_post";//详情页
    /**
     * The same string serves as an event name in CommunityStatisticsRealTimeUtil, but here it is a
     * page_name.
     */
    private static final String TYPE_COMMUNITY_COMMENT = "community_comment";//全文评论
    private static final String TYPE_COMMUNITY_TAG = "community_tag";//标签页
    private static final String TYPE_COMMUNITY_USER_PAGE = "community_user_page";//用户主页
    private static final String TYPE_COMMUNITY_FANS_FOLLOWED = "community_fans_followed";//粉丝关注页
    private static final String TYPE_COMMUNITY_USER_FOLLOW = "community_user_follow";//用户关注列表
    private static final String TYPE_COMMUNITY_NOTIFICATION = "community_notification";//通知列表
    private static final String TYPE_COMMUNITY_CHAT_LIST = "community_chat_list";//聊天列表

    /**
     * Entry times start at 0, so recording a page before its setter has run gives enter_time 0 and
     * a duration equal to the current epoch milliseconds.
     */
    private static long sFeatureEnterTime = 0;
    private static long sRecentEnterTime = 0;
    private static long sFollowEnterTime = 0;
    private static long sSearchEnterTime = 0;
    private static long sPostEnterTime = 0;
    private static long sCommentEnterTime = 0;
    private static long sTagEnterTime = 0;
    private static long sUserPageEnterTime = 0;
    private static long sFansFollowEnterTime = 0;
    private static long sUserFollowEnterTime = 0;
    private static long sNotificationEnterTime = 0;
    private static long sChatListEnterTime = 0;

    /**
     * Each setter overwrites the previous value, so entering a page twice before recording keeps
     * only the later time.
     */
    public static void setFeatureEnterTime() {
        sFeatureEnterTime = System.currentTimeMillis();
    }

    public static void recordFeatureEvent() {
        recordCommunityDataEvent(sFeatureEnterTime, TYPE_COMMUNITY_FEATURED);
    }

    public static void setRecentEnterTime() {
        sRecentEnterTime = System.currentTimeMillis();
    }

    public static void recordRecentEvent() {
        recordCommunityDataEvent(sRecentEnterTime, TYPE_COMMUNITY_RECENT);
    }

    public static void setFollowEnterTime() {
        sFollowEnterTime = System.currentTimeMillis();
    }

    public static void recordFollowEvent() {
        recordCommunityDataEvent(sFollowEnterTime, TYPE_COMMUNITY_FOLLOW);
    }

    public static void setSearchEnterTime() {
        sSearchEnterTime = System.currentTimeMillis();
    }

    public static void recordSearchEvent() {
        recordCommunityDataEvent(sSearchEnterTime, TYPE_COMMUNITY_SEARCH);
    }

    public static void setPostEnterTime() {
        sPostEnterTime = System.currentTimeMillis();
    }

    public static void recordPostEvent() {
        recordCommunityDataEvent(sPostEnterTime, TYPE_COMMUNITY_POST);
    }

    public static void setCommentEnterTime() {
        sCommentEnterTime = System.currentTimeMillis();
    }

    public static void recordCommentEvent() {
        recordCommunityDataEvent(sCommentEnterTime, TYPE_COMMUNITY_COMMENT);
    }

    public static void setTagEnterTime() {
        sTagEnterTime = System.currentTimeMillis();
    }

    public static void recordTagEvent() {
        recordCommunityDataEvent(sTagEnterTime, TYPE_COMMUNITY_TAG);
    }

    public static void setUserPageEnterTime() {
        sUserPageEnterTime = System.currentTimeMillis();
    }

    public static void recordUserPageEvent() {
        recordCommunityDataEvent(sUserPageEnterTime, TYPE_COMMUNITY_USER_PAGE);
    }

    public static void setFansFollowEnterTime() {
        sFansFollowEnterTime = System.currentTimeMillis();
    }

    public static void recordFansFollowEvent() {
        recordCommunityDataEvent(sFansFollowEnterTime, TYPE_COMMUNITY_FANS_FOLLOWED);
    }

    public static void setUserFollowEnterTime() {
        sUserFollowEnterTime = System.currentTimeMillis();
    }

    public static void recordUserFollowEvent() {
        recordCommunityDataEvent(sUserFollowEnterTime, TYPE_COMMUNITY_USER_FOLLOW);
    }

    public static void setNotificationEnterTime() {
        sNotificationEnterTime = System.currentTimeMillis();
    }

    public static void recordNotificationEvent() {
        recordCommunityDataEvent(sNotificationEnterTime, TYPE_COMMUNITY_NOTIFICATION);
    }

    public static void setChatListEnterTime() {
        sChatListEnterTime = System.currentTimeMillis();
    }

    public static void recordChatListEvent() {
        recordCommunityDataEvent(sChatListEnterTime, TYPE_COMMUNITY_CHAT_LIST);
    }

    /**
     * Example: enter_time 10000 and exit at 25000 give duration 15000 ms. The entry time is not
     * reset here, so recording twice without a new set measures both stays from the same start.
     */
    private static void recordCommunityDataEvent(long enter_time, String page_name) {
        CommunityUsageData data = new CommunityUsageData();
        data.enter_time = enter_time;
        data.exit_time = System.currentTimeMillis();
        data.duration = data.exit_time - data.enter_time;
        data.page_name = page_name;
        addRecord(data, EVENT_COMMUNITY_PAGE_STAY_DURATION);
    }

    private static void addRecord(IStatisticsData data, String event) {
        StatisticsRecord record = new StatisticsRecord();
        record.setData(data);
        record.setTimestamp(System.currentTimeMillis());
        record.setEvent(event);
        sJSONArray.add(record);
    }

    /**
     * Appends records from a failed real-time upload and logs the whole buffer as JSON on every
     * call.
     */
    public static void addAllRecord(JSONArray array) {
        sJSONArray.addAll(array);
        Logger.getLogger(CommunityUsageStatisticsUtils.class).i("addAllRecord:" + sJSONArray.toJSONString());
    }

    /**
     * Clearing right after the write keeps a later save from writing the same records again.
     */
    public static void saveRecord() {
        StatisticsManager.getInstance().saveStatisticsDataToFile(sJSONArray.toJSONString(), CommunityPathUtils.getCommunityUsageStatisticsCacheDir());
        sJSONArray.clear();
    }

    /**
     * Reads from the cache directory, not the in-memory buffer, so records reach this upload only
     * after saveRecord has written them.
     */
    public static void uploadRecords() {
        StatisticsManager.getInstance().uploadRecord(CommunityPathUtils.getCommunityUsageStatisticsCacheDir());
    }
}
