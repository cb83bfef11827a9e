package com.melsatra.insta360.nim.uikit.api.model.main;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.auth.AuthServiceObserver;
import com.netease.nimlib.sdk.auth.constant.LoginSyncStatus;

import java.util.ArrayList;
import java.util.List;

/**
 * Follows the data sync that runs after an IM login, so screens can wait until it completes.
 */
public class LoginSyncDataStatusObserver {

    private static LoginSyncDataStatusObserver sInstance;

    private LoginSyncStatus mSyncStatus = LoginSyncStatus.NO_BEGIN;
    private final List<Observer<Void>> mObservers = new ArrayList<>();

    public static synchronized LoginSyncDataStatusObserver getInstance() {
        if (sInstance == null) {
            sInstance = new LoginSyncDataStatusObserver();
        }
        return sInstance;
    }

    public void registerLoginSyncDataStatus(boolean register) {
        NIMClient.getService(AuthServiceObserver.class).observeLoginSyncDataStatus(mLoginSyncStatusObserver, register);
    }

    private final Observer<LoginSyncStatus> mLoginSyncStatusObserver = new Observer<LoginSyncStatus>() {
        @Override
        public void onEvent(LoginSyncStatus status) {
            mSyncStatus = status;
            if (status == LoginSyncStatus.SYNC_COMPLETED) {
                List<Observer<Void>> observers = new ArrayList<>(mObservers);
                mObservers.clear();
                for (Observer<Void> observer : observers) {
                    observer.onEvent(null);
                }
            }
        }
    };

    /**
     * Returns true when no sync is running. Otherwise returns false, and the observer is told once
     * when the sync completes.
     */
    public boolean observeSyncDataCompletedEvent(Observer<Void> observer) {
        if (mSyncStatus == LoginSyncStatus.NO_BEGIN || mSyncStatus == LoginSyncStatus.SYNC_COMPLETED) {
            return true;
        }
        if (!mObservers.contains(observer)) {
            mObservers.add(observer);
        }
        return false;
    }
}
