/*
 * Common base for the community events: the int type is passed to BaseEvent, and each event also
 * records an error code and whether its result came from cache or network.
 */
package com.melsatra.insta360.community.event;

import com.melsatra.insta360.frameworks.event.BaseEvent;
import com.melsatra.insta360.frameworks.util.FrameworksAppConstants;

public class CommunityEvent extends BaseEvent {

    /**
     * Lets a receiver tell data read from a local cache apart from data returned by a network
     * call.
     */
    public enum ResultType {
        CACHE, NETWORK,
    }

    public CommunityEvent(int type) {
        super(type);
    }

    /**
     * Starts as ErrorCode.ERROR, so an event posted without a setError call reports that code.
     */
    private int mError = FrameworksAppConstants.ErrorCode.ERROR;

    public void setError(int error) {
        mError = error;
    }

    public int getError() {
        return mError;
    }

    /**
     * Null until setResultType is called.
     */
    private ResultType mResultType;

    public void setResultType(ResultType resultType) {
        mResultType = resultType;
    }

    public ResultType getResultType() {
        return mResultType;
    }

}
