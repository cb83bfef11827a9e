/*
 * A portrait-only panorama player view that adds four things to the base player view: replay of
 * recorded view angles, touch handling, image tracking and still capture. Each change reported by
 * the gesture controller sets the touching flag. Each action-up, fling end or zoom end posts a
 * delayed end message through ScrollHandler; when it arrives, the flag is cleared and the current
 * media position and gesture orientation are saved. When not touching, setViewAngle applies the
 * recorded orientation for the current media time. After a touch, it first blends from the saved
 * orientation to the recorded one over 300 ms of media time. Seeking drops the saved touch state.
 * The track controller built in initController rotates the gesture orientation by each tracked
 * result.
 */
package com.melsatra.insta360one2.view.newplayer;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.ui.player.INewPlayerView;
import com.melsatra.insta360.playstate.StatePoint;
import com.melsatra.insta360.playstate.TransformUtils;
import com.melsatra.insta360.sdk.render.controller.GestureController;
import com.melsatra.insta360.sdk.render.controller.TrackImageController;
import com.melsatra.insta360.sdk.render.renderer.Insta360PanoRenderer;
import com.melsatra.insta360.sdk.render.renderer.model.RenderModel;
import com.melsatra.insta360.sdk.render.renderer.strategy.IRenderEffectStrategy;
import com.melsatra.insta360.sdk.render.util.CaptureCallback;
import com.melsatra.insta360.sdk.render.util.MarkUtils;
import com.melsatra.insta360one2.utils.One2AppConstants;

import java.io.File;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.util.List;

import org.rajawali3d.math.Quaternion;
import org.rajawali3d.math.vector.Vector3;

public class PlayerNewPlayerView extends BaseNewPlayerView {
	private final static Logger sLogger = Logger.getLogger(PlayerNewPlayerView.class);
	private final static boolean DEBUG = false;

	private final static int SCROLL_ANIMATION_DURATION = 300; // 旋转滑动动画的时间

	public PlayerNewPlayerView(Context context) {
		super(context);
	}

	public PlayerNewPlayerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PlayerNewPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public PlayerNewPlayerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	@Override
	protected void createViews() {
		super.createViews();
		mDashBoardView.setNoGpsDataEnable(true);
	}

	@Override
	protected int getSupportScreenOrientation() {
		// SENSOR_PORTRAIT lets the sensor choose between normal and reverse portrait but never
		// landscape.
		return ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
	}

	@Override
	protected void initPanoramaView() {
		super.initPanoramaView();
		// Only scroll and long-press are forwarded to the outer listener; every callback returns
		// false, so none of them reports the event as consumed.
		mPanoramaView.setOnGestureListener(new GestureDetector.OnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return false;
			}

			@Override
			public void onShowPress(MotionEvent e) {
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				return false;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				if (mPlayerNewPlayerViewListener != null) {
					mPlayerNewPlayerViewListener.onScroll();
				}
				return false;
			}

			@Override
			public void onLongPress(MotionEvent e) {
				if (mPlayerNewPlayerViewListener != null) {
					mPlayerNewPlayerViewListener.onLongPress(e);
				}
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				return false;
			}
		});
	}

	@Override
	protected void applyRenderer() {
		super.applyRenderer();
		// Fired after the base class has applied the renderer, so the listener can rely on it from
		// here on.
		if (mPlayerNewPlayerViewListener != null) {
			mPlayerNewPlayerViewListener.onRenderCreated();
		}
	}

	@Override
	protected void initController() {
		super.initController();
		// The track controller is built from mRenderer and its render model, so it must be created
		// after super.initController and then registered with the renderer's controller manager.
		mTrackImageController = createTrackImageController();
		applyTrackImageController();
	}

	@Override
	protected GestureController createGestureController() {
		GestureController controller = super.createGestureController();
		// onChange raises the touching flag, which makes setViewAngle skip recorded angles. Each
		// of the three end callbacks cancels any pending end message and posts a new one 100 ms
		// later. For example, an action-up followed by a fling end 60 ms later produces a single
		// end, 100 ms after the fling end.
		controller.setOnGestureChangeListener(new GestureController.OnGestureChangeListener() {
			@Override
			public void onChange() {
				setScrollingOrFlinging(true);
				if (mPlayerNewPlayerViewListener != null) {
					mPlayerNewPlayerViewListener.onGestureChanged();
				}
			}

			@Override
			public void onFlingEnd() {
				mScrollHandler.removeMessages(ScrollHandler.MSG_SCROLLING_END);
				mScrollHandler.sendEmptyMessageDelayed(ScrollHandler.MSG_SCROLLING_END, 100);
				if (mPlayerNewPlayerViewListener != null) {
					mPlayerNewPlayerViewListener.onGestureFlingEnd();
				}
			}

			@Override
			public void onZoomEnd() {
				mScrollHandler.removeMessages(ScrollHandler.MSG_SCROLLING_END);
				mScrollHandler.sendEmptyMessageDelayed(ScrollHandler.MSG_SCROLLING_END, 100);
				if (mPlayerNewPlayerViewListener != null) {
					mPlayerNewPlayerViewListener.onGestureZoomEnd();
				}
			}

			@Override
			public void onActionUp() {
				mScrollHandler.removeMessages(ScrollHandler.MSG_SCROLLING_END);
				mScrollHandler.sendEmptyMessageDelayed(ScrollHandler.MSG_SCROLLING_END, 100);
				if (mPlayerNewPlayerViewListener != null) {
					mPlayerNewPlayerViewListener.onGestureActionUp();
				}
			}
		});
		// Zoom starts off; setGestureControllerZoomEnabled can turn it back on.
		controller.setZoomEnabled(false);
		return controller;
	}

	private TrackImageController createTrackImageController() {
		TrackImageController controller = new TrackImageController(mRenderer, new TrackImageController.OnTrackImageCallback() {

			@Override
			public void onTrackResult(final Rect rect, final Quaternion track) {
				// Posting to the view's queue runs the orientation change and the listener call on
				// the UI thread, whatever thread reports the track result.
				mPanoramaView.post(new Runnable() {
					@Override
					public void run() {
						// The tracked rotation is applied on top of the current gesture
						// orientation. The result is then rebuilt from its yaw and pitch in
						// degrees with roll forced to 0, so tracking never tilts the horizon.
						Quaternion q = getGestureControllerQuaternion().clone().multiply(track.clone());
						q.fromEuler(Math.toDegrees(q.getYaw()), Math.toDegrees(q.getPitch()), 0);
						setGestureOrientation(q);
						if (mPlayerNewPlayerViewListener != null) {
							mPlayerNewPlayerViewListener.onTrackResult(rect);
						}
					}
				});
			}

			@Override
			public void onFailed() {
				mPanoramaView.post(new Runnable() {
					@Override
					public void run() {
						if (mPlayerNewPlayerViewListener != null) {
							mPlayerNewPlayerViewListener.onTrackFailed();
						}
					}
				});
			}
		});
		controller.setHolders(mRenderer.getRenderModel());
		// Created disabled; startSmartTrack enables it and stopSmartTrack disables it again.
		controller.setEnabled(false);
		controller.setScale(4);
		return controller;
	}

	private void applyTrackImageController() {
		if (mTrackImageController != null) {
			// Registered under the class's simple name as its key in the controller manager.
			mRenderer.getControllerManager().addController(TrackImageController.class.getSimpleName(),
					mTrackImageController);
		}
	}

	@Override
	protected void resetControllersToNewRenderModel(RenderModel renderModel) {
		super.resetControllersToNewRenderModel(renderModel);
		if (mTrackImageController != null) {
			// Keeps the track controller bound to the model that the base class has just switched
			// to.
			mTrackImageController.setHolders(renderModel);
		}
	}

	@Override
	protected boolean prepareVideoMediaItemOnlyInTrimSection() {
		// The whole media item is prepared, not only the trimmed section.
		return false;
	}

	@Override
	protected boolean autoPlayAfterPrepared() {
		return false;
	}

	@Override
	public boolean isLooping() {
		return false;
	}

	@Override
	@Deprecated
	public void seekTo(int msec) {
		super.seekTo(msec);
		afterSeek();
	}

	@Override
	public void seekToMedia(int msec) {
		super.seekToMedia(msec);
		afterSeek();
	}

	@Override
	public void seekToSrc(int msec) {
		super.seekToSrc(msec);
		afterSeek();
	}

	private void afterSeek() {
		// With no saved touch-end time or orientation, the next setViewAngle snaps straight to the
		// recorded angle instead of animating from where the touch ended.
		mScrollingOrFlingingEndTime = -1;
		mScrollingOrFlingingEndQuaternion = null;
	}

	@Override
	@Deprecated
	public long getVideoCurrentPosition() {
		return super.getVideoCurrentPosition();
	}

	@Override
	public long getVideoMediaCurrentPosition() {
		return super.getVideoMediaCurrentPosition();
	}

	@Override
	public long getVideoSrcCurrentPosition() {
		return super.getVideoSrcCurrentPosition();
	}

	@Override
	@Deprecated
	public long getVideoTotalDuration() {
		return super.getVideoTotalDuration();
	}

	@Override
	public long getVideoMediaTotalDuration() {
		return super.getVideoMediaTotalDuration();
	}

	@Override
	public long getVideoSrcTotalDuration() {
		return super.getVideoSrcTotalDuration();
	}

	@Override
	public void destroyResources(boolean makeBackBlack) {
		// Dropping pending end messages first stops a delayed MSG_SCROLLING_END from touching the
		// view after its resources are released.
		mScrollHandler.removeCallbacksAndMessages(null);
		super.destroyResources(makeBackBlack);
	}

	@Override
	public void resetViewAngle() {
		// Uses the current source-frame position when anti-shake is on, otherwise passes -1.
		long progress = isAntiShakeEnabled() ? getFrameSrcCurrentPosition() : -1;
		setViewAngleForced(progress);
	}

	@Override
	protected void setViewAngle(long currentPositionInMedia) {
		// Recorded angles are ignored while they are switched off or while the user is touching,
		// so playback never fights the finger.
		if (!mApplyViewAngle || mIsScrollingOrFlinging) {
			return;
		}

		if (mPlayerParams == null) {
			return;
		}

		if (!mPlayerParams.containsRecordListData()) {
			// 未录制过视角参数
			return;
		}

		// A null state point means no recorded transform applies at this exact time.
		StatePoint statePoint = mTransformPointHelper.getTransformPoint(currentPositionInMedia);

		if (statePoint == null) {
			// Forces the angle only when playback has moved past a newer recorded state, and only
			// when no touch animation is pending. For example, if mLastPlayStateIndex is 2 and the
			// lookup gives 3, the angle is forced once and 3 is stored; later frames that still
			// give 3 change nothing.
			if (mScrollingOrFlingingEndTime < 0) {
				int where = mTransformPointHelper.findLastAffectedPlayStateIndexInList(currentPositionInMedia);
				if (mLastPlayStateIndex < where) {
					mLastPlayStateIndex = where;
					setViewAngleForced(currentPositionInMedia);
				}
			}
			return;
		}

		setFov(statePoint.getFov());
		setDistance(statePoint.getDistance());

		// With no recent touch, the orientation comes straight from the recorded state point.
		if (mScrollingOrFlingingEndTime < 0) {
			setGestureOrientation(TransformUtils.buildQuaternion(statePoint));
		} else { // 触控之后已经产生了新的方向，在回放时通过动画过渡到旧的方向

			if (mGestureAnimationStartTime < 0) {
				// 首次进入动画阶段，初始化动画起始时间
				mGestureAnimationStartTime = currentPositionInMedia;
			}

			// The target is the recorded orientation in effect at the end of the animation window,
			// clamped to the media duration. For example, with a start of 5000 ms, the state point
			// is looked up for 5300 ms.
			long affectedTime = mTransformPointHelper.findLastAffectedTimeInPlayStateList(mGestureAnimationStartTime + SCROLL_ANIMATION_DURATION);
			Quaternion q2 = TransformUtils.buildQuaternion(mTransformPointHelper.getTransformPoint(Math.min(affectedTime, getVideoMediaTotalDuration())));

			// Outside the window from start to start + 300, including a position before start
			// after rewinding, all three animation fields are reset. q2 is then applied unblended
			// this frame.
			if (currentPositionInMedia < mGestureAnimationStartTime || currentPositionInMedia > mGestureAnimationStartTime + SCROLL_ANIMATION_DURATION) {
				// 动画过渡完结
				mScrollingOrFlingingEndTime = -1;
				mScrollingOrFlingingEndQuaternion = null;
				mGestureAnimationStartTime = -1;
			} else {
				if (mScrollingOrFlingingEndQuaternion != null) {
					// 触控之后立即设置旧的方向，进入旋转动画
					float percent = (float) (currentPositionInMedia - mGestureAnimationStartTime) * 1.0f / SCROLL_ANIMATION_DURATION;
					q2 = Quaternion.slerpAndCreate(mScrollingOrFlingingEndQuaternion, q2, percent);
				}
			}

			setGestureOrientation(q2);
		}
	}

	@Override
	protected boolean getPlayWithAngle() {
		// An explicit setting takes priority over whether play-with-angle is supported.
		if (mIsPlayWithAngleSet) {
			return mPlayWithAngleCustomized;
		} else {
			return mIsSupportPlayWithAngle;
		}
	}

	public void setPlayerNewPlayerViewListener(IPlayerNewPlayerViewListener listener) {
		mPlayerNewPlayerViewListener = listener;
	}

	public interface IPlayerNewPlayerViewListener {

		void onRenderCreated();

		void onExportResult(int resultCode, String path);

		void onScroll();

		void onLongPress(MotionEvent e);

		void onGestureZoomEnd();

		void onGestureFlingEnd();

		void onGestureActionUp();

		void onGestureChanged();

		void onTrackResult(Rect rect);

		void onTrackFailed();

	}

	/**
	 * A no-argument Handler uses the Looper of the thread that constructs the view; it receives
	 * the delayed MSG_SCROLLING_END messages.
	 */
	private ScrollHandler mScrollHandler = new ScrollHandler(this);

	private static class ScrollHandler extends Handler {

		private final static int MSG_SCROLLING_END = 1000;
		/**
		 * The weak reference keeps a pending delayed message from holding the view in memory; if
		 * the view is already collected, the message does nothing.
		 */
		private WeakReference<PlayerNewPlayerView> mWeakPlayer;

		private ScrollHandler(PlayerNewPlayerView player) {
			mWeakPlayer = new WeakReference<>(player);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case MSG_SCROLLING_END:
					PlayerNewPlayerView player = mWeakPlayer.get();
					if (player != null) {
						player.setScrollingOrFlinging(false);
					}
					break;
			}
		}
	}

	// 是否有手势触控
	private boolean mIsScrollingOrFlinging = false;
	// 触控最后一次离开屏幕的时间
	private long mScrollingOrFlingingEndTime = -1;
	// 触控最后一次离开屏幕的视角方向
	private Quaternion mScrollingOrFlingingEndQuaternion = null;

	private boolean mApplyViewAngle = true;
	private IPlayerNewPlayerViewListener mPlayerNewPlayerViewListener;
	private long mGestureAnimationStartTime = -1;

	private TrackImageController mTrackImageController;

	private void setScrollingOrFlinging(boolean scrollingOrFlinging) {
		mIsScrollingOrFlinging = scrollingOrFlinging;
		// Ending a touch saves the media position and gesture orientation as the start of the
		// return animation; starting a touch only raises the flag.
		if (scrollingOrFlinging == false && mGestureController != null) {
			// 开始作用动画
			mScrollingOrFlingingEndTime = getVideoMediaCurrentPosition();
			mScrollingOrFlingingEndQuaternion = getGestureControllerQuaternion();
		}
	}

	public void export(String path, int width, int height) {
		// The parent directories are created first so the capture can write to path. The listener
		// gets code 0 on success or PLAYER_RENDER_CAPTURE_FAIL on failure, plus the same path.
		File file = new File(path);
		File tmp = file.getParentFile();
		if (tmp != null && !tmp.exists()) {
			tmp.mkdirs();
		}
		mRenderer.renderAndCapture(width, height, mRenderModel, path, new CaptureCallback() {
			@Override
			public void onBeforeRender() {
				sLogger.d("render capture onBeforeRender");
			}

			@Override
			public void onSuccess(ByteBuffer buffer) {
				sLogger.d("render capture success");
				if (mPlayerNewPlayerViewListener != null) {
					mPlayerNewPlayerViewListener.onExportResult(0, path);
				}
			}

			@Override
			public void onFailed(Throwable e) {
				sLogger.d("render capture fail");
				e.printStackTrace();
				if (mPlayerNewPlayerViewListener != null) {
					mPlayerNewPlayerViewListener.onExportResult(One2AppConstants.ErrorCode.PLAYER_RENDER_CAPTURE_FAIL, path);
				}
			}
		});
	}

	public void startSmartTrack(Rect trackAreaRect, Rect screenRect) {
		// The tracker is enabled and initialised before playback resumes at quarter speed, so the
		// first frames played are already tracked.
		mTrackImageController.setEnabled(true);
		mTrackImageController.initTrack(trackAreaRect, screenRect);
		mPlayerDelegate.getPlayer().setPlaybackSpeed(0.25);
		resume();
	}

	public void stopSmartTrack() {
		// Playback is paused before the tracker is disabled and released, then normal speed 1.0 is
		// restored.
		pause(true);
		mTrackImageController.setEnabled(false);
		mTrackImageController.resetHolders();
		mTrackImageController.releaseTrack();
		mPlayerDelegate.getPlayer().setPlaybackSpeed(1.0);
	}

	/**
	 * Returns the screen position of a mark. A mark without a stored position takes the 3D point
	 * under the screen centre with the screen rotation removed, and stores it on the mark, so
	 * later calls follow the video rather than the current view. The stored point is then
	 * projected with the current screen rotation.
	 */
	public double[] getPointAxis(StatePoint stateMark) {
		int width = getPanoramaViewWidth();
		int height = getPanoramaViewHeight();
		int[] rect = new int[]{0, 0, width, height};
		double[] positionValues = stateMark.getPositionValues();
		Vector3 position;
		if (positionValues != null) {
			position = new Vector3();
			position.x = positionValues[0];
			position.y = positionValues[1];
			position.z = positionValues[2];
		} else {
			// 记录位置到截图中心的法线，跟随视频画面移动
			position = MarkUtils.to3DPosition(mRenderModel, width / 2f, height / 2f, rect);
			// The screen rotation is cached in mRotation until switchToCenter clears it, so marks
			// created in between share the same reference rotation.
			if (mRotation == null) {
				mRotation = MarkUtils.getScreenRotation(mRenderModel);
			}
			position.rotateBy(mRotation.clone().inverse());
			stateMark.setPositionValues(new double[]{position.x, position.y, position.z});
		}
		Quaternion rotation = MarkUtils.getScreenRotation(mRenderModel);
		double[] point = MarkUtils.toScreenPoint(mRenderModel, position, rect, rotation);
		return point;
	}

	/**
	 * Turns the view so that the screen point (data[0], data[1]) moves to the centre. The rotation
	 * from the centre direction to the picked direction is applied on top of the gesture
	 * orientation. That result goes through rotateWithoutRoll with the strategy's X and Y degree
	 * limits, and fov and distance return to the view mode defaults.
	 */
	public void switchToCenter(double[] data) {
		if (data == null) {
			return;
		}
		int width = getPanoramaViewWidth();
		int height = getPanoramaViewHeight();
		int[] rect = new int[]{0, 0, width, height};
		Vector3 pick = MarkUtils.to3DPosition(mRenderModel, data[0], data[1], rect);
		Vector3 center = MarkUtils.to3DPosition(mRenderModel, width / 2f, height / 2f, rect);
		Quaternion rotate = MarkUtils.fromRotationBetween(center, pick);
		Quaternion rotation = getGestureControllerQuaternion().clone().multiply(rotate);
		IRenderEffectStrategy strategy = mRenderer.getRenderEffectStrategy();
		double[] degreeLimits = new double[]{
				strategy.getMinDegreeX(), strategy.getMaxDegreeX()
				, strategy.getMinDegreeY(), strategy.getMaxDegreeY()
		};
		rotation = MarkUtils.rotateWithoutRoll(rotation.clone(), degreeLimits);
		setGestureOrientation(rotation);
		setFov(mPlayerParams.getViewMode().getDefaultFov());
		setDistance(mPlayerParams.getViewMode().getDefaultDistance());
		// Clearing the cached rotation makes the next new mark capture the screen rotation again.
		mRotation = null;
	}

	private Quaternion mRotation;

	public int getPanoramaViewWidth() {
		return mPanoramaView == null ? 0 : mPanoramaView.getWidth();
	}

	public int getPanoramaViewHeight() {
		return mPanoramaView == null ? 0 : mPanoramaView.getHeight();
	}

	public Quaternion getGestureControllerQuaternion() {
		// Returns a copy, so callers can modify it freely; when there is no gesture controller or
		// holder, it logs an error and returns a new default Quaternion.
		if (mGestureController != null && mGestureController.getHolder(0) != null) {
			return mGestureController.getHolder(0).getOrientation().clone();
		}
		sLogger.e("getGestureControllerQuaternion null pointer");
		return new Quaternion();
	}

	public void setGestureControllerZoomEnabled(boolean enabled) {
		if (mGestureController != null) {
			mGestureController.setZoomEnabled(enabled);
		}
	}

	public void setGestureControllerVerticalEnabled(boolean enabled) {
		if (mGestureController != null) {
			mGestureController.setVerticalEnabled(enabled);
		}
	}

	public Quaternion getHeadTrackerQuaternion() {
		if (mHeadTrackerController != null && mHeadTrackerController.getHolder(0) != null) {
			return mHeadTrackerController.getHolder(0).getOrientation().clone();
		}
		sLogger.e("getHeadTrackerQuaternion null pointer");
		return new Quaternion();
	}

	public void lockPitchRoll(double pitch, double roll) {
		// This and the other head-tracker methods below call mHeadTrackerController without a null
		// check, so they require it to exist.
		mHeadTrackerController.lockPitchRoll(pitch, roll);
	}

	public void lockRoll(double roll) {
		mHeadTrackerController.lockRoll(roll);
	}

	public void unlockRoll() {
		mHeadTrackerController.unlockRoll();
	}

	public void unlockPitchRoll() {
		mHeadTrackerController.unlockPitchRoll();
	}

	public double getPitch() {
		return mHeadTrackerController.getCurrentPitchOfHeadTrackerOrientation();
	}

	public double getRoll() {
		return mHeadTrackerController.getCurrentRollOfHeadTrackerOrientation();
	}

	public void editRecordList(List<INewPlayerView.Record> recordList) {
		// Does nothing without player params; otherwise rebuilds the helper's state list so
		// setViewAngle uses the edited records.
		if (mPlayerParams != null) {
			mPlayerParams.setRecordList(recordList);
			mTransformPointHelper.setStateList(getPlayStateList(mWork));
		}
	}

	public void setApplyViewAngle(boolean applyViewAngle) {
		// Passing false makes setViewAngle return immediately, leaving the view where the user or
		// other code put it.
		mApplyViewAngle = applyViewAngle;
	}

	@Deprecated
	public Insta360PanoRenderer getRenderer() {
		return mRenderer;
	}

}
