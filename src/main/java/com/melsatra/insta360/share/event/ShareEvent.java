/*
 * Base class for share-flow events. It passes the event type to BaseEvent and adds an integer
 * error code that senders can overwrite and receivers can read.
 */
package com.melsatra.insta360.share.event;

import com.melsatra.insta360.frameworks.event.BaseEvent;
import com.melsatra.insta360.frameworks.util.FrameworksAppConstants;

/**
 * 代表分享事件类
 */
public class ShareEvent extends BaseEvent {

    /**
     * Starts as FrameworksAppConstants.ErrorCode.ERROR and keeps that value until setError
     * replaces it.
     */
    private int mError = FrameworksAppConstants.ErrorCode.ERROR;

    public ShareEvent(int eventType) {
        super(eventType);
    }

    public void setError(int error) {
        mError = error;
    }

    public int getError() {
        return mError;
    }

}
