/*
 * Lists the analytics events the app reports. Each constant stores an id string equal to its own
 * name, and getEventId hands that string to the analytics layer. Renaming a constant therefore
 * leaves the reported id unchanged unless the string argument is changed too.
 */
package com.melsatra.insta360one2.analytics;

import com.melsatra.insta360.frameworks.analytics.IAnalyticsEvent;

public enum One2AnalyticsEvent implements IAnalyticsEvent {
    Activate_NotYet("Activate_NotYet"),
    Activate_Success("Activate_Success"),
    Activate_Failed("Activate_Failed"),
    RemoteTrimPage_Enter("RemoteTrimPage_Enter"),
    RemoteTrimPage_Download("RemoteTrimPage_Download"),
    RemoteTrimPage_Delete("RemoteTrimPage_Delete"),
    RemoteTrimPage_Close("RemoteTrimPage_Close"),
    Click_Launch("Click_Launch"),
    SettingPage_Enter("SettingPage_Enter"),
    ClickAboutPage("ClickAboutPage"),
    AboutPage_AppUpdate("AboutPage_AppUpdate"),
    AboutPage_FirmwareUpdate("AboutPage_FirmwareUpdate"),
    FirmwareUpdateSuccess("FirmwareUpdateSuccess"),
    Sever_Echat("Sever_Echat"),
    ;
    private String mEventId;
    One2AnalyticsEvent(String eventId) {
        mEventId = eventId;
    }

    @Override
    public String getEventId() {
        return mEventId;
    }
}
