/*
 * Progress event for one work's download. It carries the work and a percent value, both stored
 * exactly as set. Until their setters run, they stay null and 0.
 */
package com.melsatra.insta360.frameworks.event;

import com.melsatra.insta360.frameworks.model.IWork;

/**
 * Download progress of a work in percent.
 */
public class WorkDownloadProgressEvent extends BaseEvent {

    private IWork mWork;
    private int mProgress;

    public WorkDownloadProgressEvent(int eventId) {
        super(eventId);
    }

    public IWork getWork() {
        return mWork;
    }

    public void setWork(IWork work) {
        mWork = work;
    }

    public int getProgress() {
        return mProgress;
    }

    public void setProgress(int progress) {
        mProgress = progress;
    }
}
