/*
 * Squeezes BounceEaseIn into the first half and BounceEaseOut into the second, each on doubled
 * input with halved output, the second lifted by 0.5, so both give 0.5 at t = 0.5.
 */
package com.melsatra.insta360.sdk.render.renderer.animation.ease;

import android.view.animation.Interpolator;

import java.io.Serializable;

public class BounceEaseInOut implements Interpolator, Serializable {
    private static final long serialVersionUID = -7194358524483458828L;

    public BounceEaseInOut() {
    }

    public float getInterpolation(float input) {
        return input < 0.5F ? (new BounceEaseIn()).getInterpolation(input * 2.0F) * 0.5F : (new BounceEaseOut())
                .getInterpolation(input * 2.0F - 1.0F) * 0.5F + 0.5F;
    }
}
