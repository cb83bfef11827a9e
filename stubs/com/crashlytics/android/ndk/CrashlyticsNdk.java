/*
 * Stand-in for Crashlytics NDK (native crash reporting service, not served): a kit that reports nothing.
 */
package com.crashlytics.android.ndk;

import io.fabric.sdk.android.Kit;

public class CrashlyticsNdk extends Kit {
}
