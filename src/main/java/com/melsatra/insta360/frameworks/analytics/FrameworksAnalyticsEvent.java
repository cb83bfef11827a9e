package com.melsatra.insta360.frameworks.analytics;

/**
 * Each constant passes its id explicitly, so renaming a constant leaves the id reported to Umeng
 * unchanged.
 */
public enum FrameworksAnalyticsEvent implements IAnalyticsEvent {

    CameraPage_LiveToFBTimeline("CameraPage_LiveToFBTimeline"), // Camera 页面，分享直播到 FB 时间线
    CameraPage_LiveToFBGroup("CameraPage_LiveToFBGroup"),       // Camera 页面，分享直播到 FB 群组
    CameraPage_LiveToFBPage("CameraPage_LiveToFBPage"),         // Camera 页面，分享直播到 FB 页面

    ;

    private String mEventId;

    FrameworksAnalyticsEvent(String eventId) {
        mEventId = eventId;
    }

    @Override
    public String getEventId() {
        return mEventId;
    }
}
