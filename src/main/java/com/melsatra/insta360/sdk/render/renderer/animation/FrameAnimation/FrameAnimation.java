/*
 * Base for one animated effect that is active only inside a sub-interval [mMinValue, mMaxValue] of
 * the Animator's 0 to 1 progress. update rescales progress into that interval and skips frames
 * that fall outside it. On the first in-range frame it calls initAnimation once, then hands the
 * eased fraction to the subclass's applyTransformation.
 */
package com.melsatra.insta360.sdk.render.renderer.animation.FrameAnimation;

import android.view.animation.Interpolator;

import com.melsatra.insta360.sdk.render.renderer.animation.ease.LinearInterpolation;

import java.io.Serializable;

public abstract class FrameAnimation implements IFrameAnimation, Serializable {
    protected boolean mInitialized;
    protected double mMinValue;
    protected double mMaxValue;
    protected Interpolator mInterpolator;

    {
        // Linear by default; a subclass may replace it inside initAnimation, because update reads
        // the interpolator only after that call.
        mInterpolator = new LinearInterpolation();
    }

    public abstract void initAnimation();

    public FrameAnimation(double minValue, double maxValue) {
        this.mMinValue = minValue;
        this.mMaxValue = maxValue;
    }

    public void update(double time) {
        // Example: interval [0.2, 0.6] and time 0.4 give 0.5; time 0.7 gives -1, which fails the
        // range check, so that frame does nothing.
        float newValue = (float)transformInterpolator(time);
        if (isVaildData(newValue)) {
            if (!mInitialized) {
                mInitialized = true;
                // Deferred to the first in-range frame, so subclasses can capture camera or object
                // state as it is at that moment rather than at construction.
                initAnimation();
            }
            applyTransformation(mInterpolator.getInterpolation(newValue));
        }
    }

    // maps time within the interval to [0, 1], or -1 when outside it
    public double transformInterpolator(double time) {
        double[] range = getAnimationInterval();
        if (time >= range[0] && time <= range[1]) {
            // When min equals max, a time equal to both yields 0/0, which is NaN and fails
            // isVaildData.
            double value = (time - range[0]) / (range[1] - range[0]);
            return value;
        } else {
            return -1;
        }
    }

    public double[] getAnimationInterval() {
        double[] range = new double[]{mMinValue, mMaxValue};
        return range;
    }

    public void setInterpolator(Interpolator interpolator) {
        mInterpolator = interpolator;
    }

    public Interpolator getInterpolator() {
        return mInterpolator;
    }

    public boolean isVaildData(double value) {
        if (value >= 0 && value <= 1) {
            return true;
        }
        return false;
    }
}
