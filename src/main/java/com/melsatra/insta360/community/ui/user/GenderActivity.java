package com.melsatra.insta360.community.ui.user;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;

import com.melsatra.insta360.community.R;
import com.melsatra.insta360.community.event.CommunityUserUpdateEvent;
import com.melsatra.insta360.community.ui.CommunityController;
import com.melsatra.insta360.community.ui.user.adapter.GenderAdapter;
import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.ui.view.HeaderBar;
import com.melsatra.insta360.frameworks.ui.view.toast.InstaToast;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class GenderActivity extends FrameworksActivity {

    HeaderBar mHeaderBar;
    RecyclerView mRcView;
    FrameLayout mCircleProgress;

    private GenderAdapter mAdapter;
    private int mSetGenderEventId;

    @Override
    protected void onCreateByFrameworks(Bundle savedInstanceState) {
        super.onCreateByFrameworks(savedInstanceState);
        setContentView(R.layout.activity_user_gender);

        mHeaderBar = (HeaderBar) findViewById(R.id.user_gender_headerBar);
        mRcView = (RecyclerView) findViewById(R.id.user_gender_list);
        mCircleProgress = (FrameLayout) findViewById(R.id.user_gender_loading);

        mHeaderBar.setTitle(FrameworksStringUtils.getInstance().getString(R.string.gender));
        mHeaderBar.setExtraBtnText(FrameworksStringUtils.getInstance().getString(R.string.save));
        mHeaderBar.setOnClickTextExtraListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mCircleProgress.setVisibility(View.VISIBLE);
                mSetGenderEventId = FrameworksApplication.getInstance().getEventId();
                CommunityController.getInstance().setProfileGender(mSetGenderEventId, mAdapter.getSelectedGender());
            }
        });

        mAdapter = new GenderAdapter(this, mRcView);
        mAdapter.setSelectedGender(getIntent().getExtras().getInt("gender"));
        mRcView.setLayoutManager(new LinearLayoutManager(this));
        mRcView.setAdapter(mAdapter);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCommunityUserUpdateEvent(CommunityUserUpdateEvent event) {
        if (event.getEventId() == mSetGenderEventId) {
            mCircleProgress.setVisibility(View.GONE);
            if (event.getErrorCode() == 0) {
                finish();
            } else {
                showToast(new InstaToast().setInfoText(R.string.network_error).setErrorCode(event.getErrorCode()));
            }
        }
    }
}
