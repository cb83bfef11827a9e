/*
 * Stand-in for the maker's camera SDK type com.melsatra.onecamera.camerarequest.GetFileExtra (only the members the app uses).
 */
package com.melsatra.onecamera.camerarequest;

/** Reads one kind of data kept with a file (1 metadata, 2 thumbnail, 3 gyro, 4 exposure, 5 large thumbnail, 7 GPS). */
public class GetFileExtra {
    public String uri;
    public int extra_type;
    public GyroOptionIndexRange mGyroOptionIndexRange;
    public GyroOptionTimeRange mGyroOptionTimeRange;
}
