/*
 * Supplies minimum and maximum field of view and distance for a given work, each query also taking
 * an int array named rgbdVer.
 */
package com.melsatra.insta360one2.player.newPlayer;

import com.melsatra.insta360.frameworks.model.IWork;

public interface IFovAndDistanceCallback {

    float getMinFov(IWork work, int[] rgbdVer);
    float getMaxFov(IWork work, int[] rgbdVer);
    float getMinDistance(IWork work, int[] rgbdVer);
    float getMaxDistance(IWork work, int[] rgbdVer);
}
