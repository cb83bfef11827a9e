package com.melsatra.insta360.sdk.render.controller.gyro;

// SKELETON
public interface GyroMatrixProvider {
}
