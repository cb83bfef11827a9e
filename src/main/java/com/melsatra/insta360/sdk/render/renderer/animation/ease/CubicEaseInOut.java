/*
 * Uses 4t³ below the midpoint and 0.5·(2t − 2)³ + 1 above it; both give 0.5 at t = 0.5, so the
 * curve is continuous.
 */
package com.melsatra.insta360.sdk.render.renderer.animation.ease;

import android.view.animation.Interpolator;

import java.io.Serializable;

public class CubicEaseInOut implements Interpolator, Serializable {
    private static final long serialVersionUID = -2980798824837573141L;

    public CubicEaseInOut() {
    }

    public float getInterpolation(float input) {
        if (input < 0.5F) {
            return 4.0F * input * input * input;
        } else {
            // Input 0.75 gives shifted −0.5 and result 0.9375.
            float shifted = input * 2.0F - 2.0F;
            return 0.5F * shifted * shifted * shifted + 1.0F;
        }
    }
}
