/*
 * Process-wide singleton that holds the tutorial module's dependency and its two optional
 * listeners. checkNew fetches the category list asynchronously through TutorialRequestController.
 * When the server's modified time is later than the one kept by SharedPreferenceHelper, it records
 * a "new before load" flag and tells the notification listener. The listeners and the dependency
 * are plain fields replaced by their setters.
 */
package com.melsatra.insta360.tutorial.module;

import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.model.network.RequestListener;
import com.melsatra.insta360.frameworks.ui.base.FrameworksFragment;
import com.melsatra.insta360.tutorial.ITutorialApi;
import com.melsatra.insta360.tutorial.ITutorialDependency;
import com.melsatra.insta360.tutorial.mvp.view.TutorialContainerFragment;
import com.melsatra.insta360.tutorial.request.TutorialRequestController;
import com.melsatra.insta360.tutorial.request.model.GetTutorialCategoryResult;
import com.melsatra.insta360.tutorial.util.SharedPreferenceHelper;

public class Tutorial {

    private static final Logger sLogger = Logger.getLogger(Tutorial.class);

    private static Tutorial sInstance;

    private ITutorialDependency mDependency;

    private ITutorialApi.INotificationListener mNotificationListener;

    private RefreshTutorialListener mRefreshTutorialListener;

    private boolean mHasNewBeforeLoad = false;

    private Tutorial() {
    }

    /**
     * Synchronized, so concurrent first calls cannot create two instances.
     */
    public static synchronized Tutorial getInstance() {
        if (null == sInstance) {
            sInstance = new Tutorial();
        }
        return sInstance;
    }

    /**
     * Until this runs, getDependency returns null.
     */
    public void init(ITutorialDependency dependency) {
        mDependency = dependency;
    }

    /**
     * Returns a fresh container fragment on every call, not a cached one.
     */
    public FrameworksFragment getFragment() {
        return new TutorialContainerFragment();
    }

    public ITutorialDependency getDependency() {
        return mDependency;
    }

    public void setNotificationListener(ITutorialApi.INotificationListener notificationListener) {
        mNotificationListener = notificationListener;
    }

    /**
     * Nothing happens for a null or empty tab list or on error, apart from a log line.
     */
    public void checkNew() {
        TutorialRequestController.getInstance().loadCategoryList(new RequestListener<GetTutorialCategoryResult>() {
            @Override
            public void onResponse(GetTutorialCategoryResult result) {
                if (result != null && result.getTab_list() != null && !result.getTab_list().isEmpty()) {
                    // For example, a server time of 1700 against a stored 1600 sets the flag and
                    // notifies; an equal or earlier time leaves both untouched.
                    if (result.getModified_time() > SharedPreferenceHelper.getCategoryListModifyTime()) {
                        // Nothing in this class sets the flag back to false once it is raised.
                        mHasNewBeforeLoad = true;
                        notifyNewItem(true);
                    }
                }
            }

            @Override
            public void onError(Throwable throwable) {
                sLogger.e("onError" + throwable.getMessage());
            }
        });
    }

    public boolean hasNewBeforeLoad() {
        return mHasNewBeforeLoad;
    }

    /**
     * Does nothing when no notification listener has been set.
     */
    public void notifyNewItem(boolean hasNew) {
        if (mNotificationListener != null) {
            mNotificationListener.statusChange(hasNew);
        }
    }

    /**
     * Does nothing unless a refresh listener has been registered.
     */
    public void refreshCurrentTutorial() {
        if (mRefreshTutorialListener != null) {
            mRefreshTutorialListener.refresh();
        }
    }

    public interface RefreshTutorialListener {
        void refresh();
    }

    public void setRefreshTutorialListener(RefreshTutorialListener refreshTutorialListener) {
        mRefreshTutorialListener = refreshTutorialListener;
    }
}
