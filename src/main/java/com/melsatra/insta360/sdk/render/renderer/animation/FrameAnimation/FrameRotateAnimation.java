/*
 * Rotates an object about a fixed axis by a set number of degrees across its interval. Each frame
 * it composes only the change since the previous frame onto the object's current orientation,
 * instead of setting an absolute orientation.
 */
package com.melsatra.insta360.sdk.render.renderer.animation.FrameAnimation;

import org.rajawali3d.ATransformable3D;
import org.rajawali3d.math.Quaternion;
import org.rajawali3d.math.vector.Vector3;

public class FrameRotateAnimation extends FrameAnimation {
    private static final long serialVersionUID = -6808188176155252528L;
    protected final Vector3 mRotationAxis;
    protected final Quaternion mQuat;
    protected double mRotationAngle;
    private transient ATransformable3D mTransformable3D;
    /**
     * Angle reached at the previous frame, initialised to the start angle so the first frame
     * applies only its offset from there.
     */
    protected double mLastRotationAngle;

    protected double mRotateFrom;
    protected double mDegreesToRotate;

    protected FrameRotateAnimation(Vector3 vec3, double minValue, double maxValue) {
        super(minValue, maxValue);
        mRotationAxis = vec3;
        mQuat = new Quaternion();
    }

    public FrameRotateAnimation(Vector3.Axis axis, double degreesToRotate, double minValue, double maxValue) {
        // Starts from 0 degrees.
        this(axis, 0, degreesToRotate, minValue, maxValue);
    }

    public FrameRotateAnimation(Vector3.Axis axis, double fromDegrees, double degreesToRotate, double minValue, double maxValue) {
        this(Vector3.getAxisVector(axis), fromDegrees, degreesToRotate, minValue, maxValue);
    }

    public FrameRotateAnimation(Vector3 vec3, double degreesToRotate, double minValue, double maxValue) {
        this(vec3, 0, degreesToRotate, minValue, maxValue);
    }

    public FrameRotateAnimation(Vector3 vec3, double fromDegrees, double degreesToRotate, double minValue, double maxValue) {
        this(vec3, minValue, maxValue);
        mRotateFrom = fromDegrees;
        mDegreesToRotate = degreesToRotate;
        mLastRotationAngle = mRotateFrom;
    }

    public void setTransformable3D(ATransformable3D transformable3D){
        this.mTransformable3D = transformable3D;
    }

    @Override
    public void initAnimation() {

    }

    @Override
    public void applyTransformation(double interpolatedTime) {
        // Example: from 0 rotating 90, progress 0.5 gives 45; if the previous frame reached 30,
        // the quaternion holds a 15 degree turn.
        mRotationAngle = mRotateFrom + interpolatedTime * mDegreesToRotate;
        // rotate only by the delta since the previous frame
        mQuat.fromAngleAxis(mRotationAxis, mRotationAngle - mLastRotationAngle);
        if (mTransformable3D != null) {
            // mQuat is reused every frame: the delta is combined with the object's current
            // orientation and then set back on the object.
            mQuat.multiply(mTransformable3D.getOrientation());
            mTransformable3D.setOrientation(mQuat);
        }
        // Advanced even with no target attached, so attaching one later does not replay the
        // rotation already passed.
        mLastRotationAngle = mRotationAngle;
    }

}
