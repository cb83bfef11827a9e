/*
 * Fetches an OAuth token for a stored Google account on a background thread and reports one of
 * three result codes to a listener. doInBackground builds a credential for the requested scopes,
 * selects the account saved in shared preferences and asks for a token. On success the token is
 * written into the GoogleStreetViewManager singleton's mToken; on a recoverable auth error the
 * consent Intent is kept. onPostExecute then hands the listener the result code and that Intent,
 * which is null unless the result is PERMISSION_EXPIRED.
 */
package com.melsatra.insta360.frameworks.thirdplatform.platform.googleStreetView;

import android.accounts.Account;
import android.content.Intent;
import android.os.AsyncTask;

import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.util.SharedPreferenceUtils;
import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.util.ExponentialBackOff;

import java.io.IOException;
import java.util.List;

public class GoogleStreetViewGetPermissionsAsyncTask extends AsyncTask<String, Integer, Integer> {

    private static Logger sLogger = Logger.getLogger(GoogleStreetViewGetPermissionsAsyncTask.class);

    /**
     * Scopes requested for the token, passed unchanged to the credential.
     */
    private List<String> mPermissions;

    /**
     * Set only in the recoverable-error branch, so the listener receives null for the other two
     * results.
     */
    private Intent mIntentForRequestPermission;

    private IGetPermissionsAsyncTaskResultListener mGetPermissionsAsyncTaskResultListener;

    /**
     * Result codes returned from doInBackground; GoogleStreetViewManager switches on these exact
     * values.
     */
    public static final int PERMISSION_OK = 0;
    public static final int PERMISSION_EXPIRED = 1;
    public static final int PERMISSION_FAIL = 2;

    /**
     * AsyncTask runs this on the main thread after doInBackground; with a null listener the result
     * is simply dropped.
     */
    @Override
    protected void onPostExecute(Integer integer) {
        if (mGetPermissionsAsyncTaskResultListener != null) {
            mGetPermissionsAsyncTaskResultListener.onGetPermissionsAsyncTaskResult(integer, mIntentForRequestPermission);
        }
    }

    public GoogleStreetViewGetPermissionsAsyncTask(List<String> permissions, IGetPermissionsAsyncTaskResultListener getPermissionsAsyncTaskResultListener) {
        mPermissions = permissions;
        mGetPermissionsAsyncTaskResultListener = getPermissionsAsyncTaskResultListener;
    }

    @Override
    protected Integer doInBackground(String... strings) {
        GoogleAccountCredential credential = GoogleAccountCredential.usingOAuth2(
                FrameworksApplication.getInstance(), mPermissions);
        credential.setBackOff(new ExponentialBackOff());

        // Relies on an earlier account choice having saved both preference keys; the name and type
        // are read as stored, or null when absent.
        Account googlePlusAccount = new Account(SharedPreferenceUtils.getString(
                "google_street_view_key_account_name", null),
                SharedPreferenceUtils.getString("google_street_view_key_account_type", null));
        credential.setSelectedAccount(googlePlusAccount);

        try {
            String token = credential.getToken();
            GoogleStreetViewManager.getInstance().mToken = token;
            sLogger.d("permissions ok");
            return PERMISSION_OK;
        } catch (UserRecoverableAuthException e) {
            e.printStackTrace();
            sLogger.d("permissions expired");
            mIntentForRequestPermission = e.getIntent();
            return PERMISSION_EXPIRED;
        } catch (GoogleAuthException | IOException e) {
            sLogger.d("permissions fail");
            e.printStackTrace();
            return PERMISSION_FAIL;
        }
    }

    public interface IGetPermissionsAsyncTaskResultListener {

        void onGetPermissionsAsyncTaskResult(int result, Intent intentForPermission);

    }

}
