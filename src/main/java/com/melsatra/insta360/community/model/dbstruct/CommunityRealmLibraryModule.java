package com.melsatra.insta360.community.model.dbstruct;

import io.realm.annotations.RealmModule;

/**
 * Library module covering every Realm class in this package; community.realm's schema comes from
 * it.
 */
@RealmModule(allClasses = true, library = true)
public class CommunityRealmLibraryModule {
}
