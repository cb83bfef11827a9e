/*
 * BaseEvent subclass with no data beyond the event id given to its constructor.
 */
package com.melsatra.insta360one2.event;

import com.melsatra.insta360.frameworks.event.BaseEvent;

/**
 * CameraStorage的状态发生改变
 */
public class CameraStorageStateChangeEvent extends BaseEvent {

    public CameraStorageStateChangeEvent(int eventId) {
        super(eventId);
    }

}
