/*
 * Decrements t, then returns t³ + 1, the cube mirrored to decelerate into 1; t = 0.5 gives −0.125
 * + 1 = 0.875.
 */
package com.melsatra.insta360.sdk.render.renderer.animation.ease;

import android.view.animation.Interpolator;

import java.io.Serializable;

public class CubicEaseOut implements Interpolator, Serializable {
    private static final long serialVersionUID = 2276557662848950226L;

    public CubicEaseOut() {
    }

    public float getInterpolation(float input) {
        --input;
        return input * input * input + 1.0F;
    }
}
