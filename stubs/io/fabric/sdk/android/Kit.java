/*
 * Stand-in for Fabric's Kit (crash reporting SDK, not served): a kit that Fabric.with starts.
 */
package io.fabric.sdk.android;

import android.content.Context;

public abstract class Kit {

    protected void onStart(Context context) {
    }
}
