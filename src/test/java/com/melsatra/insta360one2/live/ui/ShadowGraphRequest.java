package com.melsatra.insta360one2.live.ui;

import com.facebook.FacebookSdk;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The Facebook SDK opens each Graph connection in chunked streaming mode. A phone's
 * HttpURLConnection then sends a GET without a body, but the JVM's wants to write a body for any
 * streaming request and refuses a GET. Here the connection is opened as the SDK opens it, with
 * its headers, but without streaming mode (the JVM buffers a POST's body instead).
 */
@Implements(className = "com.facebook.GraphRequest", isInAndroidSdk = false)
public class ShadowGraphRequest {

    @Implementation
    protected static HttpURLConnection createConnection(URL url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setRequestProperty("User-Agent", "FBAndroidSDK." + FacebookSdk.getSdkVersion());
        connection.setRequestProperty("Accept-Language", Locale.getDefault().toString());
        return connection;
    }
}
