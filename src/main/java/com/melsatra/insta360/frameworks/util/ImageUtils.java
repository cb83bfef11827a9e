package com.melsatra.insta360.frameworks.util;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class ImageUtils {

    /**
     * Crops the centre square of the bitmap and scales it to width x height.
     */
    public static Bitmap scaleSquareImage(int width, int height, Bitmap bitmap) {
        int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
        int x = (bitmap.getWidth() - side) / 2;
        int y = (bitmap.getHeight() - side) / 2;
        Bitmap square = Bitmap.createBitmap(bitmap, x, y, side, side);
        Bitmap scaled = Bitmap.createScaledBitmap(square, width, height, true);
        if (square != bitmap && square != scaled) {
            square.recycle();
        }
        return scaled;
    }

    /**
     * PNG bytes of the bitmap; with needRecycle the bitmap is recycled afterwards.
     */
    public static byte[] bmpToByteArray(Bitmap bitmap, boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
        if (needRecycle) {
            bitmap.recycle();
        }
        return output.toByteArray();
    }

    /**
     * JPEG of the bitmap, lowering the quality in steps of 10 until it is at most maxSizeKb
     * kilobytes or the quality reaches 10.
     */
    public static ByteArrayOutputStream compressImageSize(Bitmap bitmap, int maxSizeKb) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        int quality = 100;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, output);
        while (output.size() / 1024 > maxSizeKb && quality > 10) {
            quality -= 10;
            output.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, output);
        }
        return output;
    }
}
