/*
 * Carries one PostBean alongside the type, error code and result source inherited from
 * CommunityEvent; getPostBean returns null until setPostBean runs.
 */
package com.melsatra.insta360.community.event;

import com.melsatra.insta360.community.ui.community.bean.PostBean;

public class CommunityPostBeanEvent extends CommunityEvent {


    private PostBean mPostBean;


    public CommunityPostBeanEvent(int type) {
        super(type);
    }


    public PostBean getPostBean() {
        return mPostBean;
    }


    public void setPostBean(PostBean postBeans) {
        mPostBean = postBeans;
    }

}
