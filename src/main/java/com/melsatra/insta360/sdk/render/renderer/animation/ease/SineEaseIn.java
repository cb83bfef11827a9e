package com.melsatra.insta360.sdk.render.renderer.animation.ease;

import android.view.animation.Interpolator;

import java.io.Serializable;

public class SineEaseIn implements Interpolator, Serializable {
    private static final long serialVersionUID = -6445174010633006919L;

    public SineEaseIn() {
    }

    public float getInterpolation(float input) {
        // Math.sin works in radians, and input 0..1 becomes an angle of -π..0.
        return (float) Math.sin((input - 1.0F) * 3.141592653589793D) + 1.0F;
    }

}
