/*
 * Sets up the application for a camera app and holds the state that screens read from it. On start
 * it initializes crash reporting, native and database libraries, networking and camera singletons
 * in the main process, and only the bind-network manager in other processes. The fetch methods ask
 * the server for app and firmware upgrades, IP, location, splash, web pages and translations, and
 * store the results in public fields. Splash and translation updates run in two steps: a response
 * starts a DownloadManager download tagged with an event id, and onDownloadResultEvent checks the
 * zip, unpacks it into a temp directory and swaps it into the data directory. EventBus handlers
 * turn camera status, storage and check events into toasts, dialogs, deferred flags and work-list
 * refreshes.
 */
package com.melsatra.insta360one2.app;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.melsatra.insbase.InsBase;
import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.app.FrameworksConfig;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.event.DownloadResultEvent;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.model.manager.DownloadManager;
import com.melsatra.insta360.frameworks.model.manager.params.DownloadParams;
import com.melsatra.insta360.frameworks.model.network.InstaApiError;
import com.melsatra.insta360.frameworks.model.network.InstaApiSubscriber;
import com.melsatra.insta360.frameworks.model.network.RxNetworkHelper;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.ui.view.toast.InstaToast;
import com.melsatra.insta360.frameworks.util.ChannelConfig;
import com.melsatra.insta360.frameworks.util.FileUtils;
import com.melsatra.insta360.frameworks.util.FrameworksAppConstants;
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils;
import com.melsatra.insta360.frameworks.util.SharedPreferenceUtils;
import com.melsatra.insta360.frameworks.util.ZipUtils;
import com.melsatra.insta360one2.R;
import com.melsatra.insta360one2.analytics.One2UmengAnalytics;
import com.melsatra.insta360one2.app.task.UploadCameraInfoTask;
import com.melsatra.insta360one2.camera.One2Camera;
import com.melsatra.insta360one2.camera.One2CameraBindNetworkManager;
import com.melsatra.insta360one2.camera.One2CameraUtils;
import com.melsatra.insta360one2.camera.One2CameraWifiAPReceiver;
import com.melsatra.insta360one2.camera.One2CameraWifiP2pManager;
import com.melsatra.insta360one2.camera.check.One2CameraCheck;
import com.melsatra.insta360one2.camera.connect.ConnectManager;
import com.melsatra.insta360one2.camera.request.One2CameraRequest;
import com.melsatra.insta360one2.camera.request.data.ActivateErrorResultData;
import com.melsatra.insta360one2.camera.request.data.ActivateResultData;
import com.melsatra.insta360one2.camera.request.data.FirmwareUpgradeResultData;
import com.melsatra.insta360one2.event.CameraCheckStatusChangeEvent;
import com.melsatra.insta360one2.event.CameraOperationFailEvent;
import com.melsatra.insta360one2.event.CameraStatusChangeEvent;
import com.melsatra.insta360one2.event.CameraStopCaptureWithoutListenerEvent;
import com.melsatra.insta360one2.event.CameraStorageStateChangeEvent;
import com.melsatra.insta360one2.export.ThumbnailGenerator;
import com.melsatra.insta360one2.model.dbstruct.DBOne2Helper;
import com.melsatra.insta360one2.model.work.FileManager;
import com.melsatra.insta360one2.request.One2Request;
import com.melsatra.insta360one2.request.data.AppUpgradeResultData;
import com.melsatra.insta360one2.request.data.BleRemoteUpgradeResultData;
import com.melsatra.insta360one2.request.data.FetchIPResultData;
import com.melsatra.insta360one2.request.data.FetchLocationResultData;
import com.melsatra.insta360one2.request.data.UpdateSplashResultData;
import com.melsatra.insta360one2.request.data.UpdateTranslationResultData;
import com.melsatra.insta360one2.request.data.UpdateWebPagesResultData;
import com.melsatra.insta360one2.setting.bleRemoteControl.SettingsHelper;
import com.melsatra.insta360one2.utils.BleRemoteFirmwareVersionUtils;
import com.melsatra.insta360one2.utils.DialogUtils;
import com.melsatra.insta360one2.utils.One2AppConstants;
import com.melsatra.insta360one2.utils.One2PathUtils;
import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.ndk.CrashlyticsNdk;
import com.realsil.sdk.dfu.RtkDfu;

import io.fabric.sdk.android.Fabric;
import io.intercom.android.sdk.Intercom;
import io.realm.Realm;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class One2Application extends FrameworksApplication {

    /**
     * One logger is shared by every instance and by the anonymous subscribers below, so each log
     * line carries this class as its tag.
     */
    private static Logger sLogger = Logger.getLogger(One2Application.class);

    /**
     * The framework calls this to get its configuration; the app and firmware request names used
     * by the fetch methods come from it through getFrameworksConfig().
     */
    @Override
    protected FrameworksConfig createFrameworksConfig() {
        return new One2FrameworksConfig();
    }

    /**
     * Wraps the framework's lifecycle callbacks so that each activity start, after the framework's
     * own handling, also asks ConnectManager to check the camera connection.
     */
    @Override
    protected FrameworksActivityLifecycleCallbacks createActivityLifecycleCallbacks() {
        return new FrameworksActivityLifecycleCallbacks() {
            @Override
            public void onActivityStarted(Activity activity) {
                super.onActivityStarted(activity);
                ConnectManager.getInstance().checkConnect();
            }
        };
    }

    /**
     * Returns true once the activity list holds at least one activity that is not a
     * CameraInsertedActivity. An empty list, or a list holding only CameraInsertedActivity
     * instances, gives false, so an app opened just by plugging in the camera does not count as
     * launched.
     */
    @Override
    public boolean isAppLaunched() {
        for (Activity activity : mActivityList) {
            if (!(activity instanceof CameraInsertedActivity)) {
                return true;
            }
        }
        return false;
    }

    /**
     * After the framework's handling, restarts the UI from SplashActivity. NEW_TASK together with
     * CLEAR_TASK starts it in a fresh task and drops any activities left in the old one, because
     * the application context has no task of its own.
     */
    @Override
    public void onAppProcessNativeCrashedOrLowMemoryKilled() {
        super.onAppProcessNativeCrashedOrLowMemoryKilled();
        sLogger.e(getClass().getSimpleName() + " onAppProcessNativeCrashedOrLowMemoryKilled()");
        Intent intent = new Intent(this, SplashActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    /**
     * The framework keeps the single Application instance; the cast holds because this class is
     * the app's Application, and it gives callers access to the public fields below.
     */
    public static One2Application getInstance() {
        return (One2Application) FrameworksApplication.getInstance();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sLogger.d(getClass().getSimpleName() + " onCreate()");

        // The SDKs, database, API clients, FileManager, thumbnails, Wi-Fi P2P and the AP receiver
        // are set up only in the main process. A secondary process gets just the bind-network
        // manager, so it does not register a second receiver or start a second FileManager.
        if (FrameworksSystemUtils.isMainProcess(this)) {
            Fabric.with(this, new Crashlytics(), new CrashlyticsNdk());

            InsBase.init(getApplicationContext());
            InsBase.initLog(true, false, "", true, true);

            // Reset to false before the main-process setup so the launch counts as unfinished
            // until other code sets it.
            mIsAppProcessLaunchedSuccessfully = false;
            // Realm must be initialized before any DBOne2Helper call, including those made by
            // activateCamera.
            Realm.init(getInstance());
            // init() comes before getCommunityApi().start() because the community API is obtained
            // from the initialized factory.
            ApiFactory.getInstance().init();
            ApiFactory.getInstance().getCommunityApi().start();

            // Guarded so that an instance that is already running is not started a second time.
            if (!FileManager.getInstance().isAlive()) {
                FileManager.getInstance().start();
            }

            // Trigger ThumbnailGenerator initialization early, in the main process only
            ThumbnailGenerator.getInstance();

            One2CameraWifiP2pManager.getInstance().init();

            UploadCameraInfoTask.initIpList();

            One2CameraWifiAPReceiver.register();
        } else {
            One2CameraBindNetworkManager.getInstance().initWithChildProcess();
        }

        // Runs in every process, after the branch: message API setup, the Intercom SDK, the
        // remote-control settings helper and the RTK DFU SDK.
        ApiFactory.getInstance().getMessageApi().init();
        Intercom.initialize(this, "YOUR_INTERCOM_API_KEY", "YOUR_INTERCOM_APP_ID");
        
        // Both initializers get the application context, which lives as long as the process does.
        SettingsHelper.initialize(this);
        RtkDfu.initialize(this);

        /**
         * 关闭 RTK DFU SDK 的调试日志。
         */
        RtkDfu.DEBUG_ENABLE = false;
    }

    @Override
    public FrameworksActivity getForegroundActivity() {
        FrameworksActivity activity = super.getForegroundActivity();
        // When CameraInsertedActivity is on top, the last paused activity is returned instead.
        // That is null if its weak reference was cleared or it is not a FrameworksActivity.
        if (activity instanceof CameraInsertedActivity && mWeakActivityLastPaused != null) {
            Activity lastPaused = mWeakActivityLastPaused.get();
            return lastPaused instanceof FrameworksActivity ? (FrameworksActivity) lastPaused : null;
        }
        return activity;
    }

    /**
     * These flags and results are shared with the screens. The fetch methods fill the result
     * fields from background callbacks, and stay null until a response arrives or a cached copy is
     * loaded.
     */
    public boolean mIsAppUpgradeNeedNotify = true;
    public boolean mIsFirmwareUpgradeNeedNotify = true;
    public AppUpgradeResultData mAppUpgradeResultData;
    public FetchIPResultData mFetchIPResultData;
    public FetchLocationResultData mFetchLocationResultData;
    /**
     * The splash data is held twice: mLocaleSplashResultData keeps the copy loaded from
     * preferences at startup, and mUpdateSplashResultData is replaced once a newer splash has been
     * downloaded and installed.
     */
    public UpdateSplashResultData mLocaleSplashResultData;
    public UpdateSplashResultData mUpdateSplashResultData;
    /**
     * Keeps the server's newer splash data between the API response and the end of its download,
     * and is promoted to mUpdateSplashResultData only after a successful unzip and move.
     */
    private UpdateSplashResultData mUpdateSplashResultDataTemp;
    /**
     * Chooses which preference key and splash directories are used, and is set by updateSplash
     * depending on whether a camera serial has been recorded.
     */
    public boolean mUpdateSplashWithCameraSerial = false;
    public boolean mIsCameraPluginWhenSplash = false;
    public UpdateWebPagesResultData mUpdateWebPagesResultData;
    public UpdateTranslationResultData mUpdateTranslationResultData;
    public FirmwareUpgradeResultData mFirmwareUpgradeResultData;
    public boolean mIsFirmwareNormalUpgradeNeedNotify = true;
    public boolean mIsAppNormalUpgradeNeedNotify = true;
    public boolean mIsNeedNormalUpgradeNeedShowDialog = false;
    /**
     * Holds the failed check step when its dialog could not be shown at once; a camera unplug
     * clears it.
     */
    public One2CameraCheck mCameraCheckFailStep;
    /**
     * Set when activation succeeds but the success dialog cannot be shown yet.
     */
    public boolean mIsNeedShowActivateSuccessDialog = false;

    /**
     * Fires the upgrade request asynchronously and returns at once. Only onApiSuccess changes
     * state, by replacing mAppUpgradeResultData; errors are logged only, and the previous value
     * stays.
     */
    void checkAppUpdate() {
        RxNetworkHelper.pack(One2Request.upgradeApp(getFrameworksConfig().getAppNameForRequest(), ChannelConfig.getChannel()), AppUpgradeResultData.class)
                .subscribe(new InstaApiSubscriber<AppUpgradeResultData>() {
                    @Override
                    public void onApiSuccess(AppUpgradeResultData data) {
                        sLogger.d("check app update onApiSuccess: " + data);
                        mAppUpgradeResultData = data;
                    }

                    @Override
                    public void onApiError(InstaApiError error) {
                        sLogger.e("check app update onApiError: " + error.toString());
                    }

                    @Override
                    public void onPlainError(Throwable e) {
                        sLogger.e("check app update onPlainError: " + e.toString());
                        e.printStackTrace();
                    }
                });
    }

    /**
     * Same pattern as checkAppUpdate: a successful response replaces mFetchIPResultData, and a
     * failure leaves it as it was.
     */
    void getIp() {
        RxNetworkHelper.pack(One2Request.fetchIP(), FetchIPResultData.class)
                .subscribe(new InstaApiSubscriber<FetchIPResultData>() {
                    @Override
                    public void onApiSuccess(FetchIPResultData data) {
                        sLogger.d("get ip onApiSuccess: " + data);
                        mFetchIPResultData = data;
                    }

                    @Override
                    public void onApiError(InstaApiError error) {
                        sLogger.e("get ip onApiError: " + error.toString());
                    }

                    @Override
                    public void onPlainError(Throwable e) {
                        sLogger.e("get ip onPlainError: " + e.toString());
                        e.printStackTrace();
                    }
                });
    }

    /**
     * Loads the last cached location from preferences first, so mFetchLocationResultData has a
     * value before the network answers. Then the server is asked, and a response refreshes both
     * the cache and the field.
     */
    void getLocation() {
        try {
            String oldLocationJson = SharedPreferenceUtils.getString("app_location", null);
            if (oldLocationJson != null) {
                mFetchLocationResultData = new FetchLocationResultData(JSONObject.parseObject(oldLocationJson));
                sLogger.d("load old location info success, old city is " + mFetchLocationResultData.city);
            } else {
                sLogger.d("load old location info but null");
            }
        } catch (Exception e) {
            e.printStackTrace();
            sLogger.e("load old location info fail");
        }

        RxNetworkHelper.pack(One2Request.fetchLocation(), FetchLocationResultData.class)
                .subscribe(new InstaApiSubscriber<FetchLocationResultData>() {
                    @Override
                    public void onApiSuccess(FetchLocationResultData data) {
                        sLogger.d("get location onApiSuccess: " + data);
                        // Only non-null data is written to the cache, but the field is assigned in
                        // every case, so a null response clears it.
                        if (data != null) {
                            SharedPreferenceUtils.setString("app_location", data.getData().toString());
                        }
                        mFetchLocationResultData = data;
                    }

                    @Override
                    public void onApiError(InstaApiError error) {
                        sLogger.e("get location onApiError: " + error.toString());
                    }

                    @Override
                    public void onPlainError(Throwable e) {
                        sLogger.e("get location onPlainError: " + e.toString());
                        e.printStackTrace();
                    }
                });
    }

    private int mSplashDownloadEventId;
    private int mTranslateDownloadEventId;

    /**
     * Picks the cache key by whether a camera serial has been recorded, loads the cached splash
     * into both splash fields, and then asks the server. A download starts only if nothing is
     * cached or the server's id is higher. The install finishes in onDownloadResultEvent.
     */
    void updateSplash() {
        try {
            mUpdateSplashWithCameraSerial = !TextUtils.isEmpty(One2CameraUtils.getCameraLastConnectedSerial());
            String oldSplashJson = SharedPreferenceUtils.getString(
                    mUpdateSplashWithCameraSerial ? "app_splash_info" : "app_splash_info_without_camera_serial",
                    null
            );
            if (oldSplashJson != null) {
                // Each field gets its own parse of the same JSON, so the two fields are separate
                // objects.
                mLocaleSplashResultData = new UpdateSplashResultData(JSONObject.parseObject(oldSplashJson));
                mUpdateSplashResultData = new UpdateSplashResultData(JSONObject.parseObject(oldSplashJson));
                sLogger.d("load old splash info success");
            } else {
                sLogger.d("load old splash info but null");
            }
        } catch (Exception e) {
            e.printStackTrace();
            sLogger.e("load old splash info fail");
        }

        RxNetworkHelper.pack(One2Request.updateSplash(getFrameworksConfig().getAppNameForRequest()), UpdateSplashResultData.class)
                .subscribe(new InstaApiSubscriber<UpdateSplashResultData>() {
                    @Override
                    public void onApiSuccess(UpdateSplashResultData data) {
                        sLogger.d("update splash onApiSuccess: " + data);
                        // With no cached splash, any response counts as newer. Otherwise the ids
                        // are compared: cached id 7 and server id 9 starts a download, while 9
                        // against 9 does nothing.
                        if (mUpdateSplashResultData == null || mUpdateSplashResultData.id < data.id) {
                            sLogger.d("splash page updated");
                            mUpdateSplashResultDataTemp = data;
                            // The event id is kept so onDownloadResultEvent can tell this
                            // download's result from the others.
                            mSplashDownloadEventId = getEventId();
                            DownloadParams params = new DownloadParams();
                            params.mUri = Uri.parse(mUpdateSplashResultDataTemp.url);
                            // The id goes into the zip path in place of "xx". For id 12 the file
                            // name gets "12", so every splash version downloads to its own file.
                            params.mFilePath = One2PathUtils.getDirMainAppSplashZipPath(mUpdateSplashWithCameraSerial).replace("xx", "" + mUpdateSplashResultDataTemp.id);
                            DownloadManager.getInstance().startDownload(mSplashDownloadEventId, params);
                        } else {
                            sLogger.d("splash page not updated");
                        }
                    }

                    @Override
                    public void onApiError(InstaApiError error) {
                        sLogger.e("update splash onApiError: " + error.toString());
                    }

                    @Override
                    public void onPlainError(Throwable e) {
                        sLogger.e("update splash onPlainError: " + e.toString());
                        e.printStackTrace();
                    }
                });
    }

    /**
     * Loads the cached web-page config, then replaces both the cache and the field only when the
     * server's refresh_code is higher. No download is involved; the response itself is the data.
     */
    void updateWebPages() {
        try {
            String oldSplashJson = SharedPreferenceUtils.getString("app_web_pages", null);
            if (oldSplashJson != null) {
                mUpdateWebPagesResultData = new UpdateWebPagesResultData(JSONObject.parseObject(oldSplashJson));
                sLogger.d("load old web pages success");
            } else {
                sLogger.d("load old web pages but null");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            sLogger.e("load old web pages fail");
        }

        RxNetworkHelper.pack(One2Request.updateWebPages(getFrameworksConfig().getAppNameForRequest()), UpdateWebPagesResultData.class)
                .subscribe(new InstaApiSubscriber<UpdateWebPagesResultData>() {
                    @Override
                    public void onApiSuccess(UpdateWebPagesResultData data) {
                        sLogger.d("update web pages onApiSuccess: " + data);
                        if (mUpdateWebPagesResultData == null || mUpdateWebPagesResultData.refresh_code < data.refresh_code) {
                            sLogger.d("web pages updated");
                            SharedPreferenceUtils.setString("app_web_pages", data.getData().toString());
                            mUpdateWebPagesResultData = data;
                        } else {
                            sLogger.d("web pages not updated");
                        }
                    }

                    @Override
                    public void onApiError(InstaApiError error) {
                        sLogger.e("update web pages onApiError: " + error.toString());
                    }

                    @Override
                    public void onPlainError(Throwable e) {
                        sLogger.e("update web pages onPlainError: " + e.toString());
                        e.printStackTrace();
                    }
                });
    }

    /**
     * Asks the server for translations. A version of -1 means nothing to do; otherwise the
     * server's version is compared with the stored one, and a zip is downloaded when the server's
     * is higher.
     */
    void updateTranslation() {
        RxNetworkHelper.pack(One2Request.updateTranslation(getFrameworksConfig().getAppNameForRequest()), UpdateTranslationResultData.class)
                .subscribe(new InstaApiSubscriber<UpdateTranslationResultData>() {

                    @Override
                    public void onApiSuccess(UpdateTranslationResultData data) {
                        sLogger.d("update translation onApiSuccess: " + data);
                        mUpdateTranslationResultData = data;

                        if (mUpdateTranslationResultData.version != -1) {
                            // The stored version is trusted only if the data directory for the
                            // server's version exists and has files. Otherwise it is reset to 0,
                            // so a deleted folder forces a new download: stored 5, server 5,
                            // folder missing gives 0, and 5 > 0 downloads.
                            long version = SharedPreferenceUtils.getLong("app_translation_version", 0);
                            File file = new File(FrameworksSystemUtils.getCurrentStoragePath() + FrameworksAppConstants.Constants.DIR_MAIN_APP_TRANSLATE_DATA + mUpdateTranslationResultData.version + File.separator);
                            if (!file.exists() || file.listFiles() == null || file.listFiles().length == 0) {
                                version = 0;
                                SharedPreferenceUtils.setLong("app_translation_version", version);
                            }
                            if (mUpdateTranslationResultData.version > version) {
                                // 开始下载翻译资源文件
                                DownloadParams params = new DownloadParams();
                                params.mUri = Uri.parse(mUpdateTranslationResultData.url);
                                params.mFilePath = FrameworksSystemUtils.getCurrentStoragePath() + FrameworksAppConstants.Constants.DIR_MAIN_APP_TRANSLATE + mUpdateTranslationResultData.version + ".zip";
                                // Translation zips may download over any network, unlike the
                                // remote-control firmware, which is limited to Wi-Fi.
                                params.mOnlyDownloadWithWifi = false;
                                mTranslateDownloadEventId = FrameworksApplication.getInstance().getEventId();
                                DownloadManager.getInstance().startDownload(mTranslateDownloadEventId, params);
                            }
                        }
                    }

                    @Override
                    public void onApiError(InstaApiError error) {
                        sLogger.d("update translation onApiError: " + error.toString());
                    }

                    @Override
                    public void onPlainError(Throwable e) {
                        sLogger.d("update translation onPlainError: " + e.toString());
                        e.printStackTrace();
                    }
                });
    }

    /**
     * Same pattern as checkAppUpdate: success replaces mFirmwareUpgradeResultData, and errors are
     * only logged.
     */
    public void checkFirmwareUpdate() {
        RxNetworkHelper.pack(One2CameraRequest.upgradeFirmware(getFrameworksConfig().getFirmwareNameForRequest()), FirmwareUpgradeResultData.class)
                .subscribe(new InstaApiSubscriber<FirmwareUpgradeResultData>() {
                    @Override
                    public void onApiSuccess(FirmwareUpgradeResultData data) {
                        sLogger.d("check firmware update onApiSuccess: " + data);
                        mFirmwareUpgradeResultData = data;
                    }

                    @Override
                    public void onApiError(InstaApiError error) {
                        sLogger.e("check firmware update onApiError: " + error.toString());
                    }

                    @Override
                    public void onPlainError(Throwable e) {
                        sLogger.e("check firmware update onPlainError: " + e.toString());
                        e.printStackTrace();
                    }
                });
    }

    /**
     * -1 marks that no remote-control firmware download is being tracked. It is set when a
     * download starts and reset when any result for that id arrives.
     */
    private int mBleFirmwareDownloadEventId = -1;

    /**
     * Cancels only a tracked download; when none is tracked the call does nothing.
     */
    public void stopDownloadBleFirmware(){
        if( mBleFirmwareDownloadEventId != -1 ) {
            DownloadManager.getInstance().stopDownload(mBleFirmwareDownloadEventId);
        }
    }

    /**
     * Reads the last connected serial once; all three callbacks capture it, so the activation
     * record is stored under the serial that was sent even if another camera connects meanwhile.
     */
    public void activateCamera() {
        String serial = One2CameraUtils.getCameraLastConnectedSerial();
        sLogger.d("activate camera serial: " + serial);
        RxNetworkHelper.pack(One2CameraRequest.activate(serial, "onex"), ActivateResultData.class)
                .subscribe(new InstaApiSubscriber<ActivateResultData>() {
                    @Override
                    public void onApiSuccess(ActivateResultData data) {
                        sLogger.d("activate success, active time is set to: " + data.create_timestamp);
                        // The activation time from the server is saved in the database before
                        // anything is shown to the user.
                        DBOne2Helper.addDBCameraActivationInfo(serial, data.create_timestamp, false);

                        One2UmengAnalytics.countActivateSuccess(One2Camera.getInstance().getConnectMethod().name());

                        // The dialog is shown at once only if a MainActivity is in the activity
                        // list and a foreground activity exists. In every other case
                        // mIsNeedShowActivateSuccessDialog is set, for other code to show the
                        // dialog later.
                        boolean hasMainActivity = false;
                        for (Activity activity : mActivityList) {
                            if (activity instanceof MainActivity) {
                                hasMainActivity = true;
                                break;
                            }
                        }
                        if (hasMainActivity) {
                            FrameworksActivity activity = getForegroundActivity();
                            if (activity == null) {
                                mIsNeedShowActivateSuccessDialog = true;
                            } else {
                                DialogUtils.showCameraCheckActivationFakeSuccessDialog(activity);
                            }

                        } else {
                            mIsNeedShowActivateSuccessDialog = true;
                        }

                    }

                    @Override
                    public void onApiError(InstaApiError error) {
                        // Error code 3002 that comes with error data still counts as a record: its
                        // create_time is stored the same way a success would be. Code 3003 stores
                        // time 0 with the last argument true, and any other code stores nothing.
                        if (error.errorCode == 3002 && error.errorData != null) {
                            sLogger.d("activate api error, but still get result from server and add it in Realm");
                            ActivateErrorResultData activateErrorResultData = new ActivateErrorResultData(error.errorData);
                            DBOne2Helper.addDBCameraActivationInfo(serial, activateErrorResultData.create_time, false);
                        } else {
                            sLogger.d("activate api error, " + error.errorMsg);
                            if (error.errorCode == 3003) {
                                DBOne2Helper.addDBCameraActivationInfo(serial, 0, true);
                            }
                        }

                        // The failure is counted for analytics whatever the error code.
                        One2UmengAnalytics.countActivateFailed(One2Camera.getInstance().getConnectMethod().name(), error.errorCode);
                    }

                    @Override
                    public void onPlainError(Throwable e) {
                        e.printStackTrace();
                        sLogger.d("activate plain error");
                        // A non-API failure has no server code, so -9998 is passed as the code for
                        // analytics.
                        One2UmengAnalytics.countActivateFailed(One2Camera.getInstance().getConnectMethod().name(), -9998);
                    }
                });
    }

    /**
     * Saves the server's remote-control firmware response in preferences, then starts a Wi-Fi-only
     * download unless the utility reports that the firmware is already downloaded and its MD5
     * matches. The download's event id is kept so stopDownloadBleFirmware can cancel it.
     */
    public void checkBleFirmwareVersion() {
        RxNetworkHelper.pack(One2Request.updateBleRemoteFirmware("remote_control_onex_android"), BleRemoteUpgradeResultData.class)
                .subscribe(new InstaApiSubscriber<BleRemoteUpgradeResultData>() {
                    @Override
                    public void onApiSuccess(BleRemoteUpgradeResultData data) {
                        sLogger.d("check ble remote update onApiSuccess: " + data);
                        SharedPreferenceUtils.setString("setting_ble_remote_upgrade_server_data", data.getJSONObject().toJSONString());
                        if (!BleRemoteFirmwareVersionUtils.isFirmwareDownloadedAndMatchMd5()) {
                            DownloadParams params = new DownloadParams();
                            // The local file path is built from the download URL, so each URL maps
                            // to its own file.
                            params.mFilePath = One2PathUtils.getBleRemoteFirmwarePath(data.downloadUrl);
                            params.mOnlyDownloadWithWifi = true;
                            params.mUri = Uri.parse(data.downloadUrl);
                            mBleFirmwareDownloadEventId = FrameworksApplication.getInstance().getEventId();
                            DownloadManager.getInstance().startDownload(mBleFirmwareDownloadEventId, params);
                        }

                    }

                    @Override
                    public void onApiError(InstaApiError error) {
                        sLogger.e("check ble remote update  onApiError: " + error.toString());
                    }

                    @Override
                    public void onPlainError(Throwable e) {
                        sLogger.e("check ble remote update  onPlainError: " + e.toString());
                        e.printStackTrace();
                    }
                });
    }

    /**
     * Throws before unpacking if any entry would resolve outside destDir. Each entry is joined to
     * destDir and made canonical, which resolves ".." and links. With destDir /s/tmp, the entry
     * "../x" becomes /s/x and throws, while "a/b.png" becomes /s/tmp/a/b.png and passes. The
     * prefix ends in a separator so that /s/tmp2 does not pass as inside /s/tmp. A zip with no
     * entries passes.
     */
    private static void checkZipEntriesInside(File zipFile, File destDir) throws IOException {
        String basePath = destDir.getCanonicalPath();
        String basePrefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        ZipFile zip = new ZipFile(zipFile);
        try {
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                String entryPath = new File(destDir, entry.getName()).getCanonicalPath();
                if (!entryPath.equals(basePath) && !entryPath.startsWith(basePrefix)) {
                    throw new IOException("zip entry outside target directory: " + entry.getName());
                }
            }
        } finally {
            // Closing in finally releases the zip file whether the loop ends normally or throws.
            zip.close();
        }
    }

    /**
     * Runs on a background thread because it unzips and deletes files. Results are routed by
     * comparing the event id with the ids saved when each download started.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onDownloadResultEvent(DownloadResultEvent event) {
        if (event.getEventId() == mSplashDownloadEventId) {
            // A file that already exists counts as success, so an earlier download of the same id
            // is installed again.
            if (event.getErrorCode() == 0 || event.getErrorCode() == FrameworksAppConstants.ErrorCode.DOWNLOAD_FILE_EXISTED) {
                sLogger.d("splash page download success");
                File zipFile = new File(event.getDownloadParams().mFilePath);
                File splashDataDir = new File(One2PathUtils.getDirMainAppSplashDataPath(mUpdateSplashWithCameraSerial));
                File splashTempDir = new File(One2PathUtils.getDirMainAppSplashTempPath(mUpdateSplashWithCameraSerial));
                try {
                    // Unzips into the temp directory first and only then replaces the data
                    // directory, so a failed check or unzip leaves the current splash in place.
                    checkZipEntriesInside(zipFile, splashTempDir);
                    ZipUtils.unzip(zipFile, splashTempDir.getAbsolutePath());
                    sLogger.d("splash page unzip success");
                    FileUtils.fullDelete(splashDataDir);
                    splashTempDir.renameTo(new File(splashDataDir.getAbsolutePath()));
                    sLogger.d("splash page move success");
                    // The pending data becomes the current splash and its JSON is saved under the
                    // key chosen when the update started, so the next updateSplash sees the new
                    // id.
                    mUpdateSplashResultData = mUpdateSplashResultDataTemp;
                    mUpdateSplashResultDataTemp = null;
                    SharedPreferenceUtils.setString(mUpdateSplashWithCameraSerial ? "app_splash_info" : "app_splash_info_without_camera_serial", mUpdateSplashResultData.getData().toJSONString());
                    if (!mUpdateSplashWithCameraSerial) {
                        SharedPreferenceUtils.setString("local_locality", FrameworksApplication.getInstance().mCountry);
                    }
                    sLogger.d("splash page json save success");
                } catch (IOException e) {
                    e.printStackTrace();
                    sLogger.e("splash page unzip/move fail");
                } finally {
                    // Runs whatever the outcome. After a successful rename the temp path no longer
                    // exists; after a failure it removes the partial unpack.
                    FileUtils.fullDelete(splashTempDir);
                }
            } else {
                sLogger.e("splash page download fail, error code is: " + event.getErrorCode());
            }
        }

        // Same steps as the splash branch, but for the translation data directory, and the
        // downloaded zip is deleted after a successful install.
        if (event.getEventId() == mTranslateDownloadEventId) {
            if (event.getErrorCode() == 0 || event.getErrorCode() == FrameworksAppConstants.ErrorCode.DOWNLOAD_FILE_EXISTED) {
                sLogger.d("translate download success");
                File zipFile = new File(event.getDownloadParams().mFilePath);
                File translateDataDir = new File(FrameworksSystemUtils.getCurrentStoragePath() + FrameworksAppConstants.Constants.DIR_MAIN_APP_TRANSLATE_DATA);
                File translateTempDir = new File(FrameworksSystemUtils.getCurrentStoragePath() + FrameworksAppConstants.Constants.DIR_MAIN_APP_TRANSLATE_TEMP);
                File translateTempDir1 = new File(FrameworksSystemUtils.getCurrentStoragePath() + FrameworksAppConstants.Constants.DIR_MAIN_APP_TRANSLATE_TEMP + zipFile.getName().replace(".zip", File.separator));

                if (!translateDataDir.exists()) {
                    translateDataDir.mkdirs();
                }
                if (!translateTempDir.exists()) {
                    translateTempDir.mkdirs();
                }
                if (!translateTempDir1.exists()) {
                    translateTempDir1.mkdirs();
                }
                try {
                    checkZipEntriesInside(zipFile, translateTempDir);
                    ZipUtils.unzip(zipFile, translateTempDir.getAbsolutePath());
                    sLogger.d("translate unzip success");
                    FileUtils.fullDelete(translateDataDir);
                    translateTempDir.renameTo(new File(translateDataDir.getAbsolutePath()));
                    sLogger.d("translate move success");
                    // The version is saved only after the move, so a failed install leaves the old
                    // version and the next updateTranslation tries again.
                    SharedPreferenceUtils.setLong("app_translation_version", mUpdateTranslationResultData.version);
                    sLogger.d("translate version save success");
                    FileUtils.fullDelete(zipFile);
                } catch (IOException e) {
                    e.printStackTrace();
                    sLogger.e("translate unzip/move fail");
                } finally {
                    FileUtils.fullDelete(translateTempDir);
                }
            } else {
                sLogger.e("translate page download fail, error code is: " + event.getErrorCode());
            }
        }

        // Only clears the tracking id; whether the remote-control firmware download succeeded is
        // not looked at here.
        if (event.getEventId() == mBleFirmwareDownloadEventId) {
            mBleFirmwareDownloadEventId = -1;
        }
    }

    /**
     * Runs on the main thread because it shows toasts. The new status is read from the camera
     * singleton, not from the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCameraStatusChangeEvent(CameraStatusChangeEvent event) {
        if (event.getEventId() == One2AppConstants.Constants.EVENT_ID_CAMERA_STATUS_CHANGE) {
            FrameworksActivity activity = getForegroundActivity();
            One2Camera.CameraStatus newStatus = One2Camera.getInstance().getCameraStatus();

            switch (newStatus) {
                // On unplug, firmware upgrade notices are turned back on and the splash-plug flag
                // and any pending check failure are cleared, so the next connection starts fresh.
                case ABSENT:
                    if (activity != null) {
                        activity.showToast(new InstaToast().setInfoText(R.string.usb_disconnect));
                    }
                    mIsFirmwareUpgradeNeedNotify = true;
                    mIsCameraPluginWhenSplash = false;
                    mCameraCheckFailStep = null;
                    break;
                case READY:
                    if (activity != null) {
                        // A camera connected during the splash shows no toast; the flag records it
                        // instead.
                        if (activity instanceof SplashActivity) {
                            mIsCameraPluginWhenSplash = true;
                        } else {
                            activity.showToast(new InstaToast().setInfoText(R.string.usb_connect));
                        }
                    }
                    break;
                case ERROR:
                    // Errors with no foreground activity are dropped, because there is nowhere to
                    // show a toast.
                    if (activity == null) {
                        break;
                    }
                    switch (event.getErrorCode()) {
                        case One2AppConstants.ErrorCode.CAMERA_CONNECT_CREATE_SOCKET_FAIL:
                            activity.showToast(new InstaToast()
                                    .setType(InstaToast.Type.Warn)
                                    .setInfoText(R.string.connect_error_tips_socket));
                            break;
                        case One2AppConstants.ErrorCode.CAMERA_CONNECT_SYNC_CAMERA_INFO_FAIL:
                            activity.showToast(new InstaToast()
                                    .setType(InstaToast.Type.Warn)
                                    .setInfoText(R.string.connect_error_tips_sync_info_fail));
                            break;
                        // Replaces the first "(1)" and the first "(2)" in the message with icons,
                        // each over its three characters. For "Tap (1) then (2)", "(1)" starts at
                        // index 4, so the setting icon spans 4 to 7. A marker that is missing gets
                        // no icon.
                        case One2AppConstants.ErrorCode.CAMERA_CONNECT_FAIL_FOR_CAMERA_MODE_IS_IOS:
                            String str = FrameworksStringUtils.getInstance().getString(R.string.camera_connect_fail_for_ios_mode);
                            SpannableString spannableStr = new SpannableString(str);
                            ImageSpan settingSpan = new ImageSpan(this, R.drawable.ic_connect_camera_tip_setting);
                            ImageSpan aboutSpan = new ImageSpan(this, R.drawable.ic_connect_camera_tip_about);
                            if (str.indexOf("(1)") > -1) {
                                spannableStr.setSpan(settingSpan, str.indexOf("(1)"), str.indexOf("(1)") + 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            }
                            if (str.indexOf("(2)") > -1) {
                                spannableStr.setSpan(aboutSpan, str.indexOf("(2)"), str.indexOf("(2)") + 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            }
                            activity.showToast(new InstaToast()
                                    .setType(InstaToast.Type.Warn)
                                    .setDuration(10000)
                                    .setInfoText(spannableStr));
                            break;
                    }
                    break;
            }

            // The work list is refreshed on every change into or out of READY, covering both
            // connect and disconnect.
            if (newStatus == One2Camera.CameraStatus.READY || event.getOldCameraStatus() == One2Camera.CameraStatus.READY) {
                FileManager.getInstance().refreshOneWorkList(null);
            }
        }
    }

    /**
     * A change in the camera's storage state also refreshes the work list, so the files it shows
     * stay in line with the storage.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCameraStorageStateChangeEvent(CameraStorageStateChangeEvent event) {
        if (event.getEventId() == One2AppConstants.Constants.EVENT_ID_CAMERA_STORAGE_STATE_CHANGED) {
            FileManager.getInstance().refreshOneWorkList(null);
        }
    }

    /**
     * With no threadMode given, EventBus delivers this on the thread that posted the event. Only
     * event id -101 is handled, and only when the camera reports a non-zero check error code.
     */
    @Subscribe
    public void onCameraCheckStatusChangeEvent(CameraCheckStatusChangeEvent event) {
        if (event.getEventId() == -101) {
            Activity topActivity = null;
            // The first entry of the resumed list is treated as the top activity; an empty list
            // leaves it null.
            if (mActivityResumedList.size() != 0) {
                topActivity = mActivityResumedList.get(0);
            }
            if (One2Camera.getInstance().getCameraCheckErrorCode() != 0) {
                // The dialog is shown only on a FrameworksActivity that is neither the splash nor
                // the camera-inserted screen. In any other case the step is stored in
                // mCameraCheckFailStep.
                if (topActivity != null && !(topActivity instanceof SplashActivity) && !(topActivity instanceof CameraInsertedActivity) && topActivity instanceof FrameworksActivity) {
                    DialogUtils.showCameraCheckActivationDialog((FrameworksActivity) topActivity, One2Camera.getInstance().getCameraCheckStep());
                } else {
                    // 无法立即弹窗时，先记录失败的检查步骤
                    mCameraCheckFailStep = One2Camera.getInstance().getCameraCheckStep();
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCameraOperationFailEvent(CameraOperationFailEvent event) {
        if (event.getEventId() == One2AppConstants.Constants.EVENT_ID_CAMERA_OPERATION_FAIL) {
            FrameworksActivity activity = getForegroundActivity();
            if (activity == null) {
                return;
            }
        }
    }

    /**
     * A capture that stopped with no listener still changes the camera's files, so the work list
     * is refreshed here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCameraStopCaptureWithoutListenerEvent(CameraStopCaptureWithoutListenerEvent event) {
        if (event.getEventId() == One2AppConstants.Constants.EVENT_ID_CAMERA_STOP_CAPTURE_WITHOUT_LISTENER) {
            FileManager.getInstance().refreshOneWorkList(null);
        }
    }

}
