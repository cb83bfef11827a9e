/*
 * Returns t⁴, accelerating more sharply than t² or t³; t = 0.5 gives 0.0625, and negative inputs
 * come back positive.
 */
package com.melsatra.insta360.sdk.render.renderer.animation.ease;

import android.view.animation.Interpolator;

import java.io.Serializable;

public class QuarticEaseIn implements Interpolator, Serializable {
    private static final long serialVersionUID = -6400863395319671067L;

    public QuarticEaseIn() {
    }

    public float getInterpolation(float input) {
        return input * input * input * input;
    }
}
