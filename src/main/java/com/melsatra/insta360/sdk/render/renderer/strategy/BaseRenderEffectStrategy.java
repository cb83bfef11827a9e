/*
 * Supplies a view mode's fields of view, camera distances and turn limits: each getter picks the
 * VR or the normal value by screen type, and any type other than BaseScreen.TYPE_VR gets the
 * normal one. Subclasses fill the values in initParams, which the constructor calls before any
 * subclass field initializers run, so a subclass field that initParams writes and that also has an
 * initializer ends up with the initializer's value.
 */
package com.melsatra.insta360.sdk.render.renderer.strategy;

import com.melsatra.insta360.sdk.render.renderer.screen.BaseScreen;
import com.melsatra.insta360.sdk.render.util.QuaternionUtils;

import org.rajawali3d.math.Quaternion;

import java.io.Serializable;

/**
 * Holds a view mode's values; each mode fills them in initParams, which runs first in the
 * constructor. By default the view may turn freely about Y and between -90 and 90 degrees about X,
 * and the mode starts at X = mDegreeX, Y = mDegreeY with no roll.
 */
public abstract class BaseRenderEffectStrategy implements IRenderEffectStrategy, Serializable {

    private static final long serialVersionUID = 1L;

    protected double mNormalFov;
    protected double mNormalMinFov;
    protected double mNormalMaxFov;
    protected double mVRFov;
    protected double mVRMinFov;
    protected double mVRMaxFov;
    protected double mNormalDistance;
    protected double mNormalMinDistance;
    protected double mNormalMaxDistance;
    protected double mVRDistance;
    protected double mVRMinDistance;
    protected double mVRMaxDistance;
    protected double mDegreeX;
    protected double mMinDegreeX = -90;
    protected double mMaxDegreeX = 90;
    protected double mDegreeY;
    /**
     * Plus and minus Double.MAX_VALUE leave the Y angle with no practical bound unless a mode
     * narrows it.
     */
    protected double mMinDegreeY = -Double.MAX_VALUE;
    protected double mMaxDegreeY = Double.MAX_VALUE;

    public BaseRenderEffectStrategy() {
        initParams();
    }

    protected abstract void initParams();

    private static boolean isVR(int screenType) {
        return screenType == BaseScreen.TYPE_VR;
    }

    @Override
    public double getFov(int screenType) {
        return isVR(screenType) ? mVRFov : mNormalFov;
    }

    @Override
    public double getMinFov(int screenType) {
        return isVR(screenType) ? mVRMinFov : mNormalMinFov;
    }

    @Override
    public double getMaxFov(int screenType) {
        return isVR(screenType) ? mVRMaxFov : mNormalMaxFov;
    }

    @Override
    public double getCameraDistance(int screenType) {
        return isVR(screenType) ? mVRDistance : mNormalDistance;
    }

    @Override
    public double getMinCameraDistance(int screenType) {
        return isVR(screenType) ? mVRMinDistance : mNormalMinDistance;
    }

    @Override
    public double getMaxCameraDistance(int screenType) {
        return isVR(screenType) ? mVRMaxDistance : mNormalMaxDistance;
    }

    /**
     * Only the starting X angle changes here; mMinDegreeX and mMaxDegreeX are not applied to it.
     */
    @Override
    public void setDegreeX(double degreeX) {
        mDegreeX = degreeX;
    }

    @Override
    public double getMinDegreeX() {
        return mMinDegreeX;
    }

    @Override
    public double getMaxDegreeX() {
        return mMaxDegreeX;
    }

    @Override
    public double getMinDegreeY() {
        return mMinDegreeY;
    }

    @Override
    public double getMaxDegreeY() {
        return mMaxDegreeY;
    }

    /**
     * The result is built only from mDegreeX and mDegreeY, turned from degrees to radians, with
     * zero roll, so the orientation passed in does not affect it; for example, mDegreeX = 30 and
     * mDegreeY = 0 give a 30 degree turn about X.
     */
    @Override
    public Quaternion changeDefaultOrientation(Quaternion defaultOrientation) {
        return QuaternionUtils.angleQuaternion(Math.toRadians(mDegreeX), Math.toRadians(mDegreeY), 0);
    }
}
