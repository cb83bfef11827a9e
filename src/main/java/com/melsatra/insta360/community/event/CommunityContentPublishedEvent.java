/*
 * Carries one ContentPublishedsBean alongside the type, error code and result source inherited
 * from CommunityEvent.
 */
package com.melsatra.insta360.community.event;

import com.melsatra.insta360.community.ui.community.bean.ContentPublishedsBean;

public class CommunityContentPublishedEvent extends CommunityEvent {


    /**
     * Null until setContentPublishedsBean is called, so readers of getContentPublishedsBean must
     * handle a missing payload.
     */
    private ContentPublishedsBean contentPublishedsBean;


    public CommunityContentPublishedEvent(int type) {
        super(type);
    }


    public void setContentPublishedsBean(ContentPublishedsBean contentPublishedsBean) {
        this.contentPublishedsBean = contentPublishedsBean;
    }


    public ContentPublishedsBean getContentPublishedsBean() {
        return contentPublishedsBean;
    }
}
