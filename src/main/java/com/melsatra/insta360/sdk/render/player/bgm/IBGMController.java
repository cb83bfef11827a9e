package com.melsatra.insta360.sdk.render.player.bgm;

// SKELETON
public interface IBGMController {
}
