/*
 * Holds a time-lapse setting as a total duration in seconds and an interval in milliseconds; two
 * instances are equal only when both numbers match.
 */
package com.melsatra.insta360one2.camera.settings;

public class TimeLapseParams {
    public int mDurationInS;    // 总时长 in s
    public int mIntervalInMs;   // 间隔 in ms

    public TimeLapseParams(int duration, int interval) {
        this.mDurationInS = duration;
        this.mIntervalInMs = interval;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null || !(obj instanceof TimeLapseParams)) {
            return false;
        }

        TimeLapseParams params = (TimeLapseParams) obj;
        return mDurationInS == params.mDurationInS && mIntervalInMs == params.mIntervalInMs;
    }

    @Override
    public String toString() {
        // For (60, 500) this yields "mDurationInS: 60, mIntervalInMs: 500".
        return "mDurationInS: " + mDurationInS
                + ", mIntervalInMs: " + mIntervalInMs;
    }
}
