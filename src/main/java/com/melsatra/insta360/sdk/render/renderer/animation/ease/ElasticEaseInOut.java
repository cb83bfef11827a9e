/*
 * Runs the elastic-in curve at double speed over the first half and the elastic-out curve over the
 * second, both halved and the second lifted by 0.5; both give 0.5 at t = 0.5.
 */
package com.melsatra.insta360.sdk.render.renderer.animation.ease;

import android.view.animation.Interpolator;

import java.io.Serializable;

public class ElasticEaseInOut implements Interpolator, Serializable {
    private static final long serialVersionUID = 7080686249683322882L;

    public ElasticEaseInOut() {
    }

    public float getInterpolation(float input) {
        if (input < 0.5F) {
            input *= 2.0F;
            return (float) (Math.sin(13.0D * 3.141592653589793D / 2.0D * (double) input) * 0.5D * Math
                    .pow(2.0D, (double) (10.0F * (input - 1.0F))));
        } else {
            input = input * 2.0F - 1.0F;
            // At input 0 the sine of −13π/2 is −1, so the result is 0.5·(−1 + 2) = 0.5; at input 1
            // the sine is 0, giving 1.
            return (float) ((double) 0.5F * (Math.sin(-13.0D * 3.141592653589793D / 2.0D * (double) (input + 1.0F)) * Math
                    .pow(2.0D, (double) (-10.0F * input)) + 2.0D));
        }
    }
}
