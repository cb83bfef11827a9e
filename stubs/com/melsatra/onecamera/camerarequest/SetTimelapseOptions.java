/*
 * Stand-in for the maker's camera SDK type com.melsatra.onecamera.camerarequest.SetTimelapseOptions (only the members the app uses).
 */
package com.melsatra.onecamera.camerarequest;

public class SetTimelapseOptions {
    public int mode;
    public TimelapseOptionsInfo timelapse_options;
}
