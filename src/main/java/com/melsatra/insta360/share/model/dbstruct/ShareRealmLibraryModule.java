package com.melsatra.insta360.share.model.dbstruct;

import io.realm.annotations.RealmModule;

/**
 * Library module covering every Realm class in this package; share.realm's schema comes from it.
 */
@RealmModule(allClasses = true, library = true)
public class ShareRealmLibraryModule {
}
