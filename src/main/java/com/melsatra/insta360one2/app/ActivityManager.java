package com.melsatra.insta360one2.app;

import android.app.Activity;

import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360one2.camera.ui.FirmwareUpgradeDialog;
import com.melsatra.insta360one2.utils.DialogUtils;

/**
 * Starts the app's screens for callers that only hold an Activity.
 */
public class ActivityManager {

    private static ActivityManager sInstance;

    public static ActivityManager getInstance() {
        if (sInstance == null) {
            sInstance = new ActivityManager();
        }
        return sInstance;
    }

    private ActivityManager() {
    }

    /**
     * Opens the camera firmware update over the activity, as the settings do (from = 2). The
     * update itself reads whether it is forced from the server's upgrade data, so the two flags
     * change nothing here.
     */
    public void startUpdateVersionActivity(Activity activity, boolean forced, boolean important) {
        if (activity instanceof FrameworksActivity && !activity.isFinishing()) {
            DialogUtils.showFirmwareUpgradeDialog((FrameworksActivity) activity, FirmwareUpgradeDialog.FIRMWARE_UPDATE_DIALOG_FROM_ABOUT);
        }
    }
}
