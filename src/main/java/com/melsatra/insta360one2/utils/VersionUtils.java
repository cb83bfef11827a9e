package com.melsatra.insta360one2.utils;

import android.text.TextUtils;

/**
 * Base of the version gates: compares dotted versions part by part (VersionComparator). A missing version is
 * never newer nor equal: the result is -1.
 */
public class VersionUtils {

    private static final int DEFAULT_VERSION_SIZE = 3;

    protected static int compare(String newVersion, String oldVersion) {
        return compare(newVersion, oldVersion, DEFAULT_VERSION_SIZE);
    }

    protected static int compare(String newVersion, String oldVersion, int versionSize) {
        if (TextUtils.isEmpty(newVersion) || TextUtils.isEmpty(oldVersion)) {
            return -1;
        }
        return new VersionComparator().setVersionSize(versionSize).compare(newVersion, oldVersion);
    }
}
