/*
 * Plain holder for one statistics event: its id, the time it was generated, and optional extra
 * data of any IStatisticsData type. It has getters and setters and performs no validation.
 */
package com.melsatra.insta360.frameworks.statistics;

public class StatisticsRecord {

    // 事件ID
    private String event;

    // 事件记录生成时间
    private long timestamp;

    // 事件传入的扩展数据
    private IStatisticsData data;

    public void setEvent(String event) {
        this.event = event;
    }

    public void setData(IStatisticsData data) {
        this.data = data;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getEvent() {
        return event;
    }

    public IStatisticsData getData() {
        return data;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
