package com.melsatra.insta360.sdk.render.renderer.animation.ease;

import android.view.animation.Interpolator;

import java.io.Serializable;

/**
 * Easing equation function for a circular (sqrt(1-t^2)) easing in/out: acceleration until halfway, then deceleration.
 */
public class CircularEaseInOut implements Interpolator, Serializable {
    private static final long serialVersionUID = 3300063068026893693L;

    public CircularEaseInOut() {
    }

    public float getInterpolation(float input) {
        // Both halves give exactly 0.5 at input 0.5.
        if (input < 0.5F) {
            return (float) ((1.0D - Math.sqrt(1.0F - input * 2.0F * input * 2.0F)) * 0.5D);
        } else {
            input *= 2.0F;
            // -(u - 3)(u - 1) equals 1 - (u - 2)^2, so input 1 gives 1.
            return (float) (0.5D * (Math.sqrt(-(input - 3.0F) * (input - 1.0F)) + 1.0D));
        }
    }
}
