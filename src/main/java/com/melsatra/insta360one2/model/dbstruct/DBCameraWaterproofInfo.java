/*
 * Realm record that maps a camera serial, its primary key, to a waterproof offset kept as a
 * string. DBOne2Helper looks it up by serial and upserts it.
 */
package com.melsatra.insta360one2.model.dbstruct;

import io.realm.DBCameraWaterproofInfoRealmProxyInterface;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.internal.RealmObjectProxy;

public class DBCameraWaterproofInfo extends RealmObject implements DBCameraWaterproofInfoRealmProxyInterface {

    @PrimaryKey
    public String serial;
    public String waterproofOffset;

    public DBCameraWaterproofInfo() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    /**
     * Sets the serial through the accessor rather than the field, so a proxy instance would store
     * it in its row. addDBCameraWaterproofInfo uses this constructor for serials that have no
     * stored record yet.
     */
    public DBCameraWaterproofInfo(String serial) {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        realmSet$serial(serial);
    }

    @Override
    public String realmGet$serial() {
        return serial;
    }

    @Override
    public String realmGet$waterproofOffset() {
        return waterproofOffset;
    }

    @Override
    public void realmSet$serial(String value) {
        serial = value;
    }

    @Override
    public void realmSet$waterproofOffset(String value) {
        waterproofOffset = value;
    }
}
