package com.melsatra.insta360one2.live.ui;

import android.content.Context;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The Google account's sign-in: the host has no Google Play services to hand out OAuth tokens,
 * so this answers as they do for a signed-in account, with a token made for it.
 */
@Implements(className = "com.google.android.gms.auth.GoogleAuthUtil", isInAndroidSdk = false)
public class ShadowGoogleAuthUtil {

    @Implementation
    protected static String getToken(Context context, String accountName, String scope) {
        return "ya29." + Integer.toHexString((accountName + scope).hashCode());
    }
}
