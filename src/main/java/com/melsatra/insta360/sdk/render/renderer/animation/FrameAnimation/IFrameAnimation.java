package com.melsatra.insta360.sdk.render.renderer.animation.FrameAnimation;

import android.view.animation.Interpolator;

/**
 * One part of an {@link Animator}'s run: it is given the run's progress (0 to 1) on every frame
 * and shapes its own share of it with an interpolator.
 */
public interface IFrameAnimation {

    void update(double time);

    void setInterpolator(Interpolator interpolator);

    /**
     * Sets the animated value for the interpolated progress of this animation (0 to 1).
     */
    void applyTransformation(double interpolatedTime);
}
