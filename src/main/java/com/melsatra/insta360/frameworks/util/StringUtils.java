package com.melsatra.insta360.frameworks.util;

public class StringUtils {

    /**
     * False when either argument is null.
     */
    public static boolean endsWithIgnoreCase(String str, String suffix) {
        if (str == null || suffix == null || suffix.length() > str.length()) {
            return false;
        }
        return str.regionMatches(true, str.length() - suffix.length(), suffix, 0, suffix.length());
    }
}
