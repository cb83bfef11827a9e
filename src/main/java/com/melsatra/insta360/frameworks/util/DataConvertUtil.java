package com.melsatra.insta360.frameworks.util;

public class DataConvertUtil {

    /**
     * 0 for null or text that is not a decimal int.
     */
    public static int string2int(String str) {
        if (str == null) {
            return 0;
        }
        try {
            return Integer.parseInt(str.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Unboxes, with 0 for null.
     */
    public static int primitive(Integer value) {
        return value == null ? 0 : value;
    }
}
