/*
 * Carries one UsersBean alongside the type, error code and result source inherited from
 * CommunityEvent; getUsersBean returns null until setUsersBean runs.
 */
package com.melsatra.insta360.community.event;

import com.melsatra.insta360.community.ui.community.bean.UsersBean;

public class CommunitySearchUsersEvent extends CommunityEvent {

    private UsersBean mUsersBean;

    public CommunitySearchUsersEvent(int type) {
        super(type);
    }

    public UsersBean getUsersBean() {
        return mUsersBean;
    }

    public void setUsersBean(UsersBean usersBeans) {
        mUsersBean = usersBeans;
    }

}
