/*
 * Immutable record of a failed render export, fixed at construction: a numeric code, the domain it
 * belongs to (for example "thumb") and a readable description.
 */
package com.melsatra.insta360.export2;

/**
 * Why a render export failed.
 */
public class RenderExportError {

    private final int mErrorCode;
    private final String mErrorDomain;
    private final String mErrorDesc;

    public RenderExportError(int errorCode, String errorDomain, String errorDesc) {
        mErrorCode = errorCode;
        mErrorDomain = errorDomain;
        mErrorDesc = errorDesc;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public String getErrorDomain() {
        return mErrorDomain;
    }

    public String getErrorDesc() {
        return mErrorDesc;
    }
}
