/*
 * Shows the About screen: a header with a logo and a support button above a list of six
 * AboutSettingItem rows, built in getItemList and drawn by SettingAboutAdapter. The serial and
 * firmware rows are kept in fields so that camera status events can rewrite their values in place
 * and redraw the list. The app and firmware rows open upgrade dialogs and clear their red dots
 * when a newer version exists. A pending firmware dialog is checked on each resume, and after a
 * camera status change while in the foreground. Intercom registers an unidentified user on create
 * and logs out on destroy.
 */
package com.melsatra.insta360one2.setting.about;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.ui.view.HeaderBar;
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils;
import com.melsatra.insta360one2.R;
import com.melsatra.insta360one2.analytics.One2UmengAnalytics;
import com.melsatra.insta360one2.app.One2Application;
import com.melsatra.insta360one2.app.WebviewActivity;
import com.melsatra.insta360one2.camera.One2Camera;
import com.melsatra.insta360one2.camera.ui.FirmwareUpgradeDialog;
import com.melsatra.insta360one2.event.CameraStatusChangeEvent;
import com.melsatra.insta360one2.setting.item.AboutSettingItem;
import com.melsatra.insta360one2.setting.item.SettingItem;
import com.melsatra.insta360one2.statistic.setting.SettingUmengAnalystic;
import com.melsatra.insta360one2.utils.AppVersionUtils;
import com.melsatra.insta360one2.utils.DialogUtils;
import com.melsatra.insta360one2.utils.FirmwareVersionUtils;
import com.melsatra.insta360one2.utils.One2AppConstants;

import io.intercom.android.sdk.Intercom;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SettingAboutActivity extends FrameworksActivity {

    private static final String TAG = "SettingAboutActivity";

    private HeaderBar mHeaderBar;
    private RecyclerView mAboutList;
    private ImageView mHeadLogo;
    private SettingAboutAdapter mAdapter;
    private ImageView mBtnCustomService;

    private AboutSettingItem mFirmwareVersionItem;
    private AboutSettingItem mSerialItem;
    /**
     * Times of the last three logo taps, oldest first. All entries are zero until taps arrive, and
     * again after each copy.
     */
    long[] mHits = new long[3];

    public static void launch(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, SettingAboutActivity.class);
        context.startActivity(intent);
    }

    /**
     * Same as launch, but lets the caller receive a result with the given request code.
     */
    public static void launchForResult(Activity activity, int requestCode) {
        Intent intent = new Intent();
        intent.setClass(activity, SettingAboutActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreateByFrameworks(Bundle savedInstanceState) {
        super.onCreateByFrameworks(savedInstanceState);
        setContentView(R.layout.activity_setting_about);
        // Views must be found before the list is set up, since initRecyclerView attaches the
        // adapter to mAboutList.
        initView();
        initRecyclerView();
        // Paired with the logout in onDestroyByFrameworks.
        Intercom.client().registerUnidentifiedUser();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume as well, because a status event received while in the background
        // skips the dialog.
        checkFirmwareDialog();
    }

    @Override
    protected void onDestroyByFrameworks() {
        Intercom.client().logout();
        super.onDestroyByFrameworks();
    }

    private void initView() {
        mHeadLogo = (ImageView) findViewById(R.id.setting_about_head_logo);
        mHeaderBar = (HeaderBar) findViewById(R.id.setting_about_headerBar);
        mAboutList = (RecyclerView) findViewById(R.id.setting_about_list);
        mBtnCustomService = (ImageView) findViewById(R.id.setting_btn_custom_service);

        mHeaderBar.setTitle(FrameworksStringUtils.getInstance().getString(R.string.setting_about_title));
        // Three taps on the logo within 500 ms copy the local app id to the clipboard
        mHeadLogo.setOnClickListener(l -> {
            // Shifts the window left so the oldest tap drops out and the newest goes last.
            // Example: taps at 1000, 1200 and 1400 ms give 1400 minus 1000 = 400, within 500, so
            // the id is copied. Taps at 1000, 1300 and 1700 give 700 and do nothing.
            System.arraycopy(mHits, 1, mHits, 0, mHits.length - 1);
            mHits[mHits.length - 1] = SystemClock.uptimeMillis();
            if (mHits[mHits.length - 1] - mHits[0] <= 500) {
                ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                cm.setPrimaryClip(ClipData.newPlainText("Label", One2Application.getInstance().getFrameworksConfig().getAppLocalId()));
                Toast.makeText(this, FrameworksStringUtils.getInstance().getString(R.string.setting_uid_copy_to_clipboard), Toast.LENGTH_SHORT).show();
                // A fresh zeroed array means the next copy needs three new taps, not just one
                // more.
                mHits = new long[3];
            }
        });
        mBtnCustomService.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intercom.client().displayMessenger();
                One2UmengAnalytics.countSeverEchat();
            }
        });
    }

    private void initRecyclerView() {
        // setDataList does not notify, so the items are set before the adapter is attached.
        mAdapter = new SettingAboutAdapter(this);
        mAdapter.setDataList(getItemList());
        mAboutList.setLayoutManager(new LinearLayoutManager(this));
        mAboutList.setAdapter(mAdapter);
    }

    //初始化列表项
    private List<SettingItem> getItemList() {
        List<SettingItem> itemList = new ArrayList<>();
        //序列号
        mSerialItem = getSerialItem();
        // This row and the firmware row are kept in fields so onCameraStatusChangeEvent can change
        // their values in place. List positions follow the add order, with the serial row first.
        itemList.add(mSerialItem);
        //相机固件版本
        mFirmwareVersionItem = getFirmwareVersionItem();
        itemList.add(mFirmwareVersionItem);

        //App版本
        itemList.add(getAppVersionItem());
        //购买One2
        itemList.add(getPurchaseItem());
        //facebook
        itemList.add(getFacebookItem());
        //微信公众号
        itemList.add(getWechatItem());
        return itemList;
    }

    private AboutSettingItem getWechatItem() {
        AboutSettingItem aboutSettingItem = new AboutSettingItem();
        aboutSettingItem.setTitle(FrameworksStringUtils.getInstance().getString(
                R.string.setting_about_item_title_official_wechat));
        aboutSettingItem.setShowArrow(true);
        aboutSettingItem.setOnItemClickListener(new SettingItem.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                SettingAboutWechatActivity.launch(SettingAboutActivity.this);
            }
        });
        return aboutSettingItem;
    }

    private AboutSettingItem getFacebookItem() {
        AboutSettingItem aboutSettingItem = new AboutSettingItem();
        aboutSettingItem.setTitle(FrameworksStringUtils.getInstance().getString(
                R.string.setting_about_item_title_facebook));
        aboutSettingItem.setShowArrow(true);
        aboutSettingItem.setShowArrow(true);
        aboutSettingItem.setOnItemClickListener(position -> WebviewActivity.launch(SettingAboutActivity.this, "https://www.facebook.com/ExampleCameraOfficial/"));
        return aboutSettingItem;
    }

    private AboutSettingItem getPurchaseItem() {
        AboutSettingItem aboutSettingItem = new AboutSettingItem();
        aboutSettingItem.setTitle(FrameworksStringUtils.getInstance().getString(
                R.string.setting_about_item_title_buy_insta_one2));
        aboutSettingItem.setShowArrow(true);
        aboutSettingItem.setOnItemClickListener(new SettingItem.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                SettingUmengAnalystic.settingPurchase();
                WebviewActivity.launch(SettingAboutActivity.this, "https://store.example/product/one_x?utm_source=app_onex_android&utm_medium=about");
            }
        });
        return aboutSettingItem;
    }

    private AboutSettingItem getAppVersionItem() {
        AboutSettingItem aboutSettingItem = new AboutSettingItem();
        aboutSettingItem.setTitle(FrameworksStringUtils.getInstance().getString(
                R.string.app_update));
        aboutSettingItem.setValue(FrameworksSystemUtils.getAppVersionName());
        // The arrow appears only when a later app version exists, which is also the only case in
        // which a click does more than count the tap.
        aboutSettingItem.setShowArrow(AppVersionUtils.hasLaterAppVersion());
        aboutSettingItem.setShowRedDot(AppVersionUtils.isNeedAppNormalUpgradeNotify());
        aboutSettingItem.setOnItemClickListener(new SettingItem.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                One2UmengAnalytics.countAboutPageAppUpdate();
                // Without a later version the click only counts the tap. Otherwise it shows the
                // upgrade dialog and clears the red dot on this row. It also clears the
                // application-wide flag so the dot stays off, then redraws the list.
                if (AppVersionUtils.hasLaterAppVersion()) {
                    SettingUmengAnalystic.settingDoAppUpgrade();
                    DialogUtils.showAppUpgradeDialog(SettingAboutActivity.this);
                    aboutSettingItem.setShowRedDot(false);
                    One2Application.getInstance().mIsAppNormalUpgradeNeedNotify = false;
                    mAdapter.notifyDataSetChanged();
                }
            }
        });
        return aboutSettingItem;
    }

    private AboutSettingItem getFirmwareVersionItem() {
        AboutSettingItem aboutSettingItem = new AboutSettingItem();
        aboutSettingItem.setTitle(FrameworksStringUtils.getInstance().getString(
                R.string.firmware_update));
        // Fills the value, arrow and red dot from the current camera state.
        updateFirmwareItem(aboutSettingItem);
        aboutSettingItem.setShowArrow(FirmwareVersionUtils.hasLaterFirmwareVersion());
        aboutSettingItem.setOnItemClickListener(new SettingItem.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                One2UmengAnalytics.countAboutPageFirmwareUpdate();
                // As with the app row, only a later firmware version opens the dialog. After that
                // the row's red dot and the global notify flag are cleared and the list is
                // redrawn.
                if (FirmwareVersionUtils.hasLaterFirmwareVersion()) {
                    DialogUtils.showFirmwareUpgradeDialog(SettingAboutActivity.this, FirmwareUpgradeDialog.FIRMWARE_UPDATE_DIALOG_FROM_ABOUT);
                    aboutSettingItem.setShowRedDot(false);
                    One2Application.getInstance().mIsFirmwareNormalUpgradeNeedNotify = false;
                    mAdapter.notifyDataSetChanged();
                }
            }
        });
        return aboutSettingItem;
    }

    /**
     * A ready camera shows its firmware version; otherwise the value is the connect prompt string.
     * In both cases the arrow and red dot come from FirmwareVersionUtils.
     */
    private void updateFirmwareItem(AboutSettingItem aboutSettingItem) {
        if (One2Camera.getInstance().isReady()) {
            aboutSettingItem.setValue(One2Camera.getInstance().getFWVersion());
            aboutSettingItem.setShowArrow(FirmwareVersionUtils.hasLaterFirmwareVersion());
            aboutSettingItem.setShowRedDot(FirmwareVersionUtils.isNeedFirmwareNormalUpgradeNotify());
        } else {
            aboutSettingItem.setValue(FrameworksStringUtils.getInstance().getString(
                    R.string.connet_left_text));
            aboutSettingItem.setShowArrow(FirmwareVersionUtils.hasLaterFirmwareVersion());
            aboutSettingItem.setShowRedDot(FirmwareVersionUtils.isNeedFirmwareNormalUpgradeNotify());
        }
    }

    private AboutSettingItem getSerialItem() {
        String title = FrameworksStringUtils.getInstance().getString(R.string.serial_title);
        AboutSettingItem aboutSettingItem = new AboutSettingItem();
        aboutSettingItem.setTitle(title);
        updateSerialItem(aboutSettingItem);
        // No click listener is set on this row, and it shows no arrow.
        aboutSettingItem.setShowArrow(false);
        return aboutSettingItem;
    }

    /**
     * A ready camera shows its serial number; otherwise the value is the connect prompt string.
     */
    private void updateSerialItem(AboutSettingItem aboutSettingItem) {
        if (One2Camera.getInstance().isReady()) {
            aboutSettingItem.setValue(One2Camera.getInstance().getSerial());
        } else {
            aboutSettingItem.setValue(FrameworksStringUtils.getInstance().getString(
                    R.string.connet_left_text));
        }
    }

    /**
     * Runs on the main thread because it touches the adapter.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCameraStatusChangeEvent(CameraStatusChangeEvent event) {
        // Only the status-change event id is handled, and only the ABSENT and READY states cause a
        // refresh. Those states decide whether the rows show camera values or the connect prompt.
        if (event.getEventId() == One2AppConstants.Constants.EVENT_ID_CAMERA_STATUS_CHANGE) {
            switch (One2Camera.getInstance().getCameraStatus()) {
                case ABSENT:
                case READY:
                    updateFirmwareItem(mFirmwareVersionItem);
                    updateSerialItem(mSerialItem);
                    mAdapter.notifyDataSetChanged();
                    // The dialog is shown only while in the foreground; otherwise onResume checks
                    // again later.
                    if (isActivityForeground()) {
                        checkFirmwareDialog();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * FirmwareVersionUtils decides whether the dialog is due, and it is opened with the About-page
     * source flag.
     */
    private void checkFirmwareDialog() {
        if (FirmwareVersionUtils.isNeedShowFirmwareDialog()) {
            DialogUtils.showFirmwareUpgradeDialog(SettingAboutActivity.this, FirmwareUpgradeDialog.FIRMWARE_UPDATE_DIALOG_FROM_ABOUT);
        }
    }
}
