/*
 * Carries one FollowBean alongside the inherited CommunityEvent fields; it is stored through
 * setFollowersBean and read through getFollowBean, which returns null until set.
 */
package com.melsatra.insta360.community.event;

import com.melsatra.insta360.community.ui.community.bean.FollowBean;

public class CommunityGetFollowBeanEvent extends CommunityEvent {

    private FollowBean mFollowBean;

    public CommunityGetFollowBeanEvent(int type) {
        super(type);
    }

    public FollowBean getFollowBean() {
        return mFollowBean;
    }

    public void setFollowersBean(FollowBean followBean) {
        mFollowBean = followBean;
    }

}
