/*
 * Animates between two AnimationState keyframes over the interval from the first state's time to
 * the second's. On the first in-range frame it builds child animations for field of view and
 * camera Z, plus either X and Y axis angles or a quaternion slerp; it picks the angles when the
 * target state has no orientation. Each frame it feeds the eased fraction straight to the
 * children, then writes the orientation to the transformable object and the field of view and Z to
 * the camera. Camera and transformable are transient, so after deserialization they must be set
 * through the setters before the interval is entered.
 */
package com.melsatra.insta360.sdk.render.renderer.animation.FrameAnimation;

import android.util.Log;

import com.melsatra.insta360.sdk.render.util.QuaternionUtils;

import org.rajawali3d.ATransformable3D;
import org.rajawali3d.cameras.Camera;
import org.rajawali3d.math.Quaternion;

public class FramePropertySwitchAnimation extends FrameAnimation {
    private static final long serialVersionUID = -6435154921147660518L;

    private FramePropertyAnimation mFovAnimation;
    private FramePropertyAnimation mXAxisAngleAnimation;
    private FramePropertyAnimation mYAxisAngleAnimation;
    private FramePropertyAnimation mZPositionAnimation;
    private FrameQuaternionAnimation mQuaternionAnimation;

    private AnimationState mToAnimationState;
    private AnimationState mFromAnimationState;

    private transient ATransformable3D mTransformable3D;
    private transient Camera mCamera;

    /**
     * The interval is read from the two states' times here, so a later setTime on either state
     * does not move it.
     */
    public FramePropertySwitchAnimation(ATransformable3D transformable3D, Camera camera, AnimationState fromAnimationState, AnimationState toAnimationState) {
        super(fromAnimationState.getTime(), toAnimationState.getTime());
        this.mTransformable3D = transformable3D;
        this.mCamera = camera;
        this.mToAnimationState = toAnimationState;
        this.mFromAnimationState = fromAnimationState;

    }

    /**
     * Leaves camera and transformable null; both must be supplied through the setters before the
     * first in-range frame.
     */
    public FramePropertySwitchAnimation(AnimationState fromAnimationState, AnimationState toAnimationState) {
        super(fromAnimationState.getTime(), toAnimationState.getTime());
        this.mToAnimationState = toAnimationState;
        this.mFromAnimationState = fromAnimationState;
        Log.i("yyyy",toString());
    }

    @Override
    public String toString() {
        return "FramePropertySwitchAnimation{" +
                "mToAnimationState=" + mToAnimationState +
                ", mFromAnimationState=" + mFromAnimationState +
                '}';
    }

    public void setCamera(Camera camera){
        this.mCamera = camera;
    }

    public void setTransformable3D(ATransformable3D transformable3D){
        this.mTransformable3D = transformable3D;
    }

    /**
     * In the angle branch mQuaternionAnimation stays null, and applyTransformation tests exactly
     * that to choose its path.
     */
    @Override
    public void initAnimation() {
        if (mToAnimationState.getOrientation() == null) {
            mFovAnimation = new FramePropertyAnimation(mToAnimationState.getFov(), mFromAnimationState.getFov());
            mZPositionAnimation = new FramePropertyAnimation(mToAnimationState.getZDistance(), mFromAnimationState.getZDistance());
            mXAxisAngleAnimation = new FramePropertyAnimation(mToAnimationState.getXAxisAngle(), mFromAnimationState.getXAxisAngle());
            mYAxisAngleAnimation = new FramePropertyAnimation(mToAnimationState.getYAxisAngle(), mFromAnimationState.getYAxisAngle());
        } else {
            mFovAnimation = new FramePropertyAnimation(mToAnimationState.getFov(), mFromAnimationState.getFov());
            mZPositionAnimation = new FramePropertyAnimation(mToAnimationState.getZDistance(), mFromAnimationState.getZDistance());
            mQuaternionAnimation = new FrameQuaternionAnimation(mToAnimationState.getOrientation(), mFromAnimationState.getOrientation());
        }
    }

    @Override
    public void applyTransformation(double interpolatedTime) {
        // Children are driven directly with the already-eased value, bypassing their own update
        // and interval check, so their 0 to 1 ranges play no part.
        mFovAnimation.applyTransformation(interpolatedTime);
        mZPositionAnimation.applyTransformation(interpolatedTime);
        if (mQuaternionAnimation == null) {
            mXAxisAngleAnimation.applyTransformation(interpolatedTime);
            mYAxisAngleAnimation.applyTransformation(interpolatedTime);
            // Interpolated angles are in degrees and are converted to radians here; the third
            // angle is always passed as 0.
            Quaternion mQuaternionX = QuaternionUtils.angleQuaternion(Math.toRadians(mXAxisAngleAnimation.getCurrentValue()), Math.toRadians(mYAxisAngleAnimation.getCurrentValue()), 0);
            mTransformable3D.setOrientation(mQuaternionX);
        }else {
            mQuaternionAnimation.applyTransformation(interpolatedTime);
            mTransformable3D.setOrientation(mQuaternionAnimation.getCurrentQuaternion());
        }
        // Camera field of view and Z are written after the orientation on every frame, on both
        // paths.
        mCamera.setFieldOfView(mFovAnimation.getCurrentValue());
        mCamera.setZ(mZPositionAnimation.getCurrentValue());

    }

}
