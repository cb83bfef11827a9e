/*
 * Turns accelerometer, gyroscope and, optionally, magnetometer readings into a 4x4 head-view
 * matrix for rendering. startTracking starts a looper thread that registers the sensor listeners,
 * and processSensorEvent remaps each event's axes and feeds accelerometer and gyroscope samples to
 * the OrientationEKFNew filter. getLastHeadView reads the filter's forward-predicted matrix and
 * multiplies it by a correction matrix. The filter's notify callbacks choose that correction
 * matrix from the first accelerometer angle and pass later angles to an optional
 * OrientationListener. Tracking start and stop, sensor events and reads all lock on the filter
 * object, because events arrive on the sensor thread while reads come from other threads.
 */
package com.melsatra.insta360.sdk.render.controller;

import android.content.Context;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.opengl.Matrix;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Surface;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * Fuses all of the sensors with math in order to create an external frame of reference for phone
 * movement.
 */
public class HeadTrackerNew {

    /**
     * Filter that receives the remapped samples; it also serves as the lock for reset, sensor
     * input, prediction and the tracking flag.
     */
    private final OrientationEKFNew mTracker;
    /**
     * Correction matrix placed after the filter matrix in getLastHeadView; it starts as a -90
     * degree rotation about X and is rebuilt when the first accelerometer angle arrives.
     */
    private final float[] mEkfToHeadTracker = new float[16];
    /**
     * Reused output buffer, written only while holding the filter lock, so reads allocate nothing
     * per frame.
     */
    private final float[] mTmpHeadView = new float[16];
    /**
     * Reused buffer for the remapped event values; only the sensor looper thread writes it, since
     * every listener is bound to that thread's handler.
     */
    private final float[] mTmpRotatedEvent = new float[3];
    private OrientationListener mOrientationListener;
    private final Context mContext;
    private static final String TAG = "HeadTrackerNew";
    /**
     * Factor that converts System.nanoTime differences into seconds.
     */
    private static final double NS2S = 1e-9;
    /**
     * Looper of the sensor thread, set by that thread in startTracking and quit by stopTracking to
     * end it.
     */
    private Looper mSensorLooper;
    /**
     * Volatile so that the sensor thread and callers of startTracking see start and stop made on
     * other threads.
     */
    private volatile boolean mTracking;
    /**
     * System.nanoTime of the latest gyroscope event; getLastHeadView measures its prediction
     * interval from it.
     */
    private long mLastGyroEventTimeNanos;
    /**
     * Listeners registered by the sensor thread; unregisterListeners removes them from the
     * SensorManager and empties the list.
     */
    private List<SensorEventListener> mListenerList = new ArrayList<>();


    /**
     * Receives angles produced by the filter's notify callbacks, relayed by the two handle methods
     * below.
     */
    public interface OrientationListener {
        void onOrietationChange(int angle);

        void onInitOrietation(int angle);

    }

    /**
     * Routes the filter's two notifications to the handlers below, then installs a default
     * correction matrix equal to the one used for the 90 and 270 cases.
     */
    public HeadTrackerNew(Context context) {
        mContext = context;
        mTracker = new OrientationEKFNew();

        mTracker.setNotify(new OrientationEKFNew.OrientationEKFNotify() {
            @Override
            public void firstAccelNotify(int angle) {
                handleFirstAccelNotify(angle);
            }

            @Override
            public void onAccelNotify(int angle) {
                handleAccelNotify(angle);
            }
        });
        Matrix.setRotateEulerM(mEkfToHeadTracker, 0, -90, 0, 0);
    }

    /**
     * 设置方向监听器
     *
     * @param orientationListener 方向监听器
     */
    public void setOrientationListener(OrientationListener orientationListener) {
        this.mOrientationListener = orientationListener;
    }

    /**
     * Only logs the current configuration orientation; it changes no state.
     */
    private void checkMobileOrientation() {
        int Orientation = mContext.getResources().getConfiguration().orientation;
        if (Orientation == Configuration.ORIENTATION_PORTRAIT) {
            Log.i(TAG, "portrait");
        } else if (Orientation == Configuration.ORIENTATION_LANDSCAPE) {
            Log.i(TAG, "landscape");
        } else {
            Log.e(TAG, "unknown orientation");

        }
    }


    /**
     * Passes each later accelerometer angle through unchanged; the angle is dropped when no
     * listener is set.
     */
    private void handleAccelNotify(int angle) {
        if (mOrientationListener != null) {
            mOrientationListener.onOrietationChange(angle);
        }
    }

    /**
     * 处理首次加速度方向，确定初始方向并设置对应的变换矩阵
     * 角度为-1时，根据当前屏幕旋转方向确定初始方向
     *
     * @param angle 首次加速度方向的角度，-1表示未知
     */

    private void handleFirstAccelNotify(int angle) {
        // The display rotation is used only as a fallback when the angle is -1; otherwise it is
        // just logged.
        WindowManager windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        int rotation = windowManager.getDefaultDisplay().getRotation();
        int firstOrientation;
        // With no angle, the screen rotation picks a fixed orientation: ROTATION_0 gives 180,
        // ROTATION_90 gives 270, ROTATION_180 gives 0, ROTATION_270 gives 90, and any other value
        // gives 270.
        if (angle == -1) {
            switch (rotation) {
                case Surface.ROTATION_0:
                    firstOrientation = 180;
                    Log.d(TAG, "Rotation_0");
                    break;
                case Surface.ROTATION_90:
                    firstOrientation = 270;
                    Log.d(TAG, "ROTATION_90");
                    break;
                case Surface.ROTATION_180:
                    firstOrientation = 0;
                    Log.d(TAG, "ROTATION_180");
                    break;
                case Surface.ROTATION_270:
                    firstOrientation = 90;
                    Log.d(TAG, "ROTATION_270");
                    break;
                default:
                    Log.d(TAG, "Default Rotation!");
                    firstOrientation = 270;
                    break;
            }

        } else {
            // Snaps the angle to the nearest quarter turn: 20 or 330 give 0, 100 gives 90 and 200
            // gives 180. Everything else gives 270, including 225 to 315, exactly 315, and
            // negative or over-360 values other than -1.
            if ((angle >= 0 && angle < 45) || (angle > 315 && angle <= 360)) {
                firstOrientation = 0;
            } else if (angle >= 45 && angle < 135) {
                firstOrientation = 90;
            } else if (angle >= 135 && angle < 225) {
                firstOrientation = 180;
            } else {
                firstOrientation = 270;
            }
        }
        Log.i(TAG, "angle " + rotation + " orientationAngle " + angle + " firstOrientation " + firstOrientation);

        // Rebuilds the correction matrix for the chosen orientation; 90 and 270 both get the
        // constructor's default rotation.
        switch (firstOrientation) {
            case 0:
                Matrix.setRotateEulerM(mEkfToHeadTracker, 0, 90, 0, 90);
                break;
            case 90:
                Matrix.setRotateEulerM(mEkfToHeadTracker, 0, -90, 0, 0);
                break;
            case 180:
                Matrix.setRotateEulerM(mEkfToHeadTracker, 0, -90, -180, 90);
                break;
            case 270:
                Matrix.setRotateEulerM(mEkfToHeadTracker, 0, -90, 0, 0);
                break;
        }
        // The listener receives the quantized orientation, not the raw angle.
        if (mOrientationListener != null) {
            mOrientationListener.onInitOrietation(firstOrientation);
        }

    }


    private void unregisterListeners() {
        // Null entries are only logged; clearing the list afterwards means the next start begins
        // with an empty list.
        SensorManager sensorManager = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);
        for (SensorEventListener listener : mListenerList) {
            if (listener != null) {
                sensorManager.unregisterListener(listener);
            } else {
                Log.e(TAG, " listener null?");
            }
        }
        mListenerList.clear();
    }

    public void startTracking(boolean magEnable) {

        // A second start while tracking is ignored, so only one sensor thread exists at a time.
        if (mTracking) {
            Log.e(TAG, "startTrakc already?");
            return;
        }
        // Listeners left from an earlier run are unregistered before new ones are added, so events
        // are not delivered twice.
        if (mListenerList.size() > 0) {
            Log.e(TAG, "mListenerList still");
            unregisterListeners();
        }
        // The lock is held through the reset and the thread start. Events the new listeners
        // deliver in that window block, then see mTracking and are processed only after this
        // method returns.
        synchronized (mTracker) {
            mTracker.reset();

            // The latch makes startTracking wait until registration is done and mSensorLooper is
            // set, so stopTracking never sees a null looper while mTracking is true.
            final CountDownLatch latch = new CountDownLatch(1);
            // Sensor events are delivered on a dedicated looper thread
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Preparing the looper first binds the Handler to this thread, so every sensor
                    // callback runs here.
                    Looper.prepare();
                    mSensorLooper = Looper.myLooper();
                    Handler handler = new Handler();


                    SensorManager sensorManager = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);

                    // The magnetometer is registered only when requested. processSensorEvent
                    // forwards just accelerometer and gyroscope types to the filter, so its events
                    // are read and discarded.
                    if (magEnable) {
                        for (int sensorType : new int[]{Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_MAGNETIC_FIELD, Sensor.TYPE_GYROSCOPE}) {
                            Sensor sensor = sensorManager.getDefaultSensor(sensorType);
                            SensorEventListener listener = new SensorEventListener() {
                                @Override
                                public void onSensorChanged(SensorEvent event) {
                                    processSensorEvent(event);
                                }

                                @Override
                                public void onAccuracyChanged(Sensor sensor, int accuracy) {

                                }
                            };
                            // FASTEST asks for the highest rate the sensor supports; delivery goes
                            // through the handler of this thread.
                            sensorManager.registerListener(listener, sensor, SensorManager.SENSOR_DELAY_FASTEST, handler);
                            mListenerList.add(listener);
                        }
                    } else {
                        for (int sensorType : new int[]{Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_GYROSCOPE}) {
                            Sensor sensor = sensorManager.getDefaultSensor(sensorType);
                            SensorEventListener listener = new SensorEventListener() {
                                @Override
                                public void onSensorChanged(SensorEvent event) {
                                    processSensorEvent(event);
                                }

                                @Override
                                public void onAccuracyChanged(Sensor sensor, int accuracy) {

                                }
                            };
                            sensorManager.registerListener(listener, sensor, SensorManager.SENSOR_DELAY_FASTEST, handler);
                            mListenerList.add(listener);
                        }
                    }

                    // This happens when no default sensor of the requested types could be
                    // registered; the thread still runs its loop.
                    if (mListenerList.size() == 0) {
                        Log.e(TAG, " HeadTrackerNew.this.mListenerList null");
                    }

                    // Must come before Looper.loop, which blocks until stopTracking quits the
                    // looper.
                    latch.countDown();
                    Looper.loop();
                    // Reached only after stopTracking quits the looper; the thread then ends.
                    Log.i(TAG, "sensor thread exit");
                }
            }).start();

            // If the wait is interrupted, the error is logged and tracking is still marked as
            // started.
            try {
                latch.await();
            } catch (InterruptedException e) {
                Log.e(TAG, " latch.await() error");
                e.printStackTrace();
            }
            mTracking = true;
        }
    }

    public void stopTracking() {

        // No-op when not tracking; otherwise it unregisters the listeners before quitting the
        // looper, so no callback is queued to a dead thread.
        synchronized (mTracker) {
            if (!mTracking) {
                return;
            }
            unregisterListeners();

            mSensorLooper.quit();
            mSensorLooper = null;
            mTracking = false;
        }
    }

    /**
     * Calculates the current Head Transform based on the sensor data.
     * @param headView     float array where the new HeadTransform matric will be written.
     * @param offset       offset into array where matrix will be written.
     */
    public void getLastHeadView(float[] headView, int offset) {
        // Requires 16 floats from the offset onwards, the size of one 4x4 matrix.
        if (headView.length < offset + 16) {
            throw new IllegalArgumentException("Not enough space to write the result");
        }

        synchronized (mTracker) {
            // Predicts to the next display moment: the time since the last gyroscope sample plus
            // 1/30 s. For example, a sample 5 ms ago gives 0.005 + 0.0333, about 0.038 s ahead.
            double secondsSinceLastGyroEvent = (System.nanoTime() - mLastGyroEventTimeNanos) * NS2S;
            double secondsToPredictForward = secondsSinceLastGyroEvent + (1.0 / 30);
            double[] mat = mTracker.getPredictedGLMatrix(secondsToPredictForward);

            // The doubles are copied into the float buffer before the lock is released, so the
            // multiply below uses one consistent snapshot.
            for (int i = 0; i < mTmpHeadView.length; i++) {
                mTmpHeadView[i] = (float) mat[i];
            }
        }

        // Column-major multiply of the filter matrix by the correction matrix, so a vector is
        // transformed by the correction first.
        Matrix.multiplyMM(headView, offset, mTmpHeadView, 0, mEkfToHeadTracker, 0);
    }


    private void processSensorEvent(SensorEvent sensorEvent) {

        // Arrival time on the System.nanoTime clock, matching the clock getLastHeadView reads,
        // unlike the event's own timestamp.
        long currentTimeNanos = System.nanoTime();

        // Rotates the device axes 90 degrees about Z: (x, y, z) becomes (-y, x, z), so (1, 0, 0)
        // becomes (0, 1, 0).
        mTmpRotatedEvent[0] = -sensorEvent.values[1];
        mTmpRotatedEvent[1] = sensorEvent.values[0];
        mTmpRotatedEvent[2] = sensorEvent.values[2];


        // Tracker isn't thread safe.
        synchronized (mTracker) {
            // Events still queued after stopTracking are dropped here rather than fed to a stopped
            // filter.
            if (!mTracking) {
                Log.w(TAG, "processSensorEvent after stop tracker");
                return;
            }
            if (sensorEvent.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                float[] values = sensorEvent.values;
                // The accelerometer path gets both the remapped values and the raw event values.
                mTracker.processAcc(mTmpRotatedEvent, sensorEvent.timestamp, values);
            } else if (sensorEvent.sensor.getType() == Sensor.TYPE_GYROSCOPE) {
                // Only gyroscope events move the prediction base time; accelerometer events leave
                // it unchanged.
                mLastGyroEventTimeNanos = currentTimeNanos;
                mTracker.processGyro(mTmpRotatedEvent, sensorEvent.timestamp);
            }

        }
    }

}
