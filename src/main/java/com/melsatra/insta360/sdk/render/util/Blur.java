/*
 * Blurs a copy of a bitmap. fastblur reads the copy's pixels into an int array and runs three
 * rounds, each a horizontal box blur into a scratch array and then a vertical one back, before
 * writing the result into the copy. boxBlur averages each channel over a window of 2r+1 pixels
 * along every row or column, repeating the edge pixel past either end.
 */
package com.melsatra.insta360.sdk.render.util;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * A fast box blur: three horizontal and vertical passes of a running average approximate a
 * gaussian of the given radius.
 */
public class Blur {

    /**
     * Returns a new blurred bitmap; the given one is left as it is. A radius below 1 returns the
     * given bitmap itself.
     */
    public static Bitmap fastblur(Context context, Bitmap sentBitmap, int radius) {
        if (radius < 1) {
            return sentBitmap;
        }
        Bitmap bitmap = sentBitmap.copy(Bitmap.Config.ARGB_8888, true);
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        int[] tmp = new int[w * h];
        for (int pass = 0; pass < 3; pass++) {
            boxBlur(pixels, tmp, w, h, radius, true);
            boxBlur(tmp, pixels, w, h, radius, false);
        }
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }

    private static void boxBlur(int[] in, int[] out, int w, int h, int r, boolean horizontal) {
        int lines = horizontal ? h : w;
        int len = horizontal ? w : h;
        for (int line = 0; line < lines; line++) {
            long a = 0, rr = 0, g = 0, b = 0;
            int count = 0;
            for (int i = -r; i <= r; i++) {
                // The first window is centred on index 0, so its left half repeats pixel 0; for r
                // = 1 and channel values 0, 30, 60, the sum is 0 + 0 + 30 = 30 and the first
                // output is 10.
                int c = in[index(line, Math.max(0, Math.min(len - 1, i)), w, horizontal)];
                a += c >>> 24;
                rr += (c >> 16) & 0xff;
                g += (c >> 8) & 0xff;
                b += c & 0xff;
                count++;
            }
            for (int i = 0; i < len; i++) {
                out[index(line, i, w, horizontal)] = (int) (a / count) << 24 | (int) (rr / count) << 16
                        | (int) (g / count) << 8 | (int) (b / count);
                // Slides the window one step by adding the pixel entering on the right and
                // dropping the one leaving on the left, both clamped to the line; in the example
                // the next outputs are 90/3 = 30 and 150/3 = 50.
                int add = in[index(line, Math.min(len - 1, i + r + 1), w, horizontal)];
                int sub = in[index(line, Math.max(0, i - r), w, horizontal)];
                a += (add >>> 24) - (sub >>> 24);
                rr += ((add >> 16) & 0xff) - ((sub >> 16) & 0xff);
                g += ((add >> 8) & 0xff) - ((sub >> 8) & 0xff);
                b += (add & 0xff) - (sub & 0xff);
            }
        }
    }

    private static int index(int line, int i, int w, boolean horizontal) {
        return horizontal ? line * w + i : i * w + line;
    }
}
