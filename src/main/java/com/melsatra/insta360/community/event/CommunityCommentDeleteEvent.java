/*
 * Carries a numeric comment id and a boolean flag alongside the type, error code and result source
 * inherited from CommunityEvent.
 */
package com.melsatra.insta360.community.event;

public class CommunityCommentDeleteEvent extends CommunityEvent {

    /**
     * Reads 0 until setCommentId is called.
     */
    private int mCommentId;

    /**
     * Starts false, so getFlag reports false unless setFlag(true) has run.
     */
    private boolean mFlag = false;

    public CommunityCommentDeleteEvent(int type) {
        super(type);
    }

    public void setFlag(boolean flag) {
        mFlag = flag;
    }

    public boolean getFlag() {
        return mFlag;
    }

    public void setCommentId(int commentId) {
        mCommentId = commentId;
    }

    public int getCommentId() {
        return mCommentId;
    }

}
