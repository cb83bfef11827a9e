/*
 * Lists the selectable shutter speeds from 1/8000 s to 120 s, each with its length in seconds and
 * a display label, and finds the entry for a numeric length.
 */
package com.melsatra.insta360one2.camera.settings;

public enum Shutter {
    SHUTTER_1_8000(1 / 8000.0, "1/8000s"),
    SHUTTER_1_4000(1 / 4000.0, "1/4000s"),
    SHUTTER_1_2000(1 / 2000.0, "1/2000s"),
    SHUTTER_1_1000(1 / 1000.0, "1/1000s"),
    SHUTTER_1_500(1 / 500.0, "1/500s"),
    SHUTTER_1_240(1 / 240.0, "1/240s"),
    SHUTTER_1_120(1 / 120.0, "1/120s"),
    SHUTTER_1_100(1 / 100.0, "1/100s"),
    SHUTTER_1_60(1 / 60.0, "1/60s"),
    SHUTTER_1_50(1 / 50.0, "1/50s"),
    SHUTTER_1_30(1 / 30.0, "1/30s"),
    SHUTTER_1_15(1 / 15.0, "1/15s"),
    SHUTTER_1_10(1 / 10.0, "1/10s"),
    SHUTTER_1_5(1 / 5.0, "1/5s"),
    SHUTTER_1_2(1 / 2.0, "1/2s"),
    SHUTTER_1(1, "1s"),
    SHUTTER_2(2, "2s"),
    SHUTTER_5(5, "5s"),
    SHUTTER_10(10, "10s"),
    SHUTTER_20(20, "20s"),
    SHUTTER_30(30, "30s"),
    SHUTTER_55(55, "55s"),
    SHUTTER_60(60, "60s"),
    SHUTTER_80(80, "80s"),
    SHUTTER_100(100, "100s"),
    SHUTTER_120(120, "120s");

    public double mValue;
    public String mName;

    Shutter(double value, String name) {
        mValue = value;
        mName = name;
    }

    /**
     * Returns the first entry whose length lies within 1E-6 s of the value, which absorbs rounding
     * in doubles such as 1/60.0. For example, 0.5 finds SHUTTER_1_2, while 0.4, which lies between
     * listed speeds, gives null.
     */
    public static Shutter getShutterForValue(double value) {
        for (Shutter shutter : values()) {
            if (Math.abs(shutter.mValue - value) < 1E-6) {
                return shutter;
            }
        }
        return null;
    }
}
