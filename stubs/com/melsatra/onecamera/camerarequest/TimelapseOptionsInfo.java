/*
 * Stand-in for the maker's camera SDK type com.melsatra.onecamera.camerarequest.TimelapseOptionsInfo (only the members the app uses).
 */
package com.melsatra.onecamera.camerarequest;

public class TimelapseOptionsInfo {
    public int durationS;
    public int lapseTimeMs;
}
