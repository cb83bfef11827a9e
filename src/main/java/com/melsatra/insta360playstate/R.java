package com.melsatra.insta360playstate;

public final class R {

    private R() {}

    public static final class string {

        // aapt resource value: 0x7f10007e
        public static final int app_name = 0x7f10007e;

        private string() {}
    }
}
