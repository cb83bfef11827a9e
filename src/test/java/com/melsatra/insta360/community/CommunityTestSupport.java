package com.melsatra.insta360.community;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Environment;
import android.os.Process;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;

import com.melsatra.insta360.account.AccountTestSupport;
import com.melsatra.insta360.account.model.LoginUser;
import com.melsatra.insta360.community.ui.CommunityController;
import com.melsatra.insta360.frameworks.app.FrameworksApplication;

import org.robolectric.RuntimeEnvironment;

import io.realm.Realm;

import java.io.File;
import com.melsatra.insta360one2.app.ApiFactory;

/**
 * Starts the community as the app's start does (its API from the app's factory, then start())
 * against the server replacement, and switches the signed-in user.
 */
public class CommunityTestSupport {

    public static ICommunityApi start() {
        AccountTestSupport.startServer();
        ICommunityApi api = ApiFactory.getInstance().getCommunityApi();
        addStorage();
        // As the app's start does: it is up, and the community's store is ready.
        FrameworksApplication.getInstance().mIsAppProcessLaunchedSuccessfully = true;
        Realm.init(RuntimeEnvironment.getApplication());
        // Once per process, as the app starts it once.
        if (!CommunityController.getInstance().isAlive()) {
            api.start();
        }
        return api;
    }

    /** Signs the given seed or new user in (signing up first when asked). */
    public static LoginUser login(String email, String password, boolean signUp) {
        if (LoginUser.getInstance() != null) {
            LoginUser.clean();
        }
        return signUp ? AccountTestSupport.signUpAndLogin(email, password) : AccountTestSupport.signIn(email, password);
    }

    public static void logout() {
        if (LoginUser.getInstance() != null) {
            LoginUser.clean();
        }
    }

    /** The phone's storage as a fresh install sees it (the caches live on it). */
    private static void addStorage() {
        Application app = RuntimeEnvironment.getApplication();
        File root = Environment.getExternalStorageDirectory();
        shadowOf(app.getSystemService(StorageManager.class)).addStorageVolume(new StorageVolume("primary", root, root,
                "internal", true, false, true, false, false, 0, Process.myUserHandle(), null, null, Environment.MEDIA_MOUNTED));
    }
}
