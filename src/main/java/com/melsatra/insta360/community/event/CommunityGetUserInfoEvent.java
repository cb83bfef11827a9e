/*
 * Carries one UserHomeInfoBean, the same payload type as CommunityGetUserHomeUserBeanEvent but in
 * a separate class; the getter returns null until the setter runs.
 */
package com.melsatra.insta360.community.event;

import com.melsatra.insta360.community.ui.community.bean.UserHomeInfoBean;

public class CommunityGetUserInfoEvent extends CommunityEvent {

    private UserHomeInfoBean mUserHomeInfoBean;

    public CommunityGetUserInfoEvent(int type) {
        super(type);
    }

    public UserHomeInfoBean getUserHomeInfoBean() {
        return mUserHomeInfoBean;
    }

    public void setUserHomeInfoBean(UserHomeInfoBean userHomeInfoBean) {
        this.mUserHomeInfoBean = userHomeInfoBean;
    }

}
