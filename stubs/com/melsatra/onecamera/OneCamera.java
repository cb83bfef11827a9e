/*
 * Stand-in for the maker's camera SDK class com.melsatra.onecamera.OneCamera (only the members the
 * app calls). It drives the stand-in camera (StandInCamera) instead of a USB or Wi-Fi link: each
 * request returns its request id at once and the camera's reply arrives later on the listener's
 * handler, the way the SDK answers; photos, videos and file operations act on the camera's card.
 * There is no video stream, so the preview gets no frames. A Wi-Fi open reaches the camera only at
 * the address of the "camera.host" setting; any other address finds no camera. Over the USB adapter
 * it hears the system's broadcast of the adapter's removal and ends the session with onDetached.
 */
package com.melsatra.onecamera;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Handler;
import android.os.Looper;

import com.melsatra.extradata.protobuf.ExtraMetadata.SubMediaType;
import com.melsatra.onecamera.cameranotification.NotificatoinDisconnectedPeripheral;
import com.melsatra.onecamera.cameranotification.NotificatoinDiscoverBTPeripheral;
import com.melsatra.onecamera.cameranotification.BTPeripheral;
import com.melsatra.onecamera.cameranotification.NotifyTimelapseState;
import com.melsatra.onecamera.camerarequest.CalibrateGyro;
import com.melsatra.onecamera.camerarequest.CheckAuthorization;
import com.melsatra.onecamera.camerarequest.ConnectToBTPeripheral;
import com.melsatra.onecamera.camerarequest.DeleteFiles;
import com.melsatra.onecamera.camerarequest.DisconnectBTPeripheral;
import com.melsatra.onecamera.camerarequest.GetFileExtra;
import com.melsatra.onecamera.camerarequest.GetFileList;
import com.melsatra.onecamera.camerarequest.GetTimelapseOptions;
import com.melsatra.onecamera.camerarequest.ScanBTPeripheral;
import com.melsatra.onecamera.camerarequest.SetFileExtra;
import com.melsatra.onecamera.camerarequest.SetTimelapseOptions;
import com.melsatra.onecamera.camerarequest.StartTimelapse;
import com.melsatra.onecamera.camerarequest.StopTimelapse;
import com.melsatra.onecamera.camerarequest.TakePicture;
import com.melsatra.onecamera.camerarequest.TimelapseOptionsInfo;
import com.melsatra.onecamera.cameraresponse.CalibrateGyroResp;
import com.melsatra.onecamera.cameraresponse.CameraCaptureStatus;
import com.melsatra.onecamera.cameraresponse.CheckAuthorizationResp;
import com.melsatra.onecamera.cameraresponse.CloseCameraWifiResp;
import com.melsatra.onecamera.cameraresponse.DeleteFilesResp;
import com.melsatra.onecamera.cameraresponse.FileInfo;
import com.melsatra.onecamera.cameraresponse.GetCurrentCaptureStatusResp;
import com.melsatra.onecamera.cameraresponse.GetFileExtraResp;
import com.melsatra.onecamera.cameraresponse.GetFileInfoListResp;
import com.melsatra.onecamera.cameraresponse.GetFileListResp;
import com.melsatra.onecamera.cameraresponse.GetOptionsResp;
import com.melsatra.onecamera.cameraresponse.GetPhotographyOptionsResp;
import com.melsatra.onecamera.cameraresponse.GetTimelapseOptionsResp;
import com.melsatra.onecamera.cameraresponse.OpenCameraWifiResp;
import com.melsatra.onecamera.cameraresponse.SetFileExtraResp;
import com.melsatra.onecamera.cameraresponse.SetOptionsResp;
import com.melsatra.onecamera.cameraresponse.SetPhotographyOptionsResp;
import com.melsatra.onecamera.cameraresponse.SetTimelapseOptionsResp;
import com.melsatra.onecamera.cameraresponse.StartStreamResp;
import com.melsatra.onecamera.cameraresponse.TakePictureResponse;
import com.melsatra.onecamera.cameraresponse.VideoResult;
import com.melsatra.onecamera.render.RenderMode;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

public class OneCamera {

    private static final AtomicLong sRequestId = new AtomicLong();

    private final Context mContext;
    private final OneCallbacks mCallbacks;
    private final Handler mHandler;
    private final StandInCamera mCamera = StandInCamera.getInstance();
    private Handler mInfoHandler;
    private InfoUpdateListener mInfoListener;
    private volatile boolean mOpened;
    private volatile boolean mReleased;
    private StandInCamera.AuthorizationListener mPendingAuthorization;
    private long mPreviewDeltaNs;
    private RenderMode mRenderMode;
    private String mPanoOffset;
    private AudioSource mAudioSource;
    private boolean mGyroStabilizer;
    private Object[] mSurfaces;
    private StartCaptureWithoutStorage mLive;
    private Runnable mIntervalShot;
    private String mLastIntervalPhoto;
    private String mFirstIntervalPhoto;
    private int mIntervalCount;
    private BroadcastReceiver mDetachReceiver;

    public OneCamera(Context context, OneCallbacks callbacks, Handler handler) {
        mContext = context;
        mCallbacks = callbacks;
        mHandler = handler != null ? handler : new Handler(Looper.getMainLooper());
    }

    public void setPreviewDeltaNs(long deltaNs) {
        mPreviewDeltaNs = deltaNs;
    }

    public void setInfoUpdateListener(Handler handler, InfoUpdateListener listener) {
        mInfoHandler = handler;
        mInfoListener = listener;
    }

    // ------------------------------------------------------------------ session

    /** Opens the camera over the USB adapter; the adapter's removal (the camera's vendor id) detaches it. */
    public void open(Object unused) {
        // The argument is ignored and no device is looked for: connected() runs at once, so
        // onOpenComplete and onUsbState(0, 0) arrive even with no adapter plugged in. After that,
        // only the detach broadcast for a device with StandInCamera.USB_VENDOR_ID ends the
        // session.
        mDetachReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                if (device != null && device.getVendorId() == StandInCamera.USB_VENDOR_ID) {
                    post(mCallbacks::onDetached, 0);
                }
            }
        };
        mContext.registerReceiver(mDetachReceiver, new IntentFilter(UsbManager.ACTION_USB_DEVICE_DETACHED));
        connected();
    }

    /** Opens the camera over Wi-Fi at ip:port; with no camera there the open fails after timeoutMs. */
    public void openWifi(Object unused, int timeoutMs, String ip, short port) {
        // A match is answered at once with no handshake, and timeoutMs is used only as the delay
        // before the failing onError(-1, -1, ...).
        if (ip != null && ip.equals(StandInCamera.getWifiHost()) && port == StandInCamera.SOCKET_PORT && mCamera.isWifiEnabled()) {
            connected();
        } else {
            post(() -> mCallbacks.onError(-1, -1, "no camera answers at " + ip + ":" + port), timeoutMs);
        }
    }

    private void connected() {
        mOpened = true;
        post(mCallbacks::onOpenComplete, 0);
        post(() -> mCallbacks.onUsbState(0, 0), 0);
    }

    /**
     * The argument is ignored, and a close before any open does nothing. A close does not stop
     * interval shots or clear a live push; only release or resetRecord stops them.
     */
    public void close(Object unused) {
        if (!mOpened) {
            return;
        }
        mOpened = false;
        if (mDetachReceiver != null) {
            mContext.unregisterReceiver(mDetachReceiver);
            mDetachReceiver = null;
        }
        if (mPendingAuthorization != null) {
            mCamera.cancelAuthorization(mPendingAuthorization);
            mPendingAuthorization = null;
        }
        mSurfaces = null;
    }

    public void release() {
        close(null);
        stopIntervalShots();
        mReleased = true;
    }

    /** The stand-in camera keeps a session open without one, so a heartbeat needs no answer. */
    public void sendHeartBeat() {
    }

    /** Port of the adapter's tunnel to the camera's web server on 127.0.0.1. */
    public int getTunelPort() {
        return mCamera.getHttpPort();
    }

    // ------------------------------------------------------------------ authorization

    /** The reply comes when the phone is let in (state 0) or refused or the camera is busy (state 1 or 2). */
    public long checkAuthorization(CheckAuthorization request) {
        long id = sRequestId.incrementAndGet();
        StandInCamera.AuthorizationListener listener = allowed -> {
            mPendingAuthorization = null;
            notifyInfo(78, 0, new CheckAuthorizationResp(id, 0, allowed ? 0 : 1));
        };
        int state = mCamera.requestAuthorization(request.uniqueId, listener);
        if (state == 1) {
            mPendingAuthorization = listener;
        } else {
            notifyInfo(78, 0, new CheckAuthorizationResp(id, 0, state));
        }
        return id;
    }

    public void cancelAuthorization() {
        if (mPendingAuthorization != null) {
            mCamera.cancelAuthorization(mPendingAuthorization);
            mPendingAuthorization = null;
        }
    }

    // ------------------------------------------------------------------ options

    public long syncCaptureStatus() {
        long id = sRequestId.incrementAndGet();
        GetCurrentCaptureStatusResp resp = new GetCurrentCaptureStatusResp();
        resp.requestID = id;
        resp.status = new CameraCaptureStatus();
        resp.status.state = mCamera.getCaptureState();
        // for interval shooting the capture time is the number of photos taken
        resp.status.capture_time = mIntervalShot != null ? mIntervalCount : mCamera.getCaptureTime();
        notifyInfo(72, 0, resp);
        return id;
    }

    public long getAllOptionsAsync() {
        return getOptionsAsync(null);
    }

    public long getOptionsAsync(List<String> keys) {
        long id = sRequestId.incrementAndGet();
        GetOptionsResp resp = new GetOptionsResp();
        resp.requestID = id;
        resp.result = mCamera.readOptions(keys);
        notifyInfo(54, 0, resp);
        return id;
    }

    public long setOptionsAsync(Options options) {
        long id = sRequestId.incrementAndGet();
        mCamera.writeOptions(options);
        SetOptionsResp resp = new SetOptionsResp();
        resp.requestID = id;
        notifyInfo(53, 0, resp);
        return id;
    }

    public long getPhotoOptionsAsync(int funcMode) {
        long id = sRequestId.incrementAndGet();
        GetPhotographyOptionsResp resp = new GetPhotographyOptionsResp();
        resp.requestID = id;
        resp.result = mCamera.readPhotoOptions(funcMode);
        notifyInfo(56, resp.result == null ? -1 : 0, resp);
        return id;
    }

    public long setPhotoOptionsAsync(int funcMode, PhotoOptions options) {
        long id = sRequestId.incrementAndGet();
        SetPhotographyOptionsResp resp = new SetPhotographyOptionsResp();
        resp.requestID = id;
        resp.result = mCamera.writePhotoOptions(funcMode, options) ? 0 : -1;
        notifyInfo(55, resp.result, resp);
        return id;
    }

    public long getTimelapseOptionsAsync(GetTimelapseOptions request) {
        long id = sRequestId.incrementAndGet();
        GetTimelapseOptionsResp resp = new GetTimelapseOptionsResp();
        resp.requestID = id;
        int[] values = mCamera.readTimelapseOptions(request.mode);
        if (values != null) {
            resp.timelapse_options = new TimelapseOptionsInfo();
            resp.timelapse_options.durationS = values[0];
            resp.timelapse_options.lapseTimeMs = values[1];
        }
        notifyInfo(61, values == null ? -1 : 0, resp);
        return id;
    }

    public long setTimelapseOptionsAsync(SetTimelapseOptions request) {
        long id = sRequestId.incrementAndGet();
        SetTimelapseOptionsResp resp = new SetTimelapseOptionsResp();
        resp.requestID = id;
        resp.result = mCamera.writeTimelapseOptions(request.mode, request.timelapse_options.durationS,
                request.timelapse_options.lapseTimeMs) ? 0 : -1;
        notifyInfo(62, resp.result, resp);
        return id;
    }

    public long openCameraWifi() {
        long id = sRequestId.incrementAndGet();
        mCamera.setWifiEnabled(true);
        notifyInfo(69, 0, new OpenCameraWifiResp(id, 0));
        return id;
    }

    public long closeCameraWifi() {
        long id = sRequestId.incrementAndGet();
        mCamera.setWifiEnabled(false);
        notifyInfo(70, 0, new CloseCameraWifiResp(id, 0));
        return id;
    }

    // ------------------------------------------------------------------ preview

    public long startStreaming(StartStreamingParam param) {
        // param is ignored and nothing starts on the camera side; only the type 50 reply is sent.
        long id = sRequestId.incrementAndGet();
        StartStreamResp resp = new StartStreamResp();
        resp.requestID = id;
        notifyInfo(50, 0, resp);
        return id;
    }

    public void stopStreaming(Object unused) {
        notifyInfo(51, 0, null);
    }

    /**
     * Like the pano offset, audio source, stabilizer flag and preview delta, the render mode is
     * only stored. Nothing in this stub reads any of these fields, so none of them changes what
     * the app receives.
     */
    public void switchRenderMode(RenderMode renderMode) {
        mRenderMode = renderMode;
    }

    public void updatePanoOffset(String offset) {
        mPanoOffset = offset;
    }

    public void setAudioSource(AudioSource audioSource) {
        mAudioSource = audioSource;
    }

    public void suggestApplyGyroStabilizer(boolean apply, boolean unused) {
        mGyroStabilizer = apply;
    }

    /**
     * The surfaces are only kept until close clears them; nothing in this stub draws into them.
     */
    public void setSurface(Object surface) {
        mSurfaces = surface == null ? null : new Object[]{surface};
    }

    public void setSurface(Object surface1, Object surface2) {
        mSurfaces = surface1 == null && surface2 == null ? null : new Object[]{surface1, surface2};
    }

    /** The stand-in's stream carries no video, so there is never a key frame. */
    public OneLatestIDR getLatestIDRFrame() {
        return null;
    }

    /** The camera lies still: no rotation. */
    public float[] getCurrentGyroMatrix() {
        return new float[]{1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1};
    }

    public void calibrateGyro(CalibrateGyro request) {
        CalibrateGyroResp resp = new CalibrateGyroResp();
        resp.requestID = sRequestId.incrementAndGet();
        // No calibration takes place: the reply reports success when gyro_count is above 0 and -1
        // otherwise, and nothing on the camera changes.
        notifyInfo(65, request.gyro_count > 0 ? 0 : -1, resp);
    }

    public void setGPSData(byte[] gpsData) {
        mCamera.setGpsData(gpsData);
    }

    // ------------------------------------------------------------------ capture

    /** The request's mode is the image mode: 0 normal, 1 HDR, 2 RAW (a DNG beside the photo). */
    public void captureStillImage(TakePicture request) {
        boolean raw = request.mode == 2 || Boolean.TRUE.equals(mCamera.getOption("take_raw_picture"));
        TakePictureResponse response = new TakePictureResponse();
        if (request.aeb_ev_bias != null) {
            // one HDR group: its identity is the uri of its first photo
            response.aeb_images = new TakePictureResponse.Image[request.aeb_ev_bias.length];
            for (int i = 0; i < request.aeb_ev_bias.length; i++) {
                response.aeb_images[i] = new TakePictureResponse.Image();
                response.aeb_images[i].uri = mCamera.takePhoto(request.extra_metadata, raw, SubMediaType.PHOTO_HDR.getValue(),
                        i == 0 ? null : response.aeb_images[0].uri, i);
            }
            response.image = response.aeb_images[0];
        } else {
            response.image = new TakePictureResponse.Image();
            response.image.uri = mCamera.takePhoto(request.extra_metadata, raw);
        }
        post(() -> mCallbacks.onStillImageWithStorageNotify(response), 0);
    }

    public void startRecord() {
        startVideo(1);
    }

    public void startBulletTime() {
        startVideo(7);
    }

    public void startHdrCapture() {
        startVideo(9);
    }

    private void startVideo(int state) {
        mCamera.setCaptureState(state);
        VideoResult result = new VideoResult();
        result.video = new VideoResult.Video();
        post(() -> mCallbacks.onRecordVideoStateNotify(0, result), 0);
    }

    public void stopRecord(byte[] extraData) {
        // During a live push, extraData is ignored and no file is written. The path the push was
        // started with is reported as a ReEncoded recording.
        if (mLive != null) {
            String path = mLive.path;
            mLive = null;
            post(() -> mCallbacks.onRecordComplete(RecordType.ReEncoded, path), 0);
            return;
        }
        stopVideo(extraData);
    }

    public void stopBulletTime(byte[] extraData) {
        stopVideo(extraData);
    }

    public void stopHdrCapture(byte[] extraData) {
        stopVideo(extraData);
    }

    private void stopVideo(byte[] extraData) {
        int state = mCamera.getCaptureState();
        if (state != 1 && state != 7 && state != 9) {
            return;
        }
        VideoResult result = finishVideo(extraData);
        post(() -> mCallbacks.onRecordVideoStateNotify(1, result), 0);
    }

    private VideoResult finishVideo(byte[] extraData) {
        long durationMs = mCamera.getCaptureTime() * 1000L;
        VideoResult result = new VideoResult();
        result.video = new VideoResult.Video();
        result.video.uri = mCamera.writeVideo(durationMs, extraData, videoType(mCamera.getCaptureState()));
        result.video.total_time = durationMs;
        result.video.file_size = mCamera.getFileSize(result.video.uri);
        mCamera.setCaptureState(0);
        return result;
    }

    /** The sub-media type of a video of each capture state: 2 timelapse, 7 bullet time, 9 HDR, else normal. */
    private static int videoType(int captureState) {
        switch (captureState) {
            case 2:
                return SubMediaType.VIDEO_TIMELAPSE.getValue();
            case 7:
                return SubMediaType.VIDEO_BULLETTIME.getValue();
            case 9:
                return SubMediaType.VIDEO_HDR.getValue();
            default:
                return SubMediaType.VIDEO_NORMAL.getValue();
        }
    }

    public void resetRecord(Object unused) {
        mLive = null;
        stopIntervalShots();
        mCamera.setCaptureState(0);
    }

    /** mode 1: timelapse video, 2: interval photos, one every lapse of the interval options. */
    public void startTimeplapse(StartTimelapse request) {
        VideoResult result = new VideoResult();
        result.video = new VideoResult.Video();
        if (request.mode == 2) {
            int lapseMs = mCamera.readTimelapseOptions(2)[1];
            mCamera.setCaptureState(3);
            mIntervalCount = 0;
            mIntervalShot = new Runnable() {
                @Override
                public void run() {
                    // one group for the whole shooting: its identity is the uri of its first photo
                    mLastIntervalPhoto = mCamera.takePhoto(request.extraData, false, SubMediaType.PHOTO_INTERVALSHOOTING.getValue(),
                            mIntervalCount == 0 ? null : mFirstIntervalPhoto, mIntervalCount);
                    if (mIntervalCount == 0) {
                        mFirstIntervalPhoto = mLastIntervalPhoto;
                    }
                    notifyInfo(81, 0, new NotifyTimelapseState(++mIntervalCount));
                    mHandler.postDelayed(this, lapseMs);
                }
            };
            mHandler.post(mIntervalShot);
        } else {
            mCamera.setCaptureState(2);
        }
        post(() -> mCallbacks.onTimelapseNotify(0, result), 0);
    }

    public void stopTimeplapse(StopTimelapse request) {
        VideoResult result;
        if (request.mode == 2) {
            stopIntervalShots();
            mCamera.setCaptureState(0);
            result = new VideoResult();
            result.video = new VideoResult.Video();
            result.video.uri = mLastIntervalPhoto;
        } else if (mCamera.getCaptureState() == 2) {
            result = finishVideo(request.extraData);
        } else {
            return;
        }
        post(() -> mCallbacks.onTimelapseNotify(1, result), 0);
    }

    private void stopIntervalShots() {
        if (mIntervalShot != null) {
            mHandler.removeCallbacks(mIntervalShot);
            mIntervalShot = null;
        }
    }

    /** Live: the camera pushes its stream to the path instead of writing to its card. */
    public void startRecordWithoutStorage(StartCaptureWithoutStorage options) {
        mLive = options;
        Handler handler = mInfoHandler;
        InfoUpdateListener listener = mInfoListener;
        if (handler != null && listener != null && !mReleased) {
            handler.post(() -> listener.onLivePushStarted(options.path));
        }
    }

    // ------------------------------------------------------------------ Bluetooth remote

    /** The camera finds the Bluetooth remotes in its range: the one remote beside it. */
    public void scanBleDevice(ScanBTPeripheral request) {
        // The request is ignored: every scan reports the same single remote, first with the type
        // 73 reply and then with the type 12 discovery notice.
        notifyInfo(73, 0, null);
        NotificatoinDiscoverBTPeripheral found = new NotificatoinDiscoverBTPeripheral();
        BTPeripheral remote = new BTPeripheral();
        remote.name = StandInCamera.REMOTE_NAME;
        remote.mac_addr = StandInCamera.REMOTE_ADDRESS.getBytes();
        found.peripherals = new BTPeripheral[]{remote};
        notifyInfo(12, 0, found);
    }

    /** The remote in range connects; for any other, a connect never answers and the app's timeout ends it. */
    public void connectBleDevice(ConnectToBTPeripheral request) {
        if (request.peripheral != null && request.peripheral.mac_addr != null
                && mCamera.connectRemote(new String(request.peripheral.mac_addr))) {
            notifyInfo(13, 0, null);
        }
    }

    public void disconnectBleDevice(DisconnectBTPeripheral request) {
        NotificatoinDisconnectedPeripheral info = new NotificatoinDisconnectedPeripheral();
        info.peripheral = request.peripheral;
        notifyInfo(14, 0, info);
    }

    // ------------------------------------------------------------------ card

    public void eraseSDCard() {
        mCamera.eraseCard();
        notifyInfo(64, 0, null);
    }

    public long getFileList(GetFileList request) {
        long id = sRequestId.incrementAndGet();
        List<String> all = mCamera.listFiles(request.media_type);
        int from = Math.min(Math.max(request.start, 0), all.size());
        int to = (int) Math.min((long) from + Math.max(request.limit, 0), all.size());
        GetFileListResp resp = new GetFileListResp();
        resp.requestID = id;
        resp.mUriList = new ArrayList<>(all.subList(from, to));
        notifyInfo(59, 0, resp);
        return id;
    }

    /** Photos and videos with the metadata kept with each. */
    public long getFileInfoList() {
        long id = sRequestId.incrementAndGet();
        GetFileInfoListResp resp = new GetFileInfoListResp();
        resp.requestID = id;
        resp.mFileInfoList = new ArrayList<>();
        for (String uri : mCamera.listFiles(1)) {
            resp.mFileInfoList.add(fileInfo(uri));
        }
        for (String uri : mCamera.listFiles(2)) {
            resp.mFileInfoList.add(fileInfo(uri));
        }
        notifyInfo(76, 0, resp);
        return id;
    }

    private FileInfo fileInfo(String uri) {
        FileInfo info = new FileInfo();
        info.mUrl = uri;
        info.extraData = mCamera.getFileExtra(uri, 1);
        return info;
    }

    public long deleteFileList(DeleteFiles request) {
        long id = sRequestId.incrementAndGet();
        DeleteFilesResp resp = new DeleteFilesResp();
        resp.requestID = id;
        notifyInfo(58, mCamera.deleteFiles(request.mDeleteUris) ? 0 : -1, resp);
        return id;
    }

    public long getFileExtra(GetFileExtra request) {
        long id = sRequestId.incrementAndGet();
        GetFileExtraResp resp = new GetFileExtraResp();
        resp.requestID = id;
        resp.extraData = mCamera.getFileExtra(request.uri, request.extra_type);
        notifyInfo(57, resp.extraData == null ? -1 : 0, resp);
        return id;
    }

    public long setFileExtra(SetFileExtra request) {
        long id = sRequestId.incrementAndGet();
        SetFileExtraResp resp = new SetFileExtraResp();
        resp.requestID = id;
        notifyInfo(60, mCamera.setFileExtra(request.uri, request.extra_type, request.data) ? 0 : -1, resp);
        return id;
    }

    // ------------------------------------------------------------------ delivery

    private void post(Runnable runnable, long delayMs) {
        // Callbacks are dropped only once release has run; after a plain close, replies that are
        // already posted still reach the app.
        mHandler.postDelayed(() -> {
            if (!mReleased) {
                runnable.run();
            }
        }, delayMs);
    }

    private void notifyInfo(int type, int error, Object obj) {
        Handler handler = mInfoHandler;
        InfoUpdateListener listener = mInfoListener;
        if (handler != null && listener != null) {
            handler.post(() -> {
                if (!mReleased) {
                    listener.onCameraInfoNotify(type, error, obj);
                }
            });
        }
    }
}
