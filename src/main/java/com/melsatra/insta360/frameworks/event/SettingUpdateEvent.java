package com.melsatra.insta360.frameworks.event;

/**
 * A setting of the modules changed (the account posts it after sign-in and sign-up).
 */
public class SettingUpdateEvent extends BaseEvent {

    public SettingUpdateEvent(int eventId) {
        super(eventId);
    }
}
