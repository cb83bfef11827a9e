// Stand-in for the maker's native image helper (com.melsatra.arcompose.ImageUtils).
package com.melsatra.arcompose;

import android.graphics.Bitmap;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Repacks each stride-spaced RGBA row into ARGB ints in a bitmap, then writes it as quality-95
 * JPEG.
 */
public class ImageUtils {

    /**
     * Writes RGBA pixels (rows of stride bytes) to path as JPEG.
     */
    public static void compressToJpeg(ByteBuffer rgba, int width, int height, int stride, String path) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        int[] row = new int[width];
        ByteBuffer data = rgba.duplicate();
        for (int y = 0; y < height; y++) {
            data.position(y * stride);
            for (int x = 0; x < width; x++) {
                int r = data.get() & 0xff, g = data.get() & 0xff, b = data.get() & 0xff, a = data.get() & 0xff;
                row[x] = a << 24 | r << 16 | g << 8 | b;
            }
            bitmap.setPixels(row, 0, width, 0, y, width, 1);
        }
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        } finally {
            bitmap.recycle();
        }
    }
}
