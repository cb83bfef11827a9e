package com.melsatra.arcompose;

// SKELETON
public class BatchPipelineInfo {
}
