/*
 * Weibo tab of the live-platform chooser: it lets the user bind or unbind a Weibo account and
 * write the broadcast text, then stores that text in LiveManager for the current capture mode. The
 * stored title is the user's text followed by a "#...#" tag built from weibo_live_title, and
 * onViewCreated strips that tag back off when an earlier entry exists. updateUI refreshes both the
 * account label and the character counter, and it runs after text edits, account binding or
 * unbinding and on first display. confirm requires a bound account before saving and closing the
 * hosting activity.
 */
package com.melsatra.insta360one2.live.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.model.Language;
import com.melsatra.insta360.frameworks.model.manager.LanguageManager;
import com.melsatra.insta360.frameworks.thirdplatform.IThirdPlatformApi;
import com.melsatra.insta360.frameworks.thirdplatform.IThirdPlatformApi.AuthType;
import com.melsatra.insta360.frameworks.thirdplatform.IThirdPlatformApi.Platform;
import com.melsatra.insta360.frameworks.thirdplatform.base.account.IThirdPlatformAccount;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.ui.view.dialog.ConfirmDialog;
import com.melsatra.insta360.frameworks.ui.view.toast.InstaToast;
import com.melsatra.insta360one2.R;
import com.melsatra.insta360one2.app.ApiFactory;
import com.melsatra.insta360one2.live.LiveManager;
import com.melsatra.insta360one2.live.liveinfo.WbLiveInfo;
import com.melsatra.insta360one2.statistic.camera.CaptureUmengAnalytics;
import com.melsatra.insta360one2.utils.One2SystemUtils;
import com.sina.weibo.sdk.auth.AccessTokenKeeper;

public class LiveWeiboFragment extends LiveChoiceFragment<WbLiveInfo> {

    /**
     * Platform key used for LiveManager lookups and storage and for the authorization analytics
     * event.
     */
    private final static int PLATFORM = 2;
    private final static int MAX_TEXT_ZH = 280;
    private final static int MAX_TEXT_EN = 140;

    EditText mEdWeiboTitle;
    TextView mTvWeiboAccount;
    TextView mTvTextLeft;
    RelativeLayout mRlWeiboAccount;

    private String mAccountName;
    /**
     * Character limit shown in the counter, set to the same value as the LengthFilter in
     * onViewCreated.
     */
    private int textTotal;
    /**
     * Characters still available, recomputed from the full text length on every change.
     */
    private int textLeft;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_live_weibo, null, false);
        ((TextView) view.findViewById(R.id.tv_weibo_account)).setText(FrameworksStringUtils.getInstance()
                .getString(R.string.fb_unbind));
        ((TextView) view.findViewById(R.id.bind_title)).setText(FrameworksStringUtils.getInstance()
                .getString(R.string.weibo_bind));
        ((TextView) view.findViewById(R.id.ed_weibo_title)).setHint(FrameworksStringUtils.getInstance()
                .getString(R.string.share_describe_hint));
        mEdWeiboTitle = (EditText) view.findViewById(R.id.ed_weibo_title);
        mTvWeiboAccount = (TextView) view.findViewById(R.id.tv_weibo_account);
        mTvTextLeft = (TextView) view.findViewById(R.id.tv_text_left);
        mRlWeiboAccount = (RelativeLayout) view.findViewById(R.id.rl_weibo_account);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // 文字最大长度限制
        if (LanguageManager.getInstance().isCurrentLanguage(Language.SIMPLIFIED_CHINESE)) {
            // Chinese gets 280/2 = 140 characters and other languages get 140*2 = 280, and each
            // branch sets the counter and the filter to the same number.
            textTotal = MAX_TEXT_ZH/2;
            textLeft = MAX_TEXT_ZH/2;
            mEdWeiboTitle.setFilters(new InputFilter[]{new InputFilter.LengthFilter(MAX_TEXT_ZH/2)});
        } else {
            textTotal = MAX_TEXT_EN * 2;
            textLeft = MAX_TEXT_EN * 2;
            mEdWeiboTitle.setFilters(new InputFilter[]{new InputFilter.LengthFilter(MAX_TEXT_EN * 2)});
        }

        mEdWeiboTitle.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // For example, 10 characters in English mode leave 280 - 10 = 270, shown as
                // "270/280" by updateUI.
                textLeft = textTotal - s.length();
                updateUI();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }


        });

        mRlWeiboAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When this check returns true, the click is dropped before any authorization step
                // runs.
                if (One2SystemUtils.checkApConnectAndToast((FrameworksActivity) getActivity()))
                    return;
                if (ApiFactory.getInstance().getThirdPlatformApi().isAuth(Platform.WEIBO)) {
                    new ConfirmDialog()
                            .setTitle(R.string.cancel_authorization)
                            .setDescription(FrameworksStringUtils.getInstance().getString(R.string.cancel_authorization_desc_general,
                                    mAccountName, FrameworksStringUtils.getInstance().getString(R.string.weibo_title)))
                            .setIcon(R.drawable.dialog_ic_problem)
                            .setConfirmDialogButtonClickListener(new ConfirmDialog.ConfirmDialogButtonClickListener() {
                                @Override
                                public void onBtnPrimaryClicked() {
                                    // Removes the saved Weibo access token and forgets the cached
                                    // account name before refreshing the labels.
                                    AccessTokenKeeper.clear(FrameworksApplication.getInstance());
                                    mAccountName = null;
                                    updateUI();
                                }

                                @Override
                                public void onBtnSecondaryClicked() {

                                }
                            })
                            .show(getFragmentManager(), "cancel_authorization");
                } else {
                    ApiFactory.getInstance().getThirdPlatformApi().authWithPermission(
                            getActivity(),
                            Platform.WEIBO,
                            AuthType.Live,
                            new IThirdPlatformApi.IAuthResultListener() {
                                @Override
                                public void onSuccess() {
                                    // Only success is handled here, while cancel and failure leave
                                    // the screen unchanged.
                                    CaptureUmengAnalytics.CameraPage_LiveAuthorizeSuccess(PLATFORM);
                                    CaptureUmengAnalytics.CameraPage_LinkToWeiboSuccess();
                                    updateUI();
                                }

                                @Override
                                public void onCancel() {

                                }

                                @Override
                                public void onFail(int i, int i1, String s) {

                                }
                            });
                }
            }
        });

        // Looks up any earlier Weibo entry for this capture mode, and mLiveInfo stays null when
        // there is none.
        mLiveInfo = (WbLiveInfo) LiveManager.getLiveInfo(mCaptureMode, PLATFORM);
        String preTitle = "#" + FrameworksStringUtils.getInstance()
                .getString(R.string.weibo_live_title) + "#";
        int preTextLength = new String(preTitle).length();
        if (mLiveInfo != null) {
            int textLength = mLiveInfo.mTitle.length();
            // Only lengths are compared. A stored title "hello#X#" with a three-character tag
            // "#X#" gives substring(0, 8 - 3) = "hello", and a title made of the tag alone leaves
            // the field empty.
            if (textLength != preTextLength) {
                mEdWeiboTitle.setText(mLiveInfo.mTitle.substring(0, textLength - preTextLength));
                mEdWeiboTitle.setSelection(textLength - preTextLength);
            }
        }

        updateUI();
    }

    private void updateUI() {
        // The account name arrives through a callback, so the label may change after this method
        // returns, while the counter below is set right away.
        if (ApiFactory.getInstance().getThirdPlatformApi().isAuth(Platform.WEIBO)) {
            ApiFactory.getInstance().getThirdPlatformApi().getName(Platform.WEIBO, new IThirdPlatformAccount.IGetNameResultListener() {
                @Override
                public void onSuccess(String name) {
                    mAccountName = name;
                    mTvWeiboAccount.setText(mAccountName);
                }

                @Override
                public void onFail(int i, int i1, String s) {
                    // On a failed lookup the label is blanked, and mAccountName keeps its last
                    // value for the unbind dialog.
                    mTvWeiboAccount.setText("");
                }
            });
        } else {
            mTvWeiboAccount.setText(FrameworksStringUtils.getInstance().getString(R.string.fb_unbind));
        }
        mTvTextLeft.setText(String.format("%s/%s", textLeft, textTotal));
    }

    @Override
    public void confirm() {
        // Without a bound account, nothing is saved and the screen stays open.
        if (!ApiFactory.getInstance().getThirdPlatformApi().isAuth(Platform.WEIBO)) {
            ((FrameworksActivity) getActivity()).showToast(new InstaToast().setInfoText(R.string.fb_unbind));
        } else {
            // The tag goes after the user's text, matching the suffix that onViewCreated removes
            // when the entry is loaded again.
            String message = mEdWeiboTitle.getText().toString()
                    + "#" + FrameworksStringUtils.getInstance()
                    .getString(R.string.weibo_live_title) + "#";
            if (mLiveInfo == null) {
                mLiveInfo = new WbLiveInfo();
            }
            mLiveInfo.mTitle = message;
            // The summary is set to the same text as the title.
            mLiveInfo.mSummary = mLiveInfo.mTitle;
            // Records Weibo as the chosen platform and stores its info under the current capture
            // mode before closing the hosting activity.
            LiveManager.setPlatform(mCaptureMode, PLATFORM);
            LiveManager.setLiveInfo(mCaptureMode, PLATFORM, mLiveInfo);
            getActivity().finish();
        }
    }
}
