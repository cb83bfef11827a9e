/*
 * Realm accessor pairs for a compact user record with userId, userName, avatarUrl, type,
 * isOfficial, followState, fbPage and description, most of whose names also appear in
 * DBUserInfoRealmProxyInterface.
 */
package io.realm;

public interface DBUserRealmProxyInterface {
    public int realmGet$userId();
    public void realmSet$userId(int value);
    public String realmGet$userName();
    public void realmSet$userName(String value);
    public String realmGet$avatarUrl();
    public void realmSet$avatarUrl(String value);
    public String realmGet$type();
    public void realmSet$type(String value);
    public boolean realmGet$isOfficial();
    public void realmSet$isOfficial(boolean value);
    public int realmGet$followState();
    public void realmSet$followState(int value);
    public String realmGet$fbPage();
    public void realmSet$fbPage(String value);
    public String realmGet$description();
    public void realmSet$description(String value);
}
