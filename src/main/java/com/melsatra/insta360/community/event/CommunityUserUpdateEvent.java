/*
 * Carries one int user id alongside the inherited CommunityEvent fields; getUserId reads 0 until
 * setUserId runs.
 */
package com.melsatra.insta360.community.event;

public class CommunityUserUpdateEvent extends CommunityEvent{


    private int mUserId;


    public CommunityUserUpdateEvent(int type) {
        super(type);
    }


    public int getUserId() {
        return mUserId;
    }


    public void setUserId(int userId) {
        mUserId = userId;
    }

}
