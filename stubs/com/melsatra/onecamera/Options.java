/*
 * Stand-in for the maker's camera SDK class com.melsatra.onecamera.Options: a set of camera options,
 * each one present only once it is set (or read back from the camera). Only the members the app
 * calls.
 */
package com.melsatra.onecamera;

import com.melsatra.onecamera.camerarequest.WifiInfo;
import com.melsatra.onecamera.options.ButtonPressOptions;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps each option as a value in one map under a string key. Setters put values in, and getters
 * read them back, giving a fixed default (null, 0, false or an empty string) for a key never set.
 * The package-private constructor copies a map in, which is how options read back from the camera
 * arrive. The Wi-Fi info is spread over four keys and rebuilt as a new object on each read, as is
 * the button-press option from its one key.
 */
public class Options {

    final Map<String, Object> mValues = new HashMap<>();

    public Options() {
    }

    Options(Map<String, Object> values) {
        mValues.putAll(values);
    }

    @SuppressWarnings("unchecked")
    private <T> T get(String key, T defaultValue) {
        Object value = mValues.get(key);
        return value == null ? defaultValue : (T) value;
    }

    public String getSN() { return get("serial_number", null); }
    public String getFWVersion() { return get("firmware_version", null); }
    public int getBatteryStatusBatteryLevel() { return get("battery_level", 0); }
    public int getStorageCardState() { return get("storage_state", 0); }
    public long getStorageTotalSpace() { return get("storage_total_space", 0L); }
    public long getStorageFreeSpace() { return get("storage_free_space", 0L); }
    public long getRemainPictures() { return get("remain_pictures", 0L); }
    public long getRemainCaptureTime() { return get("remain_capture_time", 0L); }
    public int getVideoWidth() { return get("video_width", 0); }
    public int getVideoFPS() { return get("video_fps", 0); }
    public int getSecodStreamRes() { return get("second_stream_resolution", 0); }
    public int getRemoteType() { return get("bt_remote_type", 0); }
    public String getRemoteVersion() { return get("bt_remote_version", ""); }
    public long getActiveTime() { return get("active_time", 0L); }
    public String getMediaOffset() { return get("media_offset", null); }
    public String getOriginOffset() { return get("origin_offset", null); }
    public String getCalibrationOffset() { return get("calibration_offset", null); }
    public boolean getMute() { return get("mute", false); }
    public boolean getLogMode() { return get("log_mode", false); }
    public boolean getTakeRawPicture() { return get("take_raw_picture", false); }
    public int getSelfTimer() { return get("self_timer", 0); }
    public int getSubVideoMode() { return get("sub_video_mode", 0); }
    public int getSubPhotoMode() { return get("sub_photo_mode", 0); }

    public ButtonPressOptions getButtonPressOption() {
        ButtonPressOptions options = new ButtonPressOptions();
        options.triple_click = get("triple_click", 0);
        return options;
    }

    public WifiInfo getWifiInfo() {
        WifiInfo info = new WifiInfo();
        info.setMode(get("wifi_mode", 0));
        info.setChannel(get("wifi_channel", 0));
        info.setSsid(get("wifi_ssid", null));
        info.setPwd(get("wifi_password", null));
        return info;
    }

    public void setActiveTime(long activeTime) { mValues.put("active_time", activeTime); }
    public void setAdoptionSystem(int system) { mValues.put("adoption_system", system); }
    public void setAuthorizationID(String id) { mValues.put("authorization_id", id); }
    public void setMediaOffset(String offset) { mValues.put("media_offset", offset); }
    public void setOriginOffset(String offset) { mValues.put("origin_offset", offset); }
    public void setCalibrationOffset(String offset) { mValues.put("calibration_offset", offset); }
    public void setLocalTime(long seconds) { mValues.put("local_time", seconds); }
    public void setTimezoneSecodeFromGMT(int seconds) { mValues.put("timezone_seconds_from_gmt", seconds); }
    public void setMute(boolean mute) { mValues.put("mute", mute); }
    public void setLogMode(boolean logMode) { mValues.put("log_mode", logMode); }
    public void setTakeRawPicture(boolean raw) { mValues.put("take_raw_picture", raw); }
    public void setSelfTimer(int seconds) { mValues.put("self_timer", seconds); }
    public void setSubVideoMode(int mode) { mValues.put("sub_video_mode", mode); }
    public void setSubPhotoMode(int mode) { mValues.put("sub_photo_mode", mode); }
    public void setRemoteType(int type) { mValues.put("bt_remote_type", type); }
    public void setRemoteVersion(String version) { mValues.put("bt_remote_version", version); }
    public void setWifiChannelCounty(String countryCode) { mValues.put("wifi_channel_country", countryCode); }

    public void setButtonPressOption(ButtonPressOptions options) {
        mValues.put("triple_click", options.triple_click);
    }

    public void setVideoResolution(int fps, int width, int height) {
        mValues.put("video_fps", fps);
        mValues.put("video_width", width);
        mValues.put("video_height", height);
    }

    /** Only the parts of the Wi-Fi info that are given are changed. */
    public void setWifiInfo(WifiInfo info) {
        mValues.put("wifi_mode", info.getMode());
        mValues.put("wifi_channel", info.getChannel());
        if (info.getSsid() != null) {
            mValues.put("wifi_ssid", info.getSsid());
        }
        if (info.getPwd() != null) {
            mValues.put("wifi_password", info.getPwd());
        }
    }
}
