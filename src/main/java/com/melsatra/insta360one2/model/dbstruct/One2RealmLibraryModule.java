/*
 * Realm library module that declares this library's RealmObject classes for use in configurations.
 */
package com.melsatra.insta360one2.model.dbstruct;

import io.realm.annotations.RealmModule;

@RealmModule(allClasses = true, library = true)
public class One2RealmLibraryModule {
}
