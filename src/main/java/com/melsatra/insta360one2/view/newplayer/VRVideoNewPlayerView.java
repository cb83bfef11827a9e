/*
 * VR player view that turns on VR mode at init and always renders a DoubleScreen with a
 * FishEyeStrategy, whatever screen type is requested. Single taps detected by its gesture
 * controller go to the listener, since the controller handles the touch events itself.
 */
package com.melsatra.insta360one2.view.newplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.melsatra.insta360.sdk.render.controller.GestureController;
import com.melsatra.insta360.sdk.render.renderer.screen.BaseScreen;
import com.melsatra.insta360.sdk.render.renderer.screen.DoubleScreen;
import com.melsatra.insta360.sdk.render.renderer.strategy.FishEyeStrategy;
import com.melsatra.insta360.sdk.render.renderer.strategy.IRenderEffectStrategy;

public class VRVideoNewPlayerView extends BaseNewPlayerView {

	public VRVideoNewPlayerView(Context context) {
		this(context, null);
	}

	public VRVideoNewPlayerView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public VRVideoNewPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public void setVRVideoNewPlayerViewListener(VRVideoNewPlayerViewListener listener) {
		mListener = listener;
	}

	public interface VRVideoNewPlayerViewListener {

		void onTapUp();

	}

	private VRVideoNewPlayerViewListener mListener;

	@Override
	protected void initView(Context context) {
		super.initView(context);
		// Set right after the base init so the flag is already true when later setup reads it.
		mIsVREnabled = true;
	}

	@Override
	public void onDestroy() {
		// mActivityOrientation is set to -2 before the base teardown runs.
		mActivityOrientation = -2;
		super.onDestroy();
	}

	@Override
	protected BaseScreen getRenderScreen(String screenType) {
		// screenType is ignored; each call builds a new DoubleScreen.
		return new DoubleScreen(true);
	}

	@Override
	protected IRenderEffectStrategy getRenderInitEffectStrategy() {
		return new FishEyeStrategy();
	}

	@Override
	protected GestureController createGestureController() {
		GestureController controller = super.createGestureController();
		controller.setOnGestureListener(new GestureDetector.OnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return false;
			}

			@Override
			public void onShowPress(MotionEvent e) {

			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) { // 在GestureController控制touchEvent时。通过onSingleTapUp实现点击事件
				if (mListener != null) {
					mListener.onTapUp();
				}
				// Returning true reports the tap as handled, even when no listener is set.
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				return false;
			}

			@Override
			public void onLongPress(MotionEvent e) {

			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				return false;
			}
		});
		// Zoom is disabled, and this class offers no method to turn it back on.
		controller.setZoomEnabled(false);
		return controller;
	}


}
