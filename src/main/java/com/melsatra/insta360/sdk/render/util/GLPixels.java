package com.melsatra.insta360.sdk.render.util;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Reads pixels of the bound framebuffer (origin at the bottom left).
 */
public class GLPixels {

    /**
     * The RGBA bytes of the region, row by row from the bottom.
     */
    public static ByteBuffer getBytesFromBuffer(int x, int y, int width, int height) {
        ByteBuffer buffer = ByteBuffer.allocateDirect(width * height * 4).order(ByteOrder.nativeOrder());
        GLES20.glReadPixels(x, y, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buffer);
        buffer.rewind();
        return buffer;
    }

    /**
     * The RGB bytes (3 per pixel) of the region, row by row from the bottom.
     */
    public static byte[] getRGBPixelsFromBuffer(int x, int y, int width, int height) {
        ByteBuffer rgba = getBytesFromBuffer(x, y, width, height);
        byte[] rgb = new byte[width * height * 3];
        for (int i = 0, j = 0; j < rgb.length; i += 4) {
            rgb[j++] = rgba.get(i);
            rgb[j++] = rgba.get(i + 1);
            rgb[j++] = rgba.get(i + 2);
        }
        return rgb;
    }
}
