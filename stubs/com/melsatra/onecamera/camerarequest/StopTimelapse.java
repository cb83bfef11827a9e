/*
 * Stand-in for the maker's camera SDK type com.melsatra.onecamera.camerarequest.StopTimelapse (only the members the app uses).
 */
package com.melsatra.onecamera.camerarequest;

public class StopTimelapse {
    public int mode;
    public byte[] extraData;
}
