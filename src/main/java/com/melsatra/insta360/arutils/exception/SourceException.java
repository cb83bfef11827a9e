package com.melsatra.insta360.arutils.exception;

import com.melsatra.insta360.arutils.source.ISource;

/**
 * A source could not be loaded. The code tells why: 101 the file does not exist, 102 it could not
 * be decoded, 103 the source type is not supported, 104 loading failed for another reason; player
 * errors pass their own code.
 */
public class SourceException extends Exception {

    private final int mErrorCode;
    private final ISource mSource;

    public SourceException(int errorCode, ISource source) {
        super("load source failed, code " + errorCode + ", source " + (source == null ? "null" : String.valueOf(source.getData())));
        mErrorCode = errorCode;
        mSource = source;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public ISource getSource() {
        return mSource;
    }
}
