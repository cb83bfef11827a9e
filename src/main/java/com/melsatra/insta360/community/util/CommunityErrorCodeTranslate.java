/*
 * Maps an error code to a string resource id: 1001 gives the account-not-exist message, and any
 * other code gives the generic API error.
 */
package com.melsatra.insta360.community.util;

import com.melsatra.insta360.community.R;

public class CommunityErrorCodeTranslate {
    public static int getCommunityErrorString(int errorCode) {
        switch (errorCode) {
            case 1001:
                return R.string.account_not_exist;
            default:
                return R.string.api_error;
        }
    }
}
