package com.melsatra.arcompose;

// SKELETON
public abstract class BatchTask {
}
