/*
 * Returns 2^(10(t − 1)), which gives 2^−10 ≈ 0.001 rather than 0 at t = 0, so zero input is
 * returned unchanged to start exactly at 0.
 */
package com.melsatra.insta360.sdk.render.renderer.animation.ease;

import android.view.animation.Interpolator;

import java.io.Serializable;

public class ExponentialEaseIn implements Interpolator, Serializable {
    private static final long serialVersionUID = -9158822909422193491L;

    public ExponentialEaseIn() {
    }

    public float getInterpolation(float input) {
        return input == 0.0F ? input : (float) Math.pow(2.0D, (double) (10.0F * (input - 1.0F)));
    }
}
