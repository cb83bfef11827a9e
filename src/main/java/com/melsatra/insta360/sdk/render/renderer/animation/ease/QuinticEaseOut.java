/*
 * Decrements t, then returns t⁵ + 1, mirroring t⁵ to decelerate into 1; t = 0.5 gives −0.03125 + 1
 * = 0.96875.
 */
package com.melsatra.insta360.sdk.render.renderer.animation.ease;

import android.view.animation.Interpolator;

import java.io.Serializable;

public class QuinticEaseOut implements Interpolator, Serializable {
    private static final long serialVersionUID = -6070871799711504345L;

    public QuinticEaseOut() {
    }

    public float getInterpolation(float input) {
        --input;
        return input * input * input * input * input + 1.0F;
    }
}
