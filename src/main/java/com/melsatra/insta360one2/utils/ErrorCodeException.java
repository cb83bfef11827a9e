/*
 * Checked exception carrying an integer error code with an optional message; the one-argument
 * constructor uses an empty message.
 */
package com.melsatra.insta360one2.utils;

public class ErrorCodeException extends Exception {

    private int mErrorCode;

    public ErrorCodeException(int errorCode) {
        this(errorCode, "");
    }

    public ErrorCodeException(int errorCode, String message) {
        super(message);
        mErrorCode = errorCode;
    }

    public int getErrorCode() {
        return mErrorCode;
    }
}
