/*
 * Bracketing step options. Each constant holds the values {0, -step, +step} and a label, and the
 * labels show the step in tenths: 7 is labelled "±0.7" and 20 is labelled "±2".
 */
package com.melsatra.insta360one2.camera.settings;

public enum EVInterval {

    EV_INTERVAL_0_3(new int[]{0, -3, 3}, "±0.3"),
    EV_INTERVAL_0_5(new int[]{0, -5, 5}, "±0.5"),
    EV_INTERVAL_0_7(new int[]{0, -7, 7}, "±0.7"),
    EV_INTERVAL_1(new int[]{0, -10, 10}, "±1"),
    EV_INTERVAL_2(new int[]{0, -20, 20}, "±2"),
    EV_INTERVAL_3(new int[]{0, -30, 30}, "±3"),
    EV_INTERVAL_4(new int[]{0, -40, 40}, "±4");

    /**
     * The array is public and shared by every user of the constant, so writing to it changes the
     * value for everyone.
     */
    public int[] mValues;
    public String mName;

    private EVInterval(int[] values, String name) {
        mValues = values;
        mName = name;
    }

    /**
     * Maps a positive step back to its option; for example, 10 gives EV_INTERVAL_1. Negative
     * steps, 0 and unlisted values such as 15 return null.
     */
    public static EVInterval getEvIntervalForValue(int value) {
        switch (value) {
            case 3:
                return EV_INTERVAL_0_3;
            case 5:
                return EV_INTERVAL_0_5;
            case 7:
                return EV_INTERVAL_0_7;
            case 10:
                return EV_INTERVAL_1;
            case 20:
                return EV_INTERVAL_2;
            case 30:
                return EV_INTERVAL_3;
            case 40:
                return EV_INTERVAL_4;
            default:
                return null;
        }
    }
}
