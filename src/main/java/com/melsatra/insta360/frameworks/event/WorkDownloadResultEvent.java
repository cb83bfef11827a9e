package com.melsatra.insta360.frameworks.event;

import com.melsatra.insta360.frameworks.model.IWork;

/**
 * A work's download finished; the error code tells how.
 */
public class WorkDownloadResultEvent extends BaseEvent {

    private IWork mWork;

    public WorkDownloadResultEvent(int eventId) {
        super(eventId);
    }

    public IWork getWork() {
        return mWork;
    }

    public void setWork(IWork work) {
        mWork = work;
    }
}
