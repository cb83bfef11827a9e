package com.melsatra.insta360one2.camera.settings;

/**
 * Recording and live resolutions. The picture is twice as wide as high (a 360 frame); mFps is the
 * frame rate and mBitrate the recording bitrate in Mbit/s. The camera's current resolution is
 * found by width and fps.
 */
public enum CaptureResolution {
    CAPTURE_720P(1440, 720, 30, 10),
    CAPTURE_960P(1920, 960, 30, 15),
    CAPTURE_1088P(2176, 1088, 30, 20),
    CAPTURE_1280P(2560, 1280, 30, 25),
    CAPTURE_1504P_100FPS(3008, 1504, 100, 80),
    CAPTURE_1520P(3040, 1520, 30, 30),
    CAPTURE_1920P(3840, 1920, 30, 60),
    CAPTURE_1920P_50FPS(3840, 1920, 50, 80),
    CAPTURE_1920P_60FPS(3840, 1920, 60, 80),
    CAPTURE_2880P(5760, 2880, 30, 100),
    CAPTURE_2880P_24FPS(5760, 2880, 24, 100),
    CAPTURE_2880P_25FPS(5760, 2880, 25, 100);

    public int mWidth;
    public int mHeight;
    public int mFps;
    public int mBitrate;

    CaptureResolution(int width, int height, int fps, int bitrate) {
        mWidth = width;
        mHeight = height;
        mFps = fps;
        mBitrate = bitrate;
    }
}
