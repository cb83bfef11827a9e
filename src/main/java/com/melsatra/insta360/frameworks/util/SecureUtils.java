package com.melsatra.insta360.frameworks.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SecureUtils {

    /**
     * MD5 of the text in the given charset, as lower-case hex; null for null text or an unknown
     * charset.
     */
    public static String md5(String text, String charsetName) {
        if (text == null) {
            return null;
        }
        try {
            return MD5Util.toHex(MessageDigest.getInstance("MD5").digest(text.getBytes(charsetName)));
        } catch (UnsupportedEncodingException | NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        }
    }
}
