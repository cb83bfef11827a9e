/*
 * Uses 16t⁵ below the midpoint and 0.5·(2t − 2)⁵ + 1 above it; both give 0.5 at t = 0.5, so the
 * curve is continuous.
 */
package com.melsatra.insta360.sdk.render.renderer.animation.ease;

import android.view.animation.Interpolator;

import java.io.Serializable;

public class QuinticEaseInOut implements Interpolator, Serializable {
    private static final long serialVersionUID = -4727532193423496325L;

    public QuinticEaseInOut() {
    }

    public float getInterpolation(float input) {
        if (input < 0.5F) {
            return 16.0F * input * input * input * input * input;
        } else {
            // Input 0.75 gives shifted −0.5 and result 1 − 0.015625 = 0.984375.
            float shifted = input * 2.0F - 2.0F;
            return 0.5F * shifted * shifted * shifted * shifted * shifted + 1.0F;
        }
    }
}
