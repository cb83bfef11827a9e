/*
 * Returns t⁵, a slow start that accelerates sharply; t = 0.5 gives 0.03125, and negative inputs
 * stay negative.
 */
package com.melsatra.insta360.sdk.render.renderer.animation.ease;

import android.view.animation.Interpolator;

import java.io.Serializable;

public class QuinticEaseIn implements Interpolator, Serializable {
    private static final long serialVersionUID = 3847464114595566759L;

    public QuinticEaseIn() {
    }

    public float getInterpolation(float input) {
        return input * input * input * input * input;
    }
}
