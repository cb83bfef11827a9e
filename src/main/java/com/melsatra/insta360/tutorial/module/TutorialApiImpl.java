/*
 * Facade that forwards every ITutorialApi call to the Tutorial singleton. It keeps no state of its
 * own, so all instances share one dependency and one set of listeners.
 */
package com.melsatra.insta360.tutorial.module;

import com.melsatra.insta360.frameworks.ui.base.FrameworksFragment;
import com.melsatra.insta360.tutorial.ITutorialApi;
import com.melsatra.insta360.tutorial.ITutorialDependency;

public class TutorialApiImpl implements ITutorialApi {

    /**
     * Building another instance replaces the dependency already held by the singleton.
     */
    public TutorialApiImpl(ITutorialDependency dependency) {
        Tutorial.getInstance().init(dependency);
    }

    @Override
    public FrameworksFragment getFragment() {
        return Tutorial.getInstance().getFragment();
    }

    @Override
    public void setNotificationListener(INotificationListener listener) {
        Tutorial.getInstance().setNotificationListener(listener);
    }

    @Override
    public void checkNew() {
        Tutorial.getInstance().checkNew();
    }

    @Override
    public void refreshCurrentTutorial() {
        Tutorial.getInstance().refreshCurrentTutorial();
    }

}
