package com.melsatra.insta360.export.services;

/**
 * A request for pictures captured from a video.
 */
public class CaptureRequest {

    /**
     * One picture to capture.
     */
    public static class CaptureItem {
    }
}
