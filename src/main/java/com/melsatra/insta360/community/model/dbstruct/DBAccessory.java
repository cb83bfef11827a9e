package com.melsatra.insta360.community.model.dbstruct;

import com.melsatra.insta360.community.model.network.result.struct.ApiAccessory;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * Realm copy of an ApiAccessory, keyed by the server id, so a second accessory with the same id
 * maps to the same stored row.
 */
public class DBAccessory extends RealmObject {

    @PrimaryKey
    public int id;

    public String app;
    public String postId;
    public String version;
    public String handleType;
    public String data;
    public long createTime;

    public String name;
    public String icon;
    public String language;

    /**
     * Realm needs a public no-argument constructor to create managed instances.
     */
    public DBAccessory() {
    }

    /**
     * Copies every field one to one; a null apiAccessory throws NullPointerException.
     */
    public DBAccessory(ApiAccessory apiAccessory) {
        this.id = apiAccessory.id;
        this.app = apiAccessory.app;
        this.postId = apiAccessory.postId;
        this.handleType = apiAccessory.handleType;
        this.data = apiAccessory.data;
        this.createTime = apiAccessory.createTime;
        this.name = apiAccessory.name;
        this.icon = apiAccessory.icon;
        this.language = apiAccessory.language;
        this.version = apiAccessory.version;
    }
}
