package com.melsatra.insta360.frameworks.thirdplatform.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.melsatra.insta360.frameworks.thirdplatform.IThirdPlatformApi;

/**
 * 第三方平台顶层接口
 */
public interface IThirdPlatform {

    /** 授权 */
    void authWithPermission(Activity activity, IThirdPlatformApi.AuthType type, IThirdPlatformApi.IAuthResultListener mAuthListener);

    /** 取消授权 */
    void cancelAuth(IThirdPlatformApi.ICancelAuthResultListener listener);

    /** 更新过期token */
    void updateToken(Context context, IThirdPlatformApi.IUpdateTokenResultListener listener);
    /** 判断授权状态 */
    boolean isAuth();

    /** 判断是否有权限 */
    boolean hasPermission(IThirdPlatformApi.AuthType type);

    /** activity result 回调 */
    void onActivityResult(int requestCode, int resultCode, Intent data);

    /** newIntent */
    void handleIntent(Intent intent);

    /** 获取第三方用户信息 */
    void getProfileInfo(IThirdPlatformApi.IGetProfileResultListener listener);
}
