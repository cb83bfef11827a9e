/*
 * Stand-in for the maker's camera SDK type com.melsatra.onecamera.cameranotification.NotifyTimelapseState (only the members the app uses).
 */
package com.melsatra.onecamera.cameranotification;

public class NotifyTimelapseState {
    private final int mIntervalCount;

    public NotifyTimelapseState(int intervalCount) {
        mIntervalCount = intervalCount;
    }

    public int getInterval_count() {
        return mIntervalCount;
    }
}
