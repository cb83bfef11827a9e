/*
 * Enum of five camera-connection event identifiers. Each constant stores the string returned by
 * getEventId, which the analytics layer uses as the event id; here each string equals the
 * constant's own name.
 */
package com.melsatra.insta360one2.statistic.camera;

import com.melsatra.insta360.frameworks.analytics.IAnalyticsEvent;

public enum One2CameraAnalyticsEvent implements IAnalyticsEvent {

    Connection_Success("Connection_Success"),
    Connection_Failed("Connection_Failed"),
    Connection_ClickConnectWifiBtn("Connection_ClickConnectWifiBtn"),
    Connection_ClickConnectMentally("Connection_ClickConnectMentally"),
    Connection_DisconnectError("Connection_DisconnectError");

    private String mEventId;

    One2CameraAnalyticsEvent(String eventId) {
        mEventId = eventId;
    }

    @Override
    public String getEventId() {
        return mEventId;
    }

}
