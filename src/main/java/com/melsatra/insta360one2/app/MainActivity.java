/*
 * Hosts the app's main screen: a bottom bar of four tabs and a capture button, where each tab
 * shows one fragment inside a single container. Callers start it through launch, which puts a
 * target tab, an activity to open, a URL, and an album location and type into intent extras.
 * onCreateByFrameworks and onNewIntent read these through four IfNeeded helpers, and three of them
 * null out their extra after reading it so the same request is not acted on twice. displayFragment
 * is the only place that swaps fragments, and it keeps mCurrentFragment and the tab selection in
 * step. Tab red dots and the upgrade and migration dialogs are refreshed from lifecycle calls, API
 * callbacks and EventBus events delivered on the main thread.
 */
package com.melsatra.insta360one2.app;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.melsatra.insta360.account.model.LoginUser;
import com.melsatra.insta360.album.IAlbumApi;
import com.melsatra.insta360.album.IAlbumDependency;
import com.melsatra.insta360.album.mvp.view.AlbumFragment;
import com.melsatra.insta360.community.ICommunityApi;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.ui.base.FrameworksFragment;
import com.melsatra.insta360.frameworks.ui.view.toast.InstaToast;
import com.melsatra.insta360.frameworks.ui.widget.MainTabItem;
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils;
import com.melsatra.insta360.frameworks.util.SharedPreferenceUtils;
import com.melsatra.insta360one2.R;
import com.melsatra.insta360one2.analytics.One2UmengAnalytics;
import com.melsatra.insta360one2.camera.One2Camera;
import com.melsatra.insta360one2.camera.One2CameraDetector;
import com.melsatra.insta360one2.camera.request.data.FirmwareUpgradeResultData;
import com.melsatra.insta360one2.camera.ui.CaptureActivity;
import com.melsatra.insta360one2.camera.ui.FirmwareUpgradeDialog;
import com.melsatra.insta360one2.event.CameraStatusChangeEvent;
import com.melsatra.insta360one2.event.One2CheckDialogEvent;
import com.melsatra.insta360one2.event.SettingUpdateEvent;
import com.melsatra.insta360one2.model.work.FileManager;
import com.melsatra.insta360one2.request.data.AppUpgradeResultData;
import com.melsatra.insta360one2.setting.SettingFragment;
import com.melsatra.insta360one2.utils.AppVersionUtils;
import com.melsatra.insta360one2.utils.BleRemoteFirmwareVersionUtils;
import com.melsatra.insta360one2.utils.DialogUtils;
import com.melsatra.insta360one2.utils.FirmwareVersionUtils;
import com.melsatra.insta360one2.utils.One2AppConstants;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends FrameworksActivity implements View.OnClickListener {

    /**
     * Intent extra keys written by launch and read back by the IfNeeded helpers. The helpers
     * consume them from getIntent(), so they also work for intents delivered through onNewIntent.
     */
    public final static String MAIN_ACTIVITY_SWITCH_TO_TAB = "main_activity_switch_to_tab";
    public final static String MAIN_ACTIVITY_START_ACTIVITY = "main_activity_start_activity";
    public final static String MAIN_ACTIVITY_BROWSER_OPEN_URL = "main_activity_browser_open_url";
    public final static String MAIN_ACTIVITY_ALBUM_LOCATION = "main_activity_album_location";
    public final static String MAIN_ACTIVITY_ALBUM_TYPE = "main_activity_album_type";

    /**
     * Window in milliseconds within which a second Back press closes the activity.
     */
    private final static long DOUBLE_PRESS_BACK_INTERVAL = 3000;

    /**
     * Selection bounds passed to the album fragment. Note that createAlbumFragment passes the
     * maximum before the minimum.
     */
    private static final int SHARE_ALBUM_ITEM_MIN = 2;
    private static final int SHARE_ALBUM_ITEM_MAX = 9;

    private static final Logger sLogger = Logger.getLogger(MainActivity.class);

    /**
     * Tab to open on launch. Each value maps to one fragment field in switchToTabIfNeeded, and
     * CREATIVE is backed by the tutorial API's fragment.
     */
    public enum TabType {
        COMMUNITY,
        ALBUM,
        CREATIVE,
        SETTING,
    }

    public enum StartActivity {
        CAPTURE,
    }

    /**
     * mAlbumFragment is created lazily on first use. The other three tab fragments are created in
     * initView.
     */
    private FrameworksFragment mAlbumFragment;
    private FrameworksFragment mSettingFragment;
    private FrameworksFragment mCommunityFragment;
    private FrameworksFragment mCreativeFragment;

    /**
     * Fragment currently shown in the container, or null before the first displayFragment call.
     * Tab selection, Back handling and result forwarding all compare against it by identity.
     */
    private FrameworksFragment mCurrentFragment;

    /**
     * Zero until the first Back press. Because the clock is far past 3000 ms, that first press
     * always shows the exit toast.
     */
    private long mLastPressBackTime;

    private MainTabItem mExploreItem;
    private MainTabItem mAlbumItem;
    private MainTabItem mCreativeItem;
    private MainTabItem mSettingItem;
    private ImageView mCaptureBtn;
    private View mCaptureBackground;
    /**
     * Makes onWindowFocusChanged run its one-time work only on the first gained focus.
     */
    private boolean mIsInit = false;

    /**
     * Same as the full launch, with the album defaulting to PHONE and PHOTO.
     */
    public static void launch(Context context, TabType tabType, StartActivity startActivity, String url) {
        launch(context, tabType, startActivity, url, IAlbumDependency.AlbumLocation.PHONE, IAlbumDependency.AlbumType.PHOTO);
    }

    /**
     * Every extra is written even when null. The readers treat a null tab, activity or empty URL
     * as "nothing to do".
     */
    public static void launch(Context context, TabType tabType, StartActivity startActivity, String url,
                              IAlbumDependency.AlbumLocation albumLocation, IAlbumDependency.AlbumType albumType) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra(MAIN_ACTIVITY_SWITCH_TO_TAB, tabType);
        intent.putExtra(MAIN_ACTIVITY_START_ACTIVITY, startActivity);
        intent.putExtra(MAIN_ACTIVITY_BROWSER_OPEN_URL, url);
        intent.putExtra(MAIN_ACTIVITY_ALBUM_LOCATION, albumLocation);
        intent.putExtra(MAIN_ACTIVITY_ALBUM_TYPE, albumType);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Clearing the bundle before super.onCreate leaves the base class with no saved state to
        // restore, so the tab fragments are always rebuilt fresh by initView.
        if (savedInstanceState != null) {
            savedInstanceState.clear();
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onCreateByFrameworks(Bundle savedInstanceState) {
        super.onCreateByFrameworks(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Order matters here. initView must create the fragments before switchToTabIfNeeded can
        // show one. switchToTabIfNeeded must run before updateAlbumLocationAndTypeIfNeeded nulls
        // the album extras, or a lazily created album fragment would lose the requested location
        // and type.
        findViewByIds();
        initView();
        switchToTabIfNeeded();
        startActivityIfNeeded();
        openBrowserIfNeeded();
        updateAlbumLocationAndTypeIfNeeded();

        // The adapter and P2P checks are independent, so each detected connection method calls
        // init and openCamera on the shared camera instance.
        if (One2CameraDetector.isConnectCameraWithAdapter()) {
            One2Camera.getInstance().init(One2Camera.ConnectMethod.ADAPTER);
            One2Camera.getInstance().openCamera();

            // When the adapter path is used and the camera is also joined as a Wi-Fi access point,
            // the phone's Wi-Fi connection is dropped.
            if (One2CameraDetector.isConnectCameraWithWifiAP()) {
                ((WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE)).disconnect();
            }
        }

        if (One2CameraDetector.isConnectCameraWithWifiP2p()) {
            One2Camera.getInstance().init(One2Camera.ConnectMethod.WIFI_P2P);
            One2Camera.getInstance().openCamera();
        }

        ApiFactory.getInstance().getTutorialApi().checkNew();

        // One-shot flag set elsewhere on the application object. It is cleared before showing the
        // dialog so later recreations do not show it again.
        if (One2Application.getInstance().mIsNeedShowActivateSuccessDialog) {
            One2Application.getInstance().mIsNeedShowActivateSuccessDialog = false;
            DialogUtils.showCameraCheckActivationFakeSuccessDialog(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so pending firmware or app upgrade prompts reappear whenever the
        // screen returns to the foreground.
        checkDialog();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent must come first, because every helper below reads getIntent() rather than the
        // intent parameter.
        setIntent(intent);
        switchToTabIfNeeded();
        startActivityIfNeeded();
        openBrowserIfNeeded();
        updateAlbumLocationAndTypeIfNeeded();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (!mIsInit && hasFocus) {
            mIsInit = true;
            // Shows the USB toast once, on first focus, if the camera was plugged in while the
            // splash screen was up, and then clears that flag.
            if (One2Application.getInstance().mIsCameraPluginWhenSplash) {
                One2Application.getInstance().mIsCameraPluginWhenSplash = false;
                showToast(new InstaToast().setInfoText(R.string.usb_connect));
            }
        }
    }

    /**
     * Missing extras fall back to PHONE and PHOTO. The allowed types are fixed to photo, video and
     * bullet time. The full-screen callback lets the album hide and show the bottom bar.
     */
    public FrameworksFragment createAlbumFragment() {
        IAlbumDependency.AlbumLocation albumLocation = (IAlbumDependency.AlbumLocation) getIntent().getSerializableExtra(MAIN_ACTIVITY_ALBUM_LOCATION);
        IAlbumDependency.AlbumType albumType = (IAlbumDependency.AlbumType) getIntent().getSerializableExtra(MAIN_ACTIVITY_ALBUM_TYPE);
        List<IAlbumDependency.AlbumType> albumTypes = new ArrayList<>();
        albumTypes.add(IAlbumDependency.AlbumType.PHOTO);
        albumTypes.add(IAlbumDependency.AlbumType.VIDEO);
        albumTypes.add(IAlbumDependency.AlbumType.BULLET_TIME);
        return ApiFactory.getInstance().getAlbumApi().getAlbumFragment(
                albumLocation == null ? IAlbumDependency.AlbumLocation.PHONE : albumLocation,
                albumType == null ? IAlbumDependency.AlbumType.PHOTO : albumType,
                SHARE_ALBUM_ITEM_MAX,
                SHARE_ALBUM_ITEM_MIN,
                albumTypes, mAlbumPageFullScreenCallback);
    }

    private void switchToTabIfNeeded() {
        // This extra is never cleared. An onNewIntent without it therefore reads null and leaves
        // the current tab as is.
        final TabType tabType = (TabType) getIntent().getSerializableExtra(MAIN_ACTIVITY_SWITCH_TO_TAB);
        if (tabType != null) {
            switch (tabType) {
                case COMMUNITY:
                    displayFragment(mCommunityFragment);
                    break;
                case ALBUM:
                    if (mAlbumFragment == null) {
                        mAlbumFragment = createAlbumFragment();
                    }
                    displayFragment(mAlbumFragment);
                    break;
                case CREATIVE:
                    displayFragment(mCreativeFragment);
                    break;
                case SETTING:
                    displayFragment(mSettingFragment);
                    break;
            }
        }
    }

    private void startActivityIfNeeded() {
        // Opens the requested activity only when the camera check error code is 0 or -14033.
        // Otherwise it returns without clearing the extra, so the request remains in the current
        // intent.
        if (One2Camera.getInstance().getCameraCheckErrorCode() != 0 &&
                One2Camera.getInstance().getCameraCheckErrorCode() != -14033) {
            return;
        }
        final StartActivity startActivity = (StartActivity) getIntent().getSerializableExtra(MAIN_ACTIVITY_START_ACTIVITY);
        if (startActivity != null) {
            switch (startActivity) {
                case CAPTURE:
                    CaptureActivity.launch(this, CaptureActivity.CaptureMode.CAPTURE);
                    break;
            }
            // Consumed once, so a later call with the same intent does not launch the capture
            // screen again.
            getIntent().putExtra(MAIN_ACTIVITY_START_ACTIVITY, (Serializable) null);
        }
    }

    private void openBrowserIfNeeded() {
        final String url = getIntent().getStringExtra(MAIN_ACTIVITY_BROWSER_OPEN_URL);
        if (!TextUtils.isEmpty(url)) {
            FrameworksSystemUtils.openBrowser(this, false, url);
        }
        // Cleared whether or not a URL was present, so the browser opens at most once per
        // delivered intent.
        getIntent().putExtra(MAIN_ACTIVITY_BROWSER_OPEN_URL, (Serializable) null);
    }

    private void updateAlbumLocationAndTypeIfNeeded() {
        final IAlbumDependency.AlbumLocation albumLocation = (IAlbumDependency.AlbumLocation) getIntent().getSerializableExtra(MAIN_ACTIVITY_ALBUM_LOCATION);
        // The values are passed through even when null. The extras are then cleared, so
        // createAlbumFragment called later sees null and uses its defaults.
        ApiFactory.getInstance().getAlbumApi().updateAlbumLocation(albumLocation);
        final IAlbumDependency.AlbumType albumType = (IAlbumDependency.AlbumType) getIntent().getSerializableExtra(MAIN_ACTIVITY_ALBUM_TYPE);
        ApiFactory.getInstance().getAlbumApi().updateAlbumType(albumType);
        getIntent().putExtra(MAIN_ACTIVITY_ALBUM_TYPE, (Serializable) null);
        getIntent().putExtra(MAIN_ACTIVITY_ALBUM_LOCATION, (Serializable) null);
    }

    @Override
    public void onBackPressed() {
        // In the album, Back first gets a chance to leave selection mode. If the album reports it
        // handled the press, the exit timer is not touched.
        if (mCurrentFragment instanceof AlbumFragment) {
            if (((AlbumFragment) mCurrentFragment).isBackCancelSelectMode()) {
                return;
            }
        }
        // Trace: the first press at t=10000 with last=0 gives 10000 > 3000, so the time is
        // recorded and the toast shown. A second press at t=12000 gives 2000 <= 3000, so the
        // activity finishes.
        if (System.currentTimeMillis() - mLastPressBackTime > DOUBLE_PRESS_BACK_INTERVAL) {// double press "Back" to exit the program
            mLastPressBackTime = System.currentTimeMillis();
            showToast(new InstaToast().setInfoText(R.string.exit_app).setType(InstaToast.Type.Warn));
        } else {
            finish();
        }
    }

    @Override
    public void onClick(View view) {
        // Only the capture button registers this activity as its listener. Tab views use
        // mTabClickListener instead.
        if (view == null) {
            sLogger.e("onclick Error : view is null");
            return;
        }

        switch (view.getId()) {
            case R.id.main_capture:
                onCaptureClick();
                break;
        }
    }

    @Override
    protected void onDestroyByFrameworks() {
        super.onDestroyByFrameworks();
        // Undoes the two registrations made in initView, so the APIs stop calling back into this
        // finished activity.
        ApiFactory.getInstance().getTutorialApi().setNotificationListener(null);
        ApiFactory.getInstance().getCommunityApi().unRegisterNotificationCountCallback(mNotificationCountCallback);

    }

    private void findViewByIds() {
        mExploreItem = (MainTabItem) findViewById(R.id.main_tab_explore);
        mAlbumItem = (MainTabItem) findViewById(R.id.main_tab_album);
        mCreativeItem = (MainTabItem) findViewById(R.id.main_tab_creative);
        mSettingItem = (MainTabItem) findViewById(R.id.main_tab_setting);
        mCaptureBtn = (ImageView) findViewById(R.id.main_capture);
        mCaptureBackground = findViewById(R.id.capture_background);
    }

    /**
     * Sets the labels and listeners, marks Explore as selected, creates the community, setting and
     * creative fragments, and hooks up the red-dot notifications. It ends by showing the community
     * tab, which sets mCurrentFragment for the first time.
     */
    private void initView() {
        mExploreItem.setText(FrameworksStringUtils.getInstance().getString(R.string.main_tab_explore));
        mAlbumItem.setText(FrameworksStringUtils.getInstance().getString(R.string.main_tab_abnum));
        mCreativeItem.setText(FrameworksStringUtils.getInstance().getString(R.string.main_tab_creative));
        mSettingItem.setText(FrameworksStringUtils.getInstance().getString(R.string.main_tab_setting));

        mExploreItem.setOnClickListener(mTabClickListener);
        mAlbumItem.setOnClickListener(mTabClickListener);
        mCreativeItem.setOnClickListener(mTabClickListener);
        mSettingItem.setOnClickListener(mTabClickListener);
        mCaptureBtn.setOnClickListener(this);

        mExploreItem.setSelect(true);

        mCommunityFragment = ApiFactory.getInstance().getCommunityApi().getCommunityFragment();
        mSettingFragment = new SettingFragment();
        mCreativeFragment = ApiFactory.getInstance().getTutorialApi().getFragment();
        // The tutorial API reports whether new content exists. true shows the creative tab's dot
        // and false hides it.
        ApiFactory.getInstance().getTutorialApi().setNotificationListener(hasNew -> mCreativeItem.setRedDotVisibility(hasNew ? View.VISIBLE : View.GONE));
        ApiFactory.getInstance().getCommunityApi().registerNotificationCountCallback(mNotificationCountCallback);

        updateSettingRedDot();
        displayFragment(mCommunityFragment);
    }

    private View.OnClickListener mTabClickListener = view -> onTabClicked(view);

    private void onTabClicked(View view) {
        switch (view.getId()) {
            case R.id.main_tab_explore:
                // Tapping the already active Explore tab scrolls the community feed to the top and
                // refreshes it, instead of switching tabs.
                if (mCurrentFragment != mCommunityFragment) {
                    displayFragment(mCommunityFragment);
                } else {
                    ApiFactory.getInstance().getCommunityApi().communityFragmentScrollToTopAndRefresh();
                }
                break;
            case R.id.main_tab_album:
                // The album entry is counted on every tap, even when the album is already shown
                // and displayFragment returns early.
                if (mAlbumFragment == null) {
                    mAlbumFragment = createAlbumFragment();
                }
                displayFragment(mAlbumFragment);
                ApiFactory.getInstance().getAlbumApi().countAlbumPageEnter();
                break;
            case R.id.main_tab_creative:
                // Tapping the active creative tab refreshes the current tutorial.
                if (mCurrentFragment != mCreativeFragment) {
                    displayFragment(mCreativeFragment);
                } else {
                    ApiFactory.getInstance().getTutorialApi().refreshCurrentTutorial();
                }
                break;
            case R.id.main_tab_setting:
                // The settings UI is refreshed on each tap, and the cast relies on
                // mSettingFragment always being the SettingFragment created in initView.
                displayFragment(mSettingFragment);
                ((SettingFragment) mSettingFragment).updateUI();
                One2UmengAnalytics.countSettingPageEnter();
                break;
        }
    }

    private void displayFragment(FrameworksFragment targetFragment) {
        // A null target, such as a tab API returning no fragment, or the already current fragment,
        // leaves the screen unchanged.
        if (targetFragment == null) {
            return;
        }
        if (mCurrentFragment != null && targetFragment == mCurrentFragment) {
            return;
        }

        // Fragments are hidden and shown rather than replaced, so each tab keeps its state. Only
        // the first add of a fragment goes onto the back stack.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (mCurrentFragment != null) {
            transaction.hide(mCurrentFragment);
        }
        if (!targetFragment.isAdded()) {
            transaction.add(R.id.main_fragment_container, targetFragment);
            transaction.addToBackStack(null);
        } else {
            transaction.show(targetFragment);
        }
        transaction.commit();
        mCurrentFragment = targetFragment;
        updateTabUIState();
        // Each switch to the album may show the migration prompt. tryShowMigrationDialog decides
        // whether it is needed.
        if (mCurrentFragment == mAlbumFragment) {
            tryShowMigrationDialog();
        }
    }

    private void updateTabUIState() {
        mExploreItem.setSelect(mCurrentFragment == mCommunityFragment);
        mAlbumItem.setSelect(mCurrentFragment == mAlbumFragment);
        mCreativeItem.setSelect(mCurrentFragment == mCreativeFragment);
        mSettingItem.setSelect(mCurrentFragment == mSettingFragment);
    }

    private void onCaptureClick() {
        CaptureActivity.launch(this, CaptureActivity.CaptureMode.CAPTURE);
    }

    /**
     * Fired by the album page when it goes full screen or leaves it. The whole bottom bar is
     * hidden or restored with it.
     */
    private IAlbumApi.AlbumPageFullScreenCallback mAlbumPageFullScreenCallback = new IAlbumApi.AlbumPageFullScreenCallback() {
        @Override
        public void enterFullScreen() {
            hideBottomBar();
        }

        @Override
        public void leaveFullScreen() {
            showBottomBar();
        }
    };

    private void hideBottomBar() {
        mCaptureBtn.setVisibility(View.GONE);
        mCaptureBackground.setVisibility(View.GONE);
        mExploreItem.setVisibility(View.GONE);
        mAlbumItem.setVisibility(View.GONE);
        mCreativeItem.setVisibility(View.GONE);
        mSettingItem.setVisibility(View.GONE);
    }

    private void showBottomBar() {
        mCaptureBtn.setVisibility(View.VISIBLE);
        mCaptureBackground.setVisibility(View.VISIBLE);
        mExploreItem.setVisibility(View.VISIBLE);
        mAlbumItem.setVisibility(View.VISIBLE);
        mCreativeItem.setVisibility(View.VISIBLE);
        mSettingItem.setVisibility(View.VISIBLE);
    }

    /**
     * Called by the community API when its notification count changes.
     */
    private ICommunityApi.IOnNotificationCountCallback mNotificationCountCallback = () -> updateCommunityRedDot();

    private void updateCommunityRedDot() {
        LoginUser loginUser = LoginUser.getInstance();
        if (loginUser == null) {
            mExploreItem.setRedDotVisibility(View.GONE);
        } else if (mExploreItem != null) {
            // The dot shows the sum of community notifications and unread messages. For example, 3
            // + 0 = 3 makes it visible, and 0 + 0 hides it.
            int totalUnRead = ApiFactory.getInstance().getCommunityApi().getUnReadNotificationCount() +
                    ApiFactory.getInstance().getMessageApi().getTotalUnReadCount();
            mExploreItem.setRedDotVisibility(totalUnRead == 0 ? View.GONE : View.VISIBLE);
        }
    }

    private void updateSettingRedDot() {
        // The setting dot is hidden only when all four hold: no app upgrade notice, no firmware
        // upgrade notice, no newer remote firmware, and the "click_migration" preference set to
        // true. Since that preference defaults to false, the dot shows until it is set.
        boolean hideSettingRedDot = !AppVersionUtils.isNeedAppNormalUpgradeNotify()
                && !FirmwareVersionUtils.isNeedFirmwareNormalUpgradeNotify()
                && !BleRemoteFirmwareVersionUtils.hasLaterFirmwareVersion()
                && SharedPreferenceUtils.getBoolean("click_migration", false);

        mSettingItem.setRedDotVisibility(hideSettingRedDot ? View.GONE : View.VISIBLE);
    }

    public void checkDialog() {
        // Firmware takes priority. When its dialog is shown, the app upgrade dialog is not
        // considered in the same pass.
        if (checkFirmwareUpgradeDialog()) {
            return;
        }
        AppUpgradeResultData appUpgradeResultData = One2Application.getInstance().mAppUpgradeResultData;
        // Thanks to short-circuit evaluation, the result data is read only after a later version
        // exists and notification is wanted. The dialog then shows if the upgrade is forced, or if
        // it is important and its version name differs, ignoring case, from the one the user chose
        // not to be prompted about.
        if (AppVersionUtils.hasLaterAppVersion() && One2Application.getInstance().mIsAppUpgradeNeedNotify
                && (appUpgradeResultData.forced || (appUpgradeResultData.important_tag &&
                !SharedPreferenceUtils.getString("app_upgrade_not_prompt_version_name", "")
                        .equalsIgnoreCase(appUpgradeResultData.versionName)))) {
            DialogUtils.showAppUpgradeDialog(this);
        }
    }

    /**
     * Logs the stored firmware result for diagnostics. The decision itself rests only on
     * FirmwareVersionUtils, and the return value tells checkDialog whether a dialog was shown.
     */
    private boolean checkFirmwareUpgradeDialog() {
        FirmwareUpgradeResultData firmwareUpgradeResultData = One2Application.getInstance().mFirmwareUpgradeResultData;
        if (firmwareUpgradeResultData == null) {
            sLogger.d("firmware upgrade firmwareUpgradeResultData is null");
        } else {
            sLogger.d("firmware upgrade firmwareUpgradeResultData: " + firmwareUpgradeResultData.toString());
        }
        if (FirmwareVersionUtils.isNeedShowFirmwareDialog()) {
            DialogUtils.showFirmwareUpgradeDialog(this, FirmwareUpgradeDialog.FIRMWARE_UPDATE_DIALOG_FROM_BACKGROUND);
            return true;
        } else {
            return false;
        }
    }

    private void tryShowMigrationDialog() {
        // The preference defaults to true, so the prompt appears whenever local works exist until
        // that preference is set to false.
        boolean needMigretion = SharedPreferenceUtils.getBoolean("app_show_migration_dialog", true) &&
                FileManager.getInstance().getAllLocalWorkList().size() != 0;
        if (needMigretion) {
            DialogUtils.showMigrationDialog(this, true);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Permission results are forwarded only while the settings fragment is the one shown.
        if (mCurrentFragment instanceof SettingFragment) {
            mCurrentFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Lets other parts of the app re-run the same dialog checks that onResume performs.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOne2CheckDialogEvent(One2CheckDialogEvent event) {
        checkDialog();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mCurrentFragment instanceof AlbumFragment) {
            mCurrentFragment.onActivityResult(requestCode, resultCode, data);
        }
        // The setting dot is refreshed before forwarding, because an activity started from
        // settings may have changed what the dot depends on.
        if (mCurrentFragment instanceof SettingFragment) {
            updateSettingRedDot();
            mCurrentFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCameraStatusChangeEvent(CameraStatusChangeEvent event) {
        // Events with any other id are ignored.
        if (event.getEventId() != One2AppConstants.Constants.EVENT_ID_CAMERA_STATUS_CHANGE) {
            return;
        }
        switch (One2Camera.getInstance().getCameraStatus()) {
            // When the camera becomes READY, the dot is refreshed, and the firmware dialog is
            // offered only while this activity is in the foreground. Leaving READY also refreshes
            // the dot, while changes between other states are ignored.
            case READY:
                updateSettingRedDot();
                if (isActivityForeground()) {
                    checkFirmwareUpgradeDialog();
                }
                break;
            default:
                if (event.getOldCameraStatus() == One2Camera.CameraStatus.READY) {
                    updateSettingRedDot();
                }
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSettingUpdateEvent(SettingUpdateEvent event) {
        // Only remote-firmware setting updates affect the setting dot. All other setting events
        // are ignored.
        if (event.getEventId() != One2AppConstants.Constants.EVENT_ID_SETTING_BLE_REMOTE_UPDATE) {
            return;
        }
        updateSettingRedDot();
    }
}
