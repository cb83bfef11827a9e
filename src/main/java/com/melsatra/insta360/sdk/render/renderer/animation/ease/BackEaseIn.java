/*
 * Maps progress t to t³ − t·sin(πt), which dips below zero (t = 0.5 gives 0.125 − 0.5 = −0.375)
 * and reaches exactly 1 at t = 1.
 */
package com.melsatra.insta360.sdk.render.renderer.animation.ease;

import android.view.animation.Interpolator;

import java.io.Serializable;

public class BackEaseIn implements Interpolator, Serializable {
    private static final long serialVersionUID = -3017975287642053180L;

    public BackEaseIn() {
    }

    public float getInterpolation(float input) {
        return (float) ((double) (input * input * input) - (double) input * Math.sin(3.141592653589793D
                * (double) input));
    }
}
