/*
 * Carries one UserHomeInfoBean alongside the type, error code and result source inherited from
 * CommunityEvent; getUserHomeInfoBean returns null until setUserHomeInfoBean runs.
 */
package com.melsatra.insta360.community.event;

import com.melsatra.insta360.community.ui.community.bean.UserHomeInfoBean;

public class CommunityGetUserHomeUserBeanEvent extends CommunityEvent {

    private UserHomeInfoBean mUserHomeInfoBean;

    public CommunityGetUserHomeUserBeanEvent(int type) {
        super(type);
    }

    public UserHomeInfoBean getUserHomeInfoBean() {
        return mUserHomeInfoBean;
    }

    public void setUserHomeInfoBean(UserHomeInfoBean userHomeInfoBean) {
        this.mUserHomeInfoBean = userHomeInfoBean;
    }

}
