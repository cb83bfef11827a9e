/*
 * Stand-in for the maker's camera SDK type com.melsatra.onecamera.cameraresponse.CloseCameraWifiResp (only the members the app uses).
 */
package com.melsatra.onecamera.cameraresponse;

public class CloseCameraWifiResp {
    private final long mRequestID;
    private final int mErrorCode;

    public CloseCameraWifiResp(long requestID, int errorCode) {
        mRequestID = requestID;
        mErrorCode = errorCode;
    }

    public long getRequestID() { return mRequestID; }
    public int getErrorCode() { return mErrorCode; }
}
