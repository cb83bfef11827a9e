/*
 * Moves the camera and an object from their current state to the defaults of another render effect
 * strategy for a given screen type. The start values are read from the live camera and object on
 * the first in-range frame. Field of view, camera Z and orientation are then interpolated together
 * under a decelerating ease. Camera and transformable are transient and must be set before the
 * interval is entered.
 */
package com.melsatra.insta360.sdk.render.renderer.animation.FrameAnimation;

import android.view.animation.DecelerateInterpolator;

import com.melsatra.insta360.sdk.render.renderer.strategy.IRenderEffectStrategy;

import org.rajawali3d.ATransformable3D;
import org.rajawali3d.cameras.Camera;

public class FrameStrategySwitchAnimation extends FrameAnimation{
    private static final long serialVersionUID = -6816609824843183050L;
    private FramePropertyAnimation mFovAnimation;
    private FramePropertyAnimation mZPositionAnimation;
    private FrameQuaternionAnimation mQuaternionAnimation;
    private IRenderEffectStrategy mToStrategy;
    private int mScreenType;

    private transient ATransformable3D mTransformable3D;
    private transient Camera mCamera;

    public FrameStrategySwitchAnimation(ATransformable3D transformable3D, Camera camera, IRenderEffectStrategy toStrategy, int screenType, double minValue, double maxValue){
        super(minValue, maxValue);
        this.mToStrategy = toStrategy;
        this.mScreenType = screenType;
        this.mTransformable3D = transformable3D;
        this.mCamera = camera;
    }

    public FrameStrategySwitchAnimation(IRenderEffectStrategy toStrategy, int screenType, double minValue, double maxValue){
        super(minValue, maxValue);
        this.mToStrategy = toStrategy;
        this.mScreenType = screenType;
    }

    public void setCamera(Camera camera){
        this.mCamera = camera;
    }

    public void setTransformable3D(ATransformable3D transformable3D){
        this.mTransformable3D = transformable3D;
    }

    @Override
    public void initAnimation() {
        // Start values are captured here rather than in the constructor, so they reflect whatever
        // earlier animations left in place.
        mFovAnimation = new FramePropertyAnimation(mToStrategy.getFov(mScreenType), mCamera.getFieldOfView());
        mZPositionAnimation = new FramePropertyAnimation(mToStrategy.getCameraDistance(mScreenType), mCamera.getZ());
        // The target orientation is derived by the strategy from the object's current orientation,
        // which is also the slerp start.
        mQuaternionAnimation = new FrameQuaternionAnimation(mToStrategy.changeDefaultOrientation(mTransformable3D.getOrientation()), mTransformable3D.getOrientation());
        // Takes effect on the very first frame, because update reads the interpolator only after
        // initAnimation returns.
        this.setInterpolator(new DecelerateInterpolator());
    }

    @Override
    public void applyTransformation(double interpolatedTime) {
        // Children take the eased value directly; the camera and the object are then written from
        // their current results.
        mFovAnimation.applyTransformation(interpolatedTime);
        mZPositionAnimation.applyTransformation(interpolatedTime);
        mQuaternionAnimation.applyTransformation(interpolatedTime);
        mCamera.setFieldOfView(mFovAnimation.getCurrentValue());
        mCamera.setZ(mZPositionAnimation.getCurrentValue());
        mTransformable3D.setOrientation(mQuaternionAnimation.getCurrentQuaternion());
    }

}
