package com.melsatra.insta360.frameworks.event;

/**
 * Result of one appended slice; on success nextPosition is the offset the next slice starts at.
 */
public class UploadAppendResultEvent extends BaseUploadEvent {

    private long mNextPosition;

    public UploadAppendResultEvent(int eventId) {
        super(eventId);
    }

    public long getNextPosition() {
        return mNextPosition;
    }

    public void setNextPosition(long nextPosition) {
        mNextPosition = nextPosition;
    }
}
