/*
 * Stand-in for the base preference store of Realtek's DFU SDK (not served): the SDK's options kept in the app's
 * shared preferences.
 */
package com.realsil.sdk.core.base;

import android.content.Context;
import android.content.SharedPreferences;

public class BaseSharedPrefes {

    private final SharedPreferences mPreferences;

    public BaseSharedPrefes(Context context) {
        mPreferences = context.getSharedPreferences(context.getPackageName() + "_dfu", Context.MODE_PRIVATE);
    }

    public boolean contains(String key) {
        return mPreferences.contains(key);
    }

    public String getString(String key, String defValue) {
        return mPreferences.getString(key, defValue);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return mPreferences.getBoolean(key, defValue);
    }

    public void set(String key, String value) {
        mPreferences.edit().putString(key, value).apply();
    }

    public void set(String key, boolean value) {
        mPreferences.edit().putBoolean(key, value).apply();
    }
}
