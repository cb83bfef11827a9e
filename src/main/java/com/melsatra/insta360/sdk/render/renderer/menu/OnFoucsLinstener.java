package com.melsatra.insta360.sdk.render.renderer.menu;

/**
 * Told when the view comes to rest on a menu plane and when it leaves it before selecting it.
 */
public interface OnFoucsLinstener {

    void onFoucs(MenuPlane plane);

    void onLostFoucs(MenuPlane plane);
}
