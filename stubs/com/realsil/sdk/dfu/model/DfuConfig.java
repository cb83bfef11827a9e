/*
 * Stand-in for the upgrade options of Realtek's DFU SDK (not served).
 */
package com.realsil.sdk.dfu.model;

/**
 * A plain holder of upgrade options whose fields start null, false and zero and whose setters keep
 * any value unchecked; DfuHelper reads only the address, file path and automatic activation.
 */
public class DfuConfig {

    private String mFilePath;
    private String mAddress;
    private boolean mAutomaticActiveEnabled;
    private int mBatteryCheckMechanism;
    private int mVersionCheckMechanism;
    private int mOtaWorkMode;

    public String getFilePath() {
        return mFilePath;
    }

    public void setFilePath(String filePath) {
        mFilePath = filePath;
    }

    public String getAddress() {
        return mAddress;
    }

    public void setAddress(String address) {
        mAddress = address;
    }

    public boolean isAutomaticActiveEnabled() {
        return mAutomaticActiveEnabled;
    }

    public void setAutomaticActiveEnabled(boolean automaticActiveEnabled) {
        mAutomaticActiveEnabled = automaticActiveEnabled;
    }

    public int getBatteryCheckMechanism() {
        return mBatteryCheckMechanism;
    }

    public void setBatteryCheckMechanism(int batteryCheckMechanism) {
        mBatteryCheckMechanism = batteryCheckMechanism;
    }

    public int getVersionCheckMechanism() {
        return mVersionCheckMechanism;
    }

    public void setVersionCheckMechanism(int versionCheckMechanism) {
        mVersionCheckMechanism = versionCheckMechanism;
    }

    public int getOtaWorkMode() {
        return mOtaWorkMode;
    }

    public void setOtaWorkMode(int otaWorkMode) {
        mOtaWorkMode = otaWorkMode;
    }
}
