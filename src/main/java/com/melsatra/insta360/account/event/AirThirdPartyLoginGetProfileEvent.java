package com.melsatra.insta360.account.event;

import com.melsatra.insta360.frameworks.event.BaseEvent;

/**
 * Carries a third-party profile result. On error only the error code is set, and the four fields
 * stay null.
 */
public class AirThirdPartyLoginGetProfileEvent extends BaseEvent {

    public String mAvatar;
    public String mBindName;
    public String mToken;
    public String mUserData;

    public AirThirdPartyLoginGetProfileEvent(int eventId) {
        super(eventId);
    }
}
