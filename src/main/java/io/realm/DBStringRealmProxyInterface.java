package io.realm;

/**
 * A single string value, which is also the row's primary key.
 */
public interface DBStringRealmProxyInterface {
    public String realmGet$value();
    public void realmSet$value(String value);
}
