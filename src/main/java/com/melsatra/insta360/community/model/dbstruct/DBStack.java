package com.melsatra.insta360.community.model.dbstruct;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * The one row of lists shared by all users (search history, hot and new post ids, and the posts
 * visited while logged out). Every new object carries the default id, so copyToRealmOrUpdate
 * always writes that single row.
 */
public class DBStack extends RealmObject {

    @PrimaryKey
    public String id;

    public RealmList<DBString> history;
    public RealmList<DBString> hots;
    public RealmList<DBString> news;
    public RealmList<DBString> postIdsForVisit;

    public DBStack() {
        this.id = "DBSTACK_DEFAULT_ID";
        this.history = new RealmList<>();
        this.hots = new RealmList<>();
        this.news = new RealmList<>();
        this.postIdsForVisit = new RealmList<>();
    }

    public RealmList<DBString> realmGet$history() {
        return history;
    }

    public RealmList<DBString> realmGet$hots() {
        return hots;
    }

    public RealmList<DBString> realmGet$news() {
        return news;
    }

    public RealmList<DBString> realmGet$postIdsForVisit() {
        return postIdsForVisit;
    }
}
