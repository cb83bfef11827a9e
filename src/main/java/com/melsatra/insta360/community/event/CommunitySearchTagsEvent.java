/*
 * Carries one TagsBean alongside the type, error code and result source inherited from
 * CommunityEvent; getTagsBean returns null until setTagsBean runs.
 */
package com.melsatra.insta360.community.event;

import com.melsatra.insta360.community.ui.community.bean.TagsBean;

public class CommunitySearchTagsEvent extends CommunityEvent {

    private TagsBean mTagsBean;

    public CommunitySearchTagsEvent(int type) {
        super(type);
    }

    public TagsBean getTagsBean() {
        return mTagsBean;
    }

    public void setTagsBean(TagsBean tagsBeans) {
        mTagsBean = tagsBeans;
    }

}
