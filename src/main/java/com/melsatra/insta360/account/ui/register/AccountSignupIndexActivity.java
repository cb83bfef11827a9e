/*
 * The sign-up entry screen. It offers e-mail sign-up, optionally gated by a camera serial number,
 * or sign-in through a third-party platform. For e-mail, the next button runs checkSerial, which
 * asks AccountController to check the serial. A successful AccountCheckSerialEvent triggers
 * doSignup, whose AccountCheckTypeEvent either shows an "already registered" dialog or opens
 * AccountSignupActivity. For a platform, ThirdPartyLoginManager auth produces a profile event,
 * which feeds bindSignIn; its AccountBindSignInEvent either logs the user in or opens
 * AccountBindEmailActivity. Every request stores a fresh mEventId that replies must match, and
 * mState decides through updateUI which controls are usable while a request is pending.
 */
package com.melsatra.insta360.account.ui.register;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melsatra.insta360.account.Account;
import com.melsatra.insta360.account.IAccountDependency;
import com.melsatra.insta360.account.R;
import com.melsatra.insta360.account.analytics.AccountUmengAnalytics;
import com.melsatra.insta360.account.event.AccountBindSignInEvent;
import com.melsatra.insta360.account.event.AccountCheckSerialEvent;
import com.melsatra.insta360.account.event.AccountCheckTypeEvent;
import com.melsatra.insta360.account.event.AirThirdPartyLoginGetProfileEvent;
import com.melsatra.insta360.account.event.AirUserLoginStatusChangedEvent;
import com.melsatra.insta360.account.event.EdittextChangeEvent;
import com.melsatra.insta360.account.login.ThirdPartyLoginManager;
import com.melsatra.insta360.account.model.LoginUser;
import com.melsatra.insta360.account.request.AccountController;
import com.melsatra.insta360.account.ui.AccountEditText;
import com.melsatra.insta360.account.ui.bind.AccountBindEmailActivity;
import com.melsatra.insta360.account.util.AccountConstants;
import com.melsatra.insta360.account.util.AccountUtil;
import com.melsatra.insta360.account.util.ErrorCodeUtils;
import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.event.SettingUpdateEvent;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.ui.view.CircularProgress;
import com.melsatra.insta360.frameworks.ui.view.HeaderBar;
import com.melsatra.insta360.frameworks.ui.view.dialog.ConfirmDialog;
import com.melsatra.insta360.frameworks.ui.view.toast.InstaToast;
import com.melsatra.insta360.frameworks.util.FrameworksAppConstants;
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils;
import com.melsatra.insta360.frameworks.util.KeyboardUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AccountSignupIndexActivity extends FrameworksActivity {

    AccountEditText mEtAccount;
    FrameLayout mLlFb;
    Button mBtnNextStep;
    CircularProgress mPbLoading;
    FrameLayout mLlWeixin;

    /**
     * Instance logger used only for debug lines in the check-type handler.
     */
    private Logger sLogger = Logger.getLogger(AccountSignupIndexActivity.class);
    private static final String TAG_SHOW_BINDED_DIALOG = "tag_show_binded_dialog";

    /**
     * Platform chosen by the last Facebook or WeChat click. It is read again when the profile
     * reply triggers bindSignIn and when the platform is passed on to the e-mail binding screen.
     */
    private ThirdPartyLoginManager.LoginPlatform mPlatform;
    /**
     * Id of the one request this screen is waiting for. Each new request overwrites it, so replies
     * carrying an older id are dropped by every subscriber below.
     */
    private int mEventId;

    /**
     * ENABLE lets the user act; DISABLE locks the inputs while a request runs. onCreate switches
     * it to ENABLE once setup is done.
     */
    private State mState = State.DISABLE;
    private AccountEditText mEtSerial;
    private TextView mTvTutorial;
    private TextView mTvEmail;
    private TextView mTvSerial;
    private static final int DP_SIZE_FOR_SERIAL_CHECK_MARGIN_TOP = 36;
    private LinearLayout mLlThirdPlatformContainer;

    /**
     * Two-value lock state interpreted only by updateUI.
     */
    private enum State {
        ENABLE,
        DISABLE
    }

    /**
     * Plain start with no extras and no request code. A caller that needs the result codes set by
     * this screen must use startActivityForResult itself.
     */
    public static void launch(Context context) {
        Intent intent = new Intent(context, AccountSignupIndexActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreateByFrameworks(Bundle savedInstanceState) {
        super.onCreateByFrameworks(savedInstanceState);
        setContentView(R.layout.activity_account_signup_index);

        ((AccountEditText) findViewById(R.id.account_signup_index_et_account)).setHint(FrameworksStringUtils.getInstance().getString(R.string.input_email));
        ((TextView) findViewById(R.id.activity_account_signup_index_tv4)).setText(FrameworksStringUtils.getInstance().getString(R.string.weixin_title));
        ((TextView) findViewById(R.id.activity_account_signup_index_tv1)).setText(FrameworksStringUtils.getInstance().getString(R.string.email));
        ((TextView) findViewById(R.id.activity_account_signup_index_tv3)).setText(FrameworksStringUtils.getInstance().getString(R.string.facebook_title));
        ((TextView) findViewById(R.id.activity_account_signup_index_tv2)).setText(FrameworksStringUtils.getInstance().getString(R.string.other));
        ((TextView) findViewById(R.id.account_signup_index_btn_next_step)).setText(FrameworksStringUtils.getInstance().getString(R.string.next));
        ((HeaderBar) findViewById(R.id.headerBar)).setTitle(FrameworksStringUtils.getInstance().getString(R.string.register));

        mEtAccount = (AccountEditText) findViewById(R.id.account_signup_index_et_account);
        mLlFb = (FrameLayout) findViewById(R.id.account_signup_index_ll_facebook);
        mBtnNextStep = (Button) findViewById(R.id.account_signup_index_btn_next_step);
        mPbLoading = (CircularProgress) findViewById(R.id.account_signup_index_pb_loading);
        mLlWeixin = (FrameLayout) findViewById(R.id.account_signup_index_ll_wechat);

        mEtSerial = (AccountEditText) findViewById(R.id.account_signup_index_et_serial);
        mTvTutorial = (TextView) findViewById(R.id.account_signup_index_tutorial);
        mTvEmail = (TextView) findViewById(R.id.activity_account_signup_index_tv1);
        mTvSerial = (TextView) findViewById(R.id.activity_account_signup_tv_serial);
        mLlThirdPlatformContainer = (LinearLayout) findViewById(R.id.activity_account_signup_index_third_platform_container);

        // One dependency flag switches between two layouts. With a serial required, the
        // third-party buttons are hidden and the serial field, its label and the tutorial link are
        // shown; otherwise the reverse.
        boolean needSerialAsSignup = Account.getInstance().getAccountDependency().isNeedSerialAsSignup();
        mLlThirdPlatformContainer.setVisibility(needSerialAsSignup ? View.GONE : View.VISIBLE);
        mEtSerial.setVisibility(needSerialAsSignup ? View.VISIBLE : View.GONE);
        mTvTutorial.setVisibility(needSerialAsSignup ? View.VISIBLE : View.GONE);
        mEtSerial.setHint(FrameworksStringUtils.getInstance().getString(R.string.account_input_serial));
        mTvSerial.setVisibility(needSerialAsSignup ? View.VISIBLE : View.GONE);

        // Pre-fills the serial with the last connected camera's serial when one is known. The user
        // can still edit it.
        String cameraLastConnectedSerial = Account.getInstance().getAccountDependency().getCameraLastConnectedSerial();
        if (!TextUtils.isEmpty(cameraLastConnectedSerial)) {
            mEtSerial.setText(cameraLastConnectedSerial);
        }

        mTvTutorial.setText(FrameworksStringUtils.getInstance().getString(R.string.account_signup_tutorial_get_serial));
        mTvSerial.setText(FrameworksStringUtils.getInstance().getString(R.string.account_signup_serial));

        // Next button: it gives up when the network check fails. Otherwise it validates the e-mail
        // and starts the serial check.
        mBtnNextStep.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isNetWorkAvailable()) {
                    return;
                }
                checkSerial();
            }
        });

        // Platform buttons only refuse while the phone is on the camera's Wi-Fi. They do not run
        // the general network check used by the next button.
        mLlFb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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


        // Opens the serial tutorial web link, using the link's own text as the page title. It
        // needs the same network check as sign-up.
        mTvTutorial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isNetWorkAvailable()) {
                    return;
                }
                Account.getInstance().getAccountDependency().openWebLink(AccountSignupIndexActivity.this, mTvTutorial.getText().toString(), Account.getInstance().getAccountDependency().getSerialTutorialUrl(), true);
            }
        });

        // Hides Facebook sign-in when the dependency reports no Facebook permission. This applies
        // even in the non-serial layout.
        if (!Account.getInstance().getAccountDependency().isApplyFbPermission()) {
            mLlFb.setVisibility(View.GONE);
        }

        mState = State.ENABLE;
        updateUI(false);
    }

    /**
     * Returns false and shows a toast in two cases: when connected to the camera access point,
     * whatever other network exists, or when the system reports no network. Returns true only when
     * neither applies.
     */
    private boolean isNetWorkAvailable() {
        if (Account.getInstance().getAccountDependency().getConnectMethod() == IAccountDependency.ConnectMethod.WIFI_AP) {
            showToast(new InstaToast().setInfoText(R.string.account_disconnect_camera_wifi_first));
            return false;
        } else if (!FrameworksSystemUtils.isNetWorkAvailable(AccountSignupIndexActivity.this)) {
            showToast(new InstaToast().setInfoText(R.string.network_error));
            return false;
        }
        return true;
    }

    /**
     * Validates the e-mail and, if it passes, sends the serial check. The serial is sent as typed,
     * with no emptiness test here.
     */
    private void checkSerial() {
        String account = mEtAccount.getText();
        KeyboardUtils.hideKeyboard(AccountSignupIndexActivity.this);
        if (account.isEmpty() || !account.matches("\\w[-\\w.+]*@([A-Za-z0-9][-A-Za-z0-9]+\\.)+[A-Za-z]{2,14}")) {
            showToast(new InstaToast().setInfoText(FrameworksStringUtils.getInstance().getString(R.string.email_error)));
            AccountUmengAnalytics.countSignupWithEmailFail("EmailFormatError");
        } else {
            String mSerial = mEtSerial.getText();
            // A fresh id ties the coming AccountCheckSerialEvent to this request. The screen is
            // then locked with the spinner shown until a reply unlocks it.
            mEventId = FrameworksApplication.getInstance().getEventId();
            AccountController.getInstance().checkSerial(mEventId, mSerial);
            mState = State.DISABLE;
            updateUI(false);
        }
    }

    /**
     * Unlike isNetWorkAvailable, this blocks only when a Wi-Fi network is up and the connect
     * method is the camera access point. It returns true to mean "blocked".
     */
    private boolean disconnectCameraWifi() {
        if (FrameworksSystemUtils.isWifiNetWorkAvailable() && Account.getInstance().getAccountDependency().getConnectMethod() == IAccountDependency.ConnectMethod.WIFI_AP) {
            showToast(new InstaToast().setInfoText(FrameworksStringUtils.getInstance().getString(R.string.account_disconnect_camera_wifi_first)));
            return true;
        }
        return false;
    }

    /**
     * Applies mState to the controls. The flag matters only for DISABLE, where it suppresses the
     * spinner for the edit-text path.
     */
    private void updateUI(boolean isEdittextChanged) {
        switch (mState) {
            case ENABLE:
                // Even in ENABLE, the next button stays off while the e-mail field is empty.
                if (mEtAccount.getText().isEmpty()) {
                    mBtnNextStep.setEnabled(false);
                } else {
                    mBtnNextStep.setEnabled(true);
                }
                mEtAccount.setEnabled(true);

                mPbLoading.setVisibility(View.GONE);
                mLlFb.setEnabled(true);
                mLlWeixin.setEnabled(true);
                break;
            case DISABLE:
                mBtnNextStep.setEnabled(false);
                mEtAccount.setEnabled(false);
                // 编辑输入框时不显示ProgressBar
                mPbLoading.setVisibility(isEdittextChanged ? View.GONE : View.VISIBLE);
                mLlWeixin.setEnabled(false);
                mLlFb.setEnabled(false);
                break;
        }
    }

    /**
     * The platform arrives as the enum name. "facebook" and "wechat" are replaced by their display
     * titles, and any other value is shown as given. Confirming returns SIGNUP_BINDED to the
     * caller and closes this screen.
     */
    private void showBindedDialog(String platform, String bindName) {
        if (platform.equals(ThirdPartyLoginManager.LoginPlatform.facebook.name())) {
            platform = FrameworksStringUtils.getInstance().getString(R.string.facebook_title);
        } else if (platform.equals(ThirdPartyLoginManager.LoginPlatform.wechat.name())) {
            platform = FrameworksStringUtils.getInstance().getString(R.string.weixin_title);
        }

        AccountUmengAnalytics.countEmailAlreadySignup();
        new ConfirmDialog()
                .setIcon(R.drawable.dialog_ic_problem)
                .setTitle(FrameworksStringUtils.getInstance().getString(R.string.binded_account_tip, platform, AccountUtil.getThirdLoginAbbrBindName(bindName)))
                .setConfirmDialogButtonClickListener(new ConfirmDialog.ConfirmDialogButtonClickListener() {
                    @Override
                    public void onBtnPrimaryClicked() {
                        setResult(AccountConstants.ResultCode.SIGNUP_BINDED);
                        finish();
                    }

                    @Override
                    public void onBtnSecondaryClicked() {

                    }
                })
                .show(getSupportFragmentManager(), TAG_SHOW_BINDED_DIALOG);
    }

    /**
     * Confirming returns SIGNUP_ACCOUNT_EXIST with the typed e-mail under "account", so the caller
     * can continue with that address. This dialog reuses the same fragment tag as the
     * bound-account dialog.
     */
    private void showAccountExistDialog() {
        AccountUmengAnalytics.countEmailAlreadySignup();
        new ConfirmDialog()
                .setIcon(R.drawable.dialog_ic_problem)
                .setTitle(FrameworksStringUtils.getInstance().getString(R.string.account_exist_title, mEtAccount.getText().toString()))
                .setConfirmDialogButtonClickListener(new ConfirmDialog.ConfirmDialogButtonClickListener() {
                    @Override
                    public void onBtnPrimaryClicked() {
                        Intent intent = new Intent();
                        intent.putExtra("account", mEtAccount.getText());
                        setResult(AccountConstants.ResultCode.SIGNUP_ACCOUNT_EXIST, intent);
                        finish();
                    }

                    @Override
                    public void onBtnSecondaryClicked() {

                    }
                })
                .show(getSupportFragmentManager(), TAG_SHOW_BINDED_DIALOG);
    }

    /**
     * Passes child-screen success straight up: sign-up success from AccountSignupActivity and
     * e-mail binding success from AccountBindEmailActivity. Both close this screen with the same
     * code; other results leave it open.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == AccountConstants.RequestCode.START_SIGNUP && resultCode == AccountConstants.ResultCode.SIGNUP_SUCCESS) {
            setResult(AccountConstants.ResultCode.SIGNUP_SUCCESS);
            finish();
        }
        if (requestCode == AccountConstants.RequestCode.START_BIND_MAIL && resultCode == AccountConstants.ResultCode.BIND_EMAIL_SUCCESS) {
            setResult(AccountConstants.ResultCode.BIND_EMAIL_SUCCESS);
            finish();
        }
    }

    /**
     * Second step of e-mail sign-up, reached only from a successful serial check. The state is
     * left DISABLE until the check-type reply arrives.
     */
    private void doSignup() {
        String account = mEtAccount.getText();
        mEventId = FrameworksApplication.getInstance().getEventId();
        AccountController.getInstance().checkType(mEventId, account);
    }

    /**
     * Requires the Facebook app package to be installed, otherwise it shows an install hint and
     * leaves the state unchanged. On success it records the platform and a new event id before
     * auth, so the profile reply can be matched.
     */
    private void onFacebookClick() {
        if (!FrameworksSystemUtils.isPackageAvailable(FrameworksApplication.getInstance(), "com.facebook.katana")) {
            showToast(new InstaToast().setInfoText(FrameworksStringUtils.getInstance().getString(R.string.install_apk_tip, FrameworksStringUtils.getInstance().getString(R.string.facebook_title))));
            return;
        }
        mPlatform = ThirdPartyLoginManager.LoginPlatform.facebook;
        mEventId = FrameworksApplication.getInstance().getEventId();
        ThirdPartyLoginManager.getInstance().setPlatform(mPlatform).auth(this, mEventId);
        mState = State.DISABLE;
        updateUI(false);
    }

    /**
     * Same flow as onFacebookClick, but for the WeChat package and platform.
     */
    private void onWechatClick() {
        if (!FrameworksSystemUtils.isPackageAvailable(FrameworksApplication.getInstance(), "com.tencent.mm")) {
            showToast(new InstaToast().setInfoText(FrameworksStringUtils.getInstance().getString(R.string.install_apk_tip, FrameworksStringUtils.getInstance().getString(R.string.weixin_app))));
            return;
        }
        mPlatform = ThirdPartyLoginManager.LoginPlatform.wechat;
        mEventId = FrameworksApplication.getInstance().getEventId();
        ThirdPartyLoginManager.getInstance().setPlatform(mPlatform).auth(this, mEventId);
        mState = State.DISABLE;
        updateUI(false);
    }

    /**
     * Fired on text edits. The state becomes ENABLE unless a serial is required and the serial
     * field is empty. Because the flag is true, DISABLE here locks the e-mail field without
     * showing the spinner.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEditTextChangeEvent(EdittextChangeEvent event) {
        if (!Account.getInstance().getAccountDependency().isNeedSerialAsSignup() || !TextUtils.isEmpty(mEtSerial.getText())) {
            mState = State.ENABLE;
        } else {
            mState = State.DISABLE;
        }
        updateUI(true);
    }

    /**
     * Reply to third-party auth. A cancel or any non-zero code unlocks the screen with a toast.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirThirdPartyLoginOverallGetPlatformInfoEvent(AirThirdPartyLoginGetProfileEvent event) {
        if (mEventId != event.getEventId()) {
            return;
        }
        switch (event.getErrorCode()) {
            case AccountConstants.ErrorCode.THIRD_PARTY_LOGIN_AUTH_CANCEL:
                showToast(new InstaToast().setInfoText(R.string.cancel_authorization).setErrorCode(AccountConstants.ErrorCode.THIRD_PARTY_LOGIN_AUTH_CANCEL));
                mState = State.ENABLE;
                updateUI(false);
                break;
            // On success the profile is forwarded to bindSignIn under a new event id. The screen
            // stays locked, since AccountBindSignInEvent will decide what happens next.
            case 0:
                mEventId = FrameworksApplication.getInstance().getEventId();
                AccountController.getInstance().bindSignIn(mEventId, mPlatform.name(), event.mToken, event.mBindName, event.mAvatar, event.mUserData);
                break;
            default:
                showToast(new InstaToast().setInfoText(R.string.network_error).setErrorCode(event.getErrorCode()));
                mState = State.ENABLE;
                updateUI(false);
                break;
        }
    }

    /**
     * Reply to checkType, sent by doSignup.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirAccountCheckTypeEvent(AccountCheckTypeEvent event) {
        if (mEventId != event.getEventId()) {
            return;
        }
        switch (event.getErrorCode()) {
            case FrameworksAppConstants.ErrorCode.NETWORK_ERROR:
                sLogger.d("packInsta data network error");
                showToast(new InstaToast().setInfoText(R.string.network_error).setErrorCode(FrameworksAppConstants.ErrorCode.NETWORK_ERROR));
                mState = State.ENABLE;
                updateUI(false);
                AccountUmengAnalytics.countSignupWithEmailFail("NetworkError");
                break;
            case 0:
                sLogger.d("packInsta data ok");
                // Code 0 means the e-mail is already known. For type "signup" an account exists;
                // for "bind" it is linked to a third-party platform, whose name and bound name
                // come with the event.
                if (event.mType.equals("signup")) {
                    showAccountExistDialog();
                    mState = State.ENABLE;
                    updateUI(false);
                } else if (event.mType.equals("bind")) {
                    showBindedDialog(event.mPlatform, event.mBindName);
                    mState = State.ENABLE;
                    updateUI(false);
                }
                break;
            default:
                sLogger.d("packInsta data error code: " + event.getErrorCode());
                // ACCOUNT_NOT_FOUND is the normal path for a new address: it opens
                // AccountSignupActivity with the e-mail. Its success comes back through
                // onActivityResult with START_SIGNUP.
                if (event.getErrorCode() == AccountConstants.ErrorCode.ACCOUNT_NOT_FOUND) {
                    Intent signupIntent = new Intent(AccountSignupIndexActivity.this, AccountSignupActivity.class);
                    signupIntent.putExtra("account", mEtAccount.getText());
                    startActivityForResult(signupIntent, AccountConstants.RequestCode.START_SIGNUP);
                } else {
                    showToast(new InstaToast().setInfoText(ErrorCodeUtils.getMsgId(event.getErrorCode())).setErrorCode(event.getErrorCode()));
                }
                mState = State.ENABLE;
                updateUI(false);
                break;
        }
    }

    /**
     * Reply to bindSignIn, sent after a successful third-party profile fetch.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAirAccountBindSignInEvent(AccountBindSignInEvent event) {
        if (mEventId != event.getEventId()) {
            return;
        }
        switch (event.getErrorCode()) {
            case FrameworksAppConstants.ErrorCode.NETWORK_ERROR:
                showToast(new InstaToast().setInfoText(R.string.network_error));
                mState = State.ENABLE;
                updateUI(false);
                break;
            case 0:
                // A known platform account is logged in directly. The user is built from the
                // reply, then settings and login-status listeners are notified before the screen
                // returns SIGNUP_THIRD_PLATFORM_SIGNIN.
                LoginUser.build(event.mAccount, event.mToken, event.mUid, event.mPasswordTag, event.mAvatar);
                EventBus.getDefault().post(new SettingUpdateEvent(FrameworksAppConstants.Constants.EVENT_ID_SETTING_UPDATE));
                EventBus.getDefault().post(new AirUserLoginStatusChangedEvent(AccountConstants.Constants.EVENT_ID_LOGIN_USER_STATUS_CHANGE));
                setResult(AccountConstants.ResultCode.SIGNUP_THIRD_PLATFORM_SIGNIN);
                finish();
                break;
            // No account is linked to this platform identity yet. The token, bound name, platform
            // and avatar are handed to the e-mail binding screen, whose success returns here as
            // START_BIND_MAIL.
            case AccountConstants.ErrorCode.ACCOUNT_NOT_FOUND:
                Intent jumpToEmailBindIntent = new Intent(AccountSignupIndexActivity.this, AccountBindEmailActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("token", event.mToken);
                bundle.putString("bindName", event.mBindName);
                bundle.putSerializable("platform", mPlatform);
                bundle.putString("avatar", event.mAvatar);
                jumpToEmailBindIntent.putExtras(bundle);
                startActivityForResult(jumpToEmailBindIntent, AccountConstants.RequestCode.START_BIND_MAIL);
                mState = State.ENABLE;
                updateUI(false);
                break;
            default:
                showToast(new InstaToast().setInfoText(ErrorCodeUtils.getMsgId(event.getErrorCode())));
                mState = State.ENABLE;
                updateUI(false);
                break;
        }
    }

    /**
     * Reply to the serial check started by checkSerial.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCAccountCheckSerialEvent(AccountCheckSerialEvent event) {
        if (mEventId != event.getEventId()) {
            return;
        }
        switch (event.getErrorCode()) {
            case FrameworksAppConstants.ErrorCode.NETWORK_ERROR:
                showToast(new InstaToast().setInfoText(FrameworksStringUtils.getInstance().getString(R.string.network_error)).setErrorCode(event.getErrorCode()));
                mState = State.ENABLE;
                updateUI(false);
                break;
            // A valid serial continues straight into the e-mail type check without unlocking the
            // screen.
            case 0:
                doSignup();
                break;
            default:
                showToast(new InstaToast().setInfoText(FrameworksStringUtils.getInstance().getString(R.string.account_check_serial_fail)).setErrorCode(event.getErrorCode()));
                mState = State.ENABLE;
                updateUI(false);
                break;
        }
    }
}
