// Stand-in for the maker's native exporter (com.melsatra.arvmedia.exporter): why an export failed.
package com.melsatra.arvmedia.exporter;

/**
 * Immutable error code, domain and description, fixed at construction.
 */
public class ExportError {

    private final int mErrorCode;
    private final String mDomain;
    private final String mDesc;

    public ExportError(int errorCode, String domain, String desc) {
        mErrorCode = errorCode;
        mDomain = domain;
        mDesc = desc;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public String getDomain() {
        return mDomain;
    }

    public String getDesc() {
        return mDesc;
    }
}
