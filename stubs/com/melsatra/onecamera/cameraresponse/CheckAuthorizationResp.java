/*
 * Stand-in for the maker's camera SDK type com.melsatra.onecamera.cameraresponse.CheckAuthorizationResp (only the members the app uses).
 */
package com.melsatra.onecamera.cameraresponse;

/** state 0: the phone is let in; 1: refused (over BLE: the camera's prompt is open); 2: the camera is busy. */
public class CheckAuthorizationResp {
    private final long mRequestID;
    private final int mErrorCode;
    private final int mState;

    public CheckAuthorizationResp(long requestID, int errorCode, int state) {
        mRequestID = requestID;
        mErrorCode = errorCode;
        mState = state;
    }

    public long getRequestID() { return mRequestID; }
    public int getErrorCode() { return mErrorCode; }
    public int getState() { return mState; }
}
