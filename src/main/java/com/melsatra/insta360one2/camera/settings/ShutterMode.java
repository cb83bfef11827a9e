/*
 * Pairs each shutter mode's name resource with its camera value and looks an entry up by that
 * value.
 */
package com.melsatra.insta360one2.camera.settings;

import com.melsatra.insta360one2.R;

public enum ShutterMode {
    SPORT(R.string.capture_setting_shutter_mode_high_speed, 1),
    FASTER(R.string.capture_setting_shutter_mode_faster, 2),
    /**
     * The camera values do not follow declaration order (AUTO is 0 but is declared last), so look
     * entries up by mValue, never by ordinal.
     */
    AUTO(R.string.capture_setting_shutter_mode_auto, 0);

    public int mNameRes;
    public int mValue;

    ShutterMode(int name, int value) {
        mNameRes = name;
        mValue = value;
    }

    public static ShutterMode getShutterModeForValue(int value) {
        for (ShutterMode shutterMode : values()) {
            if (shutterMode.mValue == value){
                return shutterMode;
            }
        }
        return null;
    }
}
