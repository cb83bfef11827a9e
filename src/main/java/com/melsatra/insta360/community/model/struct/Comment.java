/*
 * Copies a comment from either a network record or a stored row into one read-only view object. In
 * each case the author and the reply target become User objects only when the source has them.
 */
package com.melsatra.insta360.community.model.struct;

import com.melsatra.insta360.community.model.dbstruct.DBComment;
import com.melsatra.insta360.community.model.network.result.struct.ApiComment;

/**
 * One comment on a post. toUser is set only for a reply and stays null otherwise.
 */
public class Comment {

    private int id;
    private String postId;
    private String content;
    private long createTime;
    private User user;
    private User toUser;

    public Comment(ApiComment apiComment) {
        this.id = apiComment.id;
        this.postId = apiComment.post_id;
        this.content = apiComment.content;
        this.createTime = apiComment.create_time;
        // A null account leaves user null, so callers must check getUser() as well as getToUser().
        if (apiComment.account != null) {
            this.user = new User(apiComment.account);
        }
        if (apiComment.to_account != null) {
            this.toUser = new User(apiComment.to_account);
        }
    }

    /**
     * The stored row's field names differ: commentId gives id, detail gives content and updateTime
     * gives createTime.
     */
    public Comment(DBComment dbComment) {
        this.id = dbComment.realmGet$commentId();
        this.postId = dbComment.realmGet$postId();
        this.content = dbComment.realmGet$detail();
        this.createTime = dbComment.realmGet$updateTime();
        if (dbComment.realmGet$user() != null) {
            this.user = new User(dbComment.realmGet$user());
        }
        if (dbComment.realmGet$toUser() != null) {
            this.toUser = new User(dbComment.realmGet$toUser());
        }
    }

    public int getId() {
        return id;
    }

    public String getPostId() {
        return postId;
    }

    public String getContent() {
        return content;
    }

    public long getCreateTime() {
        return createTime;
    }

    public User getUser() {
        return user;
    }

    public User getToUser() {
        return toUser;
    }
}
