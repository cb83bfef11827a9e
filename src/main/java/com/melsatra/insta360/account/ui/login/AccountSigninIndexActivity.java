/*
 * Serves as the sign-in entry screen. It takes an email, prefilled from the
 * "app_login_user_account" preference, or starts a Facebook or WeChat login. The email path
 * validates the address and calls AccountController.checkType. The answer either opens
 * AccountSigninActivity for the password or shows a dialog saying the email is bound to a
 * third-party account. The third-party path calls ThirdPartyLoginManager.auth, turns the returned
 * profile into a bindSignIn request, and then either stores the login user or opens
 * AccountBindEmailActivity when no account exists. All requests share mEventId, so only replies to
 * the newest request are handled, and the State flag locks every input while one is pending. Child
 * screens are started for result, and their success results close this screen too.
 */
package com.melsatra.insta360.account.ui.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.melsatra.insta360.account.Account;
import com.melsatra.insta360.account.IAccountDependency;
import com.melsatra.insta360.account.R;
import com.melsatra.insta360.account.analytics.AccountUmengAnalytics;
import com.melsatra.insta360.account.event.AccountBindSignInEvent;
import com.melsatra.insta360.account.event.AccountCheckTypeEvent;
import com.melsatra.insta360.account.event.AirThirdPartyLoginGetProfileEvent;
import com.melsatra.insta360.account.event.AirUserLoginStatusChangedEvent;
import com.melsatra.insta360.account.event.EdittextChangeEvent;
import com.melsatra.insta360.account.login.ThirdPartyLoginManager;
import com.melsatra.insta360.account.model.LoginUser;
import com.melsatra.insta360.account.request.AccountController;
import com.melsatra.insta360.account.ui.AccountEditText;
import com.melsatra.insta360.account.ui.bind.AccountBindEmailActivity;
import com.melsatra.insta360.account.ui.register.AccountSignupIndexActivity;
import com.melsatra.insta360.account.ui.resetpassword.AccountResetPasswordActivity;
import com.melsatra.insta360.account.util.AccountConstants;
import com.melsatra.insta360.account.util.AccountUtil;
import com.melsatra.insta360.account.util.ErrorCodeUtils;
import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.event.SettingUpdateEvent;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.ui.view.HeaderBar;
import com.melsatra.insta360.frameworks.ui.view.dialog.ConfirmDialog;
import com.melsatra.insta360.frameworks.ui.view.toast.InstaToast;
import com.melsatra.insta360.frameworks.util.FrameworksAppConstants;
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils;
import com.melsatra.insta360.frameworks.util.KeyboardUtils;
import com.melsatra.insta360.frameworks.util.SharedPreferenceUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AccountSigninIndexActivity extends FrameworksActivity {

    /**
     * ENABLE leaves the inputs usable; DISABLE locks the email field, the next button and both
     * third-party buttons while a request is pending.
     */
    private enum State {
        ENABLE,
        DISABLE,
    }

    /**
     * Fragment tag under which the already-bound dialog is shown.
     */
    private static final String TAG_SHOW_BINDED_DIALOG = "tag_show_binded_dialog";

    AccountEditText mEtAccount;
    private Logger sLogger = Logger.getLogger(AccountSigninIndexActivity.class);
    FrameLayout mLlFb;
    Button mBtnNextStep;
    /**
     * Platform of the latest third-party login; it is null until a platform button passes its
     * checks, and it is read by bindSignIn and by the bind-email screen.
     */
    private ThirdPartyLoginManager.LoginPlatform mPlatform;
    /**
     * One id is shared by the check-type, auth and bind-sign-in requests; each new request
     * overwrites it, so replies to earlier requests are ignored by every handler.
     */
    private int mEventId;
    private String mAccount = "";
    /**
     * Starts as DISABLE; initData switches to ENABLE once the saved account is in the field.
     */
    private State mState = State.DISABLE;
    FrameLayout mLlWeixin;

    /**
     * Starts the screen without waiting for a result; the screen finishes itself on success.
     */
    public static void launch(Context context) {
        Intent intent = new Intent(context, AccountSigninIndexActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreateByFrameworks(Bundle savedInstanceState) {
        super.onCreateByFrameworks(savedInstanceState);
        setContentView(R.layout.activity_account_signin_index);

        // 设置字符串
        TextView viewById = (TextView) findViewById(R.id.activity_account_signin_index_tv1);
        viewById.setText(FrameworksStringUtils.getInstance().getString(R.string.email));
        TextView textViewNextStep = (TextView) findViewById(R.id.account_signin_index_btn_next_step);
        textViewNextStep.setText(FrameworksStringUtils.getInstance().getString(R.string.next));
        TextView textViewResetPwd = (TextView) findViewById(R.id.signInIndex_tv_reset_pwd);
        textViewResetPwd.setText(FrameworksStringUtils.getInstance().getString(R.string.forget_pwd));
        TextView textViewSignup = (TextView) findViewById(R.id.signInIndex_tv_signup);
        textViewSignup.setText(FrameworksStringUtils.getInstance().getString(R.string.register));
        TextView viewById1 = (TextView) findViewById(R.id.activity_account_signin_index_tv4);
        viewById1.setText(FrameworksStringUtils.getInstance().getString(R.string.account_login_weixin_title));
        TextView viewById2 = (TextView) findViewById(R.id.activity_account_signin_index_tv3);
        viewById2.setText(FrameworksStringUtils.getInstance().getString(R.string.account_login_facebook_title));
        AccountEditText viewById3 = (AccountEditText) findViewById(R.id.account_signin_index_et_account);
        viewById3.setHint(FrameworksStringUtils.getInstance().getString(R.string.input_email));
        TextView viewById4 = (TextView) findViewById(R.id.activity_account_signin_index_tv2);
        viewById4.setText(FrameworksStringUtils.getInstance().getString(R.string.other));
        HeaderBar viewById5 = (HeaderBar) findViewById(R.id.account_signin_index_header_bar);
        viewById5.setTitle(FrameworksStringUtils.getInstance().getString(R.string.login));


        // mEtAccount refers to the same view as viewById3 above; these fields keep the views for
        // updateUI and the click handlers.
        mEtAccount = (AccountEditText) findViewById(R.id.account_signin_index_et_account);
        mLlFb = (FrameLayout) findViewById(R.id.account_signin_index_ll_facebook);
        mBtnNextStep = (Button) findViewById(R.id.account_signin_index_btn_next_step);
        mLlWeixin = (FrameLayout) findViewById(R.id.account_signin_index_ll_wechat);

        findViewById(R.id.signInIndex_tv_reset_pwd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AccountUmengAnalytics.countForgetPwd();
                Intent intent = new Intent(AccountSigninIndexActivity.this,
                        AccountResetPasswordActivity.class);
                startActivityForResult(intent, AccountConstants.RequestCode.START_RESET_PASSWORD);
            }
        });

        findViewById(R.id.signInIndex_tv_signup).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AccountUmengAnalytics.countSignup();
                Intent intent = new Intent(AccountSigninIndexActivity.this,
                        AccountSignupIndexActivity.class);
                startActivityForResult(intent, AccountConstants.RequestCode.START_SIGNUP_INDEX);
            }
        });

        mBtnNextStep.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doSignin();
            }
        });

        mLlFb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checked before each third-party flow; when it returns true nothing is requested
                // and the state stays as it was.
                if (disconnectCameraWifi()) {
                    return;
                }
                onFacebookClick();
            }
        });

        mLlWeixin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (disconnectCameraWifi()) {
                    return;
                }
                onWechatClick();
            }
        });
        // A hidden Facebook entry keeps its listener and is still enabled or disabled by updateUI.
        if (!Account.getInstance().getAccountDependency().isApplyFbPermission()) {
            mLlFb.setVisibility(View.GONE);
        }
        initData();
    }

    private boolean disconnectCameraWifi() {
        // Returns true, after a toast asking the user to disconnect from the camera Wi-Fi, only
        // when Wi-Fi is available and the dependency reports the WIFI_AP connect method.
        if (FrameworksSystemUtils.isWifiNetWorkAvailable()
                && Account.getInstance().getAccountDependency().getConnectMethod() == IAccountDependency.ConnectMethod.WIFI_AP) {
            showToast(new InstaToast().setInfoText(
                    FrameworksStringUtils.getInstance().getString(R.string
                            .account_disconnect_camera_wifi_first)));
            return true;
        }
        return false;
    }

    protected void initData() {
        // Empty string when nothing was saved, which leaves the next button disabled once updateUI
        // runs.
        mAccount = SharedPreferenceUtils.getString("app_login_user_account", "");
        mState = State.ENABLE;
        mEtAccount.setText(mAccount);
        updateUI();
    }


    private void updateUI() {
        // In ENABLE only the next button depends on content (a non-empty email); the email field
        // and both third-party buttons are simply turned on.
        switch (mState) {
            case ENABLE:
                if (mEtAccount.getText().isEmpty()) {
                    mBtnNextStep.setEnabled(false);
                } else {
                    mBtnNextStep.setEnabled(true);
                }
                mEtAccount.setEnabled(true);
                mLlFb.setEnabled(true);
                mLlWeixin.setEnabled(true);
                break;
            case DISABLE:
                mBtnNextStep.setEnabled(false);
                mEtAccount.setEnabled(false);
                mLlWeixin.setEnabled(false);
                mLlFb.setEnabled(false);
                break;
            default:
                break;
        }
    }

    /**
     * Maps the platform enum name to a display title, for example "facebook" to the facebook_title
     * string; any other name is shown unchanged.
     */
    private void showBindedDialog(String originalPlatform, String bindName) {
        String platform = originalPlatform;
        if (originalPlatform.equals(ThirdPartyLoginManager.LoginPlatform.facebook.name())) {
            platform = FrameworksStringUtils.getInstance().getString(R.string
                    .facebook_title);
        } else if (originalPlatform.equals(ThirdPartyLoginManager.LoginPlatform.wechat.name())) {
            platform = FrameworksStringUtils.getInstance().getString(R.string.weixin_title);
        }
        AccountUmengAnalytics.countEmailAlreadySignup();
        // Single-button dialog; its primary button sets ENABLE again, although the check-type
        // handler has already done so right after showing it.
        new ConfirmDialog().setIcon(R.drawable.dialog_ic_problem)
                .setSecondaryBtnVisible(false)
                .setTitle(FrameworksStringUtils.getInstance().getString(R.string.binded_account_tip, platform, AccountUtil.getThirdLoginAbbrBindName(bindName)))
                .setConfirmDialogButtonClickListener(
                        new ConfirmDialog.ConfirmDialogButtonClickListener() {
                            @Override
                            public void onBtnPrimaryClicked() {
                                mState = State.ENABLE;
                                updateUI();
                            }

                            @Override
                            public void onBtnSecondaryClicked() {

                            }
                        })
                .show(getSupportFragmentManager(), TAG_SHOW_BINDED_DIALOG);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // For sign-in, bind-mail and reset-password, a success result from the child closes this
        // screen as well.
        if (requestCode == AccountConstants.RequestCode.START_SIGNIN) {
            if (resultCode == AccountConstants.ResultCode.SIGNIN_SUCCESS) {
                finish();
            }
        }
        if (requestCode == AccountConstants.RequestCode.START_BIND_MAIL) {
            if (resultCode == AccountConstants.ResultCode.BIND_EMAIL_SUCCESS) {
                finish();
            }
        }
        if (requestCode == AccountConstants.RequestCode.START_RESET_PASSWORD) {
            if (resultCode == AccountConstants.ResultCode.RESET_PASSWORD_SUCCESS) {
                finish();
            }

        }
        if (requestCode == AccountConstants.RequestCode.START_SIGNUP_INDEX) {
            // SIGNUP_BINDED is accepted but changes nothing, so the screen keeps its current
            // state.
            if (resultCode == AccountConstants.ResultCode.SIGNUP_BINDED) {

            } else if (resultCode == AccountConstants.ResultCode.SIGNUP_ACCOUNT_EXIST) {
                // data is read without a null check, so the signup screen must return an Intent
                // carrying "account" with this result.
                String account = data.getStringExtra("account");
                mEtAccount.setText(account);
                mState = State.ENABLE;
                updateUI();
            } else if (resultCode == AccountConstants.ResultCode.SIGNUP_SUCCESS) {
                finish();
            } else if (resultCode == AccountConstants.ResultCode.BIND_EMAIL_SUCCESS) {
                finish();
            } else if (resultCode == AccountConstants.ResultCode.SIGNUP_THIRD_PLATFORM_SIGNIN) {
                finish();
            }
        }
    }


    private void doSignin() {
        // The value is saved into mAccount before validation, so AccountSigninActivity later
        // receives exactly what was checked.
        mAccount = mEtAccount.getText();
        KeyboardUtils.hideKeyboard(this);
        if (mAccount.isEmpty() || !mAccount.matches("\\w[-\\w.+]*@([A-Za-z0-9][-A-Za-z0-9]+\\.)+[A-Za-z]{2,14}")) {
            showToast(new InstaToast().setInfoText(R.string.email_error));
            AccountUmengAnalytics.countLoginFail("EmailFormatError");
            return;
        }

        mEventId = FrameworksApplication.getInstance().getEventId();
        // The reply arrives as AccountCheckTypeEvent with this id; the inputs stay locked until
        // then.
        AccountController.getInstance().checkType(mEventId, mAccount);
        mState = State.DISABLE;
        updateUI();
    }

    private void onFacebookClick() {
        // Checks that the Facebook app package is installed; if not, it shows an install hint and
        // leaves the state unchanged.
        if (!FrameworksSystemUtils.isPackageAvailable(FrameworksApplication.getInstance(),
                "com.facebook.katana")) {
            showToast(new InstaToast().setInfoText(FrameworksStringUtils.getInstance()
                    .getString(R.string.install_apk_tip, FrameworksStringUtils
                            .getInstance().getString(R.string.facebook_title))));
            return;
        }

        mPlatform = ThirdPartyLoginManager.LoginPlatform.facebook;
        mEventId = FrameworksApplication.getInstance().getEventId();
        // The profile comes back as AirThirdPartyLoginGetProfileEvent carrying this id.
        ThirdPartyLoginManager.getInstance().setPlatform(mPlatform).auth(this, mEventId);
        mState = State.DISABLE;
        updateUI();
    }

    private void onWechatClick() {
        if (!FrameworksSystemUtils.isPackageAvailable(FrameworksApplication.getInstance(),
                "com.tencent.mm")) {
            showToast(new InstaToast().setInfoText(FrameworksStringUtils.getInstance()
                    .getString(R.string.install_apk_tip, FrameworksStringUtils
                            .getInstance().getString(R.string.weixin_app))));
            return;
        }

        mPlatform = ThirdPartyLoginManager.LoginPlatform.wechat;
        mEventId = FrameworksApplication.getInstance().getEventId();
        ThirdPartyLoginManager.getInstance().setPlatform(mPlatform).auth(this, mEventId);
        mState = State.DISABLE;
        updateUI();
        // Only the WeChat path shows the loading indicator, but the profile handler calls
        // hideLoading for either platform.
        showLoading();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEditTextChangeEvent(EdittextChangeEvent event) {
        // Any edit re-enables the inputs, even if a request is still pending.
        mState = State.ENABLE;
        updateUI();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirThirdPartyLoginOverallGetPlatformInfoEvent(AirThirdPartyLoginGetProfileEvent event) {
        if (mEventId != event.getEventId()) {
            return;
        }
        // On success mEventId is replaced by the bindSignIn id, so later profile events with the
        // old id are dropped, and the inputs stay locked until the bind reply.
        hideLoading();
        switch (event.getErrorCode()) {
            case 0:
                mEventId = FrameworksApplication.getInstance().getEventId();
                AccountController.getInstance().bindSignIn(mEventId, mPlatform.name(), event
                        .mToken, event.mBindName, event.mAvatar, event.mUserData);
                break;
            case AccountConstants.ErrorCode.THIRD_PARTY_LOGIN_AUTH_CANCEL: {
                showToast(new InstaToast().setInfoText(R.string.cancel_authorization).setErrorCode(AccountConstants.ErrorCode.THIRD_PARTY_LOGIN_AUTH_CANCEL));
                mState = State.ENABLE;
                updateUI();
                break;
            }
            // Every error other than a cancel shows the network-error text but attaches the actual
            // error code.
            default:
                showToast(new InstaToast()
                        .setInfoText(R.string.network_error).setErrorCode(event.getErrorCode()));
                mState = State.ENABLE;
                updateUI();
                break;
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirAccountCheckTypeEvent(AccountCheckTypeEvent event) {
        if (mEventId != event.getEventId()) {
            return;
        }
        switch (event.getErrorCode()) {
            case 0:
                // The state is reset after the password screen is started, so the inputs are
                // usable again if the user comes back. A type other than "signup" or "bind"
                // changes nothing and leaves the screen locked.
                if (event.mType.equals("signup")) {// 跳转输入密码页
                    Intent intent = new Intent(this, AccountSigninActivity.class);
                    intent.putExtra("account", mAccount);
                    startActivityForResult(intent, AccountConstants.RequestCode.START_SIGNIN);
                    mState = State.ENABLE;
                    updateUI();
                } else if (event.mType.equals("bind")) {// 弹框提示“此邮箱已绑定xx账号”
                    showBindedDialog(event.mPlatform, event.mBindName);
                    mState = State.ENABLE;
                    updateUI();
                }
                break;
            case FrameworksAppConstants.ErrorCode.NETWORK_ERROR: {
                // A network failure during the type check is counted as a failed email signup in
                // analytics.
                AccountUmengAnalytics.countSignupWithEmailFail("NetworkError");
                showToast(new InstaToast().setInfoText(R.string.network_error)
                        .setErrorCode(FrameworksAppConstants.ErrorCode.NETWORK_ERROR));
                mState = State.ENABLE;
                updateUI();
                break;
            }
            default:
                showToast(new InstaToast()
                        .setInfoText(ErrorCodeUtils.getMsgId(event.getErrorCode())).setErrorCode(event.getErrorCode()));
                mState = State.ENABLE;
                updateUI();
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirAccountBindSignInEvent(AccountBindSignInEvent event) {
        if (mEventId != event.getEventId()) {
            return;
        }
        switch (event.getErrorCode()) {
            case 0: {
                // Stores the account returned by the server, not the text in the email field.
                LoginUser.build(event.mAccount, event.mToken, event.mUid, event.mPasswordTag, event.mAvatar);
                EventBus.getDefault().post(new SettingUpdateEvent(FrameworksAppConstants.Constants.EVENT_ID_SETTING_UPDATE));
                // login success will broadCast.
                EventBus.getDefault().post(new AirUserLoginStatusChangedEvent(AccountConstants.Constants.EVENT_ID_LOGIN_USER_STATUS_CHANGE));
                // Finishes without setResult, unlike AccountSigninActivity, so the caller gets the
                // default result.
                finish();
                break;
            }
            case AccountConstants.ErrorCode.ACCOUNT_NOT_FOUND://跳转至第一次登录,去绑定邮箱页面
            {
                Intent intent = new Intent(this, AccountBindEmailActivity.class);
                // The bind-email screen receives the token, bind name, avatar and the platform
                // enum (as a Serializable) from this response.
                Bundle bundle = new Bundle();
                bundle.putString("token", event.mToken);
                bundle.putString("bindName", event.mBindName);
                bundle.putSerializable("platform", mPlatform);
                bundle.putString("avatar", event.mAvatar);
                intent.putExtras(bundle);
                // A BIND_EMAIL_SUCCESS result for this request closes this screen in
                // onActivityResult.
                startActivityForResult(intent, AccountConstants.RequestCode.START_BIND_MAIL);
                mState = State.ENABLE;
                updateUI();
                break;
            }
            case FrameworksAppConstants.ErrorCode.NETWORK_ERROR: {
                // The network-error toast here carries no error code, unlike the other handlers.
                showToast(new InstaToast().setInfoText(R.string.network_error));
                mState = State.ENABLE;
                updateUI();
                break;
            }
            default: {
                showToast(new InstaToast().setInfoText(ErrorCodeUtils.getMsgId(event.getErrorCode())));
                mState = State.ENABLE;
                updateUI();
                break;
            }
        }
    }

}
