/*
 * Returns 1 − 2^(−10t), which gives about 0.999 at t = 1, so input 1 is returned unchanged to end
 * exactly at 1.
 */
package com.melsatra.insta360.sdk.render.renderer.animation.ease;

import android.view.animation.Interpolator;

import java.io.Serializable;

public class ExponentialEaseOut implements Interpolator, Serializable {
    private static final long serialVersionUID = 7956141299956828874L;

    public ExponentialEaseOut() {
    }

    public float getInterpolation(float input) {
        return input == 1.0F ? input : (float) (1.0D - Math.pow(2.0D, (double) (-10.0F * input)));
    }
}
