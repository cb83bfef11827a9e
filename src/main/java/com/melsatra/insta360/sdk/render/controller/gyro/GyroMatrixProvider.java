package com.melsatra.insta360.sdk.render.controller.gyro;

/**
 * Gives the stabilizing gyro matrix (4x4) for a time, and how its axes are laid out.
 */
public interface GyroMatrixProvider {

    float[] getMatrix(double time);

    GyroMatrixType getGyroMatrixType();
}
