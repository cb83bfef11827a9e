/*
 * Wraps Realm writes and reads of DBShareInfo records keyed by file MD5. Each call runs in its own
 * transaction, and a failure cancels that transaction so the Realm is not left inside an open
 * transaction.
 */
package com.melsatra.insta360.share.model.dbstruct;

import io.realm.Realm;

public class DBShareHelper {

    public static DBShareInfo dbAddShareInfo(Realm realm, String fileMd5) {
        DBShareInfo shareInfo = new DBShareInfo();
        shareInfo.realmSet$fileMd5(fileMd5);
        try {
            realm.beginTransaction();
            // copyToRealmOrUpdate returns the managed copy; if the transaction fails, the method
            // returns the unmanaged object built above instead.
            shareInfo = realm.copyToRealmOrUpdate(shareInfo);
            realm.commitTransaction();
        } catch (Exception e) {
            if (realm.isInTransaction()) {
                realm.cancelTransaction();
            }
            e.printStackTrace();
        }
        return shareInfo;
    }

    public static DBShareInfo dbQueryShareInfo(Realm realm, String fileMd5) {
        DBShareInfo shareInfo = null;
        try {
            realm.beginTransaction();
            // findFirst yields null when no record has this fileMd5, and null is also returned
            // when the query throws.
            shareInfo = realm.where(DBShareInfo.class).equalTo("fileMd5", fileMd5).findFirst();
            realm.commitTransaction();
        } catch (Exception e) {
            if (realm.isInTransaction()) {
                realm.cancelTransaction();
            }
            e.printStackTrace();
        }
        return shareInfo;
    }

}
