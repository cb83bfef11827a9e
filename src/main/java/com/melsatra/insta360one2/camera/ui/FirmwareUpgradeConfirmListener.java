/*
 * Handles the buttons of the firmware-upgrade confirm dialog for CaptureActivity. The primary
 * button marks the activity as showing the upgrade dialog, refreshes its preview stream status and
 * opens the upgrade dialog. That dialog's close callback clears the mark and refreshes the status
 * again. The secondary button does nothing.
 */
package com.melsatra.insta360one2.camera.ui;

import com.melsatra.insta360.frameworks.ui.view.dialog.ConfirmDialog;
import com.melsatra.insta360one2.utils.DialogUtils;

class FirmwareUpgradeConfirmListener implements ConfirmDialog.ConfirmDialogButtonClickListener{

    private final CaptureActivity activity;

    FirmwareUpgradeConfirmListener(CaptureActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onBtnPrimaryClicked() {
        // The flag is set before updatePreviewStreamStatus so that the refresh sees the dialog as
        // shown.
        activity.mIsShowFirmwareUpdateDialog = true;
        activity.updatePreviewStreamStatus();
        DialogUtils.showFirmwareUpgradeDialog(activity, FirmwareUpgradeDialog.FIRMWARE_UPDATE_DIALOG_FROM_ABOUT, () -> {
            activity.mIsShowFirmwareUpdateDialog = false;
            activity.updatePreviewStreamStatus();
        });
    }

    @Override
    public void onBtnSecondaryClicked() {
    }
}
