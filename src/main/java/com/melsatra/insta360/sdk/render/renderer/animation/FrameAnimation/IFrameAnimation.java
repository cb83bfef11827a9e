package com.melsatra.insta360.sdk.render.renderer.animation.FrameAnimation;

// SKELETON
public interface IFrameAnimation {
}
