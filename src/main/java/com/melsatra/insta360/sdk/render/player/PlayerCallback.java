package com.melsatra.insta360.sdk.render.player;

// SKELETON
public interface PlayerCallback {
}
