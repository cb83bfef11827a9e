package com.melsatra.insta360.sdk.render.controller;

import org.rajawali3d.ATransformable3D;

/**
 * A controller turns the objects it holds (the view's layers) from some input: touches, the
 * phone's motion, a gyro track. The renderer passes it each event and each frame's gyro data
 * through onUpdate, with flags telling what kind of update it is.
 */
public interface IPanoController {

    void onUpdate(int flags, Object... params);

    void setHolders(ATransformable3D... holders);

    ATransformable3D[] getHolders();

    void reset();

    void setEnabled(boolean enabled);

    boolean isEnabled();

    void destroy();
}
