/*
 * Exposure modes, each with a numeric code, a name string resource and two icon resources.
 * getExposureForValue maps the codes 0 to 3 back to their modes and returns null for any other
 * code. The lookup is a hard-coded switch and does not read mValue, so adding a mode means
 * updating both the constant and the switch.
 */
package com.melsatra.insta360one2.camera.settings;

import com.melsatra.insta360one2.R;

public enum Exposure {

    AUTO(0, R.string.exposure_auto, R.drawable.ic_exposure_auto_checked, R.drawable.ic_exposure_auto_normal),
    ISO_FIRST(1, R.string.exposure_iso, R.drawable.ic_exposure_iso_checked, R.drawable.ic_exposure_iso_normal),
    SHUTTER_FIRST(2, R.string.exposure_shutter, R.drawable.ic_exposure_shutter_checked, R.drawable.ic_exposure_shutter_normal),
    MANUAL(3, R.string.exposure_manual, R.drawable.ic_exposure_manual_checked, R.drawable.ic_exposure_manual_normal);

    public int mValue;
    public int mNameResId;
    public int mIconResIdEnabled;
    public int mIconResIdDisabled;

    private Exposure(int value, int nameResId, int iconResIdEnabled, int iconResIdDisabled) {
        mValue = value;
        mNameResId = nameResId;
        mIconResIdEnabled = iconResIdEnabled;
        mIconResIdDisabled = iconResIdDisabled;
    }

    /**
     * Example: 2 returns SHUTTER_FIRST. Codes such as -1 or 4 return null, so callers must handle
     * a missing mode.
     */
    public static Exposure getExposureForValue(int value) {
        switch (value) {
            case 0:
                return AUTO;
            case 1:
                return ISO_FIRST;
            case 2:
                return SHUTTER_FIRST;
            case 3:
                return MANUAL;
            default:
                return null;
        }
    }
}
