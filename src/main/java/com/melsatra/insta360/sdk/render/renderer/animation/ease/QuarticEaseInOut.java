/*
 * Uses 8t⁴ below the midpoint and 1 − 8(t − 1)⁴ above it; both give 0.5 at t = 0.5, and the second
 * reaches 1 at t = 1.
 */
package com.melsatra.insta360.sdk.render.renderer.animation.ease;

import android.view.animation.Interpolator;

import java.io.Serializable;

public class QuarticEaseInOut implements Interpolator, Serializable {
    private static final long serialVersionUID = 4056885942705078229L;

    public QuarticEaseInOut() {
    }

    public float getInterpolation(float input) {
        if (input < 0.5F) {
            return 8.0F * input * input * input * input;
        } else {
            float shifted = --input;
            return -8.0F * shifted * shifted * shifted * shifted + 1.0F;
        }
    }
}
