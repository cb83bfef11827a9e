package com.melsatra.insta360.sdk.render.controller.gyro;

/**
 * Gives the current video frame's gyro sample ("x_y_z"), when the player does not bring one.
 */
public interface OnVideoGyroGetter {
    String getVideoGyro();
}
