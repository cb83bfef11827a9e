/*
 * Runs the password step of email sign-in for the account handed over in the "account" intent
 * extra. The sign-in button is enabled only while the password field has text. Pressing it sends
 * the request through AccountController, tagged with an event id, and locks the button until an
 * AccountSignInEvent with the same id arrives on the main thread. On success it stores the login
 * user, posts the setting-update and login-status events, returns SIGNIN_SUCCESS and finishes. On
 * any error it shows a toast and unlocks the button. A successful password reset launched from
 * here also closes this screen.
 */
package com.melsatra.insta360.account.ui.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.melsatra.insta360.account.R;
import com.melsatra.insta360.account.analytics.AccountUmengAnalytics;
import com.melsatra.insta360.account.event.AccountSignInEvent;
import com.melsatra.insta360.account.event.AirUserLoginStatusChangedEvent;
import com.melsatra.insta360.account.event.EdittextChangeEvent;
import com.melsatra.insta360.account.model.LoginUser;
import com.melsatra.insta360.account.request.AccountController;
import com.melsatra.insta360.account.ui.AccountEditText;
import com.melsatra.insta360.account.ui.resetpassword.AccountResetPasswordActivity;
import com.melsatra.insta360.account.util.AccountConstants;
import com.melsatra.insta360.account.util.ErrorCodeUtils;
import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.event.SettingUpdateEvent;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.ui.view.HeaderBar;
import com.melsatra.insta360.frameworks.ui.view.toast.InstaToast;
import com.melsatra.insta360.frameworks.util.FrameworksAppConstants;
import com.melsatra.insta360.frameworks.util.KeyboardUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AccountSigninActivity extends FrameworksActivity {

    /**
     * DISABLE means a sign-in request is outstanding; it is set only in doSignin and cleared by
     * text edits or by a matching response.
     */
    private enum State {
        ENABLE,
        DISABLE,
    }

    TextView mTvAccount;
    Button mBtnSignIn;
    AccountEditText mEtPwd;
    private State mState;
    private String mAccount;
    /**
     * Id of the latest sign-in request; onAccountSignInEvent ignores every event carrying a
     * different id, so replies to other requests never change this screen.
     */
    private int mEventId;

    @Override
    protected void onCreateByFrameworks(Bundle savedInstanceState) {
        super.onCreateByFrameworks(savedInstanceState);
        setContentView(R.layout.activity_account_signin);

        // 设置字符串

        AccountEditText mAccountEditTextPwd = (AccountEditText) findViewById(R.id.account_signin_et_pwd);
        mAccountEditTextPwd.setHint(FrameworksStringUtils.getInstance().getString(R.string.input_pwd));
        TextView mTextViewSignIn = (TextView) findViewById(R.id.account_signin_btn_signin);
        mTextViewSignIn.setText(FrameworksStringUtils.getInstance().getString(R.string.login));
        TextView mTextViewResetPwd = (TextView) findViewById(R.id.signIn_tv_reset_pwd);
        mTextViewResetPwd.setText(FrameworksStringUtils.getInstance().getString(R.string.forget_pwd));
        HeaderBar mHeaderBar = (HeaderBar) findViewById(R.id.headerBar);
        mHeaderBar.setTitle(FrameworksStringUtils.getInstance().getString(R.string.login));


        // The same views are looked up again into fields, because updateUI and doSignin need them
        // after onCreate returns.
        mTvAccount = (TextView) findViewById(R.id.account_signin_tv_account);
        mBtnSignIn = (Button) findViewById(R.id.account_signin_btn_signin);
        mEtPwd = (AccountEditText) findViewById(R.id.account_signin_et_pwd);
        mBtnSignIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doSignin();
            }
        });
        findViewById(R.id.signIn_tv_reset_pwd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AccountUmengAnalytics.countForgetPwd();
                Intent intent = new Intent(AccountSigninActivity.this,
                        AccountResetPasswordActivity.class);
                startActivityForResult(intent, AccountConstants.RequestCode.START_RESET_PASSWORD);
            }
        });
        // Must run after the fields are bound, since updateUI reads mBtnSignIn and mEtPwd and
        // initData writes mTvAccount.
        initUI();
        initData();
    }


    protected void initUI() {
        // With ENABLE the button follows the password field, so a screen opened with an empty
        // field starts with the button disabled.
        mState = State.ENABLE;
        updateUI();
    }

    protected void initData() {
        // There is no default: if the caller omits the extra, mAccount is null and is passed as-is
        // both to the title text and to signIn.
        mAccount = getIntent().getStringExtra("account");
        mTvAccount.setText(FrameworksStringUtils.getInstance().getString(R.string
                .signup_email_title, mAccount));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful reset ends this screen without setResult, so the caller receives the
        // default canceled result rather than SIGNIN_SUCCESS.
        if (requestCode == AccountConstants.RequestCode.START_RESET_PASSWORD) {
            if (resultCode == AccountConstants.ResultCode.RESET_PASSWORD_SUCCESS) {
                finish();
            }
        }
    }

    private void updateUI() {
        // DISABLE shows the login label with "..." appended and locks the button; ENABLE restores
        // the plain label and enables it only for a non-empty password.
        switch (mState) {
            case DISABLE:
                mBtnSignIn.setText(FrameworksStringUtils.getInstance().getString(R.string.login) + "...");
                mBtnSignIn.setEnabled(false);
                break;
            case ENABLE:
                mBtnSignIn.setText(FrameworksStringUtils.getInstance().getString(R.string.login));
                if (mEtPwd.getText().isEmpty()) {
                    mBtnSignIn.setEnabled(false);
                } else {
                    mBtnSignIn.setEnabled(true);
                }
                break;
        }
    }

    public void doSignin() {
        String pwd = mEtPwd.getText();
        // doSignin is public, so it checks the empty case itself instead of relying on the button
        // being disabled.
        if (pwd.isEmpty()) {
            showToast(new InstaToast().setInfoText(R.string.pwd_null));
            return;
        }

        KeyboardUtils.hideKeyboard(this);
        // The id is taken before the request goes out, so the response handler can match against
        // it.
        mEventId = FrameworksApplication.getInstance().getEventId();
        AccountController.getInstance().signIn(mEventId, mAccount, pwd);
        mState = State.DISABLE;
        updateUI();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEditTextChangeEvent(EdittextChangeEvent event) {
        mState = State.ENABLE;
        updateUI();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAccountSignInEvent(AccountSignInEvent event) {
        if (mEventId != event.getEventId()) {
            return;
        }
        switch (event.getErrorCode()) {
            case 0: {
                // Stores the account entered on the previous screen together with the token, uid,
                // password tag and avatar from the response.
                LoginUser.build(mAccount, event.mToken, event.mUid, event.mPasswordTag, event.mAvatar);
                EventBus.getDefault().post(new SettingUpdateEvent(FrameworksAppConstants.Constants.EVENT_ID_SETTING_UPDATE));
                // login success will broadCast.
                EventBus.getDefault().post(new AirUserLoginStatusChangedEvent(AccountConstants.Constants.EVENT_ID_LOGIN_USER_STATUS_CHANGE));
                // AccountSigninIndexActivity finishes when it receives this result for
                // START_SIGNIN, so both screens close together.
                setResult(AccountConstants.ResultCode.SIGNIN_SUCCESS);
                finish();

                AccountUmengAnalytics.countLoginSuccess();
                break;
            }
            case FrameworksAppConstants.ErrorCode.NETWORK_ERROR: {
                showToast(new InstaToast()
                        .setInfoText(R.string.network_error).setErrorCode(FrameworksAppConstants.ErrorCode.NETWORK_ERROR));
                mState = State.ENABLE;
                updateUI();

                AccountUmengAnalytics.countLoginFail("Network error");
                break;
            }
            default: {
                showToast(new InstaToast()
                        .setInfoText(ErrorCodeUtils.getMsgId(event.getErrorCode())).setErrorCode(event.getErrorCode()));
                mState = State.ENABLE;
                updateUI();
                AccountUmengAnalytics.countLoginFail(event.mErrorMsg);
                break;
            }
        }
    }

}
