/*
 * Realm-persisted comment on a post, keyed by commentId and built from an ApiComment. The author
 * and the optional reply target become linked DBUser objects, and the API's create_time becomes
 * updateTime.
 */
package com.melsatra.insta360.community.model.dbstruct;

import com.melsatra.insta360.community.model.network.result.struct.ApiComment;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.Required;

public class DBComment extends RealmObject {

    @PrimaryKey
    public int commentId;

    @Required
    public String postId;
    public DBUser user;
    public DBUser toUser;

    /**
     * Same non-null rule as postId: a missing content value fails when the object is saved.
     */
    @Required
    public String detail;

    public long updateTime;

    public DBComment() {
    }

    public DBComment(ApiComment apiComment) {
        this.commentId = apiComment.id;
        this.postId = apiComment.post_id;
        this.user = new DBUser(apiComment.account);
        // A comment without a to_account keeps toUser null instead of passing null to DBUser.
        if (apiComment.to_account != null) {
            this.toUser = new DBUser(apiComment.to_account);
        }
        this.detail = apiComment.content;
        this.updateTime = apiComment.create_time;
    }

    public int realmGet$commentId() {
        return commentId;
    }

    public String realmGet$detail() {
        return detail;
    }

    public String realmGet$postId() {
        return postId;
    }

    public DBUser realmGet$toUser() {
        return toUser;
    }

    public long realmGet$updateTime() {
        return updateTime;
    }

    public DBUser realmGet$user() {
        return user;
    }

    public void realmSet$commentId(int value) {
        commentId = value;
    }

    public void realmSet$detail(String value) {
        detail = value;
    }

    public void realmSet$postId(String value) {
        postId = value;
    }

    public void realmSet$toUser(DBUser value) {
        toUser = value;
    }

    public void realmSet$updateTime(long value) {
        updateTime = value;
    }

    public void realmSet$user(DBUser value) {
        user = value;
    }
}
