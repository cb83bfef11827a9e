/*
 * Carries one HotPostsBean alongside the type, error code and result source inherited from
 * CommunityEvent; getHotPostsBeans returns null until setHotPostsBeans runs.
 */
package com.melsatra.insta360.community.event;

import com.melsatra.insta360.community.ui.community.bean.HotPostsBean;

public class CommunityGetHotPostsBeanEvent extends CommunityEvent {

    private HotPostsBean mHotPostsBeans;

    public CommunityGetHotPostsBeanEvent(int type) {
        super(type);
    }

    public HotPostsBean getHotPostsBeans() {
        return mHotPostsBeans;
    }

    public void setHotPostsBeans(HotPostsBean hotPostsBean) {
        mHotPostsBeans = hotPostsBean;
    }

}
