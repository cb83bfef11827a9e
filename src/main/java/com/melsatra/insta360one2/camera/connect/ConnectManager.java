/*
 * Process-wide singleton that turns a user's connect request into the next action and keeps
 * connection-feedback toasts in step with auto-connect progress. tryConnect branches on connect
 * method and camera status: it opens the tutorial, opens a plugged-in camera behind a loading
 * indicator, or toasts that a connection already exists. checkConnect initialises and opens the
 * Wi-Fi AP camera when the phone is on the camera hotspot, optionally after binding the network,
 * and tears it down otherwise. As auto-connect listener it keeps one snackbar per activity,
 * animates searching dots every 500 ms, switches to percentages after the BLE step, and clears
 * everything on success or failure.
 */
package com.melsatra.insta360one2.camera.connect;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;

import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.ui.view.toast.InstaToast;
import com.melsatra.insta360.frameworks.util.SharedPreferenceUtils;
import com.melsatra.insta360one2.R;
import com.melsatra.insta360one2.app.MainActivity;
import com.melsatra.insta360one2.app.One2Application;
import com.melsatra.insta360one2.camera.One2Camera;
import com.melsatra.insta360one2.camera.One2CameraBindNetworkManager;
import com.melsatra.insta360one2.camera.One2CameraDetector;
import com.melsatra.insta360one2.camera.connect.ble.BleConnectActivity;
import com.melsatra.insta360one2.camera.ui.CaptureActivity;
import com.melsatra.insta360one2.event.CameraStatusChangeEvent;
import com.melsatra.insta360one2.statistic.camera.One2CameraUmengAnalytics;
import com.melsatra.insta360one2.utils.One2AppConstants;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ConnectManager implements AutoConnectWifiManager.IAutoConnectListener {
    private static ConnectManager sInstance;

    /**
     * Lazy and unsynchronised, so the first call must come from a thread with a Looper, because
     * the constructor's no-argument Handler binds to the calling thread's looper and throws if it
     * has none.
     */
    public static ConnectManager getInstance() {
        if (sInstance == null) {
            sInstance = new ConnectManager();
        }
        return sInstance;
    }

    public enum EnterPage {
        CaptureActivity,
        AlbumFragment,
        SettingFragment,
        FirmwareDialog
    }

    /**
     * Activity whose loading indicator tryConnect opened; it is held softly so this long-lived
     * singleton does not pin it, and the status-event handler clears it on READY or ERROR.
     */
    private SoftReference<FrameworksActivity> mShowLoadingActivity;
    private ConnectManager() {
        AutoConnectWifiManager.getInstance().registerAutoConnectListener(this);
        EventBus.getDefault().register(this);

        // Field initialisers run before this body, so mInstaToastMap and mDocCountRunnable already
        // exist; every later post and removal uses this one handler.
        mHandler = new Handler();
    }

    public void tryConnect(FrameworksActivity activity, EnterPage enterPage) {
        // The order of checks matters: an ADAPTER connection is reported whatever the status,
        // READY counts as connected only via WIFI_AP, and any other combination falls through to
        // the tutorial.
        if (One2Camera.getInstance().getConnectMethod() == One2Camera.ConnectMethod.ADAPTER) {
            activity.showToast(new InstaToast().setType(InstaToast.Type.Info).setInfoText(R.string.already_connect_camera_by_adapter));
        } else if (One2Camera.getInstance().getCameraStatus() == One2Camera.CameraStatus.ABSENT) {
            One2CameraUmengAnalytics.Connection_ClickConnectWifiBtn(enterPage.name());
            ConnectCameraTutorialActivity.launch(activity);
        } else if (One2Camera.getInstance().getCameraStatus() == One2Camera.CameraStatus.PLUGIN) {
            One2CameraUmengAnalytics.Connection_ClickConnectWifiBtn(enterPage.name());
            // The loading indicator is shown and remembered before openCamera, so the READY or
            // ERROR status event can find and hide it.
            activity.showLoading();
            mShowLoadingActivity = new SoftReference<>(activity);
            One2Camera.getInstance().openCamera();
        } else if (One2Camera.getInstance().getCameraStatus() == One2Camera.CameraStatus.READY &&
                One2Camera.getInstance().getConnectMethod() == One2Camera.ConnectMethod.WIFI_AP) {
            activity.showToast(new InstaToast().setType(InstaToast.Type.Info).setInfoText(R.string.already_connect_camera_by_wifi));
        } else {
            One2CameraUmengAnalytics.Connection_ClickConnectWifiBtn(enterPage.name());
            ConnectCameraTutorialActivity.launch(activity);
        }
    }

    public void checkConnect() {
        if (One2CameraDetector.isConnectCameraWithWifiAP()) {
            // With the "setting_force_wifi_mode" preference off, the camera opens at once; with it
            // on, the network is bound first, and the camera opens in the callback unless the code
            // is CAMERA_ALREADY_BINDING_WIFI_NETWORK.
            if (!SharedPreferenceUtils.getBoolean("setting_force_wifi_mode", false)) {
                One2Camera.getInstance().init(One2Camera.ConnectMethod.WIFI_AP);
                One2Camera.getInstance().openCamera();
            } else {
                One2CameraBindNetworkManager.getInstance().bindNetwork(code -> {
                    if (code != One2AppConstants.ErrorCode.CAMERA_ALREADY_BINDING_WIFI_NETWORK) {
                        // Posting to the main looper makes init and openCamera run on the main
                        // thread, whatever thread delivers the bind callback.
                        new Handler(Looper.getMainLooper()).post(() -> {
                            One2Camera.getInstance().init(One2Camera.ConnectMethod.WIFI_AP);
                            One2Camera.getInstance().openCamera();
                        });
                    }
                });
                // The child process is told of the bind right after it is requested, without
                // waiting for the callback's result.
                One2CameraBindNetworkManager.getInstance().notifyChildProcessBind(true);
            }
        } else {
            // Off the camera hotspot: the network is unbound, the child process is told, and only
            // the WIFI_AP camera is destroyed.
            One2CameraBindNetworkManager.getInstance().unbindNetwork();
            One2CameraBindNetworkManager.getInstance().notifyChildProcessBind(false);
            One2Camera.getInstance().destroyCamera(One2Camera.ConnectMethod.WIFI_AP);
        }
    }

    /**
     * SoftReference does not override equals, so keys compare by identity; wrapping the same
     * activity twice would make two entries, which is why tryAutoConnect scans for an existing
     * referent first.
     */
    private Map<SoftReference<FrameworksActivity>, InstaToast> mInstaToastMap = new HashMap<>();
    private int mCurDocCount;
    private Handler mHandler;

    private Runnable mDocCountRunnable = new Runnable() {
        @Override
        public void run() {
            // Cycles 0 to 3, for example 3 then (3+1)%4 = 0, so the text goes from three dots back
            // to none; the runnable reposts itself every 500 ms until a removeCallbacks stops it.
            mCurDocCount = (mCurDocCount + 1) % 4;
            StringBuilder str = new StringBuilder(FrameworksStringUtils.getInstance().getString(R.string.connect_camera_auto_search_camera));
            for (int i = 0; i < mCurDocCount; i++) {
                str.append(".");
            }
            for (SoftReference<FrameworksActivity> softReference : mInstaToastMap.keySet()) {
                InstaToast instaToast = mInstaToastMap.get(softReference);
                // Entries whose activity has been collected are skipped but stay in the map until
                // clearAllToast empties it.
                if (softReference.get() != null && instaToast != null) {
                    instaToast.setInfoText(str.toString());
                    softReference.get().refreshToast(instaToast);
                }
            }
            mHandler.postDelayed(this, 500);
        }
    };

    public void connectBle(Context context, boolean isAuto, IConnectBleCallback callback) {
        BleConnectActivity.launch(context, isAuto, new BleConnectActivity.IBleConnectListener() {
            @Override
            public void onResult(int result) {
                // A null callback is allowed, and the result is then dropped.
                if (callback != null) {
                    callback.onResult(result);
                }
            }
        });
    }

    public interface IConnectBleCallback {
        void onResult(int result);
    }

    /**
     * Checks run in order (Wi-Fi, Bluetooth, location) and the first failure shows its warning and
     * returns, so at most one warning appears; any enabled provider other than passive counts as
     * location on.
     */
    private void checkConfiguration(FrameworksActivity activity) {
        WifiManager wifiManager = (WifiManager) One2Application.getInstance().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (!wifiManager.isWifiEnabled()) {
            InstaToast instaToast = new InstaToast();
            instaToast.setType(InstaToast.Type.Warn).setInfoText(R.string.connect_camera_wifi_disable);
            activity.showToast(instaToast);
            return;
        }
        if (!BluetoothAdapter.getDefaultAdapter().isEnabled()) {
            InstaToast instaToast = new InstaToast();
            instaToast.setType(InstaToast.Type.Warn).setInfoText(R.string.connect_camera_open_ble);
            activity.showToast(instaToast);
            return;
        }
        LocationManager locationManager = (LocationManager) One2Application.getInstance().getSystemService(Context.LOCATION_SERVICE);
        // With no LocationManager, the location check is skipped and no warning is shown.
        if (locationManager != null) {
            boolean isGPSOpen = false;
            for (String provider : locationManager.getAllProviders()) {
                if (locationManager.isProviderEnabled(provider) && !provider.equals(LocationManager.PASSIVE_PROVIDER)) {
                    isGPSOpen = true;
                    break;
                }
            }
            if (!isGPSOpen) {
                InstaToast instaToast = new InstaToast();
                instaToast.setType(InstaToast.Type.Warn).setInfoText(R.string.connect_camera_open_gps);
                activity.showToast(instaToast);
            }
        }
    }

    private void tryAutoConnect(FrameworksActivity activity, EnterPage enterPage) {
        // Without a stored last-device name there is nothing to reconnect to, so the BLE screen
        // opens for a manual connection instead.
        if (SharedPreferenceUtils.getString("camera_last_connect_device_name", null) == null) {
            BleConnectActivity.launch(activity);
        } else {
            // An activity already holding a searching toast gets no second one.
            for (SoftReference<FrameworksActivity> softReference : mInstaToastMap.keySet()) {
                if (softReference.get() != null && softReference.get() == activity) {
                    return;
                }
            }
            SoftReference<FrameworksActivity> curInstaToast = new SoftReference<>(activity);
            InstaToast instaToast = new InstaToast();
            instaToast.setType(InstaToast.Type.Snackbar)
                    .setInfoText(R.string.connect_camera_auto_search_camera)
                    .setOperationText(R.string.connect_camera_toast_manual)
                    .setOnOperationClicked(() -> {
                        One2CameraUmengAnalytics.Connection_ClickConnectMentally(enterPage.name());
                        clearAllToast();
                        AutoConnectWifiManager.getInstance().cancelAutoConnect();
                        BleConnectActivity.launch(activity);
                    })
                    .setOnCancelListener(() -> {
                        clearAllToast();
                        AutoConnectWifiManager.getInstance().cancelAutoConnect();
                    });
            activity.showToast(instaToast);

            // Resets the dots and restarts the animation, so it runs once and not twice if it was
            // already scheduled.
            mCurDocCount = 0;
            mHandler.removeCallbacks(mDocCountRunnable);
            mHandler.postDelayed(mDocCountRunnable, 500);

            mInstaToastMap.put(curInstaToast, instaToast);
            // A second activity joining while a connection is running only gets its own toast; the
            // running attempt is shared, not restarted.
            if (!AutoConnectWifiManager.getInstance().isConnecting()) {
                AutoConnectWifiManager.getInstance().autoConnectCamera(0);
            }
        }
    }

    /**
     * Hides each toast whose activity still exists, empties the map and stops the dot animation,
     * so progress callbacks after this update nothing.
     */
    private void clearAllToast() {
        for (SoftReference<FrameworksActivity> softReference : mInstaToastMap.keySet()) {
            InstaToast instaToast = mInstaToastMap.get(softReference);
            if (softReference.get() != null && instaToast != null) {
                softReference.get().hideToast(instaToast);
            }
        }
        mInstaToastMap.clear();
        mHandler.removeCallbacks(mDocCountRunnable);
    }

    @Override
    public void onAutoConnectSuccess() {
        clearAllToast();
    }

    @Override
    public void onAutoConnectFailure(int code) {
        // Failures with these three codes are kept out of the Connection_Failed analytics, but
        // every failure still clears the searching toasts.
        if (code != One2AppConstants.ErrorCode.CAMERA_CONNECT_CREATE_SOCKET_FAIL &&
                code != One2AppConstants.ErrorCode.CAMERA_CONNECT_SYNC_CAMERA_INFO_FAIL &&
                code != One2AppConstants.ErrorCode.CAMERA_CONNECT_WIFI_AUTHORIZATION_FAIL) {
            One2CameraUmengAnalytics.Connection_Failed(One2Camera.ConnectMethod.WIFI_AP, code);
        }
        clearAllToast();

        FrameworksActivity activity = One2Application.getInstance().getForegroundActivity();
        // The error toast appears only if MainActivity or CaptureActivity is in the foreground; it
        // replaces whatever toast is showing, lasts 5000 ms, and offers a manual BLE connection.
        if (activity != null && (activity instanceof MainActivity || activity instanceof CaptureActivity)) {
            activity.hideToast();

            InstaToast instaToast = new InstaToast();
            instaToast.setInfoText(R.string.connect_camera_connect_error)
                    .setType(InstaToast.Type.Error)
                    .setDisappearType(InstaToast.DisappearType.Future)
                    .setErrorCode(code)
                    .setOperationText(R.string.connect_camera_toast_manual)
                    .setDuration(5000)
                    .setOnOperationClicked(() -> {
                        AutoConnectWifiManager.getInstance().cancelAutoConnect();
                        BleConnectActivity.launch(activity);
                    });
            activity.showToast(instaToast);
        }
    }

    @Override
    public void onAutoConnectProgress(int progress) {
        // This relies on the declaration order of AutoStep: percentages are shown only for steps
        // after CONNECT_BLE, for example progress 40 gives the auto-connect text followed by
        // "40%".
        if (AutoConnectWifiManager.getInstance().getCurAutoStep().ordinal() > AutoConnectWifiManager.AutoStep.CONNECT_BLE.ordinal()) {
            String s = FrameworksStringUtils.getInstance().getString(R.string.connect_camera_auto_connect_camera) + progress + "%";
            for (SoftReference<FrameworksActivity> softReference : mInstaToastMap.keySet()) {
                InstaToast instaToast = mInstaToastMap.get(softReference);
                if (softReference.get() != null && instaToast != null) {
                    instaToast.setInfoText(s);
                    softReference.get().refreshToast(instaToast);
                }
            }
        }
    }

    @Override
    public void onAutoConnectStepChange(AutoConnectWifiManager.AutoStep curAutoStep) {
        // Stopping the dots here keeps the 500 ms runnable from overwriting the percentage text
        // written by onAutoConnectProgress.
        if (curAutoStep.ordinal() > AutoConnectWifiManager.AutoStep.CONNECT_BLE.ordinal()) {
            mHandler.removeCallbacks(mDocCountRunnable);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCameraStatusChangeEvent(CameraStatusChangeEvent event) {
        switch (event.getEventId()) {
            case One2AppConstants.Constants.EVENT_ID_CAMERA_STATUS_CHANGE:
                FrameworksActivity activity = null;
                // The field is null when no PLUGIN open from tryConnect is pending, so the status
                // switch then only re-clears it.
                if (mShowLoadingActivity != null) {
                    activity = mShowLoadingActivity.get();
                }
                switch (One2Camera.getInstance().getCameraStatus()) {
                    // Only READY and ERROR end the loading state; other statuses leave the
                    // indicator and the reference in place, and ERROR also sends the user to the
                    // tutorial.
                    case READY:
                        if (activity != null && !activity.isFinishing()) {
                            activity.hideLoading();
                        }
                        mShowLoadingActivity = null;
                        break;
                    case ERROR:
                        if (activity != null && !activity.isFinishing()) {
                            activity.hideLoading();
                            ConnectCameraTutorialActivity.launch(activity);
                        }
                        mShowLoadingActivity = null;
                        break;
                }
                break;
        }
    }

}
