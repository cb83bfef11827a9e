/*
 * Runs the t³ − t·sin(πt) curve at double speed over each half: forward and halved on the first
 * half, mirrored and lifted by 0.5 on the second, so both halves meet at 0.5.
 */
package com.melsatra.insta360.sdk.render.renderer.animation.ease;

import android.view.animation.Interpolator;

import java.io.Serializable;

public class BackEaseInOut implements Interpolator, Serializable {
    private static final long serialVersionUID = 941114446171639071L;

    public BackEaseInOut() {
    }

    public float getInterpolation(float input) {
        if (input < 0.5F) {
            input *= 2.0F;
            return (float) (((double) (input * input * input) - (double) input * Math.sin(3.141592653589793D
                    * (double) input)) * 0.5D);
        } else {
            // Input 0.75 becomes 0.5, so the curve gives −0.375 and the result is (1 + 0.375)·0.5
            // + 0.5 = 1.1875, overshooting above 1.
            input = 1.0F - (input * 2.0F - 1.0F);
            return (float) (((double) 1.0F - ((double) (input * input * input) - (double) input * Math.sin(3.141592653589793D
                    * (double) input))) * 0.5D + 0.5D);
        }
    }
}
