package com.melsatra.insta360.sdk.render.renderer.model.sticker;

// SKELETON
public interface ISticker {
}
