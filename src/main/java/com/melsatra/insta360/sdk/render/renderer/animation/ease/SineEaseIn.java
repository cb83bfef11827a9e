package com.melsatra.insta360.sdk.render.renderer.animation.ease;

import android.view.animation.Interpolator;

import java.io.Serializable;

public class SineEaseIn implements Interpolator, Serializable {
    private static final long serialVersionUID = -6445174010633006919L;

    public SineEaseIn() {
    }

    public float getInterpolation(float input) {
        // Math.sin works in radians, and input 0..1 becomes an angle of -π/2..0.
        return (float) Math.sin((input - 1.0F) * 1.5707963267948966D) + 1.0F;
    }

}
