package com.melsatra.insta360.sdk.render.source;

// SKELETON
public interface OnLoadSourceListener {
}
