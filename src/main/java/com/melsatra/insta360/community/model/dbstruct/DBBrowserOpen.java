/*
 * Realm-persisted holder for a single URL copied from an ApiBrowserOpen, used as the detail of a
 * browser_open banner. The url itself is the primary key, so two objects with the same URL map to
 * the same stored row.
 */
package com.melsatra.insta360.community.model.dbstruct;

import com.melsatra.insta360.community.model.network.result.struct.ApiBrowserOpen;

import io.realm.DBBrowserOpenRealmProxyInterface;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class DBBrowserOpen extends RealmObject implements DBBrowserOpenRealmProxyInterface {
    @PrimaryKey
    public String url;

    public DBBrowserOpen() {
    }

    public DBBrowserOpen(ApiBrowserOpen apiBrowserOpen) {
        this.url = apiBrowserOpen.url;
    }

    @Override
    public String realmGet$url() {
        return url;
    }

    @Override
    public void realmSet$url(String value) {
        url = value;
    }
}
