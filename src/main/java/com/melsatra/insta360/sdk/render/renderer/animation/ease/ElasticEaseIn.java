/*
 * Multiplies a sine of 13π/2·t by 2^(10(t − 1)), so the swings grow from near zero; at t = 1 the
 * sine and the power are both 1.
 */
package com.melsatra.insta360.sdk.render.renderer.animation.ease;

import android.view.animation.Interpolator;

import java.io.Serializable;

public class ElasticEaseIn implements Interpolator, Serializable {
    private static final long serialVersionUID = 6191203325465149689L;

    public ElasticEaseIn() {
    }

    public float getInterpolation(float input) {
        return (float) (Math.sin(13.0D * 3.141592653589793D / 2.0D * (double) input) * Math.pow(2.0D,
                (double) (10.0F * (input - 1.0F))));
    }
}
