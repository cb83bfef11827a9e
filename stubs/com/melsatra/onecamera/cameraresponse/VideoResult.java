/*
 * Stand-in for the maker's camera SDK type com.melsatra.onecamera.cameraresponse.VideoResult (only the members the app uses).
 */
package com.melsatra.onecamera.cameraresponse;

public class VideoResult {
    public int error_code;
    public Video video;

    public static class Video {
        public String uri;
        public long file_size;
        public long total_time;
    }
}
