/*
 * Stand-in for the maker's camera SDK type com.melsatra.onecamera.render.RenderMethod (only the members the app uses).
 */
package com.melsatra.onecamera.render;

public enum RenderMethod {
    PlanarKeep,
    DualFishEyeStitchingPlanar
}
