/*
 * Static wrappers that fetch AccountRequestService from ApiFactory.getInstaOpenApi and return its
 * Observable<InstaApiResult> as-is. Scheduling, parsing and error mapping are left to callers such
 * as AccountController. The four methods that take a password (signin, signup, resetPassword and
 * doBind) first pass it through SecureUtils.md5 with UTF-8, so the service receives only that
 * derived value.
 */
package com.melsatra.insta360.account.request;

import com.melsatra.insta360.frameworks.model.network.ApiFactory;
import com.melsatra.insta360.frameworks.model.network.InstaApiResult;
import com.melsatra.insta360.frameworks.util.SecureUtils;

import rx.Observable;

public class AccountRequest {

    /**
     * 接口含义：
     * 登录
     *
     * @param username 账户名（邮箱）
     * @param password 密码
     */
    public static Observable<InstaApiResult> signin(String username, String password) {
        // signup, resetPassword and doBind derive the value the same way, so one password yields
        // the same value for every call that sends it.
        String pwd = SecureUtils.md5(password, "UTF-8");
        return ApiFactory
                .getInstaOpenApi(AccountRequestService.class)
                .signin(username, pwd);
    }

    /**
     * 接口含义：
     * 注册
     *
     * @param username 账户名（邮箱）
     * @param password 密码
     */
    public static Observable<InstaApiResult> signup(String username, String password, String registerClient) {
        String pwd = SecureUtils.md5(password, "UTF-8");
        return ApiFactory
                .getInstaOpenApi(AccountRequestService.class)
                .signup(username, pwd, registerClient);
    }

    /**
     * 接口含义：
     * 退出登录
     */
    public static Observable<InstaApiResult> signout(String userToken) {
        return ApiFactory
                .getInstaOpenApi(AccountRequestService.class)
                .signout(userToken);
    }

    /**
     * 接口含义：
     * 重置密码
     * @param username 账户名（邮箱）
     * @param password 密码
     */
    public static Observable<InstaApiResult> resetPassword(String username, String password, String captcha) {
        String pwd = SecureUtils.md5(password, "UTF-8");
        return ApiFactory
                .getInstaOpenApi(AccountRequestService.class)
                .resetPassword(username, pwd, captcha);
    }

    /**
     * 接口含义：
     * 检查token
     */
    public static Observable<InstaApiResult> checkToken() {
        return ApiFactory
                .getInstaOpenApi(AccountRequestService.class)
                .checkToken();
    }

    /**
     * 接口含义：
     * 刷新token
     */
    public static Observable<InstaApiResult> refreshToken(String userToken) {
        return ApiFactory
                .getInstaOpenApi(AccountRequestService.class)
                .refreshToken(userToken);
    }

    /**
     * 接口含义：
     * 检查account类型
     *
     * @param username 账户名
     */
    public static Observable<InstaApiResult> checkType(String username) {
        return ApiFactory
                .getInstaOpenApi(AccountRequestService.class)
                .checkType(username);
    }

    /**
     * 接口含义：
     * 第三方平台账户登录
     */
    public static Observable<InstaApiResult> bindSignIn(String userMedia, String openId, String userData) {
        // AccountController supplies the platform as userMedia and the third-party token as
        // openId. userData is forwarded unchanged.
        return ApiFactory
                .getInstaOpenApi(AccountRequestService.class)
                .bindSignIn(userMedia, openId, userData);
    }

    /**
     * 接口含义：
     * 第三方平台账户绑定或注册绑定
     */
    public static Observable<InstaApiResult> doBind(String userMedia, String openId, String bindUserName, String username, String accountType ,String password, String avatar) {
        // accountType receives the app name AccountController reads from the framework config;
        // bindUserName and avatar are forwarded as given.
        String pwd = SecureUtils.md5(password, "UTF-8");
        return ApiFactory
                .getInstaOpenApi(AccountRequestService.class)
                .doBind(userMedia, openId, bindUserName, username, accountType, pwd, avatar);
    }

    /**
     * 接口含义：
     * 根据相机序列号检查相机是否在系统中
     */
    public static Observable<InstaApiResult> checkSerial(String serial) {
        // The serial is forwarded unchanged; AccountController reads the result's ok flag.
        return ApiFactory
                .getInstaOpenApi(AccountRequestService.class)
                .checkSerial(serial);
    }

    /**
     * 接口含义：
     * 发送验证码
     */
    public static Observable<InstaApiResult> sendCaptcha(String username, String type) {
        // The type is forwarded unchanged alongside the account name.
        return ApiFactory
                .getInstaOpenApi(AccountRequestService.class)
                .sendCaptcha(username, type);
    }

    /**
     * 接口含义：
     * 获取大陆地区信息
     */
    public static Observable<InstaApiResult> getMainlandInfo() {
        return ApiFactory
                .getInstaOpenApi(AccountRequestService.class)
                .getMainlandInfo();
    }
}
