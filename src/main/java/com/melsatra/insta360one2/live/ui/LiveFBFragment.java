/*
 * Lets the user link or unlink a Facebook account, pick where a live stream is shared and type its
 * description, then saves that choice for the current capture mode. onCreateView builds the form
 * and calls initTextLeft and then initFbAccount. initFbAccount loads the saved FbLiveInfo and the
 * cached FbLiveDetail; when authorized, it fetches the account name and shows the share-to row
 * through updateShareTo. Tapping the account row either starts login or asks to cancel
 * authorization, and cancelling drives a progress dialog through its unbinding, success and
 * failure states. The share-to row opens a picker whose result comes back in onActivityResult and
 * replaces mLiveDetail, while confirm saves and finishes only while that row is visible.
 */
package com.melsatra.insta360one2.live.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melsatra.insta360.frameworks.analytics.FrameworksAnalyticsEvent;
import com.melsatra.insta360.frameworks.analytics.UmengAnalytics;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.model.Language;
import com.melsatra.insta360.frameworks.model.manager.LanguageManager;
import com.melsatra.insta360.frameworks.thirdplatform.IThirdPlatformApi;
import com.melsatra.insta360.frameworks.thirdplatform.base.account.IThirdPlatformAccount;
import com.melsatra.insta360.frameworks.thirdplatform.platform.facebook.FbParamsItemItem;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.ui.view.CircularProgress;
import com.melsatra.insta360.frameworks.ui.view.dialog.ConfirmDialog;
import com.melsatra.insta360.frameworks.ui.view.toast.InstaToast;
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils;
import com.melsatra.insta360one2.R;
import com.melsatra.insta360one2.app.ApiFactory;
import com.melsatra.insta360one2.camera.ui.CaptureActivity;
import com.melsatra.insta360one2.live.LiveManager;
import com.melsatra.insta360one2.live.liveinfo.FbLiveDetail;
import com.melsatra.insta360one2.live.liveinfo.FbLiveInfo;
import com.melsatra.insta360one2.live.platform.FacebookPlatform;
import com.melsatra.insta360one2.statistic.camera.CaptureUmengAnalytics;
import com.melsatra.insta360one2.utils.One2SystemUtils;

import java.util.Timer;
import java.util.TimerTask;

public class LiveFBFragment extends LiveChoiceFragment<FbLiveInfo> {
    private static final Logger sLogger = Logger.getLogger(LiveFBFragment.class);

    /**
     * Slot index passed to LiveManager for the Facebook choice, alongside the capture mode;
     * LiveOtherFragment uses slot 3 for custom RTMP.
     */
    private static final int PLATFORM = 0;
    /**
     * Request code that ties onActivityResult to the share-target picker launched from the
     * share-to row.
     */
    private static final int LIVE_DETAIL_REQUEST_CODE = 0x112C;

    /**
     * Set to FACEBOOK in onCreateView before initFbAccount first reads it, and then passed to
     * every auth, name and picker call.
     */
    private IThirdPlatformApi.Platform authPlatform;

    EditText mEdFbTitle;
    TextView mTvFbShareTo;
    TextView mTvTextLeft;
    RelativeLayout mRlFbAccount;
    RelativeLayout mRlFbShareTo;
    TextView mTvFbAccount;

    /**
     * textTotal is the per-language character limit; textLeft is the remaining count shown in
     * mTvTextLeft.
     */
    private int textTotal;
    private int textLeft;
    /**
     * Current share target: loaded from the cache in initFbAccount, replaced in onActivityResult,
     * and read by confirm and updateShareTo.
     */
    FbLiveDetail mLiveDetail;

    /**
     * Status codes for showUnbindDialog: the first shows a spinner, the other two hide it and show
     * a tick or a close icon instead.
     */
    public static final int UNBINDING_STATUS = 0;
    public static final int UNBIND_SUCCESS_STATUS = 1;
    public static final int UNBIND_FAIL_STATUS = 2;

    /**
     * At most one progress dialog is referenced at a time, because showUnbindDialog dismisses the
     * previous one before creating a new one.
     */
    private Dialog mUnbindDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Must be set before initFbAccount runs below, because that method checks authorization
        // for this platform.
        authPlatform = IThirdPlatformApi.Platform.FACEBOOK;
        View view = inflater.inflate(R.layout.fragment_fb_live, container, false);
        ((TextView) view.findViewById(R.id.bind_title)).setText(FrameworksStringUtils.getInstance().getString(R.string.fb_bind));
        ((TextView) view.findViewById(R.id.tv_fb_share_to)).setText(FrameworksStringUtils.getInstance().getString(R.string.share_to_timeline));
        ((TextView) view.findViewById(R.id.text_share_to)).setText(FrameworksStringUtils.getInstance().getString(R.string.share_to));
        ((TextView) view.findViewById(R.id.ed_fb_title)).setHint(FrameworksStringUtils.getInstance().getString(R.string.share_describe_hint));
        ((TextView) view.findViewById(R.id.tv_fb_account)).setText(FrameworksStringUtils.getInstance().getString(R.string.fb_unbind));
        mEdFbTitle = view.findViewById(R.id.ed_fb_title);
        mTvFbShareTo = view.findViewById(R.id.tv_fb_share_to);
        mTvTextLeft = view.findViewById(R.id.tv_text_left);
        mRlFbAccount = view.findViewById(R.id.rl_fb_account);
        mRlFbShareTo = view.findViewById(R.id.rl_fb_share_to);
        mTvFbAccount = view.findViewById(R.id.tv_fb_account);
        // Recomputes the counter on every edit, including programmatic setText: with a 250 limit,
        // a 10-character title leaves textLeft at 240.
        mEdFbTitle.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                textLeft = textTotal - s.length();
                updateTvTextLeft();
            }

            @Override
            public void afterTextChanged(Editable s) {}
        });
        // The length filter and textTotal have to be in place before initFbAccount writes the
        // saved title, so that the watcher computes textLeft against the right total.
        initTextLeft();
        initFbAccount();

        mRlFbAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When this check returns true, it has already shown its own toast, and the tap is
                // ignored.
                if (One2SystemUtils.checkApConnectAndToast((FrameworksActivity) getActivity())) {
                    return;
                }
                // If already authorized, the tap offers to unlink the account named in the row;
                // otherwise it starts the login flow.
                if (ApiFactory.getInstance().getThirdPlatformApi().isAuth(authPlatform)) {
                    String account = mTvFbAccount.getText().toString();
                    showCancelPermissionDialog(account);
                } else {
                    login();
                    CaptureUmengAnalytics.CameraPage_ClickLinkToFB();
                }
            }
        });

        // Opens the target picker for the current live type; the chosen item is read back in
        // onActivityResult under LIVE_DETAIL_REQUEST_CODE.
        mRlFbShareTo.setOnClickListener(v -> ApiFactory.getInstance().getThirdPlatformApi()
                .launchParamsSelectActivityForResult((FrameworksActivity) getActivity(),
                        IThirdPlatformApi.Platform.FACEBOOK, getLiveType(),
                        LIVE_DETAIL_REQUEST_CODE));
        return view;
    }

    @Override
    public void confirm() {
        // A visible share-to row stands for an authorized account with a target, so an unbound
        // user only gets a toast and stays on the screen.
        if (mRlFbShareTo.getVisibility() == View.VISIBLE) {
            // Counts one analytics event per target kind before the choice is saved.
            switch (mLiveDetail.groupKey) {
                case TimeLine:
                    UmengAnalytics.count(FrameworksAnalyticsEvent.CameraPage_LiveToFBTimeline);
                    break;
                case Page:
                    UmengAnalytics.count(FrameworksAnalyticsEvent.CameraPage_LiveToFBPage);
                    break;
                case Group:
                    UmengAnalytics.count(FrameworksAnalyticsEvent.CameraPage_LiveToFBGroup);
                    break;
                default:
                    break;
            }

            //fill msg
            mLiveInfo.title = mEdFbTitle.getText().toString();
            mLiveInfo.reset();
            // Records slot 0 as the chosen platform for this capture mode and stores the filled
            // info, then closes the choosing activity.
            LiveManager.setPlatform(mCaptureMode, PLATFORM);
            LiveManager.setLiveInfo(mCaptureMode, PLATFORM, mLiveInfo);
            getActivity().finish();
        } else {
            ((FrameworksActivity) getActivity()).showToast(new InstaToast().setInfoText(FrameworksStringUtils.getInstance().getString(R.string.fb_unbind)));
        }
    }

    /**
     * Sets both the counter and the input filter to the same limit, 125 for simplified Chinese and
     * 250 otherwise, so typing cannot exceed the total being counted down.
     */
    private void initTextLeft() {
        if (LanguageManager.getInstance().isCurrentLanguage(Language.SIMPLIFIED_CHINESE)) {
            //简体中文最多125字
            textTotal = 125;
            textLeft = 125;
            mEdFbTitle.setFilters(new InputFilter[]{
                    new InputFilter.LengthFilter(125)
            });
        } else {
            //其他语言最多250字
            textTotal = 250;
            textLeft = 250;
            mEdFbTitle.setFilters(new InputFilter[]{
                    new InputFilter.LengthFilter(250)
            });
        }
        updateTvTextLeft();
    }

    private void updateTvTextLeft() {
        mTvTextLeft.setText(String.valueOf(textLeft));
    }

    /**
     * Runs on create, after a successful login and after a successful unbind, so it must rebuild
     * every part of the account and share-to state from storage.
     */
    private void initFbAccount() {
        // Saved info for this capture mode's slot 0; it is null when nothing has been saved or
        // after cancelPermission cleared it, and a fresh FbLiveInfo is used then.
        mLiveInfo = (FbLiveInfo) LiveManager.getLiveInfo(mCaptureMode, PLATFORM);
        // The cached share target depends on whether the capture mode is LIVE, the same split that
        // getLiveType uses for the picker.
        mLiveDetail = FacebookPlatform.getFbLiveDetailCache(mCaptureMode == CaptureActivity.CaptureMode.LIVE);
        if (mLiveInfo == null) {
            mLiveInfo = new FbLiveInfo();
        }
        mEdFbTitle.setText(mLiveInfo.title);
        // Puts the cursor after the restored title.
        mEdFbTitle.setSelection(mEdFbTitle.getText().toString().length());

        // When authorized, the name arrives asynchronously and the share-to row is shown only on
        // success; a failed lookup leaves the row as it was.
        if (ApiFactory.getInstance().getThirdPlatformApi().isAuth(authPlatform)) {
            //已经授权
            ApiFactory.getInstance().getThirdPlatformApi().getName(authPlatform, new IThirdPlatformAccount.IGetNameResultListener() {
                @Override
                public void onSuccess(String name) {
                    mTvFbAccount.setText(name);
                    updateShareTo(true);
                }

                @Override
                public void onFail(int errorCode, int subCode, String message) {

                }
            });
        } else {
            // Not authorized: the account row shows the unbound label and the share-to row is
            // hidden, which also makes confirm refuse.
            mTvFbAccount.setText(FrameworksStringUtils.getInstance().getString(R.string.fb_unbind));
            updateShareTo(false);
        }
    }

    /**
     * Shows or hides the share-to row and, when shown, labels it as the target kind plus the
     * target name; for example, a Page named X gives the pages string followed by ": X". An
     * unmatched kind leaves the prefix empty, giving ": X".
     */
    public void updateShareTo(boolean show) {
        mRlFbShareTo.setVisibility(show ? View.VISIBLE : View.GONE);
        if (show) {
            String shareTo = "";
            switch (mLiveDetail.groupKey) {
                case TimeLine:
                    shareTo = FrameworksStringUtils.getInstance().getString(R.string.share_to_timeline);
                    break;
                case Page:
                    shareTo = FrameworksStringUtils.getInstance().getString(R.string.share_to_pages);
                    break;
                case Group:
                    shareTo = FrameworksStringUtils.getInstance().getString(R.string.share_to_groups);
                    break;
                default:
                    break;
            }
            shareTo = shareTo + ": " + mLiveDetail.name;
            mTvFbShareTo.setText(shareTo);
        }
    }

    /**
     * Requests live-streaming permission; on success, initFbAccount re-reads the state, fetches
     * the name and shows the share-to row, a failure shows an error toast, and a cancel does
     * nothing.
     */
    private void login() {
        ApiFactory.getInstance().getThirdPlatformApi().authWithPermission(getActivity(),
                authPlatform,
                getAuthType(),
                new IThirdPlatformApi.IAuthResultListener() {
                    @Override
                    public void onSuccess() {
                        initFbAccount();
                        CaptureUmengAnalytics.CameraPage_LiveAuthorizeSuccess(0);
                        CaptureUmengAnalytics.CameraPage_LinkToFBSuccess();
                    }

                    @Override
                    public void onFail(int errorCode, int subCode, String message) {
                        ((FrameworksActivity)getActivity()).showToast(new InstaToast().setInfoText(FrameworksStringUtils.getInstance()
                                .getString(R.string.login_tip, FrameworksStringUtils.getInstance().getString(R.string.facebook_title)))
                                .setType(InstaToast.Type.Error));
                    }

                    @Override
                    public void onCancel() {

                    }
                });
    }

    private void showCancelPermissionDialog(String account) {
        ConfirmDialog dialog = new ConfirmDialog();
        dialog.setTitle(FrameworksStringUtils.getInstance().getString(R.string.cancel_authorization));
        // The account name is padded with a space on each side before it is formatted into the
        // description.
        dialog.setDescription(String.format(FrameworksStringUtils.getInstance().getString(R.string.cancel_authorization_desc_live), " " + account + " "));
        dialog.setIcon(R.drawable.dialog_ic_problem);
        dialog.setConfirmDialogButtonClickListener(new ConfirmDialog.ConfirmDialogButtonClickListener() {
            @Override
            public void onBtnPrimaryClicked() {
                // The auth cancel is started first and the spinner is shown right away; the
                // callback later replaces the spinner with the success or failure dialog.
                cancelPermission();
                showUnbindDialog(FrameworksStringUtils.getInstance().getString(R.string.unbinding), UNBINDING_STATUS);
            }

            @Override
            public void onBtnSecondaryClicked() {

            }
        });
        dialog.show(getActivity().getSupportFragmentManager(), "FbCancelPermissionDialog");
    }

    /**
     * On success, it clears the saved info for slot 0 and re-runs initFbAccount so the form
     * matches the new authorization state; both outcomes show a result dialog that closes after
     * three seconds.
     */
    private void cancelPermission() {
        ApiFactory.getInstance().getThirdPlatformApi().cancelAuth(getActivity(),
                IThirdPlatformApi.Platform.FACEBOOK,
                new IThirdPlatformApi.ICancelAuthResultListener() {
                    @Override
                    public void onSuccess() {
                        LiveManager.setLiveInfo(mCaptureMode, PLATFORM, null);
                        initFbAccount();
                        showUnbindDialog(FrameworksStringUtils.getInstance().getString(R.string.unbind_success), UNBIND_SUCCESS_STATUS);
                        startDimissUnbindDialogTimeTask();
                    }

                    @Override
                    public void onFail(int errorCode, int subCode, String message) {
                        showUnbindDialog(FrameworksStringUtils.getInstance().getString(R.string.unbind_fail), UNBIND_FAIL_STATUS);
                        startDimissUnbindDialogTimeTask();
                    }

                    @Override
                    public void onCancel() {

                    }
                });
    }

    /**
     * Each call creates its own Timer, which dismisses whichever progress dialog is current after
     * 3000 ms.
     */
    private void startDimissUnbindDialogTimeTask() {
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                dismissUnbindingDialog();
            }
        }, 3000);
    }

    /**
     * Replaces any open progress dialog with a new one of at least 150 dp square that ignores
     * outside touches; status picks spinner or icon, and a value outside the three codes leaves
     * the layout's default visibility. The same dialog is also kept in mUnbindDialog.
     */
    private Dialog showUnbindDialog(String showText, int status) {
        dismissUnbindingDialog();
        mUnbindDialog = new Dialog(getActivity(), R.style.alertView);
        View mRootView = LayoutInflater.from(getActivity()).inflate(R.layout.progress_dialog, null);
        TextView showTxt = mRootView.findViewById(R.id.tv_unbind_desc);
        showTxt.setText(showText);
        CircularProgress progressBar = mRootView.findViewById(R.id.pb_unbinding);
        ImageView ivResult = mRootView.findViewById(R.id.iv_result);
        mRootView.setMinimumWidth(FrameworksSystemUtils.dp2px(150));
        mRootView.setMinimumHeight(FrameworksSystemUtils.dp2px(150));

        if (status == UNBINDING_STATUS) {
            progressBar.setVisibility(View.VISIBLE);
            ivResult.setVisibility(View.GONE);
        } else if (status == UNBIND_SUCCESS_STATUS) {
            progressBar.setVisibility(View.GONE);
            ivResult.setVisibility(View.VISIBLE);
            ivResult.setBackgroundResource(R.drawable.setting_ic_right);
        } else if (status == UNBIND_FAIL_STATUS) {
            progressBar.setVisibility(View.GONE);
            ivResult.setVisibility(View.VISIBLE);
            ivResult.setBackgroundResource(R.drawable.toast_ic_blackclose_n);
        }

        mUnbindDialog.setCanceledOnTouchOutside(false);
        mUnbindDialog.setContentView(mRootView);
        mUnbindDialog.show();
        return mUnbindDialog;
    }

    /**
     * Clears the field after dismissing, so a repeated call does nothing.
     */
    private void dismissUnbindingDialog() {
        if (mUnbindDialog != null) {
            mUnbindDialog.dismiss();
            mUnbindDialog = null;
        }
    }

    /**
     * Handles only the picker's request code, building a new FbLiveDetail from the platform API's
     * cached selection and then showing it in the share-to row.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == LIVE_DETAIL_REQUEST_CODE) {
            mLiveDetail = new FbLiveDetail();
            FbParamsItemItem item = (FbParamsItemItem) ApiFactory.getInstance().getThirdPlatformApi().getSelectParamsItemCache(authPlatform, getLiveType());
            mLiveDetail.id = item.getId();
            mLiveDetail.extraAccessToken = item.getExtra();
            // The group key is mapped by enum constant name, so both enums must share names;
            // Enum.valueOf throws IllegalArgumentException on a name it lacks.
            mLiveDetail.groupKey = FbLiveDetail.GroupKey.valueOf(item.getGroupKey().name());
            mLiveDetail.name = item.getName();
            updateShareTo(true);
        }
    }

    /**
     * Always asks for live-streaming permission.
     */
    private IThirdPlatformApi.AuthType getAuthType() {
        return IThirdPlatformApi.AuthType.Live;
    }

    /**
     * LIVE capture mode maps to PanoLive and every other mode to NormalLive; both the picker and
     * its result cache are keyed by this type.
     */
    private IThirdPlatformApi.Type getLiveType() {
        return mCaptureMode == CaptureActivity.CaptureMode.LIVE ? IThirdPlatformApi.Type.PanoLive : IThirdPlatformApi.Type.NormalLive;
    }
}
