/*
 * Drives Google account selection and Street View permission granting, and forwards resource
 * sharing to GoogleStreetViewShareResourceAPI. authWithPermission starts at auth, which succeeds
 * at once when an account name is already saved or else launches the account chooser; the chooser
 * answers through onActivityResult to onAuthResult, which saves the account. For Share, success
 * then chains into getPermissions, whose background task may succeed, fail, or return a consent
 * Intent that is launched and answered in onGetPermissionResult. The two pending listener fields
 * carry state across these steps, so the host activity must forward its activity results to
 * onActivityResult for a flow to finish.
 */
package com.melsatra.insta360.frameworks.thirdplatform.platform.googleStreetView;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.thirdplatform.IThirdPlatformApi;
import com.melsatra.insta360.frameworks.thirdplatform.base.IThirdPlatform;
import com.melsatra.insta360.frameworks.thirdplatform.base.share.IThirdPlatformShare;
import com.melsatra.insta360.frameworks.util.FrameworksAppConstants;
import com.melsatra.insta360.frameworks.util.SharedPreferenceUtils;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.util.ExponentialBackOff;

import java.util.Arrays;
import java.util.List;

public class GoogleStreetViewManager implements IThirdPlatform, IThirdPlatformShare {

    private static final Logger sLogger = Logger.getLogger(GoogleStreetViewManager.class);

    private static GoogleStreetViewManager sInstance;

    /**
     * Street View publish scope requested after account selection in the Share flow.
     */
    private static final String GOOLGE_PERMISSION_STREET_VIEW = "https://www.googleapis.com/auth/streetviewpublish";

    /**
     * The two request codes must stay distinct, since onActivityResult tells the chooser result
     * from the consent result only by this value.
     */
    private static final int REQUEST_CODE_GOOGLE_STREET_VIEW_AUTH = 1030;
    private static final int REQUEST_CODE_GOOGLE_STREET_VIEW_PERMISSION = 1029;

    /**
     * Pending callbacks kept across an activity round trip; the permissions listener is cleared
     * after each final answer so it fires once.
     */
    private IThirdPlatformApi.IAuthResultListener mAuthResultListener;
    private IThirdPlatformApi.IGetPermissionsResultListener mGetPermissionsResultListener;

    /**
     * OAuth token written by GoogleStreetViewGetPermissionsAsyncTask when it succeeds;
     * package-private so that task can set it.
     */
    String mToken;

    private GoogleStreetViewManager() {
    }

    public static GoogleStreetViewManager getInstance() {
        if (sInstance == null) {
            sInstance = new GoogleStreetViewManager();
        }
        return sInstance;
    }

    @Override
    public void handleIntent(Intent intent) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request codes not started by this class fall through with no action.
        switch (requestCode) {
            case REQUEST_CODE_GOOGLE_STREET_VIEW_PERMISSION:
                onGetPermissionResult(resultCode);
                break;
            case REQUEST_CODE_GOOGLE_STREET_VIEW_AUTH:
                onAuthResult(resultCode, data);
                break;
        }
    }

    @Override
    public boolean isAuth() {
        return false;
    }

    @Override
    public boolean hasPermission(IThirdPlatformApi.AuthType authType) {
        return false;
    }

    @Override
    public void authWithPermission(final Activity activity, IThirdPlatformApi.AuthType authType,
                                   final IThirdPlatformApi.IAuthResultListener authResultListener) {
        // Share needs a chosen account plus the publish scope; Live and Account stop after the
        // account step.
        switch (authType) {
            case Share:
                // sharing also needs the Street View publish permission after choosing an account
                auth(activity, new IThirdPlatformApi.IAuthResultListener() {
                    @Override
                    public void onSuccess() {
                        getPermissions(activity, Arrays.asList(GOOLGE_PERMISSION_STREET_VIEW),
                                new IThirdPlatformApi.IGetPermissionsResultListener() {
                                    @Override
                                    public void onSuccess() {
                                        if (authResultListener != null) {
                                            authResultListener.onSuccess();
                                        }
                                    }

                                    @Override
                                    public void onFail(int thirdPlatformApiErrorCode, int platformErrorCode, String platformErrorMsg) {
                                        if (authResultListener != null) {
                                            authResultListener.onFail(thirdPlatformApiErrorCode, platformErrorCode, platformErrorMsg);
                                        }
                                    }

                                    @Override
                                    public void onCancel() {
                                        if (authResultListener != null) {
                                            authResultListener.onCancel();
                                        }
                                    }
                                });

                    }

                    @Override
                    public void onFail(int thirdPlatformApiErrorCode, int platformErrorCode, String platformErrorMsg) {
                        if (authResultListener != null) {
                            authResultListener.onFail(thirdPlatformApiErrorCode, platformErrorCode, platformErrorMsg);
                        }
                    }

                    @Override
                    public void onCancel() {
                        if (authResultListener != null) {
                            authResultListener.onCancel();
                        }
                    }

                });
                break;
            case Live:
            case Account:
                auth(activity, authResultListener);
                break;
        }
    }

    @Override
    public void cancelAuth(IThirdPlatformApi.ICancelAuthResultListener cancelAuthResultListener) {

    }

    @Override
    public void getProfileInfo(IThirdPlatformApi.IGetProfileResultListener getProfileResultListener) {

    }

    private void auth(Activity activity,
                      IThirdPlatformApi.IAuthResultListener authResultListener) {
        // A saved account name is treated as authed; no token is fetched at this step.
        String accountName = SharedPreferenceUtils.getString(
                "google_street_view_key_account_name", null);
        if (accountName == null) {
            sLogger.d("not authed");
            // Kept only on the chooser path, since that result arrives later through
            // onActivityResult.
            mAuthResultListener = authResultListener;
            // This credential serves only to build the account chooser Intent.
            GoogleAccountCredential credential = GoogleAccountCredential.usingOAuth2(
                    FrameworksApplication.getInstance(), Arrays.asList("profile"));
            credential.setBackOff(new ExponentialBackOff());
            activity.startActivityForResult(credential.newChooseAccountIntent(), REQUEST_CODE_GOOGLE_STREET_VIEW_AUTH);
        } else {
            sLogger.d("already authed");
            if (authResultListener != null) {
                authResultListener.onSuccess();
            }
        }
    }

    private void onAuthResult(int resultCode, Intent data) {
        // A cancelled chooser (RESULT_CANCELED, 0) lands here and is reported through onFail with
        // platformErrorCode 0, not through onCancel.
        if (data == null || data.getExtras() == null || resultCode != Activity.RESULT_OK) {
            sLogger.d("auth failed");
            if (mAuthResultListener != null) {
                mAuthResultListener.onFail(FrameworksAppConstants.ErrorCode.THIRDPARTY_GOOGLE_STREET_VIEW_AUTH_FAIL, resultCode, "");
            }
        } else {
            sLogger.d("auth success");
            String accountName = data.getExtras().getString(AccountManager.KEY_ACCOUNT_NAME);
            String accountType = data.getExtras().getString(AccountManager.KEY_ACCOUNT_TYPE);
            // Saved under the same keys that auth checks and the permissions task reads, so later
            // calls skip the chooser.
            SharedPreferenceUtils.setString("google_street_view_key_account_name", accountName);
            SharedPreferenceUtils.setString("google_street_view_key_account_type", accountType);
            if (mAuthResultListener != null) {
                mAuthResultListener.onSuccess();
            }
        }
    }

    public void getPermissions(final Activity activity, List<String> permissions,
                               IThirdPlatformApi.IGetPermissionsResultListener getPermissionsResultListener) {
        sLogger.d("get permissions");
        // Stored in a field rather than only captured, because the consent path finishes in
        // onGetPermissionResult after an activity round trip.
        mGetPermissionsResultListener = getPermissionsResultListener;
        new GoogleStreetViewGetPermissionsAsyncTask(permissions,
                new GoogleStreetViewGetPermissionsAsyncTask.IGetPermissionsAsyncTaskResultListener() {
                    @Override
                    public void onGetPermissionsAsyncTaskResult(int result, Intent intentForPermission) {
                        // For PERMISSION_FAIL the task's own code (2) is passed as
                        // platformErrorCode.
                        switch (result) {
                            case GoogleStreetViewGetPermissionsAsyncTask.PERMISSION_OK:
                                if (mGetPermissionsResultListener != null) {
                                    mGetPermissionsResultListener.onSuccess();
                                    mGetPermissionsResultListener = null;
                                }
                                break;
                            case GoogleStreetViewGetPermissionsAsyncTask.PERMISSION_EXPIRED:
                                // The listener is left in place here so onGetPermissionResult can
                                // answer it once the consent screen returns.
                                activity.startActivityForResult(intentForPermission, REQUEST_CODE_GOOGLE_STREET_VIEW_PERMISSION);
                                break;
                            case GoogleStreetViewGetPermissionsAsyncTask.PERMISSION_FAIL:
                                if (mGetPermissionsResultListener != null) {
                                    mGetPermissionsResultListener.onFail(FrameworksAppConstants.ErrorCode.THIRDPARTY_GOOGLE_STREET_VIEW_GET_PERMISSION_FAIL,
                                            result, "");
                                    mGetPermissionsResultListener = null;
                                }
                                break;
                        }
                    }
                }).execute();
    }

    /**
     * Any result other than RESULT_OK, including cancel, goes to onFail with the raw result code;
     * a second result after the listener is cleared does nothing.
     */
    private void onGetPermissionResult(int resultCode) {
        if (mGetPermissionsResultListener != null) {
            if (resultCode == Activity.RESULT_OK) {
                mGetPermissionsResultListener.onSuccess();
            } else {
                mGetPermissionsResultListener.onFail(FrameworksAppConstants.ErrorCode.THIRDPARTY_GOOGLE_STREET_VIEW_GET_PERMISSION_FAIL,
                        resultCode, "");
            }
            mGetPermissionsResultListener = null;
        }
    }

    @Override
    public boolean shareAsResourceWithActivityCallback() {
        return false;
    }

    @Override
    public void shareAsResources(Activity activity, IThirdPlatformApi.ShareResourcesParams shareResourcesParams,
                                 IThirdPlatformApi.IShareResultListener shareResultListener) {
        // Sharing is handled entirely by the GoogleStreetViewShareResourceAPI singleton; stopShare
        // stops the same instance.
        GoogleStreetViewShareResourceAPI.getInstance().start(activity, shareResourcesParams, shareResultListener);
    }

    @Override
    public void shareAsLink(Activity activity, IThirdPlatformApi.ShareLinkParams shareLinkParams,
                            IThirdPlatformApi.IShareResultListener shareResultListener) {

    }

    @Override
    public void stopShare() {
        GoogleStreetViewShareResourceAPI.getInstance().stop();
    }

    @Override
    public void updateToken(Context context, IThirdPlatformApi.IUpdateTokenResultListener updateTokenResultListener) {

    }

}
