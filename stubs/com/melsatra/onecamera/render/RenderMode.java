/*
 * Stand-in for the maker's camera SDK type com.melsatra.onecamera.render.RenderMode (only the members the app uses).
 */
package com.melsatra.onecamera.render;

import java.util.Objects;

/** How the camera's stream is turned into frames: decoded as is, or through a GL renderer. */
public final class RenderMode {
    private final RenderMethod mRenderMethod;

    private RenderMode(RenderMethod renderMethod) {
        mRenderMethod = renderMethod;
    }

    public static RenderMode directDecoding() {
        return new RenderMode(null);
    }

    public static RenderMode withGlRenderer(RenderMethod renderMethod) {
        return new RenderMode(renderMethod);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof RenderMode && ((RenderMode) o).mRenderMethod == mRenderMethod;
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(mRenderMethod);
    }
}
