/*
 * Realm accessor pairs for a camera activation record: a serial string, a long activationTime and
 * a boolean isIllegal.
 */
package io.realm;

public interface DBCameraActivationInfoRealmProxyInterface {
    public String realmGet$serial();
    public void realmSet$serial(String value);
    public long realmGet$activationTime();
    public void realmSet$activationTime(long value);
    public boolean realmGet$isIllegal();
    public void realmSet$isIllegal(boolean value);
}
