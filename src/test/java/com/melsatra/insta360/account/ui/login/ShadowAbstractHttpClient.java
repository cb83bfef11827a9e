package com.melsatra.insta360.account.ui.login;

import org.apache.http.conn.routing.HttpRoutePlanner;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.conn.ProxySelectorRoutePlanner;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * The host's org.apache.http is the served Apache HttpClient, whose clients plan their routes without the
 * JVM's proxy settings. A phone's own (Android's) plans them with the system's proxy selector, as here.
 */
@Implements(className = "org.apache.http.impl.client.AbstractHttpClient", isInAndroidSdk = false)
public class ShadowAbstractHttpClient {

    @RealObject
    private AbstractHttpClient mClient;

    @Implementation
    protected HttpRoutePlanner createHttpRoutePlanner() {
        return new ProxySelectorRoutePlanner(mClient.getConnectionManager().getSchemeRegistry(), null);
    }
}
