/*
 * Carries one TagRecentPostsBean alongside the type, error code and result source inherited from
 * CommunityEvent.
 */
package com.melsatra.insta360.community.event;

import com.melsatra.insta360.community.ui.community.bean.TagRecentPostsBean;

public class CommunityGetTagRecentPostsEvent extends CommunityEvent {

    /**
     * Null until setTagRecentPostsBean is called, so getTagRecentPostsBean can return null.
     */
    private TagRecentPostsBean mTagRecentPostsBean;

    public CommunityGetTagRecentPostsEvent(int type) {
        super(type);
    }

    public TagRecentPostsBean getTagRecentPostsBean() {
        return mTagRecentPostsBean;
    }

    public void setTagRecentPostsBean(TagRecentPostsBean tagRecentPostsBean) {
        this.mTagRecentPostsBean = tagRecentPostsBean;
    }

}
