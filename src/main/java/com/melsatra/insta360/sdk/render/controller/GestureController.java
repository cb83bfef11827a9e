/*
 * Turns touch input into changes of a panorama view: one-finger drags and flings turn the holders'
 * orientation, two-finger pinches change the camera's field of view and Z distance, and two-finger
 * twists turn the holders about Z. Each event from onUpdate is first offered to registered
 * ITouchArea objects, searched from the end of the list; unclaimed events go to an Android
 * GestureDetector whose callbacks are implemented below. The mode field carries state between
 * callbacks: onDown sets DRAG, a second pointer sets DOUBLE_TOUCH, and the first two-finger scroll
 * picks ZOOM or ROTATION. A fling starts a QuaternaionAnimator for inertia, and lifting one of two
 * fingers starts a ReboundAnimator when zoom went out of range. setRenderer must be called before
 * touches arrive, since hit-testing and zoom bounds read from the renderer without a null check.
 */
package com.melsatra.insta360.sdk.render.controller;

import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Looper;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.animation.DecelerateInterpolator;

import com.melsatra.extradata.Euler;
import com.melsatra.insta360.arutils.utils.Insta360Log;
import com.melsatra.insta360.sdk.render.renderer.Insta360PanoRenderer;
import com.melsatra.insta360.sdk.render.renderer.model.sticker.ITouchArea;
import com.melsatra.insta360.sdk.render.renderer.strategy.IRenderEffectStrategy;
import com.melsatra.insta360.sdk.render.util.QuaternionUtils;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Stack;
import java.util.concurrent.CopyOnWriteArrayList;

import org.rajawali3d.ATransformable3D;
import org.rajawali3d.cameras.Camera;
import org.rajawali3d.math.Matrix4;
import org.rajawali3d.math.Quaternion;
import org.rajawali3d.math.vector.Vector3;
import org.rajawali3d.sort.InsertionSorter;

/**
 * <p/>
 * 全景／小行星２种视图中，对屏幕的手势控制器。
 * <p/>
 * </p>
 * <p/>
 * 支持的手势功能：单指移动表示姿态球的旋转。双指张开和缩小分别表示放大和缩小。双指旋转表示 z 轴的旋转。
 * <p/>
 * 3个基本操作：
 * <p>
 * {@link #rotate(Vector3.Axis, double)} 表示跟踪模式下跟随手势旋转姿态球
 * <p>
 * {@link #zoom(MotionEvent)} 表示跟随手势缩放
 * <p>
 * {@link #rotation(MotionEvent)} 表示跟随手势z轴旋转姿态球
 * </p>
 * 2个工具函数：
 * <p>
 * {@link #caculateSlope(MotionEvent)} 表示双指的斜率
 * <p>
 * {@link #spacing(MotionEvent)} 表示双指之间的距离
 * <p>
 */

public class GestureController extends PanoramaController implements GestureDetector.OnGestureListener {

    private static final String TAG = "GestureController";


    /**
     * {@link Insta360PanoRenderer} 对象的引用，用于获取渲染模型和缩放、角度的边界。
     */
    private Insta360PanoRenderer mRenderer = null;


    /**
     * a reference to an mCamera in the scene.
     */
    public Camera mCamera;
    /**
     * The listener to use for callbacks.
     */
    private GestureDetector.OnGestureListener mGestureListener;

    /**
     * Inertia animation started by a fling.
     */
    private QuaternaionAnimator quaternaionAnimator;

    /**
     * Detector that turns touch events into gesture callbacks.
     */
    private GestureDetector mGestureDetector;
    /**
     * Counts getScaleFactor calls while a pinch is past a bound. Each call adds 1, and the count
     * divided by CONSTANT_ZOOM_COUNTER is subtracted from the overshoot step, so pushing further
     * out of range moves the view less and less. It goes back to 1 when one of two fingers lifts.
     */
    private double mZoomCounter = 1;

    /**
     * When false, checkZoomBound leaves an out-of-range field of view or camera distance in place
     * instead of animating it back.
     */
    private boolean mNeedRebound = true;
    /**
     * Only one rebound runs at a time, because checkZoomBound stops the previous one before it
     * creates a new one.
     */
    private ReboundAnimator mReboundAnimator;

    // 单指拖动的灵敏度系数
    public static double TOUCH_SCALE_FACTOR = 0.5f;


    /**
     * 编辑状态下不处理双指缩放和旋转
     */
    private boolean mEditStatus = false;

    /**
     * 是否启动水平方向的手势操作
     */
    private boolean mHorizontalEnabled = true;

    /**
     * 是否启动垂直方向的手势操作
     */
    private boolean mVerticalEnabled = true;


    /**
     * 是否为跟踪模式
     */
    private boolean mTraceMode = false;
    /**
     * Per-axis switches read only by rotate, so they matter only in trace mode; a disabled axis
     * makes rotate skip the holders but still fire onChange. mTraceZEnabled also lets onScroll
     * choose ROTATION instead of ZOOM for a two-finger gesture.
     */
    private boolean mTraceXEnabled = true;
    private boolean mTraceYEnabled = true;
    private boolean mTraceZEnabled = true;

    /**
     * 是否启动缩放操作
     */
    private boolean mZoomEnabled = true;

    /**
     * 当前的手势模式
     */
    private static final int ZOOM = 2;
    /**
     * Values of mode. DRAG, CLICK and LONGCLICK come from the detector callbacks, DOUBLE_TOUCH
     * from a second pointer going down, ZOOM and ROTATION from the first two-finger onScroll, and
     * NONE from a fling or a lifted pointer. onScroll acts only in DOUBLE_TOUCH, ZOOM, ROTATION
     * and DRAG.
     */
    private static final int DRAG = 1;
    private static final int NONE = 0;
    private static final int DOUBLE_TOUCH = 6;
    private static final int ROTATION = 5;
    private static final int CLICK = 3;
    private static final int LONGCLICK = 4;
    /**
     * A zoom or rotation chosen once stays in force until onTouchDoubleUp sets NONE or the next
     * onDown sets DRAG.
     */
    private int mode = NONE;
    /**
     * Fraction of a range used as the base overshoot step in getScaleFactor: with a field-of-view
     * range of 60, the base step is 18 before the decaying multiplier is applied.
     */
    private static final double ZOOM_FACTOR = 0.3f;

    /*** 惯性滑动的距离与时长参数 **/
    public static int SPEED_DISTANT_FACTOR = 340;
    /**
     * Fling timing for QuaternaionAnimator: the duration in ms is half of (MIN_DURATION_X or
     * MIN_DURATION_Y plus speed times SPEED_DURATION_FACTOR), and the travel in pixels is speed
     * times SPEED_DISTANT_FACTOR. These fields are static and public, so a change affects every
     * instance.
     */
    public static int SPEED_DURATION_FACTOR = 300;
    public static int MIN_DURATION_X = 325;
    public static int MIN_DURATION_Y = 100;

    /*** 越界缩放时的衰减计数参数 **/
    private static final int CONSTANT_ZOOM_COUNTER = 500;

    /**
     * Slope of the line through the two pointers at the previous step. It is set when the second
     * pointer goes down and after each rotation step, and it is the baseline for measuring the
     * twist.
     */
    private double mPrevSlope;
    private static final int DOUBLE_POINT_DISTANCE = 10;

    /**
     * The touch area that claimed the current gesture on ACTION_DOWN. Later move, up and pointer
     * events go to it first, and it is cleared when it reports that it handled an up or a
     * pointer-up.
     */
    protected ITouchArea mTouchAreaBinding;
    /**
     * Searched from the last index back during hit-testing, so after sortTouchAreas the area with
     * the highest z-index is tried first.
     */
    protected List<ITouchArea> mTouchAreas = Collections.synchronizedList(new CopyOnWriteArrayList<ITouchArea>());
    /**
     * Rebound length in milliseconds.
     */
    private static final int CONSTANT_REBOUND_ANIMATION_DURATION = 250;
    /**
     * Orders mTouchAreas by z-index when sortTouchAreas is called.
     */
    protected IndexSorter mIndexSorter = new IndexSorter();
    /**
     * Pointer spacing in pixels at the previous zoom step. It is set when the second pointer goes
     * down and after each zoom, so each step scales by the change since the last event rather than
     * since the gesture began. The initial 1.0 keeps the ratio finite if a scroll arrives before
     * any pointer-down.
     */
    private double mPrevDist = 1.0;

    private OnTraceChangeListener mTraceChangeListener;
    /**
     * Receives onChange after each orientation or camera change, onZoomEnd after every zoom step
     * and when a rebound ends, onFlingEnd when a fling reaches its end, and onActionUp on an up or
     * cancel that no touch area held.
     */
    OnGestureChangeListener mGestureChangeListener;

    /**
     * Fixed factors for getScaleFactor when a pinch goes past a bound. 0.95 gives a positive step
     * (wider field, farther camera) and 1.115 gives a negative one; their distances from 1, 0.05
     * and 0.115, set how large the step is before the counter wears it down.
     */
    private static final float CONSTANT_ZOOM_OUT = 0.95f;
    private static final float CONSTANT_ZOOM_IN = 1.115f;


    /**
     * 构造函数
     *
     * @param ctx    当前手势控制所在的上下文
     * @param camera 手势控制器使用的相机
     */

    public GestureController(Context ctx, Camera camera) {
        this.mCamera = camera;
        // The detector calls back into this object's OnGestureListener methods; the optional
        // mGestureListener is chained from those methods.
        mGestureDetector = new GestureDetector(ctx, this);
        mFlags = 1;
    }

    public void setOnTraceChangeListener(OnTraceChangeListener traceChangeListener) {
        this.mTraceChangeListener = traceChangeListener;
    }

    /**
     * Ascending z-index order puts the highest z-index at the end, which is where hit-testing
     * starts. Call this after registering areas or changing their z-index, because
     * registerTouchArea appends without sorting.
     */
    public void sortTouchAreas() {
        // 按 z-index 排序触摸区域
        mIndexSorter.sort(mTouchAreas);
    }

    public void setRenderer(Insta360PanoRenderer renderer) {
        this.mRenderer = renderer;
    }

    public void setNeedRebound(boolean needRebound) {
        this.mNeedRebound = needRebound;
    }

    @Override
    public void destroy() {
        // No further touch events may reach the controller after this, since they go to the
        // detector and renderer fields that are set to null here.
        super.destroy();
        mCamera = null;
        mGestureListener = null;
        quaternaionAnimator = null;
        mGestureDetector = null;
        mReboundAnimator = null;
        mRenderer = null;
    }


    /**
     * Gesture change event listener.
     */
    public interface OnGestureChangeListener {
        /**
         * Gesture change call back function.
         */
        void onChange();

        /**
         * Called when a fling animation's value reaches 1.
         */
        void onFlingEnd();

        /**
         * Called after every zoom step and again when a rebound finishes, so it can fire many
         * times during one pinch.
         */
        void onZoomEnd();

        /**
         * Called on an up or cancel that no touch area held, after the detector has seen the
         * event.
         */
        void onActionUp();
    }

    /**
     * Trace listener for callbacks.
     */
    public interface OnTraceChangeListener {

        /**
         * Trace change call back function
         * 跟踪模式中被触发的监听
         * @param axis   指定跟踪的方向轴
         * @param degree 跟踪的偏移量
         */
        void onChange(Vector3.Axis axis, double degree);
    }


    /**
     * Sets the {@link OnGestureChangeListener} to use for callbacks.
     *
     * @param listener The {@link OnGestureChangeListener} to use for callbacks.
     */
    public void setOnGestureChangeListener(OnGestureChangeListener listener) {
        this.mGestureChangeListener = listener;
    }

    /**
     * Sets the {@link GestureDetector.OnGestureListener} to use for callbacks.
     *
     * @param listener The {@link GestureDetector.OnGestureListener} to use for callbacks.
     */
    public void setOnGestureListener(GestureDetector.OnGestureListener listener) {
        // Events are forwarded to this listener only while mEnabled is set, and its return values
        // become those of onDown, onSingleTapUp, onScroll and onFling.
        this.mGestureListener = listener;
    }


    /**
     * Sets the trace mode.
     *
     * @param enable The enabling trace mode flag.
     */
    public void setTraceMode(boolean enable) {
        // In trace mode, drags become per-axis rotate calls and flings start no inertia. Because
        // of the lock set below, a later setZoomEnabled(true) is needed to zoom in trace mode, and
        // calling this method again overwrites that setting.
        this.mTraceMode = enable;
        //跟踪模式下缩放锁定
        mZoomEnabled = !enable;
    }

    /**
     * Get the preview trace mode sign.
     *
     * @return The preview trace mode sign.
     */
    public boolean getTraceMode() {
        return mTraceMode;
    }

    /**
     * Read only by rotate, so these switches only take effect in trace mode.
     */
    public void setTraceXEnabled(boolean enable) {
        this.mTraceXEnabled = enable;
    }

    public void setTraceYEnabled(boolean enable) {
        this.mTraceYEnabled = enable;
    }

    public void setTraceZEnabled(boolean enable) {
        this.mTraceZEnabled = enable;
    }

    /**
     * Sets the new camera in the scene.
     *
     * @param camera a {@link Camera} object that describes rendering parameters of the scene.
     */
    public void setCamera(Camera camera) {
        this.mCamera = camera;
    }

    @Override
    public void onUpdate(int type, Object[] params) {
        // Both branches need updateEnabled(type), and params[0] must be a MotionEvent. With the
        // controller enabled and holders present, the event goes through onTouch and the touch
        // areas; otherwise it skips the areas and goes straight to the detector, whose callbacks
        // only do their work while mEnabled is set.
        if (mEnabled && getHolders() != null && updateEnabled(type)) {
            MotionEvent event = (MotionEvent) params[0];
            onTouch(event);
        } else if (updateEnabled(type)) {
            mGestureDetector.onTouchEvent((MotionEvent) params[0]);
        }
    }

    /**
     * Listens to all touches detected on the {@link Insta360PanoRenderer} in which
     * our IRenderParaModel is drawn.
     */
    private void onTouch(MotionEvent event) {
        // ACTION_MASK strips the pointer index, so POINTER_DOWN and POINTER_UP match for any
        // finger. DOWN, MOVE, UP, CANCEL and every other action go to onHandleTouch, which
        // compares the unmasked action.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_MOVE://双指移动 or 单指移动
                onHandleTouch(event);
                break;
            case MotionEvent.ACTION_DOWN:
                onHandleTouch(event);
                break;
            case MotionEvent.ACTION_POINTER_DOWN://第二个手指按下
                onHandleMultiTouch(event);
                break;
            case MotionEvent.ACTION_POINTER_UP://双指中的一个抬起
                onTouchDoubleUp(event);
                break;
            default:
                onHandleTouch(event);
        }
    }

    /**
     * Runs when one of two fingers lifts. A bound touch area gets the event first; if it does not
     * take it, the overshoot counter resets and any needed rebound starts. mode becomes NONE in
     * either case, so moves of the remaining finger are ignored until the next onDown.
     */
    private void onTouchDoubleUp(MotionEvent event) {
        boolean touched = false;

        if (mTouchAreaBinding != null && mTouchAreaBinding.onAreaMultiTouched(event)) {
            mTouchAreaBinding = null;
            touched = true;
        }

        if (!touched) {
            // The next out-of-range pinch then starts again from the largest overshoot step.
            mZoomCounter = 1;
            checkZoomBound();
        }

        this.mode = NONE;
    }

    private void onHandleMultiTouch(MotionEvent event) {
        // Only the second finger starts a two-finger gesture. A third pointer is logged and
        // ignored, and mode is left unchanged.
        if (event.getPointerCount() != 2) {
            Log.e("xym", "multitouch unhandle!!");
            return;
        }

        // Set even when a bound touch area takes the event, so onScroll still decides between zoom
        // and rotation unless the area keeps consuming the moves.
        mode = DOUBLE_TOUCH;
        boolean touched = false;
        if (mTouchAreaBinding != null) {
            if (mTouchAreaBinding.onAreaMultiTouched(event)) {
                touched = true;
            }
        }

        if (!touched) {
            //计算两个手指间的间距和斜率
            mPrevDist = spacing(event);
            // Baseline for the first zoom or rotation step; it is skipped when a touch area
            // consumed the pointer-down.
            mPrevSlope = caculateSlope(event);
        }

    }

    private void onHandleTouch(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        // Viewport as x, y, width, height from the renderer's default size. screenPointTo3D must
        // return exactly two points for any area to be hit-tested, and the second point is passed
        // to contains.
        int[] interfaceGLView = {0, 0, mRenderer.getDefaultViewportWidth(), mRenderer.getDefaultViewportHeight()};

        Stack<Vector3> stack = mRenderer.getRenderModel().screenPointTo3D(x, y, interfaceGLView);

        boolean touched = false;
        // getAction is compared unmasked here, so only single-pointer action codes match.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            List<ITouchArea> touchAreas = mTouchAreas;
            if (stack != null && (stack.size() == 2 && touchAreas != null)) {
                // The search walks from the end, so the area sorted last is tried first. The first
                // hit whose onAreaTouched returns 1 or 2 is bound and ends the search; any other
                // return value lets the search continue.
                for (int i = touchAreas.size() - 1; i >= 0; i--) {
                    ITouchArea lTouchArea = touchAreas.get(i);
                    if (lTouchArea.contains(interfaceGLView, x, y, (stack.size() == 2 ? stack.get(1) : null))) {
                        int eventType = lTouchArea.onAreaTouched(event, mRenderer.getRenderModel(), interfaceGLView);
                        //1：事件由控件处理
                        if (eventType == 1) {
                            mTouchAreaBinding = lTouchArea;
                            return;
                        } else if (eventType == 2) {
                            //2：控件处理后，事件继续向下分发给全景手势
                            mTouchAreaBinding = lTouchArea;
                            // Result 2 also hands the down to the detector, so a drag of the
                            // panorama can start under the area.
                            mGestureDetector.onTouchEvent(event);
                            return;
                        }
                    }
                }
            }
            // Reached only when no area claimed the down: every area is deselected before the
            // detector sees the event.
            for (int i = touchAreas.size() - 1; i >= 0; i--) {
                ITouchArea lTouchArea = touchAreas.get(i);

                Log.i("aaaaaaa", "setUnselected");
                lTouchArea.setUnselected();
            }

            mGestureDetector.onTouchEvent(event);
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // Two-pointer moves go to the area's multi-touch handler and single-pointer moves go
            // to onAreaTouched, where only result 1 consumes the move. Anything not consumed falls
            // through to the detector.
            if (mTouchAreaBinding != null) {
                if (event.getPointerCount() == 2) {
                    if (mTouchAreaBinding.onAreaMultiTouched(event)) {
                        touched = true;
                    }
                } else if (mTouchAreaBinding.onAreaTouched(event, mRenderer.getRenderModel(), interfaceGLView) == 1) {
                    touched = true;
                }
            }

            if (!touched) {
                mGestureDetector.onTouchEvent(event);
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            if (mTouchAreaBinding != null) {
                // A bound area sees the up or cancel first. Result 1 ends the gesture without the
                // detector seeing the up, so no fling or tap follows. Result 2 also passes the
                // event on. Other results keep the binding and pass nothing on.
                int eventType = mTouchAreaBinding.onAreaTouched(event, mRenderer.getRenderModel(), interfaceGLView);
                if (eventType == 1) {
                    //这里要置空
                    mTouchAreaBinding = null;
                } else if (eventType == 2) {
                    //控件处理后，事件还要继续传给全景手势处理
                    mTouchAreaBinding = null;
                    mGestureDetector.onTouchEvent(event);
                }
            } else {
                mGestureDetector.onTouchEvent(event);

                // onActionUp fires only on this path, never when a touch area held the gesture.
                if (mGestureChangeListener != null) {
                    mGestureChangeListener.onActionUp();
                }
            }

        }
    }

    public void registerTouchArea(ITouchArea iTouchArea) {
        // Appends without sorting; sortTouchAreas restores z-index order.
        this.mTouchAreas.add(iTouchArea);
    }

    public boolean unregisterTouchArea(ITouchArea iTouchArea) {
        // Returns whether the area was registered.
        return mTouchAreas.remove(iTouchArea);
    }

    /**
     * 用于计算两个手指之间的斜率。
     */
    public static float caculateSlope(MotionEvent event) {
        // Computes dy/dx from pointer 0 to pointer 1 and needs at least two pointers. Fingers on a
        // vertical line give an infinite slope under float division; for example, (0,0) and (0,5)
        // give +Infinity, which atan later maps to 90 degrees.
        float pRadianX = event.getX(0);
        float pRadianY = event.getY(0);
        float x = event.getX(1);
        float y = event.getY(1);
        float slope = (y - pRadianY) / (x - pRadianX);
        return slope;
    }

    /**
     * Notified when a tap occurs with the down {@link MotionEvent}
     * that triggered it. This will be triggered immediately for
     * every down event. All other events should be preceded by this.
     *
     * @param e The down motion event.
     */
    public boolean onDown(MotionEvent e) {
        if (mEnabled) {
            Insta360Log.i(TAG, "onDown");

            // Every touch-down starts a drag and stops any fling inertia still running, so the
            // view halts where it is.
            mode = DRAG;

            if (quaternaionAnimator != null) {
                quaternaionAnimator.stop();
                quaternaionAnimator = null;
            }

        }
        if (mEnabled && mGestureListener != null)
            return mGestureListener.onDown(e);
        return false;
    }

    /**
     * The user has performed a down {@link MotionEvent} and not performed
     * a move or up yet. This event is commonly used to provide visual
     * feedback to the user to let them know that their action has been
     * recognized i.e. highlight an element.
     *
     * @param e The down motion event
     */
    public void onShowPress(MotionEvent e) {
        if (mEnabled) {
            Insta360Log.i(TAG, "onShowPress");
        }
        if (mEnabled && mGestureListener != null)
            mGestureListener.onShowPress(e);
    }

    /**
     * Notified when a tap occurs with the up {@link MotionEvent}
     * that triggered it.
     *
     * @param e The up motion event that completed the first tap
     * @return true if the event is consumed, else false
     */
    public boolean onSingleTapUp(MotionEvent e) {
        if (mEnabled) {
            Insta360Log.i(TAG, "onSingleTapUp");

            // With CLICK set, onScroll does nothing until the next onDown.
            mode = CLICK;
        }

        if (mEnabled && mGestureListener != null) {
            return mGestureListener.onSingleTapUp(e);
        }

        return false;
    }

    /**
     * 跟踪模式下跟随手势旋转姿态球
     *
     * @param axis
     * @param angle
     */
    public void rotate(Vector3.Axis axis, double angle) {

        //只在跟踪模式下响应改变函数
        if (mHolders == null || !mTraceMode) {
            return;
        }

        //根据轴会有选择开关
        if (axis == Vector3.Axis.X && mTraceXEnabled) {

            // Each enabled axis applies the angle, which the callers here give in degrees, to
            // every holder relative to its current orientation. A disabled axis changes nothing.
            for (ATransformable3D atransformable3D : mHolders) {
                atransformable3D.rotate(axis, angle);
            }
        } else if (axis == Vector3.Axis.Y && mTraceYEnabled) {
            for (ATransformable3D atransformable3D : mHolders) {
                atransformable3D.rotate(axis, angle);
            }
        } else if (axis == Vector3.Axis.Z && mTraceZEnabled) {
            for (ATransformable3D atransformable3D : mHolders) {
                atransformable3D.rotate(axis, angle);
            }
        }

        // onChange fires even when an axis switch blocked the rotation.
        if (mGestureChangeListener != null) {
            mGestureChangeListener.onChange();
        }
    }

    public Matrix4 getTraceMatrix() {
        double[] eulers = getTraceMatrixValues();
        // Feeds the three degree values from getTraceMatrixValues to fromEuler as yaw, pitch and
        // roll. With no holder, all three are zero.
        return new Quaternion().fromEuler(eulers[0], eulers[1], eulers[2]).toRotationMatrix();
    }

    /**
     * 计算并返回当前姿态信息
     *
     * @return
     */
    public double[] getTraceMatrixValues() {

        // Reads the first holder's orientation while holding this object's lock.
        synchronized (this) {
            Quaternion currentQuaternion;
            currentQuaternion = getHolderQuaternion();
            if (currentQuaternion != null) {
                Quaternion q1 = currentQuaternion.clone();
                // quaternion2euler returns radians; this code treats index 2 as yaw, 0 as pitch
                // and 1 as roll. The result is negated degrees in the order yaw, roll, pitch, so a
                // yaw of 30 degrees comes back as -30 in slot 0.
                double[] eulers = QuaternionUtils.quaternion2euler(q1);

                double yaw = Math.toDegrees(eulers[2]);
                double pitch = Math.toDegrees(eulers[0]);
                double roll = Math.toDegrees(eulers[1]);

                Log.i("eulers", "getRoll:" + roll);
                Log.i("eulers", "getPitch:" + pitch);
                Log.i("eulers", "getYaw:" + yaw);
                return new double[]{-yaw, -roll, -pitch};
            }

            // Zero angles when no holder is set.
            return new double[]{0.0f, 0.0f, 0.0f};
        }

    }

    public double[] getOrientationValues() {
        synchronized (this) {
            Quaternion currentQuaternion = getHolderQuaternion();
            if (currentQuaternion != null) {
                // Raw first-holder orientation as w, x, y, z, with the identity values when no
                // holder exists.
                return new double[]{currentQuaternion.w, currentQuaternion.x, currentQuaternion.y, currentQuaternion.z};
            }
            return new double[]{1.0f, 0.0f, 0.0f, 0.0f};
        }
    }


    /**
     * 获取欧拉角对应的矩阵
     *
     * @param euler 欧拉角
     * @return Matrix4：矩阵
     */
    public static Matrix4 getMatrixFromEuler(Euler euler) {

        if (euler == null) {
            return new Matrix4();
        }
        // Passes getValues straight to fromEuler as yaw, pitch and roll, unlike
        // getQuaternionFromEuler, which negates and reorders them.
        double[] eulers = euler.getValues();
        Quaternion quaternion = new Quaternion().fromEuler(eulers[0], eulers[1], eulers[2]);
        return quaternion.toRotationMatrix();
    }

    /**
     * @param euler
     * @return Quaternion
     */
    public static Quaternion getQuaternionFromEuler(Euler euler) {

        if (euler == null) {
            return new Quaternion();
        }

        // The euler's stored source quaternion is kept when its angles, converted the way
        // getTraceMatrixValues does, equal the euler values negated, within 1e-6 degrees. For
        // example, a source yaw of 30 matches eulers[0] = -30.
        double[] eulers = euler.getValues();
        // getSrcValues must hold at least four values, read as w, x, y, z by the Quaternion
        // constructor.
        double[] quatArray = euler.getSrcValues();

        //原始四元数的values值
        Quaternion srcQuaternion = new Quaternion(quatArray[0], quatArray[1], quatArray[2], quatArray[3]);
        //四元数转换成的欧拉角
        double[] eulers1 = QuaternionUtils.quaternion2euler(srcQuaternion.clone());

        if (doubleEqual(Math.toDegrees(eulers1[2]), -eulers[0])
                && doubleEqual(Math.toDegrees(eulers1[0]), -eulers[2])
                && doubleEqual(Math.toDegrees(eulers1[1]), -eulers[1])) {

            Log.i(TAG, "getQuaternionFromEuler src Quaternion as same as eulers !!");
            return srcQuaternion;
        }

        Log.i(TAG, "getQuaternionFromEuler src Quaternion no as same as eulers !!");
        // Arguments follow the slot order that onScroll feeds angleQuaternion: quaternion2euler's
        // index 2, then 0, then 1. These are matched above against -eulers[0], -eulers[2] and
        // -eulers[1], converted to radians.
        return QuaternionUtils.angleQuaternion(Math.toRadians(-eulers[0]), Math.toRadians(-eulers[2]), Math.toRadians(-eulers[1]));
    }

    private static boolean doubleEqual(double d1, double d2) {
        // Absolute tolerance, applied here to degree values.
        if (Math.abs(d1 - d2) < 1e-6) {
            return true;
        }
        return false;
    }

    public void setEditStatus(boolean editStatus) {
        // While true, a two-finger scroll still in DOUBLE_TOUCH neither zooms nor rotates; a
        // gesture already in ZOOM or ROTATION carries on.
        this.mEditStatus = editStatus;
    }

    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

        // The detector reports distanceX and distanceY as last position minus current position, so
        // a finger moving right gives a negative distanceX.
        if (mEnabled && mRenderer != null) {
            Insta360Log.i(TAG, "onScroll");

            // The first two-finger scroll compares spacing and angle with their values when the
            // second pointer went down, and fixes the gesture as ZOOM or ROTATION.
            if (mode == DOUBLE_TOUCH && !mEditStatus) {
                double pRadianDist = spacing(e2);
                double ratio = pRadianDist / mPrevDist;

                double curSlope = caculateSlope(e2);
                // This is a quotient of angles, not a difference. A horizontal baseline (previous
                // angle 0) has no angle to divide by, so there the turn in radians stands for the
                // relative change, as a sideways move over the spacing does.
                double slogRatio = mPrevSlope == 0 ? 1 + Math.atan(curSlope) : (Math.toDegrees(Math.atan(curSlope))) / (Math.toDegrees(Math.atan(mPrevSlope)));

                // Zoom wins unless zoom is disabled, or unless trace mode with Z tracing is on and
                // the angle changed relatively more than the spacing. For example, spacing going
                // from 200 to 220 gives 1.1 and an angle going from 20 to 21 degrees gives 1.05;
                // since 0.1 > 0.05, it zooms.
                if (mZoomEnabled && (!mTraceMode || !mTraceZEnabled || Math.abs(ratio - 1) > Math.abs(slogRatio - 1))) {
                    mode = ZOOM;
                    zoom(e2);
                } else {
                    mode = ROTATION;
                    rotation(e2);
                }
            } else if (mode == ZOOM) {
                zoom(e2);
            } else if (mode == ROTATION) {
                rotation(e2);
            } else if (mode == DRAG) {
                // With no holder there is nothing to turn, so it returns false without calling the
                // chained listener.
                if (getHolderQuaternion() == null) {
                    return false;
                }
                if (mTraceMode) {
                    // In trace mode one rotate call goes to the dominant axis: horizontal moves
                    // turn about Y and vertical moves about X, and the trace listener gets the
                    // same angle. For example, distanceX 10 gives 10 × 0.00122718 × 3 ≈ 0.0368
                    // rad, so rotate(Y, -2.109375 degrees).
                    double xOffset = distanceX * getTouchScaleFactor() * 3;
                    double yOffset = distanceY * getTouchScaleFactor() * 3;

                    if (Math.abs(xOffset) > Math.abs(yOffset)) {
                        rotate(Vector3.Axis.Y, -Math.toDegrees(xOffset));
                        if (mTraceChangeListener != null) {
                            mTraceChangeListener.onChange(Vector3.Axis.Y, -Math.toDegrees(xOffset));
                        }
                    } else {
                        rotate(Vector3.Axis.X, -Math.toDegrees(yOffset));

                        if (mTraceChangeListener != null) {
                            mTraceChangeListener.onChange(Vector3.Axis.X, -Math.toDegrees(yOffset));
                        }
                    }
                } else {
                    // Outside trace mode the orientation is rebuilt from absolute angles: index 2
                    // is taken as X, 0 as Y and 1 as Z. Z is kept while X and Y follow the finger.
                    double[] eulers = QuaternionUtils.quaternion2euler(getHolderQuaternion());
                    double originalX = eulers[2];
                    double originalY = eulers[0];
                    double originalZ = eulers[1];

                    // Negated so a finger moving right raises the Y angle. This also changes the
                    // values forwarded to mGestureListener below.
                    distanceX *= -1;
                    distanceY *= -1;

                    // A locked direction contributes zero, and the chained listener also receives
                    // zero for it.
                    if (!mHorizontalEnabled) {
                        distanceX = 0;
                    }

                    if (!mVerticalEnabled) {
                        distanceY = 0;
                    }
                    Log.i("ttttttttt", "11X:" + Math.toDegrees(originalX) + " y:" + Math.toDegrees(originalY) + " z:" + Math.toDegrees(originalZ));

                    // calculateFinalEuler applies distanceX to the Y angle and distanceY to the X
                    // angle and clamps both; it returns null when the holder or renderer is
                    // missing.
                    double[] finalEuler = calculateFinalEuler(distanceX, distanceY, originalX, originalY);
                    if (finalEuler != null) {
                        Quaternion quaternion = QuaternionUtils.angleQuaternion(finalEuler[0], finalEuler[1], originalZ);
                        Log.i("ttttttttt", "22 X:" + Math.toDegrees(finalEuler[0]) + " y:" + Math.toDegrees(finalEuler[1]) + " z:" + Math.toDegrees(originalZ));

                        setHolderQuaternion(quaternion);
                    }
                }


            }
        }

        if (mEnabled && mGestureListener != null) {
            return mGestureListener.onScroll(e1, e2, distanceX, distanceY);
        }

        return false;
    }

    /**
     * 双指缩放：根据两指间距的变化同时调整视场角和相机距离
     */
    private void zoom(MotionEvent event) {
        // Each step scales the field of view and the camera Z by the same spacing ratio, each
        // relative to its own min–max range from the render strategy for the current screen type.
        IRenderEffectStrategy renderEffectStrategy = mRenderer.getRenderEffectStrategy();
        int screenType = mRenderer.getRenderScreen().getScreenType();

        double pRadianDist1 = spacing(event);
        // This is the ratio since the last event. Spacing going from 200 to 210 gives 1.05, so
        // getZoomScale returns -0.05 of the range; with a field-of-view range of 60, the field of
        // view drops by 3.
        double ratio = pRadianDist1 / mPrevDist;

        if (mCamera != null) {
            double minFov = renderEffectStrategy.getMinFov(screenType);
            double maxFov = renderEffectStrategy.getMaxFov(screenType);
            double betweenFov = maxFov - minFov;

            double newFov = mCamera.getFieldOfView() + getZoomScale(betweenFov, ratio);
            // Past a bound and still moving outward, the step switches to the decaying overshoot
            // step, so the view goes past the limit by smaller and smaller amounts until
            // checkZoomBound brings it back. Moving back toward the range uses the normal step.
            // When both values overshoot in one step, mZoomCounter advances by 2.
            if (newFov > maxFov && ratio < 1) {
                newFov = mCamera.getFieldOfView() + getScaleFactor(betweenFov, CONSTANT_ZOOM_OUT);
            } else if (newFov < minFov && ratio > 1) {
                newFov = mCamera.getFieldOfView() + getScaleFactor(betweenFov, CONSTANT_ZOOM_IN);
            }
            Log.i("xym", "minFov:" + minFov + " maxFov:" + maxFov + " newFov:" + newFov);
            mCamera.setFieldOfView(newFov);

            double minDistance = renderEffectStrategy.getMinCameraDistance(screenType);
            double maxDistance = renderEffectStrategy.getMaxCameraDistance(screenType);
            double betweenDistance = maxDistance - minDistance;

            // The camera Z gets the same treatment and grows as the fingers close.
            double newDistance = mCamera.getZ() + getZoomScale(betweenDistance, ratio);
            if (newDistance > maxDistance && ratio < 1) {
                newDistance = mCamera.getZ() + getScaleFactor(betweenDistance, CONSTANT_ZOOM_OUT);
            } else if (newDistance < minDistance && ratio > 1) {
                newDistance = mCamera.getZ() + getScaleFactor(betweenDistance, CONSTANT_ZOOM_IN);
            }
            mCamera.setZ(newDistance);

            Log.i("xym", "minDistance:" + minDistance + " maxDistance:" + maxDistance + " newDistance:" + newDistance);

            if (mGestureChangeListener != null) {
                mGestureChangeListener.onChange();
            }
            if (mGestureChangeListener != null) {
                mGestureChangeListener.onZoomEnd();
            }

        }
        // Updated even without a camera, so the next step measures from this event.
        mPrevDist = pRadianDist1;
    }

    /**
     * Returns range × |factor − 1|, negated when factor > 1, and 0 for a non-positive range. For
     * example, range 60 with factor 0.9 gives +6, and with factor 1.1 gives -6, so spreading the
     * fingers lowers both values.
     */
    public double getZoomScale(double betweenValue, double factor) {
        if (betweenValue <= 0) {
            return 0;
        }
        double scale = Math.abs(factor - 1);
        if (factor > 1) {
            scale = scale * -1;
        }

        Log.i("xym", "betweenValue:" + betweenValue + " srcScale:" + scale);
        return betweenValue * scale;
    }

    /**
     * Overshoot step: range × ZOOM_FACTOR × (|factor − 1| − mZoomCounter/500), floored at 0 and
     * negated for factor > 1, and each call increments mZoomCounter. For example, range 60, factor
     * 0.95 and counter 1 give 18 × 0.048 = 0.864. The step is 0 from counter 25 for 0.95 and from
     * counter 58 for 1.115.
     */
    private double getScaleFactor(double betweenValue, double factor) {

        if (betweenValue <= 0) {
            return 0;
        }
        double currentScale = betweenValue * ZOOM_FACTOR;

        double srcScale = Math.abs(factor - 1) - (mZoomCounter / CONSTANT_ZOOM_COUNTER);

        if (srcScale <= 0) {
            srcScale = 0;
        }

        mZoomCounter += 1;

        //为负代表向外放大
        if (factor > 1) {
            srcScale = srcScale * -1;
        }

        Log.i("xym", "betweenValue:" + betweenValue + " srcScale:" + srcScale);
        return currentScale * srcScale;
    }

    /**
     * 抬手时判断缩放是否超出边界，如果超出，则回弹
     */
    private void checkZoomBound() {
        // Clamps the target field of view and camera Z to the strategy ranges and animates only
        // when either value is out of range. The renderer is read before the camera null check, so
        // it must already be set.
        IRenderEffectStrategy renderEffectStrategy = mRenderer.getRenderEffectStrategy();
        int screenType = mRenderer.getRenderScreen().getScreenType();

        if (mCamera == null) {
            return;
        }

        double minFov = renderEffectStrategy.getMinFov(screenType);
        double maxFov = renderEffectStrategy.getMaxFov(screenType);
        double currentFov = mCamera.getFieldOfView();

        double dstFov;
        if (currentFov > maxFov) {
            dstFov = maxFov;
        } else if (currentFov < minFov) {
            dstFov = minFov;
        } else {
            dstFov = currentFov;
        }

        double minDistance = renderEffectStrategy.getMinCameraDistance(screenType);
        double maxDistance = renderEffectStrategy.getMaxCameraDistance(screenType);
        double currentDistance = mCamera.getZ();
        double dstDistance;
        if (currentDistance > maxDistance) {
            dstDistance = maxDistance;
        } else if (currentDistance < minDistance) {
            dstDistance = minDistance;
        } else {
            dstDistance = currentDistance;
        }

        Log.i("xym", "dstFov:" + dstFov + " dstDistance:" + dstDistance);

        // Exact comparison is enough because an in-range value is copied unchanged into its
        // target.
        if (dstFov != currentFov || dstDistance != currentDistance) {


            // A rebound that is already running is stopped first, so two animators never write the
            // camera at the same time.
            if (mNeedRebound) {
                if (mReboundAnimator != null) {
                    mReboundAnimator.stop();
                    mReboundAnimator = null;
                }
                mReboundAnimator = new ReboundAnimator(dstFov, dstDistance);
                mReboundAnimator.start();
            }
        }

    }


    /**
     * Moves the field of view and camera Z linearly from their values at construction to the
     * clamped targets, driven by a 0-to-1 ValueAnimator with a decelerating interpolator.
     */
    class ReboundAnimator implements ValueAnimator.AnimatorUpdateListener {

        private ValueAnimator mAnimator;
        /**
         * Cleared by stop, so updates that arrive afterwards change nothing.
         */
        private boolean mEnabled = true;
        double dstFov;
        double dstDistance;
        double betweenFov;
        double betweenDistance;

        double srcFov;
        double srcDistance;

        ReboundAnimator(double dstFov, double dstDistance) {

            if (mCamera == null) {
                return;
            }

            this.dstFov = dstFov;
            this.dstDistance = dstDistance;
            mAnimator = ValueAnimator.ofFloat(0, 1);
            srcFov = mCamera.getFieldOfView();

            srcDistance = mCamera.getZ();

            betweenFov = this.dstFov - srcFov;
            betweenDistance = this.dstDistance - srcDistance;
            if (betweenFov != 0) {
                mAnimator.setDuration(CONSTANT_REBOUND_ANIMATION_DURATION);
            } else {
                mAnimator.setDuration(CONSTANT_REBOUND_ANIMATION_DURATION);
            }

            mAnimator.setInterpolator(new DecelerateInterpolator());

            mAnimator.addUpdateListener(this);

        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            if (!mEnabled) {
                return;
            }
            // The value is already the decelerated fraction. 0 is skipped because it would only
            // write the start values again.
            final float t = (Float) animation.getAnimatedValue();
            if (t == 0) {
                return;
            }

            // At the end, stop disables later updates and onZoomEnd fires before the final values
            // are written, so listeners see onZoomEnd followed by one more onChange.
            if (t >= 1) {

                stop();
                if (mGestureChangeListener != null) {
                    mGestureChangeListener.onZoomEnd();
                }
            }

            // For example, srcFov 130, dstFov 120 and t 0.5 give 125.
            double newFov = srcFov + betweenFov * t;
            double newDistance = srcDistance + betweenDistance * t;

            if (mCamera != null) {
                mCamera.setFieldOfView(newFov);
                mCamera.setZ(newDistance);
                if (mGestureChangeListener != null) {
                    mGestureChangeListener.onChange();
                }
            }

            Log.i("onAnimationUpdate", "newFov:" + newFov + " newDistance:" + newDistance);
        }


        public void start() {

            // ValueAnimator needs a thread with a Looper, and updates arrive on that thread.
            mAnimator.start();


        }


        public void stop() {

            mEnabled = false;
            // The ValueAnimator is cancelled only on the main thread. From another thread this
            // just disables updates and drops the reference, so the remaining frames have no
            // effect.
            if (mAnimator != null && Looper.myLooper() == Looper.getMainLooper()) {
                try {
                    mAnimator.cancel();
                } catch (Exception e) {
                }
            }
            mAnimator = null;


        }
    }


    private void rotation(MotionEvent e) {
        // Turns the holders about Z by the change in the fingers' angle since the last step, in
        // degrees. For example, a slope going from 0 to 1 is a change from 0 to 45 degrees, so
        // rotate(Z, 45).
        double curSlope = caculateSlope(e);
        double slogRatio = Math.toDegrees(Math.atan(curSlope)) - Math.toDegrees(Math.atan(mPrevSlope));
        // Changes above 120 degrees are skipped but the baseline still moves; such a jump happens
        // when the line through the fingers crosses vertical, where atan flips from near 90 to
        // near -90. rotate does nothing outside trace mode, but the trace listener is still told.
        if (Math.abs(slogRatio) <= 120 && mHolders != null) {
            rotate(Vector3.Axis.Z, slogRatio);

            if (mTraceChangeListener != null) {
                mTraceChangeListener.onChange(Vector3.Axis.Z, slogRatio);
            }

        }
        mPrevSlope = curSlope;
    }

    /**
     * {@inheritDoc}
     */
    public void onLongPress(MotionEvent e) {
        if (mEnabled) {
            Insta360Log.i(TAG, "onLongPress");
            // With LONGCLICK set, onScroll ignores later moves of this touch.
            mode = LONGCLICK;
        }
        if (mEnabled && mGestureListener != null)
            mGestureListener.onLongPress(e);
    }


    /**
     * {@inheritDoc}
     */
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        if (mEnabled) {
            Insta360Log.i(TAG, "onFling");

            // Inertia runs only after a one-finger drag outside trace mode; mode becomes NONE
            // after any fling.
            if (mode == DRAG && !mTraceMode) {

                if (quaternaionAnimator != null) {
                    quaternaionAnimator.stop();
                    quaternaionAnimator = null;
                }

                if (!mHorizontalEnabled) {
                    velocityX = 0;
                }

                if (!mVerticalEnabled) {
                    velocityY = 0;
                }

                Insta360Log.i(TAG, "velocityX:" + velocityX + " velocityY:" + velocityY);

                // The detector gives velocity in pixels per second, and dividing by 1000 gives
                // pixels per millisecond. A direction disabled above contributes zero.
                quaternaionAnimator = new QuaternaionAnimator(velocityX / 1000, velocityY / 1000);
                quaternaionAnimator.start();


            }
            mode = NONE;
        }

        if (mEnabled && mGestureListener != null)
            return mGestureListener.onFling(e1, e2, velocityX, velocityY);

        return false;
    }


    /**
     * return the distance between the first and the second pointer.
     */
    public static double spacing(MotionEvent event) {
        // Euclidean distance between pointers 0 and 1; for example, (0,0) and (30,40) give 50. If
        // pointer 1 is missing, the exception is logged and the distance is 0.
        double x = 0;
        double y = 0;
        try {
            x = event.getX(0) - event.getX(1);
            y = event.getY(0) - event.getY(1);
        } catch (IllegalArgumentException e) {
            Log.e(TAG, e.getMessage());
        }
        return Math.sqrt(x * x + y * y);
    }

    @Override
    public void reset() {
        // Stops only the fling animation; a rebound that is running carries on.
        if (quaternaionAnimator != null) {
            quaternaionAnimator.stop();
            quaternaionAnimator = null;
        }
    }

    /**
     * Sets the horizontal sign.
     *
     * @param horizontalEnabled The Horizontal sign
     */
    public void setHorizontalEnabled(boolean horizontalEnabled) {
        this.mHorizontalEnabled = horizontalEnabled;
    }

    /**
     * Sets the vertical sign.
     *
     * @param verticalEnabled The vertical sign
     */
    public void setVerticalEnabled(boolean verticalEnabled) {
        this.mVerticalEnabled = verticalEnabled;
    }

    /**
     * Get the preview horizontal sign.
     *
     * @return The preview Horizontal sign.
     */
    public boolean isHorizontalEnabled() {
        return mHorizontalEnabled;
    }

    /**
     * Get the preview vertical sign.
     *
     * @return The preview vertical
     */
    public boolean isVerticalEnabled() {
        return mVerticalEnabled;
    }

    /**
     * Sets the enabling status; disabling stops a running fling animation.
     *
     * @param enabled The enabling status
     */
    public void setEnabled(boolean enabled) {
        // Only a change from enabled to disabled resets.
        if (mEnabled && !enabled) {
            reset();
        }
        super.setEnabled(enabled);
    }

    /**
     * get the Quaternion for the holder
     *
     * @return the Quaternion for the holder
     */
    public Quaternion getHolderQuaternion() {
        // Only holder 0 is read, while setHolderQuaternion writes the same quaternion to every
        // holder.
        if (getHolder(0) != null) {
            return getHolder(0).getOrientation();
        }
        return null;
    }

    /**
     * Inertia animation of the holders' orientation after a fling.
     */
    class QuaternaionAnimator implements ValueAnimator.AnimatorUpdateListener {
        private ValueAnimator mAnimator;
        /**
         * Pixels per millisecond, after onFling's division by 1000.
         */
        private float mSpeedX;
        private float mSpeedY;
        /**
         * Start angles, stored with the same index mapping as onScroll: X from index 2, Y from 0
         * and Z from 1. Z stays fixed during the fling.
         */
        private double tempOriginalX;
        private double tempOriginalZ;
        private double tempOriginalY;
        private boolean mEnabled = true;

        /**
         * Receives the fling speeds.
         *
         * @param speedX the x-axis fling speed
         * @param speedY the y-axis fling speed
         */
        QuaternaionAnimator(float speedX, float speedY) {
            mAnimator = ValueAnimator.ofFloat(0, 1);
            this.mSpeedX = speedX;
            this.mSpeedY = speedY;

            // Only the dominant axis animates, and the other speed is zeroed. The duration is
            // (minimum + |speed × 300|) × 0.5 ms; for example, speedX 2 (2000 px/s) gives (325 +
            // 600) × 0.5 = 462 ms.
            if (Math.abs(mSpeedX) > Math.abs(mSpeedY)) {
                long tempX = (long) ((MIN_DURATION_X + Math.abs((int) (mSpeedX * SPEED_DURATION_FACTOR))) * 0.5f);
                tempX = tempX <= 0 ? 0 : tempX;
                mAnimator.setDuration(tempX);
                mSpeedY = 0f;
            } else {
                long tempY = (long) ((MIN_DURATION_Y + Math.abs((int) (mSpeedY * SPEED_DURATION_FACTOR))) * 0.5f);
                tempY = tempY <= 0 ? 0 : tempY;
                mAnimator.setDuration(tempY);
                mSpeedX = 0f;
            }
            // Cubic ease-out, (t − 1)³ + 1, so motion starts fast and ends smoothly; at t 0.5 the
            // value is 0.875.
            mAnimator.setInterpolator(new TimeInterpolator() {

                public float getInterpolation(float t) {
                    t -= 1.0f;
                    return t * t * t + 1.0f;
                }
            });


            Quaternion currentQuaternion;

            currentQuaternion = getHolderQuaternion();
            // Start angles are captured here. With no holder, no update listener is added, so
            // start runs an animation that changes nothing.
            if (currentQuaternion != null) {
                double[] eulers = QuaternionUtils.quaternion2euler(currentQuaternion);

                tempOriginalX = eulers[2];
                tempOriginalY = eulers[0];
                tempOriginalZ = eulers[1];
                mAnimator.addUpdateListener(this);
            }


        }

        public void onAnimationUpdate(ValueAnimator animation) {
            if (!mEnabled) {
                return;
            }
            // t already includes the interpolator and scales the total travel, so each frame sets
            // an absolute orientation from the start angles rather than adding to the last frame's
            // orientation.
            float t = (Float) animation.getAnimatedValue();
            if (t == 0) {
                return;
            }

            // onFlingEnd fires at t = 1, before the last orientation is written.
            if (t >= 1) {
                if (mGestureChangeListener != null) {
                    mGestureChangeListener.onFlingEnd();
                }
            }

            // Total travel is speed × 340 pixels, halved for vertical moves. For example, speedX 2
            // gives 680 px, about 0.834 rad or 47.8 degrees of Y angle before clamping. No sign
            // flip is needed, since fling velocity is already positive for a rightward finger.
            double[] finalEuler = calculateFinalEuler(mSpeedX * SPEED_DISTANT_FACTOR * t, mSpeedY * SPEED_DISTANT_FACTOR * t * 0.5f, tempOriginalX, (tempOriginalY));

            if (finalEuler != null) {
                Quaternion quaternion = QuaternionUtils.angleQuaternion(finalEuler[0], finalEuler[1], tempOriginalZ);
                setHolderQuaternion(quaternion);
                mAnimator = null;
            }


        }

        public void start() {
            mAnimator.start();
        }


        public void stop() {
            // Follows the same threading rule as ReboundAnimator.stop.
            mEnabled = false;
            if (mAnimator != null && Looper.myLooper() == Looper.getMainLooper()) {
                try {
                    mAnimator.cancel();
                } catch (Exception e) {
                }
            }
            mAnimator = null;
        }
    }

    private void setHolderQuaternion(Quaternion q) {
        // Writes the same quaternion to each non-null holder and fires onChange once per holder
        // written.
        ATransformable3D[] holders = getHolders();
        if (holders != null) {
            for (ATransformable3D obj : holders) {
                if (obj == null) {
                    continue;
                }

                Log.i("eeee", "temp:" + q);
                obj.setOrientation(q);

                if (mGestureChangeListener != null) {
                    mGestureChangeListener.onChange();
                }
            }
        }
    }

    private double getTouchScaleFactor() {
        // Radians per pixel: 0.140625 degrees × TOUCH_SCALE_FACTOR, which is about 0.00123 rad
        // (0.0703 degrees) at the default 0.5.
        return Math.toRadians(0.140625f) * TOUCH_SCALE_FACTOR;
    }

    private double[] calculateFinalEuler(float x, float y, double originalX, double originalY) {
        // The offsets are applied crosswise after scaling to radians: x moves result[1], the Y
        // angle, and y moves result[0], the X angle. Each angle is clamped in degrees to the
        // strategy's limits and stored back in radians.
        double[] result = new double[2];

        if (getHolderQuaternion() != null && mRenderer != null) {
            IRenderEffectStrategy renderEffectStrategy = mRenderer.getRenderEffectStrategy();
            result[1] = originalY + x * getTouchScaleFactor();
            result[0] = originalX + y * getTouchScaleFactor();

            double gx = Math.toDegrees(result[0]);
            double gy = Math.toDegrees(result[1]);


            // For example, an X angle of 80 degrees plus 20 degrees of drag, with a maximum of 90,
            // gives 90.
            if (gx < renderEffectStrategy.getMinDegreeX()) {
                result[0] = Math.toRadians(renderEffectStrategy.getMinDegreeX());
            } else if (gx > renderEffectStrategy.getMaxDegreeX()) {
                result[0] = Math.toRadians(renderEffectStrategy.getMaxDegreeX());
            }

            if (gy < renderEffectStrategy.getMinDegreeY()) {
                result[1] = Math.toRadians(renderEffectStrategy.getMinDegreeY());
            } else if (gy > renderEffectStrategy.getMaxDegreeY()) {
                result[1] = Math.toRadians(renderEffectStrategy.getMaxDegreeY());
            }

            return result;
        }
        return null;
    }

    public void setZoomEnabled(boolean enabled) {
        // Overrides the lock from setTraceMode; a later setTraceMode call overwrites this value
        // again.
        mZoomEnabled = enabled;
    }

    /**
     * A Rajawali InsertionSorter that always uses the z-index comparator below, whichever overload
     * is called.
     */
    class IndexSorter extends InsertionSorter<ITouchArea> {

        private final Comparator<ITouchArea> mZIndexComparator = new Comparator<ITouchArea>() {
            public int compare(ITouchArea lhs, ITouchArea rhs) {
                // Orders by ascending z-index, so higher values end up later in the list, where
                // hit-testing starts.
                return lhs.getZIndex() - rhs.getZIndex();
            }
        };

        public void sort(ITouchArea[] array) {
            super.sort(array, mZIndexComparator);
        }

        public void sort(ITouchArea[] array, int from, int to) {
            super.sort(array, from, to, mZIndexComparator);
        }

        public void sort(List<ITouchArea> list) {
            super.sort(list, mZIndexComparator);
        }

        public void sort(List<ITouchArea> list, int from, int to) {
            super.sort(list, from, to, mZIndexComparator);
        }
    }
}
