/*
 * Wraps the Facebook Android SDK behind the app's third-platform interfaces for login, permission
 * checks, token refresh, profile lookup, revoking access and sharing. One singleton holds a single
 * CallbackManager. authWithPermission and shareAsLink each replace it with a fresh one and
 * register their callback on it, and onActivityResult forwards the host activity's results into
 * whichever was created last. So the host must route its activity results here, or no login or
 * share dialog reports back. Results reach callers through listener objects that may be null, and
 * Graph API calls run with executeAsync and report from their callbacks.
 */
package com.melsatra.insta360.frameworks.thirdplatform.platform.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.thirdplatform.IThirdPlatformApi;
import com.melsatra.insta360.frameworks.thirdplatform.base.IThirdPlatform;
import com.melsatra.insta360.frameworks.thirdplatform.base.account.IThirdPlatformAccount;
import com.melsatra.insta360.frameworks.thirdplatform.base.account.model.ThirdPlatformAuthProfile;
import com.melsatra.insta360.frameworks.thirdplatform.base.share.IThirdPlatformShare;
import com.melsatra.insta360.frameworks.util.FrameworksAppConstants;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.login.DefaultAudience;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One object serves as platform, account and share handler, so the state set by one role (the
 * CallbackManager) is seen by the others.
 */
public class FacebookManager implements IThirdPlatform, IThirdPlatformAccount, IThirdPlatformShare {

    /**
     * Shared instance, created on the first getInstance call and reused after that.
     */
    private static FacebookManager sInstance;
    /**
     * Facebook permission names, passed to LoginManager when asking for access and compared
     * against the permission set granted on the current access token.
     */
    public static final String USER_LINK = "user_link";
    public static final String USER_GENDER = "user_gender";
    public static final String USER_LOCATION = "user_location";
    public static final String PUBLISH_VIDEO = "publish_video";
    public static final String MANAGE_PAGES = "manage_pages";
    public static final String PUBLISH_PAGES = "publish_pages";
    public static final String PUBLISH_TO_GROUPS = "publish_to_groups";

    /**
     * Returns the one instance, building it on first use; the private constructor leaves this as
     * the only way to get one.
     */
    public static FacebookManager getInstance() {
        if (sInstance == null) {
            sInstance = new FacebookManager();
        }
        return sInstance;
    }

    /**
     * Null until the first login or link share; each of those calls overwrites it, and
     * onActivityResult feeds results only into the latest one.
     */
    private CallbackManager mCallbackManager;
    private Logger sLogger = Logger.getLogger(FacebookManager.class);

    private FacebookManager() {
    }

    /**
     * Registers a login callback first, then either reports success at once when the current token
     * is unexpired and holds the permissions for authType, or starts a login dialog whose result
     * comes back through onActivityResult. Example: Live with a token holding user_link,
     * user_gender and user_location but not publish_video fails hasPermission, so a read login
     * starts; its onSuccess still sees no publish_video and chains a publish login.
     */
    @Override
    public void authWithPermission(Activity context, final IThirdPlatformApi.AuthType authType, final IThirdPlatformApi.IAuthResultListener authResultListener) {
        sLogger.d("Facebook auth");

        // A fresh manager is created before registering so the coming login result is delivered to
        // this callback rather than to one left by an earlier share.
        mCallbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(mCallbackManager,
                new FacebookCallback<LoginResult>() {
                    // Belongs to this callback object, so it starts false on every
                    // authWithPermission call; once the publish login has been launched, a second
                    // success without publish_video is reported as cancel instead of asking again.
                    private boolean mPublishRequested;

                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        // Account, Share and Live all log in with read permissions only. Live then
                        // chains a second login here for publish_video. That second login's result
                        // returns to this same callback, which then reports success once the
                        // permission is present, or cancel if it is still missing.
                        if (authType == IThirdPlatformApi.AuthType.Live
                                && !AccessToken.getCurrentAccessToken().getPermissions().contains(PUBLISH_VIDEO)) {
                            if (mPublishRequested) {
                                sLogger.d("Facebook auth PUBLISH_VIDEO declined");
                                if (null != authResultListener) {
                                    authResultListener.onCancel();
                                }
                                return;
                            }
                            mPublishRequested = true;
                            sLogger.d("Facebook auth with permission PUBLISH_VIDEO");
                            LoginManager.getInstance().logInWithPublishPermissions(context, Arrays.asList(PUBLISH_VIDEO));
                        } else {
                            // Every non-Live type reaches this branch on any successful login, so
                            // page and group selection report success without rechecking the
                            // granted permissions.
                            sLogger.d("Facebook auth success");
                            if (null != authResultListener) {
                                authResultListener.onSuccess();
                            }
                        }
                    }

                    // Reached when the user backs out of either the read login or the chained
                    // publish login.
                    @Override
                    public void onCancel() {
                        sLogger.d("Face auth cancel");
                        if (null != authResultListener) {
                            authResultListener.onCancel();
                        }
                    }

                    @Override
                    public void onError(FacebookException e) {
                        e.printStackTrace();
                        sLogger.e("Face auth error");
                        if (null != authResultListener) {
                            authResultListener.onFail(FrameworksAppConstants.ErrorCode.THIRDPARTY_FACEBOOK_LOGIN_FAIL,
                                    getFbLoginErrorCode(e.getMessage()), e.getMessage());
                        }
                    }
                }
        );

        // When the token already suffices, each branch calls the listener synchronously before
        // this method returns; otherwise the listener is called later from the registered
        // callback.
        switch (authType) {
            case Account:
            case Share:
            case Live:
                // Only read permissions are requested here, even for Live; publish_video is asked
                // for separately by the success callback.
                List<String> readPermissions = Arrays.asList(USER_LINK, USER_GENDER, USER_LOCATION);
                // Already authorized with these permissions and the token is not expired, return success directly
                if( isAuth() && hasPermission(authType)) {
                    sLogger.d("Facebook auth success with permissions USER_LINK, USER_GENDER, Live is also with PUBLISH_VIDEO");
                    if (null != authResultListener) {
                        authResultListener.onSuccess();
                    }
                } else {
                    // Permission is insufficient or token is expired, do authorization
                    LoginManager.getInstance().setDefaultAudience(DefaultAudience.EVERYONE);
                    LoginManager.getInstance().logInWithReadPermissions(context, readPermissions);
                }
                break;
            // Page selection asks for manage_pages and publish_pages directly as publish
            // permissions, with no read step first.
            case ParamsSelectPage:
                // Only for select page
                if( isAuth() && hasPermission(authType)) {
                    sLogger.d("Facebook auth success with permissions MANAGE_PAGES, PUBLISH_PAGES");
                    if (null != authResultListener) {
                        authResultListener.onSuccess();
                    }
                } else {
                    LoginManager.getInstance().logInWithPublishPermissions(context, Arrays.asList(MANAGE_PAGES, PUBLISH_PAGES));
                }
                break;
            // Group selection asks only for publish_to_groups, again as a publish login.
            case ParamsSelectGroup:
                // Only for select group
                if( isAuth() && hasPermission(authType)) {
                    sLogger.d("Facebook auth success with permissions USER_MANAGED_GROUPS");
                    if (null != authResultListener) {
                        authResultListener.onSuccess();
                    }
                } else {
                    LoginManager.getInstance().logInWithPublishPermissions(context, Collections.singletonList(PUBLISH_TO_GROUPS));
                }
                break;
            // Other auth types start no login, so the listener is never called for them even
            // though a callback was registered.
            default:
                break;
        }
    }

    /**
     * Builds the list of permissions required for the type and checks that the current token's
     * granted set contains all of them; expiry is not checked here, which is why callers pair it
     * with isAuth. Example: Live needs publish_video, user_gender, user_link and user_location; a
     * type with no case gives an empty list, which is true whenever a token with a permission set
     * exists.
     */
    @Override
    public boolean hasPermission(IThirdPlatformApi.AuthType type) {
        List<String> permissions = new ArrayList<>();
        switch (type) {
            case Live:
                permissions.add(PUBLISH_VIDEO);
                // Live also needs the read permissions below
            case Share:
            case Account:
                permissions.add(USER_GENDER);
                permissions.add(USER_LINK);
                permissions.add(USER_LOCATION);
                break;
            case ParamsSelectPage:
                permissions.add(PUBLISH_PAGES);
                permissions.add(MANAGE_PAGES);
                break;
            case ParamsSelectGroup:
                permissions.add(PUBLISH_TO_GROUPS);
                break;
            default:
                break;
        }
        // No current token, or a token without a permission set, counts as lacking the
        // permissions.
        return null != AccessToken.getCurrentAccessToken()
                && null != AccessToken.getCurrentAccessToken().getPermissions()
                && AccessToken.getCurrentAccessToken().getPermissions().containsAll(permissions);
    }

    /**
     * True only for a present, unexpired token; it says nothing about which permissions were
     * granted.
     */
    @Override
    public boolean isAuth() {
        sLogger.d("Facebook isAuth");
        return AccessToken.getCurrentAccessToken() != null && !AccessToken.getCurrentAccessToken().isExpired();
    }

    /**
     * Sends DELETE /me/permissions to revoke the app's grant on the server, and clears the local
     * login only after the server confirms it. The listener is called from the request callback,
     * not before this method returns.
     */
    @Override
    public void cancelAuth(final IThirdPlatformApi.ICancelAuthResultListener cancelAuthResultListener) {
        sLogger.d("Facebook cancel auth");

        new GraphRequest(AccessToken.getCurrentAccessToken(),
                "/me/permissions",
                null,
                HttpMethod.DELETE,
                new GraphRequest.Callback() {
                    @Override
                    public void onCompleted(GraphResponse graphResponse) {
                        sLogger.d("Facebook cancel auth complete");
                        // Null when the response carries no JSON object body, which is handled as
                        // its own failure below.
                        JSONObject jsonObject = graphResponse.getJSONObject();
                        if (jsonObject != null) {
                            try {
                                // getBoolean throws JSONException when success is missing or not a
                                // boolean, which routes to the parse-failure code below.
                                if (jsonObject.getBoolean("success")) {
                                    sLogger.d("Facebook cancel auth success");
                                    // Logging out locally only after a confirmed revoke keeps the
                                    // token in place if the server call fails.
                                    LoginManager.getInstance().logOut();
                                    if (null != cancelAuthResultListener) {
                                        cancelAuthResultListener.onSuccess();
                                    }
                                } else {
                                    sLogger.d("Facebook cancel auth fail");
                                    if (null != cancelAuthResultListener) {
                                        // The three failure paths differ only in the outer code:
                                        // result false, result unparseable, or no JSON body; the
                                        // inner code and message come from the response's error.
                                        cancelAuthResultListener.onFail(FrameworksAppConstants.ErrorCode.THIRDPARTY_FACEBOOK_CANCEL_AUTH_RESULT_FAIL,
                                                graphResponse.getError().getErrorCode(), graphResponse.getError().getErrorMessage());
                                    }
                                }
                            } catch (JSONException e) {
                                sLogger.e("Facebook cancel auth fail for JSONException!");
                                e.printStackTrace();
                                if (null != cancelAuthResultListener) {
                                    cancelAuthResultListener.onFail(FrameworksAppConstants.ErrorCode.THIRDPARTY_FACEBOOK_CANCEL_AUTH_PARSE_JSON_FAIL,
                                            graphResponse.getError().getErrorCode(), graphResponse.getError().getErrorMessage());
                                }
                            }
                        } else {
                            sLogger.e("Facebook cancel auth fail");
                            if (null != cancelAuthResultListener) {
                                cancelAuthResultListener.onFail(FrameworksAppConstants.ErrorCode.THIRDPARTY_FACEBOOK_CANCEL_AUTH_RESULT_NULL,
                                        graphResponse.getError().getErrorCode(), graphResponse.getError().getErrorMessage());
                            }
                        }
                    }
                }).executeAsync();
    }

    /**
     * Asks the SDK to refresh the current token asynchronously. Success carries no token; callers
     * read the refreshed one from AccessToken.getCurrentAccessToken.
     */
    @Override
    public void updateToken(Context context, final IThirdPlatformApi.IUpdateTokenResultListener updateTokenResultListener) {
        sLogger.d("Facebook update token");
        AccessToken.refreshCurrentAccessTokenAsync(new AccessToken.AccessTokenRefreshCallback() {
            @Override
            public void OnTokenRefreshed(AccessToken accessToken) {
                if (null != updateTokenResultListener) {
                    updateTokenResultListener.onSuccess();
                }
            }

            @Override
            public void OnTokenRefreshFailed(FacebookException exception) {
                sLogger.e("Facebook update token fail");
                exception.printStackTrace();
                if (null != updateTokenResultListener) {
                    // Refresh failures reuse the login error mapping on the exception message.
                    updateTokenResultListener.onFail(FrameworksAppConstants.ErrorCode.THIRDPARTY_FACEBOOK_UPDATE_TOKEN_FAIL,
                            getFbLoginErrorCode(exception.getMessage()), exception.getMessage());
                }
            }
        });
    }

    /**
     * Requests /me with an explicit field list and turns the reply into a
     * ThirdPlatformAuthProfile. token_for_business, name and the avatar URL are required, each
     * with its own failure code, -1 and an empty message; id is optional. Example: a reply with
     * token and name whose picture object has no data key leaves the avatar unset and fails with
     * the avatar-null code.
     */
    @Override
    public void getProfileInfo(final IThirdPlatformApi.IGetProfileResultListener listener) {
        sLogger.d("Facebook get profile info");

        Bundle parameters = new Bundle();
        // The Graph API returns only the fields named here; picture comes back nested as
        // picture.data.url.
        parameters.putString("fields", "id,name,first_name,last_name,link,location,gender,timezone,token_for_business,picture");
        new GraphRequest(
                AccessToken.getCurrentAccessToken(),
                "/me",
                parameters,
                HttpMethod.GET,
                response -> {
                    sLogger.d("Facebook get profile info result: " + response.toString());
                    if (response.getError() == null) {
                        sLogger.d("Facebook get profile info success");
                        try {
                            JSONObject jsonObject = response.getJSONObject();
                            if (jsonObject == null) {
                                if (null != listener) {
                                    listener.onFail(FrameworksAppConstants.ErrorCode.THIRDPARTY_FACEBOOK_GET_PROFILE_INFO_JSON_NULL,
                                            -1, "");
                                }
                                return;
                            }

                            ThirdPlatformAuthProfile authInfo = new ThirdPlatformAuthProfile();
                            // The whole reply is kept as text, so fields not copied into named
                            // members stay available to the caller.
                            authInfo.mUserData = jsonObject.toString();
                            if (jsonObject.has("token_for_business")) {
                                authInfo.mToken = jsonObject.getString("token_for_business");
                            }
                            // Without token_for_business in the reply, mToken is not assigned
                            // here, and a null token ends the request as a failure before any
                            // other field is read.
                            if (authInfo.mToken == null) {
                                if (null != listener) {
                                    listener.onFail(FrameworksAppConstants.ErrorCode.THIRDPARTY_FACEBOOK_GET_PROFILE_INFO_FAIL_FOR_TOKEN_NULL,
                                            -1, "");
                                }
                                return;
                            }
                            // No check follows, so a profile without id can still succeed.
                            if (jsonObject.has("id")) {
                                authInfo.mId = jsonObject.getString("id");
                            }

                            if (jsonObject.has("name")) {
                                authInfo.mName = jsonObject.getString("name");
                            }
                            if (authInfo.mName == null) {
                                if (null != listener) {
                                    listener.onFail(FrameworksAppConstants.ErrorCode.THIRDPARTY_FACEBOOK_GET_PROFILE_INFO_FAIL_FOR_NAME_NULL,
                                            -1, "");
                                }
                                return;
                            }

                            // getString("url") throws JSONException when data exists without url;
                            // that lands in the catch below rather than in the avatar-null branch.
                            if (jsonObject.has("picture")) {
                                if (jsonObject.getJSONObject("picture").has("data")) {
                                    authInfo.mAvatarUrl = jsonObject.getJSONObject("picture").getJSONObject("data").getString("url");
                                }
                            }
                            if (authInfo.mAvatarUrl == null) {
                                if (null != listener) {
                                    listener.onFail(FrameworksAppConstants.ErrorCode.THIRDPARTY_FACEBOOK_GET_PROFILE_INFO_FAIL_FOR_AVATAR_NULL,
                                            -1, "");
                                }
                                return;
                            }

                            if (null != listener) {
                                listener.onSuccess(authInfo);
                            }
                        } catch (JSONException e) {
                            sLogger.e("Facebook get profile info fail for JSONException");
                            e.printStackTrace();
                            if (null != listener) {
                                listener.onFail(FrameworksAppConstants.ErrorCode.THIRDPARTY_FACEBOOK_GET_PROFILE_INFO_JSON_EXCEPTION,
                                        -1, "");
                            }
                        }
                    } else {
                        sLogger.e("Facebook get profile info fail");
                        if (null != listener) {
                            listener.onFail(FrameworksAppConstants.ErrorCode.THIRDPARTY_FACEBOOK_GET_PROFILE_INFO_FAIL,
                                    response.getError().getErrorCode(), response.getError().getErrorMessage());
                        }
                    }
                }
        ).executeAsync();
    }

    /**
     * Needs an unexpired token, then reads the name from the SDK's cached Profile. When the
     * profile has not loaded yet, it waits for the first profile change and answers then, so the
     * listener may be called now or later.
     */
    @Override
    public void getName(final IGetNameResultListener getNameResultListener) {
        sLogger.d("Facebook get name");
        if (isAuth()) {
            if (Profile.getCurrentProfile() == null) {
                // Wait until the profile has been loaded
                new ProfileTracker() {
                    @Override
                    protected void onCurrentProfileChanged(Profile profile, Profile profile2) {
                        // The tracker is anonymous and not stored anywhere, so stopping it on the
                        // first change is what keeps it from firing again.
                        this.stopTracking();
                        sLogger.d("Facebook get name success");
                        if (null != getNameResultListener) {
                            getNameResultListener.onSuccess(Profile.getCurrentProfile().getName());
                        }
                    }
                }.startTracking();
            } else {
                sLogger.d("Facebook get name success");
                if (null != getNameResultListener) {
                    getNameResultListener.onSuccess(Profile.getCurrentProfile().getName());
                }
            }
        } else {
            sLogger.e("Facebook get name fail for not auth or token expired");
            if (null != getNameResultListener) {
                getNameResultListener.onFail(FrameworksAppConstants.ErrorCode.THIRDPARTY_FACEBOOK_GET_NAME_FAIL_NOT_AUTH,
                        -1, "");
            }
        }
    }

    @Override
    public boolean shareAsResourceWithActivityCallback() {
        return false;
    }

    /**
     * Hands resource sharing to the FacebookShareResourceAPI singleton; the activity is not passed
     * on.
     */
    @Override
    public void shareAsResources(Activity context, IThirdPlatformApi.ShareResourcesParams params, IThirdPlatformApi.IShareResultListener listener) {
        FacebookShareResourceAPI.getInstance().startShare(params, listener);
    }

    /**
     * Shows the SDK share dialog for a link and reports its outcome through the listener once the
     * dialog's result arrives via onActivityResult.
     */
    @Override
    public void shareAsLink(Activity activity, IThirdPlatformApi.ShareLinkParams params, final IThirdPlatformApi.IShareResultListener shareResultListener) {
        // This new manager replaces the one authWithPermission set, so onActivityResult now routes
        // to the share callback.
        mCallbackManager = CallbackManager.Factory.create();
        ShareDialog shareDialog = new ShareDialog(activity);
        shareDialog.registerCallback(mCallbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                sLogger.d("Facebook share link onSuccess");
                if (null != shareResultListener) {
                    shareResultListener.onSuccess();
                }
            }

            @Override
            public void onCancel() {
                sLogger.d("Facebook share link onCancel");
                if (null != shareResultListener) {
                    shareResultListener.onCancel();
                }
            }

            @Override
            public void onError(FacebookException error) {
                sLogger.e("Facebook share link onError");
                error.printStackTrace();
                if (null != shareResultListener) {
                    shareResultListener.onFail(FrameworksAppConstants.ErrorCode.THIRDPARTY_FACEBOOK_SHARE_LINK_FAIL,
                            getFbLoginErrorCode(error.getMessage()), error.getMessage());
                }
            }
        });
        // When the dialog cannot be shown, nothing is displayed and the listener is never called.
        if (ShareDialog.canShow(ShareLinkContent.class)) {
            // The image URL is set only when a thumbnail is given; title and link are set in both
            // branches.
            if (params.mThumbnailUrl != null) {
                ShareLinkContent linkContent = new ShareLinkContent.Builder()
                        .setContentTitle(params.mTitle)
                        .setContentUrl(Uri.parse(params.mUrl))
                        .setImageUrl(Uri.parse(params.mThumbnailUrl))
                        .build();
                shareDialog.show(linkContent);
            } else {
                ShareLinkContent linkContent = new ShareLinkContent.Builder()
                        .setContentTitle(params.mTitle)
                        .setContentUrl(Uri.parse(params.mUrl))
                        .build();
                shareDialog.show(linkContent);
            }
        }
    }

    /**
     * Facebook login and share results arrive through onActivityResult, so incoming intents need
     * no handling here.
     */
    @Override
    public void handleIntent(Intent intent) {
    }

    /**
     * Stopping is delegated to the same singleton that runs resource sharing.
     */
    @Override
    public void stopShare() {
        FacebookShareResourceAPI.getInstance().stopShare();
    }

    /**
     * The host activity must forward its results here; before any login or share has created a
     * manager, results are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (null != mCallbackManager) {
            mCallbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Maps an SDK exception message to a framework code by substring. Example: a message
     * containing CONNECTION_FAILURE gives NETWORK_ERROR; any other text gives the unknown login
     * error code.
     */
    private int getFbLoginErrorCode(String errorMessage) {

        if (errorMessage.contains("CONNECTION_FAILURE")) {
            return FrameworksAppConstants.ErrorCode.NETWORK_ERROR;
        }

        return FrameworksAppConstants.ErrorCode.THIRDPARTY_FACEBOOK_LOGIN_UNKNOWN_ERROR;
    }
}
