/*
 * Stand-in for the maker's camera SDK type com.melsatra.onecamera.camerarequest.AudioParam (only the members the app uses).
 */
package com.melsatra.onecamera.camerarequest;

public class AudioParam {
    public int codec;
    public boolean enable;
    public int sampleRate;
    public int bitrate;
}
