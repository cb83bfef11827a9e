/*
 * Stand-in for the maker's camera SDK type com.melsatra.onecamera.cameranotification.NotificationCaptureStopped (only the members the app uses).
 */
package com.melsatra.onecamera.cameranotification;

import com.melsatra.onecamera.cameraresponse.VideoResult;

/** The camera stopped a recording by itself. */
public class NotificationCaptureStopped {
    public int err_code;
    public VideoResult.Video mVideo;
}
