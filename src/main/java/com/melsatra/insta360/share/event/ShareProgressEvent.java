/*
 * Share event carrying a float progress value alongside ShareEvent's error code.
 */
package com.melsatra.insta360.share.event;

public class ShareProgressEvent extends ShareEvent {

    /**
     * Holds 0 until setProgress is called.
     */
    private float mProgress;

    public ShareProgressEvent(int eventType) {
        super(eventType);
    }

    public float getProgress() {
        return mProgress;
    }

    public void setProgress(float progress) {
        mProgress = progress;
    }
}
