/*
 * BaseEvent subclass that carries an event id plus a public One2CameraCheck field, which the
 * creator sets directly.
 */
package com.melsatra.insta360one2.event;

import com.melsatra.insta360.frameworks.event.BaseEvent;
import com.melsatra.insta360one2.camera.check.One2CameraCheck;

/**
 * Camera检查状态变化
 */
public class CameraCheckStatusChangeEvent extends BaseEvent {

    public One2CameraCheck mOne2CameraCheck;

    public CameraCheckStatusChangeEvent(int eventId) {
        super(eventId);
    }

}
