/*
 * Collects community usage events in a static in-memory JSON array, later writes them to a cache
 * directory, and hands that directory to StatisticsManager for upload. Each public record method
 * builds a data object for one event type and stamps it with the UID and logged-in user id from
 * the community dependency. It then passes the object to addRecord, which wraps it in a
 * StatisticsRecord with the event name and current time. saveRecord has to run before
 * uploadRecords for buffered events to be sent, because uploadRecords passes only the directory
 * and never the buffer.
 */
package com.melsatra.insta360.community.statistics;

import com.alibaba.fastjson.JSONArray;
import com.melsatra.insta360.community.Community;
import com.melsatra.insta360.frameworks.statistics.IStatisticsData;
import com.melsatra.insta360.frameworks.statistics.StatisticsManager;
import com.melsatra.insta360.frameworks.statistics.StatisticsRecord;
import com.melsatra.insta360.frameworks.util.FrameworksAppConstants;
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils;

public class CommunityStatisticsUtil {


    // 浏览动态
    private static final String TYPE_POST_EXPOSE = "community_view";

    //下拉刷新
    private static final String TYPE_PULL_TO_REFRESH = "community_refresh";


    //点击2D图片动态
    private static final String TYPE_CLICK_2D_PIC = "community_click_flat_picture";


    //点击2D视频动态
    private static final String TYPE_CLICK_2D_VIDEO = "community_click_flat_video";


    //观看2D视频
    private static final String TYPE_VIEW_2D_VIDEO = "community_view_flat_video";

    //观看360 视频
    private static final String TYPE_VIEW_3D_VIDEO = "community_view_vr_video";

    //观看360 图片
    private static final String TYPE_VIEW_3D_PIC = "community_view_picture";

    //点赞
    private static final String TYPE_LIKE = "community_like";

    //评论
    private static final String TYPE_COMMENT = "community_comment";

    /**
     * Shared by every record method; it grows with each addRecord call until saveRecord serializes
     * and empties it.
     */
    private static JSONArray sJSONArray = new JSONArray();

    /**
     * 浏览动态数据统计
     */
    public static void recordPostExpose(long startTime, long endTime, String postId, String tag) {
        // Exposure records carry the caller's start and end times and a tag as well as the post
        // id; the event string is used both as the data type and, through addRecord, as the record
        // event.
        PostExposeData postExposeData = new PostExposeData
                .Builder()
                .startTime(startTime)
                .endTime(endTime)
                .postID(postId)
                .tag(tag)
                .uid(Community.getInstance().getCommunityDependency().getUID())
                .type(TYPE_POST_EXPOSE)
                .user_id(Community.getInstance().getCommunityDependency().getLoginUserId())
                .build();
        addRecord(postExposeData, TYPE_POST_EXPOSE);
    }


    /**
     * 下拉刷新统计
     */
    public static void recordPullToRefresh() {
        PullToRefreshActionData data = new PullToRefreshActionData();
        // Pull-to-refresh has no post, so it uses its own data type and sets the time and user
        // fields directly instead of through initPostActionData.
        data.setTime_stamp(System.currentTimeMillis());
        data.setType(TYPE_PULL_TO_REFRESH);
        data.setUid(Community.getInstance().getCommunityDependency().getUID());
        data.setUser_id(Community.getInstance().getCommunityDependency().getLoginUserId());
        addRecord(data, TYPE_PULL_TO_REFRESH);
    }

    /**
     * 点击2D图片
     */
    public static void record2DPicClick(String postId) {
        PostActionData data = new PostActionData();
        initPostActionData(data, postId, TYPE_CLICK_2D_PIC);
        addRecord(data, TYPE_CLICK_2D_PIC);
    }

    /**
     * 点击2D视频
     */
    public static void record2DVideoClick(String postId) {
        PostActionData data = new PostActionData();
        initPostActionData(data, postId, TYPE_CLICK_2D_VIDEO);
        addRecord(data, TYPE_CLICK_2D_VIDEO);
    }

    /**
     * 观看2D视频
     */
    public static void watch2DVideo(String postId, float radio, long startTime, long endTime) {
        // WatchVideo is accepted by initPostActionData, so it gets the same post, type, time and
        // user fields, then adds the radio value and the viewing window.
        PostActionData.WatchVideo data = new PostActionData.WatchVideo();
        initPostActionData(data, postId, TYPE_VIEW_2D_VIDEO);
        data.setRadio(radio);
        data.setStartTime(startTime);
        data.setEndTime(endTime);
        addRecord(data, TYPE_VIEW_2D_VIDEO);
    }

    /**
     * 观看360视频
     */
    public static void watchPanoVideo(String postId, float radio, long startTime, long endTime) {
        PostActionData.WatchVideo data = new PostActionData.WatchVideo();
        initPostActionData(data, postId, TYPE_VIEW_3D_VIDEO);
        data.setRadio(radio);
        data.setStartTime(startTime);
        data.setEndTime(endTime);
        addRecord(data, TYPE_VIEW_3D_VIDEO);
    }

    /**
     * 观看360图片
     */
    public static void watchPanoPic(String postId, long startTime, long endTime) {
        PostActionData.WatchData data = new PostActionData.WatchData();
        initPostActionData(data, postId, TYPE_VIEW_3D_PIC);
        data.setStartTime(startTime);
        data.setEndTime(endTime);
        addRecord(data, TYPE_VIEW_3D_PIC);
    }


    /**
     * 点赞
     */
    public static void like(String postId) {
        PostActionData data = new PostActionData();
        initPostActionData(data, postId, TYPE_LIKE);
        addRecord(data, TYPE_LIKE);
    }

    /**
     * 评论
     */
    public static void comment(String postId) {
        PostActionData data = new PostActionData();
        initPostActionData(data, postId, TYPE_COMMENT);
        addRecord(data, TYPE_COMMENT);
    }

    /**
     * Shared filler for every post event; the timestamp here is taken at call time, separate from
     * the one addRecord puts on the wrapping record just after.
     */
    private static void initPostActionData(PostActionData data, String postId, String type) {
        data.setPost_id(postId);
        data.setType(type);
        data.setTime_stamp(System.currentTimeMillis());
        data.setUid(Community.getInstance().getCommunityDependency().getUID());
        data.setUser_id(Community.getInstance().getCommunityDependency().getLoginUserId());
    }

    /**
     * 保存数据到本地
     */
    public static void saveRecord() {
        // Serializes the whole buffer as one JSON array string for a single file write, then
        // empties it so the next save does not write the same events again.
        StatisticsManager.getInstance().saveStatisticsDataToFile(sJSONArray.toJSONString(), getStatisticsCacheDir());
        sJSONArray.clear();
    }

    /**
     * 上传数据
     */
    public static void uploadRecords() {
        // Uploads only what saveRecord has already written to this directory; events still in the
        // in-memory buffer are not included.
        StatisticsManager.getInstance().uploadRecord(getStatisticsCacheDir());
    }


    /**
     * 添加统计数据
     */
    private static void addRecord(IStatisticsData data, String event) {
        StatisticsRecord record = new StatisticsRecord();
        record.setData(data);
        record.setTimestamp(System.currentTimeMillis());
        record.setEvent(event);
        sJSONArray.add(record);
    }


    /**
     * 获取统计数据存放路径
     */
    private static String getStatisticsCacheDir() {
        // Storage root, then the analytics cache constant, then a community subfolder, so
        // saveRecord and uploadRecords always work on the same directory.
        return FrameworksSystemUtils.getCurrentStoragePath() +
                FrameworksAppConstants.Constants.DIR_MAIN_CACHE_SERVER_ANALYTICS + "community_serverAnalytics/";
    }
}
