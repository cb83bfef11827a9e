/*
 * Stand-in for the maker's camera SDK type com.melsatra.onecamera.camerarequest.GyroOptionTimeRange (only the members the app uses).
 */
package com.melsatra.onecamera.camerarequest;

public class GyroOptionTimeRange {
    public long start;
    public long duration;
}
