/*
 * Carries one upload's progress beside the inherited params and errors. The value is stored
 * exactly as given, without clamping.
 */
package com.melsatra.insta360.frameworks.event;

/**
 * Upload progress in percent (0-100).
 */
public class UploadProgressEvent extends BaseUploadEvent {

    private int mProgress;

    public UploadProgressEvent(int eventId) {
        super(eventId);
    }

    public int getProgress() {
        return mProgress;
    }

    public void setProgress(int progress) {
        mProgress = progress;
    }
}
