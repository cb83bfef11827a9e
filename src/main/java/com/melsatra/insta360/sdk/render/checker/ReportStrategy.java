/*
 * Receives the error text RenderChecker builds when a framebuffer check fails.
 */
package com.melsatra.insta360.sdk.render.checker;

interface ReportStrategy {
    void report(String message);
}
