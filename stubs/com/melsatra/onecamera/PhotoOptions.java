/*
 * Stand-in for the maker's camera SDK class com.melsatra.onecamera.PhotoOptions: the shooting
 * options of one function mode, each present only once set or read back. Only the members the app
 * calls.
 */
package com.melsatra.onecamera;

import java.util.HashMap;
import java.util.Map;

/**
 * Stores each shooting option in one map under a string key, with a fixed default (0, 0.0 or
 * false) for a key never set. The package-private constructor copies a map in when the options are
 * read back from the camera.
 */
public class PhotoOptions {

    final Map<String, Object> mValues = new HashMap<>();

    public PhotoOptions() {
    }

    PhotoOptions(Map<String, Object> values) {
        mValues.putAll(values);
    }

    @SuppressWarnings("unchecked")
    private <T> T get(String key, T defaultValue) {
        Object value = mValues.get(key);
        return value == null ? defaultValue : (T) value;
    }

    public int getStillExposureOptionProgram() { return get("still_exposure_program", 0); }
    public int getStillExposureOptionISO() { return get("still_exposure_iso", 0); }
    public double getStillExposureOptionShutter() { return get("still_exposure_shutter", 0.0); }
    public int getVideoISOTopLimit() { return get("video_iso_top_limit", 0); }
    public int getExposureBias() { return get("exposure_bias", 0); }
    public boolean getPreviewSportModeModeEnable() { return get("preview_sport_mode_enable", false); }
    public int getPreviewSportLevel() { return get("preview_sport_level", 0); }
    public int getWhiteBalance() { return get("white_balance", 0); }
    public boolean getLogModeEnable() { return get("log_mode_enable", false); }
    public int getRawCaptureType() { return get("raw_capture_type", 0); }

    public void setStillExposureOption(int program, int iso, double shutter) {
        mValues.put("still_exposure_program", program);
        mValues.put("still_exposure_iso", iso);
        mValues.put("still_exposure_shutter", shutter);
    }

    public void setVideoExposureOption(int program, int iso, double shutter) {
        mValues.put("video_exposure_program", program);
        mValues.put("video_exposure_iso", iso);
        mValues.put("video_exposure_shutter", shutter);
    }

    public void setVideoISOTopLimit(int limit) { mValues.put("video_iso_top_limit", limit); }
    public void setExposureBias(int bias) { mValues.put("exposure_bias", bias); }
    public void setPreviewSportModeModeEnable(boolean enable) { mValues.put("preview_sport_mode_enable", enable); }
    public void setPreviewSportLevel(int level) { mValues.put("preview_sport_level", level); }
    public void setWhiteBalance(int value) { mValues.put("white_balance", value); }
    public void setLogModeEnable(boolean enable) { mValues.put("log_mode_enable", enable); }
    public void setRawCaptureType(int type) { mValues.put("raw_capture_type", type); }
}
