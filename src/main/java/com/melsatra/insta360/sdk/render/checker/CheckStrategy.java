/*
 * Framebuffer check contract; RenderChecker reports any non-empty string it returns.
 */
package com.melsatra.insta360.sdk.render.checker;

interface CheckStrategy {
    String checkFrameBuffer(int width, int height, int targetFb, int Color);
}
