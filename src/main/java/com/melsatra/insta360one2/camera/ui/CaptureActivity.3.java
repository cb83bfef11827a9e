package com.melsatra.insta360one2.camera.ui;
import android.content.Context;
import android.os.Handler;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import com.melsatra.extradata.protobuf.GpsData;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.model.IWork;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360one2.camera.One2Camera;
import com.melsatra.insta360one2.camera.settings.CaptureResolution;
import com.melsatra.insta360one2.camera.settings.CaptureSetting;
import com.melsatra.insta360one2.camera.settings.EVInterval;
import com.melsatra.insta360one2.camera.ui.view.CountDownView;
import com.melsatra.insta360one2.camera.utils.CaptureSettingUtils;
import com.melsatra.insta360one2.event.CameraStatusChangeEvent;
import com.melsatra.insta360one2.live.LiveManager;
import com.melsatra.insta360one2.live.platform.LivePlatform;
import com.melsatra.insta360one2.model.work.CameraWork;
import com.melsatra.insta360one2.model.work.FileManager;
import com.melsatra.insta360one2.model.work.OneWork;
import com.melsatra.insta360one2.statistic.camera.CaptureUmengAnalytics;
import com.melsatra.insta360one2.utils.One2SystemUtils;
import com.melsatra.insta360one2.view.player.CapturePlayerView;

import java.util.ArrayList;
import java.util.Arrays;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Capture screen that drives One2Camera for photos, recordings and live streams. It also reloads
 * the thumbnail whenever the work list changes.
 */
public class CaptureActivity extends FrameworksActivity implements One2Camera.IOne2CameraStatusChangeCallback, FileManager.IOneWorkUpdateListener {

    private static final Logger sLogger = Logger.getLogger(CaptureActivity.class);

    public enum CaptureMode {
        CAPTURE,
        RECORD,
        LIVE,
        LIVE_ANIMATION,
    }

    private long mLastRecordSize;   // 上次录制视频长度

    private IWork mThumbnailWork;   // 用于加载mCaptureThumbnail缩略图的work

    private ArrayList<GpsData> mCollectGpsDataList = new ArrayList<>();

    private CountDownView mCaptureCountDownView;    // 用于美拍和预览的倒计时
    private TextView mCaptureHDRTip;    // HDR美拍、录像、直播等待提示
    /**
     * While true at the moment a recording finishes, onRecordFinish starts that same recording
     * again instead of going back to the preview.
     */
    private boolean mIsNeedRestartRecord;

    private CheckBox mCaptureFilter;
    private CheckBox mCaptureLiveSetting;
    private CaptureMode mCaptureMode;
    private CheckBox mCaptureSetting;
    private Button mCaptureShutter;
    private Handler mHandler;
    private LiveManager mLiveManager;
    private CapturePlayerView mPlayer;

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
                    // The shutter fires only in CAPTURE and RECORD and only while the on-screen
                    // button is enabled. Going through callOnClick keeps the same path as a tap.
                    if ((mCaptureMode == CaptureMode.CAPTURE || mCaptureMode == CaptureMode.RECORD)
                            && mCaptureShutter.isEnabled()) {
                        mCaptureShutter.callOnClick();
                    }
                }
                // The key is consumed in every mode, including live, so these keys never reach the
                // default handling on this screen.
                return true;
            case KeyEvent.KEYCODE_BACK:
                onBackPressed();
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Recording modes toggle: a press while the camera reports that mode active stops it. Each
     * branch asks the camera for its state rather than keeping a local flag.
     */
    private void onCaptureShutterClicked() {
        // 首先隐藏二级菜单
        mCaptureFilter.setChecked(false);
        mCaptureSetting.setChecked(false);
        mCaptureLiveSetting.setChecked(false);

        // The sub-menus are closed before this check, so a press while the camera is not ready
        // still closes them.
        if (!One2Camera.getInstance().isReady()) {
            return;
        }

        // 检查定位权限及开关
        if (CaptureSettingUtils.getIsGSVOpened(CaptureSettingUtils.getMode(mCaptureMode))
                || CaptureSettingUtils.getIsDashboardOpened(CaptureSettingUtils.getMode(mCaptureMode))) {
            // When both options are on, the dashboard permission is the one checked.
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
            case LIVE:
            case LIVE_ANIMATION:
                // Pause and resume are offered only when getLivePlatform returns 1. Any other
                // state ends in the exit dialog.
                if (mLiveManager.getLiveStatus() == LivePlatform.LivePlatformStatus.STATUS_INIT) {
                    tryGeneryLive();
                    CaptureUmengAnalytics.CameraPage_ClickShutter(mCaptureMode);
                } else if (mLiveManager.getLiveStatus() == LivePlatform.LivePlatformStatus.STATE_LIVING && getLivePlatform() == 1) {
                    mLiveManager.pause();
                } else if (mLiveManager.getLiveStatus() == LivePlatform.LivePlatformStatus.STATUS_PAUSE && getLivePlatform() == 1) {
                    mLiveManager.resume();
                } else {
                    // LIVE takes its duration from the camera and LIVE_ANIMATION from the player.
                    // Whole seconds are reported, truncated, so 90500 ms is sent as 90.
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
     * A press during the countdown cancels it and shoots at once. A positive latency starts a
     * countdown that calls doCapture, and otherwise the photo is taken immediately. HDR and
     * interval shooting follow the same pattern.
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

    private void doCapture() {
        sLogger.d("doCapture");
        mLastRecordSize = 0;
        One2Camera.getInstance().startCapture(CaptureSettingUtils.getImageMode(CaptureSettingUtils.getMode(mCaptureMode)), getExtraMetaData());
    }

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
            // The DNG path is the camera path with every "insp" replaced by "dng", so
            // ".../IMG_1.insp" becomes ".../IMG_1.dng".
            cameraWork.setRawUrl(new String[]{cameraWork.getUrlInCameraForParse().replace("insp", "dng")});
        }
        OneWork oneWork = new OneWork();
        oneWork.setCameraWork(cameraWork);
        FileManager.getInstance().addOrRefreshOneWork(oneWork);
    }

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

    private void doHDRCapture() {
        sLogger.d("doHDRCapture");
        mLastRecordSize = 0;
        EVInterval interval = CaptureSettingUtils.getEVInterval(CaptureSettingUtils.getMode(mCaptureMode));
        // The interval's EV values are passed through as they are, so the number of exposures
        // comes from EVInterval.
        One2Camera.getInstance().startHDRCapture(interval.mValues, getExtraMetaData());
    }

    /**
     * path needs at least three entries, or the copy throws ArrayIndexOutOfBoundsException. Only
     * the first three are copied, and any further slots of urls stay null.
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
        String[] urls = new String[path.length];
        urls[0] = path[0];
        urls[1] = path[1];
        urls[2] = path[2];
        CameraWork cameraWork = new CameraWork(urls);
        OneWork oneWork = new OneWork();
        oneWork.setCameraWork(cameraWork);
        FileManager.getInstance().addOrRefreshOneWork(oneWork);
    }

    private void tryIntervalShooting() {
        sLogger.d("tryIntervalShooting");

        if (!checkStorage()) {
            return;
        }

        if (mCaptureCountDownView.isCounting()) {
            mCaptureCountDownView.stopCount();
            // When started from a countdown, a preview frame is grabbed first. With no latency,
            // shooting starts without a grab.
            captureScreen(this::doIntervalShooting);
        } else if (CaptureSettingUtils.getLatency(CaptureSettingUtils.getMode(mCaptureMode)) > 0) {
            mCaptureCountDownView.setOnCaptureCountDownListener(() -> captureScreen(this::doIntervalShooting));
            mCaptureCountDownView.startCount(CaptureSettingUtils.getLatency(CaptureSettingUtils.getMode(mCaptureMode)));
        } else {
            doIntervalShooting();
        }
    }

    private void doIntervalShooting() {
        sLogger.d("doIntervalShooting");
        One2Camera.getInstance().startIntervalShooting(getExtraMetaData());

        // 隐藏mCapture*控件
        updateUI();
    }

    /**
     * The whole list is reloaded with a null argument instead of adding a single work, and then
     * the preview is restarted.
     */
    private void onIntervalShootingFinish() {
        // 立即刷新缩略图
        mThumbnailWork = null;
        FileManager.getInstance().refreshOneWorkList(null);

        resetPreviewStream();
    }

    private void showHDRTip() {
        mCaptureHDRTip.setVisibility(View.VISIBLE);
        // The tip hides itself after 3000 ms. hideHDRTip also cancels that pending hide, so a
        // later show stays up for the full 3 s.
        mHandler.postDelayed(mHideHDRRunnable, 3000);
    }

    private void hideHDRTip() {
        mCaptureHDRTip.setVisibility(View.GONE);
        mHandler.removeCallbacks(mHideHDRRunnable);
    }

    private Runnable mHideHDRRunnable = new Runnable() {
        @Override
        public void run() {
            mCaptureHDRTip.setVisibility(View.GONE);
        }
    };

    private boolean mIsClickRecord;
    /**
     * mIsClickRecord is set before updatePreviewStreamStatus. When that returns true, recording
     * does not start here and the flag stays true until doNormalRecord runs.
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

    private void doNormalRecord() {
        sLogger.d("doNormalRecord");
        One2Camera.getInstance().startRecord(CaptureSettingUtils.getCaptureResolution(CaptureSettingUtils.getMode(mCaptureMode), getLivePlatform()));
        mIsClickRecord = false;
    }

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

    private void onBulletTimeFinish(String url) {
        sLogger.d("onBulletTimeFinish " + url);

        CaptureUmengAnalytics.captureRecordSuccess(One2Camera.getInstance().getRecordTimeMillis());

        // 若已加载缩略图，等待加载下一张最新缩略图
        mThumbnailWork = null;

        CameraWork cameraWork = new CameraWork(One2SystemUtils.getUrlsFromRepresentativeFileUrl(url));
        // The work is added only once its extra data loads with code 0. On any other code nothing
        // is added, although the thumbnail was already cleared above.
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

    private void onHDRRecordFinish(String url) {
        sLogger.d("onHDRRecordFinish " + url);

        CaptureUmengAnalytics.captureRecordSuccess(One2Camera.getInstance().getRecordTimeMillis());

        // 若已加载缩略图，等待加载下一张最新缩略图
        mThumbnailWork = null;

        CameraWork cameraWork = new CameraWork(One2SystemUtils.getUrlsFromRepresentativeFileUrl(url));
        // Same rule as bullet time: the work is added only when the extra data loads with code 0.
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
     * no sample arrives later. An empty list sends nothing, and the list is not cleared here.
     */
    private void stopRecord() {
        if (mCollectGpsDataList.size() > 0) {
            byte[] gpsDataBytes = GpsData.GpsData2ByteArray(mCollectGpsDataList);
            One2Camera.getInstance().setGpsData(gpsDataBytes);
        }
        mHandler.removeCallbacks(mCollectGpsDataRunnable);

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
     * Each finish handler runs while the restart flag is still set, so timelapse, bullet time and
     * HDR skip resetPreviewStream. The flag is then cleared and the same kind of recording starts
     * again. Clearing it before the handler would reset the preview first.
     */
    private void onRecordFinish(One2Camera.CameraWorkingType cameraWorkingType, String path) {
        switch (cameraWorkingType) {
            case NORMAL_RECORD:
                onNormalRecordFinish(path);
                if (mIsNeedRestartRecord) {
                    mIsNeedRestartRecord = false;
                    // Goes back through tryNormalRecord, so the storage check and the 1504P frame
                    // grab apply to the restart too.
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
     * Runs on the main thread. Only event id -100 is handled; any other event is ignored, updateUI
     * included.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCameraStatusChangeEvent(CameraStatusChangeEvent event) {
        if (event.getEventId() == -100) {
            switch (One2Camera.getInstance().getCameraStatus()) {
                case ABSENT:
                case PLUGIN:
                case ERROR:
                    hideLoading();
                    hideCheckStorageToast();
                    hideHDRTip();
                    break;
                // Settings are checked on every READY. Syncing, the preview update and the storage
                // check run only in the foreground, and the storage check is skipped in both live
                // modes.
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
}
