/*
 * Contract for an analytics event, which supplies the string ID that the tracking calls send.
 */
package com.melsatra.insta360.frameworks.analytics;

public interface IAnalyticsEvent {

    String getEventId();
}
