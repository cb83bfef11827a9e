/*
 * Holds the parameters for one sticker as a serializable value with read-only getters. The source
 * is either a drawable resource id or an image file path, alongside angle, center, rotation, alpha
 * and logo mode.
 */
package com.melsatra.insta360.sdk.render.renderer.model.sticker;

import java.io.Serializable;

import org.rajawali3d.math.vector.Vector3;

public class StickerInfo implements Serializable {

    private static final long serialVersionUID = 4207676326248431519L;

    /**
     * -1 means no resource is set. The file constructor leaves this at -1, and the resource
     * constructor leaves mFile null.
     */
    private int mResid = -1;
    private int mRotation;
    private int mAngle;
    /**
     * Stored as given rather than copied, so changes to the caller's vector show through
     * getCenter.
     */
    private Vector3 mCenter;
    private float mAlpha;

    private String mFile;

    private boolean mIsLogoMode;

    StickerInfo(int resid, int angle, Vector3 center, int rotation, float alpha, boolean logoMode) {
        mResid = resid;
        mAngle = angle;
        mCenter = center;
        mRotation = rotation;
        mAlpha = alpha;

        mIsLogoMode = logoMode;
    }

    StickerInfo(String file, int angle, Vector3 center, int rotation, float alpha, boolean logoMode) {
        mFile = file;
        mAngle = angle;
        mCenter = center;
        mRotation = rotation;
        mAlpha = alpha;

        mIsLogoMode = logoMode;
    }

    public int getResid() {
        return mResid;
    }

    public int getRotation() {
        return mRotation;
    }

    public int getAngle() {
        return mAngle;
    }

    public Vector3 getCenter() {
        return mCenter;
    }

    public float getAlpha() {
        return mAlpha;
    }

    public String getFile() {
        return mFile;
    }

    public boolean isLogoMode() {
        return mIsLogoMode;
    }

    @Override
    public String toString() {
        return "StickerInfo{" +
                ", mResid=" + mResid +
                ", mAngle=" + mAngle +
                ", mCenter=" + mCenter +
                ", mRotation=" + mRotation +
                ", mRotation=" + mRotation +
                ", mAlpha=" + mAlpha +
                ", mFile=" + mFile +
                ", mIsLogoMode=" + mIsLogoMode +
                '}';
    }
}
