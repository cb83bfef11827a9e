/*
 * Collects a password so that a third-party login can be bound to an account, using the token,
 * bind name, platform, user name and avatar passed in the launching Intent. Pressing OK sends a
 * bind request tagged with a fresh event id and locks the form. The result arrives as an
 * AccountDoBindEvent, and only an event carrying that same id is handled. On success the activity
 * stores the logged-in user, broadcasts setting and login-status changes, returns
 * BIND_EMAIL_SUCCESS and closes. Any error shows a toast and unlocks the form, and editing the
 * field also unlocks it through an EdittextChangeEvent.
 */
package com.melsatra.insta360.account.ui.bind;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.melsatra.insta360.account.R;
import com.melsatra.insta360.account.analytics.AccountUmengAnalytics;
import com.melsatra.insta360.account.event.AccountDoBindEvent;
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

/**
 * 三方用户的邮箱已经被使用, 需要用户输入密码进行绑定
 */

public class AccountBindEmailWithPwdActivity extends FrameworksActivity {

    TextView mTvTitle;
    AccountEditText mEtPwd;
    Button mBtnOk;

    // 从前一个页面传递过来的
    private ThirdPartyLoginManager.LoginPlatform mPlatform;
    private String mToken;
    private String mBindName;
    private String mUserName;
    private String mAvatar;

    /**
     * Form lock: ENABLE lets the user edit and submit, and DISABLE blocks both while a bind
     * request is waiting for its result event.
     */
    private State mState;

    private String mPwd;
    /**
     * Id of the last bind request sent from here; onAirAccountDoBindEvent ignores any result whose
     * id differs from it.
     */
    private int mEventId;

    private enum State {
        ENABLE,
        DISABLE
    }

    @Override
    protected void onCreateByFrameworks(Bundle savedInstanceState) {
        super.onCreateByFrameworks(savedInstanceState);
        setContentView(R.layout.activity_account_bind_email_with_pwd);
        ((AccountEditText)findViewById(R.id.account_bind_email_with_pwd_et_pwd)).setHint(FrameworksStringUtils.getInstance().getString(R.string.input_pwd));
        ((TextView)findViewById(R.id.account_bind_email_with_pwd_btn_ok)).setText(FrameworksStringUtils.getInstance().getString(R.string.sure));

        mBtnOk = (Button) findViewById(R.id.account_bind_email_with_pwd_btn_ok);
        mEtPwd = (AccountEditText) findViewById(R.id.account_bind_email_with_pwd_et_pwd);
        mTvTitle = (TextView) findViewById(R.id.account_bind_email_with_pwd_tv_title);

        ((HeaderBar)findViewById(R.id.headerBar)).setTitle(FrameworksStringUtils.getInstance().getString(R.string.merge_account));

        mBtnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The password is read when OK is pressed. An empty value stops here with a toast,
                // so no request is sent and the form stays unlocked.
                mPwd = mEtPwd.getText();
                KeyboardUtils.hideKeyboard(AccountBindEmailWithPwdActivity.this);
                if (mPwd.isEmpty()) {
                    InstaToast toast = new InstaToast().setInfoText(R.string.pwd_null);
                    showToast(toast);
                    return;
                }

                // A new id is taken for each request and stored before doBind, so the matching
                // reply can be recognised when it arrives.
                mEventId = FrameworksApplication.getInstance().getEventId();
                AccountController.getInstance().doBind(mEventId, mPlatform.name(), mToken, mBindName, mUserName, mPwd, mAvatar);
                // Locks the field and button until a result event unlocks them, so a second
                // submission cannot be made while one is pending.
                mState = State.DISABLE;
                updateUI();
            }
        });

        // initData runs while the screen is being created, before any click can happen, so the
        // Intent values are already loaded when the click handler passes them to doBind.
        initData();
    }

    protected void initData() {
        Intent intent = getIntent();
        mToken = intent.getStringExtra("token");
        mBindName = intent.getStringExtra("bindName");
        mPlatform = (ThirdPartyLoginManager.LoginPlatform) intent.getSerializableExtra("platform");
        mUserName = intent.getStringExtra("userName");
        mAvatar = intent.getStringExtra("avatar");
        mState = State.ENABLE;
        updateUI();
    }

    /**
     * Applies mState to the widgets. In ENABLE the field is editable but OK stays disabled while
     * the field is empty, so one typed character is needed to enable it.
     */
    private void updateUI() {
        switch (mState) {
            case ENABLE:
                mEtPwd.setEnabled(true);
                mBtnOk.setEnabled(!mEtPwd.getText().isEmpty());
                break;
            case DISABLE:
                mEtPwd.setEnabled(false);
                mBtnOk.setEnabled(false);
                break;
        }
    }

    /**
     * Each text change puts the form back in ENABLE and re-evaluates the button, which is how OK
     * becomes enabled after typing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEditTextChangeEvent(EdittextChangeEvent event) {
        mState = State.ENABLE;
        updateUI();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirAccountDoBindEvent(AccountDoBindEvent event) {
        // Only the reply to this screen's own request is handled.
        if (mEventId == event.getEventId()) {
            int errorCode = event.getErrorCode();
            switch (errorCode) {
                case 0:
                    // Error code 0 means success. The signup is counted, the LoginUser is built
                    // from the event's account data, and refresh and login-status events are
                    // posted. The activity then finishes with BIND_EMAIL_SUCCESS for the caller.
                    AccountUmengAnalytics.countSignupSuccessWay(mPlatform);
                    // 登录成功
                    LoginUser.build(event.mAccount, event.mToken, event.mUid, event.mPasswordTag , event.mAvatar);
                    // 通知刷新ui
                    EventBus.getDefault().post(new SettingUpdateEvent(FrameworksAppConstants.Constants.EVENT_ID_SETTING_UPDATE));
                    EventBus.getDefault().post(new AirUserLoginStatusChangedEvent(AccountConstants.Constants.EVENT_ID_LOGIN_USER_STATUS_CHANGE));

                    setResult(AccountConstants.ResultCode.BIND_EMAIL_SUCCESS);
                    finish();
                    break;
                // Network failures show the fixed network_error text, while other codes get a
                // message id from ErrorCodeUtils. Both keep the error code on the toast and unlock
                // the form for a retry.
                case FrameworksAppConstants.ErrorCode.NETWORK_ERROR:
                    showToast(new InstaToast().setInfoText(R.string.network_error).setErrorCode(errorCode));
                    mState = State.ENABLE;
                    updateUI();
                    break;
                default:
                    showToast(new InstaToast().setInfoText(ErrorCodeUtils.getMsgId(event.getErrorCode()))
                            .setErrorCode(event.getErrorCode()));
                    mState = State.ENABLE;
                    updateUI();
            }
        }
    }

}
