/*
 * Plain records for post statistics events, filled through setters and handed on as
 * IStatisticsData. Each subclass keeps every field of its parent and adds its own, so a WatchVideo
 * carries eight values.
 */
package com.melsatra.insta360.community.statistics.data;

import com.melsatra.insta360.frameworks.statistics.IStatisticsData;

/**
 * 帖子行为: one action on a post (click, like, comment), with who did it and when. WatchData adds
 * the viewing span, WatchVideo also how much of the video was watched.
 */
public class PostActionData implements IStatisticsData {
    private String post_id;
    private long time_stamp;
    private String uid;
    /**
     * Both identities are kept side by side, uid as text and user_id as a number. Neither setter
     * checks the other.
     */
    private int user_id;

    public String getPost_id() {
        return post_id;
    }

    public void setPost_id(String post_id) {
        this.post_id = post_id;
    }

    public long getTime_stamp() {
        return time_stamp;
    }

    public void setTime_stamp(long time_stamp) {
        this.time_stamp = time_stamp;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public int getUser_id() {
        return user_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public static class WatchData extends PostActionData {
        private long start_time;
        /**
         * No setter relates the two times, so end_time may be left at 0 or set before start_time.
         */
        private long end_time;
        private long content_duration;

        public long getStart_time() {
            return start_time;
        }

        /**
         * The setter is named in camel case while the getter follows the field name; both reach
         * start_time.
         */
        public void setStartTime(long startTime) {
            this.start_time = startTime;
        }

        public long getEnd_time() {
            return end_time;
        }

        public void setEndTime(long endTime) {
            this.end_time = endTime;
        }

        public long getContent_duration() {
            return content_duration;
        }

        public void setContent_duration(long content_duration) {
            this.content_duration = content_duration;
        }
    }

    public static class WatchVideo extends WatchData {
        /**
         * Stored as given; nothing limits it to a range such as 0 to 1.
         */
        private float ratio;

        public float getRatio() {
            return ratio;
        }

        public void setRatio(float ratio) {
            this.ratio = ratio;
        }
    }
}
