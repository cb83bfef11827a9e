/*
 * Carries one User alongside the inherited CommunityEvent fields; getUser returns null until
 * setUser runs.
 */
package com.melsatra.insta360.community.event;

import com.melsatra.insta360.community.model.struct.User;

public class CommunityGetUserEvent extends CommunityEvent {


    private User mUser;


    public CommunityGetUserEvent(int type) {
        super(type);
    }


    public void setUser(User user) {
        this.mUser = user;
    }


    public User getUser() {
        return mUser;
    }
}
