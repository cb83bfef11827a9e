/*
 * Stand-in for the maker's camera SDK type com.melsatra.onecamera.camerarequest.VideoParam (only the members the app uses).
 */
package com.melsatra.onecamera.camerarequest;

public class VideoParam {
    public int width;
    public int height;
    public int fps;
    public int bitrate;
    public boolean enableGyro;
}
