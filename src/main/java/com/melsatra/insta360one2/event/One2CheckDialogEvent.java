/*
 * BaseEvent subclass with no payload beyond its constructor's event id.
 */
package com.melsatra.insta360one2.event;

import com.melsatra.insta360.frameworks.event.BaseEvent;

public class One2CheckDialogEvent extends BaseEvent {

    public One2CheckDialogEvent(int eventId) {
        super(eventId);
    }

}
