/*
 * Linearly interpolates a single double between two values; a parent animation calls
 * applyTransformation and then reads getCurrentValue.
 */
package com.melsatra.insta360.sdk.render.renderer.animation.FrameAnimation;

public class FramePropertyAnimation extends FrameAnimation {

    private static final long serialVersionUID = -5680421234087782028L;
    private double mToValue;
    private double mFromValue;
    private double mValueBetween;
    private double mCurValue;

    @Override
    public void initAnimation() {

    }

    @Override
    public void applyTransformation(double interpolatedTime) {
        // Example: from 60 to 90 gives mValueBetween 30, so 0.5 yields 75.
        mCurValue = mFromValue + mValueBetween * interpolatedTime;
    }

    /**
     * Target comes first and start second; the interval is the whole 0 to 1 range.
     */
    public FramePropertyAnimation(double toValue, double fromValue) {
        super(0, 1);
        this.mToValue = toValue;
        this.mFromValue = fromValue;
        this.mValueBetween = mToValue - mFromValue;
    }

    public FramePropertyAnimation(double toValue, double fromValue, double minValue, double maxValue) {
        super(minValue, maxValue);
        this.mToValue = toValue;
        this.mFromValue = fromValue;
        this.mValueBetween = mToValue - mFromValue;
    }

    /**
     * Stays 0 until applyTransformation has run once.
     */
    public double getCurrentValue() {
        return mCurValue;
    }

}
