/*
 * Adds 1 to a sine of −13π/2·(t + 1) damped by 2^(−10t), so it swings around 1 with shrinking
 * swings; t = 0 gives −1 + 1 = 0.
 */
package com.melsatra.insta360.sdk.render.renderer.animation.ease;

import android.view.animation.Interpolator;

import java.io.Serializable;

public class ElasticEaseOut implements Interpolator, Serializable {
    private static final long serialVersionUID = -8477802030414436574L;

    public ElasticEaseOut() {
    }

    public float getInterpolation(float input) {
        return (float) (Math.sin(-13.0D * 3.141592653589793D / 2.0D * (double) (input + 1.0F)) * Math.pow(2.0D,
                (double) (-10.0F * input)) + 1.0D);
    }
}
