/*
 * Holds an error code, domain and description for the trim callbacks, either copied from an
 * exporter ExportError or given directly. Callers can pass the two public code constants to the
 * second constructor.
 */
package com.melsatra.insta360.sdk.trimdownloader;

import com.melsatra.arvmedia.exporter.ExportError;

public class TrimExportError {
    public static final int ERROR_CODE_COPY_FILE_ERROR = 102;
    public static final int ERROR_CODE_DOWNLOAD_CACHE_FILE_NOT_EXIT = 101;
    private int mErrorCode;
    private String mErrorDesc;
    private String mErrorDomain;

    /**
     * Reads the three fields once; a null error throws NullPointerException.
     */
    public TrimExportError(ExportError error) {
        this.mErrorCode = error.getErrorCode();
        this.mErrorDomain = error.getDomain();
        this.mErrorDesc = error.getDesc();
    }

    public TrimExportError(int errorCode, String errorDomain, String errorDesc) {
        this.mErrorCode = errorCode;
        this.mErrorDomain = errorDomain;
        this.mErrorDesc = errorDesc;
    }

    public int getErrorCode() {
        return this.mErrorCode;
    }

    public String getErrorDomain() {
        return this.mErrorDomain;
    }

    public String getErrorDesc() {
        return this.mErrorDesc;
    }
}
