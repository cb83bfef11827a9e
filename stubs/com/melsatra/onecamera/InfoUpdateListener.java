/*
 * Stand-in for the maker's camera SDK type com.melsatra.onecamera.InfoUpdateListener (only the members the app uses).
 */
package com.melsatra.onecamera;

/** Replies and notifications of the camera: a type code, an error code and the reply object. */
public interface InfoUpdateListener {
    void onCameraInfoNotify(int type, int error, Object obj);

    void onRecordFpsUpdate(int fps);

    void onLivePushStarted(String pushUrl);
}
