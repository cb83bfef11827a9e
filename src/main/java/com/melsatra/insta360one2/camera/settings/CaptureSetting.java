/*
 * Enumerates the capture settings a screen can offer. Each setting pairs a selected and an
 * unselected drawable with a special flag, and the enum exposes these through getters only.
 * Exactly four settings are marked special: LOG, RAW, GSV and DASHBOARD. Declaration order
 * determines ordinal() and the iteration order of values(), so reordering constants changes both.
 */
package com.melsatra.insta360one2.camera.settings;

import com.melsatra.insta360one2.R;

public enum CaptureSetting {

    MODE(R.drawable.ic_capture_mode_capture_checked, R.drawable.ic_capture_mode_capture_unchecked, false),
    BITRATE(R.drawable.ic_capture_bitrate_checked, R.drawable.ic_capture_bitrate_normal, false),
    EXPOSURE(R.drawable.ic_exposure_checked, R.drawable.ic_exposure_normal, false),
    LATENCY(R.drawable.ic_capture_latency_checked, R.drawable.ic_capture_latency_normal, false),
    EV(R.drawable.ic_capture_ev_checked, R.drawable.ic_capture_ev_normal, false),
    EV_INTERVAL(R.drawable.icon_capture_ev_interval_checked, R.drawable.icon_capture_ev_interval_normal, false),
    WB(R.drawable.ic_wb_checked, R.drawable.ic_wb_normal, false),
    SHUTTER(R.drawable.ic_shutter_checked, R.drawable.ic_shutter_normal, false),
    ISO(R.drawable.ic_capture_iso_checked, R.drawable.ic_capture_iso_normal, false),
    /**
     * Reuses the ISO icons, so an icon pair does not identify a single setting.
     */
    ISO_TOP_LIMIT(R.drawable.ic_capture_iso_checked, R.drawable.ic_capture_iso_normal, false),
    /**
     * Reuses the SHUTTER icons, in the same way that ISO_TOP_LIMIT reuses ISO's.
     */
    SHUTTER_MODE(R.drawable.ic_shutter_checked, R.drawable.ic_shutter_normal, false),
    RESOLUTION(R.drawable.ic_capture_resolution_checked, R.drawable.ic_capture_resolution_normal, false),
    /**
     * The third argument true marks this setting as special.
     */
    LOG(R.drawable.ic_capture_log_checked, R.drawable.ic_capture_log_normal, true),
    RAW(R.drawable.ic_capture_raw_checked, R.drawable.ic_capture_raw_normal, true),
    INTERVAL(R.drawable.ic_capture_interval_checked, R.drawable.ic_capture_interval_unchecked, false),
    FPS(R.drawable.ic_capture_fps_checked, R.drawable.ic_capture_fps_unchecked, false),
    BURST_RATE(R.drawable.ic_capture_burst_rate_checked, R.drawable.ic_capture_burst_rate_unchecked, false),
    GSV(R.drawable.ic_capture_gsv_checked, R.drawable.ic_capture_gsv_unchecked, true),
    DASHBOARD(R.drawable.ic_capture_dashboard_checked, R.drawable.ic_capture_dashboard_unchecked, true);

    private int mImageSelectedResId;
    private int mImageUnSelectedResId;
    /**
     * Set once in the constructor; no setter is defined.
     */
    private boolean mIsSpecial;

    private CaptureSetting(int imageSelectedResId, int imageUnSelectedResId, boolean isSpecial) {
        mImageSelectedResId = imageSelectedResId;
        mImageUnSelectedResId = imageUnSelectedResId;
        mIsSpecial = isSpecial;
    }

    public int getImageSelectedResId() {
        return mImageSelectedResId;
    }

    public int getImageUnSelectedResId() {
        return mImageUnSelectedResId;
    }

    /**
     * Returns true only for LOG, RAW, GSV and DASHBOARD.
     */
    public boolean isSpecial() {
        return mIsSpecial;
    }
}
