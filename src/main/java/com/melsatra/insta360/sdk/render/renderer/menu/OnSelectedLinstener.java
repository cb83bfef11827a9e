package com.melsatra.insta360.sdk.render.renderer.menu;

/**
 * Told when a menu plane is selected by resting the view on it, again for each further dwell, and
 * when the view leaves it.
 */
public interface OnSelectedLinstener {

    void onSelected(MenuPlane plane);

    void onReselected(MenuPlane plane);

    void onUnselected(MenuPlane plane);
}
