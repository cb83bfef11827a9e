/*
 * Carries one TagPopularPostsBean alongside the type, error code and result source inherited from
 * CommunityEvent.
 */
package com.melsatra.insta360.community.event;

import com.melsatra.insta360.community.ui.community.bean.TagPopularPostsBean;

public class CommunityGetTagPopularPostsEvent extends CommunityEvent {

    /**
     * Null until setTagPopularPostsBean is called, so getTagPopularPostsBean can return null.
     */
    private TagPopularPostsBean mTagPopularPostsBean;

    public CommunityGetTagPopularPostsEvent(int type) {
        super(type);
    }

    public TagPopularPostsBean getTagPopularPostsBean() {
        return mTagPopularPostsBean;
    }

    public void setTagPopularPostsBean(TagPopularPostsBean tagPopularPostsBean) {
        this.mTagPopularPostsBean = tagPopularPostsBean;
    }

}
