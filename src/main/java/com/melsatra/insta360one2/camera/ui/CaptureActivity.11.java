package com.melsatra.insta360one2.camera.ui;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.widget.TextView;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.ui.view.dialog.ConfirmDialog;
import com.melsatra.insta360.frameworks.ui.view.toast.InstaToast;
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils;
import com.melsatra.insta360one2.R;
import com.melsatra.insta360one2.camera.One2Camera;
import com.melsatra.insta360one2.camera.settings.CaptureResolution;
import com.melsatra.insta360one2.camera.utils.CaptureSettingUtils;
import com.melsatra.insta360one2.live.LiveListener;
import com.melsatra.insta360one2.live.LiveManager;
import com.melsatra.insta360one2.live.platform.LivePlatform;
import com.melsatra.insta360one2.live.ui.LiveChoiceActivity;
import com.melsatra.insta360one2.model.work.FileManager;
import com.melsatra.insta360one2.statistic.camera.CaptureUmengAnalytics;
import com.melsatra.insta360one2.view.player.CapturePlayerView;

/**
 * Screen for capture, recording and live streaming. In every live branch below, CaptureMode.LIVE
 * streams from the camera and every other mode streams through mPlayer.
 */
public class CaptureActivity extends FrameworksActivity implements One2Camera.IOne2CameraStatusChangeCallback, FileManager.IOneWorkUpdateListener {

    public enum CaptureMode {
        CAPTURE,
        RECORD,
        LIVE,
        LIVE_ANIMATION
    }

    private interface ICaptureScreenCallback {
        void onFinish();
    }

    private CaptureMode mCaptureMode;
    // 播放器
    private CapturePlayerView mPlayer;
    private TextView mCaptureTimeText;
    private int netWorkChangeCount = 0;
    private int mTempLiveTimeCount;

    private LiveManager mLiveManager;


    /**
     * Opens this app's system details page. API levels below 9 fall back to naming the settings
     * component directly, with the package passed as an extra.
     */
    public void getAppDetailSettingIntent() {
        Intent localIntent = new Intent();
        localIntent.addFlags(268435456);
        if (Build.VERSION.SDK_INT >= 9) {
            localIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            localIntent.setData(Uri.fromParts("package", getPackageName(), null));
        } else {
            localIntent.setAction("android.intent.action.VIEW");
            localIntent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
            localIntent.putExtra("com.android.settings.ApplicationPkgName", getPackageName());
        }
        startActivity(localIntent);
    }


    public void startLive() {
        dismissAllCaptureSettingPopupWindows();
        // Every status that is not handled below stops the stream with isActive false. An OK
        // status with a null RTMP URL starts nothing and only refreshes the UI.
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
        // Registered on each start and unregistered in stopLive. The counter is reset so each
        // session counts network changes from zero.
        registerReceiver(wifiStateReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
        netWorkChangeCount = 0;
        updateUI();
    }

    /**
     * isActive is true only when the user confirms the exit dialog. Error paths pass false.
     * Returns without unregistering the receiver when the status is already STATUS_INIT.
     */
    private void stopLive(boolean isActive) {

        if (mLiveManager.getLiveStatus() == LivePlatform.LivePlatformStatus.STATUS_INIT) {
            return;
        }
        // The elapsed time is read before mLiveManager.stopLive so it is passed to the manager
        // along with the stop.
        long time = 0L;
        if (mCaptureMode == CaptureMode.LIVE) {
            time = One2Camera.getInstance().getRecordTimeMillis();
        } else {
            if(mPlayer!=null){
                time = mPlayer.getLiveTimeMillis();
            }

        }
        mLiveManager.stopLive(isActive, time);

        // The status is read again after mLiveManager.stopLive, so the branch follows whatever
        // status that call leaves.
        if (mLiveManager.getLiveStatus() == LivePlatform.LivePlatformStatus.STATE_PUSHING || mLiveManager.getLiveStatus() == LivePlatform.LivePlatformStatus.STATE_LIVING
            || mLiveManager.getLiveStatus() == LivePlatform.LivePlatformStatus.STATUS_PAUSE) {
            if (mCaptureMode == CaptureMode.LIVE) {
                stopLiveWithCamera();
            } else {
                stopLiveWithPlayer();
            }
        } else if (mLiveManager.getLiveStatus() == LivePlatform.LivePlatformStatus.STATE_PREPARING || mLiveManager.getLiveStatus() == LivePlatform.LivePlatformStatus.STATE_STOPPING) {
            // mTempLiveTimeCount is not refreshed on this path. It still holds the value from the
            // last stopLiveWithCamera or stopLiveWithPlayer call.
            mLiveManager.setLiveStatus(LivePlatform.LivePlatformStatus.STATUS_INIT);
            CaptureUmengAnalytics.CameraPage_StopLiveSuccess(mCaptureMode, mTempLiveTimeCount);
        }

        updateUI();
        // Unregistering a receiver that is not registered throws IllegalArgumentException. That
        // happens when stopLive runs a second time for the same session, so the exception is
        // caught.
        try {
            unregisterReceiver(wifiStateReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void startLiveWithCamera(String url) {
        CaptureResolution resolution = CaptureSettingUtils.getCaptureResolution(CaptureSettingUtils.getMode(mCaptureMode), getLivePlatform());
        int fps = CaptureSettingUtils.getFps(CaptureSettingUtils.getMode(mCaptureMode), getLivePlatform());
        String mode = getOffsetForPlay();
        // The camera receives the bitrate scaled by 1,000,000, so 8 becomes 8,000,000.
        // startLiveWithPlayer passes the unscaled value.
        int bitRate = CaptureSettingUtils.getBitrate(CaptureSettingUtils.getMode(mCaptureMode), getLivePlatform()) * 1000000;
        One2Camera.getInstance().startLive(resolution.mWidth, resolution.mHeight, fps, bitRate, url,mode, new One2Camera.IOne2CameraLiveCallback() {
            @Override
            public void onLivePushed() {
                CaptureUmengAnalytics.CameraPage_LivePushSuccess(mCaptureMode);
                // Platform 1 skips this step. The other place that starts live recording is the
                // LIVE_SUCCESS_FOR_YOUTUBE status in startLive.
                if (getLivePlatform() != 1) {
                    mLiveManager.setLiveStatus(LivePlatform.LivePlatformStatus.STATE_LIVING);
                    One2Camera.getInstance().startLiveRecord();
                }
                updateUI();
            }

            @Override
            public void onLiveTimeChanged(final long millis) {
                // The text is set through runOnUiThread so the TextView changes on the main
                // thread, whichever thread delivers this callback.
                CaptureActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mCaptureTimeText.setText(FrameworksSystemUtils.getFormattedTime(millis / 1000));
                    }
                });
            }

            @Override
            public void onLiveFinished(int what) {
                // 0 ends the stream without an error toast. Any other value is shown as the
                // toast's error code.
                if (what == 0) {
                    mLiveManager.setLiveStatus(LivePlatform.LivePlatformStatus.STATUS_INIT);
                } else {
                    // STATE_STOPPING is set before stopLive. Unless the manager changes it,
                    // stopLive then takes the STOPPING branch: it resets to STATUS_INIT instead of
                    // stopping the camera stream again.
                    mLiveManager.setLiveStatus(LivePlatform.LivePlatformStatus.STATE_STOPPING);
                    showToast(new InstaToast().setInfoText(R.string.live_fail).setErrorCode(what));
                    stopLive(false);
                }
                updateUI();
            }
        });
    }

    private void stopLiveWithCamera() {
        // The duration is truncated to whole seconds, so 12,999 ms counts as 12.
        mTempLiveTimeCount = (int) (One2Camera.getInstance().getLiveTimeMillis() / 1000);
        CaptureUmengAnalytics.CameraPage_StopLive(mCaptureMode, mTempLiveTimeCount);
        One2Camera.getInstance().stopLive();
        mLiveManager.setLiveStatus(LivePlatform.LivePlatformStatus.STATE_STOPPING);
        // Runs after the status becomes STATE_STOPPING.
        resetPreviewStream();
    }

    private void stopLiveWithPlayer() {
        mTempLiveTimeCount = (int) (mPlayer.getLiveTimeMillis() / 1000);
        CaptureUmengAnalytics.CameraPage_StopLive(mCaptureMode, mTempLiveTimeCount);
        mPlayer.stopLiveAnimition();
        mLiveManager.setLiveStatus(LivePlatform.LivePlatformStatus.STATE_STOPPING);
    }

    private void startLiveWithPlayer(String url) {
        if (mPlayer != null) {
            // 宽度按源画面宽高比，以直播分辨率的高度换算
            int[] sourceViewSize = CaptureSettingUtils.getSourceViewSize();
            int mSourceViewWidth = sourceViewSize[0];
            int mSourceViewHeight = sourceViewSize[1];
            int height = CaptureSettingUtils.getCaptureResolution(CaptureSettingUtils.getMode(mCaptureMode), getLivePlatform()).mHeight;
            // Multiplying before dividing keeps precision in integer math. With a 1920x960 source
            // and a height of 720, the width is 1920 * 720 / 960 = 1440. A source height of 0
            // throws ArithmeticException.
            int width = mSourceViewWidth * height / mSourceViewHeight;
            int bitRate = CaptureSettingUtils.getBitrate(CaptureSettingUtils.getMode(mCaptureMode), getLivePlatform());
            int fps = CaptureSettingUtils.getFps(CaptureSettingUtils.getMode(mCaptureMode), getLivePlatform());
            mPlayer.startLiveAnimition(width, height, fps, bitRate, url, new CapturePlayerView.ILiveAnimitionCallback() {
                @Override
                public void onError(int errorCode) {
                    showToast(new InstaToast().setInfoText(R.string.live_fail).setErrorCode(errorCode));
                    // Same order as onLiveFinished: STOPPING first, so stopLive resets to
                    // STATUS_INIT instead of stopping the player again.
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
                        if (getLivePlatform() != 1) {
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

    private void startLiveChoiceActivity() {
        Intent intent = new Intent(this, LiveChoiceActivity.class);
        // CaptureMode is an enum, so it travels in the Intent as a Serializable extra.
        intent.putExtra("capture_mode", mCaptureMode);
        startActivity(intent);
    }

    /**
     * Confirming starts the live stream anyway. The secondary button only closes the dialog.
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

    private void showExitLiveDialog() {
        ConfirmDialog confirmDialog = new ConfirmDialog();
        confirmDialog.setTitle(R.string.live_exit_title)
                .setDescription((getLivePlatform() == 1) ? R.string.live_stop_content_long : R.string.live_stop_content)
                .setIcon(R.drawable.dialog_ic_problem)
                .setConfirmDialogButtonClickListener(new ConfirmDialog.ConfirmDialogButtonClickListener() {
                    @Override
                    public void onBtnPrimaryClicked() {
                        //平台2上直播时长小于10s时不允许停止
                        if (getLivePlatform() == 2 && ((mCaptureMode == CaptureMode.LIVE && One2Camera.getInstance().getLiveTimeMillis() < 10000) || (mCaptureMode == CaptureMode.LIVE_ANIMATION && mPlayer != null && mPlayer.getLiveTimeMillis() < 10000))) {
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

    private void showNetworkChange() {
        ConfirmDialog confirmDialog = new ConfirmDialog();
        // The primary button only closes the dialog. The secondary button calls tryGeneryLive.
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

    private void showNotification() {
        // Posts only while a live session is active, meaning neither STATUS_INIT nor
        // STATE_STOPPING.
        if (mLiveManager.getLiveStatus() != LivePlatform.LivePlatformStatus.STATUS_INIT && mLiveManager.getLiveStatus() != LivePlatform.LivePlatformStatus.STATE_STOPPING) {
            NotificationManager manager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
            Notification.Builder builder = new Notification.Builder(this);
            builder.setSmallIcon(R.drawable.icon);
            builder.setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.drawable.icon));
            builder.setAutoCancel(true);
            builder.setContentTitle(FrameworksStringUtils.getInstance().getString(R.string.living_pormpt));
            Notification notification = builder.build();
            // dismissNotification cancels this same id. Posting again with the id replaces the
            // existing notification instead of adding another.
            manager.notify(1226, notification);
        }
    }

    private void dismissNotification() {
        NotificationManager manager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(1226);
    }


    @Override
    public InstaToast.ToastTheme getAirToastTheme() {
        return InstaToast.ToastTheme.light;
    }

    private void showCameraNotConnectedToast() {
    }

    private interface ISaveFileExtraInfoCallback {
        void onResult(int errCode);
    }
}
