package com.melsatra.insta360.account.event;

import com.melsatra.insta360.frameworks.event.BaseEvent;

/**
 * Adds no fields, so only its type and the id and state held by BaseEvent travel with it.
 */
public class AccountCheckSerialEvent extends BaseEvent {

    public AccountCheckSerialEvent(int eventId) {
        super(eventId);
    }
}
