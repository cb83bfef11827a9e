package com.melsatra.insta360.community.util;

import com.melsatra.insta360.frameworks.util.MD5Util;

/**
 * System helpers of the community module.
 */
public class CommunitySystemUtils {

    /**
     * A file-name-safe key for a resource url: the hex MD5 of the url, so one url always maps to
     * one cache entry.
     */
    public static String generateKeyByUrl(String url) {
        return MD5Util.getMD5String(url);
    }
}
