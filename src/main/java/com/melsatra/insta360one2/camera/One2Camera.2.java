package com.melsatra.insta360one2.camera;

import android.os.Handler;
import android.os.Looper;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils;
import com.melsatra.insta360one2.camera.check.One2CameraCheck;
import com.melsatra.insta360one2.camera.check.One2CameraCheckActivation;
import com.melsatra.insta360one2.statistic.camera.One2CameraUmengAnalytics;
import com.melsatra.onecamera.OneCallbacks;
import com.melsatra.onecamera.OneCamera;
import com.melsatra.onecamera.Options;
import com.melsatra.onecamera.PhotoOptions;
import com.melsatra.onecamera.camerarequest.CheckAuthorization;
import com.melsatra.onecamera.camerarequest.GetTimelapseOptions;
import com.melsatra.onecamera.camerarequest.TimelapseOptionsInfo;
import com.melsatra.onecamera.cameraresponse.CameraCaptureStatus;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

public class One2Camera implements OneCallbacks, One2CameraCheck.IOne2CameraCheckResult {

	private static final Logger sLogger = Logger.getLogger(One2Camera.class);

	/**
	 * The order sets the order in which photo options are fetched. Every mode listed must have a
	 * cached entry before syncing can finish.
	 */
	private static final int[] SUPPORTED_FUNCTION_MODE = new int[]{1, 6, 8, 3, 7, 2, 4, 9};

	public enum CameraStatus {
		ABSENT,
		PLUGIN,
		OPENING,
		AUTHORIZATION,
		SYNCING,
		CHECKING,
		READY,
		ERROR,
		CLOSING
	}

	public enum CameraWorkingType {
		IDLE,
		CAPTURE,
		HDR_CAPTURE,
		INTERVAL_SHOOTING,
		NORMAL_RECORD,
		TIMELAPSE_RECORD,
		BULLET_TIME,
		HDR_RECORD,
		LIVE
	}

	public enum CameraWorkingStatus {
		IDLE,
		STARTING,
		WORKING,
		STOPPING
	}

	private OneCamera mOneCamera = null;
	/**
	 * Volatile because async callbacks and the main-thread handler read it.
	 */
	private volatile CameraStatus mCameraStatus = CameraStatus.ABSENT;

	private ConnectMethod mConnectMethod = ConnectMethod.NONE;

	private CameraWorkingType mCameraWorkingType = CameraWorkingType.IDLE;
	private CameraWorkingStatus mCameraWorkingStatus = CameraWorkingStatus.IDLE;

	private CameraWorkingType mChangedCameraWorkingType = CameraWorkingType.IDLE;

	// camera check
	private List<One2CameraCheck> mCameraCheckList;
	private int mCameraCheckIndex;

	private int mCameraCheckErrorCode = -14033;
	private int mCameraCheckSubErrorCode = -14033;

	private long mTimeCounterInMillis = 0;
	private int mIntervalShootingCount = 0;
	private long mLastCountTime = 0;

	private Options mOptionsCache = null;

	private HashMap<Integer, PhotoOptions> mPhotoOptionsCacheMap = new HashMap<>();

	private TimelapseOptionsInfo mTimelapseOptionsInfoVideo;
	private TimelapseOptionsInfo mTimelapseOptionsInfoPhoto;

	private boolean mIsSyncedCameraStatus = false; // 是否已同步过相机状态
	private boolean nOnBatteryLevelChanged = false; // 是否已同步过一次电池状态

	private HashMap<String, Object> mUpdatedCache = new HashMap<>();

	private IOne2CameraStatusChangeCallback mOne2CameraCallback = null;
	private HashMap<Long, IOne2CameraBaseCallback> mOne2CameraBaseCallbackHashMap = new HashMap<>();

	private Handler mHandler = new Handler(Looper.getMainLooper());

	/**
	 * Starts four independent requests (all options, photo options, timelapse video, timelapse
	 * photo). Each success calls checkIsGetAllOptions, so whichever finishes last moves the
	 * connection on. Returns early when no USB camera is attached.
	 */
	private void syncCameraOptions() {

		if (!isUsbAttached()) {
			return;
		}

		// cache clear
		mUpdatedCache.clear();

		// Each callback is stored under the request id returned by the async call, so the reply
		// can be matched back to its handler.
		mOne2CameraBaseCallbackHashMap.put(mOneCamera.getAllOptionsAsync(), new IOne2CameraGetOptionsCompleteCallback() {
			@Override
			public void onOne2CameraGetOptionsComplete(int errorCode, Options options) {
				sLogger.d("syncCamera, get all options async result error code: " + errorCode);

				if (errorCode == 0) {
					mOptionsCache = options;
					checkIsGetAllOptions();
				} else {
					// A failure only tears the connection down while still SYNCING. This keeps a
					// late error from overriding a later state.
					if (mCameraStatus == CameraStatus.SYNCING) {
						One2CameraUmengAnalytics.Connection_Failed(mConnectMethod, -14042);
						changeCameraStatus(CameraStatus.ERROR, -14042);
						closeCamera();
					}
				}
			}
		});

		// photo options are fetched one function mode after another
		final Integer[] index = new Integer[]{0};
		mOne2CameraBaseCallbackHashMap.put(mOneCamera.getPhotoOptionsAsync(
				SUPPORTED_FUNCTION_MODE[index[0]]), new IOne2CameraGetPhotoOptionsCompleteCallback() {
			@Override
			public void onOne2CameraGetPhotoOptionsComplete(int errorCode, PhotoOptions options) {
				sLogger.d("syncCamera, get photo options async result error code: " + errorCode + ", funcMode: " + SUPPORTED_FUNCTION_MODE[index[0]]);

				// Once the connection has left SYNCING (error, closing), late photo-option replies
				// are dropped and no further request is chained.
				if (mCameraStatus != CameraStatus.SYNCING) {
					return;
				}

				if (errorCode == 0) {
					mPhotoOptionsCacheMap.put(SUPPORTED_FUNCTION_MODE[index[0]], options);
					if (++index[0] < SUPPORTED_FUNCTION_MODE.length) {
						mOne2CameraBaseCallbackHashMap.put(
								mOneCamera.getPhotoOptionsAsync(SUPPORTED_FUNCTION_MODE[index[0]]), this);
					} else {
						checkIsGetAllOptions();
					}
				} else {
					One2CameraUmengAnalytics.Connection_Failed(mConnectMethod, -14042);
					changeCameraStatus(CameraStatus.ERROR, -14042);
					closeCamera();
				}
			}
		});

		GetTimelapseOptions timelapseOptions = new GetTimelapseOptions();
		timelapseOptions.mode = 1;
		mOne2CameraBaseCallbackHashMap.put(mOneCamera.getTimelapseOptionsAsync(timelapseOptions), new IOne2CameraGetTimeLapseOptionsCompleteCallback() {
			@Override
			public void onOne2CameraGetTimeLapseOptionsComplete(int errorCode, TimelapseOptionsInfo info) {
				sLogger.d("syncCamera, get time lapse video options async result error code: " + errorCode);

				if (errorCode == 0) {
					mTimelapseOptionsInfoVideo = info;
					checkIsGetAllOptions();
				} else {
					if (mCameraStatus == CameraStatus.SYNCING) {
						One2CameraUmengAnalytics.Connection_Failed(mConnectMethod, -14042);
						changeCameraStatus(CameraStatus.ERROR, -14042);
						closeCamera();
					}
				}
			}
		});

		timelapseOptions = new GetTimelapseOptions();
		timelapseOptions.mode = 2;
		mOne2CameraBaseCallbackHashMap.put(mOneCamera.getTimelapseOptionsAsync(timelapseOptions), new IOne2CameraGetTimeLapseOptionsCompleteCallback() {
			@Override
			public void onOne2CameraGetTimeLapseOptionsComplete(int errorCode, TimelapseOptionsInfo info) {
				sLogger.d("syncCamera, get time lapse photo options async result error code: " + errorCode);

				if (errorCode == 0) {
					mTimelapseOptionsInfoPhoto = info;
					checkIsGetAllOptions();
				} else {
					if (mCameraStatus == CameraStatus.SYNCING) {
						One2CameraUmengAnalytics.Connection_Failed(mConnectMethod, -14042);
						changeCameraStatus(CameraStatus.ERROR, -14042);
						closeCamera();
					}
				}
			}
		});
	}

	private void syncCameraCaptureStatus(CameraCaptureStatus cameraCaptureStatus) {

		switch (cameraCaptureStatus.state) {
			case 0:
				// Stop can be reported more than once; only the first one resets the counters and
				// notifies.
				if (mCameraWorkingStatus != CameraWorkingStatus.IDLE) { // 防止连续通知 stop
					CameraWorkingType stoppedType = mCameraWorkingType;
					mCameraWorkingType = CameraWorkingType.IDLE;
					mCameraWorkingStatus = CameraWorkingStatus.IDLE;

					if (mOne2CameraCallback != null) {
						// Set before notifying so the listener can read which mode just stopped.
						mChangedCameraWorkingType = stoppedType;
						mOne2CameraCallback.onOne2CameraStatusChange();
					} else {
						sendCameraStopCaptureWithoutListenerEvent();
					}
					mIntervalShootingCount = 0;
					mTimeCounterInMillis = 0;
					mLastCountTime = 0;

					mHandler.removeCallbacks(mTimeCounterRunnable);
				}
				break;
			case 1:
				mCameraWorkingType = CameraWorkingType.NORMAL_RECORD;
				mCameraWorkingStatus = CameraWorkingStatus.WORKING;
				// capture_time is in seconds here, for example 12 becomes 12000 ms. The counter
				// runnable first fires 250 ms later.
				mTimeCounterInMillis = cameraCaptureStatus.capture_time * 1000;
				mLastCountTime = System.currentTimeMillis();

				mHandler.postDelayed(mTimeCounterRunnable, 250);

				if (mOne2CameraCallback != null) {
					mChangedCameraWorkingType = CameraWorkingType.NORMAL_RECORD;
					mOne2CameraCallback.onOne2CameraStatusChange();
				}
				break;
			case 2:
				mCameraWorkingType = CameraWorkingType.TIMELAPSE_RECORD;
				mCameraWorkingStatus = CameraWorkingStatus.WORKING;
				mTimeCounterInMillis = cameraCaptureStatus.capture_time * 1000;
				mLastCountTime = System.currentTimeMillis();

				mHandler.postDelayed(mTimeCounterRunnable, 250);

				if (mOne2CameraCallback != null) {
					mChangedCameraWorkingType = CameraWorkingType.TIMELAPSE_RECORD;
					mOne2CameraCallback.onOne2CameraStatusChange();
				}
				break;
			case 3:
				mCameraWorkingType = CameraWorkingType.INTERVAL_SHOOTING;
				mCameraWorkingStatus = CameraWorkingStatus.WORKING;
				// For interval shooting, capture_time is used as the shot count, not as a
				// duration.
				mIntervalShootingCount = cameraCaptureStatus.capture_time;

				if (mOne2CameraCallback != null) {
					mChangedCameraWorkingType = CameraWorkingType.INTERVAL_SHOOTING;
					mOne2CameraCallback.onOne2CameraStatusChange();
				}
				break;
			case 4:
				mCameraWorkingType = CameraWorkingType.CAPTURE;
				mCameraWorkingStatus = CameraWorkingStatus.WORKING;

				if (mOne2CameraCallback != null) {
					mChangedCameraWorkingType = CameraWorkingType.CAPTURE;
					mOne2CameraCallback.onOne2CameraStatusChange();
				}
				break;
			case 5:
				mCameraWorkingType = CameraWorkingType.HDR_CAPTURE;
				mCameraWorkingStatus = CameraWorkingStatus.WORKING;

				if (mOne2CameraCallback != null) {
					mChangedCameraWorkingType = CameraWorkingType.HDR_CAPTURE;
					mOne2CameraCallback.onOne2CameraStatusChange();
				}
				break;
			case 7:
				mCameraWorkingType = CameraWorkingType.BULLET_TIME;
				mCameraWorkingStatus = CameraWorkingStatus.WORKING;
				mTimeCounterInMillis = cameraCaptureStatus.capture_time * 1000;
				mLastCountTime = System.currentTimeMillis();

				mHandler.postDelayed(mTimeCounterRunnable, 250);

				if (mOne2CameraCallback != null) {
					mChangedCameraWorkingType = CameraWorkingType.BULLET_TIME;
					mOne2CameraCallback.onOne2CameraStatusChange();
				}
				break;
			case 9:
				mCameraWorkingType = CameraWorkingType.HDR_RECORD;
				mCameraWorkingStatus = CameraWorkingStatus.WORKING;
				mTimeCounterInMillis = cameraCaptureStatus.capture_time * 1000;
				mLastCountTime = System.currentTimeMillis();

				mHandler.postDelayed(mTimeCounterRunnable, 250);

				if (mOne2CameraCallback != null) {
					mChangedCameraWorkingType = CameraWorkingType.HDR_RECORD;
					mOne2CameraCallback.onOne2CameraStatusChange();
				}
				break;
			// States 6, 8 and any unknown values leave the working state unchanged.
			default:
				break;
		}
	}

	private void checkIsGetAllOptions() {
		if (mCameraStatus != CameraStatus.SYNCING) {
			return;
		}

		boolean isGetAllPhotoOptions = true;
		for (int i : SUPPORTED_FUNCTION_MODE) {
			if (mPhotoOptionsCacheMap.get(i) == null) {
				isGetAllPhotoOptions = false;
				break;
			}
		}

		// Proceeds only when every cache is filled and the capture status has been synced at least
		// once. Missing any one of these keeps the connection in SYNCING.
		if (mOptionsCache != null && mTimelapseOptionsInfoVideo != null
				&& mTimelapseOptionsInfoPhoto != null && isGetAllPhotoOptions
				&& mIsSyncedCameraStatus) {
			sLogger.d("onOpenComplete, checkIsGetAllOptions passed");

			// Camera time is sent in whole seconds, for example 1500000123456 ms becomes
			// 1500000123.
			setLocalTime(System.currentTimeMillis() / 1000, TimeZone.getDefault());
			setAdoptionSystem(1);

			nOnBatteryLevelChanged = true;
			if (mOne2CameraCallback != null) {
				mOne2CameraCallback.onOne2CameraStatusChange();
			}

			// 开始 Camera Check
			mCameraCheckIndex = 0;
			// The check list is rebuilt on each pass and the index is reset, so checks always
			// start from the first entry.
			mCameraCheckList = Arrays.asList(
					new One2CameraCheckActivation(this)
			);
			sLogger.d("start camera check");
			doCameraCheck(false);

		}
	}

	private void checkAuthorization() {
		sLogger.d("checkAuthorization");
		// Authorization is only attempted from OPENING; any other state makes this a no-op.
		if (mCameraStatus != CameraStatus.OPENING) {
			return;
		}
		changeCameraStatus(CameraStatus.AUTHORIZATION);

		CheckAuthorization checkAuthorization = new CheckAuthorization();
		checkAuthorization.uniqueId = FrameworksSystemUtils.getCustomizedDeviceID();
		mOne2CameraBaseCallbackHashMap.put(mOneCamera.checkAuthorization(checkAuthorization),
				new IOne2CameraCheckAuthorizationCompleteCallback() {
					@Override
					public void onOne2CameraCheckAuthorizationCompleteCallback(int errorCode, int status) {
						if (errorCode == 0) {
							// A non-zero status with errorCode 0 means authorization was refused.
							// Both cases end with error -14022 and close the camera.
							if (status != 0) { // 授权未通过
								One2CameraUmengAnalytics.Connection_Failed(mConnectMethod, -14022);
								// cancelAuthorization only acts while the status is still
								// AUTHORIZATION, so it must run before the status changes to
								// ERROR.
								cancelAuthorization();
								changeCameraStatus(CameraStatus.ERROR, -14022);
								closeCamera();
							} else { // 授权批准通过
								syncCamera();
							}
						} else { // 授权过程中出现了问题
							One2CameraUmengAnalytics.Connection_Failed(mConnectMethod, -14022);
							cancelAuthorization();
							changeCameraStatus(CameraStatus.ERROR, -14022);
							closeCamera();
						}
					}
				});
	}

	private void cancelAuthorization() {
		sLogger.d("cancelAuthorization");
		if (mCameraStatus != CameraStatus.AUTHORIZATION) {
			return;
		}
		mOneCamera.cancelAuthorization();
	}

	private interface IOne2CameraCheckAuthorizationCompleteCallback extends IOne2CameraBaseCallback {
		void onOne2CameraCheckAuthorizationCompleteCallback(int errorCode, int status);
	}

	private interface IOne2CameraGetOptionsCompleteCallback extends IOne2CameraBaseCallback {
		void onOne2CameraGetOptionsComplete(int errorCode, Options options);
	}

	private interface IOne2CameraGetPhotoOptionsCompleteCallback extends IOne2CameraBaseCallback {
		void onOne2CameraGetPhotoOptionsComplete(int errorCode, PhotoOptions options);
	}

	private interface IOne2CameraGetTimeLapseOptionsCompleteCallback extends IOne2CameraBaseCallback {
		void onOne2CameraGetTimeLapseOptionsComplete(int errorCode, TimelapseOptionsInfo options);
	}

	public void doCameraCheck(boolean deleteLocalFile) {
		// The first call moves SYNCING to CHECKING. After that, only CHECKING lets a check run.
		if (mCameraStatus == CameraStatus.SYNCING) {
			changeCameraStatus(CameraStatus.CHECKING);
		}
		if (mCameraStatus != CameraStatus.CHECKING) {
			return;
		}

		// Error codes are reset to -14033 before each step, so a reader sees that value until the
		// step reports a result.
		mCameraCheckErrorCode = -14033;
		mCameraCheckSubErrorCode = -14033;
		nextCheck(deleteLocalFile);
	}

	private void nextCheck(boolean deleteLocalFile) {
		if (mCameraStatus != CameraStatus.CHECKING) {
			return;
		}

		// Past the last check there is nothing left to start.
		if (mCameraCheckIndex >= mCameraCheckList.size()) {
			return;
		}

		sLogger.d("camera check start " + mCameraCheckList.get(mCameraCheckIndex).getClass().getSimpleName());
		mCameraCheckList.get(mCameraCheckIndex).startCheck(deleteLocalFile);
	}

	@Override
	public void onCheckSuccess() {
		if (mCameraCheckIndex >= mCameraCheckList.size()) {
			return;
		}
		sLogger.d("camera check success " + mCameraCheckList.get(mCameraCheckIndex).getClass().getSimpleName());
		mCameraCheckErrorCode = 0;
		mCameraCheckSubErrorCode = 0;
		sendCameraCheckStatusChangeEvent(mCameraCheckList.get(mCameraCheckIndex));
		// Only success advances the index. Once every check has passed, the camera becomes READY,
		// but only if it is still CHECKING.
		mCameraCheckIndex++;
		if (mCameraCheckIndex >= mCameraCheckList.size()) { // 自检成功
			if (mCameraStatus == CameraStatus.CHECKING) {
				One2CameraUmengAnalytics.Connection_Success(mConnectMethod, getActiveTime() > 0);
				changeCameraStatus(CameraStatus.READY);

				setAuthorizationID(FrameworksSystemUtils.getCustomizedDeviceID());
			}
		} else {
			doCameraCheck(false);
		}
	}

	@Override
	public void onCheckFail(int errorCode, int subErrorCode) {
		if (mCameraCheckIndex >= mCameraCheckList.size()) {
			return;
		}
		sLogger.d("camera check fail " + mCameraCheckList.get(mCameraCheckIndex).getClass().getSimpleName());
		mCameraCheckErrorCode = errorCode;
		mCameraCheckSubErrorCode = subErrorCode;
		sendCameraCheckStatusChangeEvent(mCameraCheckList.get(mCameraCheckIndex));
	}

	public One2CameraCheck getCameraCheckStep() {
		// Returns null before checks have started and after all of them have passed.
		if (mCameraCheckList == null || mCameraCheckList.isEmpty() || mCameraCheckIndex >= mCameraCheckList.size()) {
			return null;
		} else {
			return mCameraCheckList.get(mCameraCheckIndex);
		}
	}

	public int getCameraCheckErrorCode() {
		return mCameraCheckErrorCode;
	}

	public int getCameraCheckSubErrorCode() {
		return mCameraCheckSubErrorCode;
	}

}
