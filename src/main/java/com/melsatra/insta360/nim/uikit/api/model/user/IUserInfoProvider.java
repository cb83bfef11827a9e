package com.melsatra.insta360.nim.uikit.api.model.user;

import com.netease.nimlib.sdk.uinfo.model.UserInfo;

/**
 * Gives the IM screens the user information of an IM account.
 */
public interface IUserInfoProvider {

    /**
     * Null when the account is unknown.
     */
    UserInfo getUserInfo(String account);
}
