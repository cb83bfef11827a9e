package com.melsatra.insta360.community.ui.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.melsatra.insta360.community.Community;
import com.melsatra.insta360.community.ICommunityDependency;
import com.melsatra.insta360.community.R;
import com.melsatra.insta360.community.analytics.CommunityUmengAnalytics;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.ui.view.HeaderBar;

/**
 * The messages page in mainland China, where there is no private chat: the notifications list
 * only. Like MessageActivity it closes when the signed-in user changes.
 */
public class MessageMainLandActivity extends FrameworksActivity {

    private static final String KEY_ENTRY = "KEY_ENTRY";

    public static void launch(Context context, String entry) {
        Intent intent = new Intent(context, MessageMainLandActivity.class);
        intent.putExtra(KEY_ENTRY, entry);
        context.startActivity(intent);
    }

    private ICommunityDependency.ILoginUserStatusChangeListener mLoginUserStatusChangeListener = new ICommunityDependency.ILoginUserStatusChangeListener() {
        @Override
        public void onLoginUserStatusChange() {
            finish();
        }
    };

    @Override
    protected void onCreateByFrameworks(Bundle savedInstanceState) {
        super.onCreateByFrameworks(savedInstanceState);
        setContentView(R.layout.activity_message_mainland);
        CommunityUmengAnalytics.Message_Enter(getIntent().getStringExtra(KEY_ENTRY),
                BackgroundTaskController.getInstance().getUnReadNotificationCount(), "TAB_NOTIFICATION");

        HeaderBar headerBar = (HeaderBar) findViewById(R.id.community_message_mainland_header_bar);
        headerBar.setTitle(FrameworksStringUtils.getInstance().getString(R.string.my_notification));
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.community_message_mainland_container, NotificationFragment.newInstance(true))
                    .commit();
        }
        Community.getInstance().getCommunityDependency().registerLoginUserStatusChangeListener(mLoginUserStatusChangeListener);
    }

    @Override
    protected void onDestroyByFrameworks() {
        Community.getInstance().getCommunityDependency().unregisterLoginUserStatusChangeListener(mLoginUserStatusChangeListener);
        super.onDestroyByFrameworks();
    }
}
