/*
 * Flattens one notification, from the network (ApiAction) or from storage (DBNotification), into a
 * single object. Both constructors first copy id, action, target and createTime, and then switch
 * on action to fill only what that action carries. Comment and comment-response notifications fill
 * the user, post and comment fields. Like notifications fill the user and post fields, and follow
 * notifications fill only the user. "publish_post" and unrecognised actions leave all of these
 * null, or 0 for commentId.
 */
package com.melsatra.insta360.community.model.struct;

import com.melsatra.insta360.community.model.dbstruct.DBNotification;
import com.melsatra.insta360.community.model.network.result.struct.ApiAction;
import com.melsatra.insta360.community.model.network.result.struct.ApiDataCommentPost;
import com.melsatra.insta360.community.model.network.result.struct.ApiDataFollowUser;
import com.melsatra.insta360.community.model.network.result.struct.ApiDataLikePost;

public class Notification {
    /**
     * Action strings switched on by both constructors. The first five match Feed's strings, plus
     * COMMENT_RESPONSE.
     */
    public static final String PUBLISH_POST = "publish_post";
    public static final String COMMENT_POST = "comment_post";
    public static final String COMMENT_RESPONSE = "comment_response";
    public static final String LIKE_POST = "like_post";
    public static final String FOLLOW_USER = "follow_user";

    private int id;
    private String action;
    private long createTime;
    /**
     * A plain string here, unlike Feed, whose target is an object.
     */
    private String target;
    private User user;
    private String postId;
    private String postCover;
    /**
     * Stays 0 when the action carries no comment.
     */
    private int commentId;
    private String commentContent;

    public Notification(ApiAction apiAction) {
        this.id = apiAction.id;
        this.target = apiAction.target;
        this.action = apiAction.action;
        this.createTime = apiAction.create_time;
        // A null action throws NullPointerException at this switch.
        switch (this.action) {
            case PUBLISH_POST:
                break;
            case COMMENT_POST:
                // The payload class must match the action, or the cast throws ClassCastException.
                // The share and comment parts must both be present, since their fields are read
                // directly.
                ApiDataCommentPost apiDataCommentPost = (ApiDataCommentPost) apiAction.data;
                this.user = new User(apiDataCommentPost.account);
                this.postId = apiDataCommentPost.share.id;
                this.postCover = apiDataCommentPost.share.cover;
                this.commentId = apiDataCommentPost.comment.id;
                this.commentContent = apiDataCommentPost.comment.content;
                break;
            case COMMENT_RESPONSE:
                // Comment responses use the same payload class and the same field mapping as
                // comment_post.
                ApiDataCommentPost apiDataCommentPostResponse = (ApiDataCommentPost) apiAction.data;
                this.user = new User(apiDataCommentPostResponse.account);
                this.postId = apiDataCommentPostResponse.share.id;
                this.postCover = apiDataCommentPostResponse.share.cover;
                this.commentId = apiDataCommentPostResponse.comment.id;
                this.commentContent = apiDataCommentPostResponse.comment.content;
                break;
            case LIKE_POST:
                // The like payload has an account and a share but no comment, so commentId stays 0
                // and commentContent stays null.
                ApiDataLikePost apiDataLikePost = (ApiDataLikePost) apiAction.data;
                this.user = new User(apiDataLikePost.account);
                this.postId = apiDataLikePost.share.id;
                this.postCover = apiDataLikePost.share.cover;
                break;
            case FOLLOW_USER:
                // Only the follower's account is read. Post fields stay null.
                ApiDataFollowUser apiDataFollowUser = (ApiDataFollowUser) apiAction.data;
                this.user = new User(apiDataFollowUser.account);
                break;
        }
    }

    /**
     * Storage keeps the post and comment as flat columns, with the stored "cover" column becoming
     * postCover. The per-action cases mirror the network constructor field for field.
     */
    public Notification(DBNotification dbNotification) {
        this.id = dbNotification.realmGet$id();
        this.action = dbNotification.realmGet$action();
        this.target = dbNotification.realmGet$target();
        this.createTime = dbNotification.realmGet$createTime();
        switch (action) {
            case PUBLISH_POST:
                break;
            case COMMENT_POST:
                // The stored user record is wrapped directly, so it must exist for this action.
                this.user = new User(dbNotification.realmGet$dbUser());
                this.postId = dbNotification.realmGet$postId();
                this.postCover = dbNotification.realmGet$cover();
                this.commentId = dbNotification.realmGet$commentId();
                this.commentContent = dbNotification.realmGet$commentContent();
                break;
            case COMMENT_RESPONSE:
                this.user = new User(dbNotification.realmGet$dbUser());
                this.postId = dbNotification.realmGet$postId();
                this.postCover = dbNotification.realmGet$cover();
                this.commentId = dbNotification.realmGet$commentId();
                this.commentContent = dbNotification.realmGet$commentContent();
                break;
            case LIKE_POST:
                this.user = new User(dbNotification.realmGet$dbUser());
                this.postId = dbNotification.realmGet$postId();
                this.postCover = dbNotification.realmGet$cover();
                break;
            case FOLLOW_USER:
                this.user = new User(dbNotification.realmGet$dbUser());
                break;
        }
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public String getPostId() {
        return postId;
    }

    public void setPostId(String postId) {
        this.postId = postId;
    }

    public String getPostCover() {
        return postCover;
    }

    public void setPostCover(String postCover) {
        this.postCover = postCover;
    }

    public int getCommentId() {
        return commentId;
    }

    public void setCommentId(int commentId) {
        this.commentId = commentId;
    }

    public String getCommentContent() {
        return commentContent;
    }

    public void setCommentContent(String commentContent) {
        this.commentContent = commentContent;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTarget() {
        return target;
    }

    public void setTarget(String target) {
        this.target = target;
    }
}
