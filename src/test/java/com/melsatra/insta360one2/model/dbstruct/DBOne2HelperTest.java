/*
 * Robolectric tests for DBOne2Helper's Realm storage. Camera activation records are saved and
 * overwritten by serial, with lookups of unknown serials returning null. Sample lists are stored
 * by id into a Realm, and a later list updates rows but keeps each row's validity flag. Samples
 * are removed by id.
 */
package com.melsatra.insta360one2.model.dbstruct;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DBOne2HelperTest {

    @Before
    public void setUp() {
        // Realm needs init with a context before any Realm is opened, so it runs before each test.
        Realm.init(RuntimeEnvironment.getApplication());
    }

    @Test
    public void activationRecordIsSavedReadBackAndAnIllegalSerialStaysFlagged() {
        // Saving again under the same serial overwrites that row instead of adding a second one.
        DBOne2Helper.addDBCameraActivationInfo("IXE1234567", 1546300800000L, false);
        DBCameraActivationInfo info = DBOne2Helper.queryDBCameraActivationInfo("IXE1234567");
        assertEquals(1546300800000L, info.realmGet$activationTime());
        assertFalse(info.realmGet$isIllegal());

        // The server refuses the serial (3003): the same row is overwritten and flagged.
        DBOne2Helper.addDBCameraActivationInfo("IXE1234567", 0, true);
        info = DBOne2Helper.queryDBCameraActivationInfo("IXE1234567");
        assertTrue(info.realmGet$isIllegal());
        assertEquals(0, info.realmGet$activationTime());
        // A serial that was never saved returns null rather than an empty record.
        assertNull(DBOne2Helper.queryDBCameraActivationInfo("IXE7654321"));
    }

    @Test
    public void samplesAreStoredMarkedInvalidAndDeleted() {
        // The album Realm holds only One2RealmLibraryModule's classes and is deleted and rebuilt
        // if its schema needs migrating.
        Realm albumRealm = Realm.getInstance(new RealmConfiguration.Builder()
                .name("album.realm")
                .modules(new One2RealmLibraryModule())
                .deleteRealmIfMigrationNeeded()
                .build());
        RealmList<DBSample> samples = new RealmList<>();
        samples.add(sample(1, "a.insp"));
        samples.add(sample(2, "b.insv"));
        DBOne2Helper.addDBSamples(albumRealm, samples);

        // Only sample 1 is marked invalid; sample 2 stays valid.
        DBOne2Helper.setDBSampleValid(albumRealm, 1, false);
        // A refreshed list updates the stored fields but keeps the sample marked invalid.
        RealmList<DBSample> refreshed = new RealmList<>();
        refreshed.add(sample(1, "a2.insp"));
        // Sample 1 is saved again with a new origin and validity true, but it must stay invalid.
        DBOne2Helper.addDBSamples(albumRealm, refreshed);

        RealmList<DBSample> stored = DBOne2Helper.queryDBSamples(albumRealm);
        assertEquals(2, stored.size());
        // Row 0 is sample 1 and row 1 is sample 2, as they were first added.
        assertEquals("a2.insp", stored.get(0).realmGet$origin());
        assertFalse(stored.get(0).realmGet$isValid());
        assertTrue(stored.get(1).realmGet$isValid());

        // Removing id 2 leaves one row.
        DBOne2Helper.removeDBSample(albumRealm, 2);
        assertEquals(1, DBOne2Helper.queryDBSamples(albumRealm).size());
    }

    /**
     * Builds an unmanaged sample that is valid by default, so any later invalid flag can only come
     * from the helper.
     */
    private static DBSample sample(int id, String origin) {
        DBSample sample = new DBSample();
        sample.realmSet$id(id);
        sample.realmSet$origin(origin);
        sample.realmSet$isValid(true);
        return sample;
    }
}
