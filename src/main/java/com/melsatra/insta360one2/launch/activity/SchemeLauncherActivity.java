/*
 * Trampoline for scheme links: forwards the intent data to SchemeLauncher when more than one
 * launched activity is counted, otherwise via the splash screen, then finishes.
 */
package com.melsatra.insta360one2.launch.activity;

import android.os.Bundle;

import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360one2.app.SplashActivity;
import com.melsatra.insta360one2.launch.SchemeLauncher;

public class SchemeLauncherActivity extends FrameworksActivity {

    private static final Logger sLogger = Logger.getLogger(SchemeLauncherActivity.class);

    @Override
    protected void onCreateByFrameworks(Bundle savedInstanceState) {
        super.onCreateByFrameworks(savedInstanceState);

        handleIntent();

        // Finishes even when the intent was missing or the launch failed.
        finish();
    }

    private void handleIntent() {
        if (getIntent() == null) {
            sLogger.e("SchemeLauncher failed : Illegal Param");
            return;
        }
        // 应用已在运行时直接跳转，否则先经过启动页
        if (FrameworksApplication.getInstance() != null && FrameworksApplication.getInstance().getLaunchedActivityCount() > 1) {
            // The data URI is not checked here; a null one makes SchemeLauncher log and return
            // false, so nothing opens.
            new SchemeLauncher().launch(SchemeLauncherActivity.this, getIntent().getData());
        } else {
            SplashActivity.launchSplashAndTarget(SchemeLauncherActivity.this, getIntent().getData());
        }
    }

}
