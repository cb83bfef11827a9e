/*
 * Stand-in for the target description of Realtek's DFU SDK (not served): the connected remote's address and
 * the version of the application image it runs.
 */
package com.realsil.sdk.dfu.model;

public class OtaDeviceInfo {

    private final String mAddress;
    private final int mAppVersion;

    public OtaDeviceInfo(String address, int appVersion) {
        mAddress = address;
        mAppVersion = appVersion;
    }

    public String getAddress() {
        return mAddress;
    }

    public int getAppVersion() {
        return mAppVersion;
    }
}
