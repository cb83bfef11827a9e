/*
 * Shows a splash page in a WebView while the app gets storage and phone permissions and runs its
 * start-up work, then opens the main screen or a deep-link target. onCreateByFrameworks sets up
 * the WebView and checks permissions. Once they are granted, init records install and upgrade
 * state, runs onAppStart's camera and network calls, picks a page through getSplashType and posts
 * a delayed start message to SplashHandler. That pending message is kept in mStartActivityMessage,
 * and back presses and link taps cancel or replace it by its what code. SplashHandler holds the
 * activity weakly, launches the next screen and finishes the splash.
 */
package com.melsatra.insta360one2.app;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.thirdplatform.IThirdPlatformApi;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.ui.view.HeaderBar;
import com.melsatra.insta360.frameworks.util.FrameworksAppConstants;
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils;
import com.melsatra.insta360.frameworks.util.SharedPreferenceUtils;
import com.melsatra.insta360one2.R;
import com.melsatra.insta360one2.analytics.One2UmengAnalytics;
import com.melsatra.insta360one2.app.task.AppLaunchCollectUserDataTask;
import com.melsatra.insta360one2.app.task.AppLaunchTask;
import com.melsatra.insta360one2.app.task.UploadCameraInfoTask;
import com.melsatra.insta360one2.camera.One2Camera;
import com.melsatra.insta360one2.camera.One2CameraDetector;
import com.melsatra.insta360one2.camera.One2CameraUtils;
import com.melsatra.insta360one2.launch.SchemeLauncher;
import com.melsatra.insta360one2.model.work.FileManager;
import com.melsatra.insta360one2.model.work.SampleManager;
import com.melsatra.insta360one2.utils.One2PathUtils;
import com.melsatra.insta360one2.utils.One2SystemUtils;
import com.melsatra.nativeutils.Log;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class SplashActivity extends FrameworksActivity {

    /**
     * Delay in milliseconds before the start message fires, since init passes it to
     * sendMessageDelayed; a tap on a page link can cancel it.
     */
    private static final long SPLASH_DURATION = 3000;

    private static final int PERMISSIONS_REQUEST_CODE = 100;
    /**
     * All three are requested together, but onRequestPermissionsResult lets startup go on without
     * READ_PHONE_STATE, while denial of either storage permission finishes the activity.
     */
    private static final String[] PERMISSIONS = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE,
    };

    /**
     * Bundled page used when a camera serial is stored but no downloaded splash data is present.
     */
    private static final String SPLASH_DEFAULT_URL = "file:///android_asset/splash/with_serial/index.html";
    private static final String SPLASH_WITHOUT_SERIAL_LOCALITY_ABBR_DEFAULT = "default";
    private static final String SPLASH_DEFAULT_URL_WITHOUT_SERIAL = "file:///android_asset/splash/without_serial/%s/index.html";
    /**
     * Abbreviations that have their own bundled page; any other country falls back to the
     * "default" folder.
     */
    private static final String[] SPLASH_WITHOUT_SERIAL_LOCALITY_ABBR_ARRAY = new String[]{
            "ae", "ca", "cn", "de", "dk",
            "fi", "fr", "hk", "ie", "it",
            "jp", "kr", "kw", "lb", "my",
            "no", "ph", "pt", "ru", "se",
            "sg", "th", "tr", "tw", "uk",
            "us"
    };

    /**
     * Combines two checks made in getSplashType: whether a last connected camera serial is stored,
     * and whether the downloaded splash data in mLocaleSplashResultData may be used.
     */
    private enum SplashType {
        UPDATE_WITH_SERIAL,
        UPDATE_WITHOUT_SERIAL,
        NO_UPDATE_WITH_SERIAL,
        NO_UPDATE_WITHOUT_SERIAL,
    }

    /**
     * Extra key for the Uri passed to launchSplashAndTarget; getStartActivityMessage reads it back
     * to choose the target route.
     */
    private static final String KEY_TARGET_URL = "key_target_url";

    /**
     * Created with the activity itself, so every message posted here is dispatched to this
     * instance while it is still reachable.
     */
    private SplashHandler mHandler = new SplashHandler(this);
    private WebView mWebView;
    private HeaderBar mHeaderBar;
    /**
     * The start message currently queued; its what code is the handle used to cancel it on back
     * press or link tap.
     */
    private Message mStartActivityMessage;
    /**
     * Set only by a "browser_open" link tap, and read by SplashHandler to decide whether to
     * forward the message's url to MainActivity.
     */
    private boolean mIsNeedOpenBrowser = false;

    /**
     * After the splash delay, the handler hands this Uri to SchemeLauncher instead of opening the
     * main screen directly.
     */
    public static void launchSplashAndTarget(Context context, Uri targetUri) {
        Intent intent = new Intent();
        intent.setClass(context, SplashActivity.class);
        intent.putExtra(KEY_TARGET_URL, targetUri);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Set before super.onCreate, so the flag is already true while the framework's own
        // onCreate runs.
        One2Application.getInstance().mIsAppProcessLaunchedSuccessfully = true;
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onCreateByFrameworks(Bundle savedInstanceState) {
        super.onCreateByFrameworks(savedInstanceState);
        setContentView(R.layout.activity_splash);

        mHeaderBar = findViewById(R.id.splash_headerBar);
        mWebView = findViewById(R.id.splash_web_view);

        // The WebView client must be installed before checkPermission, because when permissions
        // are already held init runs at once and loads a page.
        initView();
        checkPermission();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave the splash: it drops the queued start message and sends a fresh one
        // without delay, so the next screen opens at once.
        mHandler.removeMessages(mStartActivityMessage.what);
        mStartActivityMessage = getStartActivityMessage();
        mHandler.sendMessage(mStartActivityMessage);
    }

    @Override
    protected void onDestroyByFrameworks() {
        // Clears every pending message so the handler cannot launch another screen after the
        // splash is destroyed.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroyByFrameworks();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A denied READ_PHONE_STATE is only logged, but any other denial finishes the activity and
        // returns before init. For any other request code the loop is skipped and init runs.
        if (requestCode == PERMISSIONS_REQUEST_CODE) {
            for (int i = 0; i < permissions.length; i++) {
                if (permissions[i].equals(Manifest.permission.READ_PHONE_STATE) && grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    // READ_PHONE_STATE is optional, go on without it
                    sLogger.d("request permission READ_PHONE_STATE fail, continue");
                } else if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    sLogger.e("request permission fail, finish app");
                    finish();
                    return;
                }
            }
        }

        sLogger.d("request permission success");
        // Reached only when every permission except possibly READ_PHONE_STATE was granted.
        init();
    }

    private void checkPermission() {
        // If everything is already granted, init runs now; otherwise it runs later from
        // onRequestPermissionsResult.
        if (FrameworksSystemUtils.checkPermissions(PERMISSIONS)) {
            sLogger.d("check permission success when init");
            init();
        } else {
            sLogger.d("check permission fail when init, request permission");
            ActivityCompat.requestPermissions(this, PERMISSIONS, PERMISSIONS_REQUEST_CODE);
        }
    }

    private void initView() {
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.setWebChromeClient(new WebChromeClient());
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // For downloaded pages, handleUpdateWebViewAction may decide the result. A null
                // result falls through the missing break into the local handling below.
                switch (getSplashType()) {
                    case UPDATE_WITH_SERIAL:
                    case UPDATE_WITHOUT_SERIAL:
                        Boolean canLoadWithSysBrowser = handleUpdateWebViewAction(view, url);
                        if (canLoadWithSysBrowser != null) {
                            return canLoadWithSysBrowser;
                        }
                    case NO_UPDATE_WITH_SERIAL:
                    case NO_UPDATE_WITHOUT_SERIAL:
                    default:
                        handleLocalWebViewAction(url);
                        // The default WebViewClient returns false here, so the WebView itself
                        // loads the tapped url.
                        return super.shouldOverrideUrlLoading(view, url);
                }
            }

            // Showing the header bar and cancelling the timer keeps the user on the tapped page;
            // only a back press then moves on.
            private void handleLocalWebViewAction(String url) {
                One2UmengAnalytics.countClickLaunch(url, "html");
                mHeaderBar.setVisibility(View.VISIBLE);
                mHandler.removeMessages(mStartActivityMessage.what);
            }

            @Nullable
            private Boolean handleUpdateWebViewAction(WebView view, String url) {
                One2UmengAnalytics.countClickLaunch(url, One2Application.getInstance().mLocaleSplashResultData.handle_type);
                if (TextUtils.isEmpty(One2Application.getInstance().mLocaleSplashResultData.handle_type)) {
                    mHeaderBar.setVisibility(View.VISIBLE);
                    mHandler.removeMessages(mStartActivityMessage.what);
                    return super.shouldOverrideUrlLoading(view, url);
                }

                switch (One2Application.getInstance().mLocaleSplashResultData.handle_type) {
                    case "browser_open":
                        mIsNeedOpenBrowser = true;
                        mHandler.removeMessages(mStartActivityMessage.what);
                        // Replaces the timed message with an immediate one whose obj is the tapped
                        // url. Returning true keeps the WebView from loading it.
                        mStartActivityMessage = Message.obtain(mHandler, SplashHandler.START_MAIN_ACTIVITY, url);
                        mHandler.sendMessage(mStartActivityMessage);
                        return true;
                    case "html":
                        mHeaderBar.setVisibility(View.VISIBLE);
                        mHandler.removeMessages(mStartActivityMessage.what);
                        return super.shouldOverrideUrlLoading(view, url);
                }
                return null;
            }
        });
    }

    private void init() {
        // The log file is configured first so the remaining init steps can write to it.
        Log.configure(true, true, Environment.getExternalStorageDirectory() + FrameworksAppConstants.Constants.DIR_MAIN_CRASHLOG_INSTALOG + "insta.log", true);

        // A missing key reads as true, so a fresh install runs the hook once and the flag is then
        // cleared.
        if (SharedPreferenceUtils.getBoolean("app_is_first_time_install", true)) {
            onFirstTimeInstall();
            SharedPreferenceUtils.setBoolean("app_is_first_time_install", false);
        }

        // A missing key reads as -1, so the first run also counts as an upgrade. For example,
        // stored 41 with current 42 records 42 and calls onAppUpgrade; equal codes skip it.
        int lastUseVersionCode = SharedPreferenceUtils.getInt("app_version_on_last_use", -1);
        int currentVersionCode = FrameworksSystemUtils.getAppVersionCode();
        if (lastUseVersionCode < currentVersionCode) {
            SharedPreferenceUtils.setInt("app_version_on_last_use", currentVersionCode);
            onAppUpgrade();
        }
        onAppStart();

        One2SystemUtils.initToken();

        // Downloaded pages come from the app's splash data folder, and
        // mUpdateSplashWithCameraSerial, not the splash type, picks the with-serial or
        // without-serial folder. The default case loads nothing, but the timer below still runs.
        switch (getSplashType()) {
            case UPDATE_WITH_SERIAL:
            case UPDATE_WITHOUT_SERIAL:
                mWebView.loadUrl(getUpdateSplashUrl(One2Application.getInstance().mUpdateSplashWithCameraSerial));
                break;
            case NO_UPDATE_WITH_SERIAL:
                mWebView.loadUrl(SPLASH_DEFAULT_URL);
                break;
            case NO_UPDATE_WITHOUT_SERIAL:
                mWebView.loadUrl(getLocalSplashWithoutSerialUrl());
                break;
            default:
                break;
        }
        // Built after the page load; unless a tap or back press replaces it, the next screen opens
        // after SPLASH_DURATION.
        mStartActivityMessage = getStartActivityMessage();
        mHandler.sendMessageDelayed(mStartActivityMessage, SPLASH_DURATION);
    }

    protected void onFirstTimeInstall() {
    }

    private void onAppUpgrade() {
    }

    private void onAppStart() {
        // With a camera on the adapter, the camera is set up for that connection and opened. If
        // the phone is also on the camera's Wi-Fi access point, Wi-Fi is disconnected.
        if (One2CameraDetector.isConnectCameraWithAdapter()) {
            One2Camera.getInstance().init(One2Camera.ConnectMethod.ADAPTER);
            One2Camera.getInstance().openCamera();
            if (One2CameraDetector.isConnectCameraWithWifiAP()) {
                WifiManager wifiMgr = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                wifiMgr.disconnect();
            }
        }

        // This timeout is passed only to UploadCameraInfoTask.
        long timeout = 3000L;
        ArrayList<AppLaunchTask> tasks = new ArrayList<>();
        tasks.add(new UploadCameraInfoTask(timeout));
        tasks.add(new AppLaunchCollectUserDataTask());

        // The tasks run one after another in list order, each through run() on this thread.
        for (AppLaunchTask task : tasks) {
            task.run();
        }

        One2Application.getInstance().getIp();
        One2Application.getInstance().getLocation();
        One2Application.getInstance().updateSplash();
        One2Application.getInstance().updateWebPages();
        One2Application.getInstance().checkAppUpdate();
        One2Application.getInstance().checkFirmwareUpdate();
        One2Application.getInstance().updateTranslation();
        FileManager.getInstance().refreshOneWorkList(null);
        SampleManager.getInstance().refreshSamples(null);
        ApiFactory.getInstance().getAccountApi().login();

        // Any IOException is only printed, so startup continues without the marker file.
        createNoMediaFileIfNeed();

        // Each outcome of the Weibo token refresh is only logged; startup does not wait on it or
        // change its course.
        ApiFactory.getInstance().getThirdPlatformApi().updateToken(this, IThirdPlatformApi.Platform.WEIBO, new IThirdPlatformApi.IUpdateTokenResultListener() {
            @Override
            public void onSuccess() {
                sLogger.d("update weibo token success");
            }

            @Override
            public void onFail(int errorCode, int subErrorCode, String errorMsg) {
                sLogger.e("update weibo token fail, errorCode: " + errorCode + ", subErrorCode: " + subErrorCode + ", errorMsg: " + errorMsg);
            }

            @Override
            public void onCancel() {
                sLogger.d("update weibo token cancel");
            }
        });
        One2Application.getInstance().checkBleFirmwareVersion();

        // refresh mainland info
        ApiFactory.getInstance().getAccountApi().refreshMainlandInfo();

        // activate camera
        One2Application.getInstance().activateCamera();

        // upload community message usage statics
        ApiFactory.getInstance().getCommunityApi().uploadCommunityUsageRecords();

        // upload share usage statics
        ApiFactory.getInstance().getShareApi().uploadShareUsageStaticsRecords();
    }

    /**
     * Called both in init and on every link tap, so it rereads the current state each time. With a
     * stored serial, splash data alone gives UPDATE_WITH_SERIAL. Without a serial, the data must
     * also match the stored locality: country "DE" with stored "DE" gives UPDATE_WITHOUT_SERIAL,
     * and stored "FR" gives NO_UPDATE_WITHOUT_SERIAL.
     */
    private SplashType getSplashType() {
        String cameraLastConnectedSerial = One2CameraUtils.getCameraLastConnectedSerial();
        if (!TextUtils.isEmpty(cameraLastConnectedSerial)) {
            if (One2Application.getInstance().mLocaleSplashResultData != null) {
                return SplashType.UPDATE_WITH_SERIAL;
            } else {
                return SplashType.NO_UPDATE_WITH_SERIAL;
            }
        } else {
            String currentLocality = FrameworksApplication.getInstance().mCountry;
            if (One2Application.getInstance().mLocaleSplashResultData != null && isSameLocality(currentLocality)) {
                return SplashType.UPDATE_WITHOUT_SERIAL;
            } else {
                return SplashType.NO_UPDATE_WITHOUT_SERIAL;
            }
        }
    }

    /**
     * An empty country maps to "default". Otherwise the lowercase code is looked up in the list:
     * "FR" becomes "fr" and is found, while "BR" becomes "br", is missing, and falls back to
     * "default".
     */
    private String getLocalSplashWithoutSerialUrl() {
        if (TextUtils.isEmpty(FrameworksApplication.getInstance().mCountry)) {
            return String.format(SPLASH_DEFAULT_URL_WITHOUT_SERIAL, SPLASH_WITHOUT_SERIAL_LOCALITY_ABBR_DEFAULT);
        }

        String currentLocalityAbbr = FrameworksApplication.getInstance().mCountry.toLowerCase();
        boolean isValid = false;
        for (int i = 0; i < SPLASH_WITHOUT_SERIAL_LOCALITY_ABBR_ARRAY.length; i++) {
            if (currentLocalityAbbr.equals(SPLASH_WITHOUT_SERIAL_LOCALITY_ABBR_ARRAY[i])) {
                isValid = true;
            }
        }

        String locality = isValid ? currentLocalityAbbr : SPLASH_WITHOUT_SERIAL_LOCALITY_ABBR_DEFAULT;
        return String.format(SPLASH_DEFAULT_URL_WITHOUT_SERIAL, locality);
    }

    private boolean isSameLocality(String currentLocality) {
        // An exact, case-sensitive match against the stored "local_locality"; an empty or null
        // current locality never matches.
        return !TextUtils.isEmpty(currentLocality) && currentLocality.equals(SharedPreferenceUtils.getString("local_locality", ""));
    }

    private String getUpdateSplashUrl(boolean cameraHasSerial) {
        return "file:///" + One2PathUtils.getDirMainAppSplashDataPath(cameraHasSerial) + "splash/index.html";
    }

    private Message getStartActivityMessage() {
        // A target Uri in the launching intent takes priority and gives START_TARGET_ACTIVITY
        // carrying that Uri. Otherwise START_MAIN_ACTIVITY is built with no obj.
        if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().getParcelable(KEY_TARGET_URL) != null) {
            return Message.obtain(mHandler, SplashHandler.START_TARGET_ACTIVITY, getIntent().getExtras().getParcelable(KEY_TARGET_URL));
        }
        return Message.obtain(mHandler, SplashHandler.START_MAIN_ACTIVITY);
    }

    public boolean isNeedOpenBrowser() {
        return mIsNeedOpenBrowser;
    }

    private void createNoMediaFileIfNeed() {
        // Creates the marker file only if it is absent; a failure is printed and ignored.
        File file = new File(One2PathUtils.getNoMediaFilePath());
        if (!file.exists()) {
            try {
                //noinspection ResultOfMethodCallIgnored
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A static class with a weak reference, so a queued message does not keep a destroyed activity
     * alive. handleMessage returns early once the activity has been collected.
     */
    private static class SplashHandler extends Handler {

        /**
         * These what codes are also the keys removeMessages uses to cancel the queued start
         * message.
         */
        private static final int START_MAIN_ACTIVITY = 0;
        private static final int START_TARGET_ACTIVITY = 1;

        private WeakReference<SplashActivity> mWeakSplashActivity;

        SplashHandler(SplashActivity activity) {
            mWeakSplashActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            SplashActivity splashActivity = mWeakSplashActivity.get();
            if (splashActivity == null) {
                return;
            }

            switch (msg.what) {
                case START_MAIN_ACTIVITY: {
                    String url = null;
                    // The url is forwarded only after a "browser_open" tap. The tab and
                    // start-activity extras come from the launching intent and may be null.
                    if (splashActivity.isNeedOpenBrowser()) {
                        url = (String) msg.obj;
                    }
                    MainActivity.launch(splashActivity,
                            (MainActivity.TabType) splashActivity.getIntent().getSerializableExtra("main_activity_switch_to_tab"),
                            (MainActivity.StartActivity) splashActivity.getIntent().getSerializableExtra("main_activity_start_activity"), url);
                    // Finishing removes the splash from the back stack, so back from the next
                    // screen does not return here.
                    splashActivity.finish();
                    break;
                }
                case START_TARGET_ACTIVITY: {
                    // target uri parse by SchemeLauncher, fall back to the community tab
                    boolean isLaunched = new SchemeLauncher().launch(splashActivity, (Uri) msg.obj);
                    if (!isLaunched) {
                        MainActivity.launch(splashActivity,
                                MainActivity.TabType.COMMUNITY,
                                (MainActivity.StartActivity) splashActivity.getIntent().getSerializableExtra("main_activity_start_activity"), null);
                    }
                    // Finishes the splash whether SchemeLauncher handled the Uri or the
                    // community-tab fallback was used.
                    splashActivity.finish();
                    break;
                }
                default:
                    break;
            }
        }
    }
}
