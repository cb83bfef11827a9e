package com.melsatra.insta360.export.offscreen;

// SKELETON
public class RenderCapture {
}
