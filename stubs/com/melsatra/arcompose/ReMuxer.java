package com.melsatra.arcompose;

// SKELETON
public class ReMuxer {
}
