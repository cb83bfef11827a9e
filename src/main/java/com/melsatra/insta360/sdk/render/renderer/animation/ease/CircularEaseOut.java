/*
 * Returns √((2 − t)·t), the quarter circle √(1 − (t − 1)²) rising steeply from 0 to 1; t = 0.5
 * gives √0.75 ≈ 0.866.
 */
package com.melsatra.insta360.sdk.render.renderer.animation.ease;

import android.view.animation.Interpolator;

import java.io.Serializable;

public class CircularEaseOut implements Interpolator, Serializable {
    private static final long serialVersionUID = -6001479805803687074L;

    public CircularEaseOut() {
    }

    public float getInterpolation(float input) {
        return (float) Math.sqrt((2.0F - input) * input);
    }
}
