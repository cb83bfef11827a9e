package com.melsatra.insta360.sdk.render.controller.gyro;

/**
 * Gets each frame's decoded gyro matrix, or null when the frame brings none.
 */
public interface OnGyroDecodeGetter {
    void onUpdate(float[] gyroDecode);
}
