/*
 * Stand-in for the maker's camera SDK type com.melsatra.onecamera.cameraresponse.OpenCameraWifiResp (only the members the app uses).
 */
package com.melsatra.onecamera.cameraresponse;

public class OpenCameraWifiResp {
    private final long mRequestID;
    private final int mErrorCode;

    public OpenCameraWifiResp(long requestID, int errorCode) {
        mRequestID = requestID;
        mErrorCode = errorCode;
    }

    public long getRequestID() { return mRequestID; }
    public int getErrorCode() { return mErrorCode; }
}
