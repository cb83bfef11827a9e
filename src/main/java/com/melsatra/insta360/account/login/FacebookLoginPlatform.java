/*
 * Runs Facebook authorization and profile lookup through Account and turns each listener callback
 * into an EventBus post. auth posts AirThirdPartyLoginAuthEvent with code 0 on success, the login
 * error code on failure, or THIRD_PARTY_LOGIN_AUTH_CANCEL on cancel. ThirdPartyLoginManager reacts
 * to a success by calling getThirdPlatformInfo, which posts AirThirdPartyLoginGetProfileEvent. The
 * eventId passed in is stamped on every posted event so that subscribers can match replies to a
 * request, and the class keeps no per-instance state.
 */
package com.melsatra.insta360.account.login;

import android.app.Activity;

import com.melsatra.insta360.account.Account;
import com.melsatra.insta360.account.IAccountDependency;
import com.melsatra.insta360.account.event.AirThirdPartyLoginAuthEvent;
import com.melsatra.insta360.account.event.AirThirdPartyLoginGetProfileEvent;
import com.melsatra.insta360.account.model.InstaAccountBindProfile;
import com.melsatra.insta360.account.util.AccountConstants;
import com.melsatra.insta360.frameworks.log.Logger;

import org.greenrobot.eventbus.EventBus;

public class FacebookLoginPlatform implements BaseLoginPlatform {

    private static Logger sLogger = Logger.getLogger(FacebookLoginPlatform.class);

    @Override
    public void auth(Activity activity, int eventId) {
        // The eventId parameter is captured by the anonymous listener, so it must stay effectively
        // final. Each callback builds a new event rather than reusing one.
        Account.getInstance().login(activity, IAccountDependency.AccountPlatform.Facebook,
                new IAccountDependency.ILoginListener() {
                    @Override
                    public void onSuccess() {
                        sLogger.d("fb auth success");
                        AirThirdPartyLoginAuthEvent event = new AirThirdPartyLoginAuthEvent(eventId);
                        // Code 0 is the value ThirdPartyLoginManager checks for before it goes on
                        // to fetch the profile.
                        event.setErrorCode(0);
                        EventBus.getDefault().post(event);
                    }

                    @Override
                    public void onError(int loginErrorCode, String error) {
                        sLogger.d("fb auth error");
                        AirThirdPartyLoginAuthEvent event = new AirThirdPartyLoginAuthEvent(eventId);
                        event.setErrorCode(loginErrorCode);
                        EventBus.getDefault().post(event);
                    }

                    @Override
                    public void onCancel() {
                        sLogger.d("fb auth cancel");
                        AirThirdPartyLoginAuthEvent event = new AirThirdPartyLoginAuthEvent(eventId);
                        // error code for a login cancelled by the user
                        event.setErrorCode(AccountConstants.ErrorCode.THIRD_PARTY_LOGIN_AUTH_CANCEL);
                        EventBus.getDefault().post(event);
                    }
                }
        );
    }

    @Override
    public void getThirdPlatformInfo(int eventId) {
        Account.getInstance().getProfileInfo(
                IAccountDependency.AccountPlatform.Facebook,
                new IAccountDependency.IGetProfileResultListener() {

                    @Override
                    public void onSuccess(InstaAccountBindProfile instaAccountBindProfile) {
                        // Logs the whole profile through toString before copying four of its
                        // fields. A null profile would throw here, and no event would be posted.
                        sLogger.d("fb auth getThirdPlatformInfo response: " + instaAccountBindProfile.toString());
                        AirThirdPartyLoginGetProfileEvent event = new AirThirdPartyLoginGetProfileEvent(eventId);
                        event.setErrorCode(0);
                        event.mAvatar = instaAccountBindProfile.mAvatarUrl;
                        event.mBindName = instaAccountBindProfile.mName;
                        event.mToken = instaAccountBindProfile.mToken;
                        event.mUserData = instaAccountBindProfile.mUserData;
                        EventBus.getDefault().post(event);
                    }

                    @Override
                    public void onError(int errorCode) {
                        // Only the error code is set, so mAvatar, mBindName, mToken and mUserData
                        // arrive null.
                        AirThirdPartyLoginGetProfileEvent event = new AirThirdPartyLoginGetProfileEvent(eventId);
                        event.setErrorCode(errorCode);
                        EventBus.getDefault().post(event);
                    }
                }
        );
    }
}
