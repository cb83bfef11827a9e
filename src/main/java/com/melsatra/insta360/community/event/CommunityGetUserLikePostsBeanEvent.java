/*
 * Carries one UserLikePostsBean alongside the type, error code and result source inherited from
 * CommunityEvent; getUserLikePostsBean returns null until setUserLikePostsBean runs.
 */
package com.melsatra.insta360.community.event;

import com.melsatra.insta360.community.ui.community.bean.UserLikePostsBean;

public class CommunityGetUserLikePostsBeanEvent extends CommunityEvent {

    private UserLikePostsBean mUserLikePostsBean;

    public CommunityGetUserLikePostsBeanEvent(int type) {
        super(type);
    }

    public UserLikePostsBean getUserLikePostsBean() {
        return mUserLikePostsBean;
    }

    public void setUserLikePostsBean(UserLikePostsBean userLikePostsBean) {
        this.mUserLikePostsBean = userLikePostsBean;
    }

}
