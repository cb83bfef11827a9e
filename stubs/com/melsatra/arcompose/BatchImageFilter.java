package com.melsatra.arcompose;

// SKELETON
public interface BatchImageFilter {
}
