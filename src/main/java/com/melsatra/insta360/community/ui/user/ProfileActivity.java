/*
 * Shows the logged-in user's editable profile as a RecyclerView list and offers sign-out.
 * onCreateByFrameworks builds the row items and the adapter, then requests the user info tagged
 * with an event id. The matching CommunityGetUserInfoEvent stores the returned bean and pushes its
 * fields into the rows through updateUI. A successful CommunityUserUpdateEvent for the current
 * user starts the same fetch again with a new id, so the rows follow edits made elsewhere. A
 * picked custom avatar comes back through onActivityResult, which hands the image to a crop
 * screen.
 */
package com.melsatra.insta360.community.ui.user;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.melsatra.insta360.community.Community;
import com.melsatra.insta360.community.R;
import com.melsatra.insta360.community.analytics.ProfilePageUmengAnalytics;
import com.melsatra.insta360.community.event.CommunityGetUserInfoEvent;
import com.melsatra.insta360.community.event.CommunityUserUpdateEvent;
import com.melsatra.insta360.community.ui.CommunityController;
import com.melsatra.insta360.community.ui.community.bean.UserHomeInfoBean;
import com.melsatra.insta360.community.ui.user.adapter.ProfileAdapter;
import com.melsatra.insta360.community.ui.user.profileitem.ProfileItemAvatar;
import com.melsatra.insta360.community.ui.user.profileitem.ProfileItemBind;
import com.melsatra.insta360.community.ui.user.profileitem.ProfileItemDescription;
import com.melsatra.insta360.community.ui.user.profileitem.ProfileItemEmail;
import com.melsatra.insta360.community.ui.user.profileitem.ProfileItemGender;
import com.melsatra.insta360.community.ui.user.profileitem.ProfileItemName;
import com.melsatra.insta360.community.util.CommunityUtils;
import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.ui.view.HeaderBar;
import com.melsatra.insta360.frameworks.ui.view.dialog.ConfirmDialog;
import com.yalantis.ucrop.UCrop;

import java.io.File;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ProfileActivity extends FrameworksActivity {


    /**
     * Request code for the image pick that onActivityResult turns into a crop; every other request
     * code is ignored there.
     */
    public static final int SELECT_CUSTOM_AVATAR = 1008; //选择自定义头像

    private RecyclerView mRcView;

    private ProfileItemAvatar avatarItem;
    private ProfileItemName nameItem;
    private ProfileItemDescription descriptionItem;
    private ProfileItemGender genderItem;
    private ProfileItemEmail emailItem;
    private ProfileItemBind bindItem;

    private ProfileAdapter mAdapter;

    /**
     * Id of the latest user-info request; onCommunityGetUserInfoEvent drops replies carrying any
     * other id, including replies to requests that have since been replaced.
     */
    private int mGetProfileId;  // 获取用户资料

    /**
     * Last successfully fetched profile; null until the first matching reply arrives, and updateUI
     * reads it without a null check, so updateUI must only run after that reply.
     */
    private UserHomeInfoBean mUserHomeInfoBean;

    /**
     * Starts the profile screen and records an analytics entry tagged with the caller's pageName;
     * the Intent carries no extras because the screen always loads the logged-in user.
     */
    public static void launch(Context context, String pageName){
        context.startActivity(new Intent(context, ProfileActivity.class));
        ProfilePageUmengAnalytics.ProfilePage_EntryProfileEditPage(pageName);
    }

    @Override
    protected void onCreateByFrameworks(Bundle savedInstanceState) {
        super.onCreateByFrameworks(savedInstanceState);
        setContentView(R.layout.activity_user_profile);
        ((TextView) findViewById(R.id.user_profile_signout)).setText(FrameworksStringUtils.getInstance().getString(R.string.exit_login));
        mRcView = (RecyclerView) findViewById(R.id.user_profile_list);
        HeaderBar headerBar = (HeaderBar) findViewById(R.id.headerBar);
        headerBar.setTitle(FrameworksStringUtils.getInstance().getString(R.string.setting));

        findViewById(R.id.user_profile_signout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sign-out asks for confirmation first; only the primary button logs the user out,
                // and finish() then closes this screen because there is no longer a user to show.
                new ConfirmDialog()
                        .setTitle(R.string.exit_login_title)
                        .setIcon(R.drawable.dialog_ic_problem)
                        .setConfirmDialogButtonClickListener(new ConfirmDialog.ConfirmDialogButtonClickListener() {
                            @Override
                            public void onBtnPrimaryClicked() {
                                Community.getInstance().getCommunityDependency().logoutLoginUser();
                                finish();
                            }

                            @Override
                            public void onBtnSecondaryClicked() {

                            }
                        })
                        .show(getSupportFragmentManager(), "signout");
            }
        });
        avatarItem = new ProfileItemAvatar();
        nameItem = new ProfileItemName();
        descriptionItem = new ProfileItemDescription();
        genderItem = new ProfileItemGender();
        emailItem = new ProfileItemEmail();
        bindItem = new ProfileItemBind();
        mAdapter = new ProfileAdapter(this);
        // Row order follows the order of the addItem calls; the bind row is not added here but in
        // updateUI, and only when the profile has a bind name.
        mAdapter.addItem(avatarItem);
        mAdapter.addItem(nameItem);
        mAdapter.addItem(descriptionItem);
        mAdapter.addItem(genderItem);
        mAdapter.addItem(16);
        mAdapter.addItem(emailItem);
        mRcView.setLayoutManager(new LinearLayoutManager(this));
        mRcView.setAdapter(mAdapter);

        // 获取用户信息
        mGetProfileId = FrameworksApplication.getInstance().getEventId();
        // The id is stored before the request is sent so that onCommunityGetUserInfoEvent can
        // match the reply to it.
        CommunityController.getInstance().getUserInfo(mGetProfileId, Community.getInstance().getCommunityDependency().getLoginUserId(), true, false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == SELECT_CUSTOM_AVATAR) {
            if (resultCode == RESULT_OK) {
                // Content Uri of the picked image; when it is null no crop is started.
                Uri uri = data.getData();
                if (uri != null) {
                    // The crop is written as PNG at quality 100, with the bottom controls hidden
                    // and free-style cropping turned off.
                    UCrop.Options options = new UCrop.Options();
                    options.setCompressionFormat(Bitmap.CompressFormat.PNG);
                    options.setCompressionQuality(100);
                    options.setHideBottomControls(true);
                    options.setFreeStyleCropEnabled(false);
                    // The cache file name is fixed, so each new crop overwrites the previous
                    // output.
                    File cacheImg = new File(getCacheDir(), "custom_avatar.png");
                    // setClass keeps the UCrop intent's extras but routes it to
                    // CropPortraitActivity; the crop result comes back under UCrop.REQUEST_CROP.
                    startActivityForResult(UCrop.of(uri, Uri.fromFile(cacheImg))
                            .withOptions(options)
                            .getIntent(this).setClass(this, CropPortraitActivity.class), UCrop.REQUEST_CROP);
                }
            }
        }
    }

    /**
     * Copies the bean's fields into the rows; gender is passed as text, so a mSex of 1 would
     * become "1".
     */
    private void updateUI() {
        avatarItem.setValue(mUserHomeInfoBean.mAvatarUrl);
        nameItem.setValue(mUserHomeInfoBean.mNickName);
        descriptionItem.setValue(mUserHomeInfoBean.mDescription);
        genderItem.setValue(String.valueOf(mUserHomeInfoBean.mSex));
        emailItem.setValue(mUserHomeInfoBean.email);
        // The bind row is shown only when a bind name exists, with the platform as its primary
        // text; otherwise its texts are cleared and the row is removed, so a profile that loses
        // its binding drops the row on the next refresh.
        if (!TextUtils.isEmpty(mUserHomeInfoBean.mBindName)) {
            bindItem.setValue(mUserHomeInfoBean.mBindName);
            bindItem.setPrimaryText(mUserHomeInfoBean.mPlatform);
            mAdapter.addItem(bindItem);
        } else {
            bindItem.setValue("");
            bindItem.setPrimaryText("");
            mAdapter.removeItem(bindItem);
        }
        // A full refresh is used because rows may have been added or removed, not only changed.
        mAdapter.notifyDataSetChanged();
    }

    // 获取用户信息的回调
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCommunityGetUserInfoEvent(CommunityGetUserInfoEvent communityGetUserInfoEvent) {
        // The reply must have a zero error code and the current request id; a failed reply leaves
        // the previous profile on screen.
        if ((communityGetUserInfoEvent.getErrorCode() == 0) && (mGetProfileId == communityGetUserInfoEvent.getEventId())) {
            mUserHomeInfoBean = communityGetUserInfoEvent.getUserHomeInfoBean();
            updateUI();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCommunityUserUpdateEvent(CommunityUserUpdateEvent communityUserUpdateEvent) {
        // Only successful updates of the logged-in user trigger a refetch; replacing mGetProfileId
        // makes any reply to the older request be ignored.
        if ((communityUserUpdateEvent.getErrorCode() == 0) && (CommunityUtils.isMySelf(communityUserUpdateEvent.getUserId()))) {
            // 重新拉取个人信息
            mGetProfileId = FrameworksApplication.getInstance().getEventId();
            CommunityController.getInstance().getUserInfo(mGetProfileId, Community.getInstance().getCommunityDependency().getLoginUserId(), true, false);
        }
    }

}
