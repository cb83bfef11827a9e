/*
 * Stand-in for the maker's camera SDK type com.melsatra.onecamera.cameraresponse.CameraCaptureStatus (only the members the app uses).
 */
package com.melsatra.onecamera.cameraresponse;

/** What the camera is doing: 0 idle, 1 recording, 2 timelapse, 3 interval shooting, 4 photo, 5 HDR photo, 7 bullet time, 9 HDR recording. */
public class CameraCaptureStatus {
    public int state;
    public int capture_time;
}
