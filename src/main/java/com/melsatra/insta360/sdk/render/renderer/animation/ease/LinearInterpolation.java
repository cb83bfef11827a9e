/*
 * Returns progress unchanged, for constant-speed animation; any value, including ones outside
 * 0..1, passes straight through.
 */
package com.melsatra.insta360.sdk.render.renderer.animation.ease;

import android.view.animation.Interpolator;

import java.io.Serializable;

public class LinearInterpolation implements Interpolator, Serializable {
    private static final long serialVersionUID = -5563336883599217872L;

    public LinearInterpolation() {
    }

    public float getInterpolation(float input) {
        return input;
    }
}
