/*
 * Bean for one pull-to-refresh event: its type string, when it happened and the user id. It has no
 * builder or explicit constructor, so it is filled only through setters.
 */
package com.melsatra.insta360.tutorial.analytics.server.model;

import com.melsatra.insta360.frameworks.statistics.IStatisticsData;

public class TutorialPullRefreshData implements IStatisticsData {
    private String type;
    private long time_stamp;
    private int user_id;

    public void setType(String type) {
        this.type = type;
    }

    public void setTime_stamp(long time_stamp) {
        this.time_stamp = time_stamp;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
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
}
