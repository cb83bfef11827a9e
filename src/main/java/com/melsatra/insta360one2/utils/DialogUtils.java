/*
 * Shows the app's modal dialogs for app upgrade, camera firmware upgrade, remote-control firmware
 * upgrade, camera activation and migration. Each one is added to the given activity's support
 * fragment manager under a fixed tag. The app-upgrade path checks the distribution channel and
 * shows either a confirm dialog that links to the Google Play store or the in-app upgrade dialog.
 * Several methods clear a one-shot notify flag on the application singleton before showing.
 * Options reach the dialogs as Bundle arguments.
 */
package com.melsatra.insta360one2.utils;

import android.os.Bundle;

import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.ui.view.dialog.ConfirmDialog;
import com.melsatra.insta360.frameworks.util.ChannelConfig;
import com.melsatra.insta360.frameworks.util.SharedPreferenceUtils;
import com.melsatra.insta360one2.R;
import com.melsatra.insta360one2.analytics.One2UmengAnalytics;
import com.melsatra.insta360one2.app.One2Application;
import com.melsatra.insta360one2.app.WebviewActivity;
import com.melsatra.insta360one2.app.migration.MigrationDialog;
import com.melsatra.insta360one2.app.upgrade.AppUpgradeDialog;
import com.melsatra.insta360one2.camera.One2Camera;
import com.melsatra.insta360one2.camera.check.One2CameraCheck;
import com.melsatra.insta360one2.camera.check.One2CameraCheckActivation;
import com.melsatra.insta360one2.camera.ui.FirmwareUpgradeDialog;
import com.melsatra.insta360one2.camera.ui.One2CameraCheckActivationDialog;
import com.melsatra.insta360one2.request.data.AppUpgradeResultData;
import com.melsatra.insta360one2.setting.bleRemoteControl.BleRemoteUpgradeDialog;

public class DialogUtils {

    /**
     * Fragment tags under which each dialog is added, so the fragment manager can find a shown
     * instance by name.
     */
    private static final String DIALOG_APP_UPGRADE_OFFICIAL = "dialog_app_upgrade_official";
    private static final String DIALOG_APP_UPGRADE_GOOGLE = "dialog_app_upgrade_google";
    private static final String DIALOG_FIRMWARE_UPGRADE = "dialog_firmware_upgrade";
    private static final String DIALOG_BLE_FIRMWARE_UPGRADE = "dialog_ble_firmware_upgrade";
    private static final String DIALOG_CAMERA_CHECK = "dialog_camera_check";
    private static final String DIALOG_MIGRATION = "dialog_migration";

    public static void showAppUpgradeDialog(FrameworksActivity activity) {
        // Cleared before showing, so code that tests this flag does not raise the prompt again.
        One2Application.getInstance().mIsAppUpgradeNeedNotify = false;
        // Exact, case-sensitive match on the literal; any other channel, including a null one,
        // gets the official in-app dialog.
        if ("GooglePlay".equals(ChannelConfig.getChannel())) {
            showAppUpgradeGoogleDialog(activity);
        } else {
            showAppUpgradeOfficialDialog(activity);
        }
    }

    private static void showAppUpgradeGoogleDialog(final FrameworksActivity activity) {
        // Precondition: the upgrade result must already be stored on the application, because its
        // fields are read here without a null check.
        final AppUpgradeResultData upgradeResultData = One2Application.getInstance().mAppUpgradeResultData;
        final ConfirmDialog dialog = new ConfirmDialog();
        // A forced upgrade gets a quit button and no checkbox. An optional one gets a cancel
        // button, a title built from "v" plus version (version "2.1.0" gives "v2.1.0"), the
        // release note, and an unchecked "don't prompt" checkbox.
        if (upgradeResultData.forced) {
            dialog.setButtonSecondary(R.string.quit_app)
                    .setTitle(R.string.app_upgrade_title)
                    .setDescription(R.string.app_down_fail);
        } else {
            dialog.setButtonSecondary(R.string.cancel)
                    .setTitle(FrameworksStringUtils.getInstance().getString(R.string.find_app_version, "v" + upgradeResultData.version))
                    .setDescription(upgradeResultData.cNNote)
                    .setCheckBoxVisible(true)
                    .setCheckBoxChecked(false);
        }
        dialog.setIcon(R.drawable.dialog_ic_problem)
                .setBtnPrimaryText(R.string.to_google_update)
                .setConfirmDialogButtonClickListener(new ConfirmDialog.ConfirmDialogButtonClickListener() {

                    @Override
                    public void onBtnPrimaryClicked() {
                        WebviewActivity.launch(activity, "https://play.google.com/store/apps/details?id=com.melsatra.insta360one2");
                    }

                    @Override
                    public void onBtnSecondaryClicked() {
                        // For a forced upgrade, declining ends the whole app instead of just
                        // closing the dialog.
                        if (upgradeResultData.forced) {
                            FrameworksApplication.getInstance().killApp();
                        }
                        // A ticked checkbox stores this versionName under the preference key as
                        // the version not to prompt for again.
                        if (dialog.isCheckBoxChecked()) {
                            SharedPreferenceUtils.setString("app_upgrade_not_prompt_version_name", upgradeResultData.versionName);
                        }
                    }
                });

        dialog.show(activity.getSupportFragmentManager(), DIALOG_APP_UPGRADE_GOOGLE);
    }

    private static void showAppUpgradeOfficialDialog(FrameworksActivity activity) {
        AppUpgradeDialog dialog = new AppUpgradeDialog();
        dialog.show(activity.getSupportFragmentManager(), DIALOG_APP_UPGRADE_OFFICIAL);
    }

    public static void showFirmwareUpgradeDialog(FrameworksActivity activity, int from) {
        // Convenience overload that shows the dialog with no dismiss listener.
        showFirmwareUpgradeDialog(activity, from, null);
    }

    public static void showFirmwareUpgradeDialog(FrameworksActivity activity, int from, FirmwareUpgradeDialog.IOnDismissListener listener) {
        final FirmwareUpgradeDialog dialog = new FirmwareUpgradeDialog();
        // Clearing this flag makes isNeedShowFirmwareDialog return false afterwards, so the dialog
        // is not offered twice.
        One2Application.getInstance().mIsFirmwareUpgradeNeedNotify = false;
        Bundle bundle = new Bundle();
        // The dialog reads the caller-supplied origin code from its arguments under this key.
        bundle.putInt("firmware_update_dialog_from", from);
        dialog.setArguments(bundle);

        dialog.setOnDismissListener(listener);

        dialog.show(activity.getSupportFragmentManager(), DIALOG_FIRMWARE_UPGRADE);
    }

    public static void showCameraCheckActivationDialog(FrameworksActivity activity, One2CameraCheck check) {
        // Returns silently with nothing to show on; neither analytics nor a dialog happens.
        if (activity == null || check == null) {
            return;
        }
        // The not-yet-activated counter is recorded only for Wi-Fi AP connections, labelled with
        // the connect method's enum name.
        if (One2Camera.getInstance().getConnectMethod() == One2Camera.ConnectMethod.WIFI_AP) {
            One2UmengAnalytics.countActivateNotYet(One2Camera.getInstance().getConnectMethod().name());
        }

        // Only activation checks produce a dialog; any other check type just returns after the
        // analytics step.
        if (check instanceof One2CameraCheckActivation) {
            One2CameraCheckActivationDialog dialog = new One2CameraCheckActivationDialog();
            dialog.show(activity.getSupportFragmentManager(), DIALOG_CAMERA_CHECK);
        }
    }

    public static void showCameraCheckActivationFakeSuccessDialog(FrameworksActivity activity) {
        if (activity == null) {
            return;
        }
        // Declared final so the anonymous listener can dismiss this same instance.
        final ConfirmDialog confirmDialog = new ConfirmDialog();
        // Cancel and secondary buttons are hidden, so only the primary "sure" button can fire; the
        // secondary callback is left empty.
        confirmDialog.setIcon(R.drawable.dialog_ic_success)
                .setTitle(FrameworksStringUtils.getInstance().getString(R.string.active_sucess))
                .setCancelBtnVisible(false)
                .setSecondaryBtnVisible(false)
                .setBtnPrimaryText(FrameworksStringUtils.getInstance().getString(R.string.sure))
                .setConfirmDialogButtonClickListener(new ConfirmDialog.ConfirmDialogButtonClickListener() {
                    @Override
                    public void onBtnPrimaryClicked() {
                        confirmDialog.dismiss();
                    }

                    @Override
                    public void onBtnSecondaryClicked() {

                    }
                });

        confirmDialog.show(activity.getSupportFragmentManager(), "CameraCheckActivationFakeSuccessDialog");
    }

    public static void showBleRemoteFirmwareUpgradeDialog(FrameworksActivity activity, BleRemoteUpgradeDialog.IOnDismissListener listener) {
        final BleRemoteUpgradeDialog dialog = new BleRemoteUpgradeDialog();
        dialog.setOnDismissListener(listener);
        dialog.show(activity.getSupportFragmentManager(), DIALOG_BLE_FIRMWARE_UPGRADE);
    }

    public static void showMigrationDialog(FrameworksActivity activity, boolean showCancel) {
        MigrationDialog dialog = new MigrationDialog();
        Bundle bundle = new Bundle();
        // The showCancel choice travels to the dialog through its arguments under the "showCancel"
        // key.
        bundle.putBoolean("showCancel", showCancel);
        dialog.setArguments(bundle);
        dialog.show(activity.getSupportFragmentManager(), DIALOG_MIGRATION);
    }
}
