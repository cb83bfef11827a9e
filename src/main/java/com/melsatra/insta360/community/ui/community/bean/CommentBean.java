/*
 * Wraps the single comment returned when a comment is created, converted into a Comment;
 * setComment lets the holder swap in another comment object.
 */
package com.melsatra.insta360.community.ui.community.bean;

import com.melsatra.insta360.community.model.network.result.CreateCommentResultData;
import com.melsatra.insta360.community.model.struct.Comment;

public class CommentBean {

    private Comment mComment;

    public CommentBean(CreateCommentResultData data) {
        mComment = new Comment(data.comment);
    }

    public Comment getComment() {
        return mComment;
    }

    public void setComment(Comment comment) {
        mComment = comment;
    }
}
