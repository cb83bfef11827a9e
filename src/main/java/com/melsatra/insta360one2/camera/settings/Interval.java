/*
 * Interval options in milliseconds, each with a display label; for example, 500 is shown as
 * "0.5s".
 */
package com.melsatra.insta360one2.camera.settings;

public enum Interval {

    INTERVAL_1_2(500, "0.5s"),
    INTERVAL_1(1000, "1s"),
    INTERVAL_2(2000, "2s"),
    INTERVAL_3(3000, "3s"),
    INTERVAL_5(5000, "5s"),
    INTERVAL_10(10000, "10s"),
    INTERVAL_30(30000, "30s"),
    INTERVAL_60(60000, "60s"),
    INTERVAL_120(120000, "120s");

    public int mValue;
    public String mName;

    private Interval(int value, String name) {
        mValue = value;
        mName = name;
    }

    /**
     * Scans values() in declaration order and returns the first constant whose mValue equals the
     * argument. Unlisted values such as 1500 return null.
     */
    public static Interval getIntervalForValue(int value) {
        Interval[] intervals = values();
        for (Interval interval : intervals) {
            if (interval.mValue == value) {
                return interval;
            }
        }
        return null;
    }
}
