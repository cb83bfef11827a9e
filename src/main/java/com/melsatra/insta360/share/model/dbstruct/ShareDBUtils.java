/*
 * Lazily opens one Realm named share.realm, limited to the share module's classes, and caches it
 * so later calls return the same instance.
 */
package com.melsatra.insta360.share.model.dbstruct;

import io.realm.Realm;
import io.realm.RealmConfiguration;

public class ShareDBUtils {

    private static Realm sRealm;

    public static Realm getRealmInstance() {
        if (sRealm == null) {
            // A schema change deletes the stored share data instead of migrating it.
            RealmConfiguration realmConfiguration = new RealmConfiguration
                    .Builder()
                    .name("share.realm")
                    .modules(new ShareRealmLibraryModule())
                    .deleteRealmIfMigrationNeeded()
                    .build();
            sRealm = Realm.getInstance(realmConfiguration);
        }
        return sRealm;
    }

}
