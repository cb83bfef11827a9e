/*
 * Realm-persisted notification built from an ApiAction and keyed by the action id. The common
 * fields are copied first. The switch on action then casts the untyped data payload to the
 * matching ApiData class and flattens it into the user, post, cover and comment fields. Which of
 * those fields are filled depends on action, so action tells what is set.
 */
package com.melsatra.insta360.community.model.dbstruct;

import com.melsatra.insta360.community.model.network.result.struct.ApiAction;
import com.melsatra.insta360.community.model.network.result.struct.ApiDataCommentPost;
import com.melsatra.insta360.community.model.network.result.struct.ApiDataFollowUser;
import com.melsatra.insta360.community.model.network.result.struct.ApiDataLikePost;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class DBNotification extends RealmObject {

    @PrimaryKey
    public int id;

    public String target;
    public String action;

    //------------------------- interact meta data -------------------------
    public long createTime;

    // user
    public DBUser dbUser;

    // post or comment
    public String postId;
    /**
     * Cover of the post the notification refers to, taken from the payload's share.
     */
    public String cover;
    /**
     * Stays 0, and commentContent stays null, for actions other than comment_post and
     * comment_response.
     */
    public int commentId;
    public String commentContent;

    public DBNotification() {
    }

    public DBNotification(ApiAction apiAction) {
        this.id = apiAction.id;
        this.action = apiAction.action;
        this.target = apiAction.target;
        this.createTime = apiAction.create_time;

        // action must be non-null, because a switch on a null String throws NullPointerException.
        // apiAction.data must be the class the case casts to, or a ClassCastException follows. An
        // unrecognised action matches no case and leaves dbUser, postId, cover and the comment
        // fields at their defaults.
        switch (this.action) {
            // Example: a like_post payload gives dbUser from its account plus postId and cover
            // from its share, while commentId stays 0.
            case "like_post":
                ApiDataLikePost apiDataLikePost = (ApiDataLikePost) apiAction.data;
                this.dbUser = new DBUser(apiDataLikePost.account);
                this.postId = apiDataLikePost.share.id;
                this.cover = apiDataLikePost.share.cover;
                break;
            case "comment_post":
                ApiDataCommentPost apiDataCommentPost = (ApiDataCommentPost) apiAction.data;
                this.dbUser = new DBUser(apiDataCommentPost.account);
                this.postId = apiDataCommentPost.share.id;
                this.cover = apiDataCommentPost.share.cover;
                this.commentId = apiDataCommentPost.comment.id;
                this.commentContent = apiDataCommentPost.comment.content;
                break;
            // A comment response carries the same ApiDataCommentPost payload, so it is flattened
            // exactly like comment_post.
            case "comment_response":
                ApiDataCommentPost apiDataResponsePost = (ApiDataCommentPost) apiAction.data;
                this.dbUser = new DBUser(apiDataResponsePost.account);
                this.postId = apiDataResponsePost.share.id;
                this.cover = apiDataResponsePost.share.cover;
                this.commentId = apiDataResponsePost.comment.id;
                this.commentContent = apiDataResponsePost.comment.content;
                break;
            // A follow_user notification carries only an account, so postId and cover stay null.
            case "follow_user":
                ApiDataFollowUser apiDataFollowUser = (ApiDataFollowUser) apiAction.data;
                this.dbUser = new DBUser(apiDataFollowUser.account);
                break;
        }
    }

    public String realmGet$action() {
        return action;
    }

    public String realmGet$commentContent() {
        return commentContent;
    }

    public int realmGet$commentId() {
        return commentId;
    }

    public String realmGet$cover() {
        return cover;
    }

    public long realmGet$createTime() {
        return createTime;
    }

    public DBUser realmGet$dbUser() {
        return dbUser;
    }

    public int realmGet$id() {
        return id;
    }

    public String realmGet$postId() {
        return postId;
    }

    public String realmGet$target() {
        return target;
    }

    public void realmSet$action(String value) {
        action = value;
    }

    public void realmSet$commentContent(String value) {
        commentContent = value;
    }

    public void realmSet$commentId(int value) {
        commentId = value;
    }

    public void realmSet$cover(String value) {
        cover = value;
    }

    public void realmSet$createTime(long value) {
        createTime = value;
    }

    public void realmSet$dbUser(DBUser value) {
        dbUser = value;
    }

    public void realmSet$id(int value) {
        id = value;
    }

    public void realmSet$postId(String value) {
        postId = value;
    }

    public void realmSet$target(String value) {
        target = value;
    }
}
