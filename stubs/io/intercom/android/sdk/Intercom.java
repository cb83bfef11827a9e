/*
 * Plain stand-in for Intercom, the customer-support messenger service (its served SDK needs an AndroidX stack that
 * this support-library app doesn't have, and its service can't be reached): takes the calls and shows nothing.
 */
package io.intercom.android.sdk;

import android.app.Application;

public class Intercom {

    private static Intercom sClient;

    public static synchronized void initialize(Application application, String apiKey, String appId) {
        if (sClient == null) {
            sClient = new Intercom();
        }
    }

    public static synchronized Intercom client() {
        return sClient;
    }

    public void registerUnidentifiedUser() {
    }

    public void logout() {
    }

    public void displayMessenger() {
    }
}
