/*
 * Runs account network requests on one dedicated background thread and reports each outcome as an
 * event on the default EventBus. Each public method puts the caller's event id and its arguments
 * into a Bundle and queues a Message. AccountHandler routes each message by its what code to a
 * private method. That method builds the request through AccountRequest, wraps it with
 * RxNetworkHelper.pack and observes the result back on this same thread through execute. Each
 * callback posts one event carrying that event id and an error code: 0 on success, the API's code
 * on an API error, or NETWORK_ERROR on other failures. The thread must be started and its looper
 * prepared before any public method is called, because the handler only exists from then on.
 */
package com.melsatra.insta360.account.request;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.alibaba.fastjson.JSONObject;
import com.melsatra.insta360.account.Account;
import com.melsatra.insta360.account.event.AccountBindSignInEvent;
import com.melsatra.insta360.account.event.AccountCheckSerialEvent;
import com.melsatra.insta360.account.event.AccountCheckTypeEvent;
import com.melsatra.insta360.account.event.AccountDoBindEvent;
import com.melsatra.insta360.account.event.AccountMainlandInfoEvent;
import com.melsatra.insta360.account.event.AccountResetPasswordEvent;
import com.melsatra.insta360.account.event.AccountSendCaptchaEvent;
import com.melsatra.insta360.account.event.AccountSignInEvent;
import com.melsatra.insta360.account.event.AccountSignupEvent;
import com.melsatra.insta360.account.request.data.BindSignInResultData;
import com.melsatra.insta360.account.request.data.CheckSerialResultData;
import com.melsatra.insta360.account.request.data.CheckTypeResultData;
import com.melsatra.insta360.account.request.data.DoBindResultData;
import com.melsatra.insta360.account.request.data.MainlandResultData;
import com.melsatra.insta360.account.request.data.ResetPasswordResultData;
import com.melsatra.insta360.account.request.data.SendCaptchaResultData;
import com.melsatra.insta360.account.request.data.SigninResultData;
import com.melsatra.insta360.account.request.data.SignupResultData;
import com.melsatra.insta360.account.util.AccountConstants;
import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.model.network.InstaApiError;
import com.melsatra.insta360.frameworks.model.network.InstaApiSubscriber;
import com.melsatra.insta360.frameworks.model.network.RxNetworkHelper;
import com.melsatra.insta360.frameworks.util.FrameworksAppConstants;

import java.util.concurrent.Executor;

import org.greenrobot.eventbus.EventBus;

import rx.schedulers.Schedulers;

/**
 * The class is both the HandlerThread that owns the looper and the Executor that
 * Schedulers.from(this) wraps. Request setup and result callbacks therefore run on the same
 * thread, one at a time.
 */
public class AccountController extends HandlerThread implements Executor {

    private static final Logger sLogger = Logger.getLogger(AccountController.class);
    /**
     * Stays null until onLooperPrepared runs on the new thread. Every public request method and
     * execute dereference it.
     */
    private AccountHandler mHandler;
    /**
     * Shared instance created lazily by getInstance.
     */
    private static AccountController mInstance = null;

    private AccountController(String name, int priority) {
        super(name, priority);
    }

    /**
     * The first call creates a thread named "Account" with priority 5 but does not call start().
     * Starting it stays the caller's job, and mHandler stays null until then.
     */
    public static AccountController getInstance() {
        if (mInstance == null) {
            mInstance = new AccountController("Account", 5);
        }
        return mInstance;
    }

    /**
     * Schedulers.from(this) sends every Rx callback in this class here. Posting to mHandler queues
     * those callbacks behind any request messages already waiting, in arrival order.
     */
    @Override
    public void execute(Runnable r) {
        mHandler.post(r);
    }

    @Override
    protected void onLooperPrepared() {
        // A Handler built with no looper argument binds to the looper of the thread that creates
        // it. Building it here, on this thread after its looper is ready, ties it to this thread
        // rather than to whichever thread called the constructor or getInstance.
        mHandler = new AccountHandler();
        super.onLooperPrepared();
    }

    /*使用控制发送消息接口*/

    /*此类中的每个方法都包含event_id，用于在调用此api的界面中响应对应的event*/

    /**
     * 检查用户状态
     */
    public void checkType(int eventId, String account) {
        // Each request copies the event id into the Bundle, so the event posted later carries the
        // same id the caller passed. A screen can then tell its own response apart from others of
        // the same event type.
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_EVENT_ID, eventId);
        bundle.putString(KEY_ACCOUNT, account);
        mHandler.enqueueMsg(ACCOUNT_CHECK_TYPE, bundle);
    }

    /**
     * 登录
     */
    public void signIn(int eventId, String account, String password) {
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_EVENT_ID, eventId);
        bundle.putString(KEY_ACCOUNT, account);
        bundle.putString(KEY_PASSWORD, password);
        mHandler.enqueueMsg(ACCOUNT_SIGNIN, bundle);
    }

    /**
     * 第三方平台账户登录
     *
     * @param platform    平台
     * @param token       第三方平台token
     * @param bindName    绑定名
     * @param avatar      头像url
     * @param userData    第三方平台用户数据
     */
    public void bindSignIn(int eventId, String platform, String token, String bindName, String avatar, String userData) {
        // All five third-party values travel in the Bundle. Only platform, token and userData
        // reach the server; bindName and avatar are kept so a failure event can hand them back.
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_EVENT_ID, eventId);
        bundle.putString(KEY_PLATFORM, platform);
        bundle.putString(KEY_TOKEN, token);
        bundle.putString(KEY_BIND_NAME, bindName);
        bundle.putString(KEY_AVATAR, avatar);
        bundle.putString(KEY_USER_DATA, userData);
        mHandler.enqueueMsg(ACCOUNT_BIND_SIGNIN, bundle);
    }

    /**
     * 第三方平台账户绑定或注册账户绑定
     *
     * @param avatar     平台头像
     */
    public void doBind(int eventId, String platform, String token, String bindName, String userName, String password,
                       String avatar) {
        // The app name used as the account type is not taken from the caller; the worker method
        // reads it from the framework config when the message is handled.
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_EVENT_ID, eventId);
        bundle.putString(KEY_PLATFORM, platform);
        bundle.putString(KEY_TOKEN, token);
        bundle.putString(KEY_BIND_NAME, bindName);
        bundle.putString(KEY_USER_NAME, userName);
        bundle.putString(KEY_PASSWORD, password);
        bundle.putString(KEY_AVATAR, avatar);
        mHandler.enqueueMsg(ACCOUNT_DO_BINE, bundle);
    }

    /**
     * 发送验证码
     */
    public void sendCaptcha(int eventId, String account, String type) {
        // The type string goes to the server unchanged, and the success event carries only an
        // error code.
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_EVENT_ID, eventId);
        bundle.putString(KEY_ACCOUNT, account);
        bundle.putString(KEY_TYPE, type);
        mHandler.enqueueMsg(ACCOUNT_SEND_CAPTCHA, bundle);
    }

    /**
     * 重设密码+登录
     */
    public void resetPassword(int eventId, String account, String password, String captcha) {
        // The password is sent in plain form through the Bundle; AccountRequest.resetPassword
        // hashes it just before the service call.
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_EVENT_ID, eventId);
        bundle.putString(KEY_ACCOUNT, account);
        bundle.putString(KEY_PASSWORD, password);
        bundle.putString(KEY_CAPTCHA, captcha);
        mHandler.enqueueMsg(ACCOUNT_RESET_PASSWORD, bundle);
    }

    /**
     * 注册
     */
    public void signup(int eventId, String account, String password) {
        // As with signIn, account and password are queued as given; the worker adds the app name
        // as the register client.
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_EVENT_ID, eventId);
        bundle.putString(KEY_ACCOUNT, account);
        bundle.putString(KEY_PASSWORD, password);
        mHandler.enqueueMsg(ACCOUNT_SIGNUP, bundle);
    }

    /**
     * 检查相机序列号是否在服务器中
     */
    public void checkSerial(int eventId, String serial) {
        // The result event reports the lookup outcome only through its error code.
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_EVENT_ID, eventId);
        bundle.putString(KEY_SERIAL, serial);
        mHandler.enqueueMsg(ACCOUNT_CHECK_SERIAL, bundle);
    }

    /**
     * 获取大陆地区信息
     */
    public void getMainlandInfo(int eventId) {
        // Only the event id is queued; the request itself takes no arguments.
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_EVENT_ID, eventId);
        mHandler.enqueueMsg(ACCOUNT_GET_MAINLAND_INFO, bundle);
    }

    // ##### 以下为请求代码

    private static final int ACCOUNT_CHECK_TYPE = 100;
    /**
     * The what codes run from 100 to 108 and must stay distinct. A new code also needs a case in
     * handleMessage, because a message with an unmatched code is silently dropped.
     */
    private static final int ACCOUNT_SIGNIN = 101;
    private static final int ACCOUNT_BIND_SIGNIN = 102;
    private static final int ACCOUNT_DO_BINE = 103;
    private static final int ACCOUNT_SEND_CAPTCHA = 104;
    private static final int ACCOUNT_RESET_PASSWORD = 105;
    private static final int ACCOUNT_SIGNUP = 106;
    private static final int ACCOUNT_CHECK_SERIAL = 107;
    private static final int ACCOUNT_GET_MAINLAND_INFO = 108;

    /**
     * These keys are only used to put values into, and read them back from, the Bundle within this
     * class. The parameter names sent to the server are set by AccountRequestService.
     */
    private static final String KEY_EVENT_ID = "event_id";
    private static final String KEY_ACCOUNT = "account";
    private static final String KEY_PASSWORD = "password";
    private static final String KEY_PLATFORM = "platform";
    private static final String KEY_TOKEN = "token";
    private static final String KEY_BIND_NAME = "bind_name";
    private static final String KEY_AVATAR = "avatar";
    private static final String KEY_USER_DATA = "user_data";
    private static final String KEY_USER_NAME = "user_name";
    private static final String KEY_TYPE = "type";
    private static final String KEY_CAPTCHA = "captcha";
    private static final String KEY_SERIAL = "serial";

    private static final String KEY_USER_ID = "user_id";

    /**
     * Bound to this thread's looper, so handleMessage runs requests one at a time, in the order
     * they were queued.
     */
    private class AccountHandler extends Handler {

        // enqueue message; the hasMessages result is not used, duplicates are still sent
        private boolean enqueueMsg(int what, Bundle bundle) {
            this.hasMessages(what);
            // obtainMessage takes a Message from the shared pool with what and target already set.
            // The Bundle is then attached through setData. sendMessage returns false if the looper
            // has already quit.
            Message message = this.obtainMessage(what);
            message.setData(bundle);
            return this.sendMessage(message);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle bundle = msg.getData();
            // There is no default branch, so a code without a case is ignored and no event is
            // posted.
            switch (msg.what) {
                case ACCOUNT_CHECK_TYPE:
                    checkType(bundle);
                    break;
                case ACCOUNT_SIGNIN:
                    signIn(bundle);
                    break;
                case ACCOUNT_BIND_SIGNIN:
                    bindSignIn(bundle);
                    break;
                case ACCOUNT_DO_BINE:
                    doBind(bundle);
                    break;
                case ACCOUNT_SEND_CAPTCHA:
                    sendCaptcha(bundle);
                    break;
                case ACCOUNT_RESET_PASSWORD:
                    resetPassword(bundle);
                    break;
                case ACCOUNT_SIGNUP:
                    signup(bundle);
                    break;
                case ACCOUNT_CHECK_SERIAL:
                    checkSerial(bundle);
                    break;
                case ACCOUNT_GET_MAINLAND_INFO:
                    getMainlandInfo(bundle);
            }
        }
    }

    /**
     * Sends the account name to the server and reports its type. Only when the type is "bind" does
     * the event also carry the bound platform and bind name; other types leave those fields unset.
     */
    private void checkType(Bundle b) {
        String account = b.getString(KEY_ACCOUNT);
        int eventId = b.getInt(KEY_EVENT_ID);
        // observeOn(Schedulers.from(this)) routes the callbacks through execute onto this thread.
        // Every EventBus post here therefore happens on the account thread, and each subscriber's
        // thread mode decides where it is delivered.
        RxNetworkHelper.pack(AccountRequest.checkType(account), CheckTypeResultData.class)
                .observeOn(Schedulers.from(this))
                .subscribe(new InstaApiSubscriber<CheckTypeResultData>() {
                    @Override
                    public void onApiSuccess(CheckTypeResultData data) {
                        sLogger.d("packInsta data onApiSuccess");
                        AccountCheckTypeEvent event = new AccountCheckTypeEvent(eventId);
                        event.setErrorCode(0);
                        event.mType = data.type;
                        if (event.mType.equals("bind")) {
                            event.mPlatform = data.bind.platform;
                            event.mBindName = data.bind.bind_name;
                        }
                        EventBus.getDefault().post(event);
                    }

                    @Override
                    public void onPlainError(Throwable t) {
                        AccountCheckTypeEvent event = new AccountCheckTypeEvent(eventId);
                        event.setErrorCode(FrameworksAppConstants.ErrorCode.NETWORK_ERROR);
                        EventBus.getDefault().post(event);
                    }

                    @Override
                    public void onApiError(InstaApiError error) {
                        AccountCheckTypeEvent event = new AccountCheckTypeEvent(eventId);
                        event.setErrorCode(error.errorCode);
                        EventBus.getDefault().post(event);
                    }
                });
    }

    /**
     * On success the event gets the token, user id, password tag and avatar before it is posted.
     * Only after posting are the account stored through Account and the mainland info refreshed.
     */
    private void signIn(Bundle b) {
        final int eventId = b.getInt(KEY_EVENT_ID);
        RxNetworkHelper.pack(
                AccountRequest.signin(b.getString(KEY_ACCOUNT), b.getString(KEY_PASSWORD)),
                SigninResultData.class)
                .observeOn(Schedulers.from(this))
                .subscribe(new InstaApiSubscriber<SigninResultData>() {
                    @Override
                    public void onApiSuccess(SigninResultData data) {
                        AccountSignInEvent event = new AccountSignInEvent(eventId);
                        event.setErrorCode(0);
                        event.mToken = data.userToken;
                        event.mUid = data.account.id;
                        event.mPasswordTag = data.account.password_tag;
                        event.mAvatar = data.account.avatar;
                        EventBus.getDefault().post(event);
                        // The id passed here comes from FrameworksApplication.getEventId(), not
                        // from the caller's eventId in the Bundle.
                        Account.getInstance().communityAddUserInfoToDB(FrameworksApplication.getInstance().getEventId(), data.account);

                        Account.getInstance().refreshMainlandInfo();
                    }

                    @Override
                    public void onPlainError(Throwable t) {
                        AccountSignInEvent event = new AccountSignInEvent(eventId);
                        event.setErrorCode(FrameworksAppConstants.ErrorCode.NETWORK_ERROR);
                        EventBus.getDefault().post(event);
                    }

                    @Override
                    public void onApiError(InstaApiError error) {
                        AccountSignInEvent event = new AccountSignInEvent(eventId);
                        event.setErrorCode(error.errorCode);
                        // Of the request types in this class, only signIn, resetPassword and
                        // signup copy the server's error message into the event.
                        event.mErrorMsg = error.errorMsg;
                        EventBus.getDefault().post(event);
                    }
                });
    }

    /**
     * The account name on success comes from data.account.username, because the caller supplied
     * only third-party data. bindName and avatar are held in finals for the error callback.
     */
    private void bindSignIn(Bundle b) {
        final int eventId = b.getInt(KEY_EVENT_ID);
        final String platform = b.getString(KEY_PLATFORM);
        final String token = b.getString(KEY_TOKEN);
        final String bindName = b.getString(KEY_BIND_NAME);
        final String avatar = b.getString(KEY_AVATAR);
        String userData = b.getString(KEY_USER_DATA);

        RxNetworkHelper.pack(
                AccountRequest.bindSignIn(platform, token, userData),
                BindSignInResultData.class)
                .observeOn(Schedulers.from(this))
                .subscribe(new InstaApiSubscriber<BindSignInResultData>() {
                    @Override
                    public void onApiSuccess(BindSignInResultData data) {
                        AccountBindSignInEvent event = new AccountBindSignInEvent(eventId);
                        event.setErrorCode(0);
                        event.mToken = data.token;
                        event.mUid = data.account.id;
                        event.mAccount = data.account.username;
                        event.mPasswordTag = data.account.password_tag;
                        event.mAvatar = data.account.avatar;
                        EventBus.getDefault().post(event);
                        Account.getInstance().communityAddUserInfoToDB(FrameworksApplication.getInstance().getEventId(), data.account);

                        Account.getInstance().refreshMainlandInfo();
                    }

                    @Override
                    public void onApiError(InstaApiError error) {
                        AccountBindSignInEvent event = new AccountBindSignInEvent(eventId);
                        event.setErrorCode(error.errorCode);
                        // On an API error the event echoes back the token, bind name and avatar
                        // the caller supplied, so the listener still has the third-party data.
                        event.mToken = token;
                        event.mBindName = bindName;
                        event.mAvatar = avatar;
                        EventBus.getDefault().post(event);
                    }

                    @Override
                    public void onPlainError(Throwable t) {
                        AccountBindSignInEvent event = new AccountBindSignInEvent(eventId);
                        event.setErrorCode(FrameworksAppConstants.ErrorCode.NETWORK_ERROR);
                        EventBus.getDefault().post(event);
                    }
                });
    }

    /**
     * The app name from the framework config is passed to AccountRequest.doBind as its accountType
     * argument. The password is hashed inside AccountRequest, not here.
     */
    private void doBind(Bundle b) {
        final int eventId = b.getInt(KEY_EVENT_ID);
        final String platform = b.getString(KEY_PLATFORM);
        final String token = b.getString(KEY_TOKEN);
        final String bindName = b.getString(KEY_BIND_NAME);
        final String userName = b.getString(KEY_USER_NAME);
        String password = b.getString(KEY_PASSWORD);
        final String avatar = b.getString(KEY_AVATAR);
        String appNameForRequest = FrameworksApplication.getInstance().getFrameworksConfig().getAppNameForRequest();

        RxNetworkHelper.pack(
                AccountRequest.doBind(platform, token, bindName, userName, appNameForRequest, password, avatar),
                DoBindResultData.class)
                .observeOn(Schedulers.from(this))
                .subscribe(new InstaApiSubscriber<DoBindResultData>() {
                    @Override
                    public void onApiSuccess(DoBindResultData data) {
                        AccountDoBindEvent event = new AccountDoBindEvent(eventId);
                        event.setErrorCode(0);
                        event.mToken = data.token;
                        event.mAccount = data.account.username;
                        event.mUid = data.account.id;
                        event.mPasswordTag = data.account.password_tag;
                        event.mAvatar = data.account.avatar;
                        EventBus.getDefault().post(event);
                        Account.getInstance().communityAddUserInfoToDB(FrameworksApplication.getInstance().getEventId(), data.account);

                        Account.getInstance().refreshMainlandInfo();
                    }

                    @Override
                    public void onApiError(InstaApiError error) {
                        // With ACCOUNT_BINDED the server's errorData is searched for a "bind"
                        // object, and bind_name and platform are each read only if present.
                        // Example: errorData {"bind":{"platform":"p"}} gives mPlatform "p" and
                        // mBindName null. The avatar is echoed from the request.
                        if (error.errorCode == AccountConstants.ErrorCode.ACCOUNT_BINDED) {
                            String bindName = null;
                            String platform = null;
                            JSONObject jsonObject = error.errorData;
                            if (jsonObject.containsKey("bind")) {
                                JSONObject object = jsonObject.getJSONObject("bind");
                                if (object.containsKey("bind_name")) {
                                    bindName = object.getString("bind_name");
                                }
                                if (object.containsKey("platform")) {
                                    platform = object.getString("platform");
                                }
                            }
                            AccountDoBindEvent event = new AccountDoBindEvent(eventId);
                            event.setErrorCode(AccountConstants.ErrorCode.ACCOUNT_BINDED);
                            event.mBindName = bindName;
                            event.mPlatform = platform;
                            event.mAvatar = avatar;
                            EventBus.getDefault().post(event);
                        } else if (error.errorCode == AccountConstants.ErrorCode.INVALID_PASSWORD) {
                            AccountDoBindEvent event = new AccountDoBindEvent(eventId);
                            event.setErrorCode(AccountConstants.ErrorCode.INVALID_PASSWORD);
                            EventBus.getDefault().post(event);
                        } else {
                            AccountDoBindEvent event = new AccountDoBindEvent(eventId);
                            event.setErrorCode(error.errorCode);
                            EventBus.getDefault().post(event);
                        }
                    }

                    @Override
                    public void onPlainError(Throwable t) {
                        AccountDoBindEvent event = new AccountDoBindEvent(eventId);
                        event.setErrorCode(FrameworksAppConstants.ErrorCode.NETWORK_ERROR);
                        EventBus.getDefault().post(event);
                    }
                });

    }

    /**
     * A successful call produces an event with error code 0; the response data is not read.
     */
    private void sendCaptcha(Bundle b) {
        final int eventId = b.getInt(KEY_EVENT_ID);
        RxNetworkHelper.pack(
                AccountRequest.sendCaptcha(b.getString(KEY_ACCOUNT), b.getString(KEY_TYPE)),
                SendCaptchaResultData.class)
                .observeOn(Schedulers.from(this))
                .subscribe(new InstaApiSubscriber<SendCaptchaResultData>() {
                    @Override
                    public void onApiSuccess(SendCaptchaResultData data) {
                        AccountSendCaptchaEvent event = new AccountSendCaptchaEvent(eventId);
                        event.setErrorCode(0);
                        EventBus.getDefault().post(event);
                    }

                    @Override
                    public void onPlainError(Throwable t) {
                        AccountSendCaptchaEvent event = new AccountSendCaptchaEvent(eventId);
                        event.setErrorCode(FrameworksAppConstants.ErrorCode.NETWORK_ERROR);
                        EventBus.getDefault().post(event);
                    }

                    @Override
                    public void onApiError(InstaApiError error) {
                        AccountSendCaptchaEvent event = new AccountSendCaptchaEvent(eventId);
                        event.setErrorCode(error.errorCode);
                        EventBus.getDefault().post(event);
                    }
                });
    }

    /**
     * The response is read only for token and account fields. The account name in the success
     * event is the one the caller sent, not a value from the server.
     */
    private void resetPassword(Bundle b) {
        final int eventId = b.getInt(KEY_EVENT_ID);
        final String email = b.getString(KEY_ACCOUNT);
        String password = b.getString(KEY_PASSWORD);
        String captcha = b.getString(KEY_CAPTCHA);

        RxNetworkHelper.pack(
                AccountRequest.resetPassword(email, password, captcha),
                ResetPasswordResultData.class)
                .observeOn(Schedulers.from(this))
                .subscribe(new InstaApiSubscriber<ResetPasswordResultData>() {
                    @Override
                    public void onApiSuccess(ResetPasswordResultData data) {
                        AccountResetPasswordEvent event = new AccountResetPasswordEvent(eventId);
                        event.setErrorCode(0);
                        event.mAccount = email;
                        event.mToken = data.userToken;
                        event.mUid = data.account.id;
                        event.mPasswordTag = data.account.password_tag;
                        event.mAvatar = data.account.avatar;
                        EventBus.getDefault().post(event);
                        Account.getInstance().communityAddUserInfoToDB(FrameworksApplication.getInstance().getEventId(), data.account);
                        Account.getInstance().refreshMainlandInfo();
                    }

                    @Override
                    public void onApiError(InstaApiError error) {
                        AccountResetPasswordEvent event = new AccountResetPasswordEvent(eventId);
                        event.mErrorMsg = error.errorMsg;
                        event.setErrorCode(error.errorCode);
                        EventBus.getDefault().post(event);
                    }

                    @Override
                    public void onPlainError(Throwable t) {
                        AccountResetPasswordEvent event = new AccountResetPasswordEvent(eventId);
                        event.setErrorCode(FrameworksAppConstants.ErrorCode.NETWORK_ERROR);
                        EventBus.getDefault().post(event);
                    }
                });

    }

    /**
     * Passes the framework's app name as the register client alongside the account and password.
     */
    private void signup(Bundle b) {
        final int eventId = b.getInt(KEY_EVENT_ID);
        RxNetworkHelper.pack(
                AccountRequest.signup(b.getString(KEY_ACCOUNT), b.getString(KEY_PASSWORD), FrameworksApplication.getInstance().getFrameworksConfig().getAppNameForRequest()),
                SignupResultData.class)
                .observeOn(Schedulers.from(this))
                .subscribe(new InstaApiSubscriber<SignupResultData>() {
                    @Override
                    public void onApiSuccess(SignupResultData data) {
                        AccountSignupEvent event = new AccountSignupEvent(eventId);
                        event.setErrorCode(0);
                        event.mToken = data.userToken;
                        event.mUid = data.account.id;
                        event.mPasswordTag = data.account.password_tag;
                        event.mAvatar = data.account.avatar;
                        EventBus.getDefault().post(event);
                        Account.getInstance().communityAddUserInfoToDB(FrameworksApplication.getInstance().getEventId(), data.account);
                        Account.getInstance().refreshMainlandInfo();
                    }

                    @Override
                    public void onApiError(InstaApiError error) {
                        AccountSignupEvent event = new AccountSignupEvent(eventId);
                        event.mErrorMsg = error.errorMsg;
                        event.setErrorCode(error.errorCode);
                        EventBus.getDefault().post(event);
                    }

                    @Override
                    public void onPlainError(Throwable t) {
                        AccountSignupEvent event = new AccountSignupEvent(eventId);
                        event.setErrorCode(FrameworksAppConstants.ErrorCode.NETWORK_ERROR);
                        EventBus.getDefault().post(event);
                    }
                });
    }

    /**
     * A successful API call alone does not mean success here: data.ok decides whether the event
     * carries 0 or CHECK_SERIAL_FAIL.
     */
    private void checkSerial(Bundle b) {
        final int eventId = b.getInt(KEY_EVENT_ID);
        RxNetworkHelper.pack(
                AccountRequest.checkSerial(b.getString(KEY_SERIAL)),
                CheckSerialResultData.class)
                .observeOn(Schedulers.from(this))
                .subscribe(new InstaApiSubscriber<CheckSerialResultData>() {
                    @Override
                    public void onApiSuccess(CheckSerialResultData data) {
                        AccountCheckSerialEvent event = new AccountCheckSerialEvent(eventId);
                        if (data.ok) {
                            event.setErrorCode(0);
                        } else {
                            // camera serial not found on the server
                            event.setErrorCode(AccountConstants.ErrorCode.CHECK_SERIAL_FAIL);
                        }
                        EventBus.getDefault().post(event);
                    }

                    @Override
                    public void onApiError(InstaApiError error) {
                        AccountCheckSerialEvent event = new AccountCheckSerialEvent(eventId);
                        event.setErrorCode(error.errorCode);
                        EventBus.getDefault().post(event);
                    }

                    @Override
                    public void onPlainError(Throwable t) {
                        AccountCheckSerialEvent event = new AccountCheckSerialEvent(eventId);
                        event.setErrorCode(FrameworksAppConstants.ErrorCode.NETWORK_ERROR);
                        EventBus.getDefault().post(event);
                    }
                });
    }

    /**
     * On success the event is built around data.mainlandData. Both failure paths pass null
     * instead, so listeners must check the error code before reading the data.
     */
    private void getMainlandInfo(Bundle b) {
        final int eventId = b.getInt(KEY_EVENT_ID);
        RxNetworkHelper.pack(
                AccountRequest.getMainlandInfo(),
                MainlandResultData.class)
                .observeOn(Schedulers.from(this))
                .subscribe(new InstaApiSubscriber<MainlandResultData>() {
                    @Override
                    public void onApiSuccess(MainlandResultData data) {
                        AccountMainlandInfoEvent event = new AccountMainlandInfoEvent(eventId, data.mainlandData);
                        event.setErrorCode(0);
                        EventBus.getDefault().post(event);
                    }

                    @Override
                    public void onApiError(InstaApiError error) {
                        AccountMainlandInfoEvent event = new AccountMainlandInfoEvent(eventId, null);
                        event.setErrorCode(error.errorCode);
                        EventBus.getDefault().post(event);
                    }

                    @Override
                    public void onPlainError(Throwable t) {
                        // Among the request types in this class, only this one prints the
                        // throwable's stack trace before posting the network error.
                        t.printStackTrace();
                        AccountMainlandInfoEvent event = new AccountMainlandInfoEvent(eventId, null);
                        event.setErrorCode(FrameworksAppConstants.ErrorCode.NETWORK_ERROR);
                        EventBus.getDefault().post(event);
                    }
                });
    }
}
