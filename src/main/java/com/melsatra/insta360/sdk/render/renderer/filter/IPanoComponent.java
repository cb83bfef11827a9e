package com.melsatra.insta360.sdk.render.renderer.filter;

import org.rajawali3d.postprocessing.IPostProcessingComponent;

/**
 * A post-processing component of the panorama renderer: it has a name (the manager finds and
 * removes it by that name), follows a vertical flip of the picture, and frees what it holds when
 * it is taken out.
 */
public interface IPanoComponent extends IPostProcessingComponent {

    String getName();

    /**
     * Whether the picture this component draws is flipped vertically.
     */
    default void setRotated(boolean yRotated) {
    }

    default void onDestroy() {
    }
}
