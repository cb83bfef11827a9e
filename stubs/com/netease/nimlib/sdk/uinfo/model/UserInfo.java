/*
 * Stands in for com.netease.nimlib.sdk.uinfo.model.UserInfo of later NIM SDKs (account, name,
 * avatar of an IM user). The served basesdk 3.2.0 has this type only as UserInfoProvider.UserInfo.
 */
package com.netease.nimlib.sdk.uinfo.model;

import com.netease.nimlib.sdk.uinfo.UserInfoProvider;

public interface UserInfo extends UserInfoProvider.UserInfo {
}
