/*
 * Drives the camera screen. It shows the camera's preview through a player view and turns shutter
 * presses into photo, HDR photo, interval, record, timelapse, bullet-time, HDR record or
 * live-stream jobs on One2Camera, while keeping settings in step between CaptureSettingUtils and
 * the camera. A user action passes through a try* method (storage check, optional countdown,
 * optional frame grab) into a do* method that starts the job. The camera then reports through
 * onOne2CameraStatusChange, which sends finished jobs to on*Finish methods that register the new
 * file with FileManager and so reload the thumbnail. The preview stream's parameters depend on
 * mCaptureMode, mIsClickRecord and mIsNeedRestartRecord, so updatePreviewStreamStatus has to run
 * after any of them changes; updateUI recomputes every control from camera status, screen mode and
 * LiveManager status and is called after nearly every change.
 */
package com.melsatra.insta360one2.camera.ui;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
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

import com.bumptech.glide.Glide;
import com.makeramen.roundedimageview.RoundedImageView;
import com.melsatra.algorithm.Offset;
import com.melsatra.extradata.ARObject;
import com.melsatra.extradata.Gps;
import com.melsatra.extradata.protobuf.ExtraMetadata;
import com.melsatra.extradata.protobuf.GpsData;
import com.melsatra.insta360.album.IAlbumDependency;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.model.IWork;
import com.melsatra.insta360.frameworks.model.manager.LanguageManager;
import com.melsatra.insta360.frameworks.model.manager.LocationManager;
import com.melsatra.insta360.frameworks.model.stylefilter.StyleFilter;
import com.melsatra.insta360.frameworks.model.stylefilter.StyleFilterOriginal;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.ui.player.IPlayerView;
import com.melsatra.insta360.frameworks.ui.view.dialog.ConfirmDialog;
import com.melsatra.insta360.frameworks.ui.view.toast.InstaToast;
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils;
import com.melsatra.insta360.frameworks.util.SharedPreferenceUtils;
import com.melsatra.insta360.sdk.render.renderer.strategy.FishEyeStrategy;
import com.melsatra.insta360.sdk.render.renderer.strategy.IRenderEffectStrategy;
import com.melsatra.insta360.sdk.render.renderer.strategy.LittleStarStrategy;
import com.melsatra.insta360.sdk.render.renderer.strategy.PerspectiveStrategy;
import com.melsatra.insta360.sdk.render.util.CaptureConfig;
import com.melsatra.insta360.sdk.render.util.CaptureScreenCallback;
import com.melsatra.insta360one2.R;
import com.melsatra.insta360one2.app.ActivityManager;
import com.melsatra.insta360one2.app.MainActivity;
import com.melsatra.insta360one2.app.One2Application;
import com.melsatra.insta360one2.app.WebviewActivity;
import com.melsatra.insta360one2.camera.One2Camera;
import com.melsatra.insta360one2.camera.connect.ConnectCameraTutorialActivity;
import com.melsatra.insta360one2.camera.connect.ConnectManager;
import com.melsatra.insta360one2.camera.settings.BurstRate;
import com.melsatra.insta360one2.camera.settings.CameraStreamResolution;
import com.melsatra.insta360one2.camera.settings.CaptureResolution;
import com.melsatra.insta360one2.camera.settings.CaptureSetting;
import com.melsatra.insta360one2.camera.settings.EVInterval;
import com.melsatra.insta360one2.camera.settings.EVSetting;
import com.melsatra.insta360one2.camera.settings.Exposure;
import com.melsatra.insta360one2.camera.settings.Interval;
import com.melsatra.insta360one2.camera.settings.Mode;
import com.melsatra.insta360one2.camera.settings.Shutter;
import com.melsatra.insta360one2.camera.settings.ShutterMode;
import com.melsatra.insta360one2.camera.settings.TimeLapseParams;
import com.melsatra.insta360one2.camera.settings.WB;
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
import com.melsatra.insta360one2.camera.utils.CaptureUtils;
import com.melsatra.insta360one2.event.CameraStatusChangeEvent;
import com.melsatra.insta360one2.event.CameraStorageStateChangeEvent;
import com.melsatra.insta360one2.export.ThumbnailGenerator;
import com.melsatra.insta360one2.live.LiveListener;
import com.melsatra.insta360one2.live.LiveManager;
import com.melsatra.insta360one2.live.liveinfo.YtLiveInfo;
import com.melsatra.insta360one2.live.platform.LivePlatform;
import com.melsatra.insta360one2.live.ui.LiveChoiceActivity;
import com.melsatra.insta360one2.live.ui.LiveInfoDialog;
import com.melsatra.insta360one2.model.work.CameraWork;
import com.melsatra.insta360one2.model.work.FileManager;
import com.melsatra.insta360one2.model.work.OneWork;
import com.melsatra.insta360one2.model.work.WorkThumbnailManager;
import com.melsatra.insta360one2.statistic.camera.CaptureUmengAnalytics;
import com.melsatra.insta360one2.utils.FirmwareVersionUtils;
import com.melsatra.insta360one2.utils.One2AppConstants;
import com.melsatra.insta360one2.utils.One2PathUtils;
import com.melsatra.insta360one2.utils.One2SystemUtils;
import com.melsatra.insta360one2.view.player.CapturePlayerView;
import com.melsatra.insta360one2.view.popupwindow.BeautyFilterPopupWindow;
import com.melsatra.insta360one2.view.popupwindow.StyleFilterPopupWindow;
import com.melsatra.onecamera.render.RenderMode;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Set as the camera's status callback in onCreateByFrameworks and removed in
 * onDestroyByFrameworks. It also listens to FileManager so that any change to the file list
 * reloads the thumbnail button.
 */
public class CaptureActivity extends FrameworksActivity implements One2Camera.IOne2CameraStatusChangeCallback, FileManager.IOneWorkUpdateListener {

    private static final String CONNECTIVITY_CHANGE_ACTION = "android.net.conn.CONNECTIVITY_CHANGE";

    private static final Logger sLogger = Logger.getLogger(CaptureActivity.class);

    private static final String KEY_CAPTURE_MODE = "key_capture_mode";

    /**
     * Limits for the record-size toasts in onOne2CameraStatusChange, compared against
     * getRecordSize in bytes. Each limit reacts only on the callback where the size moves from
     * below it to at or above it: the lower limit shows a stop warning and the upper limit hides
     * the toast.
     */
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
     * Request code for the startup request in initData. onRequestPermissionsResult acts only on
     * this code, and only to read the RECORD_AUDIO grant from it.
     */
    private static final int PERMISSIONS_REQUEST_CODE = 1000;
    /**
     * Request code used by the GSV and dashboard permission dialogs in checkPermission. No result
     * handling for this code exists here, so after granting, the user presses the shutter again
     * and the checks run anew.
     */
    private static final int GSV_GPS_PERMISSIONS_REQUEST_CODE = 1001;

    /**
     * Id of the notice posted in onStop when a GSV or dashboard recording is stopped because the
     * screen left the foreground.
     */
    private static final int GSV_RECORD_STOP_NOTIFY_ID = 1357;

    /**
     * Spacing between GPS samples. With batches of 20, the camera receives a batch about every 2
     * seconds (20 × 100 ms) as long as a location is available on each tick.
     */
    private static final int GPS_COLLECT_INTERVAL_MS = 100;

    /**
     * Set when a normal recording was asked for and may have to wait for the preview to reopen at
     * record resolution. The OPENED preview callback then calls doNormalRecord, which clears it.
     * While it is set, getFirstCameraStreamResolution and getPreviewNum pick record values.
     */
    private boolean mIsClickRecord;

    /**
     * Cached RECORD_AUDIO grant, refreshed in initData, onResume and onRequestPermissionsResult,
     * because the user can change it in system settings at any time.
     */
    private boolean mHasRecordAudioPermission;

    /**
     * Top-level screen modes picked with the radio group. Each mode keeps its own sub-mode in
     * CaptureSettingUtils, for example CAPTURE with CAPTURE_NORMAL, HDR_CAPTURE or INTERVAL. LIVE
     * pushes the stream from the camera itself, and LIVE_ANIMATION pushes the player's rendered
     * output.
     */
    public enum CaptureMode {
        CAPTURE, RECORD, LIVE, LIVE_ANIMATION
    }

    /**
     * GPS samples waiting to go to the camera. mCollectGpsDataRunnable fills it and sends it at 20
     * entries; stopRecord sends whatever is left; both stop paths clear it.
     */
    private ArrayList<GpsData> mCollectGpsDataList = new ArrayList<>();
    /**
     * Sub-popups for single settings. Each show* method builds a new one, and
     * dismissAllCaptureSettingPopupWindows closes them with null checks because a popup exists
     * only after its first use.
     */
    private BitratePopupWindow mBitratePopupWindow;
    private BurstRatePopupWindow mBurstRatePopupWindow;
    private CaptureModePopupWindow mModePopupWindow;
    private ShutterModePopupWindow mShutterModePopupWindow;
    private FpsPopupWindow mFpsPopupWindow;


    private FrameLayout mCaptureRoot;
    private CapturePlayerView mPlayer;
    /**
     * Shows the frame grabbed by captureScreen. It stands in for the player while a job without
     * live preview runs.
     */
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

    /**
     * Elapsed record or live time, shown in whole seconds.
     */
    private TextView mCaptureTimeText;

    private CaptureTipView mCaptureTipView;
    private TextView mCaptureSnackBar;
    private TextView mCaptureHDRTip;
    private TextView mCaptureWorkingTipText;
    private ImageView mCaptureWorkingTipImg;
    private LinearLayout mCaptureWorkingTipLayout;
    private ImageView mCaptureBack;


    /**
     * Current top-level mode. The radio group listener sets it, and syncCameraSettingsIfNeed
     * forces it to match a job already running on the camera. Most setting lookups pass it through
     * CaptureSettingUtils.getMode to reach the sub-mode.
     */
    private CaptureMode mCaptureMode;
    /**
     * Work whose thumbnail mCaptureThumb shows. It is set only when a thumbnail export succeeds,
     * and cleared when a new file is expected or the work leaves the file list; while it is null,
     * updateUI hides the thumbnail button.
     */
    private IWork mThumbnailWork;
    private CaptureSettingPopupWindow mCaptureSettingPopupWindow;
    private StyleFilterPopupWindow mStyleFilterPopupWindow;
    private BeautyFilterPopupWindow mBeautyFilterPopupWindow;

    /**
     * Main-thread handler created in onCreateByFrameworks. It runs the GPS sampler and the HDR tip
     * timeout.
     */
    private Handler mHandler;
    /**
     * Toast for an automatic record stop. When a recording reaches IDLE it is hidden and cleared
     * if set.
     */
    private InstaToast mRecordAutoStopToast;
    /**
     * Only one storage warning is kept at a time: showCheckStorageToast hides the previous one
     * before creating the next.
     */
    private InstaToast mCheckStorageToast;

    /**
     * Becomes true on the first window focus after creation, when layout sizes are known. It
     * guards the one-time setup in onWindowFocusChanged and the updateUI calls made by thumbnail
     * loading.
     */
    private boolean mIsInit;
    /**
     * Set last in onCreateByFrameworks, so onWindowFocusChanged never runs its setup before the
     * views and player exist.
     */
    private boolean mIsViewCreated;
    /**
     * Record size in bytes from the previous status callback. It is compared with the new size to
     * find the callback on which a limit is crossed, and set back to 0 by photo captures.
     */
    private long mLastRecordSize;

    /**
     * Set when the user confirms leaving during a job. The status callback finishes the activity
     * once the camera reports IDLE, so the stop can complete first.
     */
    private boolean mIsPressFinish;
    /**
     * Set when the camera ended a recording on its own with error code 0 and a file path.
     * onRecordFinish then starts the same job again and clears the flag. While it is set, the
     * finish handlers skip the preview reset, and RECORD_NORMAL streams stay at record resolution.
     */
    private boolean mIsNeedRestartRecord;
    /**
     * When true, updatePreviewStreamStatus closes the preview instead of opening it.
     */
    boolean mIsShowFirmwareUpdateDialog;

    /**
     * Holds the live platform state. Its status decides what the shutter does in live modes, what
     * back does, and whether onResume and mode switches restart the live preview.
     */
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
     * Icons paired by index with mSupportRenderEffect.
     */
    private int[] mSupportRenderEffectIconResId = new int[]{R.drawable.ic_render_fisheye, R.drawable.ic_render_perspective};
    /**
     * Render strategies for CAPTURE and RECORD. updateUI applies the one at mCurRenderEffectIndex
     * in those modes; the live modes use their own strategies.
     */
    private IRenderEffectStrategy[] mSupportRenderEffect = new IRenderEffectStrategy[]{
            new FishEyeStrategy(),
            new PerspectiveStrategy(),
    };
    /**
     * Index into mSupportRenderEffect, set to 0 in initViews before the first strategy is applied.
     */
    private int mCurRenderEffectIndex;

    /**
     * Posted by showHDRTip with a 3-second delay. hideHDRTip removes it, so a tip hidden early is
     * not hidden again later by a stale callback.
     */
    private Runnable mHideHDRRunnable = new Runnable() {
        @Override
        public void run() {
            mCaptureHDRTip.setVisibility(View.GONE);
        }
    };

    /**
     * Live length in seconds, taken when the stop starts. stopLive reuses it for the analytics
     * event once the status has moved on to preparing or stopping.
     */
    private int mTempLiveTimeCount;

    /**
     * Handles taps in the main settings popup. Any open sub-popup closes first, and a checked
     * value item then opens its own popup. The toggle items LOG, RAW, DASHBOARD and GSV are
     * applied from the check flag whether it is true or false, so unchecking one turns it off.
     */
    private CaptureSettingPopupWindow.RecyclerAdapter.IOnItemClickListener mCaptureSettingPopItemClickListener = new CaptureSettingPopupWindow.RecyclerAdapter.IOnItemClickListener() {
        @Override
        public void onItemClick(int position, CaptureSettingPopupWindow.CaptureSettingItem captureSettingItem, boolean check) {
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
            // Runs after the first switch and is not limited to checked taps, which lets toggles
            // switch off as well as on.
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

    /**
     * Stores the picked beauty level for the current mode, sends it to the player, then refreshes
     * the controls.
     */
    private BeautyFilterPopupWindow.RecyclerAdapter.IOnItemClickListener mBeautyFilterListener = new BeautyFilterPopupWindow.RecyclerAdapter.IOnItemClickListener() {
        @Override
        public void onItemClick(int i, int level) {
            CaptureSettingUtils.setBeautyFilterLevel(mCaptureMode, level);
            updateBeautyFilter();
            updateUI();
        }
    };

    /**
     * Stores the picked style filter for the current mode, sends it to the player, then refreshes
     * the controls.
     */
    private StyleFilterPopupWindow.RecyclerAdapter.IOnItemClickListener mStyleFilterListener = new StyleFilterPopupWindow.RecyclerAdapter.IOnItemClickListener() {
        @Override
        public void onItemClick(int position, StyleFilter styleFilter) {
            CaptureSettingUtils.setStyleFilter(mCaptureMode, styleFilter);
            updateStyleFilter();
            updateUI();
        }
    };

    // Samples the current location periodically and pushes it to the camera in batches of 20
    private Runnable mCollectGpsDataRunnable = new Runnable() {
        @Override
        public void run() {
            // The runnable reposts itself even when no location is available. Polling continues
            // until stopRecord or the inner-stop branch of the status callback removes it.
            Location location = LocationManager.getInstance().getCurrentLocation();
            if (location != null) {
                GpsData gpsData = new GpsData();
                gpsData.setLatitude(location.getLatitude());
                gpsData.setLongitude(location.getLongitude());
                gpsData.setGroundSpeed(location.getSpeed());
                gpsData.setGroundCrouse(location.getBearing());
                gpsData.setGeoidUndulation(location.getAltitude());
                gpsData.setUTCTimeMs(location.getTime());
                gpsData.setVaild(true);
                mCollectGpsDataList.add(gpsData);
                // At 20 samples the batch is encoded and sent, and the list is emptied so the next
                // batch starts fresh. At 100 ms spacing a full batch covers about 2 seconds.
                if (mCollectGpsDataList.size() >= 20) {
                    One2Camera.getInstance().setGpsData(GpsData.GpsData2ByteArray(mCollectGpsDataList));
                    mCollectGpsDataList.clear();
                }
            }
            mHandler.postDelayed(this, GPS_COLLECT_INTERVAL_MS);
        }
    };

    /**
     * Checking the filter box opens the style and beauty popups together. It also unchecks the
     * settings box, so only one of the two menus is open at a time. The mode radio group stays
     * hidden until the box is unchecked.
     */
    private CompoundButton.OnCheckedChangeListener mCaptureFilterOnCheckChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                // A popup needs the window token of the decor view, so nothing opens while the
                // activity is finishing or not attached.
                if (!isActivityActive()) {
                    return;
                }
                mCaptureSetting.setChecked(false);
                mStyleFilterPopupWindow = new StyleFilterPopupWindow(CaptureSettingUtils.getSupportedStyleFilterList(mCaptureMode), mStyleFilterListener);
                mStyleFilterPopupWindow.doNotDisappearWhenTouchOutside();
                mStyleFilterPopupWindow.setValue(mPlayer.getStyleFilter());

                // Both popups are placed from the header's bottom edge: the style row 116 dp above
                // it and the beauty row 164 dp above it, so the beauty row sits higher. For
                // example, with density 2 and a header bottom at 1800 px, the tops land at 1568 px
                // and 1472 px.
                int[] location = new int[2];
                mCaptureControlHeader.getLocationInWindow(location);

                mStyleFilterPopupWindow.showAtLocation((View) getWindow().getDecorView().findViewById(android.R.id.content),
                        Gravity.TOP | Gravity.LEFT, 0, location[1] + mCaptureControlHeader.getHeight() - FrameworksSystemUtils.dp2px(116));

                mBeautyFilterPopupWindow = new BeautyFilterPopupWindow(CaptureSettingUtils.getSupportedBeautyFilterLevelList(mCaptureMode), mBeautyFilterListener);
                mBeautyFilterPopupWindow.doNotDisappearWhenTouchOutside();
                mBeautyFilterPopupWindow.setValue(mPlayer.getBeautyFilterLevel());
                mBeautyFilterPopupWindow.showAtLocation((View) getWindow().getDecorView().findViewById(android.R.id.content),
                        Gravity.TOP | Gravity.LEFT, 0, location[1] + mCaptureControlHeader.getHeight() - FrameworksSystemUtils.dp2px(164));
                mCaptureModeRadioGroup.setVisibility(View.GONE);
            } else {
                mStyleFilterPopupWindow.dismiss();
                mBeautyFilterPopupWindow.dismiss();
                mCaptureModeRadioGroup.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * Opens the screen in CAPTURE mode.
     */
    public static void launch(Context context) {
        launch(context, null);
    }

    /**
     * Sends the mode as its enum name, and a null mode as CAPTURE. onWindowFocusChanged reads it
     * back with valueOf, and applies it only when the camera is idle.
     */
    public static void launch(Context context, CaptureMode captureMode) {
        Intent intent = new Intent();
        intent.setClass(context, CaptureActivity.class);
        intent.putExtra(KEY_CAPTURE_MODE, (captureMode == null ? CaptureMode.CAPTURE : captureMode).toString());
        context.startActivity(intent);
    }

    /**
     * Shared by the settings box and the live settings box. Checking builds a new settings popup
     * with the current items and red dots, 56 dp above the header's bottom, and unchecks the
     * filter box. Unchecking closes any open sub-popup, then the main popup, and shows the mode
     * radio group again.
     */
    private CompoundButton.OnCheckedChangeListener mCaptureSettingOnCheckChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                if (!isActivityActive()) {
                    return;
                }
                int[] location = new int[2];
                mCaptureControlHeader.getLocationInWindow(location);
                mCaptureFilter.setChecked(false);
                mCaptureSettingPopupWindow = new CaptureSettingPopupWindow(mCaptureSettingPopItemClickListener);
                mCaptureSettingPopupWindow.doNotDisappearWhenTouchOutside();
                mCaptureSettingPopupWindow.update(getCaptureSettingItemList());
                mCaptureSettingPopupWindow.updateRedDot(getCaptureSettingRedDotMap());

                mCaptureSettingPopupWindow.showAtLocation((View) getWindow().getDecorView().findViewById(android.R.id.content),
                        Gravity.TOP | Gravity.LEFT, 0, location[1] + mCaptureControlHeader.getHeight() - FrameworksSystemUtils.dp2px(56));

                mCaptureModeRadioGroup.setVisibility(View.GONE);
            } else {
                dismissAllCaptureSettingPopupWindows();
                mCaptureSettingPopupWindow.dismiss();
                mCaptureModeRadioGroup.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * Connectivity broadcasts seen since startLive registered wifiStateReceiver; startLive resets
     * it to 0 after registering.
     */
    private int netWorkChangeCount = 0;
    public boolean isPaused = false;

    // On the second connectivity broadcast, re-check the network after a delay and stop the live stream if it was lost or switched to mobile data
    private BroadcastReceiver wifiStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the broadcast received while the count is 1 schedules a check; later ones only
            // raise the counter until the next startLive. The check runs 2 seconds later, so it
            // reads the network as it is after the change.
            if (netWorkChangeCount == 1) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!FrameworksSystemUtils.isNetWorkAvailable(CaptureActivity.this)) {
                            // With no network the live ends without a dialog. On mobile data a
                            // dialog is shown first, and its secondary button tries to start the
                            // live again.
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

    /**
     * Binds views and handlers, registers as the camera's callback and as a FileManager listener,
     * then calls initViews before initData. That order matters: initData can check radio buttons
     * and apply filters to the player, and both the player and the radio group listener are
     * created in initViews. mIsViewCreated is set last so focus handling waits for all of it.
     */
    @Override
    protected void onCreateByFrameworks(Bundle extra) {
        super.onCreateByFrameworks(extra);
        setContentView(R.layout.activity_capture);
        // 初始化布局变量
        mCaptureLiveInfo = findViewById(R.id.capture_live_info);
        mCaptureModeRecord = findViewById(R.id.capture_mode_record);
        mCaptureMode360Live = findViewById(R.id.capture_mode_live);
        mCaptureShutter = findViewById(R.id.capture_shutter);
        mCaptureLiveSetting = findViewById(R.id.capture_live_setting);
        mPlayerContainer = findViewById(R.id.capture_player_container);
        mCaptureIvBattery = findViewById(R.id.capture_header_bar_battery);
        mCaptureSetting = findViewById(R.id.capture_setting);
        mCaptureControlHeader = findViewById(R.id.capture_control_header);
        mCaptureControlPanel = findViewById(R.id.capture_control_panel);
        mCaptureThumb = findViewById(R.id.capture_thumb);
        mCaptureBack = findViewById(R.id.capture_back);
        mCaptureModeRadioGroup = findViewById(R.id.capture_mode_panel);
        mCaptureModeLive = findViewById(R.id.capture_mode_live_animation);
        mCaptureModeCapture = findViewById(R.id.capture_mode_capture);
        mCaptureCountDownView = findViewById(R.id.capture_count_down_view);
        mCaptureTimeText = findViewById(R.id.capture_time_counter);
        mCaptureFilter = findViewById(R.id.capture_filter);
        mCaptureTvResolutionBitrate = findViewById(R.id.capture_tv_resolution_bitrate);
        mCaptureLivePlatForm = findViewById(R.id.capture_live_platform);
        mLiveStopYt = findViewById(R.id.stop_yt_live);
        mCaptureTvLiveMsg = findViewById(R.id.capture_tv_live_msg);
        mCaptureYtChannelTitle = findViewById(R.id.capture_yt_channel_title);
        mCaptureRoot = findViewById(R.id.capture_root);
        mFLLiveDynamicContainer = findViewById(R.id.fl_live_dynamic_container);
        mCaptureTipView = findViewById(R.id.capture_tip_info);
        mCaptureSnackBar = findViewById(R.id.capture_tip_tv);
        mRecordHighlight = findViewById(R.id.capture_highlight);
        mCaptureLastFrame = findViewById(R.id.capture_last_frame);
        mCaptureHDRTip = findViewById(R.id.capture_hdr_tip);
        mCaptureWorkingTipLayout = findViewById(R.id.capture_center_working_tip_layout);
        mCaptureWorkingTipImg = findViewById(R.id.capture_center_working_tip_img);
        mCaptureWorkingTipText = findViewById(R.id.capture_center_working_tip_text);
        mCaptureSettingContainer = findViewById(R.id.capture_setting_container);
        mCaptureSettingRedDot = findViewById(R.id.capture_setting_red_dot);

        mCaptureHDRTip.setText(FrameworksStringUtils.getInstance().getString(R.string.capture_mode_hdr));
        // Opens a dialog showing LiveManager's current play URL.
        mCaptureLiveInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LiveInfoDialog liveInfoDialog = new LiveInfoDialog();
                liveInfoDialog.setUrl(mLiveManager.getPlayUrl());
                liveInfoDialog.show(getSupportFragmentManager(), "LiveInfoDialog");
            }
        });

        // Closes all three menus before opening the platform choice screen.
        mCaptureLivePlatForm.setOnClickListener((view) -> {
            mCaptureFilter.setChecked(false);
            mCaptureSetting.setChecked(false);
            mCaptureLiveSetting.setChecked(false);
            startLiveChoiceActivity();
        });

        mCaptureShutter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCaptureShutterClicked();
            }
        });

        mLiveStopYt.setOnClickListener((view) -> showExitLiveDialog());

        mCaptureBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        mRecordHighlight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // Tip view actions. Connect retries the camera link through ConnectManager. The help
        // action opens a web tutorial in live modes and the in-app connection tutorial in any
        // other mode.
        mCaptureTipView.setOnConnectWifiBtnClickListener(new CaptureTipView.IOnConnectWifiBtnClickListener() {
            @Override
            public void onConnectWifiBtnClick() {
                ConnectManager.getInstance().tryConnect(CaptureActivity.this, ConnectManager.EnterPage.CaptureActivity);
            }

            @Override
            public void onCanNotConnectClick() {
                String url;
                switch (mCaptureMode) {
                    case LIVE:
                    case LIVE_ANIMATION:
                        // A true result from checkApConnectAndToast stops here before any page
                        // opens.
                        if (One2SystemUtils.checkApConnectAndToast(CaptureActivity.this)) {
                            return;
                        }
                        // The help page is picked by app language, with one default page for every
                        // language not listed.
                        switch (LanguageManager.getInstance().getCurrentLanguage()) {
                            case SIMPLIFIED_CHINESE:
                                url = "https://www.vendor.example/support/supportcourse?post_id=12128";
                                break;
                            case JAPANESE:
                                url = "https://www.vendor.example/support/supportcourse?post_id=12134";
                                break;
                            default:
                                url = "https://www.vendor.example/support/supportcourse?post_id=12131";
                                break;
                        }
                        WebviewActivity.launch(CaptureActivity.this, url);
                        break;
                    default:
                        ConnectCameraTutorialActivity.launch(CaptureActivity.this);
                        break;
                }
            }
        });
        mCaptureTipView.setOnBuyCableBtnClickListener(() -> {
            if (One2SystemUtils.checkApConnectAndToast(CaptureActivity.this)) {
                return;
            }
            WebviewActivity.launch(CaptureActivity.this, "https://www.vendor.example/r/onex_android_cable");
        });

        // Records the screen entry for analytics.
        CaptureUmengAnalytics.captureActivityEntered();

        // The handler exists before the camera callback is set, because the status callback can
        // post the GPS sampler through it.
        mHandler = new Handler();
        One2Camera.getInstance().setOne2CameraCallback(this);

        initViews();
        initData();

        // 监听文件系统变化
        FileManager.getInstance().register(this);
        mIsViewCreated = true;
    }

    /**
     * Creates the LiveManager, then requests fine location, coarse location and microphone
     * together if any one of them is missing. It initialises the setting store and starts in
     * CAPTURE. Camera settings are pulled with force when initCaptureSetting returns false;
     * otherwise they are pulled only if a job is running on the camera.
     */
    private void initData() {
        mLiveManager = new LiveManager(this, CaptureMode.LIVE);

        mHasRecordAudioPermission = ContextCompat.checkSelfPermission(getApplicationContext(),
                Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
        if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
                || !mHasRecordAudioPermission) {
            ActivityCompat.requestPermissions(this, new String[]{
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.RECORD_AUDIO}, PERMISSIONS_REQUEST_CODE);
        }

        boolean capturePageOpenedFirst = CaptureSettingUtils.initCaptureSetting();
        mCaptureMode = CaptureMode.CAPTURE;
        syncCameraSettingsIfNeed(!capturePageOpenedFirst);
    }

    @Override
    protected void onStart() {
        super.onStart();
        LocationManager.getInstance().registerLocation();
        dismissNotification();
    }

    /**
     * 用户从后台退回来，更新相机状态
     */
    @Override
    protected void onResume() {
        // Re-reads the microphone grant, since it can change in system settings while the screen
        // is in the background. A READY camera gets a non-forced sync and a preview check, and an
        // ABSENT camera gets the not-connected notice. In a live mode with no live running, the
        // platform is switched again to bring the live preview back.
        super.onResume();
        mPlayer.onResume();
        setScreenAlwaysWaked(true);

        mHasRecordAudioPermission = ContextCompat.checkSelfPermission(getApplicationContext(),
                Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;

        switch (One2Camera.getInstance().getCameraStatus()) {
            case READY:
                syncCameraSettingsIfNeed(false);
                updatePreviewStreamStatus();
                break;
            case ABSENT:
                showCameraNotConnectedToast();
                break;
        }

        // 返回activity时重启直播预览
        if (mLiveManager.getLiveStatus() == LivePlatform.LivePlatformStatus.STATUS_INIT &&
                (mCaptureMode == CaptureMode.LIVE || mCaptureMode == CaptureMode.LIVE_ANIMATION)) {
            mLiveManager.switchPlatform(mCaptureMode);
        }
        updateUI();
    }

    /**
     * LIVE keeps its preview open across a pause. In that mode the camera pushes the stream
     * itself, and a CLOSED preview makes onOne2CameraStatusChange call stopLive. The other three
     * modes close the preview here, and onResume reopens it through updatePreviewStreamStatus.
     */
    @Override
    protected void onPause() {
        setScreenAlwaysWaked(false);
        if (mCaptureMode == CaptureMode.CAPTURE || mCaptureMode == CaptureMode.RECORD || mCaptureMode == CaptureMode.LIVE_ANIMATION) {
            One2Camera.getInstance().closePreviewStream();
        }
        mPlayer.onPause();
        super.onPause();
    }

    /**
     * Activity退居后台或者用户捕获其他Activity的时候调用
     */
    @Override
    protected void onStop() {
        // 用户退到后台，如果后台进行GSV或仪表盘效果录制，停止录制
        if ((CaptureSettingUtils.getIsGSVOpened(CaptureSettingUtils.getMode(mCaptureMode))
                || CaptureSettingUtils.getIsDashboardOpened(CaptureSettingUtils.getMode(mCaptureMode)))
                && One2Camera.getInstance().isCameraWorking()) {
            // A GSV or dashboard recording is stopped when the screen leaves the foreground, and a
            // notification tells the user. This runs before location updates are unregistered
            // below.
            stopRecord();
            // 状态栏提示
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            Notification.Builder builder = new Notification.Builder(CaptureActivity.this);
            builder.setSmallIcon(R.drawable.icon);
            builder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.icon));
            builder.setAutoCancel(true);
            builder.setContentTitle(FrameworksStringUtils.getInstance().getString(R.string.capture_gsv_notification_stop_record_when_background_title));
            builder.setContentText(FrameworksStringUtils.getInstance().getString(R.string.capture_gsv_notification_stop_record_when_background_text));
            // Android 8.0一下版本，不需要channel就可以正常发送
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Creating a channel with an id that already exists leaves it in place, so doing
                // this on every stop does not add channels.
                String channelId = "instaOneX_channel";
                NotificationChannel channel = new NotificationChannel(channelId, "vendorOneX", NotificationManager.IMPORTANCE_DEFAULT);
                notificationManager.createNotificationChannel(channel);
                builder.setChannelId(channelId);
            }
            notificationManager.notify(GSV_RECORD_STOP_NOTIFY_ID, builder.build());
        }
        LocationManager.getInstance().unregisterLocation();
        // showNotification posts only while a live is active, so this call is harmless when no
        // live runs.
        if (mLiveManager != null) {
            showNotification();
        }
        super.onStop();
    }

    /**
     * Closes the preview and detaches from the camera and FileManager before the player is
     * destroyed. Settings are saved last, so the cache holds every change made during the session.
     */
    @Override
    protected void onDestroyByFrameworks() {
        One2Camera.getInstance().closePreviewStream();
        One2Camera.getInstance().setOne2CameraCallback(null);
        FileManager.getInstance().unregister(this);
        if (mPlayer != null) {
            mPlayer.onDestroy();
        }

        // 保存设置缓存
        CaptureSettingUtils.saveSettingCache();

        super.onDestroyByFrameworks();
    }

    @Override
    public void finish() {
        if (mPlayer != null) {
            mPlayer.destroyResources();
        }
        super.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every activity result goes to LiveManager unfiltered.
        super.onActivityResult(requestCode, resultCode, data);
        mLiveManager.onResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Only the microphone flag is taken from the startup request. Location is checked again on
        // each shutter press, so its result needs no handling here.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSIONS_REQUEST_CODE) {
            for (int i = 0; i < permissions.length; i++) {
                if (permissions[i].equals(Manifest.permission.RECORD_AUDIO)) {
                    mHasRecordAudioPermission = grantResults[i] == PackageManager.PERMISSION_GRANTED;
                }
            }
        }
    }

    /**
     * 首次获得焦点时初始化拍摄模式和预览区域
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Runs once, on the first focus after the views were created, because measured sizes are
        // valid only after layout.
        super.onWindowFocusChanged(hasFocus);
        if (mIsViewCreated && !mIsInit && hasFocus) {
            mIsInit = true;

            // The mode from the intent is applied only when the camera is idle; otherwise
            // syncCameraSettingsIfNeed has already switched to the running job's mode. Checking a
            // radio button fires the group listener, which performs the actual switch.
            if (One2Camera.getInstance().getCameraWorkingType() == One2Camera.CameraWorkingType.IDLE) {
                String s = getIntent().getStringExtra("key_capture_mode");
                CaptureMode captureMode;
                if (s == null) {
                    captureMode = CaptureMode.CAPTURE;
                } else {
                    captureMode = CaptureMode.valueOf(s);
                }
                if (captureMode == CaptureMode.CAPTURE) {
                    mCaptureModeCapture.setChecked(true);
                } else if (captureMode == CaptureMode.RECORD) {
                    mCaptureModeRecord.setChecked(true);
                } else if (captureMode == CaptureMode.LIVE) {
                    mCaptureMode360Live.setChecked(true);
                } else if (captureMode == CaptureMode.LIVE_ANIMATION) {
                    mCaptureModeLive.setChecked(true);
                } else {
                    mCaptureModeCapture.setChecked(true);
                }
            }

            // The player container takes the root's measured size, which is also stored as the
            // source size for live animation.
            int width = mCaptureRoot.getMeasuredWidth();
            int height = mCaptureRoot.getMeasuredHeight();
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, height);
            mPlayerContainer.setLayoutParams(layoutParams);
            int[] location = new int[2];
            mCaptureRoot.getLocationOnScreen(location);
            int left = location[0];
            int top = location[1];
            int right = left + mCaptureRoot.getMeasuredWidth();
            int bottom = top + mCaptureRoot.getMeasuredHeight();
            CaptureSettingUtils.setSourceViewSize(new int[]{width, height});
            // The live animation rectangle uses screen coordinates shifted up by the status bar
            // height. For example, a root at screen top 72 px with a 72 px status bar gives a
            // rectangle starting at 0.
            int diffSize = FrameworksSystemUtils.getStatusBarHeight();
            CaptureSettingUtils.setLiveAnimationRectangle(new Rect(left, top - diffSize, right, bottom - diffSize));
            if (One2Camera.getInstance().getCameraStatus() == One2Camera.CameraStatus.READY) {
                checkStorage();
            }
        }
    }

    /**
     * Three cases. If a non-live job is running, the user is asked whether to stop it and leave.
     * If the live is in STATUS_INIT or STATE_STOPPING, the screen leaves at once and opens the
     * album tab that matches the shown thumbnail. In any other live state, the user is asked to
     * end the live first.
     */
    @Override
    public void onBackPressed() {
        sLogger.d("back pressed");
        if (One2Camera.getInstance().getCameraWorkingStatus() == One2Camera.CameraWorkingStatus.WORKING
                && One2Camera.getInstance().getCameraWorkingType() != One2Camera.CameraWorkingType.LIVE) {
            new ConfirmDialog()
                    .setTitle(R.string.capture_exit_stop_record_or_not)
                    .setTitleVisible(true)
                    .setDescriptionVisible(false)
                    .setBtnPrimaryText(R.string.cancel)
                    .setPrimaryBtnVisible(true)
                    .setButtonSecondary(R.string.capture_exit_and_stop_record)
                    .setSecondaryBtnVisible(true)
                    .setConfirmDialogButtonClickListener(new ConfirmDialog.ConfirmDialogButtonClickListener() {
                        @Override
                        public void onBtnPrimaryClicked() {
                        }

                        @Override
                        public void onBtnSecondaryClicked() {
                            // Stops whichever job the camera reports, whatever the screen mode is.
                            // The screen closes later, when the status callback sees IDLE with
                            // mIsPressFinish set.
                            switch (One2Camera.getInstance().getCameraWorkingType()) {
                                case INTERVAL_SHOOTING:
                                    One2Camera.getInstance().stopIntervalShooting();
                                    break;
                                case NORMAL_RECORD:
                                    One2Camera.getInstance().stopRecord(getExtraMetaData());
                                    break;
                                case TIMELAPSE_RECORD:
                                    One2Camera.getInstance().stopTimelapseRecord(getExtraMetaData());
                                    break;
                                case BULLET_TIME:
                                    One2Camera.getInstance().stopBulletTime(getExtraMetaData());
                                    break;
                                case HDR_RECORD:
                                    One2Camera.getInstance().stopHDRRecord(getExtraMetaData());
                                    break;
                            }
                            mIsPressFinish = true;
                        }
                    })
                    .show(getSupportFragmentManager(), "dialog_leave_confirm_tag");
        } else if (mLiveManager.getLiveStatus() == LivePlatform.LivePlatformStatus.STATE_STOPPING
                || mLiveManager.getLiveStatus() == LivePlatform.LivePlatformStatus.STATUS_INIT) {
            // Closes the preview before leaving. The album opens on camera or phone storage
            // depending on where the thumbnail's work lives.
            One2Camera.getInstance().closePreviewStream();
            if (mThumbnailWork != null) {
                // A work that is not a photo, bullet time or video opens no album, but the screen
                // still finishes.
                IAlbumDependency.AlbumLocation location = mThumbnailWork.containCameraWork() ? IAlbumDependency.AlbumLocation.CAMERA : IAlbumDependency.AlbumLocation.PHONE;
                if (mThumbnailWork.isPhoto()) {
                    MainActivity.launch(CaptureActivity.this, MainActivity.TabType.ALBUM, null, null, location, IAlbumDependency.AlbumType.PHOTO);
                } else if (mThumbnailWork.isBulletTime()) {
                    MainActivity.launch(CaptureActivity.this, MainActivity.TabType.ALBUM, null, null, location, IAlbumDependency.AlbumType.BULLET_TIME);
                } else if (mThumbnailWork.isVideo()) {
                    MainActivity.launch(CaptureActivity.this, MainActivity.TabType.ALBUM, null, null, location, IAlbumDependency.AlbumType.VIDEO);
                }
            }
            finish();
        } else {
            showExitLiveDialog();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_VOLUME_DOWN:
            case KeyEvent.KEYCODE_ENTER:
                // 调用onKeyLongPress的前提为startTracking和isTracking返回值为true
                event.startTracking();
                // 保证只有一次shutter操作
                if (event.getRepeatCount() == 0) {
                    if ((mCaptureMode == CaptureMode.CAPTURE || mCaptureMode == CaptureMode.RECORD)
                            && mCaptureShutter.isEnabled()) {
                        mCaptureShutter.callOnClick();
                    }
                }
                return true;
            case KeyEvent.KEYCODE_BACK:
                // Routed through onBackPressed so the same confirmations apply to the hardware
                // key.
                onBackPressed();
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Entry point for the shutter button and the hardware keys. Menus close first, and nothing
     * happens unless the camera is ready. With GSV or dashboard on, location permission and an
     * enabled location provider are required before any job starts. The current sub-mode then
     * picks the action, and continuous jobs toggle between start and stop.
     */
    private void onCaptureShutterClicked() {
        // 首先隐藏二级菜单
        mCaptureFilter.setChecked(false);
        mCaptureSetting.setChecked(false);
        mCaptureLiveSetting.setChecked(false);

        if (!One2Camera.getInstance().isReady()) {
            return;
        }

        // 检查定位权限及开关
        if (CaptureSettingUtils.getIsGSVOpened(CaptureSettingUtils.getMode(mCaptureMode))
                || CaptureSettingUtils.getIsDashboardOpened(CaptureSettingUtils.getMode(mCaptureMode))) {
            // Uses the dashboard dialog text when dashboard is on and the GSV text otherwise; both
            // ask for the same permission.
            if (!checkPermission(CaptureSettingUtils.getIsDashboardOpened(CaptureSettingUtils.getMode(mCaptureMode))
                    ? CaptureSetting.DASHBOARD : CaptureSetting.GSV)) {
                return;
            }
            if (!checkGPSOn()) {
                return;
            }
        }

        switch (CaptureSettingUtils.getMode(mCaptureMode)) {
            case CAPTURE_NORMAL:
                CaptureUmengAnalytics.captureDoCapture(CaptureSettingUtils.getMode(mCaptureMode));
                tryCapture();
                break;
            case HDR_CAPTURE:
                tryHDRCapture();
                break;
            case INTERVAL:
                if (One2Camera.getInstance().isIntervalShooting()) {
                    One2Camera.getInstance().stopIntervalShooting();
                } else {
                    tryIntervalShooting();
                }
                break;
            case RECORD_NORMAL:
                if (One2Camera.getInstance().isNormalRecording()) {
                    stopRecord();
                } else {
                    CaptureUmengAnalytics.captureDoRecord(CaptureSettingUtils.getMode(mCaptureMode));
                    tryNormalRecord();
                }
                break;
            case TIMELAPSE:
                if (One2Camera.getInstance().isTimelapseRecording()) {
                    stopRecord();
                } else {
                    tryTimelapse();
                }
                break;
            case BULLETTIME:
                if (One2Camera.getInstance().isBulletTimeRecording()) {
                    stopRecord();
                } else {
                    tryBulletTime();
                }
                break;
            case HDR_RECORD:
                if (One2Camera.getInstance().isHDRRecording()) {
                    stopRecord();
                } else {
                    tryHDRRecord();
                }
                break;
            // Live: a press in STATUS_INIT starts the live. On PLATFORM_YOUTUBE the shutter pauses
            // and resumes. In any other state the live length is logged in whole seconds (95,400
            // ms becomes 95) and the stop dialog opens.
            case LIVE:
            case LIVE_ANIMATION:
                if (mLiveManager.getLiveStatus() == LivePlatform.LivePlatformStatus.STATUS_INIT) {
                    tryGeneryLive();
                    CaptureUmengAnalytics.CameraPage_ClickShutter(mCaptureMode);
                } else if (mLiveManager.getLiveStatus() == LivePlatform.LivePlatformStatus.STATE_LIVING && getLivePlatform() == LiveManager.PLATFORM_YOUTUBE) {
                    mLiveManager.pause();
                } else if (mLiveManager.getLiveStatus() == LivePlatform.LivePlatformStatus.STATUS_PAUSE && getLivePlatform() == LiveManager.PLATFORM_YOUTUBE) {
                    mLiveManager.resume();
                } else {
                    CaptureUmengAnalytics.CameraPage_LiveStop(mCaptureMode, (int) ((mCaptureMode == CaptureMode.LIVE ? One2Camera.getInstance().getLiveTimeMillis() :
                            mPlayer.getLiveTimeMillis()) / 1000));
                    showExitLiveDialog();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onOneWorkUpdate() {
        // 重新加载缩略图
        tryLoadThumbnail();
    }

    /**
     * A failed storage check shows a warning and stops here. A press during a running countdown
     * cancels it and shoots at once. With a latency above 0, a countdown of that many seconds
     * starts and shoots when it ends; otherwise the photo is taken right away.
     */
    private void tryCapture() {
        sLogger.d("tryCapture");

        if (!checkStorage()) {
            return;
        }

        if (mCaptureCountDownView.isCounting()) {
            mCaptureCountDownView.stopCount();
            doCapture();
        } else if (CaptureSettingUtils.getLatency(CaptureSettingUtils.getMode(mCaptureMode)) > 0) {
            mCaptureCountDownView.setOnCaptureCountDownListener(this::doCapture);
            mCaptureCountDownView.startCount(CaptureSettingUtils.getLatency(CaptureSettingUtils.getMode(mCaptureMode)));
        } else {
            doCapture();
        }
    }

    /**
     * Starts a photo with the sub-mode's image mode and fresh metadata. The result comes back
     * through onOne2CameraStatusChange.
     */
    private void doCapture() {
        sLogger.d("doCapture");
        mLastRecordSize = 0;
        One2Camera.getInstance().startCapture(CaptureSettingUtils.getImageMode(CaptureSettingUtils.getMode(mCaptureMode)), getExtraMetaData());
    }

    /**
     * Called with the camera path when a photo succeeds. It vibrates for 500 ms and clears the
     * shown thumbnail so the FileManager update loads the new one, then registers the file.
     */
    private void onCaptureFinish(String url) {
        sLogger.d("onCaptureFinish " + url);

        // 美拍成功
        CaptureUmengAnalytics.captureCaptureSuccess();

        Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

        if (vibrator != null) {
            vibrator.vibrate(500);
        }

        // 若已加载缩略图，等待加载下一张最新缩略图
        mThumbnailWork = null;

        sLogger.d("use camera storage detected");
        CameraWork cameraWork = new CameraWork(url);
        // 处理 DNG
        if (CaptureSettingUtils.getIsRawMode(CaptureSettingUtils.getMode(mCaptureMode))) {
            // RAW adds the DNG path by replacing every "insp" in the camera path with "dng", for
            // example ".../IMG_1.insp" becomes ".../IMG_1.dng".
            cameraWork.setRawUrl(new String[]{cameraWork.getUrlInCameraForParse().replace("insp", "dng")});
        }
        OneWork oneWork = new OneWork();
        oneWork.setCameraWork(cameraWork);
        // Registering the work triggers onOneWorkUpdate, which reloads the thumbnail.
        FileManager.getInstance().addOrRefreshOneWork(oneWork);
    }

    /**
     * Same storage check and countdown handling as tryCapture, ending in doHDRCapture.
     */
    private void tryHDRCapture() {
        sLogger.d("tryHDRCapture");
        if (!checkStorage()) {
            return;
        }
        if (mCaptureCountDownView.isCounting()) {
            mCaptureCountDownView.stopCount();
            doHDRCapture();
        } else if (CaptureSettingUtils.getLatency(CaptureSettingUtils.getMode(mCaptureMode)) > 0) {
            mCaptureCountDownView.setOnCaptureCountDownListener(this::doHDRCapture);
            mCaptureCountDownView.startCount(CaptureSettingUtils.getLatency(CaptureSettingUtils.getMode(mCaptureMode)));
        } else {
            doHDRCapture();
        }
    }

    /**
     * Bracketed photo using the EV values of the chosen EV interval.
     */
    private void doHDRCapture() {
        sLogger.d("doHDRCapture");
        mLastRecordSize = 0;
        EVInterval interval = CaptureSettingUtils.getEVInterval(CaptureSettingUtils.getMode(mCaptureMode));
        One2Camera.getInstance().startHDRCapture(interval.mValues, getExtraMetaData());
    }

    /**
     * Registers the bracket paths reported by the camera as a single work.
     */
    private void onHDRCaptureFinish(String[] path) {
        sLogger.d("onCaptureFinish " + Arrays.toString(path));
        // 美拍成功
        CaptureUmengAnalytics.captureCaptureSuccess();
        Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null) {
            vibrator.vibrate(500);
        }
        // 若已加载缩略图，等待加载下一张最新缩略图
        mThumbnailWork = null;
        sLogger.d("use camera storage detected");
        // Copies the first three paths into an array of the same length as the input.
        String[] urls = new String[path.length];
        urls[0] = path[0];
        urls[1] = path[1];
        urls[2] = path[2];
        CameraWork cameraWork = new CameraWork(urls);
        OneWork oneWork = new OneWork();
        oneWork.setCameraWork(cameraWork);
        FileManager.getInstance().addOrRefreshOneWork(oneWork);
    }

    /**
     * After a countdown, the preview frame is grabbed before shooting starts; updateUI shows that
     * frame in place of the player during interval shooting. Without latency, shooting starts at
     * once with no grab.
     */
    private void tryIntervalShooting() {
        sLogger.d("tryIntervalShooting");

        if (!checkStorage()) {
            return;
        }

        if (mCaptureCountDownView.isCounting()) {
            mCaptureCountDownView.stopCount();
            captureScreen(this::doIntervalShooting);
        } else if (CaptureSettingUtils.getLatency(CaptureSettingUtils.getMode(mCaptureMode)) > 0) {
            mCaptureCountDownView.setOnCaptureCountDownListener(() -> captureScreen(this::doIntervalShooting));
            mCaptureCountDownView.startCount(CaptureSettingUtils.getLatency(CaptureSettingUtils.getMode(mCaptureMode)));
        } else {
            doIntervalShooting();
        }
    }

    private void doIntervalShooting() {
        // The following updateUI switches the controls to their shooting state.
        sLogger.d("doIntervalShooting");
        One2Camera.getInstance().startIntervalShooting(getExtraMetaData());

        // 隐藏mCapture*控件
        updateUI();
    }

    /**
     * Refreshes the whole file list instead of adding one work, then reopens the preview that
     * interval shooting left.
     */
    private void onIntervalShootingFinish() {
        // 立即刷新缩略图
        mThumbnailWork = null;
        FileManager.getInstance().refreshOneWorkList(null);

        resetPreviewStream();
    }

    /**
     * Shows the HDR hint for 3 seconds.
     */
    private void showHDRTip() {
        mCaptureHDRTip.setVisibility(View.VISIBLE);
        mHandler.postDelayed(mHideHDRRunnable, 3000);
    }

    private void hideHDRTip() {
        mCaptureHDRTip.setVisibility(View.GONE);
        mHandler.removeCallbacks(mHideHDRRunnable);
    }
    /**
     * For CAPTURE_1504P_100FPS, updateUI hides the preview during the recording, so a frame is
     * grabbed first. mIsClickRecord is set before updatePreviewStreamStatus so the stream is
     * chosen at record resolution. A true result means the stream is being reopened and the OPENED
     * callback will start recording; false means recording can start now.
     */
    private void tryNormalRecord() {
        sLogger.d("tryNormalRecord");
        if (!checkStorage()) {
            return;
        }

        // 勾选1504P时才截帧
        if (CaptureSettingUtils.getCaptureResolution(CaptureSettingUtils.getMode(mCaptureMode), getLivePlatform()) == CaptureResolution.CAPTURE_1504P_100FPS) {
            if (mPlayer != null) {
                captureScreen(() -> {
                    mIsClickRecord = true;
                    if (!updatePreviewStreamStatus()) {
                        doNormalRecord();
                    }
                });
            }
        } else {
            mIsClickRecord = true;
            if (!updatePreviewStreamStatus()) {
                doNormalRecord();
            }
        }
    }

    /**
     * Clears mIsClickRecord so later OPENED callbacks do not start a second recording.
     */
    private void doNormalRecord() {
        sLogger.d("doNormalRecord");
        One2Camera.getInstance().startRecord(CaptureSettingUtils.getCaptureResolution(CaptureSettingUtils.getMode(mCaptureMode), getLivePlatform()));
        mIsClickRecord = false;
    }

    /**
     * The camera reports one representative file, and all files of the recording are derived from
     * it.
     */
    private void onNormalRecordFinish(String url) {
        sLogger.d("onNormalRecordFinish " + url);

        CaptureUmengAnalytics.captureRecordSuccess(One2Camera.getInstance().getRecordTimeMillis());

        // 若已加载缩略图，等待加载下一张最新缩略图
        mThumbnailWork = null;

        CameraWork cameraWork = new CameraWork(One2SystemUtils.getUrlsFromRepresentativeFileUrl(url));
        OneWork oneWork = new OneWork();
        oneWork.setCameraWork(cameraWork);
        FileManager.getInstance().addOrRefreshOneWork(oneWork);
    }

    /**
     * Timelapse runs without live preview, so the preview frame is grabbed first and the recording
     * starts from the grab callback.
     */
    private void tryTimelapse() {
        sLogger.d("tryTimelapse");
        if (!checkStorage()) {
            return;
        }
        // 截取预览画面
        if (mPlayer != null) {
            captureScreen(this::doTimelapse);
        }
    }

    private void doTimelapse() {
        sLogger.d("doTimelapse");

        One2Camera.getInstance().startTimelapseRecord();
        // 隐藏mCapture*控件
        updateUI();
    }

    /**
     * The preview is reopened afterwards unless a restart is pending; in that case onRecordFinish
     * starts the next timelapse right after.
     */
    private void onTimelapseFinish(String url) {
        sLogger.d("onTimelapseFinish " + url);

        CaptureUmengAnalytics.captureRecordSuccess(One2Camera.getInstance().getRecordTimeMillis());

        // 若已加载缩略图，等待加载下一张最新缩略图
        mThumbnailWork = null;

        CameraWork cameraWork = new CameraWork(One2SystemUtils.getUrlsFromRepresentativeFileUrl(url));
        OneWork oneWork = new OneWork();
        oneWork.setCameraWork(cameraWork);
        FileManager.getInstance().addOrRefreshOneWork(oneWork);
        // 重启预览
        if (!mIsNeedRestartRecord) {
            resetPreviewStream();
        }
    }

    /**
     * Grabs the preview frame before starting, as timelapse does, because no live preview is shown
     * during bullet time.
     */
    private void tryBulletTime() {
        sLogger.d("tryBulletTime");
        if (!checkStorage()) {
            return;
        }
        if (mPlayer != null) {
            captureScreen(this::doBulletTime);
        }
    }

    private void doBulletTime() {
        sLogger.d("doBulletTime");

        One2Camera.getInstance().startBulletTime();
        // 隐藏mCapture*控件
        updateUI();
    }

    /**
     * The work is registered only after its extra data loads with code 0. Any other code leaves
     * the file out of FileManager.
     */
    private void onBulletTimeFinish(String url) {
        sLogger.d("onBulletTimeFinish " + url);

        CaptureUmengAnalytics.captureRecordSuccess(One2Camera.getInstance().getRecordTimeMillis());

        // 若已加载缩略图，等待加载下一张最新缩略图
        mThumbnailWork = null;

        CameraWork cameraWork = new CameraWork(One2SystemUtils.getUrlsFromRepresentativeFileUrl(url));
        cameraWork.loadExtraData((code, metaData) -> {
            if (code == 0) {
                OneWork oneWork = new OneWork();
                oneWork.setCameraWork(cameraWork);
                FileManager.getInstance().addOrRefreshOneWork(oneWork);
            }
        });
        // 重启预览
        if (!mIsNeedRestartRecord) {
            resetPreviewStream();
        }
    }

    /**
     * HDR record grabs a frame before starting, because updateUI hides the preview during it.
     */
    private void tryHDRRecord() {
        sLogger.d("tryHDRRecord");
        if (!checkStorage()) {
            return;
        }
        captureScreen(this::doHDRRecord);
    }

    private void doHDRRecord() {
        sLogger.d("doHDRRecord");

        One2Camera.getInstance().startHDRRecord();
        // 隐藏mCapture*控件
        updateUI();
    }

    /**
     * Same flow as bullet time: registered after extra data loads with code 0, preview reset
     * unless a restart is pending.
     */
    private void onHDRRecordFinish(String url) {
        sLogger.d("onHDRRecordFinish " + url);

        CaptureUmengAnalytics.captureRecordSuccess(One2Camera.getInstance().getRecordTimeMillis());

        // 若已加载缩略图，等待加载下一张最新缩略图
        mThumbnailWork = null;

        CameraWork cameraWork = new CameraWork(One2SystemUtils.getUrlsFromRepresentativeFileUrl(url));
        cameraWork.loadExtraData((code, metaData) -> {
            if (code == 0) {
                OneWork oneWork = new OneWork();
                oneWork.setCameraWork(cameraWork);
                FileManager.getInstance().addOrRefreshOneWork(oneWork);
            }
        });
        // 重启预览
        if (!mIsNeedRestartRecord) {
            resetPreviewStream();
        }
    }

    /**
     * Collected GPS samples go to the camera before the stop call, and collecting is cancelled so
     * no sample arrives later. An empty list sends nothing, and the list is then cleared.
     */
    private void stopRecord() {
        if (mCollectGpsDataList.size() > 0) {
            byte[] gpsDataBytes = GpsData.GpsData2ByteArray(mCollectGpsDataList);
            One2Camera.getInstance().setGpsData(gpsDataBytes);
        }
        mHandler.removeCallbacks(mCollectGpsDataRunnable);
        mCollectGpsDataList.clear();

        // Only video sub-modes have a stop call; for photo sub-modes nothing more happens.
        switch (CaptureSettingUtils.getMode(mCaptureMode)) {
            case RECORD_NORMAL:
                One2Camera.getInstance().stopRecord(getExtraMetaData());
                break;
            case TIMELAPSE:
                One2Camera.getInstance().stopTimelapseRecord(getExtraMetaData());
                break;
            case BULLETTIME:
                One2Camera.getInstance().stopBulletTime(getExtraMetaData());
                break;
            case HDR_RECORD:
                One2Camera.getInstance().stopHDRRecord(getExtraMetaData());
                break;
            default:
                break;
        }
    }

    /**
     * Calls the finish handler for the job type the camera reported. If the camera had stopped the
     * recording itself with a path, the flag is cleared and the same job starts again; clearing it
     * first means the next finish restarts only if the camera stops it once more.
     */
    private void onRecordFinish(One2Camera.CameraWorkingType cameraWorkingType, String path) {
        switch (cameraWorkingType) {
            case NORMAL_RECORD:
                onNormalRecordFinish(path);
                if (mIsNeedRestartRecord) {
                    mIsNeedRestartRecord = false;
                    tryNormalRecord();
                }
                break;
            case TIMELAPSE_RECORD:
                onTimelapseFinish(path);
                if (mIsNeedRestartRecord) {
                    mIsNeedRestartRecord = false;
                    tryTimelapse();
                }
                break;
            case BULLET_TIME:
                onBulletTimeFinish(path);
                if (mIsNeedRestartRecord) {
                    mIsNeedRestartRecord = false;
                    tryBulletTime();
                }
                break;
            case HDR_RECORD:
                onHDRRecordFinish(path);
                if (mIsNeedRestartRecord) {
                    mIsNeedRestartRecord = false;
                    tryHDRRecord();
                }
                break;
            default:
                break;
        }
    }

    /**
     * EventBus event, delivered on the main thread. When the camera is lost, the loading view,
     * storage toast and HDR tip are hidden. READY validates stored settings and, only in the
     * foreground, syncs settings, fixes the preview and, outside live modes, checks storage. The
     * controls refresh for every status.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCameraStatusChangeEvent(CameraStatusChangeEvent event) {
        if (event.getEventId() == One2AppConstants.Constants.EVENT_ID_CAMERA_STATUS_CHANGE) {
            switch (One2Camera.getInstance().getCameraStatus()) {
                case ABSENT:
                case PLUGIN:
                case ERROR:
                    hideLoading();
                    hideCheckStorageToast();
                    hideHDRTip();
                    break;
                case READY:
                    CaptureSettingUtils.checkSettingValid();

                    if (isActivityForeground()) {
                        syncCameraSettingsIfNeed(false);

                        updatePreviewStreamStatus();
                        if (mCaptureMode != CaptureMode.LIVE && mCaptureMode != CaptureMode.LIVE_ANIMATION) {
                            checkStorage();
                        }
                    }
                    break;
                default:
                    break;
            }
            updateUI();
        }
    }

    @Override
    public void onOne2CameraStatusChange() {
        final One2Camera one2Camera = One2Camera.getInstance();

        //预览流状态回调
        if (one2Camera.onPreviewStatusChanged()) {
            switch (one2Camera.getPreviewStatus()) {
                case OPENING:
                    showLoading();
                    break;
                // On OPENED the player starts drawing. Camera settings are pushed only when no job
                // runs; during a job only app-side settings are applied, so the job's camera
                // settings stay as they are.
                case OPENED:
                    hideLoading();
                    if (mPlayer != null) {
                        mPlayer.playSource();
                    }
                    if (One2Camera.getInstance().isCameraWorking()) {
                        updateAppSetting();
                    } else {
                        updateAllSetting();
                    }
                    // Completes a record request that tryNormalRecord deferred until the stream
                    // reopened.
                    if (mIsClickRecord) {
                        doNormalRecord();
                    }
                    break;
                // A closed preview cancels any countdown, ends any live stream, and frees the
                // player's render resources.
                case CLOSED:
                    mCaptureCountDownView.stopCount();
                    stopLive(false);
                    if (mPlayer != null) {
                        mPlayer.destroyResources();
                    }
                    break;
            }
        }

        //单拍结束回调
        One2Camera.CameraWorkingType changedCameraWorkingType = one2Camera.getChangedCameraWorkingType();

        // Photo: loading shows while capturing. On completion, error 0 with a path finishes
        // normally, and a nonzero code shows a failure toast carrying the code.
        if (changedCameraWorkingType == One2Camera.CameraWorkingType.CAPTURE) {
            if (one2Camera.isCapturing()) {
                showLoading();
            } else {
                hideLoading();
                int errorCode = one2Camera.getCameraWorkingErrorCode();
                if (errorCode == 0) {
                    String status = one2Camera.getCapturePath();
                    if (status != null) {
                        onCaptureFinish(status);
                    }
                } else {
                    CaptureUmengAnalytics.captureCaptureFail(errorCode);
                    showToast(new InstaToast().setInfoText(R.string.capture_fail).setErrorCode(errorCode));
                }
            }
        }

        //HDR结束回调
        if (changedCameraWorkingType == One2Camera.CameraWorkingType.HDR_CAPTURE) {
            // HDR photo follows the same pattern, with a list of paths instead of one.
            if (one2Camera.isHDRCapturing()) {
                showLoading();
            } else {
                hideLoading();
                int errorCode = one2Camera.getCameraWorkingErrorCode();
                if (errorCode == 0) {
                    String[] status = one2Camera.getHDRCapturePaths();
                    if (status != null) {
                        onHDRCaptureFinish(status);
                    }
                } else {
                    CaptureUmengAnalytics.captureCaptureFail(errorCode);
                    showToast(new InstaToast().setInfoText(R.string.capture_fail).setErrorCode(errorCode));
                }
            }
        }

        //延时拍结束回调
        if (changedCameraWorkingType == One2Camera.CameraWorkingType.INTERVAL_SHOOTING) {
            // Interval job: IDLE finishes only in CAPTURE with an open preview. WORKING checks the
            // capture radio button, so a job found already running shows under the right mode.
            switch (One2Camera.getInstance().getCameraWorkingStatus()) {
                case IDLE:
                    if (mCaptureMode == CaptureMode.CAPTURE && One2Camera.getInstance().getPreviewStatus() == One2Camera.PreviewStatus.OPENED) {
                        hideLoading();
                        onIntervalShootingFinish();
                    } else {
                        return;
                    }
                    break;
                case STARTING:
                    showLoading();
                    break;
                case WORKING:
                    if (mCaptureMode != CaptureMode.CAPTURE) {
                        mCaptureModeRadioGroup.check(R.id.capture_mode_capture);
                    }
                    hideLoading();
                    break;
                case STOPPING:
                    showLoading();
                    break;
            }
        }

        //录制大小回调
        if (one2Camera.isNormalRecording() || one2Camera.isTimelapseRecording() || one2Camera.isBulletTimeRecording() || one2Camera.isHDRRecording()) {
            // For example, at a bitrate setting of 40 and 10 s, getRecordSize returns (40 ×
            // 1,048,576 + 65,536) × 10 / 8 = 52,510,720 bytes. Each limit check compares the
            // previous size with this one.
            long recordSize = getRecordSize();

            if (mLastRecordSize < STOP_RECORD_FOR_SIZE_FAT32_LOWER_LIMIT && recordSize >= STOP_RECORD_FOR_SIZE_FAT32_LOWER_LIMIT) {
                showToast(new InstaToast().setInfoText(R.string.capture_record_stop_toast).setType(InstaToast.Type.Error));
            }

            if (mLastRecordSize < STOP_RECORD_FOR_SIZE_FAT32_UPPER_LIMIT && recordSize >= STOP_RECORD_FOR_SIZE_FAT32_UPPER_LIMIT) {
                hideToast();
            }

            mLastRecordSize = recordSize;
        }

        //录制结束回调
        if (changedCameraWorkingType == One2Camera.CameraWorkingType.NORMAL_RECORD ||
            changedCameraWorkingType == One2Camera.CameraWorkingType.BULLET_TIME ||
            changedCameraWorkingType == One2Camera.CameraWorkingType.TIMELAPSE_RECORD ||
            changedCameraWorkingType == One2Camera.CameraWorkingType.HDR_RECORD
        ) {
            // Video job states: STARTING and STOPPING show loading; WORKING switches to RECORD and
            // starts GPS sampling if needed; IDLE handles the end of the job.
            switch (One2Camera.getInstance().getCameraWorkingStatus()) {
                case IDLE:
                    if (mCaptureMode == CaptureMode.RECORD && One2Camera.getInstance().getPreviewStatus() == One2Camera.PreviewStatus.OPENED) {
                        hideLoading();

                        if (mRecordAutoStopToast != null) {
                            hideToast(mRecordAutoStopToast);
                            mRecordAutoStopToast = null;
                        }

                        // The camera reports an inner stop with its own error code. GPS sampling
                        // is stopped here because this path does not go through stopRecord.
                        if (one2Camera.onInnerRecordStopped()) {
                            mHandler.removeCallbacks(mCollectGpsDataRunnable);
                            mCollectGpsDataList.clear();
                            String stopPath = one2Camera.getRecordPath();
                            switch (one2Camera.getInnerRecordStopErrorCode()) {
                                // Error code 0 with a file path marks the same job for a restart
                                // through onRecordFinish. Every other code only shows its warning.
                                case 0:
                                    showToast(new InstaToast().setInfoText(R.string.record_stop_for_over_time_limit).setType(InstaToast.Type.Warn));
                                    if (stopPath != null && !stopPath.trim().equals("")) {
                                        mIsNeedRestartRecord = true;
                                    }
                                    break;
                                case 1:
                                    showToast(new InstaToast().setInfoText(R.string.record_stop_for_storage_full).setType(InstaToast.Type.Warn));
                                    break;
                                case 2: {
                                    showToast(new InstaToast().setInfoText(R.string.record_stop_for_other_situation).setType(InstaToast.Type.Warn));
                                    break;
                                }
                                case 3: {
                                    showToast(new InstaToast().setInfoText(R.string.record_stop_for_over_file_number_limit).setType(InstaToast.Type.Warn));
                                    break;
                                }
                                case 4: {
                                    showToast(new InstaToast()
                                            .setInfoText(R.string.record_stop_for_low_card_speed)
                                            .setType(InstaToast.Type.Snackbar)
                                            .setOperationText(R.string.record_stop_for_low_card_speed_toast_learn_more)
                                            .setOnOperationClicked(new InstaToast.IOnOperationClickedListener() {
                                                @Override
                                                public void onOperationClicked() {
                                                    WebviewActivity.launch(CaptureActivity.this, "https://www.support.example/support/supportcourse?post_id=9171");
                                                }
                                            }));
                                    break;
                                }
                                case 5: {
                                    showToast(new InstaToast().setInfoText(R.string.record_stop_for_muxer_system_error).setType(InstaToast.Type.Warn));
                                    break;
                                }
                                case 6: {
                                    showToast(new InstaToast().setInfoText(R.string.record_stop_for_drop_frame).setType(InstaToast.Type.Warn));
                                    break;
                                }
                            }

                            // The stopped file's extra metadata is rewritten before onRecordFinish
                            // registers it. The finish runs from the save callback, whatever the
                            // save result was.
                            if (stopPath != null && !stopPath.trim().equals("")) {
                                String representativeFileUrl = One2SystemUtils.getUrlsFromRepresentativeFileUrl(stopPath)[0];
                                saveFileExtraInfoWhenRecordError(representativeFileUrl, i -> onRecordFinish(
                                        changedCameraWorkingType, stopPath));
                            }
                        } else {
                            // A normal stop with error 0 and a non-blank path finishes the job; a
                            // blank path does nothing, and a nonzero code shows a failure toast.
                            int errorCode = One2Camera.getInstance().getCameraWorkingErrorCode();
                            String status = one2Camera.getRecordPath();
                            if (errorCode == 0) {
                                if (status != null && !status.trim().equals("")) {
                                    hideLoading();
                                    onRecordFinish(changedCameraWorkingType, status);
                                }
                            } else {
                                CaptureUmengAnalytics.captureRecordFail(errorCode);
                                showToast(new InstaToast().setInfoText(R.string.record_fail).setErrorCode(errorCode));
                            }
                        }

                        // Stream parameters depend on whether a recording is running, so the
                        // preview is checked again here.
                        updatePreviewStreamStatus();
                    } else {
                        return;
                    }
                    break;
                case STARTING:
                    showLoading();
                    break;
                case WORKING:
                    if (mCaptureMode != CaptureMode.RECORD) {
                        mCaptureModeRadioGroup.check(R.id.capture_mode_record);
                    }
                    // GSV and dashboard need GPS samples during recording, so sampling starts when
                    // the job reaches WORKING.
                    if (CaptureSettingUtils.getIsGSVOpened(CaptureSettingUtils.getMode(mCaptureMode)) ||
                            CaptureSettingUtils.getIsDashboardOpened(CaptureSettingUtils.getMode(mCaptureMode))) {
                        mHandler.post(mCollectGpsDataRunnable);
                    }
                    hideLoading();
                    break;
                case STOPPING:
                    showLoading();
                    break;
            }
        }

        //相机空闲且用户已按退出时关闭页面
        if (One2Camera.getInstance().getCameraWorkingStatus() == One2Camera.CameraWorkingStatus.IDLE && mIsPressFinish) {
            finish();
        }

        // 统一处理需要刷新页面的事件
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateUI();
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOne2CameraStorageStateChangeEvent(CameraStorageStateChangeEvent event) {
        if (event.getEventId() == One2AppConstants.Constants.EVENT_ID_CAMERA_STORAGE_STATE_CHANGED && event.getErrorCode() == 0) {
            if (mCheckStorageToast != null) {
                hideToast(mCheckStorageToast);
                mCheckStorageToast = null;
            }

            if (mCaptureMode != CaptureMode.LIVE_ANIMATION && mCaptureMode != CaptureMode.LIVE) {
                checkStorage();
            }

            if (One2Camera.getInstance().isIntervalShooting() && One2Camera.getInstance().getStorageCardState() != 0) {
                One2Camera.getInstance().stopIntervalShooting();
            }

            updatePreviewStreamStatus();

            updateUI();
        }
    }


    /**
     * Recomputes every control in two passes: camera status sets the base enabled and visible
     * states, then the screen mode overrides them. Later writes win, so the order of the two
     * switches matters; the battery level and the platform icon are set last. It keeps no state of
     * its own and can be called any number of times.
     */
    private void updateUI() {
        switch (One2Camera.getInstance().getCameraStatus()) {
            // No camera or closing: controls are disabled, menus unchecked, and the tip view asks
            // the user to connect.
            case ABSENT:
            case CLOSING:
                mCaptureShutter.setEnabled(false);
                mCaptureFilter.setEnabled(false);
                mPlayer.setVisibility(View.GONE);
                mCaptureFilter.setChecked(false);
                mCaptureSetting.setChecked(false);
                mCaptureSetting.setEnabled(false);
                mCaptureLiveSetting.setChecked(false);
                mCaptureLiveSetting.setEnabled(false);
                mCaptureLivePlatForm.setEnabled(false);
                mCaptureYtChannelTitle.setVisibility(View.INVISIBLE);
                mFLLiveDynamicContainer.setVisibility(View.INVISIBLE);
                mCaptureTimeText.setVisibility(View.GONE);
                mCaptureIvBattery.setVisibility(View.GONE);
                mCaptureTipView.setVisibility(View.VISIBLE);
                mRecordHighlight.setVisibility(View.GONE);
                mCaptureSnackBar.setVisibility(View.GONE);
                mCaptureLastFrame.setVisibility(View.GONE);
                mCaptureWorkingTipLayout.setVisibility(View.GONE);
                mCaptureThumb.setVisibility(mThumbnailWork == null ? View.GONE : View.VISIBLE);
                break;
            // Ready: controls are enabled and the player is shown; the mode pass below can disable
            // the shutter again.
            case READY:
                mCaptureShutter.setEnabled(true);
                mCaptureFilter.setEnabled(true);
                mCaptureSetting.setEnabled(true);
                mPlayer.setVisibility(View.VISIBLE);
                mFLLiveDynamicContainer.setVisibility(View.VISIBLE);
                mCaptureYtChannelTitle.setVisibility(View.VISIBLE);
                mCaptureIvBattery.setVisibility(View.VISIBLE);
                mCaptureTipView.setVisibility(View.GONE);
                mCaptureSnackBar.setVisibility(View.GONE);
                mCaptureWorkingTipLayout.setVisibility(View.GONE);
                mCaptureThumb.setVisibility(mThumbnailWork == null ? View.GONE : View.VISIBLE);
                break;
            // Transitional and error states disable the controls as ABSENT does, but leave the
            // menu check boxes as they are.
            case PLUGIN:
            case CHECKING:
            case ERROR:
            case OPENING:
            case AUTHORIZATION:
            case SYNCING:
                mCaptureShutter.setEnabled(false);
                mCaptureFilter.setEnabled(false);
                mCaptureSetting.setEnabled(false);
                mPlayer.setVisibility(View.GONE);
                mCaptureLiveSetting.setEnabled(false);
                mCaptureLivePlatForm.setEnabled(false);
                mCaptureYtChannelTitle.setVisibility(View.INVISIBLE);
                mFLLiveDynamicContainer.setVisibility(View.INVISIBLE);
                mCaptureTimeText.setVisibility(View.GONE);
                mCaptureIvBattery.setVisibility(View.GONE);
                mCaptureTipView.setVisibility(View.VISIBLE);
                mRecordHighlight.setVisibility(View.GONE);
                mCaptureSnackBar.setVisibility(View.GONE);
                mCaptureLastFrame.setVisibility(View.GONE);
                mCaptureWorkingTipLayout.setVisibility(View.GONE);
                mCaptureThumb.setVisibility(mThumbnailWork == null ? View.GONE : View.VISIBLE);
                break;
            default:
                break;
        }
        switch (mCaptureMode) {
            case CAPTURE:
                mPlayer.setEffectStrategy(mSupportRenderEffect[mCurRenderEffectIndex]);
                mCaptureShutter.setBackgroundResource(R.drawable.ic_capture_shutter);
                mCaptureThumb.setVisibility(mThumbnailWork == null ? View.GONE : View.VISIBLE);
                mCaptureFilter.setVisibility(View.VISIBLE);
                mCaptureSettingContainer.setVisibility(View.VISIBLE);
                mCaptureSettingRedDot.setVisibility(isCaptureSettingBtnRedDotVisible() ? View.VISIBLE : View.GONE);
                mCaptureLiveSetting.setVisibility(View.GONE);
                mCaptureLivePlatForm.setVisibility(View.GONE);
                mCaptureLiveInfo.setVisibility(View.GONE);
                mCaptureTvResolutionBitrate.setVisibility(View.GONE);
                mCaptureModeRadioGroup.setVisibility(!mCaptureSetting.isChecked() && !mCaptureFilter.isChecked() ? View.VISIBLE : View.GONE);
                mCaptureYtChannelTitle.setText("");
                mCaptureTvLiveMsg.setText("");
                // When READY, the shutter stays enabled only in storage state 0. The connect tip
                // type is set only when the camera is not ready or storage is in state 0.
                if (One2Camera.getInstance().getCameraStatus() != One2Camera.CameraStatus.READY ||
                        One2Camera.getInstance().getStorageCardState() == 0) {
                    mCaptureTipView.setTipType(CaptureTipView.TipType.CONNECT_NORMAL);
                } else {
                    mCaptureShutter.setEnabled(false);
                }
                // When ready, the snackbar shows the low-resolution notice; the interval branch
                // below replaces its text.
                if (One2Camera.getInstance().getCameraStatus() == One2Camera.CameraStatus.READY) {
                    mCaptureSnackBar.setVisibility(View.VISIBLE);
                    mCaptureSnackBar.setText(FrameworksStringUtils.getInstance().getString(R.string.capture_low_resolution));
                }
                // During interval shooting the grabbed frame replaces the player, the shutter
                // shows its stop state, the other controls hide, and the tip shows how many photos
                // were taken.
                if (One2Camera.getInstance().isIntervalShooting()) { // 定时拍摄中
                    mCaptureLastFrame.setVisibility(View.VISIBLE);
                    mPlayer.setVisibility(View.GONE);
                    mCaptureSnackBar.setVisibility(View.VISIBLE);
                    mCaptureSnackBar.setText(FrameworksStringUtils.getInstance().getString(R.string.capture_not_support_preview));

                    mCaptureShutter.setBackgroundResource(R.drawable.ic_record_shutter);
                    mCaptureShutter.setSelected(true);

                    mCaptureSettingContainer.setVisibility(View.GONE);
                    mCaptureFilter.setVisibility(View.GONE);
                    mCaptureThumb.setVisibility(View.GONE);
                    mCaptureModeRadioGroup.setVisibility(View.GONE);

                    mCaptureWorkingTipLayout.setVisibility(View.VISIBLE);
                    mCaptureWorkingTipImg.setVisibility(View.GONE);
                    mCaptureWorkingTipText.setText(
                            FrameworksStringUtils.getInstance().getString(
                                    R.string.capture_has_captured,
                                    One2Camera.getInstance().getIntervalShootingCount()
                            )
                    );
                } else {
                    mCaptureLastFrame.setVisibility(View.GONE);
                }
                mRecordHighlight.setVisibility(View.GONE);
                break;
            case RECORD:
                mPlayer.setEffectStrategy(mSupportRenderEffect[mCurRenderEffectIndex]);
                // Any video job counts as recording for the shutter, the menus and the timer.
                boolean isRecording = One2Camera.getInstance().isNormalRecording()
                        || One2Camera.getInstance().isTimelapseRecording()
                        || One2Camera.getInstance().isBulletTimeRecording()
                        || One2Camera.getInstance().isHDRRecording();
                mCaptureShutter.setBackgroundResource(R.drawable.ic_record_shutter);
                mCaptureShutter.setSelected(isRecording);
                mCaptureThumb.setVisibility(mThumbnailWork != null && !isRecording ? View.VISIBLE : View.GONE);
                mCaptureFilter.setVisibility(isRecording ? View.GONE : View.VISIBLE);
                mCaptureSettingContainer.setVisibility(isRecording ? View.GONE : View.VISIBLE);
                mCaptureSettingRedDot.setVisibility(isCaptureSettingBtnRedDotVisible() ? View.VISIBLE : View.GONE);
                mCaptureModeRadioGroup.setVisibility(isRecording
                        || mCaptureSetting.isChecked()
                        || mCaptureFilter.isChecked() ? View.GONE : View.VISIBLE);
                mCaptureTimeText.setVisibility(isRecording ? View.VISIBLE : View.GONE);
                // Record time is cut to whole seconds before formatting; 125,900 ms shows as 125
                // s.
                mCaptureTimeText.setText(FrameworksSystemUtils.getFormattedTime(One2Camera.getInstance().getRecordTimeMillis() / 1000));
                mCaptureLivePlatForm.setVisibility(View.GONE);
                mCaptureLiveSetting.setVisibility(View.GONE);
                mCaptureLiveInfo.setVisibility(View.GONE);
                mCaptureTvResolutionBitrate.setVisibility(View.GONE);
                mCaptureYtChannelTitle.setText("");
                mCaptureTvLiveMsg.setText("");
                if (One2Camera.getInstance().getCameraStatus() != One2Camera.CameraStatus.READY ||
                        One2Camera.getInstance().getStorageCardState() == 0) {
                    mCaptureTipView.setTipType(CaptureTipView.TipType.CONNECT_NORMAL);
                } else {
                    mCaptureShutter.setEnabled(false);
                }
                if (One2Camera.getInstance().getCameraStatus() == One2Camera.CameraStatus.READY) {
                    mCaptureSnackBar.setVisibility(View.VISIBLE);
                    mCaptureSnackBar.setText(FrameworksStringUtils.getInstance().getString(R.string.capture_low_resolution));
                }
                // No live preview while these recordings run
                if (One2Camera.getInstance().isTimelapseRecording() ||
                        One2Camera.getInstance().isBulletTimeRecording() ||
                        One2Camera.getInstance().isHDRRecording() ||
                        (One2Camera.getInstance().isNormalRecording() &&
                                CaptureSettingUtils.getCaptureResolution(CaptureSettingUtils.getMode(mCaptureMode), getLivePlatform()) == CaptureResolution.CAPTURE_1504P_100FPS)) {
                    mCaptureLastFrame.setVisibility(View.VISIBLE);
                    mPlayer.setVisibility(View.GONE);
                    mCaptureSnackBar.setVisibility(View.VISIBLE);
                    mCaptureSnackBar.setText(FrameworksStringUtils.getInstance().getString(R.string.capture_not_support_preview));

                    // Final video length = recorded ms / interval ms / fps, using integer
                    // division. For example, 60,000 ms of recording at a 2,000 ms interval gives
                    // 30 frames, which is 1 second at 30 fps.
                    if (One2Camera.getInstance().isTimelapseRecording()) {
                        mCaptureWorkingTipLayout.setVisibility(View.VISIBLE);
                        mCaptureWorkingTipImg.setVisibility(View.GONE);
                        Interval interval = CaptureSettingUtils.getInterval(Mode.TIMELAPSE);
                        CaptureResolution captureResolution = CaptureSettingUtils.getCaptureResolution(Mode.TIMELAPSE, getLivePlatform());
                        long duration = One2Camera.getInstance().getRecordTimeMillis() / interval.mValue / captureResolution.mFps;
                        mCaptureWorkingTipText.setText(
                                FrameworksStringUtils.getInstance().getString(
                                        R.string.capture_final_video_time,
                                        FrameworksSystemUtils.getFormattedTime(duration)
                                )
                        );
                    }
                } else {
                    mCaptureLastFrame.setVisibility(View.GONE);
                }
                mRecordHighlight.setVisibility(View.GONE);
                break;
            // Live modes: LIVE renders with FishEye2LittleStartStrategy and LIVE_ANIMATION with
            // LittleStarStrategy. The filter, settings box and thumbnail hide, and the live status
            // picks the shutter image and which controls are enabled.
            case LIVE:
            case LIVE_ANIMATION:
                mLiveStopYt.setVisibility(View.GONE);
                mPlayer.setEffectStrategy(mCaptureMode == CaptureMode.LIVE ? new IPlayerView.FishEye2LittleStartStrategy() : new LittleStarStrategy());
                mCaptureFilter.setVisibility(View.GONE);
                mCaptureSettingContainer.setVisibility(View.GONE);
                mCaptureLivePlatForm.setVisibility(View.VISIBLE);
                mCaptureLiveSetting.setVisibility(View.VISIBLE);
                mCaptureThumb.setVisibility(View.GONE);
                mCaptureTvResolutionBitrate.setVisibility(View.VISIBLE);
                mCaptureTipView.setTipType(CaptureTipView.TipType.CONNECT_LIVE);
                mCaptureLastFrame.setVisibility(View.GONE);
                mRecordHighlight.setVisibility(View.GONE);
                mCaptureTvLiveMsg.setText(mLiveManager.getMsg());
                // live状态按钮处理
                switch (mLiveManager.getLiveStatus()) {
                    case STATUS_INIT:
                        mCaptureShutter.setBackgroundResource(R.drawable.live_shutter);
                        mLiveStopYt.setVisibility(View.GONE);
                        mCaptureModeRadioGroup.setVisibility(mCaptureLiveSetting.isChecked() ? View.GONE : View.VISIBLE);
                        mCaptureLivePlatForm.setEnabled(One2Camera.getInstance().isReady());
                        mCaptureLiveSetting.setEnabled(One2Camera.getInstance().isReady());
                        mCaptureTimeText.setVisibility(View.GONE);
                        mCaptureTimeText.setText("");
                        break;
                    // Preparing locks every live control and hides the mode radio group; the
                    // shutter keeps the play image.
                    case STATE_PREPARING:
                        mCaptureShutter.setBackgroundResource(R.drawable.live_shutter_btn_play);
                        mLiveStopYt.setVisibility(View.GONE);
                        mCaptureModeRadioGroup.setVisibility(View.GONE);
                        mCaptureLivePlatForm.setEnabled(false);
                        mCaptureLiveSetting.setEnabled(false);
                        mCaptureTimeText.setVisibility(View.GONE);
                        mCaptureTimeText.setText("");
                        break;
                    // Pushing looks the same as preparing, until the push succeeds and the status
                    // becomes STATE_LIVING.
                    case STATE_PUSHING:
                        mCaptureShutter.setBackgroundResource(R.drawable.live_shutter_btn_play);
                        mLiveStopYt.setVisibility(View.GONE);
                        mCaptureModeRadioGroup.setVisibility(View.GONE);
                        mCaptureLivePlatForm.setEnabled(false);
                        mCaptureLiveSetting.setEnabled(false);
                        mCaptureTimeText.setVisibility(View.GONE);
                        mCaptureTimeText.setText("");
                        break;
                    // On PLATFORM_YOUTUBE a live can pause, so the shutter shows pause and the
                    // stop button appears; other platforms keep the play image. The shutter is
                    // disabled while LiveManager reports a request in progress.
                    case STATE_LIVING: // 直播中
                        // platform 1 is YouTube
                        if (getLivePlatform() == LiveManager.PLATFORM_YOUTUBE) {
                            mLiveStopYt.setVisibility(View.VISIBLE);
                            mCaptureShutter.setBackgroundResource(R.drawable.live_select_btn_pause);
                        } else {
                            mLiveStopYt.setVisibility(View.GONE);
                            mCaptureShutter.setBackgroundResource(R.drawable.live_shutter_btn_play);
                        }
                        mCaptureShutter.setEnabled(!mLiveManager.isProgressing());
                        mCaptureModeRadioGroup.setVisibility(View.GONE);
                        mCaptureLivePlatForm.setEnabled(false);
                        mCaptureLiveSetting.setEnabled(false);
                        mCaptureTimeText.setVisibility(View.VISIBLE);
                        break;
                    // Paused live: the shutter resumes, and the stop button stays visible.
                    case STATUS_PAUSE:
                        mCaptureShutter.setEnabled(!mLiveManager.isProgressing());
                        mLiveStopYt.setVisibility(View.VISIBLE);
                        mCaptureShutter.setBackgroundResource(R.drawable.live_shutter_btn_resume);
                        mCaptureModeRadioGroup.setVisibility(View.GONE);
                        mCaptureLivePlatForm.setEnabled(false);
                        mCaptureLiveSetting.setEnabled(false);
                        mCaptureTimeText.setVisibility(View.VISIBLE);
                        break;
                    // Stopping disables the shutter itself, not only the live controls, until
                    // LiveManager returns to STATUS_INIT.
                    case STATE_STOPPING:
                        mCaptureShutter.setBackgroundResource(R.drawable.live_shutter);
                        mCaptureShutter.setEnabled(false);
                        mLiveStopYt.setVisibility(View.GONE);
                        mCaptureModeRadioGroup.setVisibility(View.GONE);
                        mCaptureLivePlatForm.setEnabled(false);
                        mCaptureLiveSetting.setEnabled(false);
                        mCaptureTimeText.setVisibility(View.GONE);
                        mCaptureTimeText.setText("");
                        break;
                    default:
                        break;
                }
                // Live needs the ADAPTER connection. Any other connection disables the live
                // controls, hides the player and shows the tip, whatever the live status is.
                if (One2Camera.getInstance().getConnectMethod() != One2Camera.ConnectMethod.ADAPTER) {
                    mCaptureLivePlatForm.setEnabled(false);
                    mCaptureLiveSetting.setEnabled(false);
                    mPlayer.setVisibility(View.GONE);
                    mCaptureTipView.setVisibility(View.VISIBLE);
                    mCaptureShutter.setEnabled(false);
                }
                break;
        }
        // Maps percent to an icon level as (level − 1) / 10, so 100 gives 9, 50 gives 4 and 1
        // gives 0; integer division also gives 0 for a level of 0.
        mCaptureIvBattery.setImageLevel((One2Camera.getInstance().getBatteryLevel() - 1) / 10);
        updateLivePlatform();
    }

    /**
     * Sets the platform icon in live modes. For PLATFORM_YOUTUBE the info button shows only when a
     * broadcast id is stored, and the channel title is written only when it is not empty, so
     * otherwise the earlier text stays. The resolution text is hidden at the end, after updateUI's
     * live branch made it visible.
     */
    private void updateLivePlatform() {
        if (mCaptureMode == CaptureMode.LIVE || mCaptureMode == CaptureMode.LIVE_ANIMATION) {
            int livePlatform = LiveManager.getPlatform(mCaptureMode);
            CaptureSettingUtils.getCaptureResolution(CaptureSettingUtils.getMode(mCaptureMode), livePlatform);
            CaptureSettingUtils.getBitrate(CaptureSettingUtils.getMode(mCaptureMode), livePlatform);
            CaptureSettingUtils.getFps(CaptureSettingUtils.getMode(mCaptureMode), livePlatform);
            // 0: Facebook, 1: YouTube, 3: RTMP, 2: Weibo
            if (livePlatform == LiveManager.PLATFORM_FACEBOOK) {
                mCaptureLivePlatForm.setBackgroundResource(R.drawable.live_fb_selector);
                mCaptureLiveInfo.setVisibility(View.GONE);
                mCaptureYtChannelTitle.setText("");
            } else if (livePlatform == LiveManager.PLATFORM_YOUTUBE) {
                mCaptureLivePlatForm.setBackgroundResource(R.drawable.live_yt_selector);
                YtLiveInfo ytLiveInfo = (YtLiveInfo) LiveManager.getLiveInfo(mCaptureMode, LiveManager.PLATFORM_YOUTUBE);
                if (ytLiveInfo == null || TextUtils.isEmpty(ytLiveInfo.broadcastId)) {
                    mCaptureLiveInfo.setVisibility(View.GONE);
                    mCaptureYtChannelTitle.setText("");
                } else {
                    mCaptureLiveInfo.setVisibility(View.VISIBLE);
                    if (!TextUtils.isEmpty(ytLiveInfo.title)) {
                        mCaptureYtChannelTitle.setText(ytLiveInfo.title);
                    }
                }
            } else if (livePlatform == LiveManager.PLATFORM_RTMP) {
                mCaptureLivePlatForm.setBackgroundResource(R.drawable.live_rtmp_selector);
                mCaptureLiveInfo.setVisibility(View.GONE);
                mCaptureYtChannelTitle.setText("");
            } else if (livePlatform == LiveManager.PLATFORM_WEIBO) {
                mCaptureLivePlatForm.setBackgroundResource(R.drawable.live_weibo_selector);
                mCaptureLiveInfo.setVisibility(View.GONE);
                mCaptureYtChannelTitle.setText("");
            }
            mCaptureTvResolutionBitrate.setVisibility(View.GONE);
        }
    }

    /**
     * Elapsed time is cut to whole seconds first, so the estimate grows in one-second steps and is
     * 0 during the first second. Only the size-limit checks use it.
     */
    private long getRecordSize() {
        CaptureResolution captureResolution = CaptureSettingUtils.getCaptureResolution(CaptureSettingUtils.getMode(mCaptureMode), getLivePlatform());
        // (bits per second + overhead) * seconds, converted to bytes
        return (captureResolution.mBitrate * 1024 * 1024 + 65536L)
                * (One2Camera.getInstance().getRecordTimeMillis() / 1000L) / 8L;
    }

    /**
     * Live needs a READY camera, a live mode and the ADAPTER connection.
     */
    private boolean isCanLive() {
        if (One2Camera.getInstance().getCameraStatus() != One2Camera.CameraStatus.READY) {
            return false;
        }
        if (mCaptureMode != CaptureMode.LIVE && mCaptureMode != CaptureMode.LIVE_ANIMATION) {
            return false;
        }
        return One2Camera.getInstance().getConnectMethod() == One2Camera.ConnectMethod.ADAPTER;
    }

    /**
     * Brings the preview stream in line with the current mode and flags. It returns true when it
     * closed or (re)opened the stream, so a preview status callback will follow. It returns false
     * when nothing changed or the camera is not READY. Callers act at once on false and wait for
     * the OPENED callback on true.
     */
    final boolean updatePreviewStreamStatus() {
        sLogger.d("updatePreviewStreamStatus");
        if (One2Camera.getInstance().getCameraStatus() == One2Camera.CameraStatus.READY) {
            if (mIsShowFirmwareUpdateDialog) {
                if (One2Camera.getInstance().getPreviewStatus() != One2Camera.PreviewStatus.CLOSED) {
                    One2Camera.getInstance().closePreviewStream();
                    return true;
                } else {
                    return false;
                }
            } else {
                // A live mode that cannot go live keeps the preview closed.
                if ((mCaptureMode == CaptureMode.LIVE || mCaptureMode == CaptureMode.LIVE_ANIMATION) && !isCanLive()) {
                    if (One2Camera.getInstance().getPreviewStatus() != One2Camera.PreviewStatus.CLOSED) {
                        One2Camera.getInstance().closePreviewStream();
                        return true;
                    } else {
                        return false;
                    }
                } else {
                    // A closed preview is opened with parameters derived from the mode and flags;
                    // the flag passed for LIVE tells the camera the stream is for camera-side
                    // live.
                    if (One2Camera.getInstance().getPreviewStatus() == One2Camera.PreviewStatus.CLOSED) {
                        One2Camera.getInstance().openPreviewStream(getFirstCameraStreamResolution(),
                                getSecondCameraStreamResolution(),
                                CaptureSettingUtils.getAudioCodec(mCaptureMode, One2Camera.getInstance().getStorageCardState()),
                                CaptureSettingUtils.getRenderMode(mCaptureMode), mCaptureMode == CaptureMode.LIVE,
                                getPreviewNum(), isDualStream(getFirstCameraStreamResolution()), getOffsetForPlay());
                        return true;
                    } else {
                        CameraStreamResolution resolution = getFirstCameraStreamResolution();
                        RenderMode renderMode = CaptureSettingUtils.getRenderMode(mCaptureMode);
                        int previewNum = getPreviewNum();
                        int audioCodec = CaptureSettingUtils.getAudioCodec(mCaptureMode, One2Camera.getInstance().getStorageCardState());
                        // An open preview is reopened only when its resolution, audio codec,
                        // preview count or render mode differs from what the camera reports.
                        // Repeated calls with no change leave the stream running.
                        if (resolution != One2Camera.getInstance().getCameraStreamResolution()
                                || audioCodec != One2Camera.getInstance().getAudioCodec()
                                || previewNum != One2Camera.getInstance().getPreviewNum()
                                || !renderMode.equals(One2Camera.getInstance().getRenderMode())) {
                            One2Camera.getInstance().closePreviewStream();
                            One2Camera.getInstance().openPreviewStream(resolution,
                                    getSecondCameraStreamResolution(),
                                    audioCodec,
                                    renderMode, mCaptureMode == CaptureMode.LIVE,
                                    previewNum, isDualStream(resolution), getOffsetForPlay());
                            return true;
                        } else {
                            return false;
                        }
                    }
                }
            }
        } else {
            return false;
        }
    }

    /**
     * Forces a close and reopen even when the parameters are unchanged. Used after jobs that ran
     * without preview and after a camera live stops.
     */
    private void resetPreviewStream() {
        sLogger.d("resetPreviewStream");
        if (One2Camera.getInstance().getPreviewStatus() != One2Camera.PreviewStatus.CLOSED) {
            One2Camera.getInstance().closePreviewStream();
        }
        updatePreviewStreamStatus();
    }

    /**
     * Pulls settings from a READY camera into CaptureSettingUtils. A running job first forces
     * mCaptureMode and its sub-mode to match that job. When idle, the method stops there unless
     * force is true, and otherwise reads the sub-modes from the camera. It then reads back every
     * supported setting of all seven sub-modes, checks the radio button for mCaptureMode and
     * applies the app-side settings.
     */
    private void syncCameraSettingsIfNeed(boolean force) {
        if (One2Camera.getInstance().getCameraStatus() != One2Camera.CameraStatus.READY) {
            return;
        }

        if (One2Camera.getInstance().getCameraWorkingStatus() != One2Camera.CameraWorkingStatus.IDLE) {
            switch (One2Camera.getInstance().getCameraWorkingType()) {
                case INTERVAL_SHOOTING:
                    mCaptureMode = CaptureMode.CAPTURE;
                    CaptureSettingUtils.setMode(mCaptureMode, Mode.INTERVAL);
                    break;
                case NORMAL_RECORD:
                    mCaptureMode = CaptureMode.RECORD;
                    CaptureSettingUtils.setMode(mCaptureMode, Mode.RECORD_NORMAL);
                    break;
                case TIMELAPSE_RECORD:
                    mCaptureMode = CaptureMode.RECORD;
                    CaptureSettingUtils.setMode(mCaptureMode, Mode.TIMELAPSE);
                    break;
                case BULLET_TIME:
                    mCaptureMode = CaptureMode.RECORD;
                    CaptureSettingUtils.setMode(mCaptureMode, Mode.BULLETTIME);
                    break;
                case HDR_RECORD:
                    mCaptureMode = CaptureMode.RECORD;
                    CaptureSettingUtils.setMode(mCaptureMode, Mode.HDR_RECORD);
                    break;
            }
        }

        if (One2Camera.getInstance().getCameraWorkingStatus() == One2Camera.CameraWorkingStatus.IDLE && !force) {
            return;
        }

        if (One2Camera.getInstance().getCameraWorkingStatus() == One2Camera.CameraWorkingStatus.IDLE) {
            CaptureSettingUtils.setMode(CaptureMode.CAPTURE, Mode.getMode(One2Camera.getInstance().getSubPhotoMode(), false));
            CaptureSettingUtils.setMode(CaptureMode.RECORD, Mode.getMode(One2Camera.getInstance().getSubVideoMode(), true));
        }

        // An HDR_RECORD sub-mode read from the camera counts as chosen, so its red dot goes away.
        if (CaptureSettingUtils.getMode(CaptureMode.RECORD) == Mode.HDR_RECORD) {
            SharedPreferenceUtils.setBoolean("capture_setting_user_has_choose_hdr_record_before", true);
        }

        // Reads every sub-mode, not only the current one, so switching modes later already shows
        // the camera's values.
        Mode[] modes = new Mode[]{Mode.CAPTURE_NORMAL, Mode.HDR_CAPTURE, Mode.INTERVAL, Mode.RECORD_NORMAL, Mode.TIMELAPSE, Mode.BULLETTIME, Mode.HDR_RECORD};
        for (Mode mode : modes) {
            for (CaptureSetting setting : CaptureSettingUtils.getSupportedCaptureSettingList(mode, getLivePlatform())) {
                switch (setting) {
                    case SHUTTER_MODE:
                        // Firmware with sport levels gives a level. Older firmware gives only on
                        // or off, which maps to SPORT or AUTO.
                        if (FirmwareVersionUtils.isSupportSportModeLevelVersion()) {
                            CaptureSettingUtils.setShutterMode(mode, ShutterMode.getShutterModeForValue(One2Camera.getInstance().getSportModeLevel(getFuncMode(mode))));
                        } else {
                            if (One2Camera.getInstance().getSportModeEnable(getFuncMode(mode))) {
                                CaptureSettingUtils.setShutterMode(mode, ShutterMode.SPORT);
                            } else {
                                CaptureSettingUtils.setShutterMode(mode, ShutterMode.AUTO);
                            }
                        }
                        break;
                    case RESOLUTION:
                        CaptureSettingUtils.setCaptureResolution(mode, getLivePlatform(), One2Camera.getInstance().getVideoResolution());
                        break;
                    case EXPOSURE:
                        // Photo values are read while the screen is in CAPTURE, and video values
                        // otherwise. All four screen modes are covered, so the initial value is
                        // always replaced; the same holds for ISO and shutter below.
                        int exposureMode = 0;
                        switch (mCaptureMode) {
                            case CAPTURE:
                                exposureMode = One2Camera.getInstance().getExposureMode(getFuncMode(mode), false);
                                break;
                            case LIVE:
                            case LIVE_ANIMATION:
                            case RECORD:
                                exposureMode = One2Camera.getInstance().getExposureMode(getFuncMode(mode), true);
                                break;
                        }
                        CaptureSettingUtils.setExposure(mode, Exposure.getExposureForValue(exposureMode));
                        break;
                    case ISO:
                        // Same photo or video choice as exposure. The ISO is stored under the
                        // exposure already stored for this sub-mode.
                        int iso = 800;
                        switch (mCaptureMode) {
                            case CAPTURE:
                                iso = One2Camera.getInstance().getISO(getFuncMode(mode), false);
                                break;
                            case LIVE:
                            case LIVE_ANIMATION:
                            case RECORD:
                                iso = One2Camera.getInstance().getISO(getFuncMode(mode), true);
                                break;
                        }
                        CaptureSettingUtils.setISO(mode, CaptureSettingUtils.getExposure(mode), iso);
                        break;
                    case ISO_TOP_LIMIT:
                        CaptureSettingUtils.setISOTopLimit(mode, One2Camera.getInstance().getVideoISOTopLimit(getFuncMode(mode)));
                        sLogger.d(One2Camera.getInstance().getVideoISOTopLimit(getFuncMode(mode)) + "");
                        break;
                    case SHUTTER:
                        // Shutter follows the same choice and is converted to the nearest known
                        // Shutter value before storing.
                        double shutter = 1 / 60d;
                        switch (mCaptureMode) {
                            case CAPTURE:
                                shutter = One2Camera.getInstance().getShutter(getFuncMode(mode), false);
                                break;
                            case LIVE:
                            case LIVE_ANIMATION:
                            case RECORD:
                                shutter = One2Camera.getInstance().getShutter(getFuncMode(mode), true);
                                break;
                        }
                        CaptureSettingUtils.setShutter(mode, CaptureSettingUtils.getExposure(mode), Shutter.getShutterForValue(shutter));
                        break;
                    case EV:
                        // EV and white balance are stored per exposure, not per sub-mode, so each
                        // sub-mode in the loop writes the same entry for its exposure.
                        CaptureSettingUtils.setEVSetting(CaptureSettingUtils.getExposure(mode), One2Camera.getInstance().getExposureEV(getFuncMode(mode)));
                        break;
                    case EV_INTERVAL:
                        // The EV interval is derived from the exposure EV value the camera
                        // reports.
                        CaptureSettingUtils.setEVInterval(mode, EVInterval.getEvIntervalForValue(One2Camera.getInstance().getExposureEV(getFuncMode(mode))));
                        break;
                    case WB:
                        CaptureSettingUtils.setWB(CaptureSettingUtils.getExposure(mode), WB.getWBForValue(One2Camera.getInstance().getWhiteBalance(getFuncMode(mode))));
                        break;
                    case RAW:
                        CaptureSettingUtils.setRawMode(mode, One2Camera.getInstance().isPluginCaptureRaw(getFuncMode(mode)));
                        // the latency is synced along with the raw mode
                        CaptureSettingUtils.setLatency(mode, One2Camera.getInstance().getSelfTimerInterval());
                        break;
                    case LOG:
                        CaptureSettingUtils.setLogMode(mode, One2Camera.getInstance().isPluginRecordLog(getFuncMode(mode)));
                        break;
                    case LATENCY:
                        CaptureSettingUtils.setLatency(mode, One2Camera.getInstance().getSelfTimerInterval());
                        break;
                    case INTERVAL:
                        TimeLapseParams params = null;
                        switch (mode) {
                            case INTERVAL:
                                params = One2Camera.getInstance().getTimelapseParams(false);
                                break;
                            case TIMELAPSE:
                                params = One2Camera.getInstance().getTimelapseParams(true);
                                break;
                        }
                        // Interval values come from the photo timelapse parameters for INTERVAL
                        // and from the video ones for TIMELAPSE.
                        CaptureSettingUtils.setInterval(mode, Interval.getIntervalForValue(params.mIntervalInMs));
                        break;
                }
            }
        }

        // RadioGroup.check fires the group listener only when the selection changes, and that
        // listener switches the preview.
        switch (mCaptureMode) {
            case CAPTURE:
                mCaptureModeRadioGroup.check(R.id.capture_mode_capture);
                break;
            case LIVE:
                mCaptureModeRadioGroup.check(R.id.capture_mode_live);
                break;
            case LIVE_ANIMATION:
                mCaptureModeRadioGroup.check(R.id.capture_mode_live_animation);
                break;
            case RECORD:
                mCaptureModeRadioGroup.check(R.id.capture_mode_record);
                break;
        }

        updateAppSetting();
    }

    /**
     * Sends both app-side and camera settings. Used when the preview is open and no job runs.
     */
    private void updateAllSetting() {
        updateAppSetting();
        updateCameraSetting();
    }

    /**
     * App-side settings: mode icons, bitrate log, filters and logo. None of them is sent to the
     * camera.
     */
    private void updateAppSetting() {
        updateCaptureModeIcon();
        updateBitrate();
        updateStyleFilter();
        updateBeautyFilter();
        updateLogo();
    }

    /**
     * Sends every camera setting inside one options transaction so they are committed together.
     * updateCaptureResolution, inside the transaction, can also reopen the preview.
     */
    private void updateCameraSetting() {
        One2Camera.getInstance().beginOptionsTransaction();
        updateMode();
        updateCaptureResolution();
        updateExposureAndISOAndShutter();
        updateISOTopLimit();
        updateShutterMode();
        updateEV();
        updateWB();
        updateLOG();
        updateRAW();
        updateInterval();
        One2Camera.getInstance().commitOptionsTransaction();
    }

    /**
     * Picks the main preview stream. Live modes map the live resolution one to one, and CAPTURE
     * uses 1088P. RECORD uses the record resolution only while a normal recording runs or is about
     * to start (a click, or a pending RECORD_NORMAL restart), and 1088P otherwise. A value with no
     * mapping falls back to 1088P.
     */
    private CameraStreamResolution getFirstCameraStreamResolution() {
        if (mCaptureMode == CaptureMode.LIVE || mCaptureMode == CaptureMode.LIVE_ANIMATION) {
            CaptureResolution resolution = CaptureSettingUtils.getCaptureResolution(CaptureSettingUtils.getMode(mCaptureMode), getLivePlatform());
            switch (resolution) {
                case CAPTURE_720P:
                    return CameraStreamResolution.CAMERA_STREAM_720P;
                case CAPTURE_960P:
                    return CameraStreamResolution.CAMERA_STREAM_960P;
                case CAPTURE_1088P:
                    return CameraStreamResolution.CAMERA_STREAM_1088P;
                case CAPTURE_1280P:
                    return CameraStreamResolution.CAMERA_STREAM_1280P;
                case CAPTURE_1520P:
                    return CameraStreamResolution.CAMERA_STREAM_1520P;
                case CAPTURE_1920P:
                    return CameraStreamResolution.CAMERA_STREAM_1920P;
            }
        }

        if (mCaptureMode == CaptureMode.CAPTURE) {
            return CameraStreamResolution.CAMERA_STREAM_1088P;
        }

        if (mCaptureMode == CaptureMode.RECORD) {
            if ((mIsNeedRestartRecord && CaptureSettingUtils.getMode(mCaptureMode) == Mode.RECORD_NORMAL) || mIsClickRecord || One2Camera.getInstance().isNormalRecording()) {
                switch (CaptureSettingUtils.getCaptureResolution(CaptureSettingUtils.getMode(mCaptureMode), getLivePlatform())) {
                    case CAPTURE_1920P:
                        return CameraStreamResolution.CAMERA_STREAM_1920P;
                    case CAPTURE_1920P_50FPS:
                        return CameraStreamResolution.CAMERA_STREAM_1920P_50FPS;
                    case CAPTURE_1920P_60FPS:
                        return CameraStreamResolution.CAMERA_STREAM_1920P_60FPS;
                    case CAPTURE_2880P:
                        return CameraStreamResolution.CAMERA_STREAM_2880P;
                    case CAPTURE_2880P_24FPS:
                        return CameraStreamResolution.CAMERA_STREAM_2880P_24FPS;
                    case CAPTURE_2880P_25FPS:
                        return CameraStreamResolution.CAMERA_STREAM_2880P_25FPS;
                    case CAPTURE_1504P_100FPS:
                        return CameraStreamResolution.CAMERA_STREAM_1504P_100FPS;
                }
            } else {
                return CameraStreamResolution.CAMERA_STREAM_1088P;
            }
        }

        return CameraStreamResolution.CAMERA_STREAM_1088P;
    }

    /**
     * Uses the second stream the camera reports, or 240P when the camera reports none.
     */
    private CameraStreamResolution getSecondCameraStreamResolution() {
        CameraStreamResolution secondCameraStreamResolution = One2Camera.getInstance().getSecondStreamResolution();
        if (secondCameraStreamResolution == null) {
            secondCameraStreamResolution = CameraStreamResolution.CAMERA_STREAM_240P;
        }
        return secondCameraStreamResolution;
    }

    /**
     * Returns 1 for RECORD_NORMAL while a job runs or a recording is about to start, and 0 in
     * every other case.
     */
    private int getPreviewNum() {
        switch (CaptureSettingUtils.getMode(mCaptureMode)) {
            case RECORD_NORMAL:
                if (One2Camera.getInstance().isCameraWorking() || mIsClickRecord || mIsNeedRestartRecord) {
                    return 1;
                }
                break;
        }
        return 0;
    }

    /**
     * Only the three 2880P streams are dual; for them the player is told not to use a GL target
     * (see initViews).
     */
    private boolean isDualStream(CameraStreamResolution resolution) {
        return resolution == CameraStreamResolution.CAMERA_STREAM_2880P
                || resolution == CameraStreamResolution.CAMERA_STREAM_2880P_24FPS
                || resolution == CameraStreamResolution.CAMERA_STREAM_2880P_25FPS;
    }

    /**
     * Media offset in the form the player and camera-side live use.
     */
    private String getOffsetForPlay() {
        return Offset.convertOffset(10, One2Camera.getInstance().getMediaOffset());
    }

    private int getCurFuncMode() {
        return getFuncMode(CaptureSettingUtils.getMode(mCaptureMode));
    }

    // Maps a capture mode to the camera's function mode id
    private int getFuncMode(Mode mode) {
        switch (mode) {
            case CAPTURE_NORMAL:
                return 6;
            case HDR_CAPTURE:
                return 8;
            case INTERVAL:
                return 3;
            case RECORD_NORMAL:
                return 7;
            case TIMELAPSE:
                return 2;
            case BULLETTIME:
                return 4;
            case HDR_RECORD:
                return 9;
        }
        // Sub-modes without their own id, such as the live ones, get 1. Several camera setters
        // below write id 1 as well as the current id.
        return 1;
    }

    /**
     * Sets the 24 dp icons on the mode radio buttons from the stored sub-modes.
     * setCompoundDrawablesRelative draws with each drawable's own bounds, hence setBounds on each.
     * A CAPTURE sub-mode at any ordinal other than 0, 1 or 3 keeps the icon it already has.
     */
    private void updateCaptureModeIcon() {
        Rect rect = new Rect(0, 0, FrameworksSystemUtils.dp2px(24.0F), FrameworksSystemUtils.dp2px(24.0F));

        Mode mode = CaptureSettingUtils.getMode(CaptureMode.CAPTURE);
        // the capture icon is picked by the position of the mode in Mode
        switch (mode.ordinal()) {
            case 0:
                Drawable drawable = getResources().getDrawable(R.drawable.ic_capture_capture);
                drawable.setBounds(rect);
                mCaptureModeCapture.setCompoundDrawablesRelative(drawable, null, null, null);
                break;
            case 1:
                Drawable drawable1 = getResources().getDrawable(R.drawable.ic_capture_hdr);
                drawable1.setBounds(rect);
                mCaptureModeCapture.setCompoundDrawablesRelative(drawable1, null, null, null);
                break;
            case 3:
                Drawable drawable2 = getResources().getDrawable(R.drawable.ic_capture_interval_shooting);
                drawable2.setBounds(rect);
                mCaptureModeCapture.setCompoundDrawablesRelative(drawable2, null, null, null);
                break;
        }

        Mode mode1 = CaptureSettingUtils.getMode(CaptureMode.RECORD);
        switch (mode1) {
            case RECORD_NORMAL: {
                Drawable drawable3 = getResources().getDrawable(R.drawable.ic_capture_record);
                drawable3.setBounds(rect);
                mCaptureModeRecord.setCompoundDrawablesRelative(drawable3, null, null, null);
            }
            break;
            case TIMELAPSE: {
                Drawable drawable3 = getResources().getDrawable(R.drawable.ic_capture_timelapse);
                drawable3.setBounds(rect);
                mCaptureModeRecord.setCompoundDrawablesRelative(drawable3, null, null, null);
            }
            break;
            case BULLETTIME: {
                Drawable drawable3 = getResources().getDrawable(R.drawable.ic_caputre_bullettime);
                drawable3.setBounds(rect);
                mCaptureModeRecord.setCompoundDrawablesRelative(drawable3, null, null, null);
            }
            break;
            case HDR_RECORD: {
                Drawable drawable3 = getResources().getDrawable(R.drawable.ic_capture_hdr);
                drawable3.setBounds(rect);
                mCaptureModeRecord.setCompoundDrawablesRelative(drawable3, null, null, null);
            }
            break;
        }

        Drawable drawable3 = getResources().getDrawable(R.drawable.ic_capture_live);
        drawable3.setBounds(rect);
        mCaptureMode360Live.setCompoundDrawablesRelative(drawable3, null, null, null);

        Drawable drawable4 = getResources().getDrawable(R.drawable.ic_capture_live_animation);
        drawable4.setBounds(rect);
        mCaptureModeLive.setCompoundDrawablesRelative(drawable4, null, null, null);
    }

    /**
     * Logs the current sub-mode; nothing is sent to the camera here.
     */
    private void updateMode() {
        Mode mode = CaptureSettingUtils.getMode(mCaptureMode);
        sLogger.d("mode is set to " + mode);
    }

    private void updateLatency() {
        int latency = CaptureSettingUtils.getLatency(CaptureSettingUtils.getMode(mCaptureMode));
        sLogger.d("latency is set to " + latency + "s");
    }

    private void updateBitrate() {
        int bitrate = CaptureSettingUtils.getBitrate(CaptureSettingUtils.getMode(mCaptureMode), getLivePlatform());
        sLogger.d("bitrate is set to " + bitrate + "M");
    }

    /**
     * Re-checks the preview. In RECORD it also sends the resolution to the camera and shortens any
     * stored shutter longer than one frame. For example, at 100 fps a frame lasts 0.01 s, so a
     * 1/60 s shutter (0.0167 s) becomes 1/120; at 60 fps or less the cap is 1/60, and above 120
     * fps nothing changes. A changed shutter is sent only for the active exposure.
     */
    private void updateCaptureResolution() {
        CaptureResolution captureResolution = CaptureSettingUtils.getCaptureResolution(CaptureSettingUtils.getMode(mCaptureMode), getLivePlatform());
        sLogger.d("captureResolution is set to " + captureResolution);
        updatePreviewStreamStatus();

        if (mCaptureMode == CaptureMode.RECORD) {
            One2Camera.getInstance().setVideoResolution(captureResolution);

            Mode mode = CaptureSettingUtils.getMode(mCaptureMode);
            List<Exposure> supportedExposureList = CaptureSettingUtils.getSupportedExposureList(mode);
            for (Exposure exposure : supportedExposureList) {
                Shutter shutter = CaptureSettingUtils.getShutter(mode, exposure);
                double shutterTime = 1D / captureResolution.mFps;
                if (shutterTime < shutter.mValue) {
                    if (captureResolution.mFps <= 60) {
                        CaptureSettingUtils.setShutter(mode, exposure, Shutter.SHUTTER_1_60);
                    } else if (captureResolution.mFps <= 120) {
                        CaptureSettingUtils.setShutter(mode, exposure, Shutter.SHUTTER_1_120);
                    }
                    if (exposure == CaptureSettingUtils.getExposure(mode)) {
                        updateExposureAndISOAndShutter();
                    }
                }
            }
        }
    }

    /**
     * Applies the stored style filter to the player; the filter is not sent to the camera.
     */
    private void updateStyleFilter() {
        StyleFilter styleFilter = CaptureSettingUtils.getStyleFilter(mCaptureMode);
        sLogger.d("styleFilter is set to " + styleFilter.getSaveName());
        mPlayer.setStyleFilter(styleFilter);
    }

    private void updateBeautyFilter() {
        int level = CaptureSettingUtils.getBeautyFilterLevel(mCaptureMode);
        sLogger.d("beautyFilter level is set to " + level);
        mPlayer.setBeautyFilterLevel(level);
    }

    private void updateLogo() {
        boolean isAddLogo = CaptureSettingUtils.needLogo();
        sLogger.d("logo is " + (isAddLogo ? "added" : "removed"));
        mPlayer.setApplyLogo(isAddLogo);
    }

    /**
     * Sends RAW to the current function id only for photo sub-modes, and to id 1 in every case.
     */
    private void updateRAW() {
        boolean isRAW = CaptureSettingUtils.getIsRawMode(CaptureSettingUtils.getMode(mCaptureMode));
        sLogger.d("RAW is set to " + isRAW);

        switch (CaptureSettingUtils.getMode(mCaptureMode)) {
            case CAPTURE_NORMAL:
            case HDR_CAPTURE:
            case INTERVAL:
                One2Camera.getInstance().setPluginCaptureRaw(getCurFuncMode(), isRAW);
                break;
        }
        One2Camera.getInstance().setPluginCaptureRaw(1, isRAW);
    }

    /**
     * Sends LOG to the current id for RECORD_NORMAL, TIMELAPSE and BULLETTIME, and to id 1 in
     * every case.
     */
    private void updateLOG() {
        boolean isLOG = CaptureSettingUtils.getIsLogMode(CaptureSettingUtils.getMode(mCaptureMode));
        sLogger.d("LOG is set to " + isLOG);

        switch (CaptureSettingUtils.getMode(mCaptureMode)) {
            case RECORD_NORMAL:
            case TIMELAPSE:
            case BULLETTIME:
                One2Camera.getInstance().setPluginRecordLog(getCurFuncMode(), isLOG);
                break;
        }
        One2Camera.getInstance().setPluginRecordLog(1, isLOG);
    }

    /**
     * Sends exposure, ISO and shutter for id 1, with the video flag set for live and record modes.
     * The camera's exposure is read before writing; if it differs, white balance is sent again,
     * since the stored white balance depends on the exposure.
     */
    private void updateExposureAndISOAndShutter() {
        Exposure exposure = CaptureSettingUtils.getExposure(CaptureSettingUtils.getMode(mCaptureMode));
        int iso = CaptureSettingUtils.getISO(CaptureSettingUtils.getMode(mCaptureMode), exposure);
        Shutter shutter = CaptureSettingUtils.getShutter(CaptureSettingUtils.getMode(mCaptureMode), exposure);
        sLogger.d("exposure, iso, shutter is set to " + exposure + ", " + iso + ", " + shutter);

        boolean needCheckWB = false;
        switch (mCaptureMode) {
            case LIVE:
            case LIVE_ANIMATION:
                Exposure cameraExposure1 = Exposure.getExposureForValue(One2Camera.getInstance().getExposureMode(1, true));
                // set basic exposure mode, iso and shutter
                One2Camera.getInstance().setExposureModeAndISOAndShutter(1, exposure.mValue, iso, shutter.mValue, true);
                if (exposure != cameraExposure1) {
                    needCheckWB = true;
                }
                break;
            case CAPTURE:
                Exposure cameraExposure2 = Exposure.getExposureForValue(One2Camera.getInstance().getExposureMode(1, false));
                One2Camera.getInstance().setExposureModeAndISOAndShutter(1, exposure.mValue, iso, shutter.mValue, false);
                if (exposure != cameraExposure2) {
                    needCheckWB = true;
                }
                break;
            case RECORD:
                Exposure cameraExposure3 = Exposure.getExposureForValue(One2Camera.getInstance().getExposureMode(1, true));
                One2Camera.getInstance().setExposureModeAndISOAndShutter(1, exposure.mValue, iso, shutter.mValue, true);
                if (exposure != cameraExposure3) {
                    needCheckWB = true;
                }
                break;
        }

        // up to the setting of exposure, the default wb will change
        if (needCheckWB) {
            updateWB();
        }
    }

    /**
     * Writes the limit to id 1 and to the current id.
     */
    private void updateISOTopLimit() {
        Integer isoTopLimit = CaptureSettingUtils.getISOTopLimit(CaptureSettingUtils.getMode(mCaptureMode));
        sLogger.d("isoTopLimit is set to " + isoTopLimit);
        One2Camera.getInstance().setVideoIsoTopLimit(1, isoTopLimit);
        One2Camera.getInstance().setVideoIsoTopLimit(getCurFuncMode(), isoTopLimit);
    }

    /**
     * EV of the current exposure, sent to id 1 only.
     */
    private void updateEV() {
        Exposure exposure = CaptureSettingUtils.getExposure(CaptureSettingUtils.getMode(mCaptureMode));
        int ev = CaptureSettingUtils.getEVSetting(CaptureSettingUtils.getMode(mCaptureMode), exposure);
        sLogger.d("evSetting is set to " + ev);
        One2Camera.getInstance().setExposureEV(1, ev);
    }

    private void updateEVInterval() {
        EVInterval evInterval = CaptureSettingUtils.getEVInterval(CaptureSettingUtils.getMode(mCaptureMode));
        sLogger.d("evInterval is set to " + evInterval);
    }

    /**
     * White balance of the current exposure, sent to id 1 only.
     */
    private void updateWB() {
        WB wb = CaptureSettingUtils.getWB(CaptureSettingUtils.getExposure(CaptureSettingUtils.getMode(mCaptureMode)));
        sLogger.d("wb is set to " + wb);
        One2Camera.getInstance().setWhiteBalance(1, wb.mValue);
    }

    /**
     * Sends timelapse parameters for INTERVAL (photo flag) or TIMELAPSE (video flag). Other
     * sub-modes send nothing.
     */
    private void updateInterval() {
        Interval interval = CaptureSettingUtils.getInterval(CaptureSettingUtils.getMode(mCaptureMode));
        sLogger.d("interval is set to " + interval.mName);

        switch (CaptureSettingUtils.getMode(mCaptureMode)) {
            case INTERVAL:
                One2Camera.getInstance().setTimelapseParams(
                        new TimeLapseParams(60, interval.mValue), false);
                break;
            case TIMELAPSE:
                One2Camera.getInstance().setTimelapseParams(
                        new TimeLapseParams(60, interval.mValue), true);
                break;
        }
    }

    private void updateCaptureRate() {
        BurstRate burstRate = CaptureSettingUtils.getBurstRate(CaptureSettingUtils.getMode(mCaptureMode));
        sLogger.d("capture rate is set to " + burstRate.mName);
    }

    private void updateFps() {
        int fps = CaptureSettingUtils.getFps(CaptureSettingUtils.getMode(mCaptureMode), getLivePlatform());
        sLogger.d("fps is set to " + fps);
    }

    /**
     * Does nothing on firmware without sport mode, or in CAPTURE. Firmware with levels gets the
     * mode's value for id 1 and the current id. Older firmware gets an on or off flag, so only
     * AUTO and SPORT have an effect there.
     */
    private void updateShutterMode() {
        if (!FirmwareVersionUtils.isSupportShutterSportMode()) {
            return;
        }
        if (mCaptureMode == CaptureMode.CAPTURE) {
            return;
        }
        ShutterMode shutterMode = CaptureSettingUtils.getShutterMode(CaptureSettingUtils.getMode(mCaptureMode));
        sLogger.d("shutterMode is set to " + shutterMode);
        if (FirmwareVersionUtils.isSupportSportModeLevelVersion()) {
            One2Camera.getInstance().setSportModeLevel(1, shutterMode.mValue);
            One2Camera.getInstance().setSportModeLevel(getCurFuncMode(), shutterMode.mValue);
        } else {
            switch (shutterMode) {
                case AUTO:
                    One2Camera.getInstance().setSportModeEnable(1, false);
                    One2Camera.getInstance().setSportModeEnable(getCurFuncMode(), false);
                    break;
                case SPORT:
                    One2Camera.getInstance().setSportModeEnable(1, true);
                    One2Camera.getInstance().setSportModeEnable(getCurFuncMode(), true);
                    break;
            }
        }

    }

    /**
     * False while finishing or destroyed, or when the decor view has no window token yet. Popups
     * open only when this is true.
     */
    private boolean isActivityActive() {
        if (isFinishing() || isDestroyed()) {
            return false;
        }

        Window window = getWindow();
        if (window == null || window.getDecorView() == null || window.getDecorView().getWindowToken() == null) {
            return false;
        }
        return true;
    }

    /**
     * Only state 0 passes. States 1 to 5 show a warning naming the problem and return false. Any
     * other state returns false with no warning.
     */
    private boolean checkStorage() {
        switch (One2Camera.getInstance().getStorageCardState()) {
            case 0:
                return true;
            case 1:
                showCheckStorageToast(FrameworksStringUtils.getInstance().getString(R.string.capture_camera_storage_no_sd_card));
                return false;
            case 2:
                showCheckStorageToast(FrameworksStringUtils.getInstance().getString(R.string.capture_camera_storage_no_space));
                return false;
            case 3:
                showCheckStorageToast(FrameworksStringUtils.getInstance().getString(R.string.capture_camera_storage_invalid_format));
                return false;
            case 4:
                showCheckStorageToast(FrameworksStringUtils.getInstance().getString(R.string.capture_camera_storage_write_protected));
                return false;
            case 5:
                showCheckStorageToast(FrameworksStringUtils.getInstance().getString(R.string.capture_camera_storage_other_error));
                return false;
        }
        return false;
    }

    /**
     * Snackbar-style warning with a confirm button that hides it.
     */
    private void showCheckStorageToast(String text) {
        if (mCheckStorageToast != null) {
            hideToast(mCheckStorageToast);
        }
        mCheckStorageToast = new InstaToast();
        mCheckStorageToast.setType(InstaToast.Type.Snackbar)
                .setInfoText(text)
                .setOperationText(R.string.sure)
                .setOnOperationClicked(new InstaToast.IOnOperationClickedListener() {
                    @Override
                    public void onOperationClicked() {
                        hideToast(mCheckStorageToast);
                    }
                });
        showToast(mCheckStorageToast);
    }

    private void hideCheckStorageToast() {
        if (mCheckStorageToast != null) {
            hideToast(mCheckStorageToast);
            mCheckStorageToast = null;
        }
    }

    /**
     * Returns false and shows a dialog when fine location is not granted, using the GSV or
     * dashboard text; the dialog's primary button requests the permission. Every other setting
     * passes.
     */
    private boolean checkPermission(CaptureSetting captureSetting) {
        switch (captureSetting) {
            case GSV:
                if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED) {
                    new ConfirmDialog()
                            .setTitleVisible(false)
                            .setDescriptionVisible(true)
                            .setDescription(R.string.capture_gsv_permission_authorize_description)
                            .setPrimaryBtnVisible(true)
                            .setBtnPrimaryText(R.string.capture_gsv_permission_authorize)
                            .setSecondaryBtnVisible(true)
                            .setButtonSecondary(R.string.cancel)
                            .setConfirmDialogButtonClickListener(new ConfirmDialog.ConfirmDialogButtonClickListener() {
                                @Override
                                public void onBtnPrimaryClicked() {
                                    ActivityCompat.requestPermissions(CaptureActivity.this,
                                            new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                                            GSV_GPS_PERMISSIONS_REQUEST_CODE);
                                }

                                @Override
                                public void onBtnSecondaryClicked() {

                                }
                            })
                            .show(getSupportFragmentManager(), "dialog_gsv_permission_authorize_tag");
                    return false;
                }

                break;
            case DASHBOARD:
                if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED) {
                    new ConfirmDialog()
                            .setTitleVisible(false)
                            .setDescriptionVisible(true)
                            .setDescription(R.string.capture_dashboard_permission_authorize_description)
                            .setPrimaryBtnVisible(true)
                            .setBtnPrimaryText(R.string.capture_dashboard_permission_authorize)
                            .setSecondaryBtnVisible(true)
                            .setButtonSecondary(R.string.cancel)
                            .setConfirmDialogButtonClickListener(new ConfirmDialog.ConfirmDialogButtonClickListener() {
                                @Override
                                public void onBtnPrimaryClicked() {
                                    ActivityCompat.requestPermissions(CaptureActivity.this,
                                            new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                                            GSV_GPS_PERMISSIONS_REQUEST_CODE);
                                }

                                @Override
                                public void onBtnSecondaryClicked() {

                                }
                            })
                            .show(getSupportFragmentManager(), "dialog_gsv_permission_authorize_tag");
                    return false;
                }
                break;
        }
        return true;
    }

    /**
     * Any enabled provider other than "passive" counts as on, so a device with only the network
     * provider enabled passes. Otherwise a dialog offers the system location settings and false is
     * returned.
     */
    private boolean checkGPSOn() {
        android.location.LocationManager lm =
                (android.location.LocationManager) One2Application.getInstance().getSystemService(Context.LOCATION_SERVICE);
        boolean gpsOn = false;
        List<String> providers = lm.getAllProviders();
        for (String provider : providers) {
            if (lm.isProviderEnabled(provider) && !provider.equals("passive")) {
                gpsOn = true;
                break;
            }
        }

        // 未开启gps
        if (!gpsOn) {
            new ConfirmDialog()
                    .setTitleVisible(true)
                    .setTitle(R.string.capture_gsv_open_gps_first_description)
                    .setPrimaryBtnVisible(true)
                    .setBtnPrimaryText(R.string.capture_gsv_comfirm_turn_on)
                    .setSecondaryBtnVisible(true)
                    .setButtonSecondary(R.string.cancel)
                    .setConfirmDialogButtonClickListener(new ConfirmDialog.ConfirmDialogButtonClickListener() {
                        @Override
                        public void onBtnPrimaryClicked() {
                            Intent gpsOptionsIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            startActivity(gpsOptionsIntent);
                        }

                        @Override
                        public void onBtnSecondaryClicked() {

                        }
                    })
                    .show(getSupportFragmentManager(), "dialog_open_gps_tag");
            return false;
        }
        return true;
    }

    /**
     * False only in storage state 1, which checkStorage reports as no SD card.
     */
    private boolean isCameraStorageExist() {
        return One2Camera.getInstance().getStorageCardState() != 1;
    }

    private interface ICaptureScreenCallback {
        void onFinish();
    }

    /**
     * Grabs the player's current frame at full display size as ARGB_8888, shows it in
     * mCaptureLastFrame, then runs the callback on the UI thread. A null bitmap still runs the
     * callback, so the job starts even without a frame.
     */
    private void captureScreen(final ICaptureScreenCallback captureScreenCallback) {
        DisplayMetrics dm = getResources().getDisplayMetrics();

        int width = dm.widthPixels;
        int height = dm.heightPixels;

        CaptureConfig captureBean = new CaptureConfig(0, 0, width,
                height, Bitmap.Config.ARGB_8888, 10, true, 10, new CaptureScreenCallback() {
            @Override
            public void onCapture(final Bitmap bitmap) {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (bitmap != null) {
                            mCaptureLastFrame.setImageBitmap(bitmap);
                        }
                        if (captureScreenCallback != null) {
                            captureScreenCallback.onFinish();
                        }
                    }
                });

            }
        });
        mPlayer.captureScreen(captureBean);
    }

    private interface ISaveFileExtraInfoCallback {
        void onResult(int result);
    }

    /**
     * Reads the file's extra metadata from the camera, refreshes it with the current device fields
     * through getExtraMetaData(ARObject), and writes it back. Loading shows for the whole exchange
     * and is hidden on every path. The callback receives the write result after a good read, or
     * the read result when the read fails or decoding throws.
     */
    private void saveFileExtraInfoWhenRecordError(String filepath, ISaveFileExtraInfoCallback callback) {
        showLoading();
        final String parsePath = filepath;
        One2Camera.getInstance().getFileExtraMetaData(parsePath, new One2Camera.IOne2CameraFileOperationResultCallback() {
            @Override
            public void onOne2CameraGetFileExtra(int result, byte[] data) {
                if (result == 0 && data != null) {
                    try {
                        ARObject arObject = ARObject.create(null);
                        ExtraMetadata em = ExtraMetadata.ADAPTER.decode(data);
                        ARObject.readFromExtraMetadata(em, arObject);

                        One2Camera.getInstance().setFileExtraMetaData(parsePath, getExtraMetaData(arObject), new One2Camera.IOne2CameraFileOperationResultCallback() {
                            @Override
                            public void onOne2CameraSetFileExtra(int result) {
                                hideLoading();
                                if (callback != null) {
                                    callback.onResult(result);
                                }
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                        hideLoading();
                        if (callback != null) {
                            callback.onResult(result);
                        }
                    }
                } else {
                    hideLoading();
                    if (callback != null) {
                        callback.onResult(result);
                    }
                }
            }
        });
    }

    /**
     * Metadata for a new job, built on an empty object.
     */
    private byte[] getExtraMetaData() {
        ARObject arObject = ARObject.create(null);
        return getExtraMetaData(arObject);
    }

    /**
     * Fills camera identity, gamma (RECORD only), location, creation time, IP when known, filter
     * names and GPS sources, then encodes the object as ExtraMetadata bytes.
     */
    private byte[] getExtraMetaData(ARObject arObject) {
        sLogger.d("get extra meta data");
        arObject.setMediaOffset(One2Camera.getInstance().getMediaOffset());
        arObject.setSerialNumber(One2Camera.getInstance().getSerial());
        arObject.setCameraType(One2Camera.getCameraTypeForExtraData());
        arObject.setFWVersion(One2Camera.getInstance().getFWVersion());
        if (mCaptureMode == CaptureMode.RECORD) {
            if (CaptureSettingUtils.getIsLogMode(CaptureSettingUtils.getMode(mCaptureMode))) {
                arObject.setGammaMode("log");
            } else {
                arObject.setGammaMode("linear");
            }
        }

        Gps gps = new Gps();
        Location location = LocationManager.getInstance().getCurrentLocation();
        // Without a location the Gps object stays empty but is still attached.
        if (location != null) {
            gps.setAltitude(location.getAltitude());
            gps.setLatitude(location.getLatitude());
            gps.setLongitude(location.getLongitude());
        }
        arObject.setGps(gps);
        arObject.setCreationTime(System.currentTimeMillis());

        if (One2Application.getInstance().mFetchIPResultData != null) {
            arObject.setIp(One2Application.getInstance().mFetchIPResultData.ip);
        }

        StyleFilter styleFilterName = mPlayer.getStyleFilter();
        if (styleFilterName != null) {
            arObject.setFilter(styleFilterName.getFilterName());
        } else {
            arObject.setFilter(StyleFilterOriginal.getInstance().getFilterName());
        }

        int beautyLevel = mPlayer.getBeautyFilterLevel();
        // Level 0 gives "none"; level 3 gives "Beautify3".
        arObject.setBeFilter(beautyLevel == 0 ? "none" : "Beautify"+beautyLevel);

        ArrayList<ExtraMetadata.GpsSource> gpsSourceList = new ArrayList<>();
        if (CaptureSettingUtils.getIsGSVOpened(CaptureSettingUtils.getMode(mCaptureMode))) {
            gpsSourceList.add(ExtraMetadata.GpsSource.GSV);
        }
        if (CaptureSettingUtils.getIsDashboardOpened(CaptureSettingUtils.getMode(mCaptureMode))) {
            gpsSourceList.add(ExtraMetadata.GpsSource.DASHBOARD);
        }
        // GPS sources are written only when GSV or dashboard is on.
        if (!gpsSourceList.isEmpty()) {
            arObject.setGpsSource(gpsSourceList);
        }

        ExtraMetadata extraMetadata = ARObject.bundleToExtraMetadata(arObject);
        return ExtraMetadata.ADAPTER.encode(extraMetadata);
    }
    //endregion

    private boolean isCurrentStorageAvailable() {
        String storagePath = FrameworksSystemUtils.getCurrentStoragePath();
        return storagePath != null && !storagePath.equals("");
    }

    /**
     * Drops the shown work if it has left the list, then exports a thumbnail for the first work
     * after sorting. A load error still exports when the work is valid. The image appears only in
     * generateThumbnail's callback; until then updateUI hides the thumbnail button if
     * mThumbnailWork was cleared.
     */
    private void tryLoadThumbnail() {
        ArrayList<OneWork> list = FileManager.getInstance().getAllOneWorkList();
        FileManager.sort(list);

        if (!list.contains(mThumbnailWork)) {
            mThumbnailWork = null;
        }

        if (!list.isEmpty()) {
            final IWork work = list.get(0);
            WorkThumbnailManager.getInstance().startLoadWorkThumbnail(work, new WorkThumbnailManager.ILoadThumbnailCallback() {
                @Override
                public void onSuccess(IWork work) {
                    generateThumbnail(work);
                }

                @Override
                public void onError(IWork work, int errorCode) {
                    if (work.isValid()) {
                        generateThumbnail(work);
                    }
                }
            });
        }

        if (mIsInit) {
            updateUI();
        }
    }

    /**
     * Sets mThumbnailWork and loads the image only if the activity is still alive when the export
     * ends. Cancel and error leave the button as it was.
     */
    private void generateThumbnail(final IWork work) {
        String targetPath = One2PathUtils.getCaptureThumbnailPath(work);
        ThumbnailGenerator.getInstance().startExportThumbnail(work, targetPath, new ThumbnailGenerator.IGenerateThumbnailCallback() {
            @Override
            public void generateThumbnailSuccess(String[] working, String thumbnailPath) {
                if (!CaptureActivity.this.isFinishing() && !CaptureActivity.this.isDestroyed()) {
                    mThumbnailWork = work;
                    Glide.with(CaptureActivity.this).load(thumbnailPath).into(mCaptureThumb);
                    if (mIsInit) {
                        updateUI();
                    }
                }
            }

            @Override
            public void generateThumbnailCancel(String[] working, String thumbnailPath) {
                // do nothing
            }

            @Override
            public void generateThumbnailError(String[] working, String thumbnailPath, int errorCode) {
                // do nothing
            }
        });
    }

    /**
     * Creates the player and puts it at index 0 of its container, beneath the views declared
     * there. The player calls back for dual-stream state and the play offset. Both settings boxes
     * share one listener, the radio group performs mode switches, and the thumbnail opens the
     * album.
     */
    private void initViews() {
        mPlayer = new CapturePlayerView(this);
        mPlayer.setDualStreamCallback(new CapturePlayerView.ICapturePlayerViewCallback() {
            @Override
            public boolean isDualStream() {
                // Dual stream and GL target are opposites: a 2880P stream is dual and uses no GL
                // target.
                final CameraStreamResolution streamResolution = getFirstCameraStreamResolution();
                return CaptureActivity.this.isDualStream(streamResolution);
            }

            @Override
            public boolean isUseGLTarget() {
                final CameraStreamResolution streamResolution = getFirstCameraStreamResolution();
                return !CaptureActivity.this.isDualStream(streamResolution);
            }

            @Override
            public String getOffsetForPlay() {
                return CaptureActivity.this.getOffsetForPlay();
            }
        });
        mPlayerContainer.addView(mPlayer, 0);

        mCurRenderEffectIndex = 0;
        mPlayer.setEffectStrategy(mSupportRenderEffect[mCurRenderEffectIndex]);

        mCaptureFilter.setOnCheckedChangeListener(mCaptureFilterOnCheckChangeListener);
        mCaptureSetting.setOnCheckedChangeListener(mCaptureSettingOnCheckChangeListener);
        mCaptureLiveSetting.setOnCheckedChangeListener(mCaptureSettingOnCheckChangeListener);

        // Mode switch. It sets mCaptureMode, starts the live platform for live modes and fixes the
        // preview. Only while the camera is idle does it push settings (all of them if the preview
        // is already open, app-side only otherwise) and show or hide the HDR tip. A running
        // countdown is cancelled.
        mCaptureModeRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.capture_mode_capture) {
                    CaptureUmengAnalytics.captureModeSwitchToCapture();
                    mCaptureMode = CaptureMode.CAPTURE;
                    One2Camera.CameraStatus status = One2Camera.getInstance().getCameraStatus();
                    if (status == One2Camera.CameraStatus.ABSENT) {
                        showCameraNotConnectedToast();
                    }
                } else if (checkedId == R.id.capture_mode_record) {
                    CaptureUmengAnalytics.captureModeSwitchToRecord();
                    mCaptureMode = CaptureMode.RECORD;
                    One2Camera.CameraStatus status = One2Camera.getInstance().getCameraStatus();
                    if (status == One2Camera.CameraStatus.ABSENT) {
                        showCameraNotConnectedToast();
                    }
                } else if (checkedId == R.id.capture_mode_live) {
                    CaptureUmengAnalytics.captureModeSwitchToLive();
                    mCaptureMode = CaptureMode.LIVE;
                    if (mLiveManager.getLiveStatus() == LivePlatform.LivePlatformStatus.STATUS_INIT && (mCaptureMode == CaptureMode.LIVE || mCaptureMode == CaptureMode.LIVE_ANIMATION)) {
                        mLiveManager.switchPlatform(mCaptureMode);
                    }
                    // Storage warnings do not apply to live modes, so an open one is removed.
                    hideCheckStorageToast();
                } else if (checkedId == R.id.capture_mode_live_animation) {
                    CaptureUmengAnalytics.captureModeSwitchToLiveAnimation();
                    mCaptureMode = CaptureMode.LIVE_ANIMATION;
                    if (mLiveManager.getLiveStatus() == LivePlatform.LivePlatformStatus.STATUS_INIT && (mCaptureMode == CaptureMode.LIVE || mCaptureMode == CaptureMode.LIVE_ANIMATION)) {
                        mLiveManager.switchPlatform(mCaptureMode);
                    }
                    hideCheckStorageToast();
                }

                updatePreviewStreamStatus();

                if (One2Camera.getInstance().getCameraWorkingStatus() == One2Camera.CameraWorkingStatus.IDLE) {
                    if (One2Camera.getInstance().getPreviewStatus() == One2Camera.PreviewStatus.OPENED) {
                        updateAllSetting();
                    } else {
                        updateAppSetting();
                    }
                    if (One2Camera.getInstance().getCameraStatus() == One2Camera.CameraStatus.READY) {
                        if (CaptureSettingUtils.getMode(mCaptureMode) == Mode.HDR_CAPTURE) {
                            showHDRTip();
                        } else {
                            hideHDRTip();
                        }
                    }
                }

                updateUI();

                mCaptureCountDownView.stopCount();
            }
        });

        // Opens the album at the thumbnail's type and closes the screen; without a thumbnail the
        // screen still closes.
        mCaptureThumb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mThumbnailWork != null) {
                    IAlbumDependency.AlbumLocation location = mThumbnailWork.containCameraWork() ? IAlbumDependency.AlbumLocation.CAMERA : IAlbumDependency.AlbumLocation.PHONE;
                    if (mThumbnailWork.isPhoto()) {
                        MainActivity.launch(CaptureActivity.this, MainActivity.TabType.ALBUM, null, null, location,
                                            IAlbumDependency.AlbumType.PHOTO);
                    } else if (mThumbnailWork.isBulletTime()) {
                        MainActivity.launch(CaptureActivity.this, MainActivity.TabType.ALBUM, null, null, location,
                                            IAlbumDependency.AlbumType.BULLET_TIME);
                    } else if (mThumbnailWork.isVideo()) {
                        MainActivity.launch(CaptureActivity.this, MainActivity.TabType.ALBUM, null, null, location,
                                            IAlbumDependency.AlbumType.VIDEO);
                    }
                }
                CaptureActivity.this.finish();
            }
        });

        tryLoadThumbnail();
    }

    //region 布局逻辑


    private List<CaptureSettingPopupWindow.CaptureSettingItem> getCaptureSettingItemList() {
        // One item per supported setting, each with its selected and unselected icons, its toggle
        // state and its current value text.
        List<CaptureSetting> settingList = CaptureSettingUtils.getSupportedCaptureSettingList(mCaptureMode, getLivePlatform());
        List<CaptureSettingPopupWindow.CaptureSettingItem> result = new ArrayList<>();
        for (CaptureSetting setting : settingList) {
            int[] icons = new int[2];
            updateCaptureSettingItemIcon(setting, icons);
            result.add(new CaptureSettingPopupWindow.CaptureSettingItem(icons[0], icons[1], setting, isCaptureSettingItemSelected(setting), getCaptureSettingItemText(setting)));
        }
        return result;
    }

    /**
     * Only special settings (the toggles) can show as selected, and their state comes from the
     * current sub-mode.
     */
    private boolean isCaptureSettingItemSelected(CaptureSetting setting) {
        if (!setting.isSpecial()) {
            return false;
        }
        switch (setting) {
            case LOG:
                return CaptureSettingUtils.getIsLogMode(CaptureSettingUtils.getMode(mCaptureMode));
            case RAW:
                return CaptureSettingUtils.getIsRawMode(CaptureSettingUtils.getMode(mCaptureMode));
            case DASHBOARD:
                return CaptureSettingUtils.getIsDashboardOpened(CaptureSettingUtils.getMode(mCaptureMode));
            case GSV:
                return CaptureSettingUtils.getIsGSVOpened(CaptureSettingUtils.getMode(mCaptureMode));
            default:
                return false;
        }
    }

    /**
     * MODE shows the current sub-mode's icons, or the setting's own icons when no sub-mode is
     * stored.
     */
    private void updateCaptureSettingItemIcon(CaptureSetting setting, int[] icons) {
        switch (setting) {
            case MODE:
                Mode mode = CaptureSettingUtils.getMode(mCaptureMode);
                if (mode == null) {
                    icons[0] = setting.getImageSelectedResId();
                    icons[1] = setting.getImageUnSelectedResId();
                } else {
                    icons[0] = mode.mIconCheckedResId;
                    icons[1] = mode.mIconUncheckedResId;
                }
                break;
            default:
                icons[0] = setting.getImageSelectedResId();
                icons[1] = setting.getImageUnSelectedResId();
                break;
        }
    }

    /**
     * Value text for each setting. ISO 0 or below reads as the auto text, and an ISO top limit of
     * 0 or below as "Auto", while 3200 becomes "<3200". Latency 0 reads as the close text and 3 as
     * "3s"; a bitrate of 40 reads "40M".
     */
    private String getCaptureSettingItemText(CaptureSetting setting) {
        switch (setting) {
            case RESOLUTION:
                return CaptureUtils.getCustomizedCaptureResolutionName(CaptureSettingUtils.getCaptureResolution(CaptureSettingUtils.getMode(mCaptureMode), getLivePlatform()), mCaptureMode, getLivePlatform());
            case EXPOSURE:
                return FrameworksStringUtils.getInstance().getString(CaptureSettingUtils.getExposure(CaptureSettingUtils.getMode(mCaptureMode)).mNameResId);
            case ISO:
                Exposure exposure = CaptureSettingUtils.getExposure(CaptureSettingUtils.getMode(mCaptureMode));
                int iso = CaptureSettingUtils.getISO(CaptureSettingUtils.getMode(mCaptureMode), exposure);
                return iso <= 0 ? FrameworksStringUtils.getInstance().getString(R.string.auto) : String.valueOf(iso);
            case SHUTTER:
                exposure = CaptureSettingUtils.getExposure(CaptureSettingUtils.getMode(mCaptureMode));
                return CaptureSettingUtils.getShutter(CaptureSettingUtils.getMode(mCaptureMode), exposure).mName;
            case EV:
                exposure = CaptureSettingUtils.getExposure(CaptureSettingUtils.getMode(mCaptureMode));
                return EVSetting.calculate(CaptureSettingUtils.getEVSetting(CaptureSettingUtils.getMode(mCaptureMode), exposure), CaptureSettingUtils.getSupportedEvSettingList(exposure));
            case EV_INTERVAL:
                return CaptureSettingUtils.getEVInterval(CaptureSettingUtils.getMode(mCaptureMode)).mName;
            case WB:
                exposure = CaptureSettingUtils.getExposure(CaptureSettingUtils.getMode(mCaptureMode));
                WB wb = CaptureSettingUtils.getWB(exposure);
                return FrameworksStringUtils.getInstance().getString(wb.mNameResId);
            case ISO_TOP_LIMIT:
                int isoTopLimit = CaptureSettingUtils.getISOTopLimit(CaptureSettingUtils.getMode(mCaptureMode));
                return isoTopLimit <= 0 ? "Auto" : "<" + isoTopLimit;
            case LOG:
                return "LOG";
            case RAW:
                return "RAW";
            case LATENCY:
                if (CaptureSettingUtils.getLatency(CaptureSettingUtils.getMode(mCaptureMode)) == 0) {
                    return FrameworksStringUtils.getInstance().getString(R.string.close);
                }
                return CaptureSettingUtils.getLatency(CaptureSettingUtils.getMode(mCaptureMode)) + "s";
            case BITRATE:
                return String.valueOf(CaptureSettingUtils.getBitrate(CaptureSettingUtils.getMode(mCaptureMode), getLivePlatform())) + "M";
            case INTERVAL:
                return CaptureSettingUtils.getInterval(CaptureSettingUtils.getMode(mCaptureMode)).mName;
            case BURST_RATE:
                return FrameworksStringUtils.getInstance().getString(R.string.capture_setting_burst_rate);
            case SHUTTER_MODE:
                return FrameworksStringUtils.getInstance().getString(CaptureSettingUtils.getShutterMode(CaptureSettingUtils.getMode(mCaptureMode)).mNameRes);
            case DASHBOARD:
                return "Stats";
            case GSV:
                return "GSV";
            case MODE:
                return FrameworksStringUtils.getInstance().getString(CaptureSettingUtils.getMode(mCaptureMode).mNameResId);
            case FPS:
                return "" + CaptureSettingUtils.getFps(CaptureSettingUtils.getMode(mCaptureMode), getLivePlatform());
            default:
                return "Unknown";
        }
    }
    //endregion

    //region 弹出框

    private void showCaptureModePopupWindow() {
        // Sub-popups are placed at the header's bottom minus 112 dp. For example, a header ending
        // at 400 px with density 2 puts the popup top at 400 − 224 = 176 px.
        int[] location = new int[2];
        mCaptureControlHeader.getLocationInWindow(location);
        List<Mode> modes = CaptureSettingUtils.getSupportedModeList(mCaptureMode);
        mModePopupWindow = new CaptureModePopupWindow(modes, new CaptureModePopupWindow.RecyclerAdapter.IOnItemClickListener() {
            @Override
            public void onItemClick(int position, final Mode mode) {
                final Mode oldMode = CaptureSettingUtils.getMode(mCaptureMode);
                // HDR_RECORD clears its red dot first. On firmware without support the popup
                // reverts and an update is offered. Otherwise a confirm dialog shows unless the
                // user turned it off, and only its primary button applies the mode. The updateUI
                // below runs before the dialog is answered.
                if (mode == Mode.HDR_RECORD) {
                    SharedPreferenceUtils.setBoolean("capture_setting_user_has_choose_hdr_record_before", true);
                    mModePopupWindow.updateRedDot(getModeRedDotMap());
                    mCaptureSettingPopupWindow.updateRedDot(getCaptureSettingRedDotMap());
                    if (!FirmwareVersionUtils.isSupportHDRRecording()) {
                        mModePopupWindow.setValue(oldMode);
                        showFirmwareUpdateConfirmDialog(FirmwareVersionUtils.isHDRRecordingVersionRelease());
                    } else {
                        if (!SharedPreferenceUtils.getBoolean("capture_setting_hdr_recording_confirm_not_show_again", false)) {
                            final ConfirmDialog confirmDialog = new ConfirmDialog();
                            confirmDialog.setTitleVisible(false)
                                    .setDescriptionVisible(true).setDescription(R.string.capture_hdr_record_tip_description)
                                    .setPrimaryBtnVisible(true).setBtnPrimaryText(R.string.sure)
                                    .setSecondaryBtnVisible(true).setButtonSecondary(R.string.cancel)
                                    .setCheckBoxVisible(true).setCheckBoxChecked(false).setCheckBoxText(R.string.capture_comfirm_do_not_show_again)
                                    .setConfirmDialogButtonClickListener(new ConfirmDialog.ConfirmDialogButtonClickListener() {
                                        @Override
                                        public void onBtnPrimaryClicked() {
                                            SharedPreferenceUtils.setBoolean("capture_setting_hdr_recording_confirm_not_show_again",
                                                    confirmDialog.isCheckBoxChecked());
                                            setMode(mode);
                                        }

                                        @Override
                                        public void onBtnSecondaryClicked() {
                                            mModePopupWindow.setValue(oldMode);
                                        }
                                    });
                            confirmDialog.show(getSupportFragmentManager(), "dialog_hdr_record_confirm_tag");
                        } else {
                            setMode(mode);
                        }
                    }
                } else {
                    setMode(mode);
                }
                updateUI();
            }
        });
        mModePopupWindow.doNotDisappearWhenTouchOutside();
        mModePopupWindow.setValue(CaptureSettingUtils.getMode(mCaptureMode));
        mModePopupWindow.updateRedDot(getModeRedDotMap());
        mModePopupWindow.showAtLocation(mCaptureControlPanel, Gravity.TOP|Gravity.LEFT, 0,
                                        location[1] + mCaptureControlHeader.getHeight() - FrameworksSystemUtils.dp2px(112.0F));
    }

    /**
     * Shows the HDR tip only when entering HDR_CAPTURE from another sub-mode; any other choice
     * hides it. Stores the mode, refreshes the popups and icons, and sends all camera settings for
     * the new sub-mode.
     */
    private void setMode(Mode mode) {
        if (mode == Mode.HDR_CAPTURE) {
            if (CaptureSettingUtils.getMode(mCaptureMode) != Mode.HDR_CAPTURE) {
                showHDRTip();
            }
        } else {
            hideHDRTip();
        }
        mModePopupWindow.setValue(mode);
        CaptureSettingUtils.setMode(mCaptureMode, mode);
        mCaptureSettingPopupWindow.update(getCaptureSettingItemList());
        updateCaptureModeIcon();
        updateMode();
        updateCameraSetting();
        updateUI();
    }

    /**
     * Offers the bitrates for the sub-mode with the value recommended for the current resolution
     * and platform. A pick is stored and the settings list refreshed; bitrate is not sent to the
     * camera here.
     */
    private void showBitratePopupWindow() {
        int[] location = new int[2];
        mCaptureControlHeader.getLocationInWindow(location);

        List<Integer> bitrateList = CaptureSettingUtils.getSupportedBitrateList(CaptureSettingUtils.getMode(mCaptureMode));

        mBitratePopupWindow = new BitratePopupWindow(bitrateList, CaptureSettingUtils.getRecommendedBitrate(CaptureSettingUtils.getCaptureResolution(CaptureSettingUtils.getMode(mCaptureMode), getLivePlatform()), getLivePlatform()), new BitratePopupWindow.RecyclerAdapter.IOnItemClickListener() {
            @Override
            public void onItemClick(int position, int value) {
                CaptureSettingUtils.setBitrate(CaptureSettingUtils.getMode(mCaptureMode), getLivePlatform(), value);
                mCaptureSettingPopupWindow.update(getCaptureSettingItemList());
                updateBitrate();
                updateUI();
            }
        });
        mBitratePopupWindow.doNotDisappearWhenTouchOutside();
        mBitratePopupWindow.setValue(CaptureSettingUtils.getBitrate(CaptureSettingUtils.getMode(mCaptureMode), getLivePlatform()));
        mBitratePopupWindow.showAtLocation(mCaptureControlPanel, Gravity.LEFT | Gravity.TOP, 0, location[1] + mCaptureControlHeader.getHeight() - FrameworksSystemUtils.dp2px(112.0f));

    }

    /**
     * A new exposure is sent to the camera together with its stored ISO and shutter.
     */
    private void showExposurePopupWindow() {
        int[] location = new int[2];
        mCaptureControlHeader.getLocationInWindow(location);

        List<Exposure> exposureList = CaptureSettingUtils.getSupportedExposureList(CaptureSettingUtils.getMode(mCaptureMode));

        mExposurePopupWindow = new ExposurePopupWindow(exposureList, new ExposurePopupWindow.RecyclerAdapter.IOnItemClickListener() {
            @Override
            public void onItemClick(int position, Exposure value) {
                CaptureSettingUtils.setExposure(CaptureSettingUtils.getMode(mCaptureMode), value);
                mCaptureSettingPopupWindow.update(getCaptureSettingItemList());
                updateExposureAndISOAndShutter();
                updateUI();
            }
        });
        mExposurePopupWindow.doNotDisappearWhenTouchOutside();
        mExposurePopupWindow.setValue(CaptureSettingUtils.getExposure(CaptureSettingUtils.getMode(mCaptureMode)));
        mExposurePopupWindow.showAtLocation(mCaptureControlPanel, Gravity.LEFT | Gravity.TOP, 0, location[1] + mCaptureControlHeader.getHeight() - FrameworksSystemUtils.dp2px(112.0f));

    }

    /**
     * Latency is only stored; the phone-side countdown in the try* methods reads it.
     */
    private void showLatencyPopupWindow() {
        int[] location = new int[2];
        mCaptureControlHeader.getLocationInWindow(location);

        List<Integer> gyroLatencyModeList = CaptureSettingUtils.getSupportedLatencyList();

        mLatencyPopupWindow = new LatencyPopupWindow(gyroLatencyModeList, new LatencyPopupWindow.RecyclerAdapter.IOnItemClickListener() {
            @Override
            public void onItemClick(int position, int value) {
                CaptureSettingUtils.setLatency(CaptureSettingUtils.getMode(mCaptureMode), value);
                mCaptureSettingPopupWindow.update(getCaptureSettingItemList());
                updateLatency();
                updateUI();
            }
        });
        mLatencyPopupWindow.doNotDisappearWhenTouchOutside();
        mLatencyPopupWindow.setValue(CaptureSettingUtils.getLatency(CaptureSettingUtils.getMode(mCaptureMode)));
        mLatencyPopupWindow.showAtLocation(mCaptureControlPanel, Gravity.LEFT | Gravity.TOP, 0, location[1] + mCaptureControlHeader.getHeight() - FrameworksSystemUtils.dp2px(112.0f));
    }

    /**
     * A new resolution goes through updateCaptureResolution, which can reopen the preview and
     * shorten the shutter.
     */
    private void showResolutionPopupWindow() {
        int[] location = new int[2];
        mCaptureControlHeader.getLocationInWindow(location);

        List<CaptureResolution> captureResolutionList = CaptureSettingUtils.getSupportedCaptureResolutionList(CaptureSettingUtils.getMode(mCaptureMode), getLivePlatform());

        mResolutionPopupWindow = new ResolutionPopupWindow(captureResolutionList, new ResolutionPopupWindow.RecyclerAdapter.IOnItemClickListener() {
            @Override
            public void onItemClick(int position, CaptureResolution captureResolution) {
                CaptureSettingUtils.setCaptureResolution(CaptureSettingUtils.getMode(mCaptureMode), getLivePlatform(), captureResolution);
                updateCaptureResolution();
                mCaptureSettingPopupWindow.update(getCaptureSettingItemList());
                updateUI();
            }
        }, mCaptureMode, getLivePlatform());
        mResolutionPopupWindow.doNotDisappearWhenTouchOutside();
        mResolutionPopupWindow.setValue(CaptureSettingUtils.getCaptureResolution(CaptureSettingUtils.getMode(mCaptureMode), getLivePlatform()));
        mResolutionPopupWindow.showAtLocation(mCaptureControlPanel, Gravity.LEFT | Gravity.TOP, 0, location[1] + mCaptureControlHeader.getHeight() - FrameworksSystemUtils.dp2px(112.0f));
    }

    /**
     * The EV choices depend on the current exposure, and the value is stored per exposure.
     */
    private void showEvPopupWindow() {
        int[] location = new int[2];
        mCaptureControlHeader.getLocationInWindow(location);

        EVSetting value = CaptureSettingUtils.getSupportedEvSettingList(CaptureSettingUtils.getExposure(CaptureSettingUtils.getMode(mCaptureMode)));

        mEvPopupWindow = new EVPopupWindow(value, new EVPopupWindow.IOnValueChangeListener() {
            @Override
            public void onValueChange(int position, int value) {
                CaptureSettingUtils.setEVSetting(CaptureSettingUtils.getExposure(CaptureSettingUtils.getMode(mCaptureMode)), value);
                mCaptureSettingPopupWindow.update(getCaptureSettingItemList());
                updateEV();
                updateUI();
            }
        }, CaptureSettingUtils.getEVSetting(CaptureSettingUtils.getMode(mCaptureMode), CaptureSettingUtils.getExposure(CaptureSettingUtils.getMode(mCaptureMode))));
        mEvPopupWindow.doNotDisappearWhenTouchOutside();
        mEvPopupWindow.showAtLocation(mCaptureControlPanel, Gravity.LEFT | Gravity.TOP, 0, location[1] + mCaptureControlHeader.getHeight() - FrameworksSystemUtils.dp2px(112.0f));
    }

    /**
     * A picked interval is stored and updateEV runs; doHDRCapture reads the interval's values when
     * the shot is taken.
     */
    private void showEVIntervalPopupWindow() {
        int[] location = new int[2];
        mCaptureControlHeader.getLocationInWindow(location);

        List<EVInterval> value = CaptureSettingUtils.getSupportedEVIntervalList(CaptureSettingUtils.getMode(mCaptureMode));

        mEVIntervalPopupWindow = new EVIntervalPopupWindow(value, new EVIntervalPopupWindow.RecyclerAdapter.IOnItemClickListener() {
            @Override
            public void onItemClick(int position, EVInterval value) {
                CaptureSettingUtils.setEVInterval(CaptureSettingUtils.getMode(mCaptureMode), value);
                mCaptureSettingPopupWindow.update(getCaptureSettingItemList());
                updateEV();
                updateUI();
            }
        });
        mEVIntervalPopupWindow.setValue(CaptureSettingUtils.getEVInterval(CaptureSettingUtils.getMode(mCaptureMode)));
        mEVIntervalPopupWindow.doNotDisappearWhenTouchOutside();
        mEVIntervalPopupWindow.showAtLocation(mCaptureControlPanel, Gravity.LEFT | Gravity.TOP, 0, location[1] + mCaptureControlHeader.getHeight() - FrameworksSystemUtils.dp2px(112.0f));
    }

    /**
     * White balance is stored per exposure and sent to the camera.
     */
    private void showWBPopupWindow() {
        int[] location = new int[2];
        mCaptureControlHeader.getLocationInWindow(location);

        List<WB> wbList = CaptureSettingUtils.getSupportedWBList(CaptureSettingUtils.getExposure(CaptureSettingUtils.getMode(mCaptureMode)));

        mWBPopupWindow = new WBPopupWindow(wbList, new WBPopupWindow.RecyclerAdapter.IOnItemClickListener() {
            @Override
            public void onItemClick(int position, WB value) {
                CaptureSettingUtils.setWB(CaptureSettingUtils.getExposure(CaptureSettingUtils.getMode(mCaptureMode)), value);
                mCaptureSettingPopupWindow.update(getCaptureSettingItemList());
                updateWB();
                updateUI();
            }
        });
        mWBPopupWindow.doNotDisappearWhenTouchOutside();
        mWBPopupWindow.setValue(CaptureSettingUtils.getWB(CaptureSettingUtils.getExposure(CaptureSettingUtils.getMode(mCaptureMode))));
        mWBPopupWindow.showAtLocation(mCaptureControlPanel, Gravity.LEFT | Gravity.TOP, 0, location[1] + mCaptureControlHeader.getHeight() - FrameworksSystemUtils.dp2px(112.0f));
    }

    /**
     * ISO choices depend on sub-mode and exposure; a pick sends exposure, ISO and shutter again
     * together.
     */
    private void showISOPopupWindow() {
        int[] location = new int[2];
        mCaptureControlHeader.getLocationInWindow(location);

        List<Integer> value = CaptureSettingUtils.getSupportedISOList(CaptureSettingUtils.getMode(mCaptureMode), CaptureSettingUtils.getExposure(CaptureSettingUtils.getMode(mCaptureMode)));

        mISOPopupWindow = new ISOPopupWindow(value, new ISOPopupWindow.RecyclerAdapter.IOnItemClickListener() {
            @Override
            public void onItemClick(int position, Integer value) {
                CaptureSettingUtils.setISO(CaptureSettingUtils.getMode(mCaptureMode), CaptureSettingUtils.getExposure(CaptureSettingUtils.getMode(mCaptureMode)), value);
                mCaptureSettingPopupWindow.update(getCaptureSettingItemList());
                updateExposureAndISOAndShutter();
                updateUI();
            }
        });
        mISOPopupWindow.doNotDisappearWhenTouchOutside();
        mISOPopupWindow.setValue(CaptureSettingUtils.getISO(CaptureSettingUtils.getMode(mCaptureMode), CaptureSettingUtils.getExposure(CaptureSettingUtils.getMode(mCaptureMode))));
        mISOPopupWindow.showAtLocation(mCaptureControlPanel, Gravity.LEFT | Gravity.TOP, 0, location[1] + mCaptureControlHeader.getHeight() - FrameworksSystemUtils.dp2px(112.0f));
    }

    /**
     * On firmware with sport mode, a nonzero limit switches the shutter mode back to AUTO. The
     * sport-mode confirmation does the reverse by setting the limit to 0.
     */
    private void showISOTopLimitPopupWindow() {
        int[] location = new int[2];
        mCaptureControlHeader.getLocationInWindow(location);

        List<Integer> isoTopLimitList = CaptureSettingUtils.getSupportISOTopLimitList(CaptureSettingUtils.getMode(mCaptureMode));

        mISOTopLimitPopupWindow = new ISOTopLimitPopupWindow(isoTopLimitList
                , new ISOTopLimitPopupWindow.RecyclerAdapter.IOnItemClickListener() {
            @Override
            public void onItemClick(int position, Integer value) {
                CaptureSettingUtils.setISOTopLimit(CaptureSettingUtils.getMode(mCaptureMode), value);

                if (value != 0 && FirmwareVersionUtils.isSupportShutterSportMode()) {
                    CaptureSettingUtils.setShutterMode(CaptureSettingUtils.getMode(mCaptureMode), ShutterMode.AUTO);
                    updateShutterMode();
                }

                updateISOTopLimit();
                mCaptureSettingPopupWindow.update(getCaptureSettingItemList());
                updateUI();
            }
        });
        mISOTopLimitPopupWindow.doNotDisappearWhenTouchOutside();
        mISOTopLimitPopupWindow.setValue(CaptureSettingUtils.getISOTopLimit(CaptureSettingUtils.getMode(mCaptureMode)));
        mISOTopLimitPopupWindow.showAtLocation(mCaptureControlPanel, Gravity.LEFT | Gravity.TOP, 0, location[1] + mCaptureControlHeader.getHeight() - FrameworksSystemUtils.dp2px(112.0f));

    }


    /**
     * Shutter choices depend on the exposure; a pick sends exposure, ISO and shutter again.
     */
    private void showShutterPopupWindow() {
        int[] location = new int[2];
        mCaptureControlHeader.getLocationInWindow(location);

        List<Shutter> shutterList = CaptureSettingUtils.getSupportedShutterList(CaptureSettingUtils.getMode(mCaptureMode), CaptureSettingUtils.getExposure(CaptureSettingUtils.getMode(mCaptureMode)));

        mShutterPopupWindow = new ShutterPopupWindow(shutterList, new ShutterPopupWindow.RecyclerAdapter.IOnItemClickListener() {
            @Override
            public void onItemClick(int position, Shutter value) {
                CaptureSettingUtils.setShutter(CaptureSettingUtils.getMode(mCaptureMode), CaptureSettingUtils.getExposure(CaptureSettingUtils.getMode(mCaptureMode)), value);
                mCaptureSettingPopupWindow.update(getCaptureSettingItemList());
                updateExposureAndISOAndShutter();
                updateUI();
            }
        });
        mShutterPopupWindow.doNotDisappearWhenTouchOutside();
        mShutterPopupWindow.setValue(CaptureSettingUtils.getShutter(CaptureSettingUtils.getMode(mCaptureMode), CaptureSettingUtils.getExposure(CaptureSettingUtils.getMode(mCaptureMode))));
        mShutterPopupWindow.showAtLocation(mCaptureControlPanel, Gravity.LEFT | Gravity.TOP, 0, location[1] + mCaptureControlHeader.getHeight() - FrameworksSystemUtils.dp2px(112.0f));
    }

    /**
     * INTERVAL_1_2 needs firmware support. Without it the old value is restored and an update
     * dialog is shown.
     */
    private void showIntervalPopupWindow() {
        int[] location = new int[2];
        mCaptureControlHeader.getLocationInWindow(location);

        List<Interval> intervalList = CaptureSettingUtils.getSupportedIntervalList(CaptureSettingUtils.getMode(mCaptureMode));

        mIntervalPopupWindow = new IntervalPopupWindow(intervalList, new IntervalPopupWindow.RecyclerAdapter.IOnItemClickListener() {
            @Override
            public void onItemClick(int position, Interval value) {
                Interval interval = CaptureSettingUtils.getInterval(CaptureSettingUtils.getMode(mCaptureMode));

                if (value == Interval.INTERVAL_1_2 && !FirmwareVersionUtils.isSupportTimelapseInterval_500Milliseconds()) {    // 此固件不支持0.5s, 显示升级
                    mIntervalPopupWindow.setValue(interval);
                    showFirmwareUpdateConfirmDialog(FirmwareVersionUtils.isTimelapseInterval_500MillisecondsVersionRelease());
                    return;
                }

                CaptureSettingUtils.setInterval(CaptureSettingUtils.getMode(mCaptureMode),value);
                mCaptureSettingPopupWindow.update(getCaptureSettingItemList());
                updateInterval();
                updateUI();
            }
        });
        mIntervalPopupWindow.doNotDisappearWhenTouchOutside();
        mIntervalPopupWindow.setValue(CaptureSettingUtils.getInterval(CaptureSettingUtils.getMode(mCaptureMode)));
        mIntervalPopupWindow.showAtLocation(mCaptureControlPanel, Gravity.LEFT | Gravity.TOP, 0, location[1] + mCaptureControlHeader.getHeight() - FrameworksSystemUtils.dp2px(112.0f));
    }

    /**
     * Burst rate is stored and logged only.
     */
    private void showBurstRatePopupWindow() {

        int[] location = new int[2];
        mCaptureControlHeader.getLocationInWindow(location);

        List<BurstRate> burstRateList = CaptureSettingUtils.getSupportedBurstRateList();

        mBurstRatePopupWindow = new BurstRatePopupWindow(burstRateList, new BurstRatePopupWindow.RecyclerAdapter.IOnItemClickListener() {
            @Override
            public void onItemClick(int position, BurstRate value) {

                CaptureSettingUtils.setBurstRate(CaptureSettingUtils.getMode(mCaptureMode), value);
                mCaptureSettingPopupWindow.update(getCaptureSettingItemList());
                updateCaptureRate();
                updateUI();
            }
        });
        mBurstRatePopupWindow.doNotDisappearWhenTouchOutside();
        mBurstRatePopupWindow.setValue(CaptureSettingUtils.getBurstRate(CaptureSettingUtils.getMode(mCaptureMode)));
        mBurstRatePopupWindow.showAtLocation(mCaptureControlPanel, Gravity.LEFT | Gravity.TOP, 0, location[1] + mCaptureControlHeader.getHeight() - FrameworksSystemUtils.dp2px(112.0f));
    }

    /**
     * Fps is stored per sub-mode and platform, and the live start methods read it.
     */
    private void showFpsPopupWindow() {
        // offsetY = captureSettingYOffset + captureSettingHeight - itemHeight
        int[] location = new int[2];
        mCaptureControlHeader.getLocationInWindow(location);
        ArrayList<Integer> fpsList = CaptureSettingUtils.getSupportFpsList(CaptureSettingUtils.getMode(mCaptureMode),
                getLivePlatform());
        mFpsPopupWindow = new FpsPopupWindow(fpsList, new FpsPopupWindow.RecyclerAdapter.IOnItemClickListener() {
            @Override
            public void onItemClick(int position, int value) {
                CaptureSettingUtils.setFps(CaptureSettingUtils.getMode(mCaptureMode), getLivePlatform(), value);
                mCaptureSettingPopupWindow.update(getCaptureSettingItemList());
                updateFps();
                updateUI();
            }
        });
        mFpsPopupWindow.doNotDisappearWhenTouchOutside();
        mFpsPopupWindow.setValue(CaptureSettingUtils.getFps(CaptureSettingUtils.getMode(mCaptureMode),
                getLivePlatform()));
        mFpsPopupWindow.showAtLocation(mCaptureControlPanel, Gravity.LEFT | Gravity.TOP, 0,
                location[1] + mCaptureControlHeader.getHeight() - FrameworksSystemUtils.dp2px(112.0F));
    }

    /**
     * SPORT and FASTER need confirmation; confirming also sets the ISO top limit to 0 and sends
     * both. Cancel restores the previous value, and other modes apply at once.
     */
    private void showShutterModePopupWindow() {
        // offsetY = captureSettingYOffset + captureSettingHeight - itemHeight
        int[] location = new int[2];
        mCaptureControlHeader.getLocationInWindow(location);
        ArrayList<ShutterMode> shutterModeList = CaptureSettingUtils
                .getSupportedShutterModeList(CaptureSettingUtils.getMode(mCaptureMode));
        mShutterModePopupWindow = new ShutterModePopupWindow(shutterModeList, new ShutterModePopupWindow.RecyclerAdapter.IOnItemClickListener() {
            @Override
            public void onItemClick(int position, ShutterMode shutterMode) {
                final ShutterMode oldShutterMode = CaptureSettingUtils.getShutterMode(
                        CaptureSettingUtils.getMode(mCaptureMode));

                if (shutterMode == ShutterMode.SPORT || shutterMode == ShutterMode.FASTER) {
                    String description = null;
                    switch (shutterMode) {
                        case SPORT:
                            description = FrameworksStringUtils.getInstance().getString(R.string.capture_open_shutter_sport_mode_tip);
                            break;
                        case FASTER:
                            description = FrameworksStringUtils.getInstance().getString(R.string.capture_open_shutter_sport_mode_faster_tip);
                            break;
                    }
                    new ConfirmDialog()
                            .setTitleVisible(false)
                            .setDescription(description)
                            .setPrimaryBtnVisible(true)
                            .setBtnPrimaryText(R.string.sure)
                            .setSecondaryBtnVisible(true)
                            .setButtonSecondary(R.string.cancel)
                            .setConfirmDialogButtonClickListener(new ConfirmDialog.ConfirmDialogButtonClickListener() {
                                @Override
                                public void onBtnPrimaryClicked() {
                                    mShutterModePopupWindow.setValue(shutterMode);
                                    CaptureSettingUtils.setShutterMode(CaptureSettingUtils.getMode(mCaptureMode),
                                            shutterMode);
                                    CaptureSettingUtils.setISOTopLimit(CaptureSettingUtils.getMode(mCaptureMode), 0);
                                    updateISOTopLimit();
                                    updateShutterMode();
                                    mCaptureSettingPopupWindow.update(getCaptureSettingItemList());
                                    updateUI();
                                }

                                @Override
                                public void onBtnSecondaryClicked() {
                                    mShutterModePopupWindow.setValue(oldShutterMode);
                                }
                            })
                            .show(getSupportFragmentManager(), "dialog_set_shutter_sport_mode_confirm_tag");
                } else {
                    mShutterModePopupWindow.setValue(shutterMode);
                    CaptureSettingUtils.setShutterMode(CaptureSettingUtils.getMode(mCaptureMode), shutterMode);
                    mCaptureSettingPopupWindow.update(getCaptureSettingItemList());
                    updateShutterMode();
                    updateUI();
                }
            }
        });
        mShutterModePopupWindow.doNotDisappearWhenTouchOutside();
        mShutterModePopupWindow.setValue(CaptureSettingUtils.getShutterMode(CaptureSettingUtils.getMode(mCaptureMode)));
        mShutterModePopupWindow.showAtLocation(mCaptureControlPanel, Gravity.LEFT | Gravity.TOP, 0,
                location[1] + mCaptureControlHeader.getHeight() - FrameworksSystemUtils.dp2px(112.0F));
    }

    /**
     * Stores RAW for the sub-mode, refreshes the popup if it exists, and sends RAW.
     */
    private void setRAW(boolean isChecked) {
        CaptureSettingUtils.setRawMode(CaptureSettingUtils.getMode(mCaptureMode), isChecked);
        if (mCaptureSettingPopupWindow != null) {
            mCaptureSettingPopupWindow.update(getCaptureSettingItemList());
        }
        updateRAW();
        updateUI();
    }

    /**
     * Turning LOG off also sends exposure, ISO, shutter, white balance and EV again for the
     * current sub-mode.
     */
    private void setLOG(boolean isChecked) {
        CaptureSettingUtils.setLogMode(CaptureSettingUtils.getMode(mCaptureMode), isChecked);
        if (mCaptureSettingPopupWindow != null) {
            mCaptureSettingPopupWindow.update(getCaptureSettingItemList());
        }
        updateLOG();
        if (!isChecked) {
            updateExposureAndISOAndShutter();
            updateWB();
            updateEV();
        }
        updateUI();
    }

    /**
     * Off is stored at once. On needs firmware support, location permission and an enabled
     * provider. While the do-not-show-again choice is unset, a dialog applies it only through its
     * primary button, which also saves that choice. The popup and UI refresh at the end runs right
     * away, before any dialog is answered.
     */
    private void setGSV(final boolean isChecked) {
        if (FirmwareVersionUtils.isSupportGoogleStreetView()) {
            if (isChecked) {
                if (checkPermission(CaptureSetting.GSV)) {
                    if (checkGPSOn()) {
                        if (!SharedPreferenceUtils.getBoolean("capture_setting_gsv_confirm_not_show_again", false)) {
                            final ConfirmDialog confirmDialog = new ConfirmDialog();
                            confirmDialog
                                    .setTitleVisible(true)
                                    .setTitle(R.string.capture_gsv_comfirm_title)
                                    .setDescriptionVisible(true)
                                    .setDescription(R.string.capture_gsv_comfirm_description)
                                    .setPrimaryBtnVisible(true)
                                    .setBtnPrimaryText(R.string.capture_gsv_comfirm_turn_on)
                                    .setSecondaryBtnVisible(true)
                                    .setButtonSecondary(R.string.capture_gsv_comfirm_tip)
                                    .setCheckBoxVisible(true)
                                    .setCheckBoxText(R.string.capture_comfirm_do_not_show_again)
                                    .setCheckBoxChecked(false)
                                    .setConfirmDialogButtonClickListener(new ConfirmDialog.ConfirmDialogButtonClickListener() {
                                        @Override
                                        public void onBtnPrimaryClicked() {
                                            SharedPreferenceUtils.setBoolean(
                                                    "capture_setting_gsv_confirm_not_show_again",
                                                    confirmDialog.isCheckBoxChecked());
                                            CaptureSettingUtils.setGSVOpened(CaptureSettingUtils.getMode(mCaptureMode),
                                                    isChecked);
                                            if (mCaptureSettingPopupWindow != null) {
                                                mCaptureSettingPopupWindow.update(getCaptureSettingItemList());
                                            }
                                            updateUI();
                                        }

                                        @Override
                                        public void onBtnSecondaryClicked() {
                                            // The secondary button opens a help page in the app's
                                            // language and leaves GSV off.
                                            String url;
                                            switch (LanguageManager.getInstance().getCurrentLanguage()) {
                                                case SIMPLIFIED_CHINESE:
                                                    url = "https://help.example/supportcourse?post_id=10236";
                                                    break;
                                                case TRADITIONAL_CHINESE:
                                                    url = "https://help.example/supportcourse?post_id=10248";
                                                    break;
                                                case JAPANESE:
                                                    url = "https://help.example/supportcourse?post_id=10246";
                                                    break;
                                                case ENGLISH:
                                                    url = "https://help.example/supportcourse?post_id=10244";
                                                    break;
                                                default:
                                                    url = "https://help.example/supportcourse?post_id=10244";
                                                    break;
                                            }
                                            WebviewActivity.launch(CaptureActivity.this, url);
                                        }
                                    })
                                    .show(getSupportFragmentManager(), "dialog_gsv_confirm_tag");
                        } else {
                            CaptureSettingUtils.setGSVOpened(CaptureSettingUtils.getMode(mCaptureMode), isChecked);
                        }
                    }
                }
            } else {
                CaptureSettingUtils.setGSVOpened(CaptureSettingUtils.getMode(mCaptureMode), isChecked);
            }
        } else {
            showFirmwareUpdateConfirmDialog(FirmwareVersionUtils.isGoogleStreetViewVersionRelease());
        }
        if (mCaptureSettingPopupWindow != null) {
            mCaptureSettingPopupWindow.update(getCaptureSettingItemList());
        }
        updateUI();
    }

    /**
     * Same flow as setGSV, except that the red dot is cleared as soon as the user tries to turn it
     * on, even if a later check fails, and the dialog has only a confirm button.
     */
    private void setDashboard(final boolean isChecked) {
        if (FirmwareVersionUtils.isSupportDashboard()) {
            if (isChecked) {
                SharedPreferenceUtils.setBoolean("capture_setting_user_has_choose_dashboard_before", true);
                mCaptureSettingPopupWindow.updateRedDot(getCaptureSettingRedDotMap());
                if (checkPermission(CaptureSetting.DASHBOARD)) {
                    if (checkGPSOn()) {
                        if (!SharedPreferenceUtils.getBoolean(
                                "capture_setting_dashboard_confirm_not_show_again", false)) {
                            final ConfirmDialog confirmDialog = new ConfirmDialog();
                            confirmDialog
                                    .setTitleVisible(true)
                                    .setTitle(R.string.capture_dashboard_comfirm_title)
                                    .setDescriptionVisible(true)
                                    .setDescription(R.string.capture_dashboard_comfirm_description)
                                    .setPrimaryBtnVisible(true)
                                    .setBtnPrimaryText(R.string.sure)
                                    .setSecondaryBtnVisible(false)
                                    .setCheckBoxVisible(true)
                                    .setCheckBoxText(R.string.capture_comfirm_do_not_show_again)
                                    .setCheckBoxChecked(false)
                                    .setConfirmDialogButtonClickListener(new ConfirmDialog.ConfirmDialogButtonClickListener() {
                                        @Override
                                        public void onBtnPrimaryClicked() {
                                            SharedPreferenceUtils.setBoolean(
                                                    "capture_setting_dashboard_confirm_not_show_again",
                                                    confirmDialog.isCheckBoxChecked());
                                            CaptureSettingUtils.setDashboardOpened(CaptureSettingUtils.getMode(mCaptureMode),
                                                    isChecked);
                                            if (mCaptureSettingPopupWindow != null) {
                                                mCaptureSettingPopupWindow.update(getCaptureSettingItemList());
                                            }
                                            updateUI();
                                        }

                                        @Override
                                        public void onBtnSecondaryClicked() {
                                        }
                                    })
                                    .show(getSupportFragmentManager(), "dialog_dashboard_confirm_tag");
                        } else {
                            CaptureSettingUtils.setDashboardOpened(CaptureSettingUtils.getMode(mCaptureMode), isChecked);
                        }
                    }
                }
            } else {
                CaptureSettingUtils.setDashboardOpened(CaptureSettingUtils.getMode(mCaptureMode), isChecked);
            }
        } else {
            showFirmwareUpdateConfirmDialog(FirmwareVersionUtils.isDashboardVersionRelease());
        }
        if (mCaptureSettingPopupWindow != null) {
            mCaptureSettingPopupWindow.update(getCaptureSettingItemList());
        }
        updateUI();
    }

    /**
     * Closes every settings sub-popup that has been created; the main settings popup is left
     * alone.
     */
    private void dismissAllCaptureSettingPopupWindows() {
        if (mModePopupWindow != null) {
            mModePopupWindow.dismiss();
        }
        if (mBitratePopupWindow != null) {
            mBitratePopupWindow.dismiss();
        }
        if (mExposurePopupWindow != null) {
            mExposurePopupWindow.dismiss();
        }
        if (mLatencyPopupWindow != null) {
            mLatencyPopupWindow.dismiss();
        }
        if (mResolutionPopupWindow != null) {
            mResolutionPopupWindow.dismiss();
        }
        if (mEvPopupWindow != null) {
            mEvPopupWindow.dismiss();
        }
        if (mEVIntervalPopupWindow != null) {
            mEVIntervalPopupWindow.dismiss();
        }
        if (mWBPopupWindow != null) {
            mWBPopupWindow.dismiss();
        }
        if (mISOPopupWindow != null) {
            mISOPopupWindow.dismiss();
        }
        if (mISOTopLimitPopupWindow != null) {
            mISOTopLimitPopupWindow.dismiss();
        }
        if (mShutterPopupWindow != null) {
            mShutterPopupWindow.dismiss();
        }
        if (mIntervalPopupWindow != null) {
            mIntervalPopupWindow.dismiss();
        }
        if (mBurstRatePopupWindow != null) {
            mBurstRatePopupWindow.dismiss();
        }
        if (mFpsPopupWindow != null) {
            mFpsPopupWindow.dismiss();
        }
        if (mShutterModePopupWindow != null) {
            mShutterModePopupWindow.dismiss();
        }
    }

    /**
     * When an update is released, offers to start the update flow; otherwise only tells the user
     * the firmware is outdated.
     */
    private void showFirmwareUpdateConfirmDialog(boolean isServicedVersion) {
        if (isServicedVersion) {
            new ConfirmDialog()
                    .setTitleVisible(false)
                    .setDescription(R.string.capture_firmware_outdate)
                    .setPrimaryBtnVisible(true)
                    .setBtnPrimaryText(R.string.capture_firmware_version_update)
                    .setSecondaryBtnVisible(true)
                    .setButtonSecondary(R.string.cancel)
                    .setConfirmDialogButtonClickListener(new ConfirmDialog.ConfirmDialogButtonClickListener() {
                        @Override
                        public void onBtnPrimaryClicked() {
                            ActivityManager.getInstance().startUpdateVersionActivity(CaptureActivity.this, false, false);
                        }

                        @Override
                        public void onBtnSecondaryClicked() {
                        }
                    })
                    .show(getSupportFragmentManager(), "dialog_firmware_update_tag");
        } else {
            new ConfirmDialog()
                    .setTitleVisible(false)
                    .setDescription(R.string.capture_firmware_outdate_no_service_version)
                    .setPrimaryBtnVisible(true)
                    .setBtnPrimaryText(R.string.sure)
                    .setSecondaryBtnVisible(false)
                    .show(getSupportFragmentManager(), "dialog_firmware_update_tag");
        }
    }

    /**
     * Red dot on the settings button when the camera is ready and any supported setting has a dot.
     */
    private boolean isCaptureSettingBtnRedDotVisible() {
        if (One2Camera.getInstance().getCameraStatus() != One2Camera.CameraStatus.READY) {
            return false;
        }
        boolean isRedDotVisible = false;
        Map<CaptureSetting, Boolean> redDotMap = getCaptureSettingRedDotMap();
        for (CaptureSetting captureSetting : CaptureSettingUtils.getSupportedCaptureSettingList(
                mCaptureMode, getLivePlatform())) {
            if (Boolean.TRUE.equals(redDotMap.get(captureSetting))) {
                isRedDotVisible = true;
                break;
            }
        }
        return isRedDotVisible;
    }

    /**
     * MODE gets a dot if any supported sub-mode has one. DASHBOARD keeps its dot until dashboard
     * has been chosen once.
     */
    private Map<CaptureSetting, Boolean> getCaptureSettingRedDotMap() {
        Map<CaptureSetting, Boolean> redDotMap = new HashMap<>();
        Map<Mode, Boolean> modeRedDotMap = getModeRedDotMap();
        for (Mode mode : CaptureSettingUtils.getSupportedModeList(mCaptureMode)) {
            if (Boolean.TRUE.equals(modeRedDotMap.get(mode))) {
                redDotMap.put(CaptureSetting.MODE, true);
                break;
            }
        }
        redDotMap.put(CaptureSetting.DASHBOARD, !SharedPreferenceUtils.getBoolean("capture_setting_user_has_choose_dashboard_before", false));
        return redDotMap;
    }

    /**
     * Only HDR_RECORD carries a dot, until the user has chosen it once.
     */
    private Map<Mode, Boolean> getModeRedDotMap() {
        Map<Mode, Boolean> redDotMap = new HashMap<>();
        redDotMap.put(Mode.HDR_RECORD, !SharedPreferenceUtils.getBoolean("capture_setting_user_has_choose_hdr_record_before", false));
        return redDotMap;
    }

    /**
     * Platform id stored for the current screen mode.
     */
    private int getLivePlatform() {
        return LiveManager.getPlatform(mCaptureMode);
    }

    /**
     * LIVE_ANIMATION needs the microphone. When LiveManager reports AVAILABLE, the live starts
     * only on Wi-Fi after the AP check, and mobile data asks first, with the dialog's primary
     * button starting the live. ERROR opens the platform choice, and other results do nothing.
     */
    private void tryGeneryLive() {
        if (mCaptureMode == CaptureMode.LIVE_ANIMATION) {
            if (!detectionPermission()) {
                return;
            }
        }
        if (mLiveManager.checkLive() == LivePlatform.LiveAvailableStatus.AVAILABLE) {
            // check network
            if (!FrameworksSystemUtils.isNetWorkAvailable(this)) {
                showToast(new InstaToast().setInfoText(R.string.network_error));
                return;
            }
            // check mobile network
            if (!FrameworksSystemUtils.isWifiNetWorkAvailable()) {
                showMobileNetwork();
                return;
            }
            // check wifi
            if (One2SystemUtils.checkApConnectAndToast(this)) {
                return;
            }
            // start live
            startLive();
        } else if (mLiveManager.checkLive() == LivePlatform.LiveAvailableStatus.ERROR) {
            startLiveChoiceActivity();
        }
    }

    /**
     * When the microphone is denied, shows a notice that stays until dismissed, with a shortcut to
     * settings.
     */
    private boolean detectionPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            setNoMicPermission();
            return false;
        }
        return true;
    }

    private void setNoMicPermission() {
        showToast(new InstaToast().setInfoText(R.string.no_mic_permission)
                .setDisappearType(InstaToast.DisappearType.Never)
                .setType(InstaToast.Type.Snackbar)
                .setOperationText(R.string.set_permission)
                .setOnOperationClicked(new InstaToast.IOnOperationClickedListener() {
                    @Override
                    public void onOperationClicked() {
                        getAppDetailSettingIntent();
                    }
                }));
    }


    /**
     * Opens this app's system details page; the pre-GINGERBREAD branch opens the settings app's
     * component directly.
     */
    public void getAppDetailSettingIntent() {
        Intent localIntent = new Intent();
        localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            localIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            localIntent.setData(Uri.fromParts("package", getPackageName(), null));
        } else {
            localIntent.setAction(Intent.ACTION_VIEW);
            localIntent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
            localIntent.putExtra("com.android.settings.ApplicationPkgName", getPackageName());
        }
        startActivity(localIntent);
    }


    /**
     * Asks LiveManager to start and reacts to each status it reports. OK with a URL starts pushing
     * from the camera (LIVE) or the player; PLATFORM_YOUTUBE's success starts the live timer;
     * pause and resume control the timer; anything else stops the live. It also starts watching
     * connectivity and resets the counter after registering.
     */
    public void startLive() {
        dismissAllCaptureSettingPopupWindows();
        mLiveManager.startLive(new LiveListener() {

            @Override
            public void onStatusChanged() {
                LivePlatform.LiveError error = mLiveManager.getError();
                if (error == LivePlatform.OK){
                    String rtmpUrl = mLiveManager.getRtmpUrl();
                    if (rtmpUrl != null) {
                        if (mCaptureMode == CaptureMode.LIVE) {
                            startLiveWithCamera(rtmpUrl);
                        } else {
                            startLiveWithPlayer(rtmpUrl);
                        }
                    }
                }else if (error == LivePlatform.LIVE_SUCCESS_FOR_YOUTUBE){
                    if (mCaptureMode == CaptureMode.LIVE) {
                        One2Camera.getInstance().startLiveRecord();
                    } else {
                        mPlayer.startLiveRecord();
                    }
                }else if (error == LivePlatform.PAUSE_SUCCESS){
                    if (mCaptureMode == CaptureMode.LIVE) {
                        One2Camera.getInstance().pauseTimeCount();
                    } else {
                        mPlayer.pauseTimeCount();
                    }
                }else if (error == LivePlatform.RESUME_SUCCESS){
                    if (mCaptureMode == CaptureMode.LIVE) {
                        One2Camera.getInstance().resumeTimeCount();
                    } else {
                        mPlayer.resumeTimeCount();
                    }
                }else{
                    stopLive(false);
                }
                updateUI();
            }
        });
        // Only the broadcast at count 1 is acted on (see wifiStateReceiver).
        registerReceiver(wifiStateReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
        netWorkChangeCount = 0;
        updateUI();
    }

    /**
     * Does nothing in STATUS_INIT. Passes the elapsed time to LiveManager, then acts on the status
     * it leaves: an active stream is stopped on the camera or the player, and preparing or
     * stopping jumps straight to STATUS_INIT. isActive is passed to LiveManager unchanged.
     */
    private void stopLive(boolean isActive) {

        if (mLiveManager.getLiveStatus() == LivePlatform.LivePlatformStatus.STATUS_INIT) {
            return;
        }
        long time = 0L;
        if (mCaptureMode == CaptureMode.LIVE) {
            time = One2Camera.getInstance().getRecordTimeMillis();
        } else {
            if(mPlayer!=null){
                time = mPlayer.getLiveTimeMillis();
            }

        }
        mLiveManager.stopLive(isActive, time);

        if (mLiveManager.getLiveStatus() == LivePlatform.LivePlatformStatus.STATE_PUSHING || mLiveManager.getLiveStatus() == LivePlatform.LivePlatformStatus.STATE_LIVING
            || mLiveManager.getLiveStatus() == LivePlatform.LivePlatformStatus.STATUS_PAUSE) {
            if (mCaptureMode == CaptureMode.LIVE) {
                stopLiveWithCamera();
            } else {
                stopLiveWithPlayer();
            }
        } else if (mLiveManager.getLiveStatus() == LivePlatform.LivePlatformStatus.STATE_PREPARING || mLiveManager.getLiveStatus() == LivePlatform.LivePlatformStatus.STATE_STOPPING) {
            mLiveManager.setLiveStatus(LivePlatform.LivePlatformStatus.STATUS_INIT);
            CaptureUmengAnalytics.CameraPage_StopLiveSuccess(mCaptureMode, mTempLiveTimeCount);
        }

        updateUI();
        // unregisterReceiver throws when the receiver is not registered, for example when the live
        // stops without startLive having registered it, so the exception is caught and printed.
        try {
            unregisterReceiver(wifiStateReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Camera-side push with the live resolution, fps and bitrate in bits per second (a setting of
     * 4 becomes 4,000,000). For platforms other than PLATFORM_YOUTUBE a successful push sets
     * STATE_LIVING at once, while PLATFORM_YOUTUBE waits for LiveManager's own success status in
     * startLive. Finish code 0 returns to STATUS_INIT; any other code shows the code and stops the
     * live.
     */
    private void startLiveWithCamera(String url) {
        CaptureResolution resolution = CaptureSettingUtils.getCaptureResolution(CaptureSettingUtils.getMode(mCaptureMode), getLivePlatform());
        int fps = CaptureSettingUtils.getFps(CaptureSettingUtils.getMode(mCaptureMode), getLivePlatform());
        String mode = getOffsetForPlay();
        int bitRate = CaptureSettingUtils.getBitrate(CaptureSettingUtils.getMode(mCaptureMode), getLivePlatform()) * 1000000;
        One2Camera.getInstance().startLive(resolution.mWidth, resolution.mHeight, fps, bitRate, url,mode, new One2Camera.IOne2CameraLiveCallback() {
            @Override
            public void onLivePushed() {
                CaptureUmengAnalytics.CameraPage_LivePushSuccess(mCaptureMode);
                if (getLivePlatform() != LiveManager.PLATFORM_YOUTUBE) {
                    mLiveManager.setLiveStatus(LivePlatform.LivePlatformStatus.STATE_LIVING);
                    One2Camera.getInstance().startLiveRecord();
                }
                updateUI();
            }

            @Override
            public void onLiveTimeChanged(final long millis) {
                // The time callback updates the view through runOnUiThread.
                CaptureActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mCaptureTimeText.setText(FrameworksSystemUtils.getFormattedTime(millis / 1000));
                    }
                });
            }

            @Override
            public void onLiveFinished(int what) {
                if (what == 0) {
                    mLiveManager.setLiveStatus(LivePlatform.LivePlatformStatus.STATUS_INIT);
                } else {
                    mLiveManager.setLiveStatus(LivePlatform.LivePlatformStatus.STATE_STOPPING);
                    showToast(new InstaToast().setInfoText(R.string.live_fail).setErrorCode(what));
                    stopLive(false);
                }
                updateUI();
            }
        });
    }

    /**
     * Stores the live length for analytics, stops the camera push, marks STATE_STOPPING and
     * restarts the preview.
     */
    private void stopLiveWithCamera() {
        mTempLiveTimeCount = (int) (One2Camera.getInstance().getLiveTimeMillis() / 1000);
        CaptureUmengAnalytics.CameraPage_StopLive(mCaptureMode, mTempLiveTimeCount);
        One2Camera.getInstance().stopLive();
        mLiveManager.setLiveStatus(LivePlatform.LivePlatformStatus.STATE_STOPPING);
        resetPreviewStream();
    }

    /**
     * Player-side stop; STATE_STOPPING becomes STATUS_INIT when the player reports completion.
     */
    private void stopLiveWithPlayer() {
        mTempLiveTimeCount = (int) (mPlayer.getLiveTimeMillis() / 1000);
        CaptureUmengAnalytics.CameraPage_StopLive(mCaptureMode, mTempLiveTimeCount);
        mPlayer.stopLiveAnimition();
        mLiveManager.setLiveStatus(LivePlatform.LivePlatformStatus.STATE_STOPPING);
    }

    /**
     * Output height comes from the live resolution, and width keeps the screen's aspect ratio: a
     * 1080 × 1920 source at 720 high gives 1080 × 720 / 1920 = 405. Bitrate is passed as the
     * setting's raw value. Without a player nothing happens.
     */
    private void startLiveWithPlayer(String url) {
        if (mPlayer != null) {
            // 宽度按源画面宽高比，以直播分辨率的高度换算
            int[] sourceViewSize = CaptureSettingUtils.getSourceViewSize();
            int mSourceViewWidth = sourceViewSize[0];
            int mSourceViewHeight = sourceViewSize[1];
            int height = CaptureSettingUtils.getCaptureResolution(CaptureSettingUtils.getMode(mCaptureMode), getLivePlatform()).mHeight;
            int width = mSourceViewWidth * height / mSourceViewHeight;
            int bitRate = CaptureSettingUtils.getBitrate(CaptureSettingUtils.getMode(mCaptureMode), getLivePlatform());
            int fps = CaptureSettingUtils.getFps(CaptureSettingUtils.getMode(mCaptureMode), getLivePlatform());
            mPlayer.startLiveAnimition(width, height, fps, bitRate, url, new CapturePlayerView.ILiveAnimitionCallback() {
                @Override
                public void onError(int errorCode) {
                    showToast(new InstaToast().setInfoText(R.string.live_fail).setErrorCode(errorCode));
                    mLiveManager.setLiveStatus(LivePlatform.LivePlatformStatus.STATE_STOPPING);
                    stopLive(false);

                }
                @Override
                public void onComplete() {
                    mLiveManager.setLiveStatus(LivePlatform.LivePlatformStatus.STATUS_INIT);
                    updateUI();
                }
                @Override
                public void onInfo(int what, int extra, Object obj) {
                    // 2: 推流成功
                    if (what == 2) {
                        CaptureUmengAnalytics.CameraPage_LivePushSuccess(mCaptureMode);
                        if (getLivePlatform() != LiveManager.PLATFORM_YOUTUBE) {
                            mLiveManager.setLiveStatus(LivePlatform.LivePlatformStatus.STATE_LIVING);
                            mPlayer.startLiveRecord();
                        }
                        updateUI();
                    }
                }

                @Override
                public void refreshTime() {
                    mCaptureTimeText.setText(FrameworksSystemUtils.getFormattedTime(mPlayer.getLiveTimeMillis() / 1000));
                }
            });
        }
    }

    /**
     * The mode is sent as a Serializable extra under "capture_mode".
     */
    private void startLiveChoiceActivity() {
        Intent intent = new Intent(this, LiveChoiceActivity.class);
        intent.putExtra("capture_mode", mCaptureMode);
        startActivity(intent);
    }

    /**
     * Asks before going live on mobile data; the primary button starts the live.
     */
    private void showMobileNetwork() {
        ConfirmDialog confirmDialog = new ConfirmDialog();
        confirmDialog.setTitle(R.string.live_start_title)
                .setDescription(R.string.live_mobile_content)
                .setIcon(R.drawable.dialog_ic_problem)
                .setConfirmDialogButtonClickListener(new ConfirmDialog.ConfirmDialogButtonClickListener() {
                    @Override
                    public void onBtnPrimaryClicked() {
                        startLive();
                    }

                    @Override
                    public void onBtnSecondaryClicked() {
                    }
                }).show(getSupportFragmentManager(), "showMobileNetwork");
    }

    /**
     * Ending a PLATFORM_WEIBO live shorter than 10,000 ms is refused with a notice; otherwise
     * stopLive(true) runs.
     */
    private void showExitLiveDialog() {
        ConfirmDialog confirmDialog = new ConfirmDialog();
        confirmDialog.setTitle(R.string.live_exit_title)
                .setDescription((getLivePlatform() == LiveManager.PLATFORM_YOUTUBE) ? R.string.live_stop_content_long : R.string.live_stop_content)
                .setIcon(R.drawable.dialog_ic_problem)
                .setConfirmDialogButtonClickListener(new ConfirmDialog.ConfirmDialogButtonClickListener() {
                    @Override
                    public void onBtnPrimaryClicked() {
                        //平台2上直播时长小于10s时不允许停止
                        if (getLivePlatform() == LiveManager.PLATFORM_WEIBO && ((mCaptureMode == CaptureMode.LIVE && One2Camera.getInstance().getLiveTimeMillis() < 10000) || (mCaptureMode == CaptureMode.LIVE_ANIMATION && mPlayer != null && mPlayer.getLiveTimeMillis() < 10000))) {
                            showToast(new InstaToast().setInfoText(R.string.wb_live_time_limit_desc));
                        }else{
                            stopLive(true);
                        }
                    }

                    @Override
                    public void onBtnSecondaryClicked() {
                    }
                }).show(getSupportFragmentManager(), "showExitLiveDialog");
    }

    /**
     * Shown when the live moved to mobile data; its secondary button tries to start the live
     * again.
     */
    private void showNetworkChange() {
        ConfirmDialog confirmDialog = new ConfirmDialog();
        confirmDialog.setTitle(R.string.live_wifi_title).setDescription(R.string.live_change_net).setConfirmDialogButtonClickListener(new ConfirmDialog.ConfirmDialogButtonClickListener() {
            @Override
            public void onBtnPrimaryClicked() {

            }

            @Override
            public void onBtnSecondaryClicked() {
                tryGeneryLive();
            }
        }).show(getSupportFragmentManager(), "showNetworkChange");
    }

    /**
     * Posts notification 1226 while a live is active and not stopping; onStart cancels it.
     */
    private void showNotification() {
        if (mLiveManager.getLiveStatus() != LivePlatform.LivePlatformStatus.STATUS_INIT && mLiveManager.getLiveStatus() != LivePlatform.LivePlatformStatus.STATE_STOPPING) {
            NotificationManager manager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
            Notification.Builder builder = new Notification.Builder(this);
            builder.setSmallIcon(R.drawable.icon);
            builder.setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.drawable.icon));
            builder.setAutoCancel(true);
            builder.setContentTitle(FrameworksStringUtils.getInstance().getString(R.string.living_pormpt));
            Notification notification = builder.build();
            manager.notify(1226, notification);
        }
    }

    private void dismissNotification() {
        NotificationManager manager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(1226);
    }


    /**
     * Toasts on this screen use the light theme.
     */
    @Override
    public InstaToast.ToastTheme getAirToastTheme() {
        return InstaToast.ToastTheme.light;
    }

    private void showCameraNotConnectedToast() {
    }
}
