/*
 * Declares a Realm library module that includes all this library's model classes.
 */
package com.melsatra.insta360.tutorial.db;

import io.realm.annotations.RealmModule;

@RealmModule(allClasses = true, library = true)
public class TutorialRealmLibraryModule {
}
