/*
 * Player view that shows the work on a DoubleScreen, forwards single taps to an optional listener
 * and exposes the gesture controller's trace matrix to callers. The base controller's gesture
 * listener is replaced so only single taps are consumed. The initial strategy is a
 * FishEye2LittleStartStrategy with a fixed field of view and camera distance, and the screen
 * orientation follows the device sensor.
 */
package com.melsatra.insta360one2.view.player;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.melsatra.insta360.frameworks.ui.player.IPlayerView;
import com.melsatra.insta360.sdk.render.controller.GestureController;
import com.melsatra.insta360.sdk.render.renderer.screen.BaseScreen;
import com.melsatra.insta360.sdk.render.renderer.screen.DoubleScreen;
import com.melsatra.insta360.sdk.render.renderer.strategy.IRenderEffectStrategy;

import org.rajawali3d.math.Matrix4;

public class PlayerPlayerView extends BasePlayerView {

    private IPlayerPlayerViewListener mPlayerPlayerViewListener;

    public PlayerPlayerView(Context context) {
        super(context);
    }

    public PlayerPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PlayerPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(value = Build.VERSION_CODES.LOLLIPOP)
    public PlayerPlayerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected GestureController createGestureController() {
        GestureController controller = super.createGestureController();
        // Replaces the listener set by the base controller; only onSingleTapUp returns true, while
        // the other callbacks return false or do nothing.
        controller.setOnGestureListener(new GestureDetector.OnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return false;
            }

            @Override
            public void onShowPress(MotionEvent e) {

            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (mPlayerPlayerViewListener != null) {
                    // The tap is forwarded only when a listener is set, but it is reported as
                    // handled either way.
                    mPlayerPlayerViewListener.onTapUp();
                }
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
        return controller;
    }

    @Override
    protected BaseScreen getRenderScreen(String url) {
        return new DoubleScreen(true);
    }

    public Matrix4 getGestureMatrix() {
        // Returns null whenever the base class has no gesture controller, so callers must check
        // the result before use.
        if (mGestureController != null) {
            return mGestureController.getTraceMatrix();
        }
        return null;
    }

    public void setPlayerPlayerViewListener(IPlayerPlayerViewListener playerPlayerViewListener) {
        mPlayerPlayerViewListener = playerPlayerViewListener;
    }

    @Override
    public IRenderEffectStrategy getRenderInitEffectStrategy() {
        // Anonymous strategy whose overrides ignore stereoType and give the same numbers for every
        // stereo type; current and minimum values are equal, so both field of view and camera
        // distance start at their minimum. The float literal 68.62f widens to about
        // 68.62000274658203 as a double.
        return new IPlayerView.FishEye2LittleStartStrategy() {

            @Override
            public double getFov(int stereoType) {
                return 68.62f;
            }

            @Override
            public double getMinFov(int stereoType) {
                return 68.62f;
            }

            @Override
            public double getCameraDistance(int stereoType) {
                return 790f;
            }

            @Override
            public double getMinCameraDistance(int stereoType) {
                return 790f;
            }

        };
    }

    @Override
    protected int getSupportScreenOrientation() {
        // SCREEN_ORIENTATION_SENSOR lets the screen rotate with the device's orientation sensor.
        return ActivityInfo.SCREEN_ORIENTATION_SENSOR;
    }

    /**
     * Callback for single taps on the player, registered through setPlayerPlayerViewListener.
     */
    public interface IPlayerPlayerViewListener {

        void onTapUp();

    }

}
