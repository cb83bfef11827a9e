package com.melsatra.insta360.sdk.render.renderer.animation.ease;

import android.view.animation.Interpolator;

import java.io.Serializable;

/**
 * Easing equation function for a circular (sqrt(1-t^2)) easing in: accelerating from zero velocity.
 */
public class CircularEaseIn implements Interpolator, Serializable {
    private static final long serialVersionUID = 1574066553453109024L;

    public CircularEaseIn() {
    }

    public float getInterpolation(float input) {
        // Input outside [-1, 1] makes the square root return NaN. Input 0.5 gives about 0.134.
        return (float) (1.0F - Math.sqrt(1.0F - input * input));
    }
}
