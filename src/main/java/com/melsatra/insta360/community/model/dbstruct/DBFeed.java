/*
 * Realm-persisted feed entry keyed by the API's key and built from an ApiFeed. The constructor
 * sorts the target into targetPost or targetUser by its runtime class and stores the action as
 * type. It then wraps every subject account in a new DBUser inside a fresh list. toString prints
 * all fields, including the nested post, user and subject list.
 */
package com.melsatra.insta360.community.model.dbstruct;

import com.melsatra.insta360.community.model.network.result.struct.ApiAccount;
import com.melsatra.insta360.community.model.network.result.struct.ApiFeed;
import com.melsatra.insta360.community.model.network.result.struct.ApiPost;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.Required;

public class DBFeed extends RealmObject {

    @PrimaryKey
    public String feedId;

    @Required
    public String type;

    /**
     * At most one of targetPost and targetUser is set. Both are null when the target is missing or
     * is neither an ApiPost nor an ApiAccount.
     */
    public DBPost targetPost;
    public DBUser targetUser;

    public long createdTime;
    public RealmList<DBUser> subjects;

    public DBFeed() {
    }

    public DBFeed(ApiFeed apiFeed) {
        this.feedId = apiFeed.key;

        if (apiFeed.target != null) {
            if (apiFeed.target instanceof ApiPost) {
                this.targetPost = new DBPost((ApiPost) apiFeed.target);
            } else if (apiFeed.target instanceof ApiAccount) {
                this.targetUser = new DBUser((ApiAccount) apiFeed.target);
            }
        }

        this.type = apiFeed.action;
        this.subjects = new RealmList<>();
        // apiFeed.subject must be non-null, or iterating it throws NullPointerException. An empty
        // subject list gives an empty subjects list. Example: two subject accounts yield two
        // DBUser entries in the same order.
        for (ApiAccount apiUser : apiFeed.subject) {
            DBUser dbUser = new DBUser(apiUser);
            this.subjects.add(dbUser);
        }
        this.createdTime = apiFeed.feed_time;
    }

    @Override
    public String toString() {
        return "DBFeed{" +
                "feedId='" + feedId + '\'' +
                ", type='" + type + '\'' +
                ", targetPost=" + targetPost +
                ", targetUser=" + targetUser +
                ", createdTime=" + createdTime +
                ", subjects=" + subjects +
                '}';
    }

    public long realmGet$createdTime() {
        return createdTime;
    }

    public String realmGet$feedId() {
        return feedId;
    }

    public RealmList<DBUser> realmGet$subjects() {
        return subjects;
    }

    public DBPost realmGet$targetPost() {
        return targetPost;
    }

    public DBUser realmGet$targetUser() {
        return targetUser;
    }

    public String realmGet$type() {
        return type;
    }

    public void realmSet$createdTime(long value) {
        createdTime = value;
    }

    public void realmSet$feedId(String value) {
        feedId = value;
    }

    public void realmSet$subjects(RealmList<DBUser> value) {
        subjects = value;
    }

    public void realmSet$targetPost(DBPost value) {
        targetPost = value;
    }

    public void realmSet$targetUser(DBUser value) {
        targetUser = value;
    }

    public void realmSet$type(String value) {
        type = value;
    }
}
