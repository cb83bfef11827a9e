// Stand-in for the maker's native frame decoder (com.melsatra.arcompose.ImageDecoder), which
// decodes a single H.264 frame of a camera thumbnail into RGBA pixels. No H.264 decoder is here:
// the frame is given back as a blank picture of the asked size.
package com.melsatra.arcompose;

public class ImageDecoder {

    public static class RawImg {
        public int width;
        public int height;
        /** RGBA, width * height * 4 bytes. */
        public byte[] data;
    }

    public static RawImg decode(byte[] data, int offset, int length, String codec, int width, int height, int flags) {
        RawImg img = new RawImg();
        img.width = width;
        img.height = height;
        img.data = new byte[width * height * 4];
        return img;
    }
}
