/*
 * Stand-in for the maker's camera SDK type com.melsatra.onecamera.StartCaptureWithoutStorage (only the members the app uses).
 */
package com.melsatra.onecamera;

import com.melsatra.onecamera.render.RenderMode;

/** A recording that is pushed to a path (e.g. an RTMP url) instead of the camera's card. */
public class StartCaptureWithoutStorage {
    public RecordType mRecordType;
    public int width;
    public int height;
    public int fps;
    public int bitrate;
    public String path;
    public String format;
    public RenderMode renderMode;
}
