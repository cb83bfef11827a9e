/*
 * Share event carrying a single float progress value for the whole share.
 */
package com.melsatra.insta360.share.event;

/**
 * 代表分享进度事件
 */
public class ShareSingleOverAllProgressEvent extends ShareEvent {

    /**
     * Holds 0 until setProgress is called; no range is enforced here.
     */
    private float mProgress;

    public ShareSingleOverAllProgressEvent(int eventType) {
        super(eventType);
    }

    public void setProgress(float progress) {
        mProgress = progress;
    }

    public float getProgress() {
        return mProgress;
    }
}
