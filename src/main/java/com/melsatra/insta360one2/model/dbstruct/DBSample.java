/*
 * Realm record for one sample, keyed by an integer id. It is built from an ApiSample together with
 * a local isValid flag. DBOne2Helper stores these records with addDBSamples, lists them with
 * queryDBSamples, toggles isValid with setDBSampleValid and deletes them with removeDBSample. All
 * fields except isValid copy ApiSample's values. isValid is passed to the constructor, and for
 * existing rows it is changed through setDBSampleValid.
 */
package com.melsatra.insta360one2.model.dbstruct;

import com.melsatra.insta360one2.request.struct.ApiSample;

import io.realm.DBSampleRealmProxyInterface;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.internal.RealmObjectProxy;

public class DBSample extends RealmObject implements DBSampleRealmProxyInterface {

    /**
     * Primary key. addDBSamples matches incoming samples on this id, and copyToRealmOrUpdate
     * replaces any stored row with the same id.
     */
    @PrimaryKey
    public int id;
    public String app;
    public String create_time;
    public long create_timestamp;
    public String thumb;
    public String origin;
    public String type;
    public int duration;
    public long size;
    public String language;
    public String label;
    public int order_index;
    public boolean enabled;
    public String md5;

    /**
     * Not taken from ApiSample. When addDBSamples updates an existing id it leaves this stored
     * value untouched.
     */
    public boolean isValid;

    /**
     * Realm needs a public no-argument constructor to create records. The instanceof branch runs
     * only in Realm's proxy subclass, which needs its object context injected.
     */
    public DBSample() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    /**
     * Copies each ApiSample field through the realmSet$ accessors, so on a proxy the values go to
     * the stored row rather than to the plain fields. The sample must not be null, since its
     * getters are called directly.
     */
    public DBSample(ApiSample sample, boolean isValid) {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        realmSet$id(sample.getId());
        realmSet$app(sample.getApp());
        realmSet$create_time(sample.getCreate_time());
        realmSet$create_timestamp(sample.getCreate_timestamp());
        realmSet$thumb(sample.getThumb());
        realmSet$origin(sample.getOrigin());
        realmSet$type(sample.getType());
        realmSet$duration(sample.getDuration());
        realmSet$size(sample.getSize());
        realmSet$language(sample.getLanguage());
        realmSet$label(sample.getLabel());
        realmSet$order_index(sample.getOrder_index());
        realmSet$enabled(sample.isEnabled());
        realmSet$md5(sample.getMd5());
        realmSet$isValid(isValid);
    }

    /**
     * The getters and setters below are plain field access in this class; Realm's proxy subclass
     * overrides them to read and write the managed row.
     */
    @Override
    public String realmGet$app() {
        return app;
    }

    @Override
    public String realmGet$create_time() {
        return create_time;
    }

    @Override
    public long realmGet$create_timestamp() {
        return create_timestamp;
    }

    @Override
    public int realmGet$duration() {
        return duration;
    }

    @Override
    public boolean realmGet$enabled() {
        return enabled;
    }

    @Override
    public int realmGet$id() {
        return id;
    }

    @Override
    public boolean realmGet$isValid() {
        return isValid;
    }

    @Override
    public String realmGet$label() {
        return label;
    }

    @Override
    public String realmGet$language() {
        return language;
    }

    @Override
    public String realmGet$md5() {
        return md5;
    }

    @Override
    public int realmGet$order_index() {
        return order_index;
    }

    @Override
    public String realmGet$origin() {
        return origin;
    }

    @Override
    public long realmGet$size() {
        return size;
    }

    @Override
    public String realmGet$thumb() {
        return thumb;
    }

    @Override
    public String realmGet$type() {
        return type;
    }

    @Override
    public void realmSet$app(String value) {
        app = value;
    }

    @Override
    public void realmSet$create_time(String value) {
        create_time = value;
    }

    @Override
    public void realmSet$create_timestamp(long value) {
        create_timestamp = value;
    }

    @Override
    public void realmSet$duration(int value) {
        duration = value;
    }

    @Override
    public void realmSet$enabled(boolean value) {
        enabled = value;
    }

    @Override
    public void realmSet$id(int value) {
        id = value;
    }

    @Override
    public void realmSet$isValid(boolean value) {
        isValid = value;
    }

    @Override
    public void realmSet$label(String value) {
        label = value;
    }

    @Override
    public void realmSet$language(String value) {
        language = value;
    }

    @Override
    public void realmSet$md5(String value) {
        md5 = value;
    }

    @Override
    public void realmSet$order_index(int value) {
        order_index = value;
    }

    @Override
    public void realmSet$origin(String value) {
        origin = value;
    }

    @Override
    public void realmSet$size(long value) {
        size = value;
    }

    @Override
    public void realmSet$thumb(String value) {
        thumb = value;
    }

    @Override
    public void realmSet$type(String value) {
        type = value;
    }
}
