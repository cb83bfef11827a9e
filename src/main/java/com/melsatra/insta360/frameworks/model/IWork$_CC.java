package com.melsatra.insta360.frameworks.model;

/**
 * Companion class that forwards the untyped compareTo(Object) to IWork.compareTo(IWork).
 */
public final class IWork$_CC {
    /**
     * Throws ClassCastException when other is not an IWork.
     */
    public static int $default$compareTo(IWork iWork, Object other) {
        return iWork.compareTo((IWork) other);
    }
}
