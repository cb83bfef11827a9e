/*
 * Getter and setter pairs in Realm's realmGet$/realmSet$ accessor form for an accessory record,
 * one pair per persisted field: an int id, a long createTime and eight strings.
 */
package io.realm;

public interface DBAccessoryRealmProxyInterface {
    public int realmGet$id();
    public void realmSet$id(int value);
    public String realmGet$name();
    public void realmSet$name(String value);
    public String realmGet$language();
    public void realmSet$language(String value);
    public String realmGet$app();
    public void realmSet$app(String value);
    public String realmGet$data();
    public void realmSet$data(String value);
    public String realmGet$version();
    public void realmSet$version(String value);
    public String realmGet$icon();
    public void realmSet$icon(String value);
    public String realmGet$postId();
    public void realmSet$postId(String value);
    public String realmGet$handleType();
    public void realmSet$handleType(String value);
    public long realmGet$createTime();
    public void realmSet$createTime(long value);
}
