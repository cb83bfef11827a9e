package com.melsatra.insta360.sdk.render.renderer.strategy;

// SKELETON
public interface IRenderEffectStrategy {
}
