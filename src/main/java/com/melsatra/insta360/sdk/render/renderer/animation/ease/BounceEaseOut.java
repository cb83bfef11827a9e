/*
 * Builds a bouncing curve from four parabolas split at t = 4/11, 8/11 and 0.9 that touch exactly 1
 * at every split point and at t = 1.
 */
package com.melsatra.insta360.sdk.render.renderer.animation.ease;

import android.view.animation.Interpolator;

import java.io.Serializable;

public class BounceEaseOut implements Interpolator, Serializable {
    private static final long serialVersionUID = 434063178358957215L;

    public BounceEaseOut() {
    }

    public float getInterpolation(float input) {
        if ((double) input < 0.36363636363636365D) {
            return 121.0F * input * input / 16.0F;
        } else if ((double) input < 0.7272727272727273D) {
            // Between touches of 1 at t = 4/11 and 8/11 this arc dips to 0.75 at t = 6/11.
            return 9.075F * input * input - 9.9F * input + 3.4F;
        } else {
            return (double) input < 0.9D ? 12.066482F * input * input - 19.635458F * input + 8.898061F : 10.8F
                    * input * input - 20.52F * input + 10.72F;
        }
    }
}
