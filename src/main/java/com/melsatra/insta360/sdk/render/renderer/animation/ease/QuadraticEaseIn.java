/*
 * Returns t², starting at zero speed and accelerating; t = 0.5 gives 0.25, and negative inputs
 * come back positive.
 */
package com.melsatra.insta360.sdk.render.renderer.animation.ease;

import android.view.animation.Interpolator;

import java.io.Serializable;

public class QuadraticEaseIn implements Interpolator, Serializable {
    private static final long serialVersionUID = -992366647591731687L;

    public QuadraticEaseIn() {
    }

    public float getInterpolation(float input) {
        return input * input;
    }
}
