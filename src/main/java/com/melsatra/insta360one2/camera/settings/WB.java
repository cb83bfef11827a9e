/*
 * Enumerates the white balance presets, each with the camera's numeric value, a name resource and
 * icons for the selected (checked) and unselected (normal) states, and maps a camera value back to
 * its preset.
 */
package com.melsatra.insta360one2.camera.settings;

import com.melsatra.insta360one2.R;

public enum WB {
    AUTO(0, R.string.wb_auto, R.drawable.ic_wb_auto_checked, R.drawable.ic_wb_auto_normal),
    INCANDESCENT(1, R.string.wb_incandescent, R.drawable.ic_wb_daylight_checked, R.drawable.ic_wb_daylight_normal),
    SUNRISE(2, R.string.wb_outdoor, R.drawable.ic_wb_outdoor_checked, R.drawable.ic_wb_outdoor_normal),
    FLUORESCENT(3, R.string.wb_fluorescent, R.drawable.ic_wb_light_checked, R.drawable.ic_wb_light_normal),
    SUNNY(4, R.string.wb_sunny, R.drawable.ic_wb_sun_checked, R.drawable.ic_wb_sun_normal),
    CLOUDY(5, R.string.wb_cloud, R.drawable.ic_wb_cloud_checked, R.drawable.ic_wb_cloud_normal);

    public int mValue;
    public int mNameResId;
    public int mIconResIdEnabled;
    public int mIconResIdDisabled;

    WB(int value, int nameResId, int enabledIconResId, int disabledIconResId) {
        mValue = value;
        mNameResId = nameResId;
        mIconResIdEnabled = enabledIconResId;
        mIconResIdDisabled = disabledIconResId;
    }

    /**
     * Searches linearly by mValue. The values 0 to 5 happen to follow declaration order, but the
     * lookup does not rely on that, and any value outside them returns null.
     */
    public static WB getWBForValue(int value) {
        for (WB wb : values()) {
            if (wb.mValue == value) {
                return wb;
            }
        }
        return null;
    }
}
