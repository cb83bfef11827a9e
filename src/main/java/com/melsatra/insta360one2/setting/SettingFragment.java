/*
 * Builds the settings screen as one RecyclerView list of user, group-header, option, switch and
 * footer rows. Each row carries its own click or switch handler, which opens another screen,
 * writes a stored preference, or asks the user to connect the camera first. The fragment keeps the
 * list in mDataList and keeps the rows whose text or red dot can change in fields. updateUI,
 * activity results and camera status events edit those rows in place and then ask the adapter to
 * redraw. Tapping the remote-control version row starts a chain: disconnect the saved shutter,
 * read the connected remote's version, then let continueCheckBleFW choose between a server check,
 * the upgrade dialog behind a location permission request, or a toast.
 */
package com.melsatra.insta360one2.setting;

import android.Manifest;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.model.Language;
import com.melsatra.insta360.frameworks.model.manager.LanguageManager;
import com.melsatra.insta360.frameworks.model.network.InstaApiError;
import com.melsatra.insta360.frameworks.model.network.InstaApiSubscriber;
import com.melsatra.insta360.frameworks.model.network.RxNetworkHelper;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.ui.base.FrameworksFragment;
import com.melsatra.insta360.frameworks.ui.view.dialog.ConfirmDialog;
import com.melsatra.insta360.frameworks.ui.view.toast.InstaToast;
import com.melsatra.insta360.frameworks.util.FileUtils;
import com.melsatra.insta360.frameworks.util.FrameworksAppConstants;
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils;
import com.melsatra.insta360.frameworks.util.SharedPreferenceUtils;
import com.melsatra.insta360one2.R;
import com.melsatra.insta360one2.analytics.One2UmengAnalytics;
import com.melsatra.insta360one2.app.ApiFactory;
import com.melsatra.insta360one2.app.One2Application;
import com.melsatra.insta360one2.app.WebviewActivity;
import com.melsatra.insta360one2.camera.One2Camera;
import com.melsatra.insta360one2.camera.connect.ConnectManager;
import com.melsatra.insta360one2.camera.connect.SelectCountryCodeActivity;
import com.melsatra.insta360one2.event.CameraStatusChangeEvent;
import com.melsatra.insta360one2.event.SettingUpdateEvent;
import com.melsatra.insta360one2.model.Country.CountryCodeData;
import com.melsatra.insta360one2.request.One2Request;
import com.melsatra.insta360one2.request.data.BleRemoteUpgradeResultData;
import com.melsatra.insta360one2.setting.about.SettingAboutActivity;
import com.melsatra.insta360one2.setting.bleRemoteControl.BleRemoteHelper;
import com.melsatra.insta360one2.setting.bleRemoteControl.BleRemoteUpgradeDialog;
import com.melsatra.insta360one2.setting.bleRemoteControl.SettingBleRemoteControlActivity;
import com.melsatra.insta360one2.setting.cameraMoreOption.SettingCameraMoreOptionActivity;
import com.melsatra.insta360one2.setting.cameraWifi.ChangeCameraWifiInfoActivity;
import com.melsatra.insta360one2.setting.gyrocalibration.SettingGyroCalibrationActivity;
import com.melsatra.insta360one2.setting.item.CommonSettingItem;
import com.melsatra.insta360one2.setting.item.FooterSettingItem;
import com.melsatra.insta360one2.setting.item.GroupSettingItem;
import com.melsatra.insta360one2.setting.item.SettingItem;
import com.melsatra.insta360one2.setting.item.UserSettingItem;
import com.melsatra.insta360one2.setting.language.SettingSelectionActivity;
import com.melsatra.insta360one2.setting.logo.ChooseLogoActivity;
import com.melsatra.insta360one2.setting.storage.SettingMicroSDManagementActivity;
import com.melsatra.insta360one2.setting.wifiMode.SettingForcedWifiModeActivity;
import com.melsatra.insta360one2.utils.AppVersionUtils;
import com.melsatra.insta360one2.utils.BleRemoteFirmwareVersionUtils;
import com.melsatra.insta360one2.utils.CountryDataUtils;
import com.melsatra.insta360one2.utils.DialogUtils;
import com.melsatra.insta360one2.utils.FirmwareVersionUtils;
import com.melsatra.insta360one2.utils.One2AppConstants;
import com.melsatra.insta360one2.utils.One2PathUtils;
import com.melsatra.onecamera.cameranotification.BTPeripheral;
import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SettingFragment extends FrameworksFragment {

    /**
     * Request codes used when launching the about, remote-control and country screens.
     * onActivityResult treats all three the same way and refreshes the kept rows when any of them
     * returns.
     */
    public static final int REQUEST_CODE_FOR_ABOUT_ACTIVITY = 10;

    public static final int REQUEST_CODE_FOR_SETTING_BLE_REMOTE_CONTROL_ACTIVITY = 11;

    public static final int REQUEST_CODE_FOR_SELECT_COUNTRY_CODE_ACTIVITY = 12;

    /**
     * Fragment manager tag for the clear-cache confirm dialog. The connect-camera prompt below has
     * its own tag.
     */
    private static final String TAG_DIALOG_CLEAR_CACHE = "dialog_clear_cache";

    private static final String TAG_DIALOG_TRY_CONNECT_CAMERA = "tag_dialog_try_connect_camera";

    private RecyclerView mRecyclerView;

    private SettingAdapter mSettingAdapter;

    /**
     * Rows kept as fields because later refreshes change their description, tips, title or red
     * dot. They are the same objects held in mDataList, so editing them and notifying the adapter
     * is enough to update the screen.
     */
    private CommonSettingItem mCacheItem;

    private CommonSettingItem mAboutItem;

    private CommonSettingItem mCameraMoreOptionItem;

    private CommonSettingItem mLocaleSwitchItem;

    /**
     * Created the first time the stored data qualifies for a version row, then reused. Reusing the
     * same object lets list.contains tell whether the row is already in the list.
     */
    private CommonSettingItem mBleRemoteVersionItem;

    /**
     * The list handed to the adapter. updateBleRemoteVersionItem adds the remote version row to
     * this same list and removes it again, so the adapter is given the list again after those
     * calls.
     */
    private List<SettingItem> mDataList;

    /**
     * Index where the remote version row is inserted. It comes after the user row (0), camera
     * group header (1), gyro calibration (2), SD card (3) and bluetooth capture (4), so the row
     * sits directly below bluetooth capture.
     */
    private static final int BLE_REMOTE_VERSION_POSITION = 5;

    private static final int PERMISSIONS_REQUEST_CODE = 100;

    /**
     * Location permissions that must be held before the remote firmware upgrade dialog is shown.
     * PERMISSIONS_REQUEST_CODE tags the request so the answer can be recognised.
     */
    private static final String[] PERMISSIONS = {
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION
    };

    private static Logger sLogger = Logger.getLogger(SettingFragment.class);

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Only inflates the layout and creates the adapter here; the row list is built and
        // attached in onViewCreated.
        View view = inflater.inflate(R.layout.fragment_setting, container, false);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.setting_recycle);

        mSettingAdapter = new SettingAdapter(getContext());
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Builds the rows, which also sets the kept row fields and may insert the remote version
        // row. The adapter is then given the list and attached.
        mDataList = getItemList();
        mSettingAdapter.setDataList(mDataList);
        mRecyclerView.setAdapter(mSettingAdapter);
        mSettingAdapter.notifyDataSetChanged();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The user row is refreshed each time the fragment returns to the foreground, because the
        // adapter is told about user changes on every resume.
        mSettingAdapter.notifyUserChanged();
    }

    /**
     * The order of additions here fixes row positions. BLE_REMOTE_VERSION_POSITION relies on
     * exactly five rows coming before the remote version row, so adding or moving an earlier row
     * shifts where that row lands.
     */
    private List<SettingItem> getItemList() {
        List<SettingItem> list = new ArrayList<>();

        // 个人信息分组
        list.add(new UserSettingItem());

        // 拍摄设置分组
        list.add(new GroupSettingItem(FrameworksStringUtils.getInstance()
                .getString(R.string.setting_group_title_camera_setting)));
        list.add(getGyroCalibrationItem());
        list.add(getSDCardManageItem());

        list.add(new CommonSettingItem(FrameworksStringUtils.getInstance()
                .getString(R.string.setting_item_title_bluetooth_capture))
                .setShowArrow(true)
                .setOnItemClickListener(position -> {
                    // Bluetooth capture settings need a ready camera; without one the connect
                    // prompt is shown instead. The screen is launched for a result, so returning
                    // from it refreshes the rows.
                    if (!One2Camera.getInstance().isReady()) {
                        tryConnectCamera();
                    } else {
                        SettingBleRemoteControlActivity.launchForResult(getActivity(), REQUEST_CODE_FOR_SETTING_BLE_REMOTE_CONTROL_ACTIVITY);
                    }
                }));

        // Runs once the fifth row is in place, so a qualifying remote version row lands at index
        // 5. The call also posts a SettingUpdateEvent while the list is still being built.
        updateBleRemoteVersionItem(list);

        list.add(getCameraMoreOption());

        // 播放与导出分组
        list.add(new GroupSettingItem(FrameworksStringUtils.getInstance().getString(R.string.setting_group_title_play_setting)));
        list.add(getLogoItem());

        // APP设置分组
        list.add(new GroupSettingItem(FrameworksStringUtils.getInstance().getString(R.string.setting_group_title_app_setting)));

        // Kept in a field so updateUI can clear its red dot after the first click.
        mMigrationItem = getMigrationItem();
        list.add(mMigrationItem);
        list.add(getAccountBindItem());

        list.add(getWatermarkItem());

        mCacheItem = getCacheItem();
        list.add(mCacheItem);

        list.add(getLanguageItem());

        mLocaleSwitchItem = getLocaleSwitchItem();
        list.add(mLocaleSwitchItem);

        list.add(getForcedWiFiModeItem());

        mAboutItem = getAboutItem();
        list.add(mAboutItem);

        list.add(getFooterItem());

        return list;
    }

    private void launchChangeCameraWifiInfo(int position) {
        ChangeCameraWifiInfoActivity.launch(getActivity());
    }

    /**
     * Shows a confirm dialog asking for a camera connection. Only the primary button acts: it
     * passes the current activity to ConnectManager with the settings page as the entry page. The
     * secondary button just closes the dialog.
     */
    private void tryConnectCamera() {
        new ConfirmDialog()
                .setIcon(R.drawable.ic_setting_dialog_try_connect_camera)
                .setTitle(FrameworksStringUtils.getInstance().getString(R.string.setting_dialog_title_connect_camera_first))
                .setConfirmDialogButtonClickListener(new ConfirmDialog.ConfirmDialogButtonClickListener() {
                    @Override
                    public void onBtnPrimaryClicked() {
                        ConnectManager.getInstance().tryConnect((FrameworksActivity) getActivity(), ConnectManager.EnterPage.SettingFragment);
                    }

                    @Override
                    public void onBtnSecondaryClicked() {
                    }
                })
                .show(getFragmentManager(), TAG_DIALOG_TRY_CONNECT_CAMERA);
    }

    /**
     * The arrow and the red dot both follow hasLaterFirmwareVersion at build time. The tips show
     * the stored local version with a leading v.
     */
    private CommonSettingItem getBleRemoteVersionItem() {
        return new CommonSettingItem(FrameworksStringUtils.getInstance().getString(R.string.setting_item_title_ble_remote_version))
                .setTips(getBleRemoteVersionTips())
                .setShowArrow(BleRemoteFirmwareVersionUtils.hasLaterFirmwareVersion())
                .setShowRedDot(BleRemoteFirmwareVersionUtils.hasLaterFirmwareVersion())
                .setOnItemClickListener(new SettingItem.OnItemClickListener() {
                    @Override
                    public void onItemClick(int position) {

                        // 先断开快门
                        String deviceName = SharedPreferenceUtils.getString("setting_ble_remote_connect_device_name", "");
                        String deviceMacAddr = SharedPreferenceUtils.getString("setting_ble_remote_connect_device_mac_addr", "");
                        if (!TextUtils.isEmpty(deviceName) && !TextUtils.isEmpty(deviceMacAddr)) {
                            BTPeripheral peripheral = new BTPeripheral();
                            peripheral.name = deviceName;
                            peripheral.mac_addr = deviceMacAddr.getBytes();
                            One2Camera.getInstance().disconnectBle(peripheral);
                        }

                        // When the connected BLE device is the remote, its version is read
                        // asynchronously first. continueCheckBleFW runs from that callback whether
                        // or not a version came back, so the check continues even after an empty
                        // read.
                        BluetoothDevice connectBleDevice = BleRemoteFirmwareVersionUtils.getConnectBleDevice();
                        if (BleRemoteFirmwareVersionUtils.isConnectInsta360BleRemote(connectBleDevice)) {
                            BleRemoteHelper bleRemoteHelper = new BleRemoteHelper();
                            bleRemoteHelper.getBleRemoteInfo(connectBleDevice, version -> {
                                if (!TextUtils.isEmpty(version)) {
                                    // A non-empty version is stored on the camera and saved
                                    // together with the literal 2 before updateUI runs. This lets
                                    // the version row show the new value.
                                    One2Camera.getInstance().setBleRemoteVersion(version);
                                    BleRemoteFirmwareVersionUtils.saveBleRemoteInfo(version, 2);
                                    updateUI();
                                }
                                continueCheckBleFW();
                            });
                        } else {
                            continueCheckBleFW();
                        }
                    }
                });
    }

    /**
     * 继续处理遥控器的连接固件升级操作
     */
    final void continueCheckBleFW() {

        // 开启wifi无法进行遥控器固件升级、检查升级
        if (FrameworksSystemUtils.isWifiNetWorkAvailable() && (One2Camera.getInstance().getConnectMethod() == One2Camera.ConnectMethod.WIFI_AP)
                && !BleRemoteFirmwareVersionUtils.isFirmwareDownloadedAndMatchMd5()) {
            ((FrameworksActivity) getActivity()).showToast(new InstaToast().setInfoText(FrameworksStringUtils.getInstance()
                    .getString(R.string.setting_ble_remote_upgrade_disconnect_camera_first_tip)));
            return;
        }

        // The server check comes first. On success it goes straight to the upgrade dialog.
        if (BleRemoteFirmwareVersionUtils.isNeedCheckBleRemoteVersion()) {
            // 需要重新请求服务器数据
            checkBleFirmwareVersion();
        } else if (BleRemoteFirmwareVersionUtils.hasLaterFirmwareVersion()) {
            // 存在更新
            showBleRemoteUpgradeDialog();
        } else if (BleRemoteFirmwareVersionUtils.isLatestVersion()) {
            // 最新版本提示
            BleRemoteUpgradeResultData data = BleRemoteFirmwareVersionUtils.getServerBleRemoteUpgradeResultData();
            // The up-to-date toast quotes the version from the stored server data. It is skipped
            // when no server data is stored.
            if (null != data) {
                ((FrameworksActivity) getActivity()).showToast(new InstaToast()
                        .setInfoText(FrameworksStringUtils.getInstance()
                                .getString(R.string.setting_ble_remote_upgrade_already_new_version_tip, data.version)));
            }
        }
    }

    /**
     * Handles the answer to the location request made by showBleRemoteUpgradeDialog. If no
     * requested permission was denied, the dialog is attempted again; a denial is logged and
     * nothing else happens.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 处理Gps授权申请
        if (requestCode == PERMISSIONS_REQUEST_CODE) {
            boolean isSuccess = true;
            // Stops at the first denied result. An empty permissions array leaves isSuccess true,
            // and showBleRemoteUpgradeDialog then checks the permissions again itself.
            for (int i = 0; i < permissions.length; ++i) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    sLogger.e("request gps permission fail!");
                    isSuccess = false;
                    break;
                }
            }
            if (isSuccess) {
                showBleRemoteUpgradeDialog();
            }
        }
    }

    private void showBleRemoteUpgradeDialog() {
        // The upgrade dialog opens only when the location permissions are already held. Otherwise
        // they are requested with PERMISSIONS_REQUEST_CODE so that onRequestPermissionsResult can
        // retry.
        if (FrameworksSystemUtils.checkPermissions(PERMISSIONS)) {
            sLogger.d("check gps permission success when ble remote firmware upgrade!");

            DialogUtils.showBleRemoteFirmwareUpgradeDialog((FrameworksActivity) getActivity(), new BleRemoteUpgradeDialog.IOnDismissListener() {
                // When the dialog closes, the local version or update state may have changed. The
                // version row is therefore refreshed, the whole list redrawn, and a
                // SettingUpdateEvent posted for other listeners.
                @Override
                public void onDismiss() {
                    if (mBleRemoteVersionItem != null) {
                        mBleRemoteVersionItem.setTips(getBleRemoteVersionTips());
                        mBleRemoteVersionItem.setShowRedDot(BleRemoteFirmwareVersionUtils.hasLaterFirmwareVersion());
                        mBleRemoteVersionItem.setShowArrow(BleRemoteFirmwareVersionUtils.hasLaterFirmwareVersion());
                    }

                    if (mSettingAdapter != null) {
                        mSettingAdapter.notifyDataSetChanged();
                    }

                    SettingUpdateEvent event = new SettingUpdateEvent(One2AppConstants.Constants.EVENT_ID_SETTING_BLE_REMOTE_UPDATE);
                    EventBus.getDefault().post(event);
                }
            });
        } else {
            sLogger.d("check gps permission fail when ble remote firmware upgrade, request permission");
            // 请求GPS权限
            ActivityCompat.requestPermissions(getActivity(), PERMISSIONS, PERMISSIONS_REQUEST_CODE);
        }
    }

    @NonNull
    private String getBleRemoteVersionTips() {
        // Example: a stored local version of 1.0.5 gives v1.0.5, and a missing value gives an
        // empty string. The preference key is the same one updateBleRemoteVersionItem checks.
        return TextUtils.isEmpty(SharedPreferenceUtils.getString("setting_ble_remote_upgrade_local_version", "")) ? ""
                : "v" + SharedPreferenceUtils.getString("setting_ble_remote_upgrade_local_version", "");
    }

    /**
     * The title and the arrow reflect whether the camera was ready when the list was built.
     * onCameraStatusChangeEvent later changes both through mCameraMoreOptionItem.
     */
    private CommonSettingItem getCameraMoreOption() {
        String title;
        if (One2Camera.getInstance().isReady()) {
            title = FrameworksStringUtils.getInstance().getString(R.string.setting_camera_more_option_connect);
        } else {
            title = FrameworksStringUtils.getInstance().getString(R.string.setting_camera_more_option_disconnect);
        }
        mCameraMoreOptionItem =  new CommonSettingItem(title)
                .setShowArrow(One2Camera.getInstance().isReady())
                .setOnItemClickListener(new SettingItem.OnItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        // A tap while the camera is not ready returns silently. Unlike the other
                        // camera rows, it does not show the connect prompt.
                        if (!One2Camera.getInstance().isReady()) {

                            return;
                        }
                        SettingCameraMoreOptionActivity.launch(getContext());
                    }
                });
        return mCameraMoreOptionItem;
    }

    private SettingItem getGyroCalibrationItem() {
        return new CommonSettingItem(FrameworksStringUtils.getInstance()
                .getString(R.string.setting_item_title_gyro_calibration))
                .setShowArrow(true)
                .setOnItemClickListener(position -> {
                    // There are three outcomes. A ready camera not on the adapter opens
                    // calibration. A ready camera on the adapter gets a toast asking to disconnect
                    // the adapter. A camera that is not ready gets the connect prompt.
                    if (One2Camera.getInstance().isReady()
                            && One2Camera.getInstance().getConnectMethod() != One2Camera.ConnectMethod.ADAPTER) {
                        SettingGyroCalibrationActivity.launch(getContext());
                    } else if (One2Camera.getInstance().isReady()
                            && One2Camera.getInstance().getConnectMethod() == One2Camera.ConnectMethod.ADAPTER) {
                        ((FrameworksActivity) getActivity()).showToast(new InstaToast()
                                .setInfoText(R.string.setting_gyro_calibration_disconnect_adapter));
                    } else {
                        tryConnectCamera();
                    }
                });
    }

    private SettingItem getSDCardManageItem() {
        return new CommonSettingItem(FrameworksStringUtils.getInstance()
                .getString(R.string.setting_item_title_micro_sd_card_management))
                .setShowArrow(true)
                .setOnItemClickListener(position -> {
                    // The SD card screen needs a ready camera; otherwise the user is asked to
                    // connect first.
                    if (One2Camera.getInstance().isReady()) {
                        SettingMicroSDManagementActivity.launch(getContext());
                    } else {
                        tryConnectCamera();
                    }
                });
    }

    private SettingItem getLogoItem() {
        return new CommonSettingItem(FrameworksStringUtils.getInstance().getString(R.string.setting_item_title_bottom_logo))
                .setShowArrow(true)
                .setOnItemClickListener(position -> {
                    ChooseLogoActivity.launch(getActivity());
                });
    }

    private SettingItem getAccountBindItem() {
        return new CommonSettingItem(FrameworksStringUtils.getInstance().getString(R.string.setting_item_title_account_link))
                .setShowArrow(true)
                .setOnItemClickListener(position -> {
                    // Opens the account linking screen through the account API from ApiFactory.
                    ApiFactory.getInstance().getAccountApi().launchBindActivity(getContext());
                });
    }

    private CommonSettingItem mMigrationItem;
    private CommonSettingItem getMigrationItem() {
        // The red dot stays until the row has been clicked once. The click opens the migration
        // dialog, stores the clicked flag, and calls updateUI, which reads the flag and clears the
        // dot.
        CommonSettingItem commonSettingItem = new CommonSettingItem(FrameworksStringUtils.getInstance().getString(R.string.data_migration))
                .setShowArrow(true)
                .setOnItemClickListener(position -> {
                    DialogUtils.showMigrationDialog(((FrameworksActivity) getActivity()), false);
                    SharedPreferenceUtils.setBoolean("click_migration", true);
                    updateUI();
                });
        commonSettingItem.setShowRedDot(!SharedPreferenceUtils.getBoolean("click_migration", false));
        return commonSettingItem;
    }

    private SettingItem getWatermarkItem() {
        // The watermark switch defaults to on when nothing is stored. Toggling writes the
        // preference immediately and changes no other state.
        boolean switchedOn = SharedPreferenceUtils.getBoolean("setting_export_watermark", true);
        return new CommonSettingItem(FrameworksStringUtils.getInstance().getString(R.string.setting_item_title_video_water_mark))
                .setDesc(FrameworksStringUtils.getInstance().getString(R.string.setting_item_desc_video_water_mark))
                .setShowSwitcher(true)
                .setSwitcherOn(switchedOn)
                .setOnSwitcherCheckChangeListener(isChecked -> {
                    SharedPreferenceUtils.setBoolean("setting_export_watermark", isChecked);
                });
    }

    private CommonSettingItem getCacheItem() {

        CommonSettingItem item = new CommonSettingItem(FrameworksStringUtils.getInstance().getString(R.string.setting_item_title_clear_cache));
        // The description shows the combined size of the app cache directory and the Glide folder.
        // The click hands this item and its adapter position to the dialog so that only this row
        // is redrawn after clearing.
        item.setDesc(FrameworksSystemUtils.getFormattedSize(getCacheSize(), 1))
                .setShowArrow(true)
                .setOnItemClickListener(position -> showClearCacheDialog(item, position));

        return item;
    }

    private CommonSettingItem getLocaleSwitchItem() {
        String countryName = getCountryName();
        return new CommonSettingItem(FrameworksStringUtils.getInstance().getString(R.string.setting_item_title_locale_switch))
                .setDesc(countryName)
                .setShowArrow(true)
                .setOnItemClickListener(position -> {
                    // Launched for a result, so a new country choice is picked up by updateUI
                    // through getCountryName.
                    SelectCountryCodeActivity.launchActivityForResult(getActivity(), REQUEST_CODE_FOR_SELECT_COUNTRY_CODE_ACTIVITY);
                });
    }

    private String getCountryName() {
        // Returns an empty string when no entry in the country table matches the chosen code.
        String countryName = "";
        // Fallback chain for the code: the code last set on the camera, else the SIM card's code,
        // else the system's original locale.
        String countryCode = SharedPreferenceUtils.getString("camera_last_set_country_code", "");
        if (TextUtils.isEmpty(countryCode)) {
            countryCode = CountryDataUtils.getCountryCodeFromSimCard();
            if (TextUtils.isEmpty(countryCode)) {
                countryCode = CountryDataUtils.getCountryCodeFromSystemOriginalLocale();
            }
        }
        ArrayList<CountryCodeData> countryCodeDataList = CountryDataUtils.getCountryCodeData();
        // The whole table is scanned without stopping. If two entries share a code, the later
        // one's name is returned.
        for (int i = 0; i < countryCodeDataList.size(); i++) {
            if (countryCodeDataList.get(i).mCountryCode.equals(countryCode)) {
                countryName = countryCodeDataList.get(i).mCountryName;
            }
        }
        return countryName;
    }

    private SettingItem getLanguageItem() {
        Language currentLanguage = LanguageManager.getInstance().getCurrentLanguage();

        // The description shows the name of the current language, read once when the row is built.
        return new CommonSettingItem(FrameworksStringUtils.getInstance().getString(R.string.setting_item_title_language_switch))
                .setDesc(currentLanguage.getLanguageText())
                .setShowArrow(true)
                .setOnItemClickListener(position -> {
                    SettingSelectionActivity.launch(getActivity());
                });
    }

    public SettingItem getForcedWiFiModeItem() {
        // Shows a fixed description and opens the forced Wi-Fi mode screen without checking the
        // camera state.
        return new CommonSettingItem(FrameworksStringUtils.getInstance().getString(R.string.setting_item_title_force_wifi_mode))
                .setDesc(FrameworksStringUtils.getInstance().getString(R.string.setting_item_desc_force_wifi_mode))
                .setShowArrow(true)
                .setOnItemClickListener(position -> {
                    SettingForcedWifiModeActivity.launch(getActivity());
                });
    }

    private CommonSettingItem getAboutItem() {
        CommonSettingItem item = new CommonSettingItem(FrameworksStringUtils.getInstance()
                .getString(R.string.setting_item_title_about_insta))
                .setShowArrow(true);

        boolean show_red_dot = false;
        // The red dot shows when either an app upgrade or a camera firmware upgrade notice is due.
        // updateUI recomputes it the same way after the about screen returns.
        if (AppVersionUtils.isNeedAppNormalUpgradeNotify() || FirmwareVersionUtils.isNeedFirmwareNormalUpgradeNotify()) {
            show_red_dot = true;
        }
        item.setShowRedDot(show_red_dot);

        item.setOnItemClickListener(position -> {
            // Launched for a result so that closing the about screen triggers updateUI. The
            // analytics click count is recorded after the launch.
            SettingAboutActivity.launchForResult(getActivity(), REQUEST_CODE_FOR_ABOUT_ACTIVITY);

            One2UmengAnalytics.countClickAboutPage();
        });
        return item;
    }

    private SettingItem getFooterItem() {
        // The footer text is built from four pieces in order: the agreement lead-in with a
        // trailing space, the clickable service agreement, the joining word padded with spaces,
        // and the clickable privacy policy.
        ArrayList content = new ArrayList<>();
        content.add(new SpannableString(FrameworksStringUtils.getInstance()
                .getString(R.string.register_agreement) + " "));
        content.add(getFooterService());
        content.add(new SpannableString(" " + FrameworksStringUtils.getInstance()
                .getString(R.string.register_and) + " "));
        content.add(getFooterPrivacy());

        FooterSettingItem item = new FooterSettingItem();
        item.setContent(content);
        return item;
    }

    @NonNull
    private SpannableString getFooterPrivacy() {
        SpannableString text = new SpannableString(FrameworksStringUtils.getInstance()
                .getString(R.string.private_agreement));
        // The span covers the whole string. The activity is captured when the footer is built and
        // is later used to open the web page.
        text.setSpan(new LinkClickableSpan(SpanItem.PRIVACY_POLICY, ((FrameworksActivity)getActivity())), 0, text.length(), Spannable
                .SPAN_INCLUSIVE_EXCLUSIVE);
        return text;
    }

    @NonNull
    private SpannableString getFooterService() {
        SpannableString text = new SpannableString(FrameworksStringUtils.getInstance()
                .getString(R.string.register_service));
        // Same construction as the privacy span, but tagged SERVICE_AGREEMENT so a click opens the
        // service agreement page.
        text.setSpan(new LinkClickableSpan(SpanItem.SERVICE_AGREEMENT, ((FrameworksActivity)getActivity())), 0, text.length(), Spannable
                .SPAN_INCLUSIVE_EXCLUSIVE);
        return text;
    }

    private void showClearCacheDialog(CommonSettingItem settingItem, int position) {
        new ConfirmDialog()
                .setTitle(R.string.clean_cache)
                .setIcon(R.drawable.dialog_ic_problem)
                .setConfirmDialogButtonClickListener(new ConfirmDialog.ConfirmDialogButtonClickListener() {
                    @Override
                    public void onBtnPrimaryClicked() {
                        // Deletes the app cache directory, then clears the Glide caches. An
                        // exception from either is printed, and the row is still refreshed with
                        // whatever size is measured afterwards.
                        try {
                            FileUtils.fullDelete(new File(One2PathUtils.getCacheDir()));
                            clearGlideCache();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // The size is measured again from disk after deletion, and only this row's
                        // position is notified.
                        settingItem.setDesc(FrameworksSystemUtils.getFormattedSize(getCacheSize(), 1));
                        mSettingAdapter.notifyItemChanged(position);
                    }

                    @Override
                    public void onBtnSecondaryClicked() {

                    }
                })
                .show(getFragmentManager(), TAG_DIALOG_CLEAR_CACHE);
    }

    private long getGlideCacheSize() {
        // The Glide disk cache folder inside the application cache directory; its size counts
        // toward the cache row.
        File externalCacheDir = new File(FrameworksApplication.getInstance().getCacheDir(),
                "insta360_Glide");
        return FileUtils.getFileSize(externalCacheDir);
    }

    private void clearGlideCache() {
        // Glide's clearDiskCache must not run on the main thread, so a new thread is started when
        // called from the main looper; on any other thread it runs inline. clearMemory then runs
        // on the calling thread without waiting for the disk clear.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Glide.get(FrameworksApplication.getInstance()).clearDiskCache();
                }
            }).start();
        } else {
            Glide.get(FrameworksApplication.getInstance()).clearDiskCache();
        }
        Glide.get(FrameworksApplication.getInstance()).clearMemory();
    }

    /**
     * 请求Ble固件版本检查
     */
    private void checkBleFirmwareVersion() {
        ((FrameworksActivity) getActivity()).showLoading();
        // Queries the server for remote firmware data under a fixed request key while a loading
        // view is shown. Each callback returns early when the fragment is no longer attached to an
        // activity.
        RxNetworkHelper.pack(One2Request.updateBleRemoteFirmware("remote_control_onex_android"), BleRemoteUpgradeResultData.class)
                       .subscribe(new InstaApiSubscriber<BleRemoteUpgradeResultData>() {
                           @Override
                           public void onApiSuccess(BleRemoteUpgradeResultData data) {
                               if (getActivity() == null) {
                                   return;
                               }
                               ((FrameworksActivity) getActivity()).hideLoading();
                               sLogger.d("check ble remote update onApiSuccess: " + data);
                               // Stores the response as a JSON string under the server-data
                               // preference key, then goes straight to the permission check and
                               // upgrade dialog.
                               SharedPreferenceUtils.setString("setting_ble_remote_upgrade_server_data", data.getJSONObject().toJSONString());
                               showBleRemoteUpgradeDialog();
                           }

                           @Override
                           public void onApiError(InstaApiError e) {
                               if (getActivity() == null) {
                                   return;
                               }
                               ((FrameworksActivity) getActivity()).hideLoading();
                               ((FrameworksActivity) getActivity()).showToast(new InstaToast()
                                               .setInfoText(FrameworksStringUtils.getInstance()
                                                       .getString(R.string.network_error))
                                               .setErrorCode(e.errorCode));
                               sLogger.e("check ble remote update  onApiError: " + e.toString());
                           }

                           @Override
                           public void onPlainError(Throwable e) {
                               if (getActivity() == null) {
                                   return;
                               }
                               ((FrameworksActivity) getActivity()).hideLoading();
                               ((FrameworksActivity) getActivity()).showToast(new InstaToast()
                                       .setInfoText(FrameworksStringUtils.getInstance()
                                               .getString(R.string.network_error))
                                       .setErrorCode(FrameworksAppConstants.ErrorCode.NETWORK_ERROR));
                               sLogger.e("check ble remote update  onPlainError: " + e.toString());
                               e.printStackTrace();
                           }
                       });
    }

    /**
     * The same total the cache row shows: the app cache directory plus the Glide folder.
     */
    private long getCacheSize() {
        return FileUtils.getFileSize(new File(One2PathUtils.getCacheDir()))
                + getGlideCacheSize();
    }

    /**
     * EventBus delivers this on the main thread, so rows can be edited and the adapter notified
     * directly. Only the camera status change id is handled.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCameraStatusChangeEvent(CameraStatusChangeEvent event) {
        if (event.getEventId() == One2AppConstants.Constants.EVENT_ID_CAMERA_STATUS_CHANGE) {
            switch (One2Camera.getInstance().getCameraStatus()) {
                // On READY: a toast is shown, the more-options row switches to its connected title
                // with an arrow, the about red dot is recomputed, and the version row is
                // re-evaluated before the list is handed back and redrawn.
                case READY:
                    ((FrameworksActivity) getActivity()).showToast(new InstaToast()
                            .setInfoText(FrameworksStringUtils.getInstance()
                                    .getString(R.string.setting_toast_text_camera_connecting)));
                    mCameraMoreOptionItem.setTitle(FrameworksStringUtils.getInstance().getString(R.string.setting_camera_more_option_connect));
                    mCameraMoreOptionItem.setShowArrow(true);
                    boolean show_red_dot = false;
                    // Here the red dot depends on hasLaterAppVersion and hasLaterFirmwareVersion.
                    // At build time and in updateUI it depends on the normal-upgrade-notify checks
                    // instead.
                    if (AppVersionUtils.hasLaterAppVersion() || FirmwareVersionUtils.hasLaterFirmwareVersion()) {
                        show_red_dot = true;
                    }
                    mAboutItem.setShowRedDot(show_red_dot);

                    updateBleRemoteVersionItem(mDataList);
                    mSettingAdapter.setDataList(mDataList);
                    if (null != mSettingAdapter) {
                        mSettingAdapter.notifyDataSetChanged();
                    }
                    break;
                default:
                    // Other statuses act only when leaving READY. For example, READY to another
                    // state sets the disconnected title and hides the arrow, while a change
                    // between two non-ready states is ignored.
                    if (event.getOldCameraStatus() == One2Camera.CameraStatus.READY) {
                        mCameraMoreOptionItem.setTitle(FrameworksStringUtils.getInstance().getString(R.string.setting_camera_more_option_disconnect));
                        mCameraMoreOptionItem.setShowArrow(false);
                        boolean show_red_dot2 = false;
                        if (AppVersionUtils.hasLaterAppVersion() || FirmwareVersionUtils.hasLaterFirmwareVersion()) {
                            show_red_dot2 = true;
                        }
                        mAboutItem.setShowRedDot(show_red_dot2);
                        if (null != mSettingAdapter) {
                            mSettingAdapter.notifyDataSetChanged();
                        }
                    }
                    break;
            }
        }
    }

    /**
     * The row is shown only when a local version is stored and the stored last type equals 2. The
     * first time, it is inserted at index 5; after that its tips, arrow and red dot are updated.
     * Otherwise it is removed if present. A SettingUpdateEvent is posted on every call, whether or
     * not anything changed.
     */
    private void updateBleRemoteVersionItem(List<SettingItem> list) {
        if (null == list) {
            sLogger.e("Data list is null!");
            return;
        }
        String version = SharedPreferenceUtils.getString("setting_ble_remote_upgrade_local_version", "");
        int last_type = SharedPreferenceUtils.getInt("setting_ble_remote_upgrade_last_type", -1);
        if (!version.isEmpty() && last_type == 2) {
            if (mBleRemoteVersionItem == null) {
                mBleRemoteVersionItem = getBleRemoteVersionItem();
            }
            // The contains check stops the row from being inserted twice when this runs repeatedly
            // from updateUI and camera status events.
            if (!list.contains(mBleRemoteVersionItem)) {
                list.add(BLE_REMOTE_VERSION_POSITION, mBleRemoteVersionItem);
            }
            mBleRemoteVersionItem.setTips(getBleRemoteVersionTips());
            mBleRemoteVersionItem.setShowArrow(BleRemoteFirmwareVersionUtils.hasLaterFirmwareVersion());
            mBleRemoteVersionItem.setShowRedDot(BleRemoteFirmwareVersionUtils.hasLaterFirmwareVersion());
        } else {
            if (mBleRemoteVersionItem != null && list.contains(mBleRemoteVersionItem)) {
                list.remove(mBleRemoteVersionItem);
            }
        }

        SettingUpdateEvent event = new SettingUpdateEvent(One2AppConstants.Constants.EVENT_ID_SETTING_BLE_REMOTE_UPDATE);
        EventBus.getDefault().post(event);
    }

    /**
     * 如果版本信息有改变，更新对应的 UI
     */
    public void updateUI() {
        if (mSettingAdapter != null) {
            if (mCacheItem != null) {
                mCacheItem.setDesc(FrameworksSystemUtils.getFormattedSize(getCacheSize(), 1));
            }

            if (mAboutItem != null) {
                boolean show_red_dot = false;
                if (AppVersionUtils.isNeedAppNormalUpgradeNotify() || FirmwareVersionUtils.isNeedFirmwareNormalUpgradeNotify()) {
                    show_red_dot = true;
                }
                mAboutItem.setShowRedDot(show_red_dot);
            }
            if (mLocaleSwitchItem != null) {
                mLocaleSwitchItem.setDesc(getCountryName());
            }

            if (mMigrationItem != null) {
                mMigrationItem.setShowRedDot(!SharedPreferenceUtils.getBoolean("click_migration", false));
            }

            updateBleRemoteVersionItem(mDataList);

            mSettingAdapter.setDataList(mDataList);
            mSettingAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code and returned data are ignored; any return from these three screens
        // refreshes the rows.
        switch (requestCode) {
            case REQUEST_CODE_FOR_ABOUT_ACTIVITY:
            case REQUEST_CODE_FOR_SETTING_BLE_REMOTE_CONTROL_ACTIVITY:
            case REQUEST_CODE_FOR_SELECT_COUNTRY_CODE_ACTIVITY:
                updateUI();
                break;

            default:
        }
    }

    /**
     * Identifies which page a footer link opens.
     */
    private enum SpanItem {
        SERVICE_AGREEMENT,
        PRIVACY_POLICY,
    }

    /**
     * Footer link span that opens the service agreement or privacy policy page in the app's web
     * view, using the activity captured when the span was made.
     */
    private class LinkClickableSpan extends ClickableSpan {

        private SpanItem mSpanItem;
        private FrameworksActivity mActivity;

        LinkClickableSpan(SpanItem item, FrameworksActivity activity) {
            mSpanItem = item;
            mActivity = activity;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(Color.parseColor("#B3000000"));
            ds.setFakeBoldText(true);
        }

        @Override
        public void onClick(View widget) {
            switch (mSpanItem) {
                case SERVICE_AGREEMENT:
                    openServiceAgreement(mActivity);
                    break;
                case PRIVACY_POLICY:
                    openPrivacyPolicy(mActivity);
                    break;
                default:
            }
        }

        /**
         * 打开服务协议
         */
        private void openServiceAgreement(Context context) {
            // Chooses the page address. Without server web-page data, it uses a built-in address
            // by language: Simplified Chinese or any other. With that data, it looks up
            // service_agreement, or service_agreement_en for other languages, in the pages map,
            // and a null or empty entry falls back to the same built-in address. Example: English
            // interface and no _en entry gives the built-in non-Chinese address.
            String url = "https://support.vendor.example/supportcourse?post_id=4750";
            String mapKey = "service_agreement";
            if (One2Application.getInstance().mUpdateWebPagesResultData == null) {
                if (LanguageManager.getInstance().isCurrentLanguage(Language.SIMPLIFIED_CHINESE)) {
                    url = "https://support.vendor.example/supportcourse?post_id=4750";
                } else {
                    url = "https://support.vendor.example/supportcourse?post_id=4742";
                }
            } else {
                if (LanguageManager.getInstance().isCurrentLanguage(Language.SIMPLIFIED_CHINESE)) {
                    mapKey = "service_agreement";
                } else {
                    mapKey = "service_agreement" + "_en";
                }
                url = One2Application.getInstance().mUpdateWebPagesResultData.pages.get(mapKey);
                if (url == null ||  url.equals("")) {
                    if (LanguageManager.getInstance().isCurrentLanguage(Language.SIMPLIFIED_CHINESE)) {
                        url = "https://support.vendor.example/supportcourse?post_id=4750";
                    } else {
                        url = "https://support.vendor.example/supportcourse?post_id=4742";
                    }
                }
            }

            // Opens the chosen address in WebviewActivity with the service agreement string as its
            // title.
            WebviewActivity.launch(context, url, FrameworksStringUtils.getInstance()
                    .getString(R.string.register_service), false);
        }

        /**
         * 打开隐私协议
         */
        private void openPrivacyPolicy(Context context) {
            // Uses the same selection as the service agreement, with privacy_policy and
            // privacy_policy_en as the map keys and its own built-in addresses.
            String url = "https://support.vendor.example/supportcourse?post_id=4754";
            String mapKey = "privacy_policy";
            if (One2Application.getInstance().mUpdateWebPagesResultData == null) {
                if (LanguageManager.getInstance().isCurrentLanguage(Language.SIMPLIFIED_CHINESE)) {
                    url = "https://support.vendor.example/supportcourse?post_id=4754";
                } else {
                    url = "https://support.vendor.example/supportcourse?post_id=4745";
                }
            } else {
                if (LanguageManager.getInstance().isCurrentLanguage(Language.SIMPLIFIED_CHINESE)) {
                    mapKey = "privacy_policy";
                } else {
                    mapKey =  "privacy_policy" + "_en";
                }
                url = One2Application.getInstance().mUpdateWebPagesResultData.pages.get(mapKey);
                if (url == null ||  url.equals("")) {
                    if (LanguageManager.getInstance().isCurrentLanguage(Language.SIMPLIFIED_CHINESE)) {
                        url = "https://support.vendor.example/supportcourse?post_id=4754";
                    } else {
                        url = "https://support.vendor.example/supportcourse?post_id=4745";
                    }
                }
            }

            // Opens the chosen address in WebviewActivity with the privacy policy string as its
            // title.
            WebviewActivity.launch(context, url, FrameworksStringUtils.getInstance()
                    .getString(R.string.private_agreement), false);
        }
    }
}
