/*
 * Runs the firmware update of a Bluetooth remote as a one-button dialog. It shows the newer server
 * version, downloads the firmware file over Wi-Fi and checks its MD5. It then makes sure a
 * matching remote is connected and sends the file to it through BleRemoteHelper, showing progress
 * and the outcome. mStatus holds the current step: updateUI sets it and redraws every view on the
 * UI thread, and the confirm button branches on it to choose the next action. Download progress
 * and results arrive as EventBus events, matched by the event id saved when the download starts.
 * onCreateView registers the bus, a Bluetooth broadcast receiver and screen-wake, and onDismiss
 * undoes all three.
 */
package com.melsatra.insta360one2.setting.bleRemoteControl;

import android.app.Dialog;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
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
import com.melsatra.insta360.frameworks.model.manager.DownloadManager;
import com.melsatra.insta360.frameworks.model.manager.params.DownloadParams;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils;
import com.melsatra.insta360one2.R;
import com.melsatra.insta360one2.app.One2Application;
import com.melsatra.insta360one2.camera.One2Camera;
import com.melsatra.insta360one2.request.data.BleRemoteUpgradeResultData;
import com.melsatra.insta360one2.utils.BleRemoteFirmwareVersionUtils;
import com.melsatra.insta360one2.utils.One2AppConstants;
import com.melsatra.insta360one2.utils.One2PathUtils;

import java.lang.reflect.Method;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Not cancellable with the back key. The caller can learn when it closes through
 * setOnDismissListener.
 */
public class BleRemoteUpgradeDialog extends DialogFragment {

    private static final Logger sLogger = Logger.getLogger(BleRemoteUpgradeDialog.class);

    /**
     * Each value selects one layout in updateUI and one branch of the confirm button.
     * DOWNLOAD_ERROR covers both a failed download and an MD5 mismatch; mErrorCode tells the two
     * apart.
     */
    private enum Status {
        // 检测版本成功
        VERSION_CHECK_SUCCESS,
        // 正在下载
        DOWNLOADING,
        // 下载失败
        DOWNLOAD_ERROR,
        // MD5校验失败
        MD5_CHECK_ERROR,
        // 下载成功
        DOWNLOAD_SUCCESS,
        // 蓝牙没有连接
        BLE_DISCONNECT,
        // 蓝牙已连接
        BLE_CONNECT,
        // 手机电量低
        PHONE_BATTERY_LOW,
        // 正在升级遥控器
        UPDATING,
        // 升级成功
        UPDATE_SUCCESS,
        // 升级失败
        UPDATE_ERROR,
        LAST_VERSION
    }

    /**
     * Notified from onDismiss, before the helper and the receiver are released.
     */
    private IOnDismissListener mOnDismissListener;
    private ImageView mImage;
    private ProgressBar mProgress;
    private Button mSure, mCancel;
    private TextView mTitle, mMessage;
    /**
     * Percent from 0 to 100, shared by the download and the upload steps. updateUI writes it into
     * the title and the progress bar for DOWNLOADING and UPDATING.
     */
    private int mProgressBarValue = 0;
    /**
     * Null until the first updateUI runnable runs. It is written only inside that runnable, so the
     * click handler sees a new step only after the UI thread has applied it.
     */
    private Status mStatus;
    /**
     * Server-side upgrade data, read once in onCreateView. It supplies the version, the release
     * note and the download URL, and the local firmware path is derived from that URL.
     */
    private BleRemoteUpgradeResultData mUpgradeResultData;
    /**
     * Device found by the last isConnectInsta360BleRemote call and handed to BleRemoteHelper. The
     * broadcast receiver sets it to null on disconnect or when Bluetooth is turned off.
     */
    private BluetoothDevice mBleDevice;
    private BleRemoteHelper mBleRemoteHelper;
    private BleRemoteBroadcastReceiver mBleRemoteBroadcastReciever;
    /**
     * Fresh id for each download attempt, so progress and result events from an older attempt fail
     * the id check and are ignored.
     */
    private int mFirmwareDownloadEventId;
    /**
     * Starts true. It becomes false after the user is sent to Bluetooth settings once, which
     * switches the BLE_DISCONNECT button text to its next-step wording.
     */
    private boolean mIsGoToBleSetting = true;
    /**
     * Whether unpairing the remote succeeded. It picks the message shown in UPDATE_SUCCESS and
     * LAST_VERSION.
     */
    private boolean mCancelMatchBleDevice;
    /**
     * Last failure code. The MD5-mismatch constant selects the MD5 texts in DOWNLOAD_ERROR, and in
     * UPDATE_ERROR the code is appended to the title.
     */
    private int mErrorCode;

    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);

    }

    /**
     * Undoes what onCreateView set up: the EventBus registration, the helper, the broadcast
     * receiver and screen-wake. The caller's listener fires before the helper is released.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        if (mOnDismissListener != null) {
            mOnDismissListener.onDismiss();
        }
        if (mBleRemoteHelper != null) {
            mBleRemoteHelper.release();
        }
        // Safe to reach more than once because the method nulls its field after unregistering.
        unRegisterBleRemoteBroadcastReceiver();
        if (getActivity() != null) {
            ((FrameworksActivity) getActivity()).setScreenAlwaysWaked(false);
        }
        super.onDismiss(dialog);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The texts set here are placeholders only. The updateUI call further down replaces them
        // before the dialog is shown.
        View view = inflater.inflate(R.layout.dialog_ble_remote_upgrade, container, false);

        ((TextView) view.findViewById(R.id.firmware_upgrade_titleTextView)).
                setText(FrameworksStringUtils.getInstance().getString(R.string.app_upgrade_title));
        ((TextView) view.findViewById(R.id.firmware_upgrade_messageTextView)).
                setText(FrameworksStringUtils.getInstance().getString(R.string.app_down_net_promp));
        ((TextView) view.findViewById(R.id.firmware_upgrade_sure_btn_update))
                .setText(FrameworksStringUtils.getInstance().getString(R.string.download_install));
        ((TextView) view.findViewById(R.id.firmware_upgrade_cancel_btn_update))
                .setText(FrameworksStringUtils.getInstance().getString(R.string.cancel));

        mImage = (ImageView) view.findViewById(R.id.firmware_upgrade_image);
        mTitle = (TextView) view.findViewById(R.id.firmware_upgrade_titleTextView);
        mProgress = (ProgressBar) view.findViewById(R.id.firmware_upgrade_progressbar_update);
        mMessage = (TextView) view.findViewById(R.id.firmware_upgrade_messageTextView);
        mSure = (Button) view.findViewById(R.id.firmware_upgrade_sure_btn_update);
        mCancel = (Button) view.findViewById(R.id.firmware_upgrade_cancel_btn_update);

        // A single button drives the whole flow. DOWNLOADING and UPDATING hide it, and a status
        // not listed in the switch does nothing on click.
        mSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (mStatus) {
                    case VERSION_CHECK_SUCCESS:
                        // A file from an earlier download that still matches its MD5 skips the
                        // download and goes straight to the connection check.
                        if (BleRemoteFirmwareVersionUtils.isFirmwareDownloadedAndMatchMd5()) {
                            onDownloadFWSuccessClick();
                        } else {
                            startDownloadFirmware();
                        }
                        break;
                    case DOWNLOAD_SUCCESS:
                        onDownloadFWSuccessClick();
                        break;
                    case DOWNLOAD_ERROR:
                        startDownloadFirmware();
                        break;
                    case BLE_CONNECT:
                        startUpgrade();
                        break;
                    case BLE_DISCONNECT:
                        // The first tap opens system Bluetooth settings and relabels the button. A
                        // later tap with the remote connected reads its version instead.
                        if (!isConnectInsta360BleRemote()) {
                            openBleSettingActivity();
                            mIsGoToBleSetting = false;
                            updateUI(Status.BLE_DISCONNECT);
                        } else {
                            updateConnectedUI();
                        }
                        break;
                    case UPDATE_SUCCESS:
                        dismiss();
                        break;
                    case UPDATE_ERROR:
                        startUpgrade();
                        break;
                    case PHONE_BATTERY_LOW:
                        dismiss();
                        break;
                    case LAST_VERSION:
                        dismiss();
                        break;
                }
            }
        });
        mCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // The guard keeps a recreated view from registering this fragment on the bus twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // Must be loaded before updateUI(VERSION_CHECK_SUCCESS), which reads its version and note.
        mUpgradeResultData = BleRemoteFirmwareVersionUtils.getServerBleRemoteUpgradeResultData();
        updateUI(Status.VERSION_CHECK_SUCCESS);
        mBleRemoteHelper = new BleRemoteHelper();

        registerBleRemoteBroadcastReciever();
        // Keeps the screen on during the download and upload. onDismiss turns this off again.
        if (getActivity() != null){
            ((FrameworksActivity) getActivity()).setScreenAlwaysWaked(true);
        }
        return view;
    }

    /**
     * Asks the connected remote for its firmware version and stores it. If the remote is already
     * on the latest version, it unpairs the remote and shows LAST_VERSION; otherwise it shows
     * BLE_CONNECT so the user can start the upload. The callback may run off the UI thread, which
     * updateUI copes with by posting its work.
     */
    private void updateConnectedUI() {
        mBleRemoteHelper.getBleRemoteInfo(mBleDevice, new BleRemoteHelper.IOnGetBleRemoteInfoCallback() {

            @Override
            public void onGetBleRemoteInfoCallback(String version) {
                saveBleRemoteVersion(version);
                if (BleRemoteFirmwareVersionUtils.isLatestVersion()) {
                    mCancelMatchBleDevice = cancelMatchBleRemote(BleRemoteFirmwareVersionUtils.getConnectBleDevice());
                    updateUI(Status.LAST_VERSION);
                } else {
                    updateUI(Status.BLE_CONNECT);
                }
            }
        });
    }

    /**
     * A null or empty version is ignored, so the previously stored version stays in place.
     */
    private void saveBleRemoteVersion(String bleVersion) {
        if (!TextUtils.isEmpty(bleVersion)) {
            One2Camera.getInstance().setBleRemoteVersion(bleVersion);
            BleRemoteFirmwareVersionUtils.saveBleRemoteInfo(bleVersion, 2);
        }
    }

    /**
     * Unpairs the device through its removeBond method. It returns true only when that call
     * returns Boolean.TRUE. A null device, a null result or any reflection failure yields false,
     * and the failure is logged.
     */
    private boolean cancelMatchBleRemote(BluetoothDevice device) {
        if (device == null) {
            sLogger.e("cancel match ble remote error for device is null!");
            return false;
        }
        try {
            // removeBond is a hidden API, so it is called via reflection
            Method m = device.getClass().getMethod("removeBond", (Class[]) null);
            m.setAccessible(true);
            Boolean result = (Boolean) m.invoke(device, (Object[]) null);
            Boolean cancelMatchResult = (result != null && result);
            sLogger.d("cancel match ble remote device result: " + cancelMatchResult);
            return cancelMatchResult;
        } catch (Exception e) {
            sLogger.e("cancel match ble remote device exception!");
            e.printStackTrace();
        }
        return false;
    }

    /**
     * After a good download, either asks the user to connect the remote or goes straight to the
     * version check when it is already connected.
     */
    private void onDownloadFWSuccessClick() {
        if (!isConnectInsta360BleRemote()) {
            updateUI(Status.BLE_DISCONNECT);
        } else {
            updateConnectedUI();
        }
    }

    private void startDownloadFirmware() {
        // When Wi-Fi is up while the camera is connected over its Wi-Fi access point, the download
        // is refused. The dedicated error code is set and DOWNLOAD_ERROR is shown, with the button
        // offering a retry.
        if (FrameworksSystemUtils.isWifiNetWorkAvailable() && One2Camera.getInstance().getConnectMethod() == One2Camera.ConnectMethod.WIFI_AP) {
            mErrorCode = One2AppConstants.ErrorCode.BLE_REMOTE_FIRMWARE_UPGRADE_CONNECT_AP;
            updateUI(Status.DOWNLOAD_ERROR);
        } else {
            // Stops any firmware download the application itself started before this one begins.
            One2Application.getInstance().stopDownloadBleFirmware();
            DownloadParams params = new DownloadParams();
            // The same URL-derived path is read again by uploadBleRemoteFW, so the download and
            // the upload always use one file.
            params.mFilePath = One2PathUtils.getBleRemoteFirmwarePath(mUpgradeResultData.downloadUrl);
            params.mOnlyDownloadWithWifi = true;
            // A new event id per attempt; see the field comment.
            mFirmwareDownloadEventId = FrameworksApplication.getInstance().getEventId();
            params.mUri = Uri.parse(mUpgradeResultData.downloadUrl);
            DownloadManager.getInstance().startDownload(mFirmwareDownloadEventId, params);
            updateUI(Status.DOWNLOADING);
        }
    }

    /**
     * Returning true for KEYCODE_BACK consumes the key, so the back button never closes the
     * dialog. It closes only through dismiss() in the button handlers.
     */
    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.air_confirm_dialog);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                }
                return false;
            }
        });
        return dialog;
    }

    /**
     * Callback fired once from onDismiss, whichever button or step closed the dialog.
     */
    public interface IOnDismissListener {
        void onDismiss();
    }

    public void setOnDismissListener(IOnDismissListener listener) {
        mOnDismissListener = listener;
    }

    /**
     * Posts the redraw to the UI thread, so download, Bluetooth and upload callbacks may call it
     * from any thread. getActivity() must be non-null when called. Each case sets the image,
     * title, message, both buttons and the progress bar, so nothing from the previous step stays
     * on screen.
     */
    private void updateUI(final Status value) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mStatus = value;
                switch (value) {
                    case VERSION_CHECK_SUCCESS:
                        mImage.setImageResource(R.drawable.ic_setting_firmware_upgrade_version_upgrade);
                        mTitle.setText(FrameworksStringUtils.getInstance().getString(R.string.ble_remote_update_new_version_title, mUpgradeResultData.version));
                        mMessage.setVisibility(View.VISIBLE);
                        mMessage.setText(mUpgradeResultData.cNNote);
                        mSure.setVisibility(View.VISIBLE);
                        mSure.setText(FrameworksStringUtils.getInstance().getString(R.string.ble_remote_update_download_kit_title));
                        mCancel.setVisibility(View.VISIBLE);
                        mCancel.setText(FrameworksStringUtils.getInstance().getString(R.string.cancel));

                        mProgress.setVisibility(View.GONE);
                        mProgress.setProgress(0);
                        break;

                    case DOWNLOAD_SUCCESS:
                        mImage.setImageResource(R.drawable.ic_setting_firmware_upgrade_version_upgrade);
                        mTitle.setText(FrameworksStringUtils.getInstance().getString(R.string.ble_remote_update_firmware_download_success_title));
                        mMessage.setVisibility(View.GONE);
                        mSure.setVisibility(View.VISIBLE);
                        mSure.setText(FrameworksStringUtils.getInstance().getString(R.string.ble_remote_update_firmware_download_success_btn_title));
                        mCancel.setVisibility(View.VISIBLE);
                        mCancel.setText(FrameworksStringUtils.getInstance().getString(R.string.cancel));

                        mProgress.setVisibility(View.GONE);
                        mProgress.setProgress(0);
                        break;

                    case DOWNLOAD_ERROR:
                        mImage.setImageResource(R.drawable.ic_setting_firmware_upgrade_version_upgrade);
                        // Any code other than the MD5-mismatch constant, including the Wi-Fi
                        // access point case, gets the generic download-failure texts.
                        mTitle.setText(FrameworksStringUtils.getInstance().getString(mErrorCode != One2AppConstants.ErrorCode.BLE_REMOTE_FIRMWARE_UPGRADE_MD5_NOT_MATCH ?
                                R.string.ble_remote_update_firmware_download_fail_title : R.string.ble_remote_update_firmware_download_check_md5_fail_title));
                        mMessage.setVisibility(View.VISIBLE);
                        mMessage.setText(FrameworksStringUtils.getInstance().getString(mErrorCode != One2AppConstants.ErrorCode.BLE_REMOTE_FIRMWARE_UPGRADE_MD5_NOT_MATCH ?
                                R.string.ble_remote_update_firmware_download_fail_desc : R.string.ble_remote_update_firmware_download_check_md5_fail_desc));
                        mSure.setVisibility(View.VISIBLE);
                        mSure.setText(FrameworksStringUtils.getInstance().getString(R.string.retry));
                        mCancel.setVisibility(View.VISIBLE);
                        mCancel.setText(FrameworksStringUtils.getInstance().getString(R.string.cancel));

                        mProgress.setVisibility(View.GONE);
                        mProgress.setProgress(0);
                        break;

                    case BLE_CONNECT:
                        mImage.setImageResource(R.drawable.ic_setting_firmware_upgrade_version_upgrade);
                        mTitle.setText(FrameworksStringUtils.getInstance().getString(R.string.ble_remote_update_firmware_connect_ble_success_title));
                        mMessage.setVisibility(View.GONE);
                        mSure.setVisibility(View.VISIBLE);
                        mSure.setText(FrameworksStringUtils.getInstance().getString(R.string.ble_remote_update_firmware_connect_ble_success_btn_title));
                        mCancel.setVisibility(View.VISIBLE);
                        mCancel.setText(FrameworksStringUtils.getInstance().getString(R.string.cancel));

                        mProgress.setVisibility(View.GONE);
                        mProgress.setProgress(0);
                        break;

                    case BLE_DISCONNECT:
                        mImage.setImageResource(R.drawable.ic_setting_firmware_upgrade_version_upgrade);
                        mTitle.setText(FrameworksStringUtils.getInstance().getString(R.string.ble_remote_update_firmware_disconnect_ble_title));
                        mMessage.setVisibility(View.VISIBLE);
                        mMessage.setText(FrameworksStringUtils.getInstance().getString(R.string.ble_remote_update_firmware_disconnect_ble_desc));
                        mSure.setVisibility(View.VISIBLE);
                        // The button text depends on mIsGoToBleSetting, which the click handler
                        // clears just before it redraws this state.
                        mSure.setText(FrameworksStringUtils.getInstance().getString(mIsGoToBleSetting ?
                                R.string.ble_remote_update_firmware_disconnect_btn_title : R.string.ble_remote_update_firmware_disconnect_btn_title_next_step));
                        mCancel.setVisibility(View.VISIBLE);
                        mCancel.setText(FrameworksStringUtils.getInstance().getString(R.string.cancel));

                        mProgress.setVisibility(View.GONE);
                        mProgress.setProgress(0);
                        break;

                    case UPDATE_SUCCESS:
                        mImage.setImageResource(R.drawable.ic_setting_ble_firmware_upgrade_success);
                        mTitle.setText(FrameworksStringUtils.getInstance().getString(R.string.ble_remote_update_firmware_update_success_title));
                        mMessage.setVisibility(View.VISIBLE);
                        // Both success texts depend on whether unpairing the remote worked.
                        mMessage.setText(FrameworksStringUtils.getInstance().getString((mCancelMatchBleDevice ?
                                R.string.ble_remote_update_firmware_update_success_desc_cancel_match_success : R.string.ble_remote_update_firmware_update_success_desc_cancel_match_fail)));
                        mSure.setVisibility(View.VISIBLE);
                        mSure.setText(FrameworksStringUtils.getInstance().getString(R.string.ble_remote_update_firmware_update_complete_btn_title));
                        mCancel.setVisibility(View.GONE);

                        mProgress.setVisibility(View.GONE);
                        mProgress.setProgress(0);
                        break;

                    case UPDATE_ERROR:
                        mImage.setImageResource(R.drawable.ic_setting_firmware_upgrade_version_upgrade);
                        // The error code is appended in parentheses: code 5 gives the failure
                        // title followed by "(5)".
                        mTitle.setText(FrameworksStringUtils.getInstance().getString(R.string.ble_remote_update_firmware_update_fail_title) + "(" + mErrorCode + ")");
                        mMessage.setVisibility(View.GONE);
                        mSure.setVisibility(View.VISIBLE);
                        mSure.setText(FrameworksStringUtils.getInstance().getString(R.string.retry));
                        mCancel.setVisibility(View.VISIBLE);
                        mCancel.setText(FrameworksStringUtils.getInstance().getString(R.string.cancel));

                        mProgress.setVisibility(View.GONE);
                        mProgress.setProgress(0);
                        break;

                    case PHONE_BATTERY_LOW:
                        mImage.setImageResource(R.drawable.ic_setting_firmware_upgrade_battery_low_old);
                        mTitle.setText(FrameworksStringUtils.getInstance().getString(R.string.ble_remote_update_firmware_battery_low_title));
                        mMessage.setVisibility(View.VISIBLE);
                        mMessage.setText(FrameworksStringUtils.getInstance().getString(R.string.ble_remote_update_firmware_battery_low_desc));
                        mSure.setVisibility(View.VISIBLE);
                        mSure.setText(FrameworksStringUtils.getInstance().getString(R.string.sure));
                        mCancel.setVisibility(View.GONE);

                        mProgress.setVisibility(View.GONE);
                        mProgress.setProgress(0);
                        break;

                    case LAST_VERSION:
                        mImage.setImageResource(R.drawable.ic_setting_ble_firmware_upgrade_lastest);
                        // The version is read again from BleRemoteFirmwareVersionUtils rather than
                        // from mUpgradeResultData.
                        mTitle.setText(FrameworksStringUtils.getInstance().getString(R.string.ble_remote_update_firmware_lastest_version_title, BleRemoteFirmwareVersionUtils.getServerBleRemoteUpgradeResultData().version));
                        mMessage.setVisibility(View.VISIBLE);
                        mMessage.setText(FrameworksStringUtils.getInstance().getString((mCancelMatchBleDevice ?
                                R.string.ble_remote_update_firmware_lastest_version_desc_cancel_match_success : R.string.ble_remote_update_firmware_lastest_version_desc_cancel_match_fail)));
                        mSure.setVisibility(View.VISIBLE);
                        mSure.setText(FrameworksStringUtils.getInstance().getString(R.string.ble_remote_update_firmware_lastest_version_btn_title));
                        mCancel.setVisibility(View.GONE);

                        mProgress.setVisibility(View.GONE);
                        mProgress.setProgress(0);
                        break;

                    case DOWNLOADING:
                        mImage.setImageResource(R.drawable.ic_setting_firmware_upgrade_version_upgrade);
                        // The current percent is formatted into the title, and the bar below shows
                        // the same value.
                        mTitle.setText(FrameworksStringUtils.getInstance().getString(R.string.ble_remote_update_downloading_title, mProgressBarValue));
                        mMessage.setVisibility(View.GONE);
                        mSure.setVisibility(View.GONE);
                        mCancel.setVisibility(View.GONE);

                        mProgress.setVisibility(View.VISIBLE);
                        mProgress.setProgress(mProgressBarValue);
                        break;

                    case UPDATING:
                        mImage.setImageResource(R.drawable.ic_setting_firmware_upgrade_version_upgrade);
                        mTitle.setText(FrameworksStringUtils.getInstance().getString(R.string.ble_remote_update_firmware_updating_title, mProgressBarValue));
                        mMessage.setVisibility(View.VISIBLE);
                        mMessage.setText(FrameworksStringUtils.getInstance().getString(R.string.ble_remote_update_firmware_updating_desc));
                        mSure.setVisibility(View.GONE);
                        mCancel.setVisibility(View.GONE);

                        mProgress.setVisibility(View.VISIBLE);
                        mProgress.setProgress(mProgressBarValue);
                        break;
                }
            }
        });
    }

    /**
     * Reads the battery level as a percentage and requires it to be strictly above 10. A level of
     * 10 counts as low, and 11 passes.
     */
    private boolean isPhoneBatteryEnough() {
        BatteryManager batteryManager = (BatteryManager) getActivity().getSystemService(Context.BATTERY_SERVICE);
        int currentBatteryLevel = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
        sLogger.d("Battery is: " + currentBatteryLevel);
        return currentBatteryLevel > 10;
    }

    /**
     * Checks run in order: phone battery, then remote connection, then the remote's current
     * version. When the remote is not connected, only the settings screen opens and the status
     * stays put, so the user taps the same button again afterwards.
     */
    private void startUpgrade() {
        if (!isPhoneBatteryEnough()) {
            updateUI(Status.PHONE_BATTERY_LOW);
        } else if (!isConnectInsta360BleRemote()) {
            openBleSettingActivity();
        } else {
            mBleRemoteHelper.getBleRemoteInfo(mBleDevice, new BleRemoteHelper.IOnGetBleRemoteInfoCallback() {

                @Override
                public void onGetBleRemoteInfoCallback(String version) {
                    saveBleRemoteVersion(version);
                    // The version is checked again right before the upload, so a remote that is
                    // already current is unpaired and never flashed.
                    if (BleRemoteFirmwareVersionUtils.isLatestVersion()) {
                        mCancelMatchBleDevice = cancelMatchBleRemote(BleRemoteFirmwareVersionUtils.getConnectBleDevice());
                        updateUI(Status.LAST_VERSION);
                    } else {
                        uploadBleRemoteFW();
                    }
                }
            });

        }
    }

    /**
     * Resets the progress and shows UPDATING before sending the downloaded file to the remote. On
     * success it unpairs the remote and records the server version as the remote's version. On an
     * upgrade error it keeps the code for the title, and the retry button calls startUpgrade
     * again.
     */
    private void uploadBleRemoteFW() {
        mProgressBarValue = 0;
        updateUI(Status.UPDATING);
        mBleRemoteHelper.startUpgrade(One2PathUtils.getBleRemoteFirmwarePath(mUpgradeResultData.downloadUrl), mBleDevice, new BleRemoteHelper.IOnBleRemoteUpdateCallback() {

            @Override
            public void onUpgradeProgress(BluetoothDevice device, int progress) {
                // Each progress callback redraws UPDATING with the new percent.
                mProgressBarValue = progress;
                updateUI(Status.UPDATING);
            }

            @Override
            public void onUpgradeSuccess(final BluetoothDevice device) {
                mCancelMatchBleDevice = cancelMatchBleRemote(device);
                // The server version is recorded here instead of being read back from the remote.
                One2Camera.getInstance().setBleRemoteVersion(mUpgradeResultData.version);
                BleRemoteFirmwareVersionUtils.saveBleRemoteInfo(mUpgradeResultData.version, 2);
                updateUI(Status.UPDATE_SUCCESS);
            }

            @Override
            public void onUpgradeError(final BluetoothDevice device, int errorCode) {
                mErrorCode = errorCode;
                updateUI(Status.UPDATE_ERROR);
            }

            @Override
            public void onUnknownError(final BluetoothDevice device, int errorCode) {
            }
        });
    }

    /**
     * Delivered on the main thread. Only events carrying the current download id are handled. An
     * error code of 0 means the file arrived, but it must also pass the MD5 check before
     * DOWNLOAD_SUCCESS is shown; a failing file gets the MD5-mismatch code.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownloadResultEvent(DownloadResultEvent event) {
        if (event.getEventId() == mFirmwareDownloadEventId) {
            if (event.getErrorCode() == 0) {
                if (BleRemoteFirmwareVersionUtils.isFirmwareDownloadedAndMatchMd5()) {
                    updateUI(Status.DOWNLOAD_SUCCESS);
                } else {
                    mErrorCode = One2AppConstants.ErrorCode.BLE_REMOTE_FIRMWARE_UPGRADE_MD5_NOT_MATCH;
                    updateUI(Status.DOWNLOAD_ERROR);
                }
            } else {
                // Any other download error code is kept and shown with the generic failure texts.
                mErrorCode = event.getErrorCode();
                updateUI(Status.DOWNLOAD_ERROR);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownloadProgressEvent(DownloadProgressEvent event) {
        if (event.getEventId() == mFirmwareDownloadEventId) {
            // Casting to double avoids integer division, which would stay at 0 until the end. For
            // example, 512 of 2048 bytes gives 0.25 × 100 = 25.
            mProgressBarValue = (int) ((double) event.getSoFarBytes() / event.getTotalBytes() * 100);
            updateUI(Status.DOWNLOADING);
        }
    }

    /**
     * Listens for A2DP connection changes, adapter state changes, ACL connects and disconnects,
     * and the two action strings. Only a disconnect or Bluetooth turning off changes state, by
     * nulling mBleDevice. Connect events are only logged, because the device is looked up again by
     * isConnectInsta360BleRemote when it is needed.
     */
    private void registerBleRemoteBroadcastReciever() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED);
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        intentFilter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        intentFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        intentFilter.addAction("android.bluetooth.BluetoothAdapter.STATE_OFF");
        intentFilter.addAction("android.bluetooth.BluetoothAdapter.STATE_ON");

        mBleRemoteBroadcastReciever = new BleRemoteBroadcastReceiver();
        mBleRemoteBroadcastReciever.setOnBleStatusChangeListener(new BleRemoteBroadcastReceiver.IOnBleStatusChangeListener() {

            @Override
            public void onConnect(BluetoothDevice device) {
                sLogger.d("onConnect");
            }

            @Override
            public void onDisConnect(BluetoothDevice device) {
                sLogger.d("onDisConnect");
                mBleDevice = null;
            }

            @Override
            public void onBleSettingOff() {
                sLogger.d("onBleSettingOff");
                mBleDevice = null;
            }

            @Override
            public void onBleSettingOn() {
                sLogger.d("onBleSettingOn");
            }
        });
        // Registered on the activity, so unRegisterBleRemoteBroadcastReceiver must also go through
        // getActivity().
        getActivity().registerReceiver(mBleRemoteBroadcastReciever, intentFilter);
    }

    /**
     * Has a side effect: it replaces mBleDevice with the currently connected device, which the
     * following BleRemoteHelper calls then use.
     */
    private boolean isConnectInsta360BleRemote() {
        mBleDevice = BleRemoteFirmwareVersionUtils.getConnectBleDevice();
        return BleRemoteFirmwareVersionUtils.isConnectInsta360BleRemote(mBleDevice);
    }

    /**
     * The null check and the reset make repeated calls harmless. Clearing the listener stops
     * callbacks into this fragment.
     */
    private void unRegisterBleRemoteBroadcastReceiver() {
        if (mBleRemoteBroadcastReciever != null) {
            getActivity().unregisterReceiver(mBleRemoteBroadcastReciever);
            mBleRemoteBroadcastReciever.setOnBleStatusChangeListener(null);
            mBleRemoteBroadcastReciever = null;
        }
    }

    /**
     * Opens the system Bluetooth settings in a new task. If no activity handles that action, the
     * failure is logged and the dialog stays on its current step.
     */
    private void openBleSettingActivity() {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_BLUETOOTH_SETTINGS);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            sLogger.e("can not open setting ble activity!");
            e.printStackTrace();
        }
    }
}
