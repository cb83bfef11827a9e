package com.melsatra.android.gpuimage;

// SKELETON
public class GPUImageSourceOverBlendFilter {
}
