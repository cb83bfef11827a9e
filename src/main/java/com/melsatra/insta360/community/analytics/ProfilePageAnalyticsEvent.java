/*
 * Enumerates profile page analytics events, each of which returns through IAnalyticsEvent the id
 * string given in its declaration. For every constant that id is the same text as the constant's
 * name.
 */
package com.melsatra.insta360.community.analytics;

import com.melsatra.insta360.frameworks.analytics.IAnalyticsEvent;

public enum ProfilePageAnalyticsEvent implements IAnalyticsEvent {

    ProfilePage_EntryProfileEditPage("ProfilePage_EntryProfileEditPage"),
    ProfilePage_ClickFollowingList("ProfilePage_ClickFollowingList"),
    ProfilePage_ClickFollowerList("ProfilePage_ClickFollowerList"),
    ProfilePage_ClickMyFavoriteList("ProfilePage_ClickMyFavoriteList"),
    ProfilePage_ClickCustomProfilePageFollowButton("ProfilePage_ClickCustomProfilePageFollowButton"),
    ProfilePage_ClickMultiSelect("ProfilePage_ClickMultiSelect"),
    ProfilePage_ClickSetPrivacy("ProfilePage_ClickSetPrivacy"),
    ProfilePage_ClickDelete("ProfilePage_ClickDelete"),
    ProfilePage_ClickPublicPostToCommunity("ProfilePage_ClickPublicPostToCommunity"),
    ProfilePage_ClickCancelPublicPost("ProfilePage_ClickCancelPublicPost");

    /**
     * Set only by the constructor; editing the quoted strings changes the reported ids.
     */
    private String mEventId;

    ProfilePageAnalyticsEvent(String id) {
        this.mEventId = id;
    }

    @Override
    public String getEventId() {
        return this.mEventId;
    }
}
