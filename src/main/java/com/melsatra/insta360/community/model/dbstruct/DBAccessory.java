/*
 * Realm-persisted record of one accessory entry, built from an ApiAccessory network result by
 * copying every field one-to-one. Realm needs the no-argument constructor to create instances. The
 * copying constructor turns API data into a database object. The realmGet$ and realmSet$ pairs
 * implement DBAccessoryRealmProxyInterface, and on this class each one just reads or writes its
 * matching public field.
 */
package com.melsatra.insta360.community.model.dbstruct;

import com.melsatra.insta360.community.model.network.result.struct.ApiAccessory;

import io.realm.DBAccessoryRealmProxyInterface;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class DBAccessory extends RealmObject implements DBAccessoryRealmProxyInterface {

    /**
     * Primary key, so only one stored DBAccessory can exist per id. Storing a second object with
     * an existing id is either rejected or, with an update-style insert, overwrites that row.
     */
    @PrimaryKey
    public int id;

    public String app;
    public String postId;
    public String version;
    public String handleType;
    public String data;
    /**
     * Copied unchanged from the API value, with no unit conversion here.
     */
    public long createTime;

    public String name;
    public String icon;
    public String language;

    public DBAccessory() {
    }

    /**
     * apiAccessory must be non-null. Its id, strings and createTime are copied straight across,
     * and any null strings in it stay null here.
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

    @Override
    public String realmGet$app() {
        return app;
    }

    @Override
    public long realmGet$createTime() {
        return createTime;
    }

    @Override
    public String realmGet$data() {
        return data;
    }

    @Override
    public String realmGet$handleType() {
        return handleType;
    }

    @Override
    public String realmGet$icon() {
        return icon;
    }

    @Override
    public int realmGet$id() {
        return id;
    }

    @Override
    public String realmGet$language() {
        return language;
    }

    @Override
    public String realmGet$name() {
        return name;
    }

    @Override
    public String realmGet$postId() {
        return postId;
    }

    @Override
    public String realmGet$version() {
        return version;
    }

    @Override
    public void realmSet$app(String value) {
        app = value;
    }

    @Override
    public void realmSet$createTime(long value) {
        createTime = value;
    }

    @Override
    public void realmSet$data(String value) {
        data = value;
    }

    @Override
    public void realmSet$handleType(String value) {
        handleType = value;
    }

    @Override
    public void realmSet$icon(String value) {
        icon = value;
    }

    @Override
    public void realmSet$id(int value) {
        id = value;
    }

    @Override
    public void realmSet$language(String value) {
        language = value;
    }

    @Override
    public void realmSet$name(String value) {
        name = value;
    }

    @Override
    public void realmSet$postId(String value) {
        postId = value;
    }

    @Override
    public void realmSet$version(String value) {
        version = value;
    }
}
