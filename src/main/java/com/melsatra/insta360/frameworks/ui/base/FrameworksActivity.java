/*
 * Base activity that gates all setup on whether the application process launched successfully. If
 * it did not, the app is notified and the activity finishes at once. Otherwise it optionally
 * tracks device tilt to switch between portrait and reverse portrait, registers with EventBus when
 * the subclass declares @Subscribe methods, and applies the current language. It then calls
 * onCreateByFrameworks. onDestroy undoes the same setup only when it happened, after calling
 * onDestroyByFrameworks. The toast popup, loading dialog and wake lock are per-activity state
 * touched only on the main thread; the public toast and loading methods post to it when called
 * from elsewhere.
 */
package com.melsatra.insta360.frameworks.ui.base;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.PowerManager;
import android.support.annotation.CallSuper;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.melsatra.insta360.frameworks.R;
import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.model.manager.LanguageManager;
import com.melsatra.insta360.frameworks.ui.view.toast.InstaToast;
import com.melsatra.insta360.frameworks.ui.view.toast.ToastPopupWindow;
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Method;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class FrameworksActivity extends AppCompatActivity {

    protected static final Logger sLogger = Logger.getLogger(FrameworksActivity.class);

    /**
     * Changed only through setActivityForeground; no lifecycle callback here updates it.
     */
    private boolean mIsActivityForeground = false;
    private ToastPopupWindow mToastPopupWindow;
    private Dialog mLoadingDialog;
    private PowerManager.WakeLock mWakeLock;

    /**
     * Records whether onCreate did its setup, so onDestroy tears down only what was set up.
     */
    private boolean mIsAppProcessReady;

    // 横竖屏
    private SensorManager mSensorManager;
    private OrientationListener mOrientationListener;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sLogger.d(getClass().getSimpleName() + " onCreate()");

        if (FrameworksApplication.getInstance().mIsAppProcessLaunchedSuccessfully) {
            mIsAppProcessReady = true;

            // Checked on the concrete subclass; annotating it with NoOrientationControl skips the
            // sensors entirely.
            if (getClass().getAnnotation(NoOrientationControl.class) == null) {
                mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
                mOrientationListener = new OrientationListener();
                // Both the accelerometer and magnetic field sensors are registered because the
                // orientation calculation needs both readings.
                mSensorManager.registerListener(mOrientationListener, mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
                mSensorManager.registerListener(mOrientationListener, mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD), SensorManager.SENSOR_DELAY_NORMAL);
            }

            // 如果有注册 event 回调，注册 event bus
            for (Method method : getClass().getDeclaredMethods()) {
                if (method.getAnnotation(Subscribe.class) != null) {
                    // EventBus refuses a second registration of the same subscriber, so
                    // registration is checked first.
                    if (!EventBus.getDefault().isRegistered(this)) {
                        EventBus.getDefault().register(this);
                    }
                    break;
                }
            }

            syncLanguage();
            //进行内容国际化
            Resources resources = getResources();
            DisplayMetrics metrics = resources.getDisplayMetrics();
            Configuration config = resources.getConfiguration();
            config.setLocale(LanguageManager.getInstance().getCurrentLanguage().getLocale());
            resources.updateConfiguration(config, metrics);

            // Subclass setup belongs here rather than in onCreate, because this runs only when the
            // process is ready.
            onCreateByFrameworks(savedInstanceState);

        } else {
            mIsAppProcessReady = false;
            sLogger.e("FrameworksActivity onCreate but app process is not launched");

            // super.finish() bypasses this class's finish override, so the
            // all-activities-destroyed notification is not sent on this path.
            FrameworksApplication.getInstance().onAppProcessNativeCrashedOrLowMemoryKilled();
            super.finish();
        }
    }

    @CallSuper
    protected void onCreateByFrameworks(Bundle savedInstanceState) {
        sLogger.d(getClass().getSimpleName() + " onCreateByFrameworks()");
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Analytics session and page tracking, paired with the calls in onPause.
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart(getClass().getSimpleName());

        // Language is re-synced on every resume and configuration change, not only at creation.
        syncLanguage();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        syncLanguage();
    }

    @Override
    protected void onPause() {
        super.onPause();

        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd(getClass().getSimpleName());
    }

    @Override
    protected void onDestroy() {
        sLogger.d(getClass().getSimpleName() + " onDestroy()");
        if (mIsAppProcessReady) {
            // The subclass hook runs before the shared teardown, so the toast, dialog, EventBus
            // and sensors are still available to it.
            onDestroyByFrameworks();
            hideToast();
            hideLoading();
            if (mLoadingDialog != null) {
                // Clears the cancel listener so the dialog no longer references the caller's
                // listener after destruction.
                mLoadingDialog.setOnCancelListener(null);
            }

            if (EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().unregister(this);
            }

            if (mSensorManager != null) {
                if (mOrientationListener != null) {
                    mSensorManager.unregisterListener(mOrientationListener, mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER));
                    mSensorManager.unregisterListener(mOrientationListener, mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD));
                    mOrientationListener = null;
                }
                mSensorManager = null;
            }
        }
        // Runs even when setup was skipped, so a held wake lock is always released on destroy.
        setScreenAlwaysWaked(false);
        super.onDestroy();
    }

    @CallSuper
    protected void onDestroyByFrameworks() {
        sLogger.d(getClass().getSimpleName() + " onDestroyByFrameworks()");
    }

    private void syncLanguage() {
        LanguageManager.getInstance().syncLanguage();
    }

    public void showToast(final InstaToast toast) {
        // Runs directly on the main thread; any other thread posts the work through runOnUiThread.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            showToastSafelyWithMarginTop(toast, getDefaultToastTop());
        } else {
            runOnUiThread(() -> showToastSafelyWithMarginTop(toast, getDefaultToastTop()));
        }
    }

    public void showToast(final InstaToast toast, final int topMargin) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            showToastSafelyWithMarginTop(toast, topMargin);
        } else {
            runOnUiThread(() -> showToastSafelyWithMarginTop(toast, topMargin));
        }
    }

    private void showToastSafelyWithMarginTop(InstaToast toast, int topMargin) {
        if (isFinishing() || isDestroyed()) {
            sLogger.e("show toast error for activity finishing or destroyed");
            return;
        }

        Window window = getWindow();
        // A popup needs a window token to be shown; without one, showAtLocation would fail. Here
        // the call is skipped instead.
        if (window == null || window.getDecorView() == null || window.getDecorView().getWindowToken() == null) {
            sLogger.e("show toast error for window or decor view or window token is null");
            return;
        }

        // The popup is created and positioned only once. While it exists, a later call's topMargin
        // is ignored and the toast is simply queued into it.
        if (mToastPopupWindow == null) {
            mToastPopupWindow = new ToastPopupWindow(this, getAirToastTheme());
            View decorView = (window.getDecorView().findViewById(android.R.id.content));
            mToastPopupWindow.showAtLocation(decorView, Gravity.TOP, 0, topMargin);
        }
        mToastPopupWindow.add(toast);
    }

    public void hideToast() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            hideToastSafely();
        } else {
            runOnUiThread(() -> hideToastSafely());
        }
    }

    /**
     * Clears queued toasts, dismisses the popup and drops the reference, so the next showToast
     * creates a new popup at the margin given then.
     */
    private void hideToastSafely() {
        if (mToastPopupWindow != null) {
            mToastPopupWindow.removeAll();
            mToastPopupWindow.dismiss();
            mToastPopupWindow = null;
        }
    }

    public void hideToast(final InstaToast toast) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            hideToastSafely(toast);
        } else {
            runOnUiThread(() -> hideToastSafely(toast));
        }
    }

    private void hideToastSafely(InstaToast toast) {
        if (mToastPopupWindow != null) {
            mToastPopupWindow.remove(toast);
        }
    }

    public void refreshToast(final InstaToast toast) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            refreshToastSafely(toast);
        } else {
            runOnUiThread(() -> refreshToastSafely(toast));
        }
    }

    private void refreshToastSafely(InstaToast toast) {
        if (mToastPopupWindow != null) {
            mToastPopupWindow.refresh(toast);
        }
    }

    /**
     * Top margin is dp2px(56) alone in fullscreen, and that plus the status bar height otherwise.
     * If dp2px(56) gave 168 and the status bar were 72, a non-fullscreen window would get 240.
     */
    private int getDefaultToastTop() {
        if (isFullScreen()) {
            return FrameworksSystemUtils.dp2px(56.0F);
        } else {
            return FrameworksSystemUtils.dp2px(56.0F) + FrameworksSystemUtils.getStatusBarHeight();
        }
    }

    /**
     * Subclasses may override this to change the theme of the popup created in
     * showToastSafelyWithMarginTop.
     */
    public InstaToast.ToastTheme getAirToastTheme() {
        return InstaToast.ToastTheme.dark;
    }

    public void showLoading() {
        showLoading(false, null);
    }

    public void showLoading(final boolean cancelable, final DialogInterface.OnCancelListener listener) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            showLoadingSafely(cancelable, listener);
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showLoadingSafely(cancelable, listener);
                }
            });
        }
    }

    private void showLoadingSafely(final boolean cancelable, final DialogInterface.OnCancelListener listener) {
        // The dialog is built once, so its fullscreen or match-parent window setup reflects the
        // state at its first show.
        if (mLoadingDialog == null) {
            mLoadingDialog = new Dialog(FrameworksActivity.this, R.style.dialog_loading);
            mLoadingDialog.setContentView(LayoutInflater.from(FrameworksActivity.this).inflate(R.layout.dialog_loading, null));

            WindowManager.LayoutParams lp = mLoadingDialog.getWindow().getAttributes();
            if (isFullScreen()) {
                mLoadingDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                lp.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            } else {
                lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                lp.height = WindowManager.LayoutParams.MATCH_PARENT;
            }
            mLoadingDialog.getWindow().setAttributes(lp);
        }

        TextView t = (TextView) mLoadingDialog.findViewById(R.id.loading_text);
        // The text is cleared on every call, including when the dialog is already showing.
        t.setText("");

        // Cancelable and listener are applied only when the dialog is not showing; arguments from
        // a call made while it is visible are ignored.
        if (!mLoadingDialog.isShowing()) {
            mLoadingDialog.setCancelable(cancelable);
            mLoadingDialog.setCanceledOnTouchOutside(false);
            mLoadingDialog.setOnCancelListener(listener);
            mLoadingDialog.show();
        }
    }

    public void hideLoading() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            hideLoadingSafely();
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hideLoadingSafely();
                }
            });
        }
    }

    private void hideLoadingSafely() {
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }

    public void updateLoadingText(final String loadingText) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            updateLoadingTextSafely(loadingText);
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateLoadingTextSafely(loadingText);
                }
            });
        }
    }

    /**
     * This method does no thread check itself; updateLoadingText is the wrapper that switches to
     * the main thread. Text is changed only while the dialog is showing.
     */
    public void updateLoadingTextSafely(final String loadingText) {
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            TextView t = (TextView) mLoadingDialog.findViewById(R.id.loading_text);
            t.setText(loadingText);
        }
    }

    public void setActivityForeground(boolean isForeground) {
        mIsActivityForeground = isForeground;
    }

    public boolean isActivityForeground() {
        return mIsActivityForeground;
    }

    protected void setFullScreen(boolean fullScreen) {
        Window window = getWindow();
        if (fullScreen) {
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            window.setAttributes(lp);
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    public boolean isFullScreen() {
        // Masks out the fullscreen bit from the window flags; any other set flags do not affect
        // the result.
        int status = (getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
        return status == WindowManager.LayoutParams.FLAG_FULLSCREEN;
    }

    public void setScreenAlwaysWaked(boolean awake) {
        if (awake) {
            // The lock is created once and tagged with this activity's toString(). It is acquired
            // with no timeout, so it stays held until a call with false or onDestroy.
            PowerManager powerManager = (PowerManager) getApplication().getSystemService(Context.POWER_SERVICE);
            if (mWakeLock == null) {
                mWakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, toString());
            }
            if (!mWakeLock.isHeld()) {
                mWakeLock.acquire();
            }
        } else {
            if (mWakeLock != null && mWakeLock.isHeld()) {
                mWakeLock.release();
            }
            // Nulled even when not held, so the next call with true creates a new lock.
            mWakeLock = null;
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Notifies the app config only when fewer than two launched activities are counted and the
        // subclass allows it through launchMainActivityOnFinish.
        if (FrameworksApplication.getInstance().getLaunchedActivityCount() < 2 && launchMainActivityOnFinish()) {
            FrameworksApplication.getInstance().getFrameworksConfig().onAllActivityDestroyed(this);
        }
    }

    // 返回 false 时，最后一个页面 finish 后不通知 onAllActivityDestroyed
    protected boolean launchMainActivityOnFinish() {
        return true;
    }

    /**
     * Switches the requested orientation between portrait and reverse portrait from accelerometer
     * and magnetic field readings.
     */
    private class OrientationListener implements SensorEventListener {

        /**
         * Both arrays start as zeros. Until both sensors have reported, getRotationMatrix returns
         * false and leaves R all zero. Its result is not checked, but the pitch derived from a
         * zero matrix is 0, which is below the threshold, so nothing changes.
         */
        private float[] mAccelerometerValues = new float[3];
        private float[] mMagneticFieldValues = new float[3];

        @Override
        public void onSensorChanged(SensorEvent event) {
            // 获取磁场传感器监听的数据
            if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
                mMagneticFieldValues = event.values;
            }
            // 获取加速度传感器的监听的数据
            if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                mAccelerometerValues = event.values;
            }

            // Recomputed on every event from either sensor, using the latest reading kept for the
            // other.
            calculateOrientation();
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }

        private void calculateOrientation() {
            float[] values = new float[3];
            float[] R = new float[9];
            // 先转换为旋转矩阵，再计算方向
            SensorManager.getRotationMatrix(R, null, mAccelerometerValues, mMagneticFieldValues);
            SensorManager.getOrientation(R, values);
            // values[0]) : 方位角（航向角） 0：北；90：东
            // values[1]) : z轴的偏转角(俯仰角) 0：零度；-90：正扣(地面)；90：反扣（天空）
            // values[2]) : x轴的偏转角(翻滚角) 0：零度；-90：左倾；90度：右倾

            double orientationValues[] = new double[3];
            // Only pitch and roll are converted; azimuth is not used.
            orientationValues[1] = Math.toDegrees(values[1]);
            orientationValues[2] = Math.toDegrees(values[2]);

            // Acts only when pitch dominates roll and exceeds 45 degrees. A pitch of -60 with roll
            // 10 gives portrait, and a pitch of 70 gives reverse portrait. A pitch of 30 with roll
            // 80 leaves the orientation unchanged, so sideways tilts never switch orientation.
            if (Math.abs(orientationValues[1]) >= Math.abs(orientationValues[2])) {
                // 正扣或反扣
                if (Math.abs(orientationValues[1]) > 45) {
                    if (orientationValues[1] > 0) {
                        // 倒置竖屏
                        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT) {
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                        }
                    } else {
                        // 正常竖屏
                        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        }
                    }
                }
            }
        }
    }
}
