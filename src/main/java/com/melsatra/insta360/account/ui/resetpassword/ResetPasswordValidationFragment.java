/*
 * Drives the code-verification step of a password reset for the email held by the parent activity.
 * The send button requests a code and then shows a per-second countdown, run by a Handler, before
 * it can be used again. The confirm button checks the code and new password, then submits the
 * reset. Request results come back as EventBus events and are acted on only when their id matches
 * the last request sent. The countdown and email can be saved to and cleared from SettingPref, so
 * a later view resumes the countdown where it stopped.
 */
package com.melsatra.insta360.account.ui.resetpassword;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.melsatra.insta360.account.R;
import com.melsatra.insta360.account.analytics.AccountUmengAnalytics;
import com.melsatra.insta360.account.event.AccountResetPasswordEvent;
import com.melsatra.insta360.account.event.AccountSendCaptchaEvent;
import com.melsatra.insta360.account.event.AirUserLoginStatusChangedEvent;
import com.melsatra.insta360.account.event.EdittextChangeEvent;
import com.melsatra.insta360.account.model.LoginUser;
import com.melsatra.insta360.account.request.AccountController;
import com.melsatra.insta360.account.ui.AccountEditText;
import com.melsatra.insta360.account.ui.register.AccountSuccessActivity;
import com.melsatra.insta360.account.util.AccountConstants;
import com.melsatra.insta360.account.util.ErrorCodeUtils;
import com.melsatra.insta360.account.util.SettingPref;
import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.event.SettingUpdateEvent;
import com.melsatra.insta360.frameworks.ui.base.FrameworksFragment;
import com.melsatra.insta360.frameworks.ui.view.toast.InstaToast;
import com.melsatra.insta360.frameworks.util.FrameworksAppConstants;
import com.melsatra.insta360.frameworks.util.KeyboardUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ResetPasswordValidationFragment extends FrameworksFragment {

    Button mBtnSend;
    AccountEditText mEtCaptcha;
    Button mBtnConfirm;
    AccountEditText mEtPassword;
    TextView mTvTip;

    /**
     * Set through setParent; it must be set before onCreateView, because initUI reads the stored
     * email from it through refreshCountDown and the click handlers read it too.
     */
    private AccountResetPasswordActivity accountResetPasswordActivity;
    public CountDownRunnable mCountDownRunnable;

    /**
     * Seconds left on the send button's countdown, shared with CountDownRunnable; 60 marks an idle
     * countdown, the value it is reset to when the count reaches zero.
     */
    private int mProgress;
    /**
     * Holds the id of the latest request; the send and reset requests share it, so a newer request
     * makes responses to older ones ignored by the event handlers.
     */
    private int mEventId;

    private enum State {
        ENABLE,
        DISABLE
    }

    private State mState;
    /**
     * Created with no looper argument, so it posts to the looper of the thread that builds the
     * fragment; every countdown tick is posted here.
     */
    private Handler mHandler = new Handler();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_reset_password_validation, container, false);

        ((TextView) view.findViewById(R.id.reset_password_validation_btn_send)).setText(FrameworksStringUtils.getInstance().getString(R.string.send_verify_code));
        ((TextView) view.findViewById(R.id.reset_password_validation_tv_tip)).setText(FrameworksStringUtils.getInstance().getString(R.string.send_verify_code_pre));
        ((TextView) view.findViewById(R.id.reset_password_validation_btn_confirm)).setText(FrameworksStringUtils.getInstance().getString(R.string.sure));
        ((AccountEditText) view.findViewById(R.id.reset_password_validation_et_password)).setHint(FrameworksStringUtils.getInstance().getString(R.string.new_pwd));
        ((AccountEditText) view.findViewById(R.id.reset_password_validation_et_captcha)).setHint(FrameworksStringUtils.getInstance().getString(R.string.verify_code));

        mBtnSend = (Button) view.findViewById(R.id.reset_password_validation_btn_send);
        mEtCaptcha = (AccountEditText) view.findViewById(R.id.reset_password_validation_et_captcha);
        mBtnConfirm = (Button) view.findViewById(R.id.reset_password_validation_btn_confirm);
        mEtPassword = (AccountEditText) view.findViewById(R.id.reset_password_validation_et_password);
        mTvTip = (TextView) view.findViewById(R.id.reset_password_validation_tv_tip);

        mBtnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String email = accountResetPasswordActivity.getStoredEmail();
                mEventId = FrameworksApplication.getInstance().getEventId();
                AccountController.getInstance().sendCaptcha(mEventId, email, "forgetAccountPassword");
                // Inputs and the confirm button stay locked until onAirAccountSendCaptcha handles
                // the matching response and sets ENABLE again; the send button is not touched by
                // updateUI.
                mState = State.DISABLE;
                updateUI();
            }
        });

        mBtnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String email = accountResetPasswordActivity.getStoredEmail();
                String password = mEtPassword.getText();
                String captcha = mEtCaptcha.getText();

                // The code is checked before the password, so an empty code gives its own message
                // even when the password is also bad.
                if (captcha.isEmpty()) {
                    accountResetPasswordActivity.showToast(new InstaToast().setInfoText(R.string.verify_code_null));
                    return;
                }

                // 8 to 20 letters, digits or ASCII punctuation
                if (password.isEmpty() || !password.matches("^[a-zA-Z0-9\\~\\!\\@\\#\\$\\%\\^\\&\\*\\(\\)\\_\\+\\`\\-\\=\\[\\]{\\}\\'\\\"\\:\\;\\<\\>\\?\\/\\\\,\\.\\|\\?]{8,20}$")) {
                    AccountUmengAnalytics.countResetPwdFail("PasswordFormatError");
                    accountResetPasswordActivity.showToast(new InstaToast().setInfoText(R.string.pwd_error));
                    return;
                }

                // Reached only after both checks pass; a new event id is drawn so the result is
                // matched in onAirAccuontResetPassword.
                KeyboardUtils.hideKeyboard(getActivity());
                mEventId = FrameworksApplication.getInstance().getEventId();
                AccountController.getInstance().resetPassword(mEventId, email, password, captcha);
                mState = State.DISABLE;
                updateUI();
            }

        });

        initUI();

        return view;
    }

    @Override
    public void onDestroyByFrameworks() {
        super.onDestroyByFrameworks();
        // Dropping every pending callback stops the countdown runnable from reposting itself and
        // touching views after the fragment is gone.
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The success screen started after a reset reports back here; the result is passed on and
        // the reset activity closes.
        if (requestCode == AccountConstants.RequestCode.START_SUCCESS && resultCode == AccountConstants.ResultCode.RESET_PASSWORD_SUCCESS) {
            accountResetPasswordActivity.setResult(AccountConstants.ResultCode.RESET_PASSWORD_SUCCESS);
            accountResetPasswordActivity.finish();
        }
    }

    public void setParent(AccountResetPasswordActivity activity) {
        this.accountResetPasswordActivity = activity;
    }

    protected void initUI() {
        // The countdown must start first, because the CountDownRunnable constructor sets
        // mProgress, which updateUI reads to decide whether the code field is enabled.
        refreshCountDown();
        mState = State.ENABLE;
        updateUI();
    }

    public void updateUI() {
        // ENABLE unlocks the fields and enables confirm only when both fields hold text; DISABLE
        // locks both fields and confirm regardless of content.
        switch (mState) {
            case ENABLE:
                // The code field is enabled only while mProgress is exactly 60. For example, after
                // a successful send, startCountDown(60) sets 60 and posts the first tick, so
                // updateUI runs before the tick lowers it to 59.
                if (mProgress == 60) {
                    mEtCaptcha.setEnabled(true);
                }
                mEtPassword.setEnabled(true);
                if (!mEtPassword.getText().isEmpty() && !mEtCaptcha.getText().isEmpty()) {
                    mBtnConfirm.setEnabled(true);
                } else {
                    mBtnConfirm.setEnabled(false);
                }
                break;
            case DISABLE:
                mEtCaptcha.setEnabled(false);
                mEtPassword.setEnabled(false);
                mBtnConfirm.setEnabled(false);
                break;
        }
    }

    public void refreshCountDown() {
        // The saved remaining seconds from saveResetInfo, so reopening resumes the count; a stored
        // value of 0 or less makes the first tick reset to 60 and re-enable sending at once.
        int sendState = SettingPref.getCountDownNum(getActivity());
        mTvTip.setText(FrameworksStringUtils.getInstance().getString(R.string.send_verify_code_pre) + " " + accountResetPasswordActivity.getStoredEmail());
        startCountDown(sendState);
    }

    /**
     * Each run shows mProgress on the button, lowers it and reposts itself after 1000 ms. Starting
     * from 3 it shows 3, 2, 1, then on the fourth run sets 60 and restores the send button.
     */
    private class CountDownRunnable implements Runnable {
        public CountDownRunnable(int num) {
            mProgress = num;
        }

        @Override
        public void run() {
            if (mProgress > 0) {
                setCountDownValue(mProgress);
                mProgress--;
                mHandler.postDelayed(this, 1000);
            } else {
                mProgress = 60;
                resetSendButton();
            }
        }
    }

    private void startCountDown(int countDownNum) {
        mCountDownRunnable = new CountDownRunnable(countDownNum);
        mHandler.post(mCountDownRunnable);
    }

    private void setCountDownValue(final int number) {
        // The view update is posted through the activity's UI thread, so it also works if a tick
        // runs off the main thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mBtnSend.setText(String.valueOf(number));
                mBtnSend.setEnabled(false);
            }
        });
    }

    private void resetSendButton() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mBtnSend.setText(FrameworksStringUtils.getInstance().getString(R.string.send_verify_code));
                mBtnSend.setEnabled(true);
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    public void saveResetInfo() {
        // Keeps the remaining seconds and the email so a later refreshCountDown can resume, then
        // cancels pending ticks so the count stops here.
        SettingPref.setCountDownNum(getActivity(), mProgress);
        SettingPref.setResetPwdEmail(getActivity(), accountResetPasswordActivity.getStoredEmail());
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    public void clearResetInfo() {
        // Resets the stored countdown to the idle value 60 and blanks the email, so a later screen
        // starts without a running count from this reset.
        SettingPref.setCountDownNum(getActivity(), 60);
        SettingPref.setResetPwdEmail(getActivity(), "");
    }

    /************************************* Event **********************************************/

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEditTextChangeEvent(EdittextChangeEvent event) {
        // Any edit puts the screen back to ENABLE, which re-evaluates whether confirm can be
        // pressed.
        mState = State.ENABLE;
        updateUI();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirAccountSendCaptcha(AccountSendCaptchaEvent event) {
        // Responses whose id differs from the last request are ignored, including late ones from a
        // superseded send or reset.
        if (mEventId == event.getEventId()) {
            switch (event.getErrorCode()) {
                case 0:
                    // A new 60-second count starts before updateUI, so the code field is enabled
                    // while the send button counts down.
                    startCountDown(60);
                    mState = State.ENABLE;
                    ResetPasswordValidationFragment.this.updateUI();
                    break;
                case FrameworksAppConstants.ErrorCode.NETWORK_ERROR:
                    InstaToast toast = new InstaToast()
                            .setInfoText(R.string.network_error)
                            .setErrorCode(FrameworksAppConstants.ErrorCode.NETWORK_ERROR);
                    accountResetPasswordActivity.showToast(toast);
                    mState = State.ENABLE;
                    ResetPasswordValidationFragment.this.updateUI();
                    break;
                // Other codes are turned into a message through ErrorCodeUtils, and the toast also
                // carries the raw code.
                default:
                    toast = new InstaToast()
                            .setInfoText(ErrorCodeUtils.getMsgId(event.getErrorCode()))
                            .setErrorCode(event.getErrorCode());
                    accountResetPasswordActivity.showToast(toast);
                    mState = State.ENABLE;
                    ResetPasswordValidationFragment.this.updateUI();
                    break;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirAccuontResetPassword(AccountResetPasswordEvent event) {
        if (mEventId == event.getEventId()) {
            switch (event.getErrorCode()) {
                case 0:
                    // 成功重置密码
                    AccountUmengAnalytics.countResetPwdSuccess();

                    // On success the returned account data becomes the logged-in user, settings
                    // and login listeners are notified, and saved reset info is cleared before the
                    // success screen opens.
                    LoginUser.build(event.mAccount, event.mToken, event.mUid, event.mPasswordTag, event.mAvatar);
                    EventBus.getDefault().post(new SettingUpdateEvent(FrameworksAppConstants.Constants.EVENT_ID_SETTING_UPDATE));
                    EventBus.getDefault().post(new AirUserLoginStatusChangedEvent(AccountConstants.Constants.EVENT_ID_LOGIN_USER_STATUS_CHANGE));
                    clearResetInfo();
                    Intent intent = new Intent(accountResetPasswordActivity, AccountSuccessActivity.class);
                    intent.putExtra("activity", "activity_reset_password_validation");
                    // The request code lets onActivityResult recognise the success screen's result
                    // and close this flow.
                    startActivityForResult(intent, AccountConstants.RequestCode.START_SUCCESS);
                    break;
                case FrameworksAppConstants.ErrorCode.NETWORK_ERROR:
                    // 网络错误
                    AccountUmengAnalytics.countResetPwdFail("NetworkError");
                    accountResetPasswordActivity.showToast(new InstaToast()
                            .setInfoText(R.string.network_error)
                            .setErrorCode(FrameworksAppConstants.ErrorCode.NETWORK_ERROR));
                    mState = State.ENABLE;
                    ResetPasswordValidationFragment.this.updateUI();
                    break;
                default:
                    // The server's error message is passed to analytics as the failure reason,
                    // while the toast text comes from the error code.
                    AccountUmengAnalytics.countResetPwdFail(event.mErrorMsg);
                    accountResetPasswordActivity.showToast(new InstaToast()
                            .setInfoText(ErrorCodeUtils.getMsgId(event.getErrorCode()))
                            .setErrorCode(event.getErrorCode()));
                    mState = State.ENABLE;
                    ResetPasswordValidationFragment.this.updateUI();
                    break;
            }
        }
    }

}
