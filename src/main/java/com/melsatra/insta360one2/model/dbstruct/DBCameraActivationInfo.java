/*
 * Realm record keyed by camera serial that stores an activation time and an isIllegal flag.
 * DBOne2Helper writes and reads these records in the separate activation.realm file. The fields
 * are reached through realmGet$/realmSet$ accessors so that Realm's proxy subclass can route reads
 * and writes on managed instances to the stored row.
 */
package com.melsatra.insta360one2.model.dbstruct;

import io.realm.DBCameraActivationInfoRealmProxyInterface;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.internal.RealmObjectProxy;

public class DBCameraActivationInfo extends RealmObject implements DBCameraActivationInfoRealmProxyInterface {

    /**
     * Primary key, so copyToRealmOrUpdate in addDBCameraActivationInfo replaces any stored record
     * with the same serial.
     */
    @PrimaryKey
    public String serial;
    public long activationTime;
    public boolean isIllegal;

    /**
     * The instanceof check is true only inside Realm's proxy subclass, which needs its object
     * context injected; plain unmanaged instances skip it.
     */
    public DBCameraActivationInfo() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    @Override
    public long realmGet$activationTime() {
        return activationTime;
    }

    @Override
    public boolean realmGet$isIllegal() {
        return isIllegal;
    }

    @Override
    public String realmGet$serial() {
        return serial;
    }

    @Override
    public void realmSet$activationTime(long value) {
        activationTime = value;
    }

    @Override
    public void realmSet$isIllegal(boolean value) {
        isIllegal = value;
    }

    @Override
    public void realmSet$serial(String value) {
        serial = value;
    }
}
