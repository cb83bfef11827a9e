/*
 * Realm accessor pairs for a sample media record: int id, duration and order_index, strings such
 * as type, thumb, origin, md5 and label, a long size, and the enabled and isValid flags.
 */
package io.realm;

public interface DBSampleRealmProxyInterface {
    public int realmGet$id();
    public void realmSet$id(int value);
    public String realmGet$type();
    public void realmSet$type(String value);
    public String realmGet$thumb();
    public void realmSet$thumb(String value);
    public String realmGet$origin();
    public void realmSet$origin(String value);
    public String realmGet$md5();
    public void realmSet$md5(String value);
    public int realmGet$duration();
    public void realmSet$duration(int value);
    public boolean realmGet$enabled();
    public void realmSet$enabled(boolean value);
    public String realmGet$label();
    public void realmSet$label(String value);
    public int realmGet$order_index();
    public void realmSet$order_index(int value);
    public String realmGet$language();
    public void realmSet$language(String value);
    public String realmGet$app();
    public void realmSet$app(String value);
    public long realmGet$size();
    public void realmSet$size(long value);
    /**
     * Creation time is held twice, as the string create_time and the long create_timestamp;
     * nothing here ties the two together, so a caller that sets one must set the other itself.
     */
    public String realmGet$create_time();
    public void realmSet$create_time(String value);
    public long realmGet$create_timestamp();
    public void realmSet$create_timestamp(long value);
    public boolean realmGet$isValid();
    public void realmSet$isValid(boolean value);
}
