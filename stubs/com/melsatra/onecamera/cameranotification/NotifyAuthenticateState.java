/*
 * Stand-in for the maker's camera SDK type com.melsatra.onecamera.cameranotification.NotifyAuthenticateState (only the members the app uses).
 */
package com.melsatra.onecamera.cameranotification;

/** The answer given on the camera's authorization prompt: 0 allowed, 1 refused, 2 busy. */
public class NotifyAuthenticateState {
    private final int mState;

    public NotifyAuthenticateState(int state) {
        mState = state;
    }

    public int getState() {
        return mState;
    }
}
