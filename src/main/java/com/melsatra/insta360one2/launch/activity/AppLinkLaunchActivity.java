/*
 * Trampoline activity for app links that forwards the intent's data URI and then finishes at once.
 * When more than one launched activity is counted, it calls SchemeLauncher directly; otherwise it
 * routes the URI through the splash screen first.
 */
package com.melsatra.insta360one2.launch.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360one2.app.SplashActivity;
import com.melsatra.insta360one2.launch.SchemeLauncher;

public class AppLinkLaunchActivity extends FrameworksActivity {

    private static final Logger sLogger = Logger.getLogger(AppLinkLaunchActivity.class);

    @Override
    protected void onCreateByFrameworks(Bundle savedInstanceState) {
        super.onCreateByFrameworks(savedInstanceState);
        handleIntent();
        // Runs after handleIntent whatever its outcome, so this activity never stays on screen.
        finish();
    }

    private void handleIntent() {
        Intent intent = getIntent();
        if (intent == null) {
            sLogger.e("AppLink launch activity failed : intent is null");
            return;
        }
        parseUri(intent.getData());
    }

    private void parseUri(Uri data) {
        if (data == null) {
            sLogger.e("AppLink launch activity failed : data is null");
            return;
        }

        // 应用已在运行时直接跳转，否则先经过启动页
        if (FrameworksApplication.getInstance() != null && FrameworksApplication.getInstance().getLaunchedActivityCount() > 1) {
            new SchemeLauncher().launch(AppLinkLaunchActivity.this, data);
        } else {
            SplashActivity.launchSplashAndTarget(AppLinkLaunchActivity.this, getIntent().getData());
        }

    }
}
