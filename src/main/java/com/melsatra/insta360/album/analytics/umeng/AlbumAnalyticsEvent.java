/*
 * Lists the album analytics event ids. Each constant carries the string given to its constructor,
 * and getEventId returns that string, so AlbumUmengAnalytics can pass a constant straight to
 * UmengAnalytics.count.
 */
package com.melsatra.insta360.album.analytics.umeng;

import com.melsatra.insta360.frameworks.analytics.IAnalyticsEvent;

/**
 * Umeng 统计AlbumType事件id 封装
 */

public enum AlbumAnalyticsEvent implements IAnalyticsEvent {

    AlbumPage_Enter("AlbumPage_Enter"),
    AlbumPage_Local("AlbumPage_Local"),
    AlbumPage_Camera("AlbumPage_Camera"),
    AlbumPage_ClickPhotoSegment("AlbumPage_ClickPhotoSegment"),
    AlbumPage_ClickVideoSegment("AlbumPage_ClickVideoSegment"),
    AlbumPage_ClickBuletTimeSegment("AlbumPage_ClickBuletTimeSegment"),
    AlbumPage_Select("AlbumPage_Select"),
    SelectPage_All("SelectPage_All"),
    AlbumPage_Delete("AlbumPage_Delete"),
    AlbumPage_SaveToLocal("AlbumPage_SaveToLocal"),
    AlbumPage_FromCameraDownSuccess("AlbumPage_FromCameraDownSuccess"),
    AlbumPage_Buy("AlbumPage_Buy"),

    AlbumPage_Share("AlbumPage_Share"),

    /**
     * The lone semicolon ends the constant list, so a new event can be added above it without
     * moving a trailing comma.
     */
    ;

    /**
     * Set once by the constructor; each constant's id matches its own name character for
     * character.
     */
    private String mEventId;

    AlbumAnalyticsEvent(String eventId) {
        mEventId = eventId;
    }

    @Override
    public String getEventId() {
        return mEventId;
    }

}
