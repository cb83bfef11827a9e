/*
 * Stand-in for the maker's camera SDK type com.melsatra.onecamera.cameraresponse.CalibrateGyroResp (only the members the app uses).
 */
package com.melsatra.onecamera.cameraresponse;

public class CalibrateGyroResp {
    public long requestID;
}
