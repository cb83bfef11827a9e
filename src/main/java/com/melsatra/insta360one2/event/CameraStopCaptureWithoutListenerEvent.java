/*
 * BaseEvent subclass with no data beyond the event id given to its constructor.
 */
package com.melsatra.insta360one2.event;

import com.melsatra.insta360.frameworks.event.BaseEvent;

/**
 *  停止录制
 */
public class CameraStopCaptureWithoutListenerEvent extends BaseEvent {

    public CameraStopCaptureWithoutListenerEvent(int eventId) {
        super(eventId);
    }

}
