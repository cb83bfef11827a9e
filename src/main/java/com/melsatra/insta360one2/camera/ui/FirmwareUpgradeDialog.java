/*
 * Runs a firmware update for the camera as a dialog that moves through a fixed set of `Status`
 * states, each drawn by `updateUI`. The flow goes from the offered version to downloading the
 * file, checking its MD5, uploading it to the camera and showing the result. The download reports
 * back through EventBus events that are filtered by the id of the current download. The upload
 * runs as an `AsyncTask` whose callbacks drive the same state machine, and a camera-ready event
 * resumes an upgrade that was waiting for a connection. Version, URL, size and MD5 are all read
 * from the shared `mFirmwareUpgradeResultData` held by the application object.
 */
package com.melsatra.insta360one2.camera.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.event.DownloadProgressEvent;
import com.melsatra.insta360.frameworks.event.DownloadResultEvent;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.model.Language;
import com.melsatra.insta360.frameworks.model.manager.DownloadManager;
import com.melsatra.insta360.frameworks.model.manager.LanguageManager;
import com.melsatra.insta360.frameworks.model.manager.params.DownloadParams;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.util.FileUtils;
import com.melsatra.insta360.frameworks.util.FrameworksAppConstants;
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils;
import com.melsatra.insta360.frameworks.util.MD5Util;
import com.melsatra.insta360.frameworks.util.SharedPreferenceUtils;
import com.melsatra.insta360one2.R;
import com.melsatra.insta360one2.app.One2Application;
import com.melsatra.insta360one2.app.WebviewActivity;
import com.melsatra.insta360one2.camera.One2Camera;
import com.melsatra.insta360one2.camera.One2CameraUtils;
import com.melsatra.insta360one2.camera.connect.ConnectManager;
import com.melsatra.insta360one2.camera.upgrade.One2CameraUpgradeTask;
import com.melsatra.insta360one2.event.CameraStatusChangeEvent;
import com.melsatra.insta360one2.event.One2CheckDialogEvent;
import com.melsatra.insta360one2.statistic.setting.SettingUmengAnalystic;
import com.melsatra.insta360one2.utils.FirmwareVersionUtils;
import com.melsatra.insta360one2.utils.One2AppConstants;
import com.melsatra.insta360one2.utils.One2PathUtils;

import java.io.File;
import java.io.IOException;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The fragment registers itself with EventBus when its view is created and unregisters when
 * dismissed, so download and camera events only reach it while it is shown.
 */
public class FirmwareUpgradeDialog extends DialogFragment {

    private static final Logger sLogger = Logger.getLogger(FirmwareUpgradeDialog.class);

    /**
     * Argument key and its two accepted origin values; both origins take the same initial path in
     * onCreateView.
     */
    public static final String FIRMWARE_UPDATE_DIALOG_FROM = "firmware_update_dialog_from";
    public static final int FIRMWARE_UPDATE_DIALOG_FROM_BACKGROUND = 1;
    public static final int FIRMWARE_UPDATE_DIALOG_FROM_ABOUT = 2;

    /**
     * Copied from the update data in resolveFirmwareData; it only chooses the cancel label in the
     * download states.
     */
    private boolean isForced = false;

    private Button mSure;
    private Button mCancel;
    private ProgressBar mProgress;
    private TextView mGuide;
    private TextView mTitle;
    private TextView mMessage;
    /**
     * Shared by the download and upload phases as a 0–100 percentage; it is reset to 0 before a
     * new download or a camera-triggered upgrade, and progress callbacks overwrite it.
     */
    private int mProgressBarValue = 0;
    /**
     * A fresh id is taken for each download, so result and progress events from an earlier,
     * stopped download no longer match.
     */
    private int mFirmwareDownloadEventId;
    /**
     * Local target of the download, set by resolveFirmwareData; the MD5 checks, the download and
     * the upload task all use this path.
     */
    private String mFilePath;
    private ImageView mImage;

    /**
     * Stays 0 unless arguments carry one of the two origin values, in which case onCreateView sets
     * no initial state.
     */
    private int mFirmwareUpdateDialogFrom = 0;

    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
        // Expects a non-null bundle; arguments must be set before onCreateView, which is where the
        // origin is read.
        mFirmwareUpdateDialogFrom = args.getInt(FIRMWARE_UPDATE_DIALOG_FROM);
    }

    /**
     * When set, quitting clears the application flag that asks for the normal-upgrade dialog to be
     * shown.
     */
    private boolean mIsNormalUpgrad = false;

    /**
     * Callback fired once when the dialog is dismissed.
     */
    public interface IOnDismissListener {
        void onDismiss();
    }

    private IOnDismissListener mOnDismissListener;

    private ImageView mIvClose;
    private TextView mTvConnectCamera;
    private TextView mProgressbarTitle;

    @Override
    public void onDismiss(DialogInterface dialog) {
        sLogger.d("onDismiss");
        // Unregistering here pairs with the registration in onCreateView, so no download or camera
        // events reach a dismissed dialog.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        if (mOnDismissListener != null) {
            // The listener is cleared after it is called, so a repeated dismissal does not notify
            // twice.
            mOnDismissListener.onDismiss();
            mOnDismissListener = null;
        }
        // Undoes the keep-screen-awake set in onCreateView.
        if (getActivity() != null) {
            ((FrameworksActivity) getActivity()).setScreenAlwaysWaked(false);
        }
        super.onDismiss(dialog);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Sets fixed texts and binds views, then wires the buttons. It registers for events and
        // only then draws the initial state, so `updateUI` always has its views bound.
        View layoutView = inflater.inflate(R.layout.dialog_firmware_upgrade, container, false);

        ((TextView) layoutView.findViewById(R.id.firmware_upgrade_titleTextView)).setText(FrameworksStringUtils.getInstance().getString(R.string.app_upgrade_title));
        ((TextView) layoutView.findViewById(R.id.firmware_upgrade_messageTextView)).setText(FrameworksStringUtils.getInstance().getString(R.string.app_down_net_promp));
        ((TextView) layoutView.findViewById(R.id.firmware_upgrade_pc_guide)).setText(FrameworksStringUtils.getInstance().getString(R.string.fw_pc_guide));
        ((TextView) layoutView.findViewById(R.id.firmware_upgrade_sure_btn_update)).setText(FrameworksStringUtils.getInstance().getString(R.string.download_install));
        ((TextView) layoutView.findViewById(R.id.firmware_upgrade_cancel_btn_update)).setText(FrameworksStringUtils.getInstance().getString(R.string.cancel));

        mImage = layoutView.findViewById(R.id.firmware_upgrade_image);
        mTitle = layoutView.findViewById(R.id.firmware_upgrade_titleTextView);
        mProgress = layoutView.findViewById(R.id.firmware_upgrade_progressbar_update);
        mMessage = layoutView.findViewById(R.id.firmware_upgrade_messageTextView);
        mGuide = layoutView.findViewById(R.id.firmware_upgrade_pc_guide);
        mSure = layoutView.findViewById(R.id.firmware_upgrade_sure_btn_update);
        mCancel = layoutView.findViewById(R.id.firmware_upgrade_cancel_btn_update);

        mIvClose = layoutView.findViewById(R.id.firmware_upgrade_iv_close);
        mTvConnectCamera = layoutView.findViewById(R.id.firmware_upgrade_connect_camera_tv);
        mProgressbarTitle = layoutView.findViewById(R.id.firmware_upgrade_progressbar_title_tv);

        mTvConnectCamera.setText(FrameworksApplication.getInstance().getString(R.string.firmware_update_connect_camera_tip));

        mSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The confirm button's action depends on the current state; each case either moves
                // to a new state or starts work whose events move it on.
                switch (mStatus) {
                    //自动检测升级，发现有新版本
                    case VERSION_SUCCESS: {
                        // 文件已存在则直接执行升级或者提示连接相机
                        if (isDownloadFileExistAndMatch()) {
                            // A complete file with a matching MD5 is reused without downloading it
                            // again.
                            updateDownloadedFirmware();
                        }
                        // 文件不存在则先执行下载
                        else {
                            // 网络可用且通过相机 WiFi 热点连接时提示网络异常
                            if (FrameworksSystemUtils.isNetWorkAvailable(getContext()) && One2Camera.getInstance().getConnectMethod() == One2Camera.ConnectMethod.WIFI_AP) {
                                // Downloading is refused while the phone reports a network but is
                                // joined to the camera's own access point.
                                updateUI(Status.NETWORK_ERROR);
                            } else {
                                // Progress is reset after the download starts; events arrive on
                                // the main thread, so the UI set just below is in place before any
                                // progress update.
                                downloadFirmware();
                                mProgressBarValue = 0;
                                updateUI(Status.DOWNLOAD_UPDATING);
                            }
                        }
                        break;
                    }
                    // 下载失败
                    case DOWNLOAD_FAIL: {
                        // Retry starts a new download with a new event id, so events from the
                        // failed attempt are ignored.
                        mProgressBarValue = 0;
                        updateUI(Status.DOWNLOAD_UPDATING);
                        downloadFirmware();
                        break;
                    }
                    case NETWORK_ERROR: {
                        // Goes back to the offer screen so the user can try again once the network
                        // has changed.
                        updateUI(Status.VERSION_SUCCESS);
                        break;
                    }
                    case FIRMWARE_SD_CARD_UPGRADE: {
                        openUpgradeTutorial();
                        break;
                    }
                    // Runs the upload again with the same file; the battery check is repeated
                    // first.
                    case FIRMWARE_FAIL: {
                        updateFirmware();
                        break;
                    }
                    case FIRMWARE_SUCCESS: {
                        dismiss();
                        break;
                    }
                    case TO_CONNECT_CAMERA: {
                        // Only starts a connection; the upgrade itself resumes in
                        // onCameraStatusChangeEvent once the camera reports READY in this state.
                        ConnectManager.getInstance().tryConnect((FrameworksActivity) getActivity(), ConnectManager.EnterPage.FirmwareDialog);
                        break;
                    }
                }
            }
        });

        mCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In FIRMWARE_FAIL the cancel button is labelled as the how-to-upgrade guide, so
                // it opens the tutorial; in every other state it quits.
                switch (mStatus) {
                    case FIRMWARE_FAIL:
                        openUpgradeTutorial();
                        break;
                    default:
                        quitFirmwareUpgrade();
                }
            }
        });

        mGuide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String url;
                // Simplified Chinese gets its own support page and every other language gets the
                // second page.
                if (LanguageManager.getInstance().isCurrentLanguage(Language.SIMPLIFIED_CHINESE)) {
                    url = "https://support.vendor.example/supportcourse?post_id=1958";
                } else {
                    url = "https://support.vendor.example/supportcourse?post_id=1960";
                }
                WebviewActivity.launch(getActivity(), url);
            }
        });

        // 关闭固件升级程序
        mIvClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                quitFirmwareUpgrade();
            }
        });

        // The guard prevents a second registration if the view is created again, because EventBus
        // throws when a subscriber is registered twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // Any origin other than the two constants leaves mStatus unset and the layout as inflated.
        switch (mFirmwareUpdateDialogFrom) {
            case FIRMWARE_UPDATE_DIALOG_FROM_BACKGROUND:
            case FIRMWARE_UPDATE_DIALOG_FROM_ABOUT:
                resolveFirmwareData();
                // A recorded SD-card-type failure for this camera and this version skips straight
                // to the SD-card instructions instead of offering another upload.
                if (isNeedSdCardUpgrad()) {
                    updateUI(Status.FIRMWARE_SD_CARD_UPGRADE);
                } else {
                    updateUI(Status.VERSION_SUCCESS);
                }
                break;
        }

        // Keeps the screen on while the dialog is open; onDismiss turns this off again.
        if (getActivity() != null) {
            ((FrameworksActivity) getActivity()).setScreenAlwaysWaked(true);
        }
        return layoutView;
    }

    // 是否需要通过 SD 卡升级
    private boolean isNeedSdCardUpgrad() {
        // Matches the serial and version saved by onResult after an SD-card-type failure against
        // the last connected camera and the offered version; a successful upgrade removes both
        // keys.
        String serial = SharedPreferenceUtils.getString("camera_upgrade_fail_serial", "");
        String firmwareVersion = SharedPreferenceUtils.getString("camera_upgrade_fail_firmware_version", "");
        return serial.equals(One2CameraUtils.getCameraLastConnectedSerial()) && firmwareVersion.equals(One2Application.getInstance().mFirmwareUpgradeResultData.version);
    }

    // 打开 SD 卡升级教程
    private void openUpgradeTutorial() {
        String url = "";
        // Simplified Chinese and Japanese get their own locale; any other language falls back to
        // the English page.
        switch (LanguageManager.getInstance().getCurrentLanguage()) {
            case SIMPLIFIED_CHINESE:
                url = "https://www.vendor.example/support/supportcourse?post_id=9499";
                break;
            case JAPANESE:
                url = "https://www.vendor.example/support/supportcourse?post_id=9499&locale=ja-jp";
                break;
            default:
                url = "https://www.vendor.example/support/supportcourse?post_id=9499&locale=en-us";
                break;
        }
        WebviewActivity.launch(getActivity(), url, FrameworksApplication.getInstance().getString(R.string.firmware_how_to_upgrade));
    }

    // 退出固件升级
    private void quitFirmwareUpgrade() {
        // Posts a dialog-check event with a new id, regardless of state.
        EventBus.getDefault().post(new One2CheckDialogEvent(FrameworksApplication.getInstance().getEventId()));
        if (mIsNormalUpgrad) {
            // Marks the normal upgrade prompt as handled so it is not shown again.
            One2Application.getInstance().mIsNeedNormalUpgradeNeedShowDialog = false;
        }
        if (mStatus == Status.DOWNLOAD_UPDATING) {
            // Only an active download is stopped, using the same id that the event filters use.
            DownloadManager.getInstance().stopDownload(mFirmwareDownloadEventId);
        }
        // A running upload is cancelled instead of dismissing here; onResult dismisses on the
        // cancel error code and clears the task. Once the task has finished it is null, and
        // quitting dismisses directly.
        if (mOne2CameraUpgradeTask != null) {
            ((One2CameraUpgradeTask) mOne2CameraUpgradeTask).cancel();
        } else {
            dismiss();
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Builds a plain dialog with the app's confirm style and takes over the back key.
        Dialog dialog = new Dialog(getActivity(), R.style.air_confirm_dialog);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    // Back is swallowed during the camera upload, so the user cannot leave
                    // mid-flash.
                    if (mStatus == Status.FIRMWARE_UPDATING) {
                        return true;
                    }
                    // In other states back behaves like the close button; returning true stops the
                    // dialog from handling it as a plain cancel.
                    quitFirmwareUpgrade();
                    return true;
                }
                return false;
            }
        });
        return dialog;
    }

    /**
     * Replaces any earlier listener; onDismiss calls it once and then drops it.
     */
    public void setOnDismissListener(IOnDismissListener onDismissListener) {
        mOnDismissListener = onDismissListener;
    }

    /**
     * Stores the state first, because the click handlers, back key and camera event all branch on
     * mStatus. Each case then sets the visibility and text of every view it changes, so the screen
     * does not depend on the previous state.
     */
    private void updateUI(Status status) {
        mStatus = status;
        switch (status) {
            case VERSION_SUCCESS: {
                mImage.setImageResource(R.drawable.ic_setting_firmware_upgrade_version_upgrade);
                mMessage.setVisibility(View.VISIBLE);
                mGuide.setVisibility(View.GONE);
                mSure.setVisibility(View.VISIBLE);
                // Title is the offered version with a "v" prefix, and the message is the release
                // note from the update data.
                mTitle.setText("v" + One2Application.getInstance().mFirmwareUpgradeResultData.version);
                mMessage.setText(One2Application.getInstance().mFirmwareUpgradeResultData.cNNote);
                mCancel.setVisibility(View.GONE);
                // The cancel text follows important_tag even though the button is hidden in this
                // state.
                mCancel.setText(One2Application.getInstance().mFirmwareUpgradeResultData.important_tag ? R.string.setting_firmware_upgrade_remind_me_later : R.string.cancel);
                // Converts bytes through two unit divisions, then rounds to two decimals; for
                // example, a quotient of 12.3456 times 100 gives 1234.56, which rounds to 1235 and
                // divides back to 12.35.
                float fileSizeM = (float) Math.round(1.0f * One2Application.getInstance().mFirmwareUpgradeResultData.fileSize / FrameworksAppConstants.Constants.STORAGE_CONVERT_UNIT / FrameworksAppConstants.Constants.STORAGE_CONVERT_UNIT * 100) / 100;
                mSure.setText(FrameworksStringUtils.getInstance().getString(R.string.at_noce_down, fileSizeM));
                mProgress.setVisibility(View.GONE);
                mProgress.setProgress(0);
                mIvClose.setVisibility(View.VISIBLE);
                mTvConnectCamera.setVisibility(View.VISIBLE);
                mProgressbarTitle.setVisibility(View.GONE);
                break;
            }
            // 网络异常
            case NETWORK_ERROR: {
                mImage.setImageResource(R.drawable.ic_setting_firmware_upgrade_fail_old);
                mMessage.setVisibility(View.VISIBLE);
                mGuide.setVisibility(View.GONE);
                mSure.setVisibility(View.VISIBLE);
                mCancel.setVisibility(View.GONE);
                mTitle.setText(FrameworksStringUtils.getInstance().getString(R.string.setting_firmware_upgrade_title_network_error));
                mMessage.setText(FrameworksStringUtils.getInstance().getString(R.string.setting_firmware_upgrade_desc_network_error));
                mSure.setText(FrameworksStringUtils.getInstance().getString(R.string.sure));
                mProgress.setVisibility(View.GONE);
                mProgress.setProgress(0);
                mIvClose.setVisibility(View.VISIBLE);
                mTvConnectCamera.setVisibility(View.VISIBLE);
                mProgressbarTitle.setVisibility(View.GONE);
                break;
            }
            case DOWNLOAD_FAIL: {
                mImage.setImageResource(R.drawable.ic_setting_firmware_upgrade_fail_old);
                // The generic network error code gets a network message with the code in
                // parentheses; any other code is formatted into the download-failure title,
                // including the MD5 mismatch code set by onDownloadResultEvent.
                mTitle.setText(mErrorCode == FrameworksAppConstants.ErrorCode.NETWORK_ERROR ? FrameworksStringUtils.getInstance().getString(R.string.network_error) + "(" + mErrorCode + ")" : FrameworksStringUtils.getInstance().getString(R.string.fw_download_fail_title, mErrorCode + ""));
                mMessage.setVisibility(View.VISIBLE);
                mMessage.setText(One2Application.getInstance().mFirmwareUpgradeResultData.cNNote);
                mGuide.setVisibility(View.GONE);
                mSure.setVisibility(View.VISIBLE);
                mSure.setText(FrameworksStringUtils.getInstance().getString(R.string.retry));
                mCancel.setVisibility(View.GONE);
                // Uses the quit label for forced updates and cancel otherwise, although cancel is
                // hidden here.
                mCancel.setText(isForced ? R.string.quit_app : R.string.cancel);
                mProgress.setVisibility(View.GONE);
                mIvClose.setVisibility(View.VISIBLE);
                mTvConnectCamera.setVisibility(View.VISIBLE);
                mProgressbarTitle.setVisibility(View.GONE);
                break;
            }
            case DOWNLOAD_UPDATING: {
                mImage.setImageResource(R.drawable.ic_setting_firmware_upgrade_version_upgrade);
                mTitle.setText("v" + One2Application.getInstance().mFirmwareUpgradeResultData.version);
                mMessage.setText(One2Application.getInstance().mFirmwareUpgradeResultData.cNNote);
                mMessage.setVisibility(View.VISIBLE);
                mGuide.setVisibility(View.GONE);
                mSure.setVisibility(View.GONE);
                mCancel.setVisibility(View.GONE);
                mCancel.setText(isForced ? R.string.quit_app : R.string.cancel);
                mProgress.setVisibility(View.VISIBLE);
                // Redrawn on every progress event; the title repeats the version and percentage,
                // for example "… v1.2  40%".
                mProgress.setProgress(mProgressBarValue);
                mIvClose.setVisibility(View.VISIBLE);
                mTvConnectCamera.setVisibility(View.VISIBLE);
                mProgressbarTitle.setVisibility(View.VISIBLE);

                mProgressbarTitle.setText(FrameworksStringUtils.getInstance().getString(R.string.fw_downloading_with_version, "v" + One2Application.getInstance().mFirmwareUpgradeResultData.version) + "  " + mProgressBarValue + "%");
                break;
            }
            case FIRMWARE_SD_CARD_UPGRADE: {
                mImage.setImageResource(R.drawable.ic_setting_firmware_upgrade_fail_old);
                mMessage.setVisibility(View.VISIBLE);
                mGuide.setVisibility(View.GONE);
                mSure.setVisibility(View.VISIBLE);
                mCancel.setVisibility(View.GONE);
                mSure.setText(FrameworksStringUtils.getInstance().getString(R.string.firmware_how_to_upgrade));
                mTitle.setText(FrameworksStringUtils.getInstance().getString(R.string.find_app_version, "v" + One2Application.getInstance().mFirmwareUpgradeResultData.version));
                mMessage.setText(FrameworksStringUtils.getInstance().getString(R.string.fw_upgrade_fail_desc_sd_card_upgrade));
                mProgress.setVisibility(View.GONE);
                mProgress.setProgress(0);
                mIvClose.setVisibility(View.VISIBLE);
                // The connect-camera hint is hidden because this path needs no connection from the
                // app.
                mTvConnectCamera.setVisibility(View.GONE);
                mProgressbarTitle.setVisibility(View.GONE);
                break;
            }
            case FIRMWARE_FAIL: {
                mImage.setImageResource(R.drawable.ic_setting_firmware_upgrade_fail_old);
                // mErrorCode must be set before entering this state; it appears in the title and
                // selects the advice text through getUpgradeFailDesc.
                mTitle.setText(FrameworksStringUtils.getInstance().getString(R.string.fw_update_fail, mErrorCode + ""));
                mMessage.setVisibility(View.VISIBLE);
                mMessage.setText(getUpgradeFailDesc(mErrorCode));
                mGuide.setVisibility(View.GONE);
                mSure.setVisibility(View.GONE);
                mCancel.setVisibility(View.VISIBLE);
                // The cancel button becomes the only action and opens the SD-card tutorial through
                // the cancel handler.
                mCancel.setText(FrameworksStringUtils.getInstance().getString(R.string.firmware_how_to_upgrade));
                mProgress.setVisibility(View.GONE);
                mIvClose.setVisibility(View.VISIBLE);
                mTvConnectCamera.setVisibility(View.GONE);
                mProgressbarTitle.setVisibility(View.GONE);
                break;
            }
            case FIRMWARE_UPDATING: {
                mImage.setImageResource(R.drawable.ic_setting_firmware_upgrade_version_upgrade);
                mTitle.setText("v" + One2Application.getInstance().mFirmwareUpgradeResultData.version);
                mMessage.setVisibility(View.VISIBLE);
                // The explanation differs for a camera connected through the adapter and one
                // connected over Wi-Fi.
                mMessage.setText(One2Camera.getInstance().getConnectMethod() == One2Camera.ConnectMethod.ADAPTER ? FrameworksStringUtils.getInstance().getString(R.string.fw_update_explain_by_adapter) : FrameworksStringUtils.getInstance().getString(R.string.fw_update_explain_by_wifi));
                mGuide.setVisibility(View.GONE);
                mSure.setVisibility(View.GONE);
                mCancel.setVisibility(View.GONE);
                // A reported 100 is shown as 99, so the bar only looks complete after onResult
                // moves to FIRMWARE_SUCCESS.
                mProgress.setProgress(mProgressBarValue == 100 ? 99 : mProgressBarValue);
                mProgress.setVisibility(View.VISIBLE);
                // Close is hidden during the upload, matching the back key being swallowed in this
                // state.
                mIvClose.setVisibility(View.GONE);
                mTvConnectCamera.setVisibility(View.GONE);
                mProgressbarTitle.setVisibility(View.VISIBLE);

                mProgressbarTitle.setText(FrameworksStringUtils.getInstance().getString(R.string.fw_updating_with_version, "v" + One2Application.getInstance().mFirmwareUpgradeResultData.version) + "  " + (mProgressBarValue == 100 ? 99 : mProgressBarValue) + "%");
                break;
            }
            case FIRMWARE_SUCCESS: {
                mImage.setImageResource(R.drawable.ic_setting_firmware_upgrade_success_old);
                mTitle.setText(FrameworksStringUtils.getInstance().getString(R.string.fw_update_success_title));
                mMessage.setVisibility(View.VISIBLE);
                mMessage.setText(FrameworksStringUtils.getInstance().getString(R.string.fw_update_success_description));
                mGuide.setVisibility(View.GONE);
                mSure.setVisibility(View.VISIBLE);
                mSure.setText(FrameworksStringUtils.getInstance().getString(R.string.firmware_upgrade_success));
                mCancel.setVisibility(View.GONE);
                mProgress.setVisibility(View.GONE);
                mIvClose.setVisibility(View.VISIBLE);
                mTvConnectCamera.setVisibility(View.GONE);
                mProgressbarTitle.setVisibility(View.GONE);
                break;
            }
            case TO_CONNECT_CAMERA: {
                mImage.setImageResource(R.drawable.ic_setting_firmware_upgrade_version_upgrade);
                mTitle.setText("v" + One2Application.getInstance().mFirmwareUpgradeResultData.version);
                mMessage.setVisibility(View.VISIBLE);
                mMessage.setText(One2Application.getInstance().mFirmwareUpgradeResultData.cNNote);
                mGuide.setVisibility(View.GONE);
                mCancel.setVisibility(View.GONE);
                mSure.setVisibility(View.VISIBLE);
                // Confirm here calls ConnectManager; the upload starts from the camera status
                // event.
                mSure.setText(FrameworksStringUtils.getInstance().getString(R.string.fw_upgrade_connect_camera));
                mProgress.setVisibility(View.GONE);
                mProgress.setProgress(0);
                mIvClose.setVisibility(View.VISIBLE);
                mTvConnectCamera.setVisibility(View.VISIBLE);
                mProgressbarTitle.setVisibility(View.GONE);
                break;
            }
            case BATTERY_LOW: {
                mImage.setImageResource(R.drawable.ic_setting_firmware_upgrade_battery_low_old);
                mTitle.setText(FrameworksStringUtils.getInstance().getString(R.string.battery_low));
                mMessage.setVisibility(View.VISIBLE);
                mGuide.setVisibility(View.GONE);
                mMessage.setText(FrameworksStringUtils.getInstance().getString(R.string.battery_low_explain));
                mSure.setVisibility(View.GONE);
                mCancel.setVisibility(View.VISIBLE);
                // The only button reads "sure" but goes through the default cancel branch, which
                // quits the upgrade.
                mCancel.setText(FrameworksStringUtils.getInstance().getString(R.string.sure));
                mProgress.setVisibility(View.GONE);
                mIvClose.setVisibility(View.VISIBLE);
                mTvConnectCamera.setVisibility(View.GONE);
                mProgressbarTitle.setVisibility(View.GONE);
                break;
            }
        }
    }

    /**
     * Screen states of the dialog; they are only entered through updateUI.
     */
    private enum Status {
        // 检测到新固件版本
        VERSION_SUCCESS,

        // 网络异常，无法下载
        NETWORK_ERROR,

        // 更新固件文件下载中
        DOWNLOAD_UPDATING,

        // 文件下载失败
        DOWNLOAD_FAIL,

        // 电量低，无法升级
        BATTERY_LOW,

        // 固件更新中
        FIRMWARE_UPDATING,

        // 固件更新失败
        FIRMWARE_FAIL,

        // 固件更新成功
        FIRMWARE_SUCCESS,

        // 需要通过 SD 卡升级
        FIRMWARE_SD_CARD_UPGRADE,

        // 固件已下载，需要连接相机后执行升级
        TO_CONNECT_CAMERA
    }

    /**
     * Null until the first updateUI call.
     */
    private Status mStatus;
    /**
     * Set by download and upload failures before DOWNLOAD_FAIL or FIRMWARE_FAIL is drawn; both
     * renderings read it.
     */
    private int mErrorCode;
    /**
     * Non-null only while an upload is running; onResult clears it, which is how
     * quitFirmwareUpgrade decides whether to cancel or dismiss.
     */
    private AsyncTask<String, Integer, Integer> mOne2CameraUpgradeTask; // 固件升级任务

    // 固件更新数据处理
    private void resolveFirmwareData() {
        // Must run before any download or file check, because it sets mFilePath.
        String downloadUrl = One2Application.getInstance().mFirmwareUpgradeResultData.downloadUrl;
        isForced = One2Application.getInstance().mFirmwareUpgradeResultData.forced;
        mIsNormalUpgrad = FirmwareVersionUtils.isNormalUpgrade();
        // The file name is the URL's last path segment; for example, "a/b/fw.bin" gives "fw.bin".
        // Because split drops trailing empty strings, "a/b/" gives "b".
        mFilePath = One2PathUtils.getFirmwareDownloadFolder() + "/" + downloadUrl.split("/")[downloadUrl.split("/").length - 1];
    }

    // 电量是否足够（大于 15%）
    private boolean isEnoughBattery() {
        // Strictly greater than 15, so a battery level of 15 is refused and 16 is accepted.
        return One2Camera.getInstance().getBatteryLevel() > 15;
    }

    // 相机就绪则升级已下载的固件，否则提示连接相机
    private void updateDownloadedFirmware() {
        // Only a READY camera gets the upload; otherwise the dialog waits in TO_CONNECT_CAMERA for
        // the status event.
        if (One2Camera.getInstance().getCameraStatus() == One2Camera.CameraStatus.READY) {
            updateFirmware();
        } else {
            updateUI(Status.TO_CONNECT_CAMERA);
        }
    }

    // 检测MD5值是否匹配
    private boolean checkMd5(File file) {
        // A read failure prints the stack trace and leaves this initial value in place for the
        // comparison.
        String downloadFileMD5 = "";
        try {
            downloadFileMD5 = MD5Util.getFileMD5String(file);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The comparison ignores case, so upper- and lower-case hex digests of the same hash
        // match.
        return downloadFileMD5.equalsIgnoreCase(One2Application.getInstance().mFirmwareUpgradeResultData.fileMd5);
    }

    // 开始下载
    private void downloadFirmware() {
        DownloadParams downloadParams = new DownloadParams();
        downloadParams.mUri = Uri.parse(One2Application.getInstance().mFirmwareUpgradeResultData.downloadUrl);
        downloadParams.mFilePath = mFilePath;
        // A new id is taken before starting, so only this download's events pass the id checks.
        mFirmwareDownloadEventId = FrameworksApplication.getInstance().getEventId();

        // 删除复用的非一致文件
        if (FileUtils.isExist(mFilePath) && !checkMd5(new File(mFilePath))) {
            // An existing file whose MD5 differs is deleted, so no stale or partial file is left
            // at the target path before the download starts.
            new File(mFilePath).delete();
        }

        // The result and progress come back as DownloadResultEvent and DownloadProgressEvent
        // carrying this id.
        DownloadManager.getInstance().startDownload(mFirmwareDownloadEventId, downloadParams);
    }

    // 执行相机更新
    private void updateFirmware() {
        // A low battery stops the upgrade before any upload is created.
        if (!isEnoughBattery()) {
            updateUI(Status.BATTERY_LOW);
            return;
        }
        // The upload URL is the camera host, port and upload path joined as returned, with no
        // separator added here.
        mOne2CameraUpgradeTask = new One2CameraUpgradeTask(mFilePath, One2Camera.getInstance().getCameraHost() + One2Camera.getInstance().getPort() + One2Camera.getInstance().getFirmwareUploadPath(), new One2CameraUpgradeTask.IOne2CameraUpgradeResultListener() {
            @Override
            public void onProgress(int value) {
                // Each progress report redraws the updating screen, where a value of 100 is still
                // shown as 99.
                mProgressBarValue = value;
                updateUI(Status.FIRMWARE_UPDATING);
            }

            @Override
            public void onResult(int errorCode) {
                // An error code of 0 means success: it clears any recorded SD-card failure so
                // isNeedSdCardUpgrad no longer matches.
                if (errorCode == 0) {
                    SettingUmengAnalystic.settingFirmwareUpgradeSuccess();
                    SharedPreferenceUtils.remove("camera_upgrade_fail_serial");
                    SharedPreferenceUtils.remove("camera_upgrade_fail_firmware_version");
                    updateUI(Status.FIRMWARE_SUCCESS);
                } else if(errorCode == One2AppConstants.ErrorCode.CAMERA_UPLOAD_FIRMWARE_OTHER_HTTP_CANCEL){ // 升级取消
                    // The cancel code comes from a user quit, so the dialog just closes without a
                    // failure screen.
                    sLogger.d("updateFirmware cancel errorCode: " + errorCode);
                    dismiss();
                }else {
                    sLogger.d("updateFirmware result  errorCode: " + errorCode);
                    // Stored before updateUI because the FIRMWARE_FAIL title and text read it.
                    mErrorCode = errorCode;
                    // Only SD-card-type failures are remembered, by camera serial and version, so
                    // the next opening for that camera goes straight to the SD-card screen.
                    if (getUpgradeFailHandleWay(mErrorCode) == UpgradeResultHandleWay.SdCardUpgrade) {
                        SharedPreferenceUtils.setString("camera_upgrade_fail_serial", One2Camera.getInstance().getSerial());
                        SharedPreferenceUtils.setString("camera_upgrade_fail_firmware_version", One2Application.getInstance().mFirmwareUpgradeResultData.version);
                    }
                    updateUI(Status.FIRMWARE_FAIL);
                }
                // Cleared after every result, so a later quit dismisses directly and a retry
                // creates a new task.
                mOne2CameraUpgradeTask = null;
            }
        });
        // Runs with no arguments; the file path and URL were passed to the constructor.
        mOne2CameraUpgradeTask.execute();
    }

    // 文件是否存在且完整
    private boolean isDownloadFileExistAndMatch() {
        // True only when the file exists and its MD5 matches the expected value in the update
        // data.
        return FileUtils.isExist(mFilePath) && checkMd5(new File(mFilePath));
    }

    /**
     * Advice categories for a failed upload; each maps to its own description text.
     */
    private enum UpgradeResultHandleWay {
        Retry, RebootCamera, ChargeAndRebootCamera, SdCardUpgrade
    }

    /**
     * Maps the task's error codes to advice; for example, the flash error means SD-card upgrade
     * and the memory and file-creation errors mean reboot.
     */
    private UpgradeResultHandleWay getUpgradeFailHandleWay(int errorCode) {
        switch (errorCode) {
            case One2CameraUpgradeTask.HTTP_SEVER_ERR_MANDFLASH:
                return UpgradeResultHandleWay.SdCardUpgrade;
            case One2CameraUpgradeTask.HTTP_SEVER_ERR_MOMERY_OUT:
            case One2CameraUpgradeTask.HTTP_SEVER_ERR_MK_FILE:
                return UpgradeResultHandleWay.RebootCamera;
            case One2CameraUpgradeTask.HTTP_SEVER_ERR_UPDATE:
                return UpgradeResultHandleWay.ChargeAndRebootCamera;
        }
        // Any unlisted code, including ones not defined by the task, falls back to a plain retry.
        return UpgradeResultHandleWay.Retry;
    }

    /**
     * Builds the FIRMWARE_FAIL message from the advice category, so two codes in the same category
     * show the same text.
     */
    private String getUpgradeFailDesc(int errorCode) {
        switch (getUpgradeFailHandleWay(errorCode)) {
            case SdCardUpgrade: {
                return FrameworksStringUtils.getInstance().getString(R.string.fw_upgrade_fail_desc_sd_card_upgrade);
            }
            case ChargeAndRebootCamera: {
                return FrameworksStringUtils.getInstance().getString(R.string.fw_upgrade_fail_desc_charge_and_reboot_camera);
            }
            case RebootCamera: {
                return FrameworksStringUtils.getInstance().getString(R.string.fw_upgrade_fail_desc_reboot_camera);
            }
            default: {
                return FrameworksStringUtils.getInstance().getString(R.string.fw_upgrade_fail_desc_retry);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownloadResultEvent(DownloadResultEvent event) {
        // Events for other downloads are ignored because their ids do not match.
        if (event.getEventId() == mFirmwareDownloadEventId) {
            if (event.getErrorCode() == 0) {
                // A reported success is checked again against the MD5 before use, and a good file
                // goes straight to the upgrade or to the connect prompt.
                if (isDownloadFileExistAndMatch()) {
                    updateDownloadedFirmware();
                } else {
                    sLogger.e("Md5 dose not match!");
                    // A mismatch after success is shown as a download failure with its own error
                    // code, and Retry downloads again.
                    mErrorCode = One2AppConstants.ErrorCode.CAMERA_UPGRADE_MD5_NOT_MATCH;
                    updateUI(Status.DOWNLOAD_FAIL);
                }
            } else {
                // The download's own error code is shown in the DOWNLOAD_FAIL title.
                mErrorCode = event.getErrorCode();
                updateUI(Status.DOWNLOAD_FAIL);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownloadProgressEvent(DownloadProgressEvent event) {
        if (event.getEventId() == mFirmwareDownloadEventId) {
            // Bytes so far divided by total, times 100, truncated; for example, 512 of 2048 gives
            // 25. A zero total makes the double division NaN or infinite, which the int cast turns
            // into 0 or Integer.MAX_VALUE.
            mProgressBarValue = (int) ((double) event.getSoFarBytes() / (double) event.getTotalBytes() * 100);
            updateUI(Status.DOWNLOAD_UPDATING);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCameraStatusChangeEvent(CameraStatusChangeEvent event) {
        // Other CameraStatusChangeEvent ids are ignored.
        if (event.getEventId() != One2AppConstants.Constants.EVENT_ID_CAMERA_STATUS_CHANGE) {
            return;
        }
        // The state moves off TO_CONNECT_CAMERA right away. Further READY events then schedule no
        // second upload, and back is swallowed while waiting.
        if (One2Camera.getInstance().getCameraStatus() == One2Camera.CameraStatus.READY && mStatus == Status.TO_CONNECT_CAMERA) {
            mProgressBarValue = 0;
            updateUI(Status.FIRMWARE_UPDATING);
            // The upload starts 5000 ms later on the main thread's handler; updateFirmware checks
            // the battery again first.
            new Handler().postDelayed(() -> updateFirmware(), 5000);
        } else if (One2Camera.getInstance().getCameraStatus() == One2Camera.CameraStatus.READY && mStatus == Status.FIRMWARE_SUCCESS) {
            // A camera that comes back READY after a successful upgrade closes the dialog.
            dismiss();
        }
    }
}
