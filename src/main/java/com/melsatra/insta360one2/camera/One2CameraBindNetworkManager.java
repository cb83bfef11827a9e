/*
 * Binds this process's network traffic to a Wi-Fi network requested from ConnectivityManager and
 * undoes it on request, reporting results through IBindNetWorkCallback as 0 or an error code. Two
 * flags track the state: mIsBindingNetwork while a request is pending, and mHasBindNetwork once
 * the process is bound. mNetworkCallback holds the live request until it is released. A process
 * that calls initWithChildProcess registers a receiver, and notifyChildProcessBind then broadcasts
 * within the package so each such process runs bindNetwork(null) or unbindNetwork itself.
 */
package com.melsatra.insta360one2.camera;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Build;
import android.text.TextUtils;

import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.util.SharedPreferenceUtils;
import com.melsatra.insta360one2.Manifest;
import com.melsatra.insta360one2.app.One2Application;
import com.melsatra.insta360one2.app.task.UploadCameraInfoTask;
import com.melsatra.insta360one2.utils.One2AppConstants;

public class One2CameraBindNetworkManager {

    /**
     * Lazily created singleton; statics are per process, so each app process has its own instance
     * and binding state.
     */
    private static One2CameraBindNetworkManager sInstance;
    private static Logger sLogger = Logger.getLogger(One2CameraBindNetworkManager.class);
    /**
     * Set true only after a bind call returns true in onAvailable, and cleared only when
     * unbindWifiNet's reset call returns true.
     */
    private boolean mHasBindNetwork = false;
    /**
     * True from the start of bindWifiNet until onAvailable or onUnavailable settles the request or
     * unbindNetwork clears it; while true, new bind attempts get the already-binding code.
     */
    private boolean mIsBindingNetwork = false;
    /**
     * Used only to prefix log and upload messages; null until initWithChildProcess, and printed as
     * an empty string while null.
     */
    private String mProcessName = null;
    /**
     * Kept so releaseNetworkRequest can unregister the request; non-null from bindWifiNet until it
     * is released.
     */
    private ConnectivityManager.NetworkCallback mNetworkCallback = null;

    private One2CameraBindNetworkManager() {

    }

    public static One2CameraBindNetworkManager getInstance() {
        if (sInstance == null) {
            sInstance = new One2CameraBindNetworkManager();
        }
        return sInstance;
    }

    /**
     * Codes passed: 0 when bound now or already, CAMERA_ALREADY_BINDING_WIFI_NETWORK while a
     * request is pending, CAMERA_BIND_NETWORK_FAIL when binding fails.
     */
    public interface IBindNetWorkCallback {
        void onResult(int code);
    }

    private static String ACTION_BIND_NETWORK_NOTIFY = "com.melsatra.insta360one2.ACTION_BIND_NETWORK_NOTIFY";
    private static String EXTRA_KEY_IS_BIND = "extra_key_is_bind";

    private BroadcastReceiver mChildProcessBindNetworkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            sLogger.d((mProcessName == null ? "" : mProcessName) + " receive :" + intent.getAction());
            if (TextUtils.equals(intent.getAction(), ACTION_BIND_NETWORK_NOTIFY)) {
                // A missing extra defaults to false, so a broadcast without it unbinds; binding
                // here passes no callback, so the result shows only in logs.
                boolean isBind = intent.getBooleanExtra(EXTRA_KEY_IS_BIND, false);
                if (isBind) {
                    bindNetwork(null);
                } else {
                    unbindNetwork();
                }
            }
        }
    };

    /**
     * 子进程初始化
     */
    public void initWithChildProcess() {
        mProcessName = getProcessName();
        // At startup the process binds only when the force-Wi-Fi setting is on and the camera is
        // detected through its Wi-Fi AP; otherwise it waits for a broadcast.
        boolean isNeedBind = SharedPreferenceUtils.getBoolean("setting_force_wifi_mode", false);
        sLogger.d((mProcessName == null ? "" : mProcessName) + " isNeedBind: " + isNeedBind);
        if (isNeedBind) {
            if (One2CameraDetector.isConnectCameraWithWifiAP()) {
                bindNetwork(null);
            }
        }
        // Registered whatever the setting is, so later bind or unbind notifications still reach
        // this process.
        registerChildProcessBindNetworkReceiver();
    }

    private void registerChildProcessBindNetworkReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_BIND_NETWORK_NOTIFY);
        // On Android 13 and later the export flag is passed. RECEIVER_NOT_EXPORTED limits delivery
        // to broadcasts from this app. Earlier versions have no such flag, so the sender must hold
        // the app's signature permission, as this app's own processes do.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            One2Application.getInstance().registerReceiver(mChildProcessBindNetworkReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            One2Application.getInstance().registerReceiver(mChildProcessBindNetworkReceiver, filter, Manifest.permission.RECEIVE_MSG, null);
        }
    }

    public void notifyChildProcessBind(boolean isBind) {
        Intent intent = new Intent();
        intent.setAction(ACTION_BIND_NETWORK_NOTIFY);
        // Limiting the intent to this package keeps it among the app's own processes; each process
        // that registered the receiver acts on it.
        intent.setPackage(One2Application.getInstance().getPackageName());
        intent.putExtra(EXTRA_KEY_IS_BIND, isBind);
        One2Application.getInstance().sendBroadcast(intent);
    }

    /**
     * Pending request gives the already-binding code, an existing binding gives 0 at once, and
     * only otherwise is a new request started; the callback may be null.
     */
    public void bindNetwork(IBindNetWorkCallback bindNetWorkCallback) {
        if (mIsBindingNetwork) {
            if (bindNetWorkCallback != null) {
                bindNetWorkCallback.onResult(One2AppConstants.ErrorCode.CAMERA_ALREADY_BINDING_WIFI_NETWORK);
            }
        } else {
            if (mHasBindNetwork) {
                if (bindNetWorkCallback != null) {
                    bindNetWorkCallback.onResult(0);
                }
            } else {
                bindWifiNet(bindNetWorkCallback);
            }
        }
    }

    public void unbindNetwork() {
        // If resetting the binding fails, mHasBindNetwork stays true and the check below keeps the
        // request registered.
        if (mHasBindNetwork) {
            unbindWifiNet();
        }
        if (mIsBindingNetwork) {
            // Clearing the flag makes a later onAvailable for this request return without binding.
            mIsBindingNetwork = false;
        }
        if (!mHasBindNetwork) {
            // Example: unbinding while a request is pending but nothing is bound clears the flag
            // and unregisters the request, so no result is ever reported to that request's
            // callback.
            releaseNetworkRequest();
        }
    }

    private void releaseNetworkRequest() {
        if (mNetworkCallback != null) {
            ConnectivityManager connectivityManager = (ConnectivityManager) One2Application.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
            try {
                // An IllegalArgumentException, thrown when the callback is not registered, is only
                // logged; the field is nulled either way, so repeat calls do nothing.
                connectivityManager.unregisterNetworkCallback(mNetworkCallback);
            } catch (IllegalArgumentException e) {
                sLogger.d((mProcessName == null ? "" : mProcessName) + " network callback not registered");
            }
            mNetworkCallback = null;
        }
    }

    private void bindWifiNet(IBindNetWorkCallback bindNetWorkCallback) {
        if (mIsBindingNetwork) {
            return;
        }
        // Set before requesting so any bindNetwork call made before the result arrives gets the
        // already-binding code.
        mIsBindingNetwork = true;
        ConnectivityManager connectivityManager = (ConnectivityManager) One2Application.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkRequest.Builder builder = new NetworkRequest.Builder();
        // Any network with Wi-Fi transport satisfies the request; the caller's callback is
        // captured by the anonymous callback below.
        builder.addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        mNetworkCallback = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                // Ignores availability after unbindNetwork or after a successful bind, since both
                // leave the flag false; a second onAvailable for another network therefore does
                // not rebind.
                if (!mIsBindingNetwork) {
                    return;
                }
                try {
                    // Below API 23 the static setProcessDefaultNetwork is used, otherwise
                    // bindProcessToNetwork; both return whether the binding took effect.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                        if (ConnectivityManager.setProcessDefaultNetwork(network)) {
                            sLogger.d((mProcessName == null ? "" : mProcessName) + " bind network success(1)");
                            UploadCameraInfoTask.addBindResultInfo((mProcessName == null ? "" : mProcessName) + " bind network success(1)");
                            // On success the request is kept registered until unbindNetwork
                            // releases it.
                            mHasBindNetwork = true;
                            mIsBindingNetwork = false;
                            if (bindNetWorkCallback != null) {
                                bindNetWorkCallback.onResult(0);
                            }
                        } else {
                            sLogger.d((mProcessName == null ? "" : mProcessName) + " bind network fail(2)");
                            UploadCameraInfoTask.addBindResultInfo((mProcessName == null ? "" : mProcessName) + " bind network fail(2)");
                            // On failure the request is released, so a later bindNetwork starts a
                            // fresh one.
                            mIsBindingNetwork = false;
                            releaseNetworkRequest();
                            if (bindNetWorkCallback != null) {
                                bindNetWorkCallback.onResult(One2AppConstants.ErrorCode.CAMERA_BIND_NETWORK_FAIL);
                            }
                        }
                    } else {
                        ConnectivityManager connectivityManager = (ConnectivityManager) One2Application.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
                        if (connectivityManager.bindProcessToNetwork(network)) {
                            sLogger.d((mProcessName == null ? "" : mProcessName) + " bind network success(2)");
                            UploadCameraInfoTask.addBindResultInfo((mProcessName == null ? "" : mProcessName) + " bind network success(2)");
                            mHasBindNetwork = true;
                            mIsBindingNetwork = false;
                            if (bindNetWorkCallback != null) {
                                bindNetWorkCallback.onResult(0);
                            }
                        } else {
                            // The number in each message tells the failure paths apart: (1)
                            // exception, (2) old-API call returned false, (3) new-API call
                            // returned false, (4) network unavailable.
                            sLogger.d((mProcessName == null ? "" : mProcessName) + " bind network fail(3)");
                            UploadCameraInfoTask.addBindResultInfo((mProcessName == null ? "" : mProcessName) + " bind network fail(3)");
                            mIsBindingNetwork = false;
                            releaseNetworkRequest();
                            if (bindNetWorkCallback != null) {
                                bindNetWorkCallback.onResult(One2AppConstants.ErrorCode.CAMERA_BIND_NETWORK_FAIL);
                            }
                        }
                    }
                } catch (IllegalStateException e) {
                    sLogger.d((mProcessName == null ? "" : mProcessName) + " bind network fail(1)");
                    UploadCameraInfoTask.addBindResultInfo((mProcessName == null ? "" : mProcessName) + " bind network fail(1)");
                    mIsBindingNetwork = false;
                    releaseNetworkRequest();
                    if (bindNetWorkCallback != null) {
                        bindNetWorkCallback.onResult(One2AppConstants.ErrorCode.CAMERA_BIND_NETWORK_FAIL);
                    }
                }
            }

            @Override
            public void onUnavailable() {
                sLogger.d((mProcessName == null ? "" : mProcessName) + " bind network fail(4)");
                UploadCameraInfoTask.addBindResultInfo((mProcessName == null ? "" : mProcessName) + " bind network fail(4)");
                mIsBindingNetwork = false;
                releaseNetworkRequest();
                if (bindNetWorkCallback != null) {
                    bindNetWorkCallback.onResult(One2AppConstants.ErrorCode.CAMERA_BIND_NETWORK_FAIL);
                }
            }
        };
        // Results arrive later through mNetworkCallback.
        connectivityManager.requestNetwork(builder.build(), mNetworkCallback);
    }

    private void unbindWifiNet() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // Passing null resets the process to the default network.
            if (ConnectivityManager.setProcessDefaultNetwork(null)) {
                mHasBindNetwork = false;
            }
        } else {
            ConnectivityManager connectivityManager = (ConnectivityManager) One2Application.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager.bindProcessToNetwork(null)) {
                mHasBindNetwork = false;
            }
        }
    }

    /**
     * Finds the entry whose pid matches this process; returns null if none matches.
     */
    private String getProcessName() {
        String processName = null;
        int pid = android.os.Process.myPid();
        ActivityManager mActivityManager = (ActivityManager) One2Application.getInstance().getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager.getRunningAppProcesses()) {
            if (appProcess.pid == pid) {
                processName = appProcess.processName;
                break;
            }
        }
        return processName;
    }

}
