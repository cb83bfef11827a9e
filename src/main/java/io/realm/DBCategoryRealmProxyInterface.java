/*
 * Realm accessor pairs for a category with a long id, a name, and two long time fields, modifyTime
 * and lastModifyTime, that are stored independently.
 */
package io.realm;

public interface DBCategoryRealmProxyInterface {
    public long realmGet$id();
    public void realmSet$id(long value);
    public String realmGet$name();
    public void realmSet$name(String value);
    public long realmGet$modifyTime();
    public void realmSet$modifyTime(long value);
    public long realmGet$lastModifyTime();
    public void realmSet$lastModifyTime(long value);
}
