package io.realm;

/**
 * Pairs a camera serial string with its waterproof offset, also kept as a string.
 */
public interface DBCameraWaterproofInfoRealmProxyInterface {
    public String realmGet$serial();
    public void realmSet$serial(String value);
    public String realmGet$waterproofOffset();
    public void realmSet$waterproofOffset(String value);
}
