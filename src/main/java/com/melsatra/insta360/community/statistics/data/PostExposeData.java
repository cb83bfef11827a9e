package com.melsatra.insta360.community.statistics.data;

import com.melsatra.insta360.frameworks.statistics.IStatisticsData;

/**
 * 帖子曝光: how long a post was on screen in one list (tag), for whom, and its content type.
 */
public class PostExposeData implements IStatisticsData {
    private long start_time;
    private long end_time;
    private String post_id;
    private String tag;
    private String uid;
    private int user_id;
    private int content_type;

    private PostExposeData(Builder builder) {
        start_time = builder.startTime;
        end_time = builder.endTime;
        post_id = builder.postId;
        tag = builder.tag;
        uid = builder.uid;
        user_id = builder.userId;
        content_type = builder.contentType;
    }

    public long getStart_time() {
        return start_time;
    }

    public long getEnd_time() {
        return end_time;
    }

    public String getPost_id() {
        return post_id;
    }

    public String getTag() {
        return tag;
    }

    public String getUid() {
        return uid;
    }

    public int getUser_id() {
        return user_id;
    }

    public int getContent_type() {
        return content_type;
    }

    public static class Builder {
        private long startTime;
        private long endTime;
        private String postId;
        private String tag;
        private String uid;
        private int userId;
        private int contentType;

        public Builder startTime(long startTime) {
            this.startTime = startTime;
            return this;
        }

        public Builder endTime(long endTime) {
            this.endTime = endTime;
            return this;
        }

        public Builder postID(String postId) {
            this.postId = postId;
            return this;
        }

        public Builder tag(String tag) {
            this.tag = tag;
            return this;
        }

        public Builder uid(String uid) {
            this.uid = uid;
            return this;
        }

        public Builder user_id(int userId) {
            this.userId = userId;
            return this;
        }

        public Builder contentType(int contentType) {
            this.contentType = contentType;
            return this;
        }

        public PostExposeData build() {
            return new PostExposeData(this);
        }
    }
}
