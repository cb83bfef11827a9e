package com.melsatra.insta360.sdk.render.util;

// SKELETON
public interface CaptureCallback {
}
