package com.melsatra.insta360.frameworks.event;

/**
 * Result of a whole-file upload.
 */
public class UploadSimpleResultEvent extends BaseUploadEvent {

    public UploadSimpleResultEvent(int eventId) {
        super(eventId);
    }
}
