/*
 * Stand-in for the maker's camera SDK type com.melsatra.onecamera.camerarequest.StartTimelapse (only the members the app uses).
 */
package com.melsatra.onecamera.camerarequest;

public class StartTimelapse {
    public int mode;
    public byte[] extraData;
}
