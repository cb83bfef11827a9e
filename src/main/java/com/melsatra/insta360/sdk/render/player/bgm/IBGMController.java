package com.melsatra.insta360.sdk.render.player.bgm;

/**
 * Background music played along with a video: its file, its loudness against the video's sound
 * (weight 0 to 1), and where it plays (ms).
 */
public interface IBGMController {

    void setDataSource(String path, double weight, long position);

    void setWeight(double weight);

    void start(long position);

    void seekTo(long position);

    void pause();
}
