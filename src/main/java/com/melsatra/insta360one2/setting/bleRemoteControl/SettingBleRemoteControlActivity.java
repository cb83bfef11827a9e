/*
 * Runs the screen for picking a Bluetooth LE remote: a tap on the scan text asks the camera
 * singleton to scan, and results arrive through the callback methods below, which rebuild the
 * device list. Tapping a row selects it, and the header's extra button asks the camera to connect
 * to the selected peripheral while a connecting dialog with animated dots is shown. On a
 * successful connect, the remote's name and MAC address are saved to shared preferences and a
 * confirmation dialog is shown; confirming it returns RESULT_OK to the caller. The callback is
 * registered in onCreateByFrameworks and cleared in onDestroyByFrameworks, and the screen closes
 * itself if the camera is reported absent.
 */
package com.melsatra.insta360one2.setting.bleRemoteControl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.ui.view.HeaderBar;
import com.melsatra.insta360.frameworks.ui.view.dialog.ConfirmDialog;
import com.melsatra.insta360.frameworks.ui.view.toast.InstaToast;
import com.melsatra.insta360.frameworks.util.SharedPreferenceUtils;
import com.melsatra.insta360one2.R;
import com.melsatra.insta360one2.camera.One2Camera;
import com.melsatra.insta360one2.event.CameraStatusChangeEvent;
import com.melsatra.insta360one2.statistic.setting.SettingUmengAnalystic;
import com.melsatra.insta360one2.utils.BleRemoteFirmwareVersionUtils;
import com.melsatra.insta360one2.utils.FirmwareVersionUtils;
import com.melsatra.insta360one2.utils.One2AppConstants;
import com.melsatra.onecamera.cameranotification.BTPeripheral;

import java.util.ArrayList;
import java.util.Arrays;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The camera singleton reports scan results, connection results, disconnections and remote version
 * changes to this screen through the overridden callback methods.
 */
public class SettingBleRemoteControlActivity extends FrameworksActivity implements One2Camera.IOne2CameraBleRemoteControlCallback {

    private static Logger sLogger = Logger.getLogger(SettingBleRemoteControlActivity.class);

    /**
     * Fragment manager tags used when showing the two dialogs.
     */
    private static final java.lang.String TAG_DIALOG_BLE_REMOTE_CONNECTING = "tag_dialog_ble_remote_connecting";
    private static final java.lang.String TAG_DIALOG_BLE_REMOTE_CONTROL = "tag_dialog_ble_remote_control";

    HeaderBar mHeaderBar;
    RecyclerView mRecyclerView;
    TextView mTvBleSupportTip;
    private TextView mTvScan;
    private LinearLayout mLlUpgradeFirmwareContainer;
    private TextView mTvUpgradeFirmwareTip;
    /**
     * The same list instance is handed to the adapter in initData, so clearing and filling it here
     * changes what the adapter shows once notifyDataSetChanged is called.
     */
    private java.util.List<SettingBleRemoteControlAdapter.BleRemoteDeviceItem> mBleRemoteDeviceItems;
    private SettingBleRemoteControlAdapter mAdapter;
    /**
     * The row the user last tapped. The connect button reads it, and the connect and version
     * callbacks use its peripheral.
     */
    private SettingBleRemoteControlAdapter.BleRemoteDeviceItem mBleRemoteDeviceItem;
    private ConfirmDialog mConnectingDialog;
    /**
     * Drives the dot animation of the connecting dialog; it is recreated on each
     * startTextAnimation and emptied by stopTextAnimation.
     */
    private Handler mHandler;
    private Runnable mRunnable;

    /**
     * The context is cast to Activity, so it must be one; the outcome reaches the caller's
     * onActivityResult with request_code.
     */
    public static void launchForResult(Context context, int request_code) {
        Intent intent = new Intent();
        intent.setClass(context, SettingBleRemoteControlActivity.class);
        ((Activity) context).startActivityForResult(intent, request_code);
    }

    @Override
    protected void onCreateByFrameworks(Bundle savedInstanceState) {
        super.onCreateByFrameworks(savedInstanceState);
        setContentView(R.layout.activity_setting_ble_remote);

        mHeaderBar = (HeaderBar) findViewById(R.id.ble_remote_headerBar);
        mRecyclerView = (RecyclerView) findViewById(R.id.ble_remote_list);
        mTvBleSupportTip = (TextView) findViewById(R.id.ble_remote_support_tip);
        mTvScan = (TextView) findViewById(R.id.ble_remote_tv_scan);
        mTvUpgradeFirmwareTip = (TextView) findViewById(R.id.ble_remote_upgrade_firmware_tip);
        mLlUpgradeFirmwareContainer = (LinearLayout) findViewById(R.id.ble_remote_ll_upgrade_firmware_container);
        SettingUmengAnalystic.settingBleRemoteEntered();
        // From here on, the camera singleton calls this activity back; the registration is undone
        // in onDestroyByFrameworks.
        One2Camera.getInstance().setOne2CameraBleRemoteControlCallback(this);
        initData();
    }

    @Override
    protected void onDestroyByFrameworks() {
        // Unregisters first so the singleton no longer calls into this finishing activity, then
        // stops any pending dot updates, which would otherwise keep touching mConnectingDialog.
        One2Camera.getInstance().setOne2CameraBleRemoteControlCallback(null);
        stopTextAnimation();
        super.onDestroyByFrameworks();
    }

    private void initData() {
        mHeaderBar.setTitleTextColor(getResources().getColor(R.color.black));
        mHeaderBar.setTitle(FrameworksStringUtils.getInstance().getString(R.string.select_ble_remote_title));
        mTvScan.setText(FrameworksStringUtils.getInstance().getString(R.string.setting_ble_remote_scan));
        // The tip's format string takes the names of three menu entries as arguments: setting,
        // about and firmware update.
        mTvUpgradeFirmwareTip.setText(FrameworksStringUtils.getInstance().getString(R.string.setting_ble_remote_upgrade_firmware_tip, FrameworksStringUtils.getInstance().getString(R.string.setting), FrameworksStringUtils.getInstance().getString(R.string.about), FrameworksStringUtils.getInstance().getString(R.string.firmware_update)));
        mHeaderBar.setExtraBtnText(FrameworksStringUtils.getInstance().getString(R.string.setting_ble_remote_next));
        mTvBleSupportTip.setText(FrameworksStringUtils.getInstance().getString(R.string.setting_ble_support_tip));
        // Starts empty, so the firmware tip computed at the end of initData is visible until a
        // scan returns devices.
        mBleRemoteDeviceItems = new ArrayList<>();
        mAdapter = new SettingBleRemoteControlAdapter();
        mAdapter.setData(mBleRemoteDeviceItems);
        mAdapter.setOnBleItemClickListener(new SettingBleRemoteControlAdapter.OnBleItemClickListener() {
            @Override
            public void onItemClick(int position, SettingBleRemoteControlAdapter.BleRemoteDeviceItem item) {
                sLogger.d("click item: " + item);
                // Only remembered here; nothing connects until the header's extra button is
                // pressed.
                mBleRemoteDeviceItem = item;
                mAdapter.setSelected(position);
            }
        });
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mRecyclerView.setAdapter(mAdapter);
        mTvScan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sLogger.d("start scan remote control");
                One2Camera.getInstance().startScanBleRemoteControl();
                showLoading();
            }
        });
        mHeaderBar.setOnClickTextExtraListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sLogger.d("start connect remote control");
                // Pressing the button with nothing selected, or with an item that has no
                // peripheral, does nothing.
                if (mBleRemoteDeviceItem == null || mBleRemoteDeviceItem.mBTPeripheral == null) {
                    return;
                }
                One2Camera.getInstance().connectBleRemoteControl(mBleRemoteDeviceItem.mBTPeripheral);
                // The connect outcome arrives later in onRemoteControlConnected, which hides this
                // dialog.
                showConnectingDialog();
            }
        });
        updateFirmwareTip();
    }

    private void updateFirmwareTip() {
        // Shown when the firmware lacks remote support or the list is empty. For example,
        // supported firmware with two scanned devices gives GONE, while supported firmware with
        // zero devices gives VISIBLE.
        mLlUpgradeFirmwareContainer.setVisibility(!FirmwareVersionUtils.isSupportRemoteBle() || mBleRemoteDeviceItems.size() == 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onBleScanResult(int errorCode, BTPeripheral[] btPeripheral) {
        sLogger.d("onBleScanResult errorCode: " + errorCode);
        // Each scan result replaces the previous list entirely; the list is cleared even on an
        // error, so devices from an older scan disappear.
        hideLoading();
        mBleRemoteDeviceItems.clear();
        if (btPeripheral != null) {
            sLogger.d("onBleScanResult btPeripheral" + Arrays.toString(btPeripheral));
            for (int i = 0; i < btPeripheral.length; i++) {
                sLogger.d("onBleScanResult btPeripheral name: " + btPeripheral[i].name + "----");
            }
            // One item per peripheral, kept in the order the scan returned them.
            for (int i = 0; i < btPeripheral.length; i++) {
                SettingBleRemoteControlAdapter.BleRemoteDeviceItem item = new SettingBleRemoteControlAdapter.BleRemoteDeviceItem(btPeripheral[i]);
                mBleRemoteDeviceItems.add(item);
            }
        }
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
        updateFirmwareTip();
        // The list and tip are refreshed before the error toast. A scan timeout gets the "no
        // remote found" text, and any other nonzero code gets the generic scan message.
        if (errorCode != 0) {
            if (errorCode == One2AppConstants.ErrorCode.CAMERA_SCAN_BLE_REMOTE_CONTROL_TIME_OUT) {
                showToast(new InstaToast().setInfoText(FrameworksStringUtils.getInstance().getString(R.string.setting_ble_remote_scan_no_ble_remote)).setErrorCode(errorCode));
            } else {
                showToast(new InstaToast().setInfoText(FrameworksStringUtils.getInstance().getString(R.string.setting_ble_remote_scan_connect_ble_remote)).setErrorCode(errorCode));
            }
        }
    }

    @Override
    public void onRemoteControlConnected(int errorCode) {
        sLogger.d("onRemoteControlConnected errorCode: " + errorCode);
        // Hidden for every outcome, whether success, timeout or other failure.
        hideConnectingDialog();
        if (errorCode == 0) {
            SettingUmengAnalystic.settingBleRemoteConnected();
            if (mBleRemoteDeviceItem != null && mBleRemoteDeviceItem.mBTPeripheral != null) {
                // Persists the connected remote's name and MAC address, with the MAC converted to
                // a String, under fixed preference keys.
                SharedPreferenceUtils.setString("setting_ble_remote_connect_device_name", mBleRemoteDeviceItem.mBTPeripheral.name);
                SharedPreferenceUtils.setString("setting_ble_remote_connect_device_mac_addr", new String(mBleRemoteDeviceItem.mBTPeripheral.mac_addr));
                // Remote type 2 shows the dialog once its version is reported
                if(One2Camera.getInstance().getBleRemoteType() != 2) {
                    showSynBleRemoteControlConfigDialog(mBleRemoteDeviceItem.mBTPeripheral);
                }
            }
        } else if (errorCode == One2AppConstants.ErrorCode.CAMERA_CONNECT_BLE_REMOTE_CONTROL_TIME_OUT) {
            // Timeout gets its own message; any other nonzero code falls through to the generic
            // connect-failed toast.
            sLogger.e("onRemoteControlConnected timeout!");
            showToast(new InstaToast().setInfoText(FrameworksStringUtils.getInstance().getString(R.string.setting_ble_remote_connect_timeout)).setErrorCode(errorCode));
        } else {
            showToast(new InstaToast().setInfoText(FrameworksStringUtils.getInstance().getString(R.string.setting_ble_remote_connect_fail)).setErrorCode(errorCode));
        }
    }

    @Override
    public void onRemoteControlDisconnected(BTPeripheral btPeripheral) {
        // Only logged; the list and selection are left as they are.
        sLogger.d("onRemoteControlDisconnected btPeripheral" + btPeripheral);
    }

    @Override
    public void onRemoteDeviceVersionChange(String version) {
        // Ignored when nothing is selected, so a version report without a selected item saves
        // nothing.
        if (mBleRemoteDeviceItem == null || mBleRemoteDeviceItem.mBTPeripheral == null) {
            return;
        }
        // The reported version is stored together with the current remote type.
        BleRemoteFirmwareVersionUtils.saveBleRemoteInfo(version, One2Camera.getInstance().getBleRemoteType());
        // This is the other half of the type check in onRemoteControlConnected, so each remote
        // type gets the confirmation dialog exactly once.
        if (One2Camera.getInstance().getBleRemoteType() == 2) {
            showSynBleRemoteControlConfigDialog(mBleRemoteDeviceItem.mBTPeripheral);
        }
    }

    /**
     * The dialog has only its primary button, since the secondary one is hidden. Pressing it sets
     * RESULT_OK and closes the screen, which is how the caller learns a remote was connected.
     */
    private void showSynBleRemoteControlConfigDialog(BTPeripheral btPeripheral) {
        sLogger.d("btPeripheral show showSynBleRemoteControlConfigDialog btPeripheral: " + btPeripheral.name + "---");
        new ConfirmDialog()
                .setIcon(R.drawable.dialog_ic_problem)
                .setTitle(R.string.setting_ble_remote_control_title)
                .setDescription(FrameworksStringUtils.getInstance().getString(R.string.setting_ble_remote_control_description, btPeripheral.name))
                .setSecondaryBtnVisible(false)
                .setConfirmDialogButtonClickListener(new ConfirmDialog.ConfirmDialogButtonClickListener() {
                    @Override
                    public void onBtnPrimaryClicked() {
                        setResult(RESULT_OK);
                        finish();
                    }

                    @Override
                    public void onBtnSecondaryClicked() {

                    }
                })
                .show(getSupportFragmentManager(), TAG_DIALOG_BLE_REMOTE_CONTROL);

    }

    /**
     * Delivered on the main thread. Any status change that leaves the camera absent closes the
     * screen.
     */
    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    public void onCameraStatusChangeEvent(CameraStatusChangeEvent event) {
        if (event.getEventId() == One2AppConstants.Constants.EVENT_ID_CAMERA_STATUS_CHANGE) {
            if (One2Camera.getInstance().getCameraStatus() == One2Camera.CameraStatus.ABSENT) {
                finish();
            }
        }
    }

    private void showConnectingDialog() {
        // Dismisses any earlier dialog and stops its animation first, so only one connecting
        // dialog and one dot loop exist at a time.
        hideConnectingDialog();
        mConnectingDialog = new ConfirmDialog();
        mConnectingDialog.setTitle(FrameworksStringUtils.getInstance().getString(R.string.setting_ble_remote_connecting_title))
                .setDescription(FrameworksStringUtils.getInstance().getString(R.string.setting_ble_remote_connecting_desc))
                .setIcon(R.drawable.dialog_ic_problem)
                .setSecondaryBtnVisible(false)
                .setBtnPrimaryText(FrameworksStringUtils.getInstance().getString(R.string.setting_ble_remote_btn_title))
                .setConfirmDialogButtonClickListener(new ConfirmDialog.ConfirmDialogButtonClickListener() {
                    @Override
                    public void onBtnPrimaryClicked() {
                        // Only closes the dialog and stops the dots; no call is made to the camera
                        // here.
                        hideConnectingDialog();
                    }

                    @Override
                    public void onBtnSecondaryClicked() {

                    }
                }).show(getSupportFragmentManager(), TAG_DIALOG_BLE_REMOTE_CONNECTING);

        // Started after show so the first tick, 500 ms later, updates a dialog that is already on
        // screen.
        startTextAnimation();
    }

    private void hideConnectingDialog() {
        stopTextAnimation();
        if (mConnectingDialog != null) {
            mConnectingDialog.dismiss();
            mConnectingDialog = null;
        }
    }

    // Cycles one to three dots after the connecting title every 500 ms
    private void startTextAnimation() {
        // Bound to the looper of the calling thread, which is the UI thread for the click that
        // reaches here.
        mHandler = new Handler();
        mRunnable = new Runnable() {
            // Starting at 0 means the first tick shows the bare title. The dot counts then run 0,
            // 1, 2, 3, 1, 2, 3 and so on, because the index wraps from 4 back to 1.
            private int mDotIndex = 0;

            @Override
            public void run() {
                StringBuffer stringBuffer = new StringBuffer();
                stringBuffer.append(FrameworksStringUtils.getInstance().getString(R.string.setting_ble_remote_connecting_title));
                for (int i = 0; i < mDotIndex; i++) {
                    stringBuffer.append(" .");
                }
                // updateUI pushes the new title into the dialog that is already showing.
                mConnectingDialog.setTitle(stringBuffer.toString()).updateUI();
                mDotIndex++;
                if (mDotIndex > 3) {
                    mDotIndex = 1;
                }
                // Reposts itself each time, so the loop only ends when stopTextAnimation clears
                // the handler.
                mHandler.postDelayed(this, 500);
            }
        };
        mHandler.postDelayed(mRunnable, 500);
    }

    private void stopTextAnimation() {
        if (mHandler != null) {
            // A null token removes every pending runnable and message on this handler.
            mHandler.removeCallbacksAndMessages(null);
        }
    }

}
