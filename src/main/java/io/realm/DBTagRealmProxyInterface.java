package io.realm;

/**
 * Accessors for a stored tag. group is a boxed Integer so that a missing group stays null.
 */
public interface DBTagRealmProxyInterface {
    public int realmGet$id();
    public void realmSet$id(int value);
    public long realmGet$createTime();
    public void realmSet$createTime(long value);
    public int realmGet$user_count();
    public void realmSet$user_count(int value);
    public int realmGet$initiator();
    public void realmSet$initiator(int value);
    public String realmGet$location();
    public void realmSet$location(String value);
    public int realmGet$post_count();
    public void realmSet$post_count(int value);
    public String realmGet$value();
    public void realmSet$value(String value);
    public Integer realmGet$group();
    public void realmSet$group(Integer value);
    public String realmGet$initiator_type();
    public void realmSet$initiator_type(String value);
}
