/*
 * Tracks a Bluetooth remote's firmware state from two SharedPreferences values: the local version
 * stored by saveBleRemoteInfo and the upgrade JSON held under the server-data key. Update checks
 * build a BleRemoteUpgradeResultData from that JSON on each call and compare versions with the
 * inherited compare, using four parts. The download check verifies the firmware file's MD5 and
 * deletes the file when it does not match. The connection helpers find a bonded device that is
 * currently connected and test whether its name equals the remote-name constant.
 */
package com.melsatra.insta360one2.utils;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.util.MD5Util;
import com.melsatra.insta360.frameworks.util.SharedPreferenceUtils;
import com.melsatra.insta360one2.request.data.BleRemoteUpgradeResultData;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Set;

public class BleRemoteFirmwareVersionUtils extends VersionUtils {


    /**
     * Number of version parts passed to compare.
     */
    private static final int BLE_REMOTE_VERSION_SIZE = 4;

    public static final String INSTA_BLE_REMOTE_NAME = "Insta360 Remote";

    private static Logger sLogger = Logger.getLogger(BleRemoteFirmwareVersionUtils.class);


    /**
     * 是否需要检查蓝牙遥控器更新
     *
     * 有本地版本 && 没有获取成功过升级信息，则需要检查
     */
    public static boolean isNeedCheckBleRemoteVersion() {
        // Returns true only when a local version is known and no server data has been cached yet;
        // once server data is stored it returns false.
        String localVersion = SharedPreferenceUtils.getString("setting_ble_remote_upgrade_local_version", "");
        if (TextUtils.isEmpty(localVersion)) {
            return false;
        }

        String serverData = SharedPreferenceUtils.getString("setting_ble_remote_upgrade_server_data", "");
        return TextUtils.isEmpty(serverData);
    }

    /**
     * 判断服务器是否有更新的固件版本
     */
    public static boolean hasLaterFirmwareVersion() {
        // 最新信息
        BleRemoteUpgradeResultData data = getServerBleRemoteUpgradeResultData();
        if (data == null) {
            return false;
        }

        // 自身版本号
        String localVersion = SharedPreferenceUtils.getString("setting_ble_remote_upgrade_local_version", "");
        if (TextUtils.isEmpty(localVersion)) {
            return false;
        }

        // A positive result means the server version is newer than the local one.
        return compare(data.version, localVersion, BLE_REMOTE_VERSION_SIZE) > 0;
    }

    /**
     *
     * @return   nullable
     */
    public static BleRemoteUpgradeResultData getServerBleRemoteUpgradeResultData() {
        String serverData = SharedPreferenceUtils.getString("setting_ble_remote_upgrade_server_data", "");

        if (TextUtils.isEmpty(serverData)) {
            return null;
        }else{
            // The JSON is parsed again on each call; this method does not catch malformed JSON.
            return new BleRemoteUpgradeResultData(JSONObject.parseObject(serverData));

        }
    }

    public static boolean isLatestVersion() {
        String localVersion = SharedPreferenceUtils.getString("setting_ble_remote_upgrade_local_version", "");
        BleRemoteUpgradeResultData data = getServerBleRemoteUpgradeResultData();
        // False when either value is missing; true only when compare finds the versions equal.
        return !TextUtils.isEmpty(localVersion) && data != null && compare(data.version, localVersion, BLE_REMOTE_VERSION_SIZE) == 0;
    }

    /**
     * 判断是否下载完成固件并检查过md5，md5不匹配时删除文件
     */
    public static Boolean isFirmwareDownloadedAndMatchMd5() {
        BleRemoteUpgradeResultData data = getServerBleRemoteUpgradeResultData();
        if (data == null) {
            return false;
        }

        // The local file path is derived from the download URL.
        String filePath = One2PathUtils.getBleRemoteFirmwarePath(data.downloadUrl);
        File file = new File(filePath);
        if (!file.exists()) {
            return false;
        }

        String localMd5 = "";
        try {
            // If reading fails, localMd5 stays empty and the check below deletes the file.
            localMd5 = MD5Util.getFileMD5String(file);
        } catch (IOException e) {
            sLogger.d("Check md5 IOException!");
            e.printStackTrace();
        }
        // The hex digests are compared case-insensitively; an empty or different digest deletes
        // the file and returns false.
        if (!TextUtils.isEmpty(localMd5) && localMd5.equalsIgnoreCase(data.fileMd5)) {
            return true;
        } else {
            file.delete();
        }

        return false;
    }

    /**
     * 保存蓝牙遥控器固件信息
     */
    public static void saveBleRemoteInfo(String bleRemoteVersion, int lastUpgradeResult) {
        SharedPreferenceUtils.setString("setting_ble_remote_upgrade_local_version", bleRemoteVersion);
        SharedPreferenceUtils.setInt("setting_ble_remote_upgrade_last_type", lastUpgradeResult);
    }

    /**
     * 获取已连接的BLE设备
     * @return 没有已连接设备时返回null
     */
    public static BluetoothDevice getConnectBleDevice() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        try {
            // getConnectionState is not public API, so it is looked up by reflection. Any failure,
            // including a missing method, is caught below and gives null.
            Method stateMethod = BluetoothAdapter.class.getDeclaredMethod("getConnectionState", (Class[]) null);
            stateMethod.setAccessible(true);
            int state = (int) stateMethod.invoke(adapter, (Object[]) null);
            if (state == BluetoothAdapter.STATE_CONNECTED) {
                sLogger.d("BLUETOOTH BluetoothAdapter.STATE_CONNECTED");
                // Only bonded devices are scanned, and the first one reporting isConnected is
                // returned.
                Set<BluetoothDevice> devices = adapter.getBondedDevices();
                sLogger.d("BLUETOOTH devices:" + devices.size());
                for (BluetoothDevice device : devices) {
                    Method isConnectedMethod = BluetoothDevice.class.getDeclaredMethod("isConnected", (Class[]) null);
                    stateMethod.setAccessible(true);
                    boolean isConnected = (boolean) isConnectedMethod.invoke(device, (Object[]) null);
                    if (isConnected) {
                        sLogger.d("BLUETOOTH connected:" + device.getName());
                        return device;
                    }
                }
            }
        } catch (Exception e) {
            sLogger.e("Get connect ble device exception!");
            e.printStackTrace();
        }
        return null;
    }

    public static boolean isConnectInsta360BleRemote(BluetoothDevice device) {
        // Exact, case-sensitive match of the device name; null gives false.
        return device != null && INSTA_BLE_REMOTE_NAME.equals(device.getName());
    }
}
