/*
 * Uses 2t² below the midpoint and −2t² + 4t − 1 above it, which equals 1 − 2(1 − t)²; both give
 * 0.5 at t = 0.5, and the second reaches 1 at t = 1.
 */
package com.melsatra.insta360.sdk.render.renderer.animation.ease;

import android.view.animation.Interpolator;

import java.io.Serializable;

public class QuadraticEaseInOut implements Interpolator, Serializable {
    private static final long serialVersionUID = -1455486824111254921L;

    public QuadraticEaseInOut() {
    }

    public float getInterpolation(float input) {
        if (input < 0.5F) {
            return 2.0F * input * input;
        } else {
            float result = -2.0F * input * input + 4.0F * input - 1.0F;
            return result;
        }
    }
}
