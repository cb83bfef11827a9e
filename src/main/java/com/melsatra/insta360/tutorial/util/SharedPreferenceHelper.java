/*
 * Reads and writes the category list modification time in shared preferences under one fixed key.
 * It returns 0 when nothing has been stored yet.
 */
package com.melsatra.insta360.tutorial.util;

import com.melsatra.insta360.frameworks.util.SharedPreferenceUtils;

public class SharedPreferenceHelper {

    private static final String SP_KEY_CATEGORY_LIST_MODIFY_TIME = "tutorial_category_list_modify_time";

    public static long getCategoryListModifyTime() {
        return SharedPreferenceUtils.getLong(SP_KEY_CATEGORY_LIST_MODIFY_TIME, 0);
    }

    public static void setCategoryListModifyTime(long modifyTime) {
        SharedPreferenceUtils.setLong(SP_KEY_CATEGORY_LIST_MODIFY_TIME, modifyTime);
    }
}
