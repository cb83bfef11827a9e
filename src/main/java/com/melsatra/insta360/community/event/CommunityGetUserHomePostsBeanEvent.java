/*
 * Carries one UserHomePostsBean alongside the type, error code and result source inherited from
 * CommunityEvent; getUserHomePostsBean returns null until setUserHomePostsBean runs.
 */
package com.melsatra.insta360.community.event;

import com.melsatra.insta360.community.ui.community.bean.UserHomePostsBean;

public class CommunityGetUserHomePostsBeanEvent extends CommunityEvent {

    private UserHomePostsBean mUserHomePostsBean;

    public CommunityGetUserHomePostsBeanEvent(int type) {
        super(type);
    }

    public UserHomePostsBean getUserHomePostsBean() {
        return mUserHomePostsBean;
    }

    public void setUserHomePostsBean(UserHomePostsBean userHomePostsBean) {
        this.mUserHomePostsBean = userHomePostsBean;
    }

}
