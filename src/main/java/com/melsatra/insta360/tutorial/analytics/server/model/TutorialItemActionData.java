/*
 * Holds one tutorial item action, used by the statistics util for clicks, likes and unlikes, as a
 * bean with a builder. build copies the builder's values into a new instance through the private
 * constructor. The setters let the same object be filled without the builder.
 */
package com.melsatra.insta360.tutorial.analytics.server.model;

import com.melsatra.insta360.frameworks.statistics.IStatisticsData;

public class TutorialItemActionData implements IStatisticsData {
    /**
     * Event name; the statistics util stores this same string as the record's event.
     */
    private String type;
    private long tutorial_id;
    private long category_id;
    private long time_stamp;
    /**
     * The user id is an int while the two ids are long, matching the return type of the
     * dependency's getLoginUserId.
     */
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

    public long getCategory_id() {
        return category_id;
    }

    public void setCategory_id(long category_id) {
        this.category_id = category_id;
    }

    public long getTime_stamp() {
        return time_stamp;
    }

    public void setTime_stamp(long time_stamp) {
        this.time_stamp = time_stamp;
    }

    public int getUser_id() {
        return user_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    /**
     * The empty constructor leaves every field at its default: type is null and the numbers are
     * zero.
     */
    public TutorialItemActionData() {

    }

    private TutorialItemActionData(Builder builder) {
        type = builder.type;
        tutorial_id = builder.tutorial_id;
        category_id = builder.category_id;
        time_stamp = builder.time_stamp;
        user_id = builder.user_id;
    }

    /**
     * Builder fields that are never set stay null or zero. Each build call makes a separate
     * instance, so one builder can produce several copies.
     */
    public static final class Builder {
        private String type;
        private long tutorial_id;
        private long category_id;
        private long time_stamp;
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

        public Builder setCategory_id(long val) {
            category_id = val;
            return this;
        }

        public Builder setTime_stamp(long val) {
            time_stamp = val;
            return this;
        }

        public Builder setUser_id(int val) {
            user_id = val;
            return this;
        }

        public TutorialItemActionData build() {
            return new TutorialItemActionData(this);
        }
    }
}
