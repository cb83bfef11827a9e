/*
 * Stand-in for the error type of Realtek's DFU SDK (not served): an image or link failure with its code.
 */
package com.realsil.sdk.dfu;

public class DfuException extends Exception {

    public static final int ERROR_FILE_NOT_FOUND = 4097;
    public static final int ERROR_FILE_READ = 4098;

    private final int mErrCode;

    public DfuException(String message, int errCode) {
        super(message);
        mErrCode = errCode;
    }

    public int getErrCode() {
        return mErrCode;
    }
}
