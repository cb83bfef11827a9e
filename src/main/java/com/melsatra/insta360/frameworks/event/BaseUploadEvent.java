package com.melsatra.insta360.frameworks.event;

import com.melsatra.insta360.frameworks.model.manager.params.UploadParams;

/**
 * Event of an upload: the params it was started with and, on failure, the detailed error beside
 * the error code.
 */
public class BaseUploadEvent extends BaseEvent {

    private int mError;
    private UploadParams mUploadParams;

    public BaseUploadEvent(int eventId) {
        super(eventId);
    }

    public int getError() {
        return mError;
    }

    public void setError(int error) {
        mError = error;
    }

    public UploadParams getUploadParams() {
        return mUploadParams;
    }

    public void setUploadParams(UploadParams uploadParams) {
        mUploadParams = uploadParams;
    }
}
