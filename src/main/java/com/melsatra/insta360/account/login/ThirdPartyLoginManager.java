/*
 * Singleton that drives a two-step third-party login. setPlatform chooses the platform object,
 * auth records the event id and starts authorization, and the EventBus subscriber picks up the
 * resulting auth event. On success the subscriber asks the same platform for the profile. On
 * cancel or error it posts a profile event carrying that code, so callers can wait on
 * AirThirdPartyLoginGetProfileEvent for every outcome.
 */
package com.melsatra.insta360.account.login;

import android.app.Activity;

import com.melsatra.insta360.account.event.AirThirdPartyLoginAuthEvent;
import com.melsatra.insta360.account.event.AirThirdPartyLoginGetProfileEvent;
import com.melsatra.insta360.account.util.AccountConstants;
import com.melsatra.insta360.frameworks.log.Logger;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ThirdPartyLoginManager {

    /**
     * Id of the latest auth call. Auth events with any other id are ignored, so a second auth call
     * made before the first completes causes the first reply to be dropped.
     */
    private int mEventId;
    private BaseLoginPlatform mLoginPlatform;
    /**
     * Constant names are lowercase and used as-is through name(), for example as the analytics
     * "way" value.
     */
    public enum LoginPlatform {
        facebook,
        wechat,
        email,
    }

    private static ThirdPartyLoginManager sInstance;
    private static Logger sLogger = Logger.getLogger(ThirdPartyLoginManager.class);

    private ThirdPartyLoginManager() {
        // Registers once, when the singleton is created, so it receives every
        // AirThirdPartyLoginAuthEvent posted from then on.
        EventBus.getDefault().register(this);
    }

    public static ThirdPartyLoginManager getInstance() {
        if (sInstance == null) {
            sInstance = new ThirdPartyLoginManager();
        }
        return sInstance;
    }

    public ThirdPartyLoginManager setPlatform(LoginPlatform platform) {
        // email has no case, so it keeps whatever platform was set before, or null if none was,
        // and auth then runs on that. The method returns sInstance for chaining.
        switch (platform) {
            case facebook:
                mLoginPlatform = new FacebookLoginPlatform();
                break;
            case wechat:
                mLoginPlatform = new WechatLoginPlatform();
                break;
        }
        return sInstance;
    }

    public void auth(Activity activity, int eventId) {
        mEventId = eventId;
        // setPlatform must have been called first; otherwise mLoginPlatform is null and this
        // throws NullPointerException.
        mLoginPlatform.auth(activity, eventId);
    }

    /**
     * BACKGROUND delivery runs this handler off the main thread, so the profile fetch below also
     * starts on a background thread.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onAirThirdPartyLoginAuthEvent(AirThirdPartyLoginAuthEvent event) {
        if (event.getEventId() == this.mEventId) {
            switch (event.getErrorCode()) {
                // login cancelled by the user
                case AccountConstants.ErrorCode.THIRD_PARTY_LOGIN_AUTH_CANCEL:
                    sLogger.d("third auth recieve onThirdAuthEvent cancel");
                    EventBus.getDefault().unregister(mLoginPlatform);
                    AirThirdPartyLoginGetProfileEvent cancelEvent = new AirThirdPartyLoginGetProfileEvent(mEventId);
                    cancelEvent.setErrorCode(AccountConstants.ErrorCode.THIRD_PARTY_LOGIN_AUTH_CANCEL);
                    EventBus.getDefault().post(cancelEvent);
                    break;
                case 0:
                    sLogger.d("third auth recieve onThirdAuthEvent ok");
                    EventBus.getDefault().unregister(mLoginPlatform);
                    mLoginPlatform.getThirdPlatformInfo(mEventId);
                    break;
                default:
                    sLogger.d("third auth recieve onThirdAuthEvent error");
                    EventBus.getDefault().unregister(mLoginPlatform);
                    AirThirdPartyLoginGetProfileEvent errEvent = new AirThirdPartyLoginGetProfileEvent(mEventId);
                    errEvent.setErrorCode(event.getErrorCode());
                    EventBus.getDefault().post(errEvent);
                    break;
            }
        }
    }

}
