/*
 * Carries one FollowPostsBean alongside the type, error code and result source inherited from
 * CommunityEvent; getFollowPostsBean returns null until setFollowPostsBean runs.
 */
package com.melsatra.insta360.community.event;

import com.melsatra.insta360.community.ui.community.bean.FollowPostsBean;

public class CommunityGetFollowPostsBeanEvent extends CommunityEvent {

    private FollowPostsBean mFollowPostsBean;

    public CommunityGetFollowPostsBeanEvent(int type) {
        super(type);
    }

    public FollowPostsBean getFollowPostsBean() {
        return mFollowPostsBean;
    }

    public void setFollowPostsBean(FollowPostsBean followPostsBean) {
        mFollowPostsBean = followPostsBean;
    }

}
