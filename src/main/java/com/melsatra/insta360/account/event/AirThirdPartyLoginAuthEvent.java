package com.melsatra.insta360.account.event;

import com.melsatra.insta360.frameworks.event.BaseEvent;

/**
 * Reports a third-party authorization outcome through the BaseEvent error code, where 0 means
 * success.
 */
public class AirThirdPartyLoginAuthEvent extends BaseEvent {

    public AirThirdPartyLoginAuthEvent(int eventId) {
        super(eventId);
    }
}
