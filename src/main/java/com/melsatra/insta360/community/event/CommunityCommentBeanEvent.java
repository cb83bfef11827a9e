/*
 * Carries one CommentBean alongside the type, error code and result source inherited from
 * CommunityEvent; getCommentBean returns null until setCommentBean stores a value.
 */
package com.melsatra.insta360.community.event;

import com.melsatra.insta360.community.ui.community.bean.CommentBean;

public class CommunityCommentBeanEvent extends CommunityEvent {

    private CommentBean mCommentBean;

    public CommunityCommentBeanEvent(int type) {
        super(type);
    }

    public CommentBean getCommentBean() {
        return mCommentBean;
    }

    public void setCommentBean(CommentBean commentBean) {
        mCommentBean = commentBean;
    }

}
