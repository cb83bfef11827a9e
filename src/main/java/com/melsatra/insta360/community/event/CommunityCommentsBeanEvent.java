/*
 * Carries one CommentsBean alongside the inherited CommunityEvent fields; getCommentBeans returns
 * null until setCommentBeans stores a value, and hands back the stored reference itself.
 */
package com.melsatra.insta360.community.event;

import com.melsatra.insta360.community.ui.community.bean.CommentsBean;

public class CommunityCommentsBeanEvent extends CommunityEvent {

    private CommentsBean mCommentBeans;

    public CommunityCommentsBeanEvent(int type) {
        super(type);
    }

    public CommentsBean getCommentBeans() {
        return mCommentBeans;
    }

    public void setCommentBeans(CommentsBean commentBeans) {
        this.mCommentBeans = commentBeans;
    }

}
