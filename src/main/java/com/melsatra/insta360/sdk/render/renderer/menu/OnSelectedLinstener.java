package com.melsatra.insta360.sdk.render.renderer.menu;

// SKELETON
public interface OnSelectedLinstener {
}
