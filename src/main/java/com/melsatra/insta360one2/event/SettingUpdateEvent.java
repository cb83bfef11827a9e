/*
 * BaseEvent subclass with no payload beyond its constructor's event id.
 */
package com.melsatra.insta360one2.event;

import com.melsatra.insta360.frameworks.event.BaseEvent;

/**
 * 相机设置更新
 */
public class SettingUpdateEvent extends BaseEvent {

    public SettingUpdateEvent(int eventId) {
        super(eventId);
    }

}
