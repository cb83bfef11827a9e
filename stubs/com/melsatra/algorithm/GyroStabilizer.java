package com.melsatra.algorithm;

// SKELETON
public class GyroStabilizer {
}
