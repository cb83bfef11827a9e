package com.melsatra.insta360.arutils.source;

/**
 * How a source's frame is laid out: a plain (flat) picture, one panorama, or two panoramas (one
 * per eye) side by side or one above the other.
 */
public enum MODEL_TYPE {
    NORMAL, SPHERICAL_MONO, SPHERICAL_LEFT_RIGHT, SPHERICAL_TOP_BOTTOM
}
