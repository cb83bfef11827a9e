/*
 * Bean for one tab switch event, recording the category switched to along with the type, time and
 * user id.
 */
package com.melsatra.insta360.tutorial.analytics.server.model;

import com.melsatra.insta360.frameworks.statistics.IStatisticsData;

public class TutorialTabSwitchData implements IStatisticsData {
    private String type;
    private long time_stamp;
    private int user_id;
    /**
     * The category is a long id, the same value the statistics util receives as categoryId.
     */
    private long category_id;

    public void setType(String type) {
        this.type = type;
    }

    public void setTime_stamp(long time_stamp) {
        this.time_stamp = time_stamp;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public void setCategory_id(long category_id) {
        this.category_id = category_id;
    }

    public String getType() {
        return type;
    }

    public long getTime_stamp() {
        return time_stamp;
    }

    public int getUser_id() {
        return user_id;
    }

    public long getCategory_id() {
        return category_id;
    }
}
