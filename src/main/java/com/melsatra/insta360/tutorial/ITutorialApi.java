/*
 * Declares the tutorial module's public API: registering a notification listener, checking for new
 * content, getting the fragment to show, and refreshing the current tutorial.
 */
package com.melsatra.insta360.tutorial;

import com.melsatra.insta360.frameworks.IApi;
import com.melsatra.insta360.frameworks.ui.base.FrameworksFragment;

public interface ITutorialApi extends IApi {
    void setNotificationListener(INotificationListener listener);

    void checkNew();

    FrameworksFragment getFragment();

    void refreshCurrentTutorial();

    public interface INotificationListener {
        void statusChange(boolean hasNotification);
    }
}
