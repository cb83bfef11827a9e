/*
 * Stands in for Realm Java's io.realm.RealmModel (Realm can't run here): the mark of a class that
 * can be stored.
 */
package io.realm;

public interface RealmModel {
}
