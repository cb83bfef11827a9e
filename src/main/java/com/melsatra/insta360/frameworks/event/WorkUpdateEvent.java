/*
 * Names the work that changed. The work stays null until setWork is called, so receivers get only
 * the event id and error code.
 */
package com.melsatra.insta360.frameworks.event;

import com.melsatra.insta360.frameworks.model.IWork;

/**
 * A work's content or state changed.
 */
public class WorkUpdateEvent extends BaseEvent {

    private IWork mWork;

    public WorkUpdateEvent(int eventId) {
        super(eventId);
    }

    public IWork getWork() {
        return mWork;
    }

    public void setWork(IWork work) {
        mWork = work;
    }
}
