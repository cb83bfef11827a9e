/*
 * Holds one tutorial item exposure as a bean with a builder: which tutorial in which category was
 * shown, to which user, and the shown period as start and end times. Unlike the action data, it
 * has no single time_stamp field; the statistics util fills the period from the caller's values.
 * build copies the builder's values into a new instance through the private constructor.
 */
package com.melsatra.insta360.tutorial.analytics.server.model;

import com.melsatra.insta360.frameworks.statistics.IStatisticsData;

public class TutorialItemExposeData implements IStatisticsData {
    private String type;
    private long tutorial_id;
    /**
     * start_time and end_time come straight from the caller; nothing here checks that the start
     * comes before the end.
     */
    private long start_time;
    private long category_id;
    private long end_time;
    private int user_id;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public long getTutorial_id() {
        return tutorial_id;
    }

    public void setTutorial_id(long tutorial_id) {
        this.tutorial_id = tutorial_id;
    }

    public long getStart_time() {
        return start_time;
    }

    public void setStart_time(long start_time) {
        this.start_time = start_time;
    }

    public long getCategory_id() {
        return category_id;
    }

    public void setCategory_id(long category_id) {
        this.category_id = category_id;
    }

    public long getEnd_time() {
        return end_time;
    }

    public void setEnd_time(long end_time) {
        this.end_time = end_time;
    }

    public int getUser_id() {
        return user_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public TutorialItemExposeData() {

    }

    /**
     * Copies every builder field, so later changes to the builder do not affect an object already
     * built.
     */
    private TutorialItemExposeData(Builder builder) {
        type = builder.type;
        tutorial_id = builder.tutorial_id;
        start_time = builder.start_time;
        category_id = builder.category_id;
        end_time = builder.end_time;
        user_id = builder.user_id;
    }

    /**
     * Builder fields that are never set stay null or zero in the built object.
     */
    public static final class Builder {
        private String type;
        private long tutorial_id;
        private long start_time;
        private long category_id;
        private long end_time;
        private int user_id;

        public Builder() {
        }

        public Builder setType(String val) {
            type = val;
            return this;
        }

        public Builder setTutorial_id(long val) {
            tutorial_id = val;
            return this;
        }

        public Builder setStart_time(long val) {
            start_time = val;
            return this;
        }

        public Builder setCategory_id(long val) {
            category_id = val;
            return this;
        }

        public Builder setEnd_time(long val) {
            end_time = val;
            return this;
        }

        public Builder setUser_id(int val) {
            user_id = val;
            return this;
        }

        /**
         * Each call returns a new object holding the builder's current values.
         */
        public TutorialItemExposeData build() {
            return new TutorialItemExposeData(this);
        }
    }
}
