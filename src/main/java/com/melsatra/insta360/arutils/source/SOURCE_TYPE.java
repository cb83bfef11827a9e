package com.melsatra.insta360.arutils.source;

/**
 * What a source's data is: a local or remote image file, a decoded bitmap, a video file, a live
 * stream, or a GL texture that another pipeline fills.
 */
public enum SOURCE_TYPE {
    IMAGE, BITMAP, VIDEO, LIVE_STREAM, TEXTURE
}
