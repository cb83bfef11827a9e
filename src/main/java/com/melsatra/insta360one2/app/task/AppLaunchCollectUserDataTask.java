/*
 * Task run at app launch that asks the framework application singleton to record this launch.
 */
package com.melsatra.insta360one2.app.task;

import com.melsatra.insta360.frameworks.app.FrameworksApplication;

public class AppLaunchCollectUserDataTask implements AppLaunchTask {
    @Override
    public void run() {
        FrameworksApplication.getInstance().recordAppLaunch();
    }
}
