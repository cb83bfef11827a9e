package com.melsatra.insta360.sdk.render.controller.gyro;

/**
 * How a gyro matrix's axes are laid out: as the first model's cameras record them (ONE), or as
 * the phone-attached camera does (AIR).
 */
public enum GyroMatrixType {
    ONE, AIR
}
