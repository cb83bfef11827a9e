/*
 * Statistics record for one pull-to-refresh action, holding a string uid, an int user id and a
 * long time stamp, each written and read through its own setter and getter with no checks.
 */
package com.melsatra.insta360.community.statistics.data;

import com.melsatra.insta360.frameworks.statistics.IStatisticsData;

/**
 * 下拉刷新行为
 */
public class PullToRefreshActionData implements IStatisticsData {
    private String uid;
    private long time_stamp;
    private int user_id;

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setTime_stamp(long time_stamp) {
        this.time_stamp = time_stamp;
    }

    public String getUid() {
        return uid;
    }

    public long getTime_stamp() {
        return time_stamp;
    }

    public int getUser_id() {
        return user_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }
}
