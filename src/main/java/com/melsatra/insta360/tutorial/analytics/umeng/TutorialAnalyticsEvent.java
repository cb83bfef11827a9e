/*
 * Lists the tutorial events counted through the Umeng analytics wrapper, each carrying its event
 * id string.
 */
package com.melsatra.insta360.tutorial.analytics.umeng;

import com.melsatra.insta360.frameworks.analytics.IAnalyticsEvent;

public enum TutorialAnalyticsEvent implements IAnalyticsEvent {
    Tutorial_Tab_Enter("Tutorial_Tab_Enter"),
    Tutorial_Enter("Tutorial_Enter"),
    Tutorial_Click("Tutorial_Click"),
    Tutorial_Like("Tutorial_Like"),
    Tutorial_LikeCancel("Tutorial_LikeCancel");

    private String mEventId;

    /**
     * Each constant's id equals its own name, so renaming a constant alone leaves the id that is
     * sent unchanged.
     */
    TutorialAnalyticsEvent(String eventId) {
        mEventId = eventId;
    }

    @Override
    public String getEventId() {
        return mEventId;
    }
}
