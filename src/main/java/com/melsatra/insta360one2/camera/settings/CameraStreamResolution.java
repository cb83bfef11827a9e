package com.melsatra.insta360one2.camera.settings;

/**
 * Resolutions of the camera's preview streams. mVideoResolutionId is the camera's own code for
 * the resolution, which it reports for its second stream.
 */
public enum CameraStreamResolution {
    CAMERA_STREAM_240P(480, 240, 30, 0),
    CAMERA_STREAM_720P(1440, 720, 30, 1),
    CAMERA_STREAM_960P(1920, 960, 30, 2),
    CAMERA_STREAM_1088P(2176, 1088, 30, 3),
    CAMERA_STREAM_1280P(2560, 1280, 30, 4),
    CAMERA_STREAM_1504P_100FPS(3008, 1504, 100, 5),
    CAMERA_STREAM_1520P(3040, 1520, 30, 6),
    CAMERA_STREAM_1920P(3840, 1920, 30, 7),
    CAMERA_STREAM_1920P_50FPS(3840, 1920, 50, 8),
    CAMERA_STREAM_1920P_60FPS(3840, 1920, 60, 9),
    CAMERA_STREAM_2880P(5760, 2880, 30, 10),
    CAMERA_STREAM_2880P_24FPS(5760, 2880, 24, 11),
    CAMERA_STREAM_2880P_25FPS(5760, 2880, 25, 12);

    public int mWidth;
    public int mHeight;
    public int mFps;
    public int mVideoResolutionId;

    CameraStreamResolution(int width, int height, int fps, int videoResolutionId) {
        mWidth = width;
        mHeight = height;
        mFps = fps;
        mVideoResolutionId = videoResolutionId;
    }
}
