/*
 * Decides whether a newer app release is available by comparing the version in the upgrade result
 * cached on One2Application with the installed version name. hasLaterAppVersion checks the cached
 * result for null and then requires compare to return a positive value.
 * isNeedAppNormalUpgradeNotify builds on that check and also looks at the forced, important and
 * notify flags.
 */
package com.melsatra.insta360one2.utils;

import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils;
import com.melsatra.insta360one2.app.One2Application;
import com.melsatra.insta360one2.request.data.AppUpgradeResultData;

public class AppVersionUtils {

    private static final Logger sLogger = Logger.getLogger(AppVersionUtils.class);

    public static boolean hasLaterAppVersion() {
        AppUpgradeResultData mAppUpgradeResultData = One2Application.getInstance().mAppUpgradeResultData;
        // This is also false when compare returns -1 because either version string is null or
        // empty.
        return mAppUpgradeResultData != null
                && compare(mAppUpgradeResultData.version) > 0;
    }

    public static boolean isNeedAppNormalUpgradeNotify() {
        // The order of checks matters. Because && stops early, the later reads of
        // mAppUpgradeResultData happen only after hasLaterAppVersion has confirmed it is non-null.
        return hasLaterAppVersion()
                && !One2Application.getInstance().mAppUpgradeResultData.forced
                && !One2Application.getInstance().mAppUpgradeResultData.important_tag
                && One2Application.getInstance().mIsAppNormalUpgradeNeedNotify;
    }

    /**
     * Compares newVersion with the installed app version.
     * Returns the VersionComparator result, or -1 if either version is invalid.
     */
    public static int compare(String newVersion) {
        String oldVersion = FrameworksSystemUtils.getAppVersionName();
        // A -1 for invalid input looks the same to callers as an older newVersion, so both lead
        // hasLaterAppVersion to return false.
        if (!isVersionValid(newVersion)) {
            sLogger.d("newVersion invalid");
            return -1;
        }
        if (!isVersionValid(oldVersion)) {
            sLogger.d("oldVersion invalid");
            return -1;
        }

        // Only the installed version has "_debug" removed, so "1.2.0_debug" is compared as "1.2.0"
        // while newVersion is passed unchanged.
        oldVersion = oldVersion.replace("_debug", "");
        return new VersionComparator().compare(newVersion, oldVersion);
    }

    private static boolean isVersionValid(String version) {
        if (version != null && version.length() > 0) {
            return true;
        }
        return false;
    }

}
