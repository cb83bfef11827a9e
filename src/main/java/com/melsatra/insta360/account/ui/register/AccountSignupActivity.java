/*
 * Takes a password for the email address passed in the launching intent, checks its format
 * locally, and sends a signup request tagged with a fresh event id. Input stays locked until an
 * AccountSignupEvent with that id arrives on the main thread. On success it stores the login user,
 * posts setting and login-status events and opens the success screen for a result. On failure it
 * shows a toast and unlocks input. When the success screen returns the signup-success result, this
 * screen passes it to its caller and finishes.
 */
package com.melsatra.insta360.account.ui.register;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.melsatra.insta360.account.R;
import com.melsatra.insta360.account.analytics.AccountUmengAnalytics;
import com.melsatra.insta360.account.event.AccountSignupEvent;
import com.melsatra.insta360.account.event.AirUserLoginStatusChangedEvent;
import com.melsatra.insta360.account.event.EdittextChangeEvent;
import com.melsatra.insta360.account.login.ThirdPartyLoginManager;
import com.melsatra.insta360.account.model.LoginUser;
import com.melsatra.insta360.account.request.AccountController;
import com.melsatra.insta360.account.ui.AccountEditText;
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

public class AccountSignupActivity extends FrameworksActivity {
    Button mBtnSignup;
    TextView mTvAccount;
    AccountEditText mEtPwd;
    /**
     * Id of the latest signup request; replies carrying any other id are ignored.
     */
    private int mEventId;
    private String mAccount;
    /**
     * ENABLE lets the user edit and, if the field is non-empty, submit; DISABLE locks both while a
     * request is pending.
     */
    private State mState;

    private enum State {
        ENABLE, DISABLE
    }

    @Override
    protected void onCreateByFrameworks(Bundle savedInstanceState) {
        super.onCreateByFrameworks(savedInstanceState);
        setContentView(R.layout.activity_account_signup);
        ((TextView)findViewById(R.id.account_signup_btn_signup)).setText(FrameworksStringUtils.getInstance().getString(R.string.register));
        ((AccountEditText)findViewById(R.id.account_signup_et_password)).setHint(FrameworksStringUtils.getInstance().getString(R.string.input_pwd));
        ((TextView)findViewById(R.id.activity_account_signup_tv1)).setText(FrameworksStringUtils.getInstance().getString(R.string.pwd_error));
        ((HeaderBar)findViewById(R.id.headerBar)).setTitle(FrameworksStringUtils.getInstance().getString(R.string.email_register));
        mBtnSignup = (Button) findViewById(R.id.account_signup_btn_signup);
        mTvAccount = (TextView) findViewById(R.id.account_signup_tv_account);
        mEtPwd = (AccountEditText) findViewById(R.id.account_signup_et_password);
        mBtnSignup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doSignup();
            }
        });
        // Must run after the views are found, because initData writes mTvAccount and updateUI
        // reads mEtPwd and mBtnSignup.
        initData();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1015: request code of the success page, 1012: result asking to go back to main
        if (requestCode == AccountConstants.RequestCode.START_SIGNUP_SUCCESS &&
                resultCode == AccountConstants.ResultCode.SIGNUP_SUCCESS){
            // Passes the success result up so the caller can react too; other request or result
            // codes leave this screen open.
            setResult(AccountConstants.ResultCode.SIGNUP_SUCCESS);
            finish();
        }
    }

    protected void initData() {
        // If the extra is absent, mAccount is null and is used as it is in the title and the
        // signup request.
        mAccount = getIntent().getStringExtra("account");
        mTvAccount.setText(FrameworksStringUtils.getInstance().getString(R.string.signin_email_title, mAccount));
        // Starting in ENABLE with an empty field still leaves the button disabled, because
        // updateUI checks the text.
        mState = State.ENABLE;
        updateUI();
    }

    private void updateUI() {
        switch (mState){
            case ENABLE:
                mEtPwd.setEnabled(true);
                // Even in ENABLE the button needs text; for example, clearing the field disables
                // it again.
                if(!mEtPwd.getText().isEmpty()) {
                    mBtnSignup.setEnabled(true);
                }else{
                    mBtnSignup.setEnabled(false);
                }
                break;
            case DISABLE:
                mEtPwd.setEnabled(false);
                mBtnSignup.setEnabled(false);
                break;
        }
    }

    private void doSignup(){
        // Counted before validation, so both rejected and sent attempts are recorded.
        AccountUmengAnalytics.countSignupWithEmail();
        String pwd = mEtPwd.getText();
        KeyboardUtils.hideKeyboard(this);
        // Password: 8 to 20 letters, digits or ASCII symbols
        if (!pwd.isEmpty() && pwd.matches("^[a-zA-Z0-9\\~\\!\\@\\#\\$\\%\\^\\&\\*\\(\\)\\_\\+\\`\\-\\=\\[\\]{\\}\\'\\\"\\:\\;\\<\\>\\?\\/\\\\,\\.\\|\\?]{8,20}$")){
            // For example, "abc12345" (8 characters) passes, while "abc1234" (7), any 21-character
            // string, or one containing a space fails. A fresh id is then drawn so the reply can
            // be matched to this request.
            mEventId = FrameworksApplication.getInstance().getEventId();
            AccountController.getInstance().signup(mEventId,mAccount,pwd);
            // Locks the field and button so a second request cannot be sent while this one is
            // pending.
            mState = State.DISABLE;
            updateUI();
        }else {
            showToast(new InstaToast().setInfoText(FrameworksStringUtils.getInstance().getString(R.string.pwd_error)));
            AccountUmengAnalytics.countSignupWithEmailFail("PasswordFormatError");
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEditTextChangeEvent(EdittextChangeEvent event){
        // Any edit event sets ENABLE without checking the event's contents, so typing unlocks
        // input and recomputes the button.
        mState = State.ENABLE;
        updateUI();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirAccountSignupEvent(final AccountSignupEvent signupEvent) {
        // Only the reply to the request started in doSignup is handled.
        if (mEventId != signupEvent.getEventId()) {
            return;
        }
        switch (signupEvent.getErrorCode()) {
            // Error code 0 is treated as success.
            case 0:
                AccountUmengAnalytics.countSignupWithEmailSuccess();
                AccountUmengAnalytics.countSignupSuccessWay(ThirdPartyLoginManager.LoginPlatform.email);
                // The user is built from the reply's token, uid, password tag and avatar before
                // the setting and login-status events are posted.
                LoginUser.build(mAccount, signupEvent.mToken, signupEvent.mUid, signupEvent.mPasswordTag, signupEvent.mAvatar);
                EventBus.getDefault().post(new SettingUpdateEvent(FrameworksAppConstants.Constants.EVENT_ID_SETTING_UPDATE));
                EventBus.getDefault().post(new AirUserLoginStatusChangedEvent(AccountConstants.Constants.EVENT_ID_LOGIN_USER_STATUS_CHANGE));
                Intent intent = new Intent(this, AccountSuccessActivity.class);
                intent.putExtra("activity", "activity_signup");
                // The result comes back to onActivityResult, which finishes this screen when
                // signup success is returned.
                startActivityForResult(intent, AccountConstants.RequestCode.START_SIGNUP_SUCCESS);
                break;
            case FrameworksAppConstants.ErrorCode.NETWORK_ERROR:
                // No network
                showToast(new InstaToast().setInfoText(R.string.network_error).setErrorCode(FrameworksAppConstants.ErrorCode.NETWORK_ERROR));
                // Unlocks input so the user can retry after the network error.
                mState = State.ENABLE;
                updateUI();
                AccountUmengAnalytics.countSignupWithEmailFail("NetworkError");
                break;
            default:
                // ErrorCodeUtils maps the server's error code to a message resource, and the
                // server's error text is sent to analytics as the failure reason.
                showToast(new InstaToast().setInfoText(ErrorCodeUtils.getMsgId(signupEvent.getErrorCode()))
                        .setErrorCode(signupEvent.getErrorCode()));
                mState = State.ENABLE;
                updateUI();
                AccountUmengAnalytics.countSignupWithEmailFail(signupEvent.mErrorMsg);
                break;
        }
    }
}
