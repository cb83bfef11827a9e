/*
 * Stand-in for the maker's camera SDK type com.melsatra.onecamera.camerarequest.WifiInfo (only the members the app uses).
 */
package com.melsatra.onecamera.camerarequest;

/** The camera's Wi-Fi: mode (0 access point, 1 P2P), channel, name and password. */
public class WifiInfo {
    private int mMode;
    private int mChannel;
    private String mSsid;
    private String mPwd;

    public int getMode() { return mMode; }
    public void setMode(int mode) { mMode = mode; }
    public int getChannel() { return mChannel; }
    public void setChannel(int channel) { mChannel = channel; }
    public String getSsid() { return mSsid; }
    public void setSsid(String ssid) { mSsid = ssid; }
    public String getPwd() { return mPwd; }
    public void setPwd(String pwd) { mPwd = pwd; }
}
