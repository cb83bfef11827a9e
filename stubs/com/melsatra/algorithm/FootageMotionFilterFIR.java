package com.melsatra.algorithm;

// SKELETON
public class FootageMotionFilterFIR {
}
