/*
 * Holds the fields of one pull-to-refresh event: type string, millisecond timestamp, UID string
 * and int user id. CommunityStatisticsUtil fills it with its setters and passes it to addRecord as
 * an IStatisticsData inside a StatisticsRecord.
 */
package com.melsatra.insta360.community.statistics;

import com.melsatra.insta360.frameworks.statistics.IStatisticsData;

public class PullToRefreshActionData implements IStatisticsData{

    private String type;
    private long time_stamp;
    private String uid;
    private int user_id;


    public void setType(String type) {
        this.type = type;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setTime_stamp(long time_stamp) {
        this.time_stamp = time_stamp;

    }

    public String getType() {
        return type;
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
