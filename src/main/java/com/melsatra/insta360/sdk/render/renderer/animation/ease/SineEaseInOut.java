/*
 * Returns 0.5·(1 − cos(πt)), half a cosine wave rising from 0 to 1 with zero slope at both ends; t
 * = 0.5 gives 0.5.
 */
package com.melsatra.insta360.sdk.render.renderer.animation.ease;

import android.view.animation.Interpolator;

import java.io.Serializable;

public class SineEaseInOut implements Interpolator, Serializable {
    private static final long serialVersionUID = -3886398409888518770L;

    public SineEaseInOut() {
    }

    public float getInterpolation(float input) {
        return (float) (0.5D * (1.0D - Math.cos(input * 3.141592653589793D)));
    }

}
