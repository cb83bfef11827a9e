package com.melsatra.android.gpuimage.extra.impl;

// SKELETON
public class FWWaldenFilter {
}
