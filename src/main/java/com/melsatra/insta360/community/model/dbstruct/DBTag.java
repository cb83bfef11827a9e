/*
 * Realm-persisted tag record filled from a network ApiTag. The constructor copies all nine ApiTag
 * values one to one into the matching fields, with no conversion and no null checks. The
 * realmGet$/realmSet$ pairs are the accessors that a Realm proxy subclass overrides for managed
 * copies.
 */
package com.melsatra.insta360.community.model.dbstruct;

import com.melsatra.insta360.community.model.network.result.struct.ApiTag;

import io.realm.DBTagRealmProxyInterface;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.internal.RealmObjectProxy;

public class DBTag extends RealmObject implements DBTagRealmProxyInterface {
    /**
     * Primary key taken from ApiTag.id, so each tag id maps to one row in a Realm.
     */
    @PrimaryKey
    public int id;
    public long createTime;
    public int user_count;
    public int initiator;
    public String location;
    public int post_count;
    public String value;
    /**
     * Boxed Integer, unlike the other numeric fields, so it can be null.
     */
    public Integer group;
    public String initiator_type;

    /**
     * apiTag must be non-null, because its fields are read directly. Field names are kept as they
     * are, so no renaming happens between the two classes.
     */
    public DBTag(ApiTag apiTag) {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        realmSet$id(apiTag.id);
        realmSet$createTime(apiTag.createTime);
        realmSet$user_count(apiTag.user_count);
        realmSet$initiator(apiTag.initiator);
        realmSet$location(apiTag.location);
        realmSet$post_count(apiTag.post_count);
        realmSet$value(apiTag.value);
        realmSet$group(apiTag.group);
        realmSet$initiator_type(apiTag.initiator_type);
    }

    /**
     * No-argument constructor that Realm needs. The id stays 0 and every reference stays null
     * until set.
     */
    public DBTag() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    @Override
    public long realmGet$createTime() {
        return createTime;
    }

    /**
     * May return null, so callers should check it before unboxing it to int.
     */
    @Override
    public Integer realmGet$group() {
        return group;
    }

    @Override
    public int realmGet$id() {
        return id;
    }

    @Override
    public int realmGet$initiator() {
        return initiator;
    }

    @Override
    public String realmGet$initiator_type() {
        return initiator_type;
    }

    @Override
    public String realmGet$location() {
        return location;
    }

    @Override
    public int realmGet$post_count() {
        return post_count;
    }

    @Override
    public int realmGet$user_count() {
        return user_count;
    }

    @Override
    public String realmGet$value() {
        return value;
    }

    @Override
    public void realmSet$createTime(long createTime) {
        this.createTime = createTime;
    }

    /**
     * Accepts null, which realmGet$group then returns unchanged.
     */
    @Override
    public void realmSet$group(Integer group) {
        this.group = group;
    }

    @Override
    public void realmSet$id(int id) {
        this.id = id;
    }

    @Override
    public void realmSet$initiator(int initiator) {
        this.initiator = initiator;
    }

    @Override
    public void realmSet$initiator_type(String initiator_type) {
        this.initiator_type = initiator_type;
    }

    @Override
    public void realmSet$location(String location) {
        this.location = location;
    }

    @Override
    public void realmSet$post_count(int post_count) {
        this.post_count = post_count;
    }

    @Override
    public void realmSet$user_count(int user_count) {
        this.user_count = user_count;
    }

    /**
     * value is a plain column here, not the key, so two tags with the same value but different ids
     * can both be stored.
     */
    @Override
    public void realmSet$value(String value) {
        this.value = value;
    }
}
