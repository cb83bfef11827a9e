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

    @Required
    public String detail;

    public long updateTime;

    public DBComment() {
    }

    public DBComment(ApiComment apiComment) {
        this.commentId = apiComment.id;
        this.postId = apiComment.post_id;
        // account is not null-checked, so it must always be present.
        this.user = new DBUser(apiComment.account);
        // to_account may be absent, in which case toUser stays null.
        if (apiComment.to_account != null) {
            this.toUser = new DBUser(apiComment.to_account);
        }
        this.detail = apiComment.content;
        this.updateTime = apiComment.create_time;
    }
}
