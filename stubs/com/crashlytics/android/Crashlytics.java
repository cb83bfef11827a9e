/*
 * Stand-in for Crashlytics (crash reporting service, not served): a kit that keeps crashes on the device only.
 */
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
}
