/*
 * BaseEvent subclass holding an event id and an error text. The text stays null until setErrorText
 * is called.
 */
package com.melsatra.insta360one2.event;

import com.melsatra.insta360.frameworks.event.BaseEvent;

public class CameraOperationFailEvent extends BaseEvent {

    private String mErrorText;

    public CameraOperationFailEvent(int eventId) {
        super(eventId);
    }

    public void setErrorText(String errorText) {
        mErrorText = errorText;
    }

    public String getErrorText() {
        return mErrorText;
    }

}
