/*
 * Returns −t(t − 2), equal to 1 − (1 − t)², decelerating into 1; t = 0.5 gives 0.75.
 */
package com.melsatra.insta360.sdk.render.renderer.animation.ease;

import android.view.animation.Interpolator;

import java.io.Serializable;

public class QuadraticEaseOut implements Interpolator, Serializable {
    private static final long serialVersionUID = -6701735062898042483L;

    public QuadraticEaseOut() {
    }

    public float getInterpolation(float input) {
        return -(input * (input - 2.0F));
    }
}
