/*
 * Account is a single shared object that connects the host's account dependency to the rest of the
 * app. init stores the dependency, starts AccountController and registers with EventBus. After
 * that, the login, logout and profile calls pass straight through to the dependency. Login-status
 * and location-status events are passed on to the registered listeners on the main thread. A
 * mainland-info reply that matches the latest request updates the stored flag, and if the flag
 * changed it posts a location event that this same object receives and passes on.
 */
package com.melsatra.insta360.account;

import android.app.Activity;

import com.melsatra.insta360.account.event.AccountMainlandInfoEvent;
import com.melsatra.insta360.account.event.AirLocationStatusChangedEvent;
import com.melsatra.insta360.account.event.AirUserLoginStatusChangedEvent;
import com.melsatra.insta360.account.model.ApiAccount;
import com.melsatra.insta360.account.request.AccountController;
import com.melsatra.insta360.account.util.AccountConstants;
import com.melsatra.insta360.account.util.AccountUtil;
import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.util.FrameworksAppConstants;
import com.melsatra.insta360.frameworks.util.SharedPreferenceUtils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class Account {

    /**
     * Created on the first getInstance call and then reused for the life of the process.
     */
    private static Account sInstance;
    /**
     * Stays null until init runs, so every delegating method throws NullPointerException if it is
     * called before init.
     */
    private IAccountDependency mDependency;
    /**
     * CopyOnWriteArrayList lets a listener unregister itself while the list is being iterated,
     * without a ConcurrentModificationException. Duplicates are kept, so a listener added twice is
     * notified twice, and remove drops one copy.
     */
    private List<IAccountApi.ILoginUserStatusChangeListener> mLoginUserStatusChangeListenerList;
    private List<IAccountApi.ILocationStatusChangeListener> mLocationStatusChangeListenerList;
    /**
     * Each refreshMainlandInfo call overwrites this, so only the reply to the newest request is
     * acted on.
     */
    private int mRefreshMainlandInfoEventId;

    private Account() {
        mLoginUserStatusChangeListenerList = new CopyOnWriteArrayList<>();
        mLocationStatusChangeListenerList = new CopyOnWriteArrayList<>();
    }

    /**
     * synchronized so that two threads making the first call cannot create two instances.
     */
    public synchronized static Account getInstance() {
        if (sInstance == null) {
            sInstance = new Account();
        }
        return sInstance;
    }

    public void init(IAccountDependency accountDependency) {
        mDependency = accountDependency;
        AccountController.getInstance().start();
        EventBus.getDefault().register(this);
    }

    public IAccountDependency getAccountDependency() {
        return mDependency;
    }

    public void refreshMainlandInfo() {
        // Takes a fresh id from the application; the reply arrives later as an
        // AccountMainlandInfoEvent that carries this id.
        mRefreshMainlandInfoEventId = FrameworksApplication.getInstance().getEventId();
        AccountController.getInstance().getMainlandInfo(mRefreshMainlandInfoEventId);
    }

    public void communityAddUserInfoToDB(int eventId, ApiAccount apiAccount) {
        mDependency.communityAddUserInfoToDB(eventId, apiAccount);
    }

    public boolean isPlatformLogin(IAccountDependency.AccountPlatform accountPlatform) {
        return mDependency.isPlatformLogin(accountPlatform);
    }

    public void login(Activity activity, IAccountDependency.AccountPlatform accountPlatform, IAccountDependency.ILoginListener iLoginListener) {
        mDependency.login(activity, accountPlatform, iLoginListener);
    }

    public void logout(Activity activity, IAccountDependency.AccountPlatform accountPlatform, IAccountDependency.ILogoutListener iLogoutListener) {
        mDependency.loginOut(activity, accountPlatform, iLogoutListener);
    }

    public void getProfileInfo(IAccountDependency.AccountPlatform platform, IAccountDependency.IGetProfileResultListener listener) {
        mDependency.getProfileInfo(platform, listener);
    }

    public void registerLoginUserStatusChangeListener(IAccountApi.ILoginUserStatusChangeListener listener) {
        mLoginUserStatusChangeListenerList.add(listener);
    }

    public void unregisterLoginUserStatusChangeListener(IAccountApi.ILoginUserStatusChangeListener listener) {
        mLoginUserStatusChangeListenerList.remove(listener);
    }

    public void registerLocationStatusChangeListener(IAccountApi.ILocationStatusChangeListener listener) {
        mLocationStatusChangeListenerList.add(listener);
    }

    public void unregisterLocationStatusChangeListener(IAccountApi.ILocationStatusChangeListener listener) {
        mLocationStatusChangeListenerList.remove(listener);
    }

    public void getAccountName(final IAccountDependency.AccountPlatform platform, final IAccountDependency.IGetAccountNameResultListener listener) {
        mDependency.getAccountName(platform, listener);
    }

    // -------------------------------------------Event--------------------------------------------

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirUserLoginStatusChangedEvent(AirUserLoginStatusChangedEvent event) {
        // Other event ids are ignored, and a nonzero error code suppresses the notification.
        if (event.getEventId() == AccountConstants.Constants.EVENT_ID_LOGIN_USER_STATUS_CHANGE) {
            if (event.getErrorCode() == 0) {
                for (IAccountApi.ILoginUserStatusChangeListener listener : mLoginUserStatusChangeListenerList) {
                    listener.onLoginUserStatusChange();
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLocationStatusChangeEvent(AirLocationStatusChangedEvent event) {
        if (event.getEventId() == AccountConstants.Constants.EVENT_ID_LOCATION_STATUS_CHANGE) {
            if (event.getErrorCode() == 0) {
                for (IAccountApi. ILocationStatusChangeListener listener : mLocationStatusChangeListenerList) {
                    listener.onLocationStatusChange();
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMainlandInfoEvent(AccountMainlandInfoEvent event) {
        // For example, if requests 5 and then 6 are sent, a late reply for 5 no longer matches and
        // is dropped.
        if (mRefreshMainlandInfoEventId == event.getEventId()) {
            switch (event.getErrorCode()) {
                // A network error keeps the stored flag. Other nonzero codes match no case and
                // also change nothing.
                case FrameworksAppConstants.ErrorCode.NETWORK_ERROR:
                    // ignored
                    break;
                case 0:
                    // If nothing is stored yet, the default is true when the SIM country code is
                    // "CN", compared case-insensitively through toUpperCase.
                    final boolean oldMainlandInfo = SharedPreferenceUtils.getBoolean("app_mainland_info",
                            AccountUtil.getDefaultCountryCodeBySimCard().toUpperCase().equals("CN"));
                    final boolean newMainlandInfo = event.mMainlandData.isMainland;
                    // Only a real change is written and announced. The posted event carries the
                    // location id, so onLocationStatusChangeEvent picks it up and notifies the
                    // location listeners.
                    if (oldMainlandInfo != newMainlandInfo) {
                        SharedPreferenceUtils.setBoolean("app_mainland_info", newMainlandInfo);
                        EventBus.getDefault().post(new AirLocationStatusChangedEvent(AccountConstants.Constants.EVENT_ID_LOCATION_STATUS_CHANGE));
                    }
                    break;
            }
        }
    }

}
