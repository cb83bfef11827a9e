/*
 * Decides whether camera firmware supports features and whether to prompt for a firmware upgrade.
 * Camera version strings carry a one-character prefix, which getStandardFirmwareVersion removes
 * before the inherited compare runs. isSupport* checks need a ready camera whose current firmware
 * reaches a threshold. *VersionRelease checks also pass when the available upgrade reaches it. The
 * upgrade-prompt checks combine hasLaterFirmwareVersion with the forced and important flags on the
 * upgrade result and with notify flags on the application.
 */
package com.melsatra.insta360one2.utils;

import android.text.TextUtils;

import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.util.SharedPreferenceUtils;
import com.melsatra.insta360one2.app.One2Application;
import com.melsatra.insta360one2.camera.One2Camera;
import com.melsatra.insta360one2.camera.One2CameraUtils;
import com.melsatra.insta360one2.camera.request.data.FirmwareUpgradeResultData;

public class FirmwareVersionUtils extends VersionUtils {

    private static final Logger sLogger = Logger.getLogger(FirmwareVersionUtils.class);

    public static boolean hasLaterFirmwareVersion() {
        FirmwareUpgradeResultData upgradeResultData = One2Application.getInstance().mFirmwareUpgradeResultData;
        // Uses the last connected firmware version, so this works without a currently connected
        // camera.
        String fwVersion = One2CameraUtils.getCameraLastConnectedFirmwareVersion();
        fwVersion = getStandardFirmwareVersion(fwVersion);
        // False when either the firmware version or the upgrade result is unknown; only a strictly
        // positive compare result counts as later.
        if (!TextUtils.isEmpty(fwVersion) && upgradeResultData != null) {
            return compare(upgradeResultData.version, fwVersion) > 0;
        }
        return false;
    }

    public static boolean isSupportShutterSportMode() {
        return isCameraSupportVersion("1.15.17");
    }

    /**
     * Each *VersionRelease / isSupport* pair shares one threshold; here both use 1.15.21.
     */
    public static boolean isTimelapseInterval_500MillisecondsVersionRelease() {
        return isCameraVersionRelease("1.15.21");
    }

    public static boolean isSupportTimelapseInterval_500Milliseconds() {
        return isCameraSupportVersion("1.15.21");
    }

    public static boolean isGoogleStreetViewVersionRelease() {
        return isCameraVersionRelease("1.17.12");
    }

    public static boolean isSupportGoogleStreetView() {
        return isCameraSupportVersion("1.17.12");
    }

    public static boolean isHDRRecordingVersionRelease() {
        return isCameraVersionRelease("1.17.12");
    }

    public static boolean isSupportHDRRecording() {
        return isCameraSupportVersion("1.17.12");
    }

    public static boolean isSupportRemoteBle() {
        return isCameraSupportVersion("1.18.1");
    }

    public static boolean isDashboardVersionRelease() {
        return isCameraVersionRelease("1.17.12");
    }

    public static boolean isSupportDashboard() {
        return isCameraSupportVersion("1.17.12");
    }

    public static boolean isSupportSportModeLevelVersion() {
        return isCameraSupportVersion("1.18.8");
    }

    public static boolean isSupport5p7k24Fps25Fps() {
        return isCameraSupportVersion("1.18.20");
    }

    private static boolean isCameraVersionRelease(String version) {
        // Stays null when the camera is not ready, so only the upgrade version can satisfy the
        // check.
        String fwVersion = null;
        if (One2Camera.getInstance().isReady()) {
            fwVersion = One2Camera.getInstance().getFWVersion();
            fwVersion = getStandardFirmwareVersion(fwVersion);
        }
        String upgradeVersion = null;
        if (One2Application.getInstance().mFirmwareUpgradeResultData != null) {
            // The upgrade version is compared as stored, without the prefix strip applied to the
            // camera version.
            upgradeVersion = One2Application.getInstance().mFirmwareUpgradeResultData.version;
        }
        // True if either the camera's current firmware or the offered upgrade reaches the
        // threshold.
        return compare(fwVersion, version) >= 0 || compare(upgradeVersion, version) >= 0;
    }

    private static boolean isCameraSupportVersion(String version) {
        // A camera that is not ready never counts as supporting a feature.
        if (!One2Camera.getInstance().isReady()) {
            return false;
        }
        String fwVersion = One2Camera.getInstance().getFWVersion();
        if (!TextUtils.isEmpty(fwVersion)) {
            fwVersion = getStandardFirmwareVersion(fwVersion);
            return compare(fwVersion, version) >= 0;
        }
        return false;
    }

    private static String getStandardFirmwareVersion(String fwVersion) {
        // v1.0.xx
        if (fwVersion != null && !fwVersion.equals("")) {
            // Drops exactly one leading character: "v1.18.8" becomes "1.18.8". Null or empty input
            // yields null.
            return fwVersion.substring(1);
        }
        return null;
    }

    /**
     * Only when need prompt for firmware upgrade [normal upgrade]
     */
    public static boolean isNeedFirmwareNormalUpgradeNotify() {
        // hasLaterFirmwareVersion comes first, so the upgrade result is dereferenced only after it
        // has been confirmed non-null.
        return hasLaterFirmwareVersion()
                && !One2Application.getInstance().mFirmwareUpgradeResultData.forced
                && !One2Application.getInstance().mFirmwareUpgradeResultData.important_tag
                && One2Application.getInstance().mIsFirmwareNormalUpgradeNeedNotify;
    }

    public static boolean isNormalUpgrade() {
        // A normal upgrade is a later version that is neither forced nor tagged important.
        return hasLaterFirmwareVersion()
                && !One2Application.getInstance().mFirmwareUpgradeResultData.forced
                && !One2Application.getInstance().mFirmwareUpgradeResultData.important_tag;
    }

    public static boolean isNeedShowFirmwareDialog() {
        // Needs a later version and the notify flag that showFirmwareUpgradeDialog clears. Then
        // any one of these is enough: forced; important and not suppressed for this versionName
        // (case-insensitive, with "" when nothing is stored); or a normal upgrade with the
        // show-dialog flag set.
        return hasLaterFirmwareVersion()
                && One2Application.getInstance().mIsFirmwareUpgradeNeedNotify
                && (One2Application.getInstance().mFirmwareUpgradeResultData.forced
                || (One2Application.getInstance().mFirmwareUpgradeResultData.important_tag
                && !SharedPreferenceUtils.getString("firmware_upgrade_not_prompt_version_name", "")
                .equalsIgnoreCase(One2Application.getInstance().mFirmwareUpgradeResultData.versionName))
                || (isNormalUpgrade() && One2Application.getInstance().mIsNeedNormalUpgradeNeedShowDialog));
    }
}
