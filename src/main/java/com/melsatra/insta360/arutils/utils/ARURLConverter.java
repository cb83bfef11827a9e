package com.melsatra.insta360.arutils.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Percent-encodes the characters of a url that may not stand in one (spaces, non-ASCII), and
 * leaves its structure (":", "/", "?", "&", "=", "#", "%") as it is.
 */
public class ARURLConverter {

    private static final String KEEP = ":/?&=#%";

    public static String getURLEncoderString(String url) {
        if (url == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < url.length(); i += Character.charCount(url.codePointAt(i))) {
            char c = url.charAt(i);
            String s = url.substring(i, i + Character.charCount(url.codePointAt(i)));
            if (KEEP.indexOf(c) >= 0) {
                sb.append(c);
            } else {
                try {
                    sb.append(URLEncoder.encode(s, "UTF-8").replace("+", "%20"));
                } catch (UnsupportedEncodingException e) {
                    sb.append(s);
                }
            }
        }
        return sb.toString();
    }
}
