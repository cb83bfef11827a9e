/*
 * Drives a Bluetooth remote's firmware upgrade and version query through the DFU SDK's DfuHelper.
 * Both public entry points store the target device and a callback, raise a pending flag and
 * connect. The shared mDfuHelperCallback then waits for the prepared state and either uploads the
 * firmware or reports the formatted app version. During an upgrade the SDK reports progress, waits
 * for image activation, then signals success, and these events and any errors go to the update
 * callback. The instance tracks one device at a time, and release ends its use.
 */
package com.melsatra.insta360one2.setting.bleRemoteControl;

import android.bluetooth.BluetoothDevice;

import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360one2.app.One2Application;
import com.melsatra.insta360one2.utils.One2AppConstants;
import com.realsil.sdk.dfu.DfuException;
import com.realsil.sdk.dfu.image.BinFactory;
import com.realsil.sdk.dfu.model.BinInfo;
import com.realsil.sdk.dfu.model.DfuConfig;
import com.realsil.sdk.dfu.model.DfuProgressInfo;
import com.realsil.sdk.dfu.model.OtaDeviceInfo;
import com.realsil.sdk.dfu.model.Throughput;
import com.realsil.sdk.dfu.utils.DfuHelper;
import com.realsil.sdk.dfu.utils.DfuUtils;

import java.util.Arrays;

/**
 * 描述：对蓝牙遥控器的升级包操作
 */
public class BleRemoteHelper {

    private static Logger sLogger = Logger.getLogger(BleRemoteHelper.class);

    private BluetoothDevice mDevice;
    private String mFirmwarePath;
    private DfuHelper mDfuHelper;
    private DfuConfig mDfuConfig;
    private IOnBleRemoteUpdateCallback mOnBleRemoteUpdateCallback;
    private IOnGetBleRemoteInfoCallback mOnGetBleRemoteInfoCallback;
    /**
     * Pending-work flags are raised by the public entry points and consumed on the prepared state,
     * or cleared by a connection error; both can be raised at once.
     */
    private boolean mIsDoUpgrade = false;
    private boolean mIsDoGetDeviceInfo = false;

    public interface IOnBleRemoteUpdateCallback {

        void onUpgradeProgress(BluetoothDevice device, int progress);

        void onUpgradeSuccess(BluetoothDevice device);

        void onUpgradeError(BluetoothDevice device, int errorCode);

        void onUnknownError(BluetoothDevice device, int errorCode);
    }

    public interface IOnGetBleRemoteInfoCallback {

        void onGetBleRemoteInfoCallback(String currentVersion);
    }

    /**
     * Field initializers run before this body, so mDfuHelperCallback is already built when it is
     * registered; both null checks always pass on a fresh instance.
     */
    public BleRemoteHelper() {
        if (mDfuConfig == null) {
            mDfuConfig = new DfuConfig();
        }

        if (mDfuHelper == null) {
            mDfuHelper = DfuHelper.getInstance(One2Application.getInstance());
            mDfuHelper.addDfuHelperCallback(mDfuHelperCallback);
        }
    }

    private void connectDevice(boolean hasUpgradeLogic) {
        // Uses the address of mDevice, so mDevice must be assigned first, as both public entry
        // points do before calling this.
        mDfuHelper.connectDevice(mDevice.getAddress(), false);
    }

    /**
     * With device info the SDK checks the image against the connected device; without it only the
     * file is parsed. Both read the path from mDfuConfig, so setFilePath must come first, and a
     * DfuException is printed and turns into a null result.
     */
    private BinInfo loadImageFile(OtaDeviceInfo deviceInfo) {
        BinInfo binInfo = null;
        if (null != deviceInfo) {
            try {
                binInfo = BinFactory.loadImageBinInfo(mDfuConfig.getFilePath(), deviceInfo, 0);
            } catch (DfuException e) {
                e.printStackTrace();
            }
        } else {
            try {
                binInfo = DfuUtils.loadFileInfo(mDfuConfig.getFilePath());
            } catch (DfuException e) {
                e.printStackTrace();
            }
        }
        return binInfo;
    }

    /**
     * Only records the request and connects; the upload starts later from the prepared state in
     * mDfuHelperCallback, and any earlier update callback is replaced.
     */
    public void startUpgrade(String firmwarePath, BluetoothDevice device, IOnBleRemoteUpdateCallback callback) {
        mDevice = device;
        mFirmwarePath = firmwarePath;
        mOnBleRemoteUpdateCallback = callback;
        mIsDoUpgrade = true;
        connectDevice(true);
    }

    /**
     * Overwrites mDevice, which uploadFirmware and every callback read later; the version arrives
     * through the callback once the connection is prepared.
     */
    public void getBleRemoteInfo(BluetoothDevice device, IOnGetBleRemoteInfoCallback callback) {
        mDevice = device;
        mOnGetBleRemoteInfoCallback = callback;
        mIsDoGetDeviceInfo = true;
        connectDevice(false);
    }

    private final DfuHelper.DfuHelperCallback mDfuHelperCallback = new DfuHelper.DfuHelperCallback() {

        @Override
        public void onStateChanged(int state) {
            super.onStateChanged(state);
            sLogger.d("onStateChanged state: " + state);
            // Only state 512 starts the pending work. Each flag is cleared before acting, so a
            // repeated event starts no second upload or report.
            switch (state) {
                case DfuHelper.STATE_PREPARED:
                    sLogger.d(
                            state == DfuHelper.STATE_PREPARED ? "DfuHelper.STATE_PREPARED" : "DfuHelper.STATE_CONNECTING");
                    // If both flags are raised, the upload starts before the version is reported
                    // on the same event.
                    if (mIsDoUpgrade) {
                        mIsDoUpgrade = false;
                        uploadFirmware();
                    }
                    if (mIsDoGetDeviceInfo) {
                        mIsDoGetDeviceInfo = false;

                        if (null != mOnGetBleRemoteInfoCallback) {
                            mOnGetBleRemoteInfoCallback.onGetBleRemoteInfoCallback(
                                formatVersion(mDfuHelper.getOtaDeviceInfo().getAppVersion()));
                        }
                    }
                    break;
                case DfuHelper.STATE_DISCONNECTED:
                    sLogger.d("DfuHelper.STATE_DISCONNECTED");
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onTargetInfoChanged(OtaDeviceInfo devInfo) {
            super.onTargetInfoChanged(devInfo);
            sLogger.d("onTargetInfoChanged");
        }

        // A connection error ends both kinds of request. The upgrade flag is dropped, and the
        // update callback, if one has been set since the last release, gets the error code. A
        // pending version query is answered with an empty string so its caller still gets a reply.
        @Override
        public void onError(int type, int errorCode) {
            sLogger.d("onError type: " + type + ", code: " + errorCode);

            // 0: connection error, 1: upgrade error
            if (type == DfuHelper.ERROR_TYPE_CONNECTION) {
                sLogger.d("connection error");
                mIsDoUpgrade = false;
                if (null != mOnBleRemoteUpdateCallback) {
                    mOnBleRemoteUpdateCallback.onUpgradeError(mDevice, errorCode);
                }
                if (mIsDoGetDeviceInfo) {
                    mIsDoGetDeviceInfo = false;
                    if (null != mOnGetBleRemoteInfoCallback) {
                        mOnGetBleRemoteInfoCallback.onGetBleRemoteInfoCallback("");
                    }
                }

            } else if (type == DfuHelper.ERROR_TYPE_OTA) {
                // OTA errors go only to the update callback and leave any pending version request
                // untouched.
                sLogger.d("upgrade error");
                if (null != mOnBleRemoteUpdateCallback) {
                    mOnBleRemoteUpdateCallback.onUpgradeError(mDevice, errorCode);
                }

            } else {
                sLogger.d("unknown type error");
                if (null != mOnBleRemoteUpdateCallback) {
                    mOnBleRemoteUpdateCallback.onUnknownError(mDevice, errorCode);
                }
            }
        }

        @Override
        public void onProcessStateChanged(int state, Throughput throughput) {
            sLogger.d("onProcessStateChanged state: " + state + ", throughput: " + throughput.toString());
            super.onProcessStateChanged(state, throughput);
            // 268: upgrade finished, 266: waiting for the new image to be activated
            if (state == DfuHelper.PROGRESS_IMAGE_ACTIVE_SUCCESS) {
                if (null != mOnBleRemoteUpdateCallback) {
                    mOnBleRemoteUpdateCallback.onUpgradeSuccess(mDevice);
                }

            } else if (state == DfuHelper.PROGRESS_PENDING_ACTIVE_IMAGE) {
                // While the SDK waits for activation, this asks it to activate the uploaded image;
                // the later success state is what reports completion.
                activateImage();

            }
        }

        @Override
        public void onProgressChanged(DfuProgressInfo progressInfo) {
            super.onProgressChanged(progressInfo);
            sLogger.d("onProcessStateChanged");
            // The SDK's progress value is forwarded unchanged, and a null progress info is
            // skipped.
            if (progressInfo != null) {
                sLogger.d("onProcessStateChanged" + progressInfo.toString() + ", progress: " + progressInfo.getProgress());
                if (null != mOnBleRemoteUpdateCallback) {
                    mOnBleRemoteUpdateCallback.onUpgradeProgress(mDevice, progressInfo.getProgress());
                }
            }
        }
    };

    /**
     * Called from the prepared state. A file that cannot be loaded is reported with the SDK-load
     * error code and ends the call, so startOtaProcess runs only with a loaded image. Otherwise
     * the SettingsHelper options and the device address are applied before the process starts.
     */
    private void uploadFirmware() {
        sLogger.d("upload ble firmware path: " + mFirmwarePath);
        mDfuConfig.setFilePath(mFirmwarePath);

        BinInfo binInfo = loadImageFile(mDfuHelper.getOtaDeviceInfo());
        if (null == binInfo) {
            if (null != mOnBleRemoteUpdateCallback) {
                mOnBleRemoteUpdateCallback.onUpgradeError(mDevice, One2AppConstants.ErrorCode.BLE_REMOTE_FIRMWARE_UPGRADE_SDK_LOAD_FILE_EXCEPTION);
            }
            return;
        }

        mDfuConfig.setAutomaticActiveEnabled(SettingsHelper.getInstance().isAutomaticActiveEnabled());
        mDfuConfig.setBatteryCheckMechanism(SettingsHelper.getInstance().getDfuBatteryCheckMechanism());
        mDfuConfig.setVersionCheckMechanism(SettingsHelper.getInstance().getDfuVersionCheckMechanism());

        mDfuConfig.setAddress(mDevice.getAddress());
        mDfuConfig.setOtaWorkMode(0);

        mDfuHelper.getOtaDeviceInfo();
        mDfuHelper.startOtaProcess(mDfuConfig);
    }

    private void activateImage() {
        mDfuHelper.activeImage(true);
    }

    private String formatVersion(Integer version) {

        String originVersion = version.toString();
        char[] charOriginVersion = originVersion.toCharArray();
        sLogger.d("Ble remote origin version: " + Arrays.toString(charOriginVersion));

        if (charOriginVersion.length < 4) {
            sLogger.d("Ble remote origin version size < 1, return");
            return "";
        }

        StringBuilder stringBuilder = new StringBuilder();

        int length = charOriginVersion.length;
        for (int i = 0; i < length; i++) {
            if (i != (length - 1)) {
                stringBuilder.append(charOriginVersion[i]);
                stringBuilder.append(".");
            } else {
                stringBuilder.append(charOriginVersion[i]);
            }
        }

        sLogger.d("Ble remote format version: " + stringBuilder.toString());
        return stringBuilder.toString();
    }

    /**
     * Errors from destroy are printed and closeGatt still runs. Afterwards mDfuHelper is null, so
     * a later request on this instance would dereference null in connectDevice.
     */
    public void release() {

        if (null != mDfuHelper) {
            try {
                mDfuHelper.destroy();
            } catch (Exception e) {
                e.printStackTrace();
            }
            mDfuHelper.closeGatt();
            mDfuHelper = null;
        }

        if (null != mDfuConfig) {
            mDfuConfig = null;
        }

        if (null != mDevice) {
            mDevice = null;
        }

        if (null != mOnBleRemoteUpdateCallback) {
            mOnBleRemoteUpdateCallback = null;
        }
    }
}
