/*
 * Carries one TagInfoBean alongside the type, error code and result source inherited from
 * CommunityEvent; getTagInfoBean returns null until setTagInfoBean runs.
 */
package com.melsatra.insta360.community.event;

import com.melsatra.insta360.community.ui.community.bean.TagInfoBean;

public class CommunityGetSearchTagInfoEvent extends CommunityEvent {


    private TagInfoBean mTagInfoBean;


    public CommunityGetSearchTagInfoEvent(int type) {
        super(type);
    }


    public TagInfoBean getTagInfoBean() {
        return mTagInfoBean;
    }


    public void setTagInfoBean(TagInfoBean tagInfoBean) {
        mTagInfoBean = tagInfoBean;
    }

}
