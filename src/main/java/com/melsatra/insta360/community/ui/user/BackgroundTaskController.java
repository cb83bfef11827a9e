package com.melsatra.insta360.community.ui.user;

import android.os.Handler;
import android.os.Looper;

import com.melsatra.insta360.community.Community;
import com.melsatra.insta360.community.event.CommunityNotificationUnReadCountChangeEvent;
import com.melsatra.insta360.community.event.CommunityUnReadActionEvent;
import com.melsatra.insta360.community.ui.CommunityController;
import com.melsatra.insta360.frameworks.app.FrameworksApplication;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Polls the unread notification count while the app runs and keeps the last answer for the
 * badges. Each change of the count is posted as CommunityNotificationUnReadCountChangeEvent.
 * Signed out, the count is 0 and nothing is asked.
 */
public class BackgroundTaskController {

    /**
     * Time between two polls of the unread count, in ms.
     */
    private static final long POLL_INTERVAL = 60 * 1000;

    private static BackgroundTaskController sInstance;

    private Handler mHandler;
    private boolean mIsStarted;
    private int mUnReadNotificationCount;
    private int mGetUnReadCountEventId;

    private final Runnable mPollTask = new Runnable() {
        @Override
        public void run() {
            getUnReadNotificationCountNow();
            mHandler.postDelayed(this, POLL_INTERVAL);
        }
    };

    public static synchronized BackgroundTaskController getInstance() {
        if (sInstance == null) {
            sInstance = new BackgroundTaskController();
        }
        return sInstance;
    }

    private BackgroundTaskController() {
        mHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Starts polling at once and then every POLL_INTERVAL; a second call does nothing.
     */
    public void start() {
        if (mIsStarted) {
            return;
        }
        mIsStarted = true;
        EventBus.getDefault().register(this);
        mHandler.post(mPollTask);
    }

    public int getUnReadNotificationCount() {
        return mUnReadNotificationCount;
    }

    /**
     * Asks for the unread count now, outside the polling rhythm (e.g. after notices were read).
     */
    public void getUnReadNotificationCountNow() {
        if (Community.getInstance().getCommunityDependency().isLoginUserNull()) {
            mHandler.post(() -> setUnReadNotificationCount(0));
            return;
        }
        mGetUnReadCountEventId = FrameworksApplication.getInstance().getEventId();
        CommunityController.getInstance().getUnReadActionCount(mGetUnReadCountEventId);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCommunityUnReadActionEvent(CommunityUnReadActionEvent event) {
        if (event.getEventId() == mGetUnReadCountEventId && event.getErrorCode() == 0) {
            setUnReadNotificationCount(event.getCount());
        }
    }

    private void setUnReadNotificationCount(int count) {
        if (mUnReadNotificationCount != count) {
            mUnReadNotificationCount = count;
            EventBus.getDefault().post(new CommunityNotificationUnReadCountChangeEvent());
        }
    }
}
