/*
 * Enumerates the four profile-edit analytics events, each of which returns through IAnalyticsEvent
 * the id string given in its declaration.
 */
package com.melsatra.insta360.community.analytics;

import com.melsatra.insta360.frameworks.analytics.IAnalyticsEvent;

public enum ProfilePageEditAnalyticsEvent implements IAnalyticsEvent {

    ProfileEditPage_ChangeAvatar("ProfileEditPage_ChangeAvatar"),
    ProfileEditPage_ChangeNickname("ProfileEditPage_ChangeNickname"),
    ProfileEditPage_ChangeDescription("ProfileEditPage_ChangeDescription"),
    ProfileEditPage_ChangeSex("ProfileEditPage_ChangeSex");

    private String mEventId;

    ProfilePageEditAnalyticsEvent(String id) {
        this.mEventId = id;
    }

    @Override
    public String getEventId() {
        return this.mEventId;
    }
}
