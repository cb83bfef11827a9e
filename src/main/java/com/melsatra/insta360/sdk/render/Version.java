/*
 * Exposes the fixed render library version string through a static getter.
 */
package com.melsatra.insta360.sdk.render;

public class Version {

    public static String getVersionName() {
        return NAME;
    }

    private static final String NAME = "2.3.1";
}
