package com.melsatra.insta360one2.camera.ui;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The host has no GPU driver behind EGL: Rajawali asks it for the GLES version before it sets up a
 * GL surface, and this answers as a GLES 2 device does. No frame is drawn, since the host never
 * creates the surface.
 */
@Implements(className = "org.rajawali3d.util.Capabilities", isInAndroidSdk = false)
public class ShadowGlCapabilities {

    @Implementation
    protected static int getGLESMajorVersion() {
        return 2;
    }
}
