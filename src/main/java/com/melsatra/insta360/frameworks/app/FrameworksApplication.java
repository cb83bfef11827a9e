/*
 * Application base class that owns global app state. onCreate installs the crash handler and
 * registers with EventBus when the subclass declares @Subscribe methods. It then publishes the
 * singleton, builds the FrameworksConfig through an overridable factory, and sets up shared
 * helpers, the downloader and analytics. A nested lifecycle callback keeps lists of created and
 * resumed activities, and marks the app as backgrounded one second after the last resumed activity
 * pauses. recordAppLaunch reports launch details to the server and stores the local ID it returns.
 */
package com.melsatra.insta360.frameworks.app;

import android.app.Activity;
import android.app.Application;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.CallSuper;
import android.support.multidex.MultiDexApplication;
import android.util.DisplayMetrics;

import com.melsatra.insta360.frameworks.analytics.UmengAnalytics;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.model.manager.LanguageManager;
import com.melsatra.insta360.frameworks.model.network.InstaApiError;
import com.melsatra.insta360.frameworks.model.network.InstaApiSubscriber;
import com.melsatra.insta360.frameworks.model.network.RxNetworkHelper;
import com.melsatra.insta360.frameworks.request.FrameworkRequest;
import com.melsatra.insta360.frameworks.request.model.RecordAppLaunchResultData;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils;
import com.melsatra.insta360.frameworks.util.SharedPreferenceUtils;
import com.liulishuo.filedownloader.FileDownloader;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class FrameworksApplication extends MultiDexApplication {

    private static final Logger sLogger = Logger.getLogger(FrameworksApplication.class);

    // singleton
    private static FrameworksApplication sFrameworksApplication;

    /**
     * The generic cast lets callers receive a subclass type directly; a wrong type argument fails
     * with ClassCastException at the call site. Before onCreate runs, this logs an error and
     * returns null.
     */
    @SuppressWarnings("unchecked")
    public static <T extends FrameworksApplication> T getInstance() {
        if (sFrameworksApplication == null)
            sLogger.e("sBaseApp not create or be terminated!");
        return (T) sFrameworksApplication;
    }

    /**
     * Country code of the default locale, read in onCreate; empty before that.
     */
    public String mCountry = "";

    private FrameworksConfig mFrameworksConfig;

    protected List<Activity> mActivityList;
    /**
     * Counter behind getEventId. It starts at zero, so the first ID handed out is 1.
     */
    private AtomicInteger mEventId = new AtomicInteger(0);
    protected List<Activity> mActivityResumedList;
    protected boolean mIsAppForeground;
    public boolean mIsAppProcessLaunchedSuccessfully;
    /**
     * Weak, so a paused activity is not kept alive. getForegroundActivity reads it when no
     * FrameworksActivity is resumed.
     */
    protected WeakReference<Activity> mWeakActivityLastPaused;
    protected RealmThread mRealmThread;
    protected Handler mHandler;
    /**
     * Posted when the last resumed activity pauses and cancelled by the next resume.
     */
    protected Runnable mAppToBackground;

    /**
     * Created on first call; onCreate starts the thread.
     */
    public RealmThread getRealmThread() {
        if (mRealmThread == null) {
            mRealmThread = new RealmThread("realm", 5);
        }
        return mRealmThread;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // 设置全局的UncaughtException处理器
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler());

        // 子类声明了 @Subscribe 方法时才注册 EventBus
        Method[] methods = this.getClass().getDeclaredMethods();
        // getDeclaredMethods sees only methods declared on the runtime class itself, not inherited
        // ones. One annotated method is enough to register, and the loop stops there.
        for (Method method : methods) {
            Subscribe subscribe = method.getAnnotation(Subscribe.class);
            if (subscribe != null) {
                if (!EventBus.getDefault().isRegistered(this))
                    EventBus.getDefault().register(this);
                break;
            }
        }

        // Must precede UmengAnalytics.init below, which reads getInstance().getFrameworksConfig().
        sFrameworksApplication = this;

        // Runs before the activity lists exist, so an overriding createFrameworksConfig must not
        // rely on them.
        mFrameworksConfig = createFrameworksConfig();

        FrameworksStringUtils.getInstance();

        getRealmThread().start();
        // getForegroundActivity and destroyAllActivities iterate these lists with no null check,
        // so they depend on onCreate having reached this point.
        mActivityList = new ArrayList<>();
        mActivityResumedList = new ArrayList<>();
        mIsAppForeground = false;

        mCountry = Locale.getDefault().getCountry();

        mHandler = new Handler(Looper.getMainLooper());
        // Clearing the flag is deferred because, when switching activities, one pauses just before
        // the next resumes. Without the delay the app would briefly report itself as backgrounded.
        mAppToBackground = new Runnable() {
            @Override
            public void run() {
                mIsAppForeground = false;
            }
        };

        registerActivityLifecycleCallbacks(createActivityLifecycleCallbacks());

        LanguageManager.getInstance();

        FileDownloader.setup(this);

        UmengAnalytics.init();
    }

    protected FrameworksConfig createFrameworksConfig() {
        return new FrameworksConfig();
    }

    public FrameworksConfig getFrameworksConfig() {
        return mFrameworksConfig;
    }

    protected FrameworksActivityLifecycleCallbacks createActivityLifecycleCallbacks() {
        return new FrameworksActivityLifecycleCallbacks();
    }

    /**
     * The atomic increment gives distinct, increasing IDs across threads: 1, 2, 3 and so on.
     */
    public int getEventId() {
        return mEventId.incrementAndGet();
    }
    
    /**
     * True once at least one activity has been created and not yet destroyed.
     */
    public boolean isAppLaunched() {
        return mActivityList != null && mActivityList.size() != 0;
    }

    public boolean isAppForeground() {
        return mIsAppForeground;
    }

    /**
     * Prefers the first resumed FrameworksActivity. Otherwise it falls back to the last paused
     * activity if it is a FrameworksActivity, which is null once collected.
     */
    public FrameworksActivity getForegroundActivity() {
        FrameworksActivity activity = null;
        // Resumed activities that are not FrameworksActivity are skipped, so a lone plain Activity
        // leads to the last-paused fallback.
        for (Activity act : mActivityResumedList) {
            if (act instanceof FrameworksActivity) {
                activity = (FrameworksActivity) act;
                break;
            }
        }
        if (activity == null && mWeakActivityLastPaused != null) {
            Activity lastPaused = mWeakActivityLastPaused.get();
            if (lastPaused instanceof FrameworksActivity) {
                activity = (FrameworksActivity) lastPaused;
            }
        }
        return activity;
    }

    public int getLaunchedActivityCount() {
        if (mActivityList == null) {
            return 0;
        }
        return mActivityList.size();
    }

    /**
     * Only requests finish; activities leave mActivityList later, in onActivityDestroyed, so the
     * list is not changed during this loop.
     */
    public void destroyAllActivities() {
        for (Activity activity : mActivityList) {
            activity.finish();
        }
    }

    public void killApp() {
        destroyAllActivities();
        // Runs right after the finish requests, so activities may not reach onDestroy before the
        // process ends.
        System.exit(0);
    }

    /**
     * Applies LanguageManager's current locale to the application's Resources, so later lookups
     * through these resources use it.
     */
    public void syncLanguage() {
        Resources resources = getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        Configuration config = resources.getConfiguration();
        config.locale = LanguageManager.getInstance().getCurrentLanguage().getLocale();
        resources.updateConfiguration(config, dm);
    }

    /**
     * Empty hook for subclasses to override.
     */
    public void onAppProcessNativeCrashedOrLowMemoryKilled(){

    }

    /**
     * Falls back to "none" only before onCreate has built the config.
     */
    public String getAppName() {
        if (mFrameworksConfig != null) {
            return mFrameworksConfig.getAppName();
        }
        return "none";
    }

    public class FrameworksActivityLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

        protected FrameworksActivityLifecycleCallbacks() {
        }

        @CallSuper
        @Override
        public void onActivityCreated(Activity activity, Bundle bundle) {
            mActivityList.add(activity);
        }

        @CallSuper
        @Override
        public void onActivityStarted(Activity activity) {
            // Per-activity visibility follows started and stopped, which is separate from the
            // app-wide flag driven by resume and pause.
            if (activity instanceof FrameworksActivity) {
                ((FrameworksActivity) activity).setActivityForeground(true);
            }
        }

        @CallSuper
        @Override
        public void onActivityResumed(Activity activity) {
            mActivityResumedList.add(activity);
            // Example: A pauses, the list empties and the runnable is posted for 1000 ms; B
            // resumes 200 ms later, so the runnable is removed and the flag stays true.
            mHandler.removeCallbacks(mAppToBackground);
            mIsAppForeground = true;
            if (mFrameworksConfig != null) {
                mFrameworksConfig.onActivityResumed(activity);
            }
        }

        @CallSuper
        @Override
        public void onActivityPaused(Activity activity) {
            mWeakActivityLastPaused = new WeakReference<>(activity);
            mActivityResumedList.remove(activity);
            // The background transition is scheduled only when no activity is left resumed.
            if (mActivityResumedList.size() <= 0) {
                mHandler.postDelayed(mAppToBackground, 1000);
            }
        }

        @CallSuper
        @Override
        public void onActivityStopped(Activity activity) {
            if (activity instanceof FrameworksActivity) {
                ((FrameworksActivity) activity).setActivityForeground(false);
            }
        }

        @CallSuper
        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

        }

        @CallSuper
        @Override
        public void onActivityDestroyed(Activity activity) {
            mActivityList.remove(activity);
            // When the last tracked activity is destroyed, the config's onAllActivityDestroyed
            // hook receives that activity.
            if (getLaunchedActivityCount() == 0) {
                if (mFrameworksConfig != null) {
                    mFrameworksConfig.onAllActivityDestroyed(activity);
                }
            }
        }

    }

    /**
     * Sends the config's last-connected camera serial and firmware with app and device data,
     * asynchronously. On success, a non-empty app_local_id is stored in shared preferences, where
     * FrameworksConfig.getAppLocalId reads it. Errors are only logged.
     */
    public void recordAppLaunch() {
        String lastConnectSerial = getFrameworksConfig().getCameraLastConnectSerial();
        String lastConnectedFirmwareVersion = getFrameworksConfig().getCameraLastConnectedFirmwareVersion();
        String appVersion = FrameworksSystemUtils.getAppVersionName();
        String phoneUUID = FrameworksSystemUtils.getDeviceId(this);
        String phoneModel = Build.MODEL;
        String phoneOS = Build.VERSION.RELEASE;
        sLogger.d("recordAppLaunch app:" + getFrameworksConfig().getAppNameForRequest() + ",serial:" + lastConnectSerial + ",firmware_version:" + lastConnectedFirmwareVersion + ",app_verison:" + appVersion + ",phone_uuid:" + phoneUUID + ",phone_model:" + phoneModel + ",phone_os:" + phoneOS);
        RxNetworkHelper.pack(FrameworkRequest.recordAppLaunch(getFrameworksConfig().getAppNameForRequest(), lastConnectSerial, lastConnectedFirmwareVersion, appVersion, phoneUUID, phoneModel
                , phoneOS), RecordAppLaunchResultData.class).subscribe(new InstaApiSubscriber<RecordAppLaunchResultData>() {
            @Override
            public void onApiSuccess(RecordAppLaunchResultData data) {
                sLogger.d("recordAppLaunch onApiSuccess");

                // A null or empty ID leaves any previously stored value unchanged.
                if (data.app_local_id != null && !data.app_local_id.equals("")) {
                    SharedPreferenceUtils.setString("app_local_id", data.app_local_id);
                }
            }

            @Override
            public void onApiError(InstaApiError error) {
                sLogger.d("recordAppLaunch onApiError " + error.toString());
            }

            @Override
            public void onPlainError(Throwable t) {
                t.printStackTrace();
                sLogger.d("recordAppLaunch onApiError");
            }
        });
    }
}
