/*
 * Realm-storable object wrapping one String, which also serves as its primary key, so each
 * distinct text can be stored once.
 */
package com.melsatra.insta360.community.model.dbstruct;

import io.realm.DBStringRealmProxyInterface;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.internal.RealmObjectProxy;

public class DBString extends RealmObject implements DBStringRealmProxyInterface {
    @PrimaryKey
    public String value;


    public DBString(String mString) {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        realmSet$value(mString);
    }

    /**
     * Starts with an empty value instead of null, so realmGet$value() returns a non-null String.
     */
    public DBString() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        realmSet$value("");
    }

    /**
     * Matches another DBString or a plain String that has the same text, so new
     * DBString("a").equals("a") is true. Any other type of object gives false.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj == null) {
            return false;
        }

        if (obj instanceof DBString) {
            return ((DBString)obj).realmGet$value().equals(realmGet$value());
        }

        if (obj instanceof String) {
            return obj.equals(realmGet$value());
        }

        return false;
    }

    @Override
    public String realmGet$value() {
        return value;
    }

    @Override
    public void realmSet$value(String value) {
        this.value = value;
    }
}
