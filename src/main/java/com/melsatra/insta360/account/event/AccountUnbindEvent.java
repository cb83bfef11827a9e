package com.melsatra.insta360.account.event;

import com.melsatra.insta360.frameworks.event.BaseEvent;

/**
 * Adds no fields, so the BaseEvent id and state are all it carries.
 */
public class AccountUnbindEvent extends BaseEvent {

    public AccountUnbindEvent(int eventId) {
        super(eventId);
    }
}
