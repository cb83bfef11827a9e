/*
 * Keeps two values for the password-reset flow in one private preferences file: the account email
 * and a countdown number. Each setter writes with commit, which blocks until the write finishes,
 * and each getter supplies a default when the key was never written.
 */
package com.melsatra.insta360.account.util;

import android.content.Context;

public class SettingPref {

	/**
     * 重置密码账号
     */
    private static final String RESET_PWD_EMAIL = "RESET_PWD_EMAIL";
    private static final String RESET_PWD_COUNT_DOWN_NUM = "RESET_PWD_COUNT_DOWN_NUM";


    private final static String SETTINGS = "SettingsPref.xml";

    public static void setResetPwdEmail(Context context, String pwdEmail){
        // commit returns whether the write succeeded, and that result is not passed on to the
        // caller.
        context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE).edit().putString(RESET_PWD_EMAIL,pwdEmail).commit();
    }

    public static String getResetPwdEmail(Context context){
        // Returns an empty string, not null, when no email has been stored.
        return context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE).getString(RESET_PWD_EMAIL,"");
    }

    public static void setCountDownNum(Context context,int num){
        context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE).edit().putInt(RESET_PWD_COUNT_DOWN_NUM,num).commit();
    }

    public static int getCountDownNum(Context context){
        // Returns 60 when no countdown value has been stored.
        return context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE).getInt(RESET_PWD_COUNT_DOWN_NUM,60);
    }
}
