/*
 * Mirrors the t³ − t·sin(πt) curve by evaluating it at 1 − t and subtracting from 1, so the result
 * overshoots above 1, for example 1.375 at t = 0.5.
 */
package com.melsatra.insta360.sdk.render.renderer.animation.ease;

import android.view.animation.Interpolator;

import java.io.Serializable;

public class BackEaseOut implements Interpolator, Serializable {

    private static final long serialVersionUID = -3138144761061561565L;

    public BackEaseOut() {
    }

    public float getInterpolation(float input) {
        input = 1.0F - input;
        return (float) ((double) 1.0F - ((double) (input * input * input) - (double) input * Math.sin(3.141592653589793D
                * (double) input)));
    }
}
