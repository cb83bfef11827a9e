/*
 * Returns t³, starting slowly and accelerating; t = 0.5 gives 0.125, and inputs outside 0..1 keep
 * their sign.
 */
package com.melsatra.insta360.sdk.render.renderer.animation.ease;

import android.view.animation.Interpolator;

import java.io.Serializable;

public class CubicEaseIn implements Interpolator, Serializable {
    private static final long serialVersionUID = 796125792672811548L;

    public CubicEaseIn() {
    }

    public float getInterpolation(float input) {
        return input * input * input;
    }
}
