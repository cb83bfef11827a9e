package com.melsatra.insta360one2.camera.ui;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import com.melsatra.insta360.album.IAlbumDependency;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.model.IWork;
import com.melsatra.insta360.frameworks.model.manager.LanguageManager;
import com.melsatra.insta360.frameworks.model.manager.LocationManager;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.ui.view.dialog.ConfirmDialog;
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils;
import com.melsatra.insta360one2.R;
import com.melsatra.insta360one2.app.MainActivity;
import com.melsatra.insta360one2.app.WebviewActivity;
import com.melsatra.insta360one2.camera.One2Camera;
import com.melsatra.insta360one2.camera.connect.ConnectCameraTutorialActivity;
import com.melsatra.insta360one2.camera.connect.ConnectManager;
import com.melsatra.insta360one2.camera.ui.view.CaptureTipView;
import com.melsatra.insta360one2.camera.ui.view.CountDownView;
import com.melsatra.insta360one2.camera.utils.CaptureSettingUtils;
import com.melsatra.insta360one2.live.LiveManager;
import com.melsatra.insta360one2.live.platform.LivePlatform;
import com.melsatra.insta360one2.live.ui.LiveInfoDialog;
import com.melsatra.insta360one2.model.work.FileManager;
import com.melsatra.insta360one2.statistic.camera.CaptureUmengAnalytics;
import com.melsatra.insta360one2.utils.One2SystemUtils;
import com.melsatra.insta360one2.view.player.CapturePlayerView;
import com.makeramen.roundedimageview.RoundedImageView;

/**
 * Capture screen. It is the camera status callback and a file update listener from
 * onCreateByFrameworks until onDestroyByFrameworks, where both are removed.
 */
public class CaptureActivity extends FrameworksActivity implements One2Camera.IOne2CameraStatusChangeCallback, FileManager.IOneWorkUpdateListener {

    private final static Logger sLogger = Logger.getLogger(CaptureActivity.class);

    private Handler mHandler;

    private ImageView mCaptureLiveInfo;
    private RadioButton mCaptureModeRecord;
    private RadioButton mCaptureMode360Live;
    private Button mCaptureShutter;
    private CheckBox mCaptureLiveSetting;
    private CapturePlayerView mPlayer;
    private FrameLayout mPlayerContainer;
    private ImageView mCaptureIvBattery;
    private CheckBox mCaptureSetting;
    private FrameLayout mCaptureControlHeader;
    private LinearLayout mCaptureControlPanel;
    private RoundedImageView mCaptureThumb;
    private ImageView mCaptureBack;
    private RadioGroup mCaptureModeRadioGroup;
    private RadioButton mCaptureModeLive;
    private RadioButton mCaptureModeCapture;
    private CountDownView mCaptureCountDownView;
    private TextView mCaptureTimeText;
    private CheckBox mCaptureFilter;
    private TextView mCaptureTvResolutionBitrate;
    private CheckBox mCaptureLivePlatForm;
    private ImageButton mLiveStopYt;
    private TextView mCaptureTvLiveMsg;
    private TextView mCaptureYtChannelTitle;
    private FrameLayout mCaptureRoot;
    private FrameLayout mFLLiveDynamicContainer;
    private CaptureTipView mCaptureTipView;
    private TextView mCaptureSnackBar;
    private ImageButton mRecordHighlight;
    private ImageView mCaptureLastFrame;
    private TextView mCaptureHDRTip;
    private LinearLayout mCaptureWorkingTipLayout;
    private ImageView mCaptureWorkingTipImg;
    private TextView mCaptureWorkingTipText;
    private FrameLayout mCaptureSettingContainer;
    private ImageView mCaptureSettingRedDot;

    private LiveManager mLiveManager;

    private IWork mThumbnailWork;

    private boolean mHasRecordAudioPermission;

    /**
     * Set at the end of onCreateByFrameworks; onWindowFocusChanged does nothing until this is
     * true.
     */
    private boolean mIsViewCreated;

    /**
     * Makes the one-time setup in onWindowFocusChanged run only once per activity instance.
     */
    private boolean mIsInit;

    private CaptureMode mCaptureMode;

    private boolean mIsPressFinish;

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
        mCaptureLiveInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LiveInfoDialog liveInfoDialog = new LiveInfoDialog();
                liveInfoDialog.setUrl(mLiveManager.getPlayUrl());
                liveInfoDialog.show(getSupportFragmentManager(), "LiveInfoDialog");
            }
        });

        // The filter, setting and live setting toggles are cleared before the platform chooser
        // opens, so none of those panels is still open on return.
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

        mCaptureTipView.setOnConnectWifiBtnClickListener(new CaptureTipView.IOnConnectWifiBtnClickListener() {
            @Override
            public void onConnectWifiBtnClick() {
                ConnectManager.getInstance().tryConnect(CaptureActivity.this, ConnectManager.EnterPage.CaptureActivity);
            }

            @Override
            public void onCanNotConnectClick() {
                String url;
                // Live modes open a help page in the current language, with a default page for
                // other languages; every other mode opens the connection tutorial.
                switch (mCaptureMode) {
                    case LIVE:
                    case LIVE_ANIMATION:
                        // When this check returns true, nothing is launched.
                        if (One2SystemUtils.checkApConnectAndToast(CaptureActivity.this)) {
                            return;
                        }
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

        CaptureUmengAnalytics.captureActivityEntered();

        // Created on the main thread in onCreateByFrameworks, so anything posted to it runs on the
        // main thread.
        mHandler = new Handler();
        // Cleared to null in onDestroyByFrameworks.
        One2Camera.getInstance().setOne2CameraCallback(this);

        initViews();
        initData();

        // 监听文件系统变化
        FileManager.getInstance().register(this);
        mIsViewCreated = true;
    }

    private void initData() {
        mLiveManager = new LiveManager(this, CaptureMode.LIVE);

        mHasRecordAudioPermission = ContextCompat.checkSelfPermission(getApplicationContext(),
                Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
        if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
                || !mHasRecordAudioPermission) {
            // All three permissions are requested together when any one is missing; the request
            // code must match the one checked in onRequestPermissionsResult.
            ActivityCompat.requestPermissions(this, new String[]{
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.RECORD_AUDIO}, 1000);
        }

        boolean capturePageOpenedFirst = CaptureSettingUtils.initCaptureSetting();
        // The mode starts as CAPTURE; the mode from the launch intent is applied later, in
        // onWindowFocusChanged.
        mCaptureMode = CaptureMode.CAPTURE;
        // Receives the inverse of what initCaptureSetting returned.
        syncCameraSettingsIfNeed(!capturePageOpenedFirst);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with unregisterLocation in onStop.
        LocationManager.getInstance().registerLocation();
        dismissNotification();
    }

    /**
     * 用户从后台退回来，更新相机状态
     */
    @Override
    protected void onResume() {
        super.onResume();
        mPlayer.onResume();
        setScreenAlwaysWaked(true);

        // Read again on every resume, because the permission can be changed in system settings
        // while the activity is in the background.
        mHasRecordAudioPermission = ContextCompat.checkSelfPermission(getApplicationContext(),
                Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;

        // Only READY and ABSENT are handled; any other status leaves the preview as it is.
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

    @Override
    protected void onPause() {
        setScreenAlwaysWaked(false);
        // LIVE is left out so a 360 live stream keeps its preview stream while the activity is
        // paused; the other modes close it and reopen it through updatePreviewStreamStatus on
        // resume.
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
                String channelId = "instaOneX_channel";
                NotificationChannel channel = new NotificationChannel(channelId, "vendorOneX", NotificationManager.IMPORTANCE_DEFAULT);
                notificationManager.createNotificationChannel(channel);
                builder.setChannelId(channelId);
            }
            // A fixed id, so a repeat posting replaces the earlier notification instead of
            // stacking; auto-cancel removes it when tapped.
            notificationManager.notify(1357, builder.build());
        }
        LocationManager.getInstance().unregisterLocation();
        // Paired with dismissNotification in onStart, so this notification only shows while the
        // activity is stopped.
        if (mLiveManager != null) {
            showNotification();
        }
        super.onStop();
    }

    @Override
    protected void onDestroyByFrameworks() {
        // The preview stream is closed in every mode here, then the camera callback is cleared, so
        // no status change reaches this activity after it is destroyed.
        One2Camera.getInstance().closePreviewStream();
        One2Camera.getInstance().setOne2CameraCallback(null);
        // Matches the register call in onCreateByFrameworks.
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
        // Player resources are released at finish time, before onDestroyByFrameworks, which later
        // calls mPlayer.onDestroy.
        if (mPlayer != null) {
            mPlayer.destroyResources();
        }
        super.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every activity result is passed on to the live manager, whatever the request code.
        mLiveManager.onResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1000) {
            // Only the audio result is stored. The location results are not read here.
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
        super.onWindowFocusChanged(hasFocus);
        // Runs once, on the first focus gain after onCreateByFrameworks has finished, because
        // measured sizes and screen location are only valid once the layout has been done.
        if (mIsViewCreated && !mIsInit && hasFocus) {
            mIsInit = true;

            // The launch intent's mode is applied only while the camera is idle; if the camera is
            // already busy, the mode buttons are left as they are.
            if (One2Camera.getInstance().getCameraWorkingType() == One2Camera.CameraWorkingType.IDLE) {
                String s = getIntent().getStringExtra("key_capture_mode");
                CaptureMode captureMode;
                // A missing "key_capture_mode" extra means CAPTURE, and so does any mode without
                // its own branch below.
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
            int diffSize = FrameworksSystemUtils.getStatusBarHeight();
            // The rectangle is the root's screen position shifted up by the status bar height,
            // e.g. a root at top 100 with a 72 px status bar gives a top edge of 28; left and
            // right are not shifted.
            CaptureSettingUtils.setLiveAnimationRectangle(new Rect(left, top - diffSize, right, bottom - diffSize));
            if (One2Camera.getInstance().getCameraStatus() == One2Camera.CameraStatus.READY) {
                checkStorage();
            }
        }
    }

    @Override
    public void onBackPressed() {
        sLogger.d("back pressed");
        // A capture job that is still running asks for confirmation first, but a running LIVE job
        // falls through to the live checks below.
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
                            // Working types not listed here stop nothing; the flag below is still
                            // set, and the activity is not finished in this handler.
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
            One2Camera.getInstance().closePreviewStream();
            // With no thumbnail work, or one that is none of the three types, the activity just
            // finishes.
            if (mThumbnailWork != null) {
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

    /**
     * The constant names double as the values of the "key_capture_mode" intent extra, read back
     * with valueOf, so renaming one changes which strings are accepted.
     */
    public enum CaptureMode {
        CAPTURE, RECORD, LIVE, LIVE_ANIMATION
    }
}
