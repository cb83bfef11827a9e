/*
 * Stands in for Realm Java's io.realm.internal.RealmObjectProxy (Realm can't run here). Realm's
 * generated subclasses implement it; this replacement stores the model objects themselves, so no
 * class implements it and the models' "instanceof RealmObjectProxy" branches never run.
 */
package io.realm.internal;

public interface RealmObjectProxy {

    void realm$injectObjectContext();
}
