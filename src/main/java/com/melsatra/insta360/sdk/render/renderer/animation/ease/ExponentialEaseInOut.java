/*
 * Uses 0.5·2^(20t − 10) below the midpoint and 1 − 0.5·2^(−20t + 10) above it, both 0.5 at t =
 * 0.5; inputs 0 and 1 come back unchanged so the ends are exact.
 */
package com.melsatra.insta360.sdk.render.renderer.animation.ease;

import android.view.animation.Interpolator;

import java.io.Serializable;

public class ExponentialEaseInOut implements Interpolator, Serializable {
    private static final long serialVersionUID = -8208320101527058342L;

    public ExponentialEaseInOut() {
    }

    public float getInterpolation(float input) {
        return input != 0.0F && input != 1.0F ? (input < 0.5F ? (float) (0.5D * Math.pow(2.0D, (double) (20.0F * input - 10.0F))) : (float) (-0.5D * Math
                .pow(2.0D, (double) (-20.0F * input + 10.0F)) + 1.0D)) : input;
    }
}
