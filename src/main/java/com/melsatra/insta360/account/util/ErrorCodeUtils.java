/*
 * Turns a numeric account error code into user-facing text, either as the resolved string (get) or
 * as the string resource id (getMsgId). Both switches carry the same code-to-message table and
 * must be changed together; any code not listed, including every negative code, yields the generic
 * api_error message.
 */
package com.melsatra.insta360.account.util;

import com.melsatra.insta360.account.R;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;

public class ErrorCodeUtils {

    /**
     * Resolves text through the FrameworksStringUtils singleton; for example get(2000) returns the
     * same text as get(1001), the ACCOUNT_NOT_FOUND value.
     */
    public static String get(int errorCode){
        switch (errorCode){
            case 1000:
            case 1005:
                return FrameworksStringUtils.getInstance().getString(R.string.account_exist);
            case AccountConstants.ErrorCode.ACCOUNT_NOT_FOUND:
            case 2000:
                return FrameworksStringUtils.getInstance().getString(R.string.account_not_exist);
            case AccountConstants.ErrorCode.INVALID_PASSWORD:
                return FrameworksStringUtils.getInstance().getString(R.string.account_pwd_error);
            // Codes 1004 and 2001 sit in separate cases but give the same verify_code_invalid
            // message.
            case 1004:
                return FrameworksStringUtils.getInstance().getString(R.string.verify_code_invalid);
            case 2001:
                return FrameworksStringUtils.getInstance().getString(R.string.verify_code_invalid);
            default:
                return FrameworksStringUtils.getInstance().getString(R.string.api_error);
        }
    }

    /**
     * Returns the id without resolving it, leaving the caller to load the text; get(code) and
     * getString(getMsgId(code)) give the same message.
     */
    public static int getMsgId(int errorCode){
        switch (errorCode){
            case 1000:
            case 1005:
                return R.string.account_exist;
            case AccountConstants.ErrorCode.ACCOUNT_NOT_FOUND:
            case 2000:
                return R.string.account_not_exist;
            case AccountConstants.ErrorCode.INVALID_PASSWORD:
                return R.string.account_pwd_error;
            case 1004:
                return R.string.verify_code_invalid;
            case 2001:
                return R.string.verify_code_invalid;
            default:
                return R.string.api_error;
        }
    }
}
