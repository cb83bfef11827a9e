/*
 * Collects an email for a password reset, checks its format locally, then runs up to two server
 * requests in order: an account type check and, when needed, a captcha send. Each request is
 * tagged with a fresh event id, and the EventBus handlers drop any reply whose id differs from
 * mEventId. State locks the input and send button while a request is pending, and the replies
 * unlock them. On success the email goes to the parent activity's doValidate, so setParent must be
 * called before the send button can be used.
 */
package com.melsatra.insta360.account.ui.resetpassword;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.melsatra.insta360.account.R;
import com.melsatra.insta360.account.analytics.AccountUmengAnalytics;
import com.melsatra.insta360.account.event.AccountCheckTypeEvent;
import com.melsatra.insta360.account.event.AccountSendCaptchaEvent;
import com.melsatra.insta360.account.event.EdittextChangeEvent;
import com.melsatra.insta360.account.login.ThirdPartyLoginManager;
import com.melsatra.insta360.account.request.AccountController;
import com.melsatra.insta360.account.ui.AccountEditText;
import com.melsatra.insta360.account.util.AccountUtil;
import com.melsatra.insta360.account.util.ErrorCodeUtils;
import com.melsatra.insta360.account.util.SettingPref;
import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.ui.base.FrameworksFragment;
import com.melsatra.insta360.frameworks.ui.view.dialog.ConfirmDialog;
import com.melsatra.insta360.frameworks.ui.view.toast.InstaToast;
import com.melsatra.insta360.frameworks.util.FrameworksAppConstants;
import com.melsatra.insta360.frameworks.util.KeyboardUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ResetPasswordIndexFragment extends FrameworksFragment {

    private final static String TAG_SHOW_BINDED_DIALOG = "tag_show_binded_dialog";
    private static Logger sLogger = Logger.getLogger(ResetPasswordIndexFragment.class);

    private AccountResetPasswordActivity accountResetPasswordActivity;
    /**
     * Email captured at the last send click; later replies use this value, not whatever the field
     * holds now.
     */
    private String mAccount;

    Button mBtnSend;
    AccountEditText mEtAccount;

    /**
     * ENABLE lets the user edit and send, though sending still needs non-empty text; DISABLE locks
     * both while a request is pending.
     */
    private enum State {
        ENABLE,
        DISABLE,
    }

    /**
     * Id of the latest request. Sending a captcha replaces it, so any further check-type replies
     * no longer match.
     */
    private int mEventId;
    private State mState;

    public void setParent(AccountResetPasswordActivity parent) {
        accountResetPasswordActivity = parent;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_reset_password_index, container, false);
        ((TextView) view.findViewById(R.id.reset_password_btn_send))
                .setText(FrameworksStringUtils.getInstance().getString(R.string.send_verify_code));
        ((AccountEditText) view.findViewById(R.id.reset_password_index_et_account))
                .setHint(FrameworksStringUtils.getInstance().getString(R.string.input_email));
        mEtAccount = (AccountEditText) view.findViewById(R.id.reset_password_index_et_account);
        mBtnSend = (Button) view.findViewById(R.id.reset_password_btn_send);
        mBtnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mAccount = mEtAccount.getText();
                KeyboardUtils.hideKeyboard(accountResetPasswordActivity);
                if (!mAccount.isEmpty() && mAccount.matches("\\w[-\\w.+]*@([A-Za-z0-9][-A-Za-z0-9]+\\.)+[A-Za-z]{2,14}")) {
                    mEventId = FrameworksApplication.getInstance().getEventId();
                    AccountController.getInstance().checkType(mEventId, mAccount);
                    // Lock the form until the check-type reply reaches onAirAccountCheckTypeEvent.
                    mState = State.DISABLE;
                    updateUI();
                } else {
                    InstaToast instaToast = new InstaToast().setInfoText(R.string.email_error);
                    accountResetPasswordActivity.showToast(instaToast);
                    // On a format failure no request is sent and the form stays as it was; the
                    // failure is only counted with the reason EmailFormatError.
                    AccountUmengAnalytics.countResetPwdFail("EmailFormatError");
                }
            }
        });
        initUI();
        return view;
    }

    protected void initUI() {
        mState = State.ENABLE;
        updateUI();
    }

    private void updateUI() {
        switch (mState) {
            case ENABLE:
                mEtAccount.setEnabled(true);
                // Even in ENABLE, send is allowed only when the field has text.
                mBtnSend.setEnabled(!mEtAccount.getText().isEmpty());
                break;
            case DISABLE:
                mEtAccount.setEnabled(false);
                mBtnSend.setEnabled(false);
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    public void clearResetInfo() {
        // A countdown of 60 is what the check-type handler reads as no countdown running, so after
        // this the next send always requests a new captcha instead of resuming. The saved reset
        // email is overwritten as well.
        SettingPref.setCountDownNum(getActivity(), 60);
        SettingPref.setResetPwdEmail(getActivity(), "");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEditTextChangeEvent(EdittextChangeEvent event) {
        // Each text change event unlocks the form and rechecks the send button against the current
        // text.
        mState = State.ENABLE;
        updateUI();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirAccountCheckTypeEvent(AccountCheckTypeEvent event) {
        // Replies carrying any other id are dropped and leave the form state untouched.
        if (mEventId != event.getEventId()) {
            return;
        }

        switch (event.getErrorCode()) {
            case 0:
                // Only the types signup and bind are acted on. For any other type the form stays
                // in DISABLE.
                if (event.mType.equals("signup")) {
                    // Resume instead of resending when the email matches the saved reset email and
                    // the saved countdown is not 60. For example, a saved countdown of 42 for the
                    // same email goes straight to validation, while 60 or a different email sends
                    // a new captcha.
                    if (mAccount.equals(SettingPref.getResetPwdEmail(getActivity()))
                            && SettingPref.getCountDownNum(getActivity()) != 60) {
                        sLogger.d("air api: continue");
                        // Same email and the countdown is still running: resume validation
                        accountResetPasswordActivity.doValidate(mAccount);
                        mState = State.ENABLE;
                        updateUI();
                        return;
                    }
                    sLogger.d("air api: send captcha");
                    // Otherwise request a new captcha
                    mEventId = FrameworksApplication.getInstance().getEventId();
                    AccountController.getInstance().sendCaptcha(mEventId, mAccount, "forgetAccountPassword");
                    // The form stays locked until onAirAccountSendCaptcha gets the reply to this
                    // new id.
                    mState = State.DISABLE;
                    updateUI();
                } else if (event.mType.equals("bind")) {
                    showBindedDialog(event.mPlatform, event.mBindName);
                    mState = State.ENABLE;
                    updateUI();
                }
                break;
            // Network failures get their own message, and every other nonzero code is mapped to a
            // message by ErrorCodeUtils. Both paths unlock the form so the user can try again.
            case FrameworksAppConstants.ErrorCode.NETWORK_ERROR:
                InstaToast instaToast = new InstaToast()
                        .setInfoText(R.string.network_error)
                        .setErrorCode(FrameworksAppConstants.ErrorCode.NETWORK_ERROR);
                accountResetPasswordActivity.showToast(instaToast);
                mState = State.ENABLE;
                updateUI();
                break;
            default:
                instaToast = new InstaToast()
                        .setInfoText(ErrorCodeUtils.getMsgId(event.getErrorCode()))
                        .setErrorCode(event.getErrorCode());
                accountResetPasswordActivity.showToast(instaToast);
                mState = State.ENABLE;
                updateUI();
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirAccountSendCaptcha(AccountSendCaptchaEvent event) {
        if (mEventId != event.getEventId()) {
            return;
        }

        switch (event.getErrorCode()) {
            case 0:
                // The captcha was sent, so move to the validation step with the email captured at
                // click time.
                accountResetPasswordActivity.doValidate(mAccount);
                mState = State.ENABLE;
                updateUI();
                break;
            case FrameworksAppConstants.ErrorCode.NETWORK_ERROR:
                InstaToast instaToast = new InstaToast()
                        .setInfoText(R.string.network_error)
                        .setErrorCode(FrameworksAppConstants.ErrorCode.NETWORK_ERROR);
                accountResetPasswordActivity.showToast(instaToast);
                mState = State.ENABLE;
                updateUI();
                break;
            default:
                instaToast = new InstaToast()
                        .setInfoText(ErrorCodeUtils.getMsgId(event.getErrorCode()))
                        .setErrorCode(event.getErrorCode());
                accountResetPasswordActivity.showToast(instaToast);
                mState = State.ENABLE;
                updateUI();
                break;
        }
    }

    private void showBindedDialog(String platform, String bindName) {
        // Known platform names are replaced by their display titles; any other name is shown
        // exactly as received.
        if (platform.equals(ThirdPartyLoginManager.LoginPlatform.facebook.name())) {
            platform = FrameworksStringUtils.getInstance().getString(R.string.facebook_title);
        } else if (platform.equals(ThirdPartyLoginManager.LoginPlatform.wechat.name())) {
            platform = FrameworksStringUtils.getInstance().getString(R.string.weixin_title);
        }
        AccountUmengAnalytics.countEmailAlreadySignup();
        // A single-button dialog whose title names the platform and the abbreviated bound account.
        // Pressing its button only re-applies ENABLE, since the caller unlocks the form right
        // after showing it.
        new ConfirmDialog()
                .setIcon(R.drawable.dialog_ic_problem)
                .setSecondaryBtnVisible(false)
                .setTitle(FrameworksStringUtils.getInstance().getString(
                        R.string.binded_account_tip, new Object[]{platform, AccountUtil.getThirdLoginAbbrBindName(bindName)}))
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
                .show(accountResetPasswordActivity.getSupportFragmentManager(), TAG_SHOW_BINDED_DIALOG);
    }
}
