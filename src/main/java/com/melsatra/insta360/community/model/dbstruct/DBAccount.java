/*
 * Realm-persisted per-user cache keyed by userId, holding a post count, a list of feed entries and
 * three lists of string ids wrapped in DBString. The int constructor creates every list empty so
 * the object can be filled before saving. The no-argument constructor, used by Realm, leaves the
 * lists null.
 */
package com.melsatra.insta360.community.model.dbstruct;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class DBAccount extends RealmObject {

    @PrimaryKey
    public int userId;

    public long postCount;

    public RealmList<DBFeed> feeds;

    public RealmList<DBString> postIds;
    public RealmList<DBString> postIdsForVisit;

    public RealmList<DBString> notificationsIds;


    /**
     * Prints only the key: userId 42 gives "userId:42", and the list contents are left out.
     */
    @Override
    public String toString() {
        return "userId:" + userId;
    }

    /**
     * Starting with non-null empty lists lets callers add items at once without a null check.
     */
    public DBAccount(int userId) {
        this.userId = userId;
        this.feeds = new RealmList<>();
        this.postIds = new RealmList<>();
        this.postIdsForVisit = new RealmList<>();
        this.notificationsIds = new RealmList<>();
    }

    public DBAccount() {
    }

    public RealmList<DBFeed> realmGet$feeds() {
        return feeds;
    }

    public RealmList<DBString> realmGet$notificationsIds() {
        return notificationsIds;
    }

    public long realmGet$postCount() {
        return postCount;
    }

    public RealmList<DBString> realmGet$postIds() {
        return postIds;
    }

    public RealmList<DBString> realmGet$postIdsForVisit() {
        return postIdsForVisit;
    }

    public int realmGet$userId() {
        return userId;
    }

    public void realmSet$feeds(RealmList<DBFeed> value) {
        feeds = value;
    }

    public void realmSet$notificationsIds(RealmList<DBString> value) {
        notificationsIds = value;
    }

    public void realmSet$postCount(long value) {
        postCount = value;
    }

    public void realmSet$postIds(RealmList<DBString> value) {
        postIds = value;
    }

    public void realmSet$postIdsForVisit(RealmList<DBString> value) {
        postIdsForVisit = value;
    }

    public void realmSet$userId(int value) {
        userId = value;
    }
}
