package com.melsatra.insta360one2.camera.ui;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The host has no EGL: no thread of a test ever has a current GL context, which is what Rajawali
 * asks before it touches GL objects (as when a player view is taken down).
 */
@Implements(className = "org.rajawali3d.renderer.RajawaliRenderer", isInAndroidSdk = false)
public class ShadowGlRenderer {

    @Implementation
    protected static boolean hasGLContext() {
        return false;
    }
}
