/*
 * Stand-in for the maker's camera SDK type com.melsatra.onecamera.camerarequest.GetTimelapseOptions (only the members the app uses).
 */
package com.melsatra.onecamera.camerarequest;

/** mode 1: timelapse video, 2: interval photos. */
public class GetTimelapseOptions {
    public int mode;
}
