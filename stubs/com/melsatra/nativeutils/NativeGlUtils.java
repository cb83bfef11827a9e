// Stand-in for the maker's native GL helper (com.melsatra.nativeutils.NativeGlUtils): the native
// handle of the current EGL context, which native encoders share. There is no native context
// here, so the handle is 0 (none).
package com.melsatra.nativeutils;

public class NativeGlUtils {

    public static long getCurrentEglContextNativeHandle() {
        return 0;
    }
}
