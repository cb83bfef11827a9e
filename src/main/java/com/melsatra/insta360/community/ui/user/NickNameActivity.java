/*
 * Shows the nickname passed in the intent under ProfileItem.KEY_NICK_NAME in a one-line field, and
 * on the header's extra button sends the trimmed text through CommunityController with a fresh
 * event id while a progress overlay is shown. The reply arrives on the main thread as a
 * CommunityUserUpdateEvent. Only the event carrying that id is handled: it hides the overlay, then
 * either closes the page or shows a network-error toast with the code.
 */
package com.melsatra.insta360.community.ui.user;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.melsatra.insta360.community.R;
import com.melsatra.insta360.community.event.CommunityUserUpdateEvent;
import com.melsatra.insta360.community.ui.CommunityController;
import com.melsatra.insta360.community.ui.user.profileitem.ProfileItem;
import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.ui.view.HeaderBar;
import com.melsatra.insta360.frameworks.ui.view.toast.InstaToast;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Edits the nickname. Save sends it and closes the page once the server took it; an empty name is
 * not sent.
 */
public class NickNameActivity extends FrameworksActivity {

    HeaderBar mHeaderBar;
    EditText mEtValue;
    FrameLayout mCircleProgress;

    /**
     * Id of the latest save request. Replies to other requests share this event type, so they are
     * told apart by comparing against it. Each tap takes a new id, so only the last tap's reply is
     * acted on.
     */
    private int mSetNickNameEventId;

    @Override
    protected void onCreateByFrameworks(Bundle savedInstanceState) {
        super.onCreateByFrameworks(savedInstanceState);
        setContentView(R.layout.activity_user_profile_edit);

        mHeaderBar = (HeaderBar) findViewById(R.id.user_profile_edit_headerBar);
        mEtValue = (EditText) findViewById(R.id.user_profile_edit_value);
        mCircleProgress = (FrameLayout) findViewById(R.id.user_profile_edit_loading);

        mHeaderBar.setTitle(FrameworksStringUtils.getInstance().getString(R.string.nickname));
        mHeaderBar.setExtraBtnText(FrameworksStringUtils.getInstance().getString(R.string.save));
        mEtValue.setSingleLine(true);
        mEtValue.setText(getIntent().getStringExtra(ProfileItem.KEY_NICK_NAME));
        mHeaderBar.setOnClickTextExtraListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Trimming makes a name of only spaces count as empty, so it is not sent, and a
                // name is sent without leading or trailing spaces.
                String nickName = mEtValue.getText().toString().trim();
                if (TextUtils.isEmpty(nickName)) {
                    return;
                }
                mCircleProgress.setVisibility(View.VISIBLE);
                mSetNickNameEventId = FrameworksApplication.getInstance().getEventId();
                CommunityController.getInstance().setProfileNickName(mSetNickNameEventId, nickName);
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCommunityUserUpdateEvent(CommunityUserUpdateEvent event) {
        if (event.getEventId() == mSetNickNameEventId) {
            mCircleProgress.setVisibility(View.GONE);
            // Error code 0 is success; the page then closes with the overlay already hidden.
            if (event.getErrorCode() == 0) {
                finish();
            } else {
                showToast(new InstaToast().setInfoText(R.string.network_error).setErrorCode(event.getErrorCode()));
            }
        }
    }
}
