package com.melsatra.insta360.sdk.render.util;

/**
 * Maths for blending the two lens images of a panorama.
 */
public class PanoMathUtil {

    /**
     * Smooths a linear blend weight (clamped to 0..1) with the smoothstep curve 3a^2 - 2a^3, so
     * the seam between the lenses fades in without a visible edge.
     */
    public static float alphaNormalized(float alpha) {
        float a = Math.max(0f, Math.min(1f, alpha));
        return a * a * (3 - 2 * a);
    }
}
