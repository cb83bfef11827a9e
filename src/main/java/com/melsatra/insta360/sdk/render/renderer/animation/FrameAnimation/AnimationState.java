/*
 * Holds one keyframe for a camera and view animation: a field of view, a camera Z distance, an
 * orientation, and the time the keyframe applies. The orientation is given either as two axis
 * angles or as quaternions. States sort by their time through compareTo. The copy constructor and
 * clone clone each non-null quaternion, so a copy holds its own quaternion objects.
 * FramePropertySwitchAnimation interpolates between two of these states and takes the angle path
 * or the quaternion path depending on whether the target's orientation is null.
 */
package com.melsatra.insta360.sdk.render.renderer.animation.FrameAnimation;

import java.io.Serializable;

import org.rajawali3d.math.Quaternion;

public class AnimationState implements Serializable,Comparable<AnimationState>{
    private static final long serialVersionUID = 5788638800381905803L;
    private double mFov;
    private double mZDistance;
    private double mXAxisAngle;                                //过渡模式 x轴的绕度
    private double mYAxisAngle;                               //过渡模式 y轴的绕度
    private double mTime;                                   //时间间隔
    private Quaternion mQuaternion;
    private Quaternion mLayer0Quaternion;
    private Quaternion mLayer1Quaternion;

    /**
     * Angle-based constructor: all three quaternions stay null, so a switch animation targeting
     * this state interpolates the X and Y axis angles instead of slerping.
     */
    public AnimationState(double fov, double mZDistance, double mXAxisAngle, double mYAxisAngle, double time){
        this.mFov=fov;
        this.mZDistance=mZDistance;
        this.mXAxisAngle=mXAxisAngle;
        this.mYAxisAngle=mYAxisAngle;
        this.mTime=time;
    }

    /**
     * Sets only the main orientation; the axis angles stay 0 and both layer quaternions stay null.
     */
    public AnimationState(double fov,double mZDistance,Quaternion quaternion,double time){
        this.mFov=fov;
        this.mZDistance=mZDistance;
        this.mQuaternion=quaternion;
        this.mTime=time;
    }

    public AnimationState(double fov,double mZDistance,Quaternion quaternion,Quaternion layer0Quaternion,Quaternion layer1Quaternion,double time){
        this.mFov=fov;
        this.mZDistance=mZDistance;
        this.mQuaternion=quaternion;
        this.mLayer0Quaternion=layer0Quaternion;
        this.mLayer1Quaternion=layer1Quaternion;
        this.mTime=time;
    }

    public double getZDistance(){
        return this.mZDistance;
    }

    /**
     * Scalar fields are copied as they are; each non-null quaternion is cloned, and null ones stay
     * null in the copy.
     */
    public AnimationState(AnimationState mAnimationState){
       this.mFov = mAnimationState.mFov;
       this.mZDistance = mAnimationState.mZDistance;
       this.mXAxisAngle = mAnimationState.mXAxisAngle;
       this.mYAxisAngle = mAnimationState.mYAxisAngle;
       if (mAnimationState.mQuaternion!=null) {
           this.mQuaternion = mAnimationState.mQuaternion.clone();
       }
       if (mAnimationState.mLayer0Quaternion!=null){
           this.mLayer0Quaternion=mAnimationState.mLayer0Quaternion.clone();
       }
       if (mAnimationState.mLayer1Quaternion!=null){
           this.mLayer1Quaternion=mAnimationState.mLayer1Quaternion.clone();
       }
       this.mTime = mAnimationState.mTime;
    }

    public double getFov(){
       return this.mFov;
    }

    public double getXAxisAngle(){
        return this.mXAxisAngle;
    }

    public double getYAxisAngle(){
        return this.mYAxisAngle;
    }

    public double getTime(){
        return this.mTime;
    }

    /**
     * Builds the copy through the copy constructor rather than Object.clone, so the class needs no
     * Cloneable.
     */
    public AnimationState clone(){
       return new AnimationState(this);
    }

    public Quaternion getOrientation(){
        return this.mQuaternion;
    }

    public Quaternion getLayer0Quaternion() {
        return mLayer0Quaternion;
    }

    public Quaternion getLayer1Quaternion() {
        return mLayer1Quaternion;
    }

    /**
     * The only setter; the rest of the state is fixed once the object is constructed.
     */
    public void setTime(double time){
         this.mTime = time;
    }

    @Override
    public int compareTo(AnimationState mAnimationState) {
       if(mAnimationState.mTime>this.mTime ){
           return -1;
       }else if(mAnimationState.mTime<this.mTime){
           return 1;
       }else{
           return 0;
       }
    }

    @Override
    public String toString() {
        return "AnimationState{" +
                "mFov=" + mFov +
                ", mZDistance=" + mZDistance +
                ", mXAxisAngle=" + mXAxisAngle +
                ", mYAxisAngle=" + mYAxisAngle +
                ", mTime=" + mTime +
                ", mQuaternion=" + mQuaternion +
                ", mLayer0Quaternion=" + mLayer0Quaternion +
                ", mLayer1Quaternion=" + mLayer1Quaternion +
                '}';
    }
}
