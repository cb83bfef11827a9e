/*
 * Collects tutorial events for server analytics in memory and passes them to the framework's
 * StatisticsManager. Each public record method fills a typed data object with the logged-in user
 * id. addRecord then wraps that object in a StatisticsRecord and appends it to one static JSON
 * array. saveRecord writes the array to a cache directory and empties it. uploadRecords hands the
 * same directory to the manager, so records reach it only after saveRecord has run.
 */
package com.melsatra.insta360.tutorial.analytics.server;

import com.alibaba.fastjson.JSONArray;
import com.melsatra.insta360.frameworks.statistics.IStatisticsData;
import com.melsatra.insta360.frameworks.statistics.StatisticsManager;
import com.melsatra.insta360.frameworks.statistics.StatisticsRecord;
import com.melsatra.insta360.frameworks.util.FrameworksAppConstants;
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils;
import com.melsatra.insta360.tutorial.analytics.server.model.TutorialItemActionData;
import com.melsatra.insta360.tutorial.analytics.server.model.TutorialItemExposeData;
import com.melsatra.insta360.tutorial.analytics.server.model.TutorialPullRefreshData;
import com.melsatra.insta360.tutorial.analytics.server.model.TutorialTabSwitchData;
import com.melsatra.insta360.tutorial.module.Tutorial;

public class TutorialStatisticsUtil {
    /**
     * Shared in-memory buffer for every record method; it keeps growing until saveRecord
     * serializes and clears it.
     */
    private static JSONArray sJSONArray = new JSONArray();

    private static final String TYPE_TURORIAL_ITEM_EXPOSE = "tutorial_item_expose";
    private static final String TYPE_TUTORIAL_ITEM_CLICK = "tutorial_item_click";
    private static final String TYPE_TUTORIAL_ITEM_LIKE = "tutorial_like";
    private static final String TYPE_TUTORIAL_ITEM_UNLIKE = "tutorial_unlike";
    private static final String TYPE_TUTORIAL_PULL_REFRESH = "tutorial_pull_refresh";
    private static final String TYPE_TUTORIAL_SWITCH_TAB = "tutorial_switch_tab";

    /**
     * 记录 教程项曝光 事件
     */
    public static void recordItemExpose(long categoryId, long tutorialId, long expose_start_time, long expose_end_time) {
        // Exposure data takes the caller's start and end times instead of the current time; the
        // wrapping record still gets its own timestamp in addRecord.
        addRecord(new TutorialItemExposeData.Builder()
                .setStart_time(expose_start_time)
                .setEnd_time(expose_end_time)
                .setCategory_id(categoryId)
                .setTutorial_id(tutorialId)
                .setType(TYPE_TURORIAL_ITEM_EXPOSE)
                .setUser_id(Tutorial.getInstance().getDependency().getLoginUserId())
                .build(), TYPE_TURORIAL_ITEM_EXPOSE);
    }

    /**
     * 记录 教程项点击 事件
     */
    public static void recordItemClick(long categoryId, long tutorialId) {
        recordItemAction(categoryId, tutorialId, TYPE_TUTORIAL_ITEM_CLICK);
    }

    /**
     * 记录 教程项标记喜欢 事件
     */
    public static void recordItemLike(long categoryId, long tutorialId) {
        recordItemAction(categoryId, tutorialId, TYPE_TUTORIAL_ITEM_LIKE);
    }

    /**
     * 记录 教程项取消喜欢 事件
     */
    public static void recordItemUnlike(long categoryId, long tutorialId) {
        recordItemAction(categoryId, tutorialId, TYPE_TUTORIAL_ITEM_UNLIKE);
    }

    /**
     * 记录 下拉刷新 事件
     */
    public static void recordPullToRefresh() {
        // This data type has no builder, unlike the item events, so it is filled through setters.
        TutorialPullRefreshData data = new TutorialPullRefreshData();
        data.setTime_stamp(System.currentTimeMillis());
        data.setType(TYPE_TUTORIAL_PULL_REFRESH);
        data.setUser_id(Tutorial.getInstance().getDependency().getLoginUserId());
        addRecord(data, TYPE_TUTORIAL_PULL_REFRESH);
    }

    /**
     * 记录 切换标签页 事件
     */
    public static void recordTabSwitch(long categoryId) {
        TutorialTabSwitchData data = new TutorialTabSwitchData();
        data.setCategory_id(categoryId);
        data.setTime_stamp(System.currentTimeMillis());
        data.setUser_id(Tutorial.getInstance().getDependency().getLoginUserId());
        data.setType(TYPE_TUTORIAL_SWITCH_TAB);
        addRecord(data, TYPE_TUTORIAL_SWITCH_TAB);
    }

    /**
     * 保存记录到文件并清空缓存的记录
     */
    public static void saveRecord() {
        // The array is serialized before it is cleared, so the written JSON holds the whole
        // current batch and the next batch starts empty.
        StatisticsManager.getInstance().saveStatisticsDataToFile(sJSONArray.toJSONString(), getStatisticsCacheDir());
        sJSONArray.clear();
    }

    /**
     * 上传记录
     */
    public static void uploadRecords() {
        // Records still in the in-memory buffer are not passed here; only the directory that
        // saveRecord writes to is.
        StatisticsManager.getInstance().uploadRecord(getStatisticsCacheDir());
    }

    /**
     * Shared by click, like and unlike: the action string becomes both the data's type and the
     * record's event name, so the two always match.
     */
    private static void recordItemAction(long categoryId, long tutorialId, String actionType) {
        addRecord(new TutorialItemActionData.Builder()
                .setCategory_id(categoryId)
                .setTutorial_id(tutorialId)
                .setTime_stamp(System.currentTimeMillis())
                .setUser_id(Tutorial.getInstance().getDependency().getLoginUserId())
                .setType(actionType)
                .build(), actionType);
    }

    private static void addRecord(IStatisticsData data, String event) {
        StatisticsRecord record = new StatisticsRecord();
        record.setData(data);
        // The record timestamp is read separately from any time_stamp in the data, so the two can
        // differ slightly.
        record.setTimestamp(System.currentTimeMillis());
        record.setEvent(event);
        sJSONArray.add(record);
    }

    private static String getStatisticsCacheDir() {
        // The path is the current storage root, then the framework's analytics cache folder, then
        // a tutorial subfolder. saveRecord and uploadRecords both call this, so they resolve to
        // the same folder only if the storage path does not change between the calls.
        return FrameworksSystemUtils.getCurrentStoragePath() + FrameworksAppConstants.Constants.DIR_MAIN_CACHE_SERVER_ANALYTICS + "tutorial_serverAnalytics/";
    }
}
