/*
 * Adds no fields; it carries only the type, error code and result source from CommunityEvent.
 */
package com.melsatra.insta360.community.event;

public class CommunitySetPrivacyEvent extends CommunityEvent {


    public CommunitySetPrivacyEvent(int type) {
        super(type);
    }
}
