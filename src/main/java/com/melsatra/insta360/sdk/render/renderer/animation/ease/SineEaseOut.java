package com.melsatra.insta360.sdk.render.renderer.animation.ease;

import android.view.animation.Interpolator;

import java.io.Serializable;

public class SineEaseOut implements Interpolator, Serializable {
    private static final long serialVersionUID = 4530278496289530353L;

    public SineEaseOut() {
    }

    public float getInterpolation(float input) {
        // Math.sin works in radians, and input 0..1 becomes an angle of 0..π/2.
        return (float) Math.sin(input * (3.141592653589793D / 2.0D));
    }

}
