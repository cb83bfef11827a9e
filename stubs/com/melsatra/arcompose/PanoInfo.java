package com.melsatra.arcompose;

// SKELETON
public class PanoInfo {
}
