package com.melsatra.insta360.sdk.render.renderer.strategy;

import org.rajawali3d.math.Quaternion;

/**
 * A view mode (fisheye, perspective, little star, ...): the camera's field of view and distance,
 * with the ranges the user may zoom in, for the normal and the VR (split) screen, and the view
 * angles it starts at and may be turned within (degrees).
 */
public interface IRenderEffectStrategy {

    double getFov(int screenType);

    double getMinFov(int screenType);

    double getMaxFov(int screenType);

    double getCameraDistance(int screenType);

    double getMinCameraDistance(int screenType);

    double getMaxCameraDistance(int screenType);

    void setDegreeX(double degreeX);

    double getMinDegreeX();

    double getMaxDegreeX();

    double getMinDegreeY();

    double getMaxDegreeY();

    /**
     * The orientation the view takes when this mode is switched to.
     */
    Quaternion changeDefaultOrientation(Quaternion defaultOrientation);
}
