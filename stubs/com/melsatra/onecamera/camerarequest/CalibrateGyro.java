/*
 * Stand-in for the maker's camera SDK type com.melsatra.onecamera.camerarequest.CalibrateGyro (only the members the app uses).
 */
package com.melsatra.onecamera.camerarequest;

public class CalibrateGyro {
    public int gyro_count;
}
