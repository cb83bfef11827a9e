/*
 * Carries one NewPostsBean plus a queue string alongside the type, error code and result source
 * inherited from CommunityEvent.
 */
package com.melsatra.insta360.community.event;

import com.melsatra.insta360.community.ui.community.bean.NewPostsBean;

public class CommunityGetNewPostsBeanEvent extends CommunityEvent {

    private NewPostsBean mNewPostsBean;

    /**
     * A string supplied by whoever posts the event, sent next to the posts; it stays null until
     * setQueue is called.
     */
    private String mQueue;

    public CommunityGetNewPostsBeanEvent(int type) {
        super(type);
    }

    public NewPostsBean getNewPostsBean() {
        return mNewPostsBean;
    }

    public void setNewPostsBean(NewPostsBean newPostsBean) {
        this.mNewPostsBean = newPostsBean;
    }

    public String getQueue() {
        return mQueue;
    }

    public void setQueue(String queue) {
        mQueue = queue;
    }

}
