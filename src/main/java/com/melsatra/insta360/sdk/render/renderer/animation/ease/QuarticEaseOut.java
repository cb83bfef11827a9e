/*
 * Returns 1 − (t − 1)⁴, written as (t − 1)³·(1 − t) + 1 because 1 − t is the negated shift; t =
 * 0.5 gives 0.9375.
 */
package com.melsatra.insta360.sdk.render.renderer.animation.ease;

import android.view.animation.Interpolator;

import java.io.Serializable;

public class QuarticEaseOut implements Interpolator, Serializable {
    private static final long serialVersionUID = 4038709331875691238L;

    public QuarticEaseOut() {
    }

    public float getInterpolation(float input) {
        float shifted = input - 1.0F;
        return shifted * shifted * shifted * (1.0F - input) + 1.0F;
    }
}
