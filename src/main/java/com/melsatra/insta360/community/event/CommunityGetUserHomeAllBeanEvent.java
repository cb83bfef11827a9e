/*
 * Carries one UserHomeAllBean alongside the type, error code and result source inherited from
 * CommunityEvent; getUserHomeAllBean returns null until setUserHomeAllBean runs.
 */
package com.melsatra.insta360.community.event;

import com.melsatra.insta360.community.ui.community.bean.UserHomeAllBean;

public class CommunityGetUserHomeAllBeanEvent extends CommunityEvent {

    private UserHomeAllBean mUserHomeAllBean;

    public CommunityGetUserHomeAllBeanEvent(int type) {
        super(type);
    }

    public UserHomeAllBean getUserHomeAllBean() {
        return mUserHomeAllBean;
    }

    public void setUserHomeAllBean(UserHomeAllBean userHomeAllBean) {
        this.mUserHomeAllBean = userHomeAllBean;
    }

}
