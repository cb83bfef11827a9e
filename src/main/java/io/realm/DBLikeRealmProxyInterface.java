/*
 * Realm accessor pairs for a like entry made only of two long ids, categoryId and itemId.
 */
package io.realm;

public interface DBLikeRealmProxyInterface {
    public long realmGet$categoryId();
    public void realmSet$categoryId(long value);
    public long realmGet$itemId();
    public void realmSet$itemId(long value);
}
