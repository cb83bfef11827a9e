package com.melsatra.insta360one2.camera.ui;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import com.melsatra.extradata.protobuf.GpsData;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.model.IWork;
import com.melsatra.insta360.frameworks.model.manager.LocationManager;
import com.melsatra.insta360.frameworks.model.stylefilter.StyleFilter;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.ui.view.toast.InstaToast;
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils;
import com.melsatra.insta360.sdk.render.renderer.strategy.FishEyeStrategy;
import com.melsatra.insta360.sdk.render.renderer.strategy.IRenderEffectStrategy;
import com.melsatra.insta360.sdk.render.renderer.strategy.PerspectiveStrategy;
import com.melsatra.insta360one2.R;
import com.melsatra.insta360one2.camera.One2Camera;
import com.melsatra.insta360one2.camera.ui.view.CaptureTipView;
import com.melsatra.insta360one2.camera.ui.view.CountDownView;
import com.melsatra.insta360one2.camera.ui.view.popupwindow.BitratePopupWindow;
import com.melsatra.insta360one2.camera.ui.view.popupwindow.BurstRatePopupWindow;
import com.melsatra.insta360one2.camera.ui.view.popupwindow.CaptureModePopupWindow;
import com.melsatra.insta360one2.camera.ui.view.popupwindow.CaptureSettingPopupWindow;
import com.melsatra.insta360one2.camera.ui.view.popupwindow.EVIntervalPopupWindow;
import com.melsatra.insta360one2.camera.ui.view.popupwindow.EVPopupWindow;
import com.melsatra.insta360one2.camera.ui.view.popupwindow.ExposurePopupWindow;
import com.melsatra.insta360one2.camera.ui.view.popupwindow.FpsPopupWindow;
import com.melsatra.insta360one2.camera.ui.view.popupwindow.ISOPopupWindow;
import com.melsatra.insta360one2.camera.ui.view.popupwindow.ISOTopLimitPopupWindow;
import com.melsatra.insta360one2.camera.ui.view.popupwindow.IntervalPopupWindow;
import com.melsatra.insta360one2.camera.ui.view.popupwindow.LatencyPopupWindow;
import com.melsatra.insta360one2.camera.ui.view.popupwindow.ResolutionPopupWindow;
import com.melsatra.insta360one2.camera.ui.view.popupwindow.ShutterModePopupWindow;
import com.melsatra.insta360one2.camera.ui.view.popupwindow.ShutterPopupWindow;
import com.melsatra.insta360one2.camera.ui.view.popupwindow.WBPopupWindow;
import com.melsatra.insta360one2.camera.utils.CaptureSettingUtils;
import com.melsatra.insta360one2.live.LiveManager;
import com.melsatra.insta360one2.model.work.FileManager;
import com.melsatra.insta360one2.view.player.CapturePlayerView;
import com.melsatra.insta360one2.view.popupwindow.BeautyFilterPopupWindow;
import com.melsatra.insta360one2.view.popupwindow.StyleFilterPopupWindow;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;

/**
 * The capture screen. It receives camera status changes and work updates, and opens in the mode
 * passed to launch.
 */
public class CaptureActivity extends FrameworksActivity implements One2Camera.IOne2CameraStatusChangeCallback, FileManager.IOneWorkUpdateListener {

    private static final String CONNECTIVITY_CHANGE_ACTION = "android.net.conn.CONNECTIVITY_CHANGE";

    private static final Logger sLogger = Logger.getLogger(CaptureActivity.class);

    private static final String KEY_CAPTURE_MODE = "key_capture_mode";

    private static final long STOP_RECORD_FOR_SIZE_FAT32_LOWER_LIMIT = 0;
    private static final long STOP_RECORD_FOR_SIZE_FAT32_UPPER_LIMIT = -10737418L;

    private static final String DIALOG_DASHBOARD_PERMISSION_AUTHORIZE_TAG = "dialog_dashboard_permission_authorize_tag";
    private static final String DIALOG_OPEN_GPS_TAG = "dialog_open_gps_tag";
    private static final String DIALOG_DASHBOARD_CONFIRM_TAG = "dialog_dashboard_confirm_tag";
    private static final String DIALOG_GSV_CONFIRM_TAG = "dialog_gsv_confirm_tag";
    private static final String DIALOG_GSV_PERMISSION_AUTHORIZE_TAG = "dialog_gsv_permission_authorize_tag";
    private static final String DIALOG_LEAVE_CONFIRM_TAG = "dialog_leave_confirm_tag";
    private static final String DIALOG_HDR_RECORD_CONFIRM_TAG = "dialog_hdr_record_confirm_tag";
    private static final String DIALOG_SET_SHUTTER_SPORT_MODE_CONFIRM_TAG = "dialog_set_shutter_sport_mode_confirm_tag";
    private static final String DIALOG_FIRMWARE_UPDATE_TAG = "dialog_firmware_update_tag";
    private static final String TAG_WB_SHOW_LIVE_DIALOG = "dialog_wb_show_live";
    /**
     * The request codes must differ so permission results for the general request and the GSV/GPS
     * request can be told apart.
     */
    private static final int PERMISSIONS_REQUEST_CODE = 1000;
    private static final int GSV_GPS_PERMISSIONS_REQUEST_CODE = 1001;

    private static final int GSV_RECORD_STOP_NOTIFY_ID = 1357;

    /**
     * The interval between location samples in mCollectGpsDataRunnable.
     */
    private static final int GPS_COLLECT_INTERVAL_MS = 100;

    private boolean mIsClickRecord;

    private boolean mHasRecordAudioPermission;

    /**
     * Passed between screens by name under KEY_CAPTURE_MODE, see launch.
     */
    public enum CaptureMode {
        CAPTURE, RECORD, LIVE, LIVE_ANIMATION
    }

    private ArrayList<GpsData> mCollectGpsDataList = new ArrayList<>();
    private BitratePopupWindow mBitratePopupWindow;
    private BurstRatePopupWindow mBurstRatePopupWindow;
    private CaptureModePopupWindow mModePopupWindow;
    private ShutterModePopupWindow mShutterModePopupWindow;
    private FpsPopupWindow mFpsPopupWindow;


    private FrameLayout mCaptureRoot;
    private CapturePlayerView mPlayer;
    private ImageView mCaptureLastFrame;
    private FrameLayout mPlayerContainer;
    private FrameLayout mCaptureControlHeader;
    private FrameLayout mCaptureSettingContainer;
    private ImageView mCaptureSettingRedDot;
    private ImageView mCaptureIvBattery;
    private TextView mCaptureTvResolutionBitrate;
    private ImageView mCaptureLiveInfo;
    private TextView mCaptureYtChannelTitle;
    private FrameLayout mFLLiveDynamicContainer;
    private TextView mCaptureTvLiveMsg;
    private CheckBox mCaptureSetting;
    private CheckBox mCaptureFilter;
    private ImageButton mRecordHighlight;
    private CheckBox mCaptureLivePlatForm;
    private CheckBox mCaptureLiveSetting;
    private ImageButton mLiveStopYt;
    private RadioGroup mCaptureModeRadioGroup;
    private RadioButton mCaptureModeLive;
    private RadioButton mCaptureModeRecord;
    private RadioButton mCaptureModeCapture;
    private RadioButton mCaptureMode360Live;
    private LinearLayout mCaptureControlPanel;
    private RoundedImageView mCaptureThumb;
    private CountDownView mCaptureCountDownView;
    private Button mCaptureShutter;

    private TextView mCaptureTimeText;

    private CaptureTipView mCaptureTipView;
    private TextView mCaptureSnackBar;
    private TextView mCaptureHDRTip;
    private TextView mCaptureWorkingTipText;
    private ImageView mCaptureWorkingTipImg;
    private LinearLayout mCaptureWorkingTipLayout;
    private ImageView mCaptureBack;


    private CaptureMode mCaptureMode;
    private IWork mThumbnailWork;
    private CaptureSettingPopupWindow mCaptureSettingPopupWindow;
    private StyleFilterPopupWindow mStyleFilterPopupWindow;
    private BeautyFilterPopupWindow mBeautyFilterPopupWindow;

    private Handler mHandler;
    private InstaToast mRecordAutoStopToast;
    private InstaToast mCheckStorageToast;

    private boolean mIsInit;
    private boolean mIsViewCreated;
    private long mLastRecordSize;

    private boolean mIsPressFinish;
    private boolean mIsNeedRestartRecord;
    boolean mIsShowFirmwareUpdateDialog;

    private LiveManager mLiveManager;


    //popupWindow
    private ShutterPopupWindow mShutterPopupWindow;
    private ISOPopupWindow mISOPopupWindow;
    private ISOTopLimitPopupWindow mISOTopLimitPopupWindow;
    private ExposurePopupWindow mExposurePopupWindow;
    private EVPopupWindow mEvPopupWindow;
    private EVIntervalPopupWindow mEVIntervalPopupWindow;
    private ResolutionPopupWindow mResolutionPopupWindow;
    private IntervalPopupWindow mIntervalPopupWindow;
    private LatencyPopupWindow mLatencyPopupWindow;
    private WBPopupWindow mWBPopupWindow;

    /**
     * These two arrays run in parallel and are indexed together by mCurRenderEffectIndex. Icon i
     * must belong to strategy i, and both must keep the same length.
     */
    private int[] mSupportRenderEffectIconResId = new int[]{R.drawable.ic_render_fisheye, R.drawable.ic_render_perspective};
    private IRenderEffectStrategy[] mSupportRenderEffect = new IRenderEffectStrategy[]{
            new FishEyeStrategy(),
            new PerspectiveStrategy(),
    };
    /**
     * Valid range is 0 to mSupportRenderEffect.length - 1.
     */
    private int mCurRenderEffectIndex;

    private Runnable mHideHDRRunnable = new Runnable() {
        @Override
        public void run() {
            mCaptureHDRTip.setVisibility(View.GONE);
        }
    };

    private int mTempLiveTimeCount;

    private CaptureSettingPopupWindow.RecyclerAdapter.IOnItemClickListener mCaptureSettingPopItemClickListener = new CaptureSettingPopupWindow.RecyclerAdapter.IOnItemClickListener() {
        @Override
        public void onItemClick(int position, CaptureSettingPopupWindow.CaptureSettingItem captureSettingItem, boolean check) {
            // Any item click first closes whichever sub-popup is open, so at most one is shown. A
            // new one opens only when the item is checked.
            dismissAllCaptureSettingPopupWindows();
            if (check) {
                switch (captureSettingItem.mCaptureSetting) {
                    case RESOLUTION:
                        showResolutionPopupWindow();
                        break;
                    case EXPOSURE:
                        showExposurePopupWindow();
                        break;
                    case ISO:
                        showISOPopupWindow();
                        break;
                    case ISO_TOP_LIMIT:
                        showISOTopLimitPopupWindow();
                        break;
                    case SHUTTER:
                        showShutterPopupWindow();
                        break;
                    case EV:
                        showEvPopupWindow();
                        break;
                    case EV_INTERVAL:
                        showEVIntervalPopupWindow();
                        break;
                    case WB:
                        showWBPopupWindow();
                        break;
                    case LATENCY:
                        showLatencyPopupWindow();
                        break;
                    case BITRATE:
                        showBitratePopupWindow();
                        break;
                    case INTERVAL:
                        showIntervalPopupWindow();
                        break;
                    case BURST_RATE:
                        showBurstRatePopupWindow();
                        break;
                    case SHUTTER_MODE:
                        showShutterModePopupWindow();
                        break;
                    case MODE:
                        showCaptureModePopupWindow();
                        break;
                    case FPS:
                        showFpsPopupWindow();
                        break;
                    default:
                        break;
                }
            }
            // LOG, RAW, DASHBOARD and GSV are toggles, so they are applied on both check and
            // uncheck, outside the check branch above.
            switch (captureSettingItem.mCaptureSetting) {
                case LOG:
                    setLOG(check);
                    break;
                case RAW:
                    setRAW(check);
                    break;
                case DASHBOARD:
                    setDashboard(check);
                    break;
                case GSV:
                    setGSV(check);
                    break;
                default:
                    break;
            }
        }
    };

    private BeautyFilterPopupWindow.RecyclerAdapter.IOnItemClickListener mBeautyFilterListener = new BeautyFilterPopupWindow.RecyclerAdapter.IOnItemClickListener() {
        @Override
        public void onItemClick(int i, int level) {
            // The level is stored per capture mode, then applied to the player, then the UI is
            // refreshed to match.
            CaptureSettingUtils.setBeautyFilterLevel(mCaptureMode, level);
            updateBeautyFilter();
            updateUI();
        }
    };

    private StyleFilterPopupWindow.RecyclerAdapter.IOnItemClickListener mStyleFilterListener = new StyleFilterPopupWindow.RecyclerAdapter.IOnItemClickListener() {
        @Override
        public void onItemClick(int position, StyleFilter styleFilter) {
            // The style filter is stored for the current capture mode only, so each mode keeps its
            // own choice.
            CaptureSettingUtils.setStyleFilter(mCaptureMode, styleFilter);
            updateStyleFilter();
            updateUI();
        }
    };

    // Samples the current location periodically and pushes it to the camera in batches of 20
    private Runnable mCollectGpsDataRunnable = new Runnable() {
        @Override
        public void run() {
            // A null location skips the sample for this tick only; the loop keeps going.
            Location location = LocationManager.getInstance().getCurrentLocation();
            if (location != null) {
                GpsData gpsData = new GpsData();
                gpsData.setLatitude(location.getLatitude());
                gpsData.setLongitude(location.getLongitude());
                gpsData.setGroundSpeed(location.getSpeed());
                gpsData.setGroundCrouse(location.getBearing());
                gpsData.setGeoidUndulation(location.getAltitude());
                gpsData.setUTCTimeMs(location.getTime());
                // Every sample built here is marked valid; only ticks without a location are
                // dropped.
                gpsData.setVaild(true);
                mCollectGpsDataList.add(gpsData);
                // Twenty samples at the 100 ms interval is about 2 s of fixes per push. Ticks with
                // no location add nothing, so a batch can take longer. The list is cleared only
                // after a push, so up to 19 samples stay buffered.
                if (mCollectGpsDataList.size() >= 20) {
                    One2Camera.getInstance().setGpsData(GpsData.GpsData2ByteArray(mCollectGpsDataList));
                    mCollectGpsDataList.clear();
                }
            }
            // This reposts itself unconditionally, even when no location was available, so the
            // loop runs until it is removed from mHandler.
            mHandler.postDelayed(this, GPS_COLLECT_INTERVAL_MS);
        }
    };

    private CompoundButton.OnCheckedChangeListener mCaptureFilterOnCheckChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // When the activity is not active, nothing is shown but the box stays checked.
            if (isChecked) {
                if (!isActivityActive()) {
                    return;
                }
                // The filter and settings panels exclude each other. Unchecking the settings box
                // runs its listener, which closes the settings popups before the filter popups
                // open.
                mCaptureSetting.setChecked(false);
                mStyleFilterPopupWindow = new StyleFilterPopupWindow(CaptureSettingUtils.getSupportedStyleFilterList(mCaptureMode), mStyleFilterListener);
                mStyleFilterPopupWindow.doNotDisappearWhenTouchOutside();
                mStyleFilterPopupWindow.setValue(mPlayer.getStyleFilter());

                // The popups are placed relative to the bottom edge of the header. For example,
                // with the header's top at 100 px and height 200 px, y = 300 px minus the dp
                // offset.
                int[] location = new int[2];
                mCaptureControlHeader.getLocationInWindow(location);

                mStyleFilterPopupWindow.showAtLocation(getWindow().getDecorView().findViewById(android.R.id.content),
                        Gravity.TOP | Gravity.LEFT, 0, location[1] + mCaptureControlHeader.getHeight() - FrameworksSystemUtils.dp2px(116));

                mBeautyFilterPopupWindow = new BeautyFilterPopupWindow(CaptureSettingUtils.getSupportedBeautyFilterLevelList(mCaptureMode), mBeautyFilterListener);
                mBeautyFilterPopupWindow.doNotDisappearWhenTouchOutside();
                mBeautyFilterPopupWindow.setValue(mPlayer.getBeautyFilterLevel());
                // The beauty popup is offset 164 dp against 116 dp for the style popup, so it sits
                // 48 dp higher and the two stack.
                mBeautyFilterPopupWindow.showAtLocation(getWindow().getDecorView().findViewById(android.R.id.content),
                        Gravity.TOP | Gravity.LEFT, 0, location[1] + mCaptureControlHeader.getHeight() - FrameworksSystemUtils.dp2px(164));
                // The mode selector is hidden while a panel is open and shown again when its box
                // is unchecked.
                mCaptureModeRadioGroup.setVisibility(View.GONE);
            } else {
                // This dismisses the popups created on the last check; each check builds new
                // instances.
                mStyleFilterPopupWindow.dismiss();
                mBeautyFilterPopupWindow.dismiss();
                mCaptureModeRadioGroup.setVisibility(View.VISIBLE);
            }
        }
    };

    public static void launch(Context context) {
        launch(context, null);
    }

    public static void launch(Context context, CaptureMode captureMode) {
        Intent intent = new Intent();
        intent.setClass(context, CaptureActivity.class);
        // A null mode falls back to CAPTURE. The enum constant's name is what travels in the
        // intent, so renaming a CaptureMode constant changes the extra's value.
        intent.putExtra(KEY_CAPTURE_MODE, (captureMode == null ? CaptureMode.CAPTURE : captureMode).toString());
        context.startActivity(intent);
    }

    private CompoundButton.OnCheckedChangeListener mCaptureSettingOnCheckChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                if (!isActivityActive()) {
                    return;
                }
                int[] location = new int[2];
                mCaptureControlHeader.getLocationInWindow(location);
                // This mirrors the filter listener: unchecking the filter box closes the style and
                // beauty popups first.
                mCaptureFilter.setChecked(false);
                mCaptureSettingPopupWindow = new CaptureSettingPopupWindow(mCaptureSettingPopItemClickListener);
                mCaptureSettingPopupWindow.doNotDisappearWhenTouchOutside();
                // The item list and red dots are filled in before the window is shown, so it opens
                // with current values.
                mCaptureSettingPopupWindow.update(getCaptureSettingItemList());
                mCaptureSettingPopupWindow.updateRedDot(getCaptureSettingRedDotMap());

                mCaptureSettingPopupWindow.showAtLocation(getWindow().getDecorView().findViewById(android.R.id.content),
                        Gravity.TOP | Gravity.LEFT, 0, location[1] + mCaptureControlHeader.getHeight() - FrameworksSystemUtils.dp2px(56));

                mCaptureModeRadioGroup.setVisibility(View.GONE);
            } else {
                dismissAllCaptureSettingPopupWindows();
                // Open sub-popups are closed before the settings list that opened them.
                mCaptureSettingPopupWindow.dismiss();
                mCaptureModeRadioGroup.setVisibility(View.VISIBLE);
            }
        }
    };

    private int netWorkChangeCount = 0;
    public boolean isPaused = false;

    // On the second connectivity broadcast, re-check the network after a delay and stop the live stream if it was lost or switched to mobile data
    private BroadcastReceiver wifiStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The counter only ever goes up, so the delayed check is scheduled once, for the
            // second broadcast. Later broadcasts only increment it unless netWorkChangeCount is
            // reset.
            if (netWorkChangeCount == 1) {
                // This Handler is not mHandler, so the delayed check cannot be cancelled through
                // mHandler and can still run 2 s later.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // No network stops the live stream silently. Mobile data shows a notice
                        // and then stops. Any other available network leaves the stream running.
                        if (!FrameworksSystemUtils.isNetWorkAvailable(CaptureActivity.this)) {
                            stopLive(false);
                        } else if (FrameworksSystemUtils.isMobileNetWorkAvailable(CaptureActivity.this)) {
                            showNetworkChange();
                            stopLive(false);
                        }
                    }
                }, 2000L);
            }
            netWorkChangeCount++;
        }
    };
}
