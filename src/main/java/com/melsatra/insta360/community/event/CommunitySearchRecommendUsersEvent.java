/*
 * Carries one RecommendUsersBean alongside the type, error code and result source inherited from
 * CommunityEvent; getRecommendUsersBean returns null until setRecommendUsersBean runs.
 */
package com.melsatra.insta360.community.event;

import com.melsatra.insta360.community.ui.community.bean.RecommendUsersBean;

public class CommunitySearchRecommendUsersEvent extends CommunityEvent {

    private RecommendUsersBean mRecommendUsersBean;

    public CommunitySearchRecommendUsersEvent(int type) {
        super(type);
    }

    public RecommendUsersBean getRecommendUsersBean() {
        return mRecommendUsersBean;
    }

    public void setRecommendUsersBean(RecommendUsersBean postsBeans) {
        mRecommendUsersBean = postsBeans;
    }

}
