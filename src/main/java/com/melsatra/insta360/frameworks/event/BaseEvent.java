package com.melsatra.insta360.frameworks.event;

/**
 * Base of every EventBus event of the app. The event id tells which request or kind of change an
 * event answers; the error code is 0 (success) until set.
 */
public class BaseEvent {

    private int mEventId;
    private int mErrorCode = 0;

    public BaseEvent(int eventId) {
        mEventId = eventId;
    }

    public int getEventId() {
        return mEventId;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public void setErrorCode(int errorCode) {
        mErrorCode = errorCode;
    }
}
