/*
 * Reports the build's distribution channel from the "Channel" meta-data entry of this
 * application's manifest and compares it with known names. isDebugMode always returns false.
 */
package com.melsatra.insta360.frameworks.util;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.melsatra.insta360.frameworks.app.FrameworksApplication;

public class ChannelConfig {

    public static boolean isDebugMode() {
        return false;
    }

    public static boolean isUmengDebugMode() {
        return getChannel().equals(AppChannel.UmengDebug);
    }

    /**
     * Channel names that getChannel's result is compared against.
     */
    public interface AppChannel {
        String GooglePlay = "GooglePlay";

        String Official = "Official";

        String UmengDebug = "UmengDebug";
    }

    /**
     * GET_META_DATA is needed for metaData to be filled. The method returns "" when the entry is
     * absent or the package lookup throws, so callers can call equals on the result.
     */
    public static String getChannel() {
        String channel = "";
        try {
            PackageManager packageManager = FrameworksApplication.getInstance().getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(FrameworksApplication.getInstance().getPackageName(), PackageManager.GET_META_DATA);
            channel = applicationInfo.metaData.getString("Channel", "");
        } catch (PackageManager.NameNotFoundException e) {
        }
        return channel;
    }
}
