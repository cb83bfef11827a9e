/*
 * Adds no fields; it carries only the type, error code and result source from CommunityEvent.
 */
package com.melsatra.insta360.community.event;

public class CommunitySearchHistoryUpdateEvent extends CommunityEvent {


    public CommunitySearchHistoryUpdateEvent(int type) {
        super(type);
    }
}
