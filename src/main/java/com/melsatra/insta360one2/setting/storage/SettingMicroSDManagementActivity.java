/*
 * Shows the camera's microSD card free space, with an estimated photo count and video amount, and
 * lets the user format the card after a confirmation dialog. Every figure comes from the
 * One2Camera singleton: updateUI reads the free space and card state, derives the estimates,
 * writes the texts and enables or disables the format button. updateUI runs on creation, on every
 * window focus change, after a successful format reported by the erase callback, and when a
 * storage-space event arrives. Camera-absent and no-card events close the screen.
 */
package com.melsatra.insta360one2.setting.storage;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.ui.view.HeaderBar;
import com.melsatra.insta360.frameworks.ui.view.dialog.ConfirmDialog;
import com.melsatra.insta360.frameworks.ui.view.toast.InstaToast;
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils;
import com.melsatra.insta360one2.R;
import com.melsatra.insta360one2.camera.One2Camera;
import com.melsatra.insta360one2.event.CameraStatusChangeEvent;
import com.melsatra.insta360one2.event.CameraStorageSpaceChangeEvent;
import com.melsatra.insta360one2.event.CameraStorageStateChangeEvent;
import com.melsatra.insta360one2.statistic.setting.SettingUmengAnalystic;
import com.melsatra.insta360one2.utils.One2AppConstants;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SettingMicroSDManagementActivity extends FrameworksActivity {

    /**
     * Fragment tag under which the format confirmation dialog is shown through the support
     * fragment manager.
     */
    private static final String TAG_DIALOG_FORMAT_SD_CARD = "tag_dialog_format_sd_card";
    private static Logger sLogger = Logger.getLogger(SettingMicroSDManagementActivity.class);

    /**
     * View references looked up once in onCreateByFrameworks; updateUI writes to all of them, so
     * it must not run before that lookup.
     */
    TextView mTvEmulateDesc;
    TextView mTvLeftMemory;
    TextView mTvAvailablePhoto;
    TextView mTvAvailableVideo;
    Button mBtnFormat;

    public static void launch(Context context) {
        context.startActivity(new Intent(context, SettingMicroSDManagementActivity.class));
    }

    @Override
    protected void onCreateByFrameworks(Bundle savedInstanceState) {
        super.onCreateByFrameworks(savedInstanceState);
        setContentView(R.layout.activity_setting_micro_sd_management);
        mTvLeftMemory = (TextView) findViewById(R.id.setting_micro_sd_management_tv_left_memory);
        mTvAvailablePhoto = (TextView) findViewById(R.id.setting_micro_sd_management_tv_available_photo);
        mTvEmulateDesc = (TextView) findViewById(R.id.setting_micro_sd_management_tv_emulate_desc);
        mBtnFormat = (Button) findViewById(R.id.setting_micro_sd_management_btn_format);
        mTvAvailableVideo = (TextView) findViewById(R.id.setting_micro_sd_management_tv_available_video);

        mBtnFormat.setText(FrameworksStringUtils.getInstance().getString(R.string.setting_micro_sd_management_format));
        ((TextView) findViewById(R.id.activity_setting_micro_sdmanagement_tv1)).setText(FrameworksStringUtils.getInstance().getString(R.string.setting_micro_sd_management_title_video));
        ((TextView) findViewById(R.id.activity_setting_micro_sdmanagement_tv2)).setText(FrameworksStringUtils.getInstance().getString(R.string.setting_micro_sd_management_title_photo));
        ((HeaderBar) findViewById(R.id.headerBar)).setTitle(FrameworksStringUtils.getInstance().getString(R.string.setting_micro_sd_management_title));

        // A click only opens the confirmation dialog; formatting starts from the dialog's primary
        // button.
        mBtnFormat.setOnClickListener(view -> {
            showSDCardFormatDialog();
        });
        // Registered on the shared camera singleton, so the result of formatStorage arrives here.
        // Error code 0 counts as success: it records the event, shows a toast and refreshes the
        // figures. Any other code goes into the failure toast together with the code.
        One2Camera.getInstance().setOne2CameraEraseSDCardCallback((errorCode) -> {
            if (errorCode == 0) {
                SettingUmengAnalystic.sdCardFormatSuccess();
                showToast(new InstaToast().setInfoText(R.string.setting_format_sd_card_success));
                updateUI();
            } else {
                showToast(new InstaToast().setInfoText(R.string.setting_format_sd_card_fail).setErrorCode(errorCode));
            }
        });

        // First render with whatever the camera singleton currently reports.
        updateUI();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Refreshes on both gaining and losing focus, for example when a dialog opens or closes,
        // so the card-state toast in updateUI can appear again each time.
        super.onWindowFocusChanged(hasFocus);
        updateUI();
    }

    /**
     * Recomputes every figure from the current camera state. A free space of 0 skips the
     * estimates, so both stay 0 and the texts read 0.00 and 0.
     */
    private void updateUI() {
        float godSaveMe = 0f;
        int remainPhotoCount = 0;
        long storageFreeSpace = One2Camera.getInstance().getStorageFreeSpace();
        // Computed before the zero check, so the GB value is logged and shown even when nothing is
        // free.
        float storageFreeSpaceGB = FrameworksSystemUtils.convertStorageUnit(storageFreeSpace, FrameworksSystemUtils.StorageUnit.GB);
        sLogger.i("sd card storageFreeSpaceGB: " + storageFreeSpaceGB);

        if (storageFreeSpace != 0) {
            // Both estimates take megabytes; for example, 250 MB gives 50 photos and 20 from
            // getRemainVideoTime.
            float storageFreeSpaceMb = FrameworksSystemUtils.convertStorageUnit(storageFreeSpace, FrameworksSystemUtils.StorageUnit.MB);
            // The whole number from getRemainVideoTime is divided by 60 as a float, so the fraction
            // is kept. For example, 1000 MB gives 80, then 80 / 60 = 1.33, which is shown as
            // "1.33".
            godSaveMe = getRemainVideoTime(storageFreeSpaceMb) / 60f;
            remainPhotoCount = getRemainPhotoCount(storageFreeSpaceMb);
        }

        // storage card state: 0 normal, 1 no card, 2 no space, 3 invalid format, 4 write protected, 5 other error
        switch (One2Camera.getInstance().getStorageCardState()) {
            // No default branch exists: a state outside 0 to 5 shows no toast and leaves the
            // button as it was. States 0, 2 and 3 keep formatting available, while 1, 4 and 5
            // disable it.
            case 0:
                mBtnFormat.setEnabled(true);
                break;
            case 1:
                showToast(new InstaToast().setInfoText(R.string.setting_micro_sd_management_stor_cs_nocard));
                mBtnFormat.setEnabled(false);
                break;
            case 3:
                showToast(new InstaToast().setInfoText(R.string.setting_micro_sd_management_stor_cs_invalid_format));
                mBtnFormat.setEnabled(true);
                break;
            case 2:
                showToast(new InstaToast().setInfoText(R.string.setting_micro_sd_management_stor_cs_nospace));
                mBtnFormat.setEnabled(true);
                break;
            case 4:
                showToast(new InstaToast().setInfoText(R.string.setting_micro_sd_management_stor_cs_wpcard));
                mBtnFormat.setEnabled(false);
                break;
            case 5:
                showToast(new InstaToast().setInfoText(R.string.setting_micro_sd_management_stor_cs_other_error));
                mBtnFormat.setEnabled(false);
                break;
        }

        //可用
        mTvLeftMemory.setText(FrameworksStringUtils.getInstance().getString(R.string.setting_micro_sd_management_free_space, String.format("%.2f", storageFreeSpaceGB)));
        mTvAvailablePhoto.setText(FrameworksStringUtils.getInstance().getString(R.string.setting_micro_sd_management_remain_photo, "" + remainPhotoCount));
        mTvAvailableVideo.setText(FrameworksStringUtils.getInstance().getString(R.string.setting_micro_sd_management_remain_video, String.format("%.2f", godSaveMe)));

        // Reuses the same two-decimal video figure as the text above, and passes the photo count
        // as an int rather than as a string.
        mTvEmulateDesc.setText(FrameworksStringUtils.getInstance().getString(R.string.setting_micro_sd_management_remain_desc, String.format("%.2f", godSaveMe), remainPhotoCount));
    }

    /**
     * Assumes 5 MB per photo and truncates toward zero: 1000 MB gives 200, 7 MB gives 1, and
     * anything under 5 MB gives 0.
     */
    private int getRemainPhotoCount(float freeSizeMB) {
        return (int) (freeSizeMB / 5f);
    }

    /**
     * Scales megabytes by 8/100 and truncates, and the caller divides the result by 60. For
     * example, 250 MB gives 20, and 12 MB gives 0.96, which truncates to 0.
     */
    private int getRemainVideoTime(float freeSizeMb) {
        return (int) (freeSizeMb * 8f / 100f);
    }

    /**
     * Confirmation step before erasing; only the primary button acts.
     */
    private void showSDCardFormatDialog() {
        new ConfirmDialog().setIcon(R.drawable.dialog_ic_problem)
                .setTitle(FrameworksStringUtils.getInstance().getString(R.string.setting_format_sd_card_title))
                .setDescription(R.string.setting_format_sd_card_description)
                .setConfirmDialogButtonClickListener(new ConfirmDialog.ConfirmDialogButtonClickListener() {
                    @Override
                    public void onBtnPrimaryClicked() {
                        SettingUmengAnalystic.sdCardConfirmFormat();
                        SettingUmengAnalystic.settingDoCameraSDCardFormat();
                        // The analytics call after this line runs as soon as formatStorage
                        // returns, while the actual outcome reaches the erase callback registered
                        // in onCreateByFrameworks.
                        One2Camera.getInstance().formatStorage();
                        SettingUmengAnalystic.settingCameraSDCardFormatSuccess();
                    }

                    // Cancel takes no action here.
                    @Override
                    public void onBtnSecondaryClicked() {

                    }
                }).show(getSupportFragmentManager(), TAG_DIALOG_FORMAT_SD_CARD);
    }

    /**
     * Delivered on the main thread. Closes the screen once a status change leaves the camera
     * ABSENT; other statuses are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCameraStatusChangeEvent(CameraStatusChangeEvent event) {
        if (event.getEventId() == One2AppConstants.Constants.EVENT_ID_CAMERA_STATUS_CHANGE) {
            if (One2Camera.getInstance().getCameraStatus() == One2Camera.CameraStatus.ABSENT) {
                // 退出界面
                finish();
            }
        }
    }

    /**
     * Only a successful state-change event after which the card state is 1 (no card) closes the
     * screen; other states are left for updateUI to report.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCameraStorageStateChangeEvent(CameraStorageStateChangeEvent event) {
        if (event.getEventId() == One2AppConstants.Constants.EVENT_ID_CAMERA_STORAGE_STATE_CHANGED && event.getErrorCode() == 0) {
            if (One2Camera.getInstance().getStorageCardState() == 1) {
                // 退出界面
                finish();
            }
        }
    }

    /**
     * A non-zero error code is ignored, and refreshing is skipped while the activity is finishing,
     * so no toasts or view updates hit a closing screen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCameraStorageSpaceChangeEvent(CameraStorageSpaceChangeEvent event) {
        if (event.getEventId() == One2AppConstants.Constants.EVENT_ID_CAMERA_STORAGE_SPACE_CHANGED && event.getErrorCode() == 0) {
            if (!isFinishing()) {
                updateUI();
            }
        }
    }
}
