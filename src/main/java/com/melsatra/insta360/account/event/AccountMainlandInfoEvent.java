package com.melsatra.insta360.account.event;

import com.melsatra.insta360.account.model.MainlandData;
import com.melsatra.insta360.frameworks.event.BaseEvent;

/**
 * Delivers a MainlandData object that is fixed at construction alongside the event id; the field
 * stays public and can be replaced later.
 */
public class AccountMainlandInfoEvent extends BaseEvent{

    public MainlandData mMainlandData;

    public AccountMainlandInfoEvent(int eventId, MainlandData mainlandData) {
        super(eventId);
        mMainlandData = mainlandData;
    }
}
