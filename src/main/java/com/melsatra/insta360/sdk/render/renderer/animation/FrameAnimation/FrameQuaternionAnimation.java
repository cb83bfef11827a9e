/*
 * Spherically interpolates between two orientations; each applyTransformation replaces the current
 * quaternion, which the caller reads through getCurrentQuaternion.
 */
package com.melsatra.insta360.sdk.render.renderer.animation.FrameAnimation;

import org.rajawali3d.math.Quaternion;

public class FrameQuaternionAnimation extends FrameAnimation {
    private static final long serialVersionUID = -9091477685782145524L;
    private Quaternion mToQuaternion;
    private Quaternion mFromQuaternion;
    private Quaternion mCurQuaternion;

    /**
     * As in FramePropertyAnimation, the first argument is the target and the second the start.
     */
    public FrameQuaternionAnimation(Quaternion quaternion1, Quaternion quaternion2) {
        super(0, 1);
        mToQuaternion = quaternion1;
        mFromQuaternion = quaternion2;
    }

    public FrameQuaternionAnimation(Quaternion quaternion1, Quaternion quaternion2, double minValue, double maxValue) {
        super(minValue, maxValue);
        mToQuaternion = quaternion1;
        mFromQuaternion = quaternion2;
    }

    @Override
    public void initAnimation() {

    }

    @Override
    public void applyTransformation(double interpolatedTime) {
        // At 0 the result matches the start orientation and at 1 the target; it is then normalized
        // to unit length.
        mCurQuaternion = Quaternion.slerpAndCreate(mFromQuaternion, mToQuaternion, interpolatedTime);
        mCurQuaternion.normalize();
    }

    /**
     * Null until applyTransformation has run once.
     */
    public Quaternion getCurrentQuaternion() {
        return mCurQuaternion;
    }

}
