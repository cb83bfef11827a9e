package com.melsatra.insta360.sdk.render.util;

import java.nio.ByteBuffer;

/**
 * Told about an offscreen capture of a render model: just before it is drawn, and then either the
 * RGBA pixels read back (null when they went to a file) or why it failed.
 */
public interface CaptureCallback {

    void onBeforeRender();

    void onSuccess(ByteBuffer buffer);

    void onFailed(Throwable e);
}
