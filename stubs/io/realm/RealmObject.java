/*
 * Stands in for Realm Java's io.realm.RealmObject (Realm can't run here). An object is managed
 * once a store holds it: the objects a query returns are the stored ones, so writing their
 * fields writes the store.
 */
package io.realm;

public abstract class RealmObject implements RealmModel {

    transient RealmStore mStore;

    public final void deleteFromRealm() {
        if (mStore == null) {
            throw new IllegalArgumentException("Object not managed by Realm, so it cannot be removed.");
        }
        mStore.delete(this);
    }
}
