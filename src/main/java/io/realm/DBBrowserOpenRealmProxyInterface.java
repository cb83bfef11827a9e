/*
 * Realm accessor pair for a record whose only field is the url string.
 */
package io.realm;

public interface DBBrowserOpenRealmProxyInterface {
    public String realmGet$url();
    public void realmSet$url(String value);
}
