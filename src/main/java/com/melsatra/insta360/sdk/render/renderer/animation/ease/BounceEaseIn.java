/*
 * Mirrors BounceEaseOut by evaluating it at 1 − t and subtracting from 1, so the bounces come at
 * the start; each call builds a new BounceEaseOut.
 */
package com.melsatra.insta360.sdk.render.renderer.animation.ease;

import android.view.animation.Interpolator;

import java.io.Serializable;

public class BounceEaseIn implements Interpolator, Serializable {
    private static final long serialVersionUID = 6519694053934919232L;

    public BounceEaseIn() {
    }

    public float getInterpolation(float input) {
        return 1.0F - (new BounceEaseOut()).getInterpolation(1.0F - input);
    }
}
