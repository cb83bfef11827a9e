/*
 * Stand-in for the OTA helper of Realtek's DFU SDK (not served). The real helper talks GATT to the BLE remote;
 * this one keeps the remotes it has reached in memory (address -> version of the image they run), answers a
 * connect with the target's info, sends an image in chunks with progress, and installs it on activation: the
 * remote then runs the image's version. Activating the image that is active already reports nothing, as a remote
 * doesn't. Its callbacks arrive on the main looper.
 */
package com.realsil.sdk.dfu.utils;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.realsil.sdk.dfu.DfuException;
import com.realsil.sdk.dfu.model.BinInfo;
import com.realsil.sdk.dfu.model.DfuConfig;
import com.realsil.sdk.dfu.model.DfuProgressInfo;
import com.realsil.sdk.dfu.model.OtaDeviceInfo;
import com.realsil.sdk.dfu.model.Throughput;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DfuHelper {

    public static final int STATE_PREPARED = 512;
    public static final int STATE_DISCONNECTED = 1024;

    public static final int PROGRESS_PENDING_ACTIVE_IMAGE = 266;
    public static final int PROGRESS_IMAGE_ACTIVE_SUCCESS = 268;

    public static final int ERROR_TYPE_CONNECTION = 0;
    public static final int ERROR_TYPE_OTA = 1;

    public static final int ERROR_INVALID_ADDRESS = 4112;
    public static final int ERROR_NOT_CONNECTED = 4113;
    public static final int ERROR_NO_PENDING_IMAGE = 4114;

    /** The version a remote runs until an image is activated on it. */
    public static final int FACTORY_APP_VERSION = 1000;

    private static final int CHUNK_COUNT = 10;

    /** Remotes reached so far: address -> version of the application image they run. */
    private static final Map<String, Integer> sRemoteVersions = new HashMap<>();

    private static DfuHelper sInstance;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<DfuHelperCallback> mCallbacks = new ArrayList<>();
    private OtaDeviceInfo mOtaDeviceInfo;
    private BinInfo mPendingImage;
    private BinInfo mActiveImage;

    public static abstract class DfuHelperCallback {

        public void onStateChanged(int state) {
        }

        public void onTargetInfoChanged(OtaDeviceInfo devInfo) {
        }

        public void onError(int type, int errorCode) {
        }

        public void onProcessStateChanged(int state, Throughput throughput) {
        }

        public void onProgressChanged(DfuProgressInfo progressInfo) {
        }
    }

    public static synchronized DfuHelper getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new DfuHelper();
        }
        return sInstance;
    }

    public void addDfuHelperCallback(DfuHelperCallback callback) {
        if (callback != null && !mCallbacks.contains(callback)) {
            mCallbacks.add(callback);
        }
    }

    public boolean connectDevice(String address, boolean hid) {
        if (address == null || !BluetoothAdapter.checkBluetoothAddress(address)) {
            post(c -> c.onError(ERROR_TYPE_CONNECTION, ERROR_INVALID_ADDRESS));
            return false;
        }
        mHandler.post(() -> {
            Integer version;
            synchronized (sRemoteVersions) {
                version = sRemoteVersions.get(address);
                if (version == null) {
                    version = FACTORY_APP_VERSION;
                    sRemoteVersions.put(address, version);
                }
            }
            mOtaDeviceInfo = new OtaDeviceInfo(address, version);
            for (DfuHelperCallback c : new ArrayList<>(mCallbacks)) {
                c.onTargetInfoChanged(mOtaDeviceInfo);
            }
            for (DfuHelperCallback c : new ArrayList<>(mCallbacks)) {
                c.onStateChanged(STATE_PREPARED);
            }
        });
        return true;
    }

    public OtaDeviceInfo getOtaDeviceInfo() {
        return mOtaDeviceInfo;
    }

    /** Sends the config's image to the connected remote in chunks; it runs once activated. */
    public boolean startOtaProcess(DfuConfig config) {
        if (mOtaDeviceInfo == null || !mOtaDeviceInfo.getAddress().equals(config.getAddress())) {
            post(c -> c.onError(ERROR_TYPE_CONNECTION, ERROR_NOT_CONNECTED));
            return false;
        }
        final BinInfo image;
        try {
            image = DfuUtils.loadFileInfo(config.getFilePath());
        } catch (DfuException e) {
            post(c -> c.onError(ERROR_TYPE_OTA, e.getErrCode()));
            return false;
        }
        final long start = SystemClock.uptimeMillis();
        for (int i = 1; i <= CHUNK_COUNT; i++) {
            final long sent = image.fileSize * i / CHUNK_COUNT;
            post(c -> c.onProgressChanged(new DfuProgressInfo(sent, image.fileSize)));
        }
        mHandler.post(() -> {
            mPendingImage = image;
            mActiveImage = null;
            Throughput throughput = new Throughput(image.fileSize, SystemClock.uptimeMillis() - start);
            if (config.isAutomaticActiveEnabled()) {
                activeImage(true);
            } else {
                for (DfuHelperCallback c : new ArrayList<>(mCallbacks)) {
                    c.onProcessStateChanged(PROGRESS_PENDING_ACTIVE_IMAGE, throughput);
                }
            }
        });
        return true;
    }

    /** Runs (or with false drops) the image last sent; the remote then restarts with it. */
    public boolean activeImage(boolean enable) {
        final BinInfo image = mPendingImage;
        mPendingImage = null;
        if (image == null && enable && mActiveImage != null) {
            return true;
        }
        if (image == null || mOtaDeviceInfo == null) {
            post(c -> c.onError(ERROR_TYPE_OTA, ERROR_NO_PENDING_IMAGE));
            return false;
        }
        if (enable) {
            mActiveImage = image;
            if (image.version > 0) {
                synchronized (sRemoteVersions) {
                    sRemoteVersions.put(mOtaDeviceInfo.getAddress(), image.version);
                }
            }
            post(c -> c.onProcessStateChanged(PROGRESS_IMAGE_ACTIVE_SUCCESS, new Throughput(image.fileSize, 0)));
        }
        return true;
    }

    public void closeGatt() {
        if (mOtaDeviceInfo != null) {
            mOtaDeviceInfo = null;
            post(c -> c.onStateChanged(STATE_DISCONNECTED));
        }
    }

    /** Drops the pending work and every callback. */
    public void destroy() {
        mHandler.removeCallbacksAndMessages(null);
        mPendingImage = null;
        mCallbacks.clear();
    }

    private interface Call {
        void on(DfuHelperCallback callback);
    }

    private void post(Call call) {
        mHandler.post(() -> {
            for (DfuHelperCallback c : new ArrayList<>(mCallbacks)) {
                call.on(c);
            }
        });
    }
}
