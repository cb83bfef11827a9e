package com.melsatra.insta360.frameworks.event;

import com.melsatra.insta360.frameworks.model.IWork;

/**
 * A work became valid or invalid (isValid tells which).
 */
public class WorkValidChangeEvent extends BaseEvent {

    private IWork mWork;

    public WorkValidChangeEvent(int eventId) {
        super(eventId);
    }

    public IWork getWork() {
        return mWork;
    }

    public void setWork(IWork work) {
        mWork = work;
    }
}
