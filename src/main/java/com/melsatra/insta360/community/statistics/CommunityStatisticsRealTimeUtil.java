/*
 * Buffers community interaction events (post exposure, picture and video clicks and views, likes,
 * comments, pull-to-refresh) as StatisticsRecord entries in one shared in-memory JSONArray. A
 * Handler task runs every two seconds, gives StatisticsManager a copy of that buffer to upload,
 * then empties it. Failed uploads go to CommunityUsageStatisticsUtils.addAllRecord. Exposure takes
 * two calls: cachePostIn stores a start time per tag and post, and recordPostExpose later turns it
 * into a record. Every recorder builds a data object, fills the common fields and appends through
 * addRecord under the class lock.
 */
package com.melsatra.insta360.community.statistics;

import android.os.Handler;

import com.alibaba.fastjson.JSONArray;
import com.melsatra.insta360.community.Community;
import com.melsatra.insta360.community.model.struct.Post;
import com.melsatra.insta360.community.statistics.data.PostActionData;
import com.melsatra.insta360.community.statistics.data.PostExposeData;
import com.melsatra.insta360.community.statistics.data.PullToRefreshActionData;
import com.melsatra.insta360.frameworks.statistics.IStatisticsData;
import com.melsatra.insta360.frameworks.statistics.StatisticsManager;
import com.melsatra.insta360.frameworks.statistics.StatisticsRecord;

import java.util.HashMap;

public class CommunityStatisticsRealTimeUtil {
    /**
     * Created on the first getInstance call and then reused for every later call.
     */
    private static CommunityStatisticsRealTimeUtil instance;
    // 用于缓存上报的数据
    private JSONArray mJSONArray;
    private Handler mHandler;
    private Runnable mLoopTask;
    /**
     * Delay in milliseconds between upload passes; since the task re-posts itself after each pass,
     * passes start about 2000 ms apart.
     */
    private static int LOOP_INTERNAL_TIME = 2 * 1000;

    // 事件类型
    private static final String TYPE_POST_EXPOSE = "community_view";
    private static final String TYPE_CLICK_2D_PIC = "community_click_flat_picture";
    private static final String TYPE_CLICK_2D_VIDEO = "community_click_flat_video";
    private static final String TYPE_VIEW_2D_VIDEO = "community_view_flat_video";
    private static final String TYPE_VIEW_3D_PIC = "community_view_picture";
    private static final String TYPE_VIEW_3D_VIDEO = "community_view_vr_video";
    private static final String TYPE_LIKE = "community_like";
    private static final String TYPE_COMMENT = "community_comment";
    private static final String TYPE_PULL_TO_REFRESH = "community_refresh";

    // 按tag记录每个Post的进入时间
    private HashMap<String, HashMap<Post, Long>> mPostStartViewMap;

    /**
     * The class lock taken here is the same lock that guards mJSONArray in addRecord and the
     * upload task.
     */
    public static CommunityStatisticsRealTimeUtil getInstance() {
        synchronized (CommunityStatisticsRealTimeUtil.class) {
            if (instance == null) {
                synchronized (CommunityStatisticsRealTimeUtil.class) {
                    if (instance == null) {
                        instance = new CommunityStatisticsRealTimeUtil();
                    }
                }
            }
        }
        return instance;
    }

    /**
     * new Handler() binds to the calling thread's Looper, so the first getInstance call must come
     * from a thread that has one, or construction throws.
     */
    private CommunityStatisticsRealTimeUtil() {
        mJSONArray = new JSONArray();
        mHandler = new Handler();
        mPostStartViewMap = new HashMap<>();

        // A clone is uploaded so that records appended after this point do not change the array
        // being sent; on failure the rejected records join the usage buffer, which saveRecord
        // writes to file.
        mLoopTask = () -> {
            synchronized (CommunityStatisticsRealTimeUtil.class) {
                StatisticsManager.getInstance().uploadRecord((JSONArray) mJSONArray.clone(), new StatisticsManager.IUploadTaskListener() {
                    @Override
                    public void onSuccess() {
                    }

                    @Override
                    public void onFail(JSONArray array) {
                        CommunityUsageStatisticsUtils.addAllRecord(array);
                    }
                });
            }
            mJSONArray.clear();
            // Rescheduling from inside the task keeps the loop going for as long as the instance
            // lives.
            mHandler.postDelayed(mLoopTask, LOOP_INTERNAL_TIME);
        };
        // The first pass is scheduled at construction, so uploading starts with the first
        // getInstance call.
        mHandler.postDelayed(mLoopTask, LOOP_INTERNAL_TIME);
    }

    /**
     * Post is used as a HashMap key, so matching relies on Post's equals and hashCode. Calling
     * this again for the same post and tag overwrites the earlier start time.
     */
    public void cachePostIn(Post post, long startTime, String tag) {
        HashMap<Post, Long> map = mPostStartViewMap.get(tag);
        if (map == null) {
            map = new HashMap<>();
        }
        mPostStartViewMap.put(tag, map);

        mPostStartViewMap.get(tag).put(post, startTime);
    }

    /**
     * Example: cachePostIn(p, 1000, "feed") then recordPostExpose(p, 4000, "feed") records start
     * 1000 and end 4000 under tag "feed", then removes p from that tag's map.
     */
    public void recordPostExpose(Post post, long endTime, String tag) {
        HashMap<Post, Long> map = mPostStartViewMap.get(tag);
        if (map == null) {
            return;
        }
        Long startTime = map.get(post);
        // An exposure with no matching cachePostIn is dropped, and a start time of 0 counts as
        // absent.
        if (startTime == null || startTime == 0) {
            return;
        }

        PostExposeData data = new PostExposeData.Builder()
                .startTime(startTime)
                .endTime(endTime)
                .postID(post.getId())
                .tag(tag)
                .uid(Community.getInstance().getCommunityDependency().getUID())
                .user_id(Community.getInstance().getCommunityDependency().getLoginUserId())
                .contentType(post.getExtPostType())
                .build();
        addRecord(data, TYPE_POST_EXPOSE);

        // Removing the entry makes a second call for the same visit record nothing until
        // cachePostIn runs again.
        mPostStartViewMap.get(tag).remove(post);
    }

    public void recordPullToRefresh() {
        PullToRefreshActionData data = new PullToRefreshActionData();
        data.setTime_stamp(System.currentTimeMillis());
        data.setUid(Community.getInstance().getCommunityDependency().getUID());
        data.setUser_id(Community.getInstance().getCommunityDependency().getLoginUserId());
        addRecord(data, TYPE_PULL_TO_REFRESH);
    }

    public void record2DPicClick(String postId) {
        PostActionData data = new PostActionData();
        initPostActionData(data, postId);
        addRecord(data, TYPE_CLICK_2D_PIC);
    }

    public void record2DVideoClick(String postId) {
        PostActionData data = new PostActionData();
        initPostActionData(data, postId);
        addRecord(data, TYPE_CLICK_2D_VIDEO);
    }

    public void watch2DVideo(String postId, float ratio, long startTime, long endTime, long contentDuration) {
        PostActionData.WatchVideo data = new PostActionData.WatchVideo();
        initPostActionData(data, postId);
        // Ratio is capped at 1, so 1.3 becomes 1.0; values below 1 pass unchanged.
        data.setRatio(Math.min(1f, ratio));
        data.setStartTime(startTime);
        data.setEndTime(endTime);
        data.setContent_duration(contentDuration);
        addRecord(data, TYPE_VIEW_2D_VIDEO);
    }

    public void watchPanoVideo(String postId, float ratio, long startTime, long endTime, long contentDuration) {
        PostActionData.WatchVideo data = new PostActionData.WatchVideo();
        initPostActionData(data, postId);
        data.setRatio(Math.min(1f, ratio));
        data.setStartTime(startTime);
        data.setEndTime(endTime);
        data.setContent_duration(contentDuration);
        addRecord(data, TYPE_VIEW_3D_VIDEO);
    }

    /**
     * Pictures carry no ratio, only start time, end time and content duration.
     */
    public void watchPanoPic(String postId, long startTime, long endTime, long contentDuration) {
        PostActionData.WatchData data = new PostActionData.WatchData();
        initPostActionData(data, postId);
        data.setStartTime(startTime);
        data.setEndTime(endTime);
        data.setContent_duration(contentDuration);
        addRecord(data, TYPE_VIEW_3D_PIC);
    }

    public void like(String postId) {
        PostActionData data = new PostActionData();
        initPostActionData(data, postId);
        addRecord(data, TYPE_LIKE);
    }

    public void comment(String postId) {
        PostActionData data = new PostActionData();
        initPostActionData(data, postId);
        addRecord(data, TYPE_COMMENT);
    }

    /**
     * time_stamp is the moment of recording, not any start time passed by the caller.
     */
    private void initPostActionData(PostActionData data, String postId) {
        data.setPost_id(postId);
        data.setTime_stamp(System.currentTimeMillis());
        data.setUid(Community.getInstance().getCommunityDependency().getUID());
        data.setUser_id(Community.getInstance().getCommunityDependency().getLoginUserId());
    }

    /**
     * The record's timestamp is also taken here; the append holds the class lock so it cannot
     * interleave with the upload task's clone.
     */
    private void addRecord(IStatisticsData data, String event) {
        StatisticsRecord record = new StatisticsRecord();
        record.setData(data);
        record.setTimestamp(System.currentTimeMillis());
        record.setEvent(event);
        synchronized (CommunityStatisticsRealTimeUtil.class) {
            mJSONArray.add(record);
        }
    }

}
