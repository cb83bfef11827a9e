package com.melsatra.insta360.account.event;

import com.melsatra.insta360.frameworks.event.BaseEvent;

/**
 * Holds a type, bound name and platform as strings, filled in by whoever creates the event.
 */
public class AccountCheckTypeEvent extends BaseEvent {

    public String mType;
    public String mBindName;
    public String mPlatform;

    public AccountCheckTypeEvent(int eventId) {
        super(eventId);
    }
}
