/*
 * Stand-in for the maker's camera SDK type com.melsatra.onecamera.cameraresponse.GetCurrentCaptureStatusResp (only the members the app uses).
 */
package com.melsatra.onecamera.cameraresponse;

public class GetCurrentCaptureStatusResp {
    public long requestID;
    public int errorCode;
    public CameraCaptureStatus status;
}
