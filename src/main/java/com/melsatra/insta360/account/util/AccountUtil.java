/*
 * Two static helpers for the account screens: one masks a bound account name for display by
 * keeping its first and last character around three asterisks, the other picks an upper-case
 * country code from the SIM card, then the default locale, then US.
 */
package com.melsatra.insta360.account.util;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.melsatra.insta360.frameworks.app.FrameworksApplication;

import java.util.Locale;

public class AccountUtil {

    /**
     * 第三方登录绑定账号、邮箱、手机号时，用户名中间要打上三个星号
     */
    public static String getThirdLoginAbbrBindName(String bindName){
        // For "alice" this gives "a***e"; a null bindName throws a NullPointerException here.
        if (bindName.length() > 1) {
            return bindName.substring(0, 1) +
                    "***" +
                    bindName.substring(bindName.length() - 1, bindName.length());
        } else if (bindName.length() > 0){
            // A one-character name repeats that character on both sides, so "a" becomes "a***a".
            return bindName.substring(0, 1) +
                    "***" +
                    bindName.substring(0, 1);
        } else {
            // An empty name is shown as the asterisks alone.
            return "***";
        }
    }

    public static String getDefaultCountryCodeBySimCard() {
        TelephonyManager telephonyManager = (TelephonyManager) FrameworksApplication.getInstance().getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
        // 获取SIM卡国家代码
        String countryCode = telephonyManager.getSimCountryIso().toUpperCase();
        // An empty SIM value falls back to the locale country, and an empty locale country falls
        // back to "US", so a returned code is never empty.
        if (TextUtils.isEmpty(countryCode)) {
            // 获取locale国家代码
            countryCode = Locale.getDefault().getCountry().toUpperCase();
            if (TextUtils.isEmpty(countryCode)) {
                countryCode = "US";
            }
        }
        return countryCode;
    }
}
