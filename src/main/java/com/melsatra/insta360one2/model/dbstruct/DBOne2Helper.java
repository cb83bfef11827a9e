/*
 * Static helpers that read and write sample, waterproof-offset and activation records through
 * Realm. The sample and waterproof methods work on a Realm the caller passes in. The activation
 * methods open their own instance of activation.realm through getActivationRealmInstance. Each
 * public method does its Realm work inside a transaction within a try block. On an exception it
 * cancels the transaction if one is still open and prints the stack trace instead of rethrowing,
 * so the caller sees no change, a null result or an empty result.
 */
package com.melsatra.insta360one2.model.dbstruct;

import com.melsatra.insta360.frameworks.log.Logger;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmList;
import io.realm.RealmResults;

public class DBOne2Helper {

    private static final Logger sLogger = Logger.getLogger(DBOne2Helper.class);

    /**
     * Finds the sample by its primary key id and sets its isValid flag. An unknown id commits an
     * empty transaction and changes nothing.
     */
    public static void setDBSampleValid(Realm one2Realm, int sampleId, boolean isValid) {
        try {
            one2Realm.beginTransaction();

            DBSample sample = one2Realm.where(DBSample.class).equalTo("id", sampleId).findFirst();
            if (null != sample) {
                sample.realmSet$isValid(isValid);
            }

            one2Realm.commitTransaction();
        } catch (Exception e) {
            // cancelTransaction is valid only while a transaction is open; the check covers
            // failures thrown by beginTransaction itself or after a successful commit.
            if (one2Realm.isInTransaction()) {
                one2Realm.cancelTransaction();
            }
            e.printStackTrace();
        }
    }

    /**
     * Deletes the sample with the given id if it exists; a missing id is not treated as an error.
     */
    public static void removeDBSample(Realm one2Realm, int sampleId) {
        try {
            one2Realm.beginTransaction();

            DBSample sample = one2Realm.where(DBSample.class).equalTo("id", sampleId).findFirst();
            if (null != sample) {
                sample.deleteFromRealm();
            }

            one2Realm.commitTransaction();
        } catch (Exception e) {
            if (one2Realm.isInTransaction()) {
                one2Realm.cancelTransaction();
            }
            e.printStackTrace();
        }
    }

    /**
     * Upserts each incoming sample by id. A stored row has its fields overwritten from the
     * incoming object but keeps its own isValid flag, while a new id is copied in whole, including
     * the incoming isValid. All rows share one transaction, so an exception partway through rolls
     * back the whole batch.
     */
    public static void addDBSamples(Realm one2Realm, RealmList<DBSample> sampleList) {
        try {
            one2Realm.beginTransaction();

            for (DBSample sample : sampleList) {
                DBSample sampleRef = one2Realm.where(DBSample.class).equalTo("id", sample.realmGet$id()).findFirst();
                if (null != sampleRef) {
                    sampleRef.realmSet$size(sample.realmGet$size());
                    sampleRef.realmSet$duration(sample.realmGet$duration());
                    sampleRef.realmSet$app(sample.realmGet$app());
                    sampleRef.realmSet$type(sample.realmGet$type());
                    sampleRef.realmSet$origin(sample.realmGet$origin());
                    sampleRef.realmSet$thumb(sample.realmGet$thumb());
                    sampleRef.realmSet$create_timestamp(sample.realmGet$create_timestamp());
                    sampleRef.realmSet$create_time(sample.realmGet$create_time());
                    sampleRef.realmSet$size(sample.realmGet$size());
                    sampleRef.realmSet$language(sample.realmGet$language());
                    sampleRef.realmSet$label(sample.realmGet$label());
                    sampleRef.realmSet$order_index(sample.realmGet$order_index());
                    sampleRef.realmSet$enabled(sample.realmGet$enabled());
                    sampleRef.realmSet$md5(sample.realmGet$md5());

                    one2Realm.copyToRealmOrUpdate(sampleRef);
                } else {
                    one2Realm.copyToRealmOrUpdate(sample);
                }
            }

            one2Realm.commitTransaction();
        } catch (Exception e) {
            if (one2Realm.isInTransaction()) {
                one2Realm.cancelTransaction();
            }
            e.printStackTrace();
        }
    }

    /**
     * Returns every stored sample in a new, unmanaged RealmList. Its elements are the managed
     * objects from the query, so they stay tied to the given Realm. The list comes back empty if
     * the query fails.
     */
    public static RealmList<DBSample> queryDBSamples(Realm one2Realm) {
        RealmList<DBSample> resultList = new RealmList<>();
        try {
            one2Realm.beginTransaction();

            RealmResults<DBSample> sampleList = one2Realm.where(DBSample.class).findAll();
            if (null != sampleList) {
                resultList.addAll(sampleList);
            }

            one2Realm.commitTransaction();
        } catch (Exception e) {
            if (one2Realm.isInTransaction()) {
                one2Realm.cancelTransaction();
            }
            e.printStackTrace();
        }

        return resultList;
    }

    /**
     * Returns the stored offset string for the serial, or null when no record exists or the read
     * fails.
     */
    public static String queryDBCameraWaterproofInfo(Realm one2Realm, String serial) {
        String waterproofOffset = null;
        try {
            one2Realm.beginTransaction();
            DBCameraWaterproofInfo waterproofInfo = one2Realm.where(DBCameraWaterproofInfo.class)
                    .equalTo("serial", serial).findFirst();
            if (null != waterproofInfo) {
                waterproofOffset = waterproofInfo.realmGet$waterproofOffset();
            }
            one2Realm.commitTransaction();
        } catch (Exception e) {
            if (one2Realm.isInTransaction()) {
                one2Realm.cancelTransaction();
            }
            e.printStackTrace();
        }

        return waterproofOffset;
    }

    /**
     * Upserts the offset for a serial. An existing managed record is updated in place; otherwise a
     * new unmanaged record is built and copied in under its serial primary key.
     */
    public static void addDBCameraWaterproofInfo(Realm one2Realm, String serial, String waterproofOffset) {
        try {
            one2Realm.beginTransaction();
            DBCameraWaterproofInfo waterproofInfo = one2Realm.where(DBCameraWaterproofInfo.class)
                    .equalTo("serial", serial).findFirst();
            if (null == waterproofInfo) {
                waterproofInfo = new DBCameraWaterproofInfo(serial);
            }
            waterproofInfo.realmSet$waterproofOffset(waterproofOffset);
            one2Realm.copyToRealmOrUpdate(waterproofInfo);
            one2Realm.commitTransaction();
        } catch (Exception e) {
            if (one2Realm.isInTransaction()) {
                one2Realm.cancelTransaction();
            }
            e.printStackTrace();
        }
    }

    /**
     * Builds an unmanaged record and upserts it by serial into the activation Realm. Calling again
     * with the same serial replaces the earlier time and flag. The Realm is closed in the finally
     * block whether or not the write succeeds.
     */
    public static void addDBCameraActivationInfo(String serial, long activationTime, boolean isIllegal) {
        DBCameraActivationInfo DBCameraActivationInfo = new DBCameraActivationInfo();
        DBCameraActivationInfo.realmSet$serial(serial);
        DBCameraActivationInfo.realmSet$activationTime(activationTime);
        DBCameraActivationInfo.realmSet$isIllegal(isIllegal);

        // Opened before the try block, so a failure to open the Realm reaches the caller instead
        // of being logged here.
        Realm one2Realm = getActivationRealmInstance();

        try {
            one2Realm.beginTransaction();
            one2Realm.copyToRealmOrUpdate(DBCameraActivationInfo);
            one2Realm.commitTransaction();
        } catch (Exception e) {
            if (one2Realm.isInTransaction()) {
                one2Realm.cancelTransaction();
            }
            sLogger.e("add DBCameraActivationInfo Exception!");
            e.printStackTrace();
        } finally {
            one2Realm.close();
        }

    }

    /**
     * Looks up the activation record for a serial in the activation Realm. Returns null when no
     * record exists or the read fails.
     */
    public static DBCameraActivationInfo queryDBCameraActivationInfo(String serial) {
        DBCameraActivationInfo res = null;
        Realm one2Realm = getActivationRealmInstance();

        try {
            one2Realm.beginTransaction();

            res = one2Realm.where(DBCameraActivationInfo.class).equalTo("serial", serial).findFirst();

            one2Realm.commitTransaction();
        } catch (Exception e) {
            if (one2Realm.isInTransaction()) {
                one2Realm.cancelTransaction();
            }
            sLogger.e("query DBCameraActivationInfo Exception!");
            e.printStackTrace();
        }

        return res;
    }

    /**
     * Configures the separate activation.realm file with the classes declared by
     * One2RealmLibraryModule. When the schema changes, the file and its stored activation records
     * are deleted instead of migrated. Each call opens a reference-counted instance that the
     * caller is expected to close.
     */
    private static Realm getActivationRealmInstance() {
        RealmConfiguration config = new RealmConfiguration.Builder()
                .name("activation.realm")
                .modules(new One2RealmLibraryModule())
                .deleteRealmIfMigrationNeeded()
                .build();
        return Realm.getInstance(config);
    }
}
