/*
 * Lets a user signed in through a third-party platform attach an email to it. The launching intent
 * supplies platform, token, bind name and avatar; doBind checks the email format and sends the
 * bind with a null password through AccountController under a fresh event id. The answer arrives
 * as an AccountDoBindEvent on the main thread, matched by that id. Success builds LoginUser and
 * finishes with BIND_EMAIL_SUCCESS, a password error hands off to AccountBindEmailWithPwdActivity,
 * and other errors show a dialog or toast and re-enable the form.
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
import com.melsatra.insta360.frameworks.util.KeyboardUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 功能：第三方账号绑定账号
 */
public class AccountBindEmailActivity extends FrameworksActivity {

    private static final String TAG_SHOW_BINDED_DIALOG = "dialog_tag_show_binded_dialog";
    private static final Logger sLogger = Logger.getLogger(AccountBindEmailActivity.class);
    /**
     * The email last submitted by doBind, passed on as userName if a password screen follows.
     */
    private String mAccount;
    private String mToken;
    private String mBindName;
    private String mAvatar;
    private ThirdPartyLoginManager.LoginPlatform mPlatform;
    /**
     * Id of the bind request in flight; bind events with any other id are ignored.
     */
    private int mEventId;

    AccountEditText mEtAccount;
    Button mBtnBind;

    /**
     * ENABLE lets updateUI enable the button when the field has text; DISABLE locks both while a
     * request is pending.
     */
    private enum State {
        ENABLE,
        DISABLE
    }

    private State mState;

    @Override
    protected void onCreateByFrameworks(Bundle savedInstanceState) {
        super.onCreateByFrameworks(savedInstanceState);
        setContentView(R.layout.activity_account_bind_email);
        ((AccountEditText) findViewById(R.id.account_bind_email_et_account)).setHint(FrameworksStringUtils.getInstance().getString(R.string.input_email));
        ((TextView) findViewById(R.id.activity_account_bind_email_tv1)).setText(FrameworksStringUtils.getInstance().getString(R.string.email));
        ((TextView) findViewById(R.id.account_bind_email_btn_bind)).setText(FrameworksStringUtils.getInstance().getString(R.string.bind));
        mEtAccount = (AccountEditText) findViewById(R.id.account_bind_email_et_account);
        mBtnBind = (Button) findViewById(R.id.account_bind_email_btn_bind);
        ((HeaderBar) findViewById(R.id.headerBar)).setTitle(FrameworksStringUtils.getInstance().getString(R.string.bind_email));

        mBtnBind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doBind();
            }
        });

        initUI();
        initData();
    }

    protected void initUI() {
        mState = State.ENABLE;
        updateUI();
    }

    protected void initData() {
        Intent intent = getIntent();
        mToken = intent.getStringExtra("token");
        mBindName = intent.getStringExtra("bindName");
        mAvatar = intent.getStringExtra("avatar");
        // platform is read as a Serializable; doBind calls name() on it, so this extra must be
        // present.
        mPlatform = (ThirdPartyLoginManager.LoginPlatform) intent.getSerializableExtra("platform");
        sLogger.d("bind mPlatform" + mPlatform);
        sLogger.d("bind mBindName" + mBindName);
        sLogger.d("bind mAvatar" + mAvatar);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a success from the password screen is forwarded; the caller then sees the same
        // result code whichever path bound the email.
        if (requestCode == AccountConstants.RequestCode.START_BIND_EMAIL_WITH_PWD && resultCode == AccountConstants.ResultCode.BIND_EMAIL_SUCCESS) {
            setResult(AccountConstants.ResultCode.BIND_EMAIL_SUCCESS);
            finish();
        }
    }

    public void updateUI() {
        switch (mState) {
            case ENABLE:
                mEtAccount.setEnabled(true);
                // The button follows the field, so empty text keeps it disabled; edits post
                // EdittextChangeEvent, which re-runs this.
                mBtnBind.setEnabled(!mEtAccount.getText().isEmpty());
                break;
            case DISABLE:
                mEtAccount.setEnabled(false);
                mBtnBind.setEnabled(false);
                break;
            default:
                break;
        }
    }

    /**
     * 绑定
     */
    private void doBind() {
        mAccount = mEtAccount.getText();
        // The keyboard is hidden before validation, so it is hidden even when the email is
        // rejected.
        KeyboardUtils.hideKeyboard(this);
        if (mAccount.isEmpty() || !(mAccount.matches("\\w[-\\w.+]*@([A-Za-z0-9][-A-Za-z0-9]+\\.)+[A-Za-z]{2,14}"))) {
            showToast(new InstaToast().setInfoText(R.string.email_error));
            return;
        }
        // A new event id per attempt ties the coming AccountDoBindEvent to this request.
        mEventId = FrameworksApplication.getInstance().getEventId();
        // password is null here; the reply's error code decides whether the password screen
        // follows.
        AccountController.getInstance().doBind(mEventId, mPlatform.name(), mToken, mBindName, mAccount, null, mAvatar);
        // The form stays locked until a bind event for this id or any EdittextChangeEvent sets
        // ENABLE.
        mState = State.DISABLE;
        updateUI();
    }

    private void showBindedDialog(String platform, String bindName) {
        AccountUmengAnalytics.countEmailAlreadySignup();
        new ConfirmDialog()
                .setIcon(R.drawable.dialog_ic_problem)
                .setSecondaryBtnVisible(false)
                .setTitle(FrameworksStringUtils.getInstance().getString(R.string.binded_account_tip, platform, AccountUtil.getThirdLoginAbbrBindName(bindName)))
                .setConfirmDialogButtonClickListener(new ConfirmDialog.ConfirmDialogButtonClickListener() {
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

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEditTextChangeEvent(final EdittextChangeEvent event) {
        // Any AccountEditText edit, from this screen or another, unlocks the form.
        mState = State.ENABLE;
        updateUI();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirAccountDoBindEvent(final AccountDoBindEvent event) {
        // Events for other requests, including older attempts from this screen, are dropped.
        if (mEventId != event.getEventId()) {
            return;
        }
        switch (event.getErrorCode()) {
            case 0:
                AccountUmengAnalytics.countSignupSuccessWay(mPlatform);
                // LoginUser is built from the event's account, token, uid, password tag and avatar
                // before the settings and login-status events go out, then the screen closes with
                // success.
                LoginUser.build(event.mAccount, event.mToken, event.mUid, event.mPasswordTag, event.mAvatar);
                EventBus.getDefault().post(new SettingUpdateEvent(FrameworksAppConstants.Constants.EVENT_ID_SETTING_UPDATE));
                EventBus.getDefault().post(new AirUserLoginStatusChangedEvent(AccountConstants.Constants.EVENT_ID_LOGIN_USER_STATUS_CHANGE));
                setResult(AccountConstants.ResultCode.BIND_EMAIL_SUCCESS);
                finish();
                break;
            case AccountConstants.ErrorCode.INVALID_PASSWORD:
                // The same platform, bind name, token and avatar go to the password screen, with
                // the typed email as userName; its success returns via onActivityResult.
                Intent intent = new Intent(this, AccountBindEmailWithPwdActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("platform", mPlatform);
                bundle.putString("bindName", mBindName);
                bundle.putString("token", mToken);
                bundle.putString("userName", mAccount);
                bundle.putString("avatar", mAvatar);
                intent.putExtras(bundle);
                startActivityForResult(intent, AccountConstants.RequestCode.START_BIND_EMAIL_WITH_PWD);
                mState = State.ENABLE;
                updateUI();
                break;
            case AccountConstants.ErrorCode.ACCOUNT_BINDED:
                // The dialog names the platform and bind name carried by the event, not this
                // screen's values.
                showBindedDialog(event.mPlatform, event.mBindName);
                mState = State.ENABLE;
                updateUI();
                break;
            case FrameworksAppConstants.ErrorCode.NETWORK_ERROR:
                showToast(new InstaToast().setInfoText(R.string.network_error).setErrorCode(FrameworksAppConstants.ErrorCode.NETWORK_ERROR));
                mState = State.ENABLE;
                updateUI();
                break;
            default:
                // ErrorCodeUtils maps the code to a message id; the toast also carries the raw
                // code.
                showToast(new InstaToast().setInfoText(ErrorCodeUtils.getMsgId(event.getErrorCode())).setErrorCode(event.getErrorCode()));
                mState = State.ENABLE;
                updateUI();
                break;
        }
    }
}
