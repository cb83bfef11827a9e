/*
 * Encodes text as a QR code with ZXing and copies the resulting bit matrix, pixel by pixel, into
 * an ARGB bitmap of the requested size.
 */
package com.melsatra.insta360.frameworks.util;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.HashMap;
import java.util.Map;

public class QRUtil {

    /**
     * Black-on-white QR code of the text at width x height; null for empty text, a non-positive
     * size or an encoding failure.
     */
    public static Bitmap createQRImage(String text, int width, int height) {
        if (text == null || text.isEmpty() || width <= 0 || height <= 0) {
            return null;
        }
        try {
            Map<EncodeHintType, Object> hints = new HashMap<>();
            // UTF-8 lets non-ASCII text be encoded, and a margin of 1 keeps the quiet zone
            // narrower than ZXing's default.
            hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
            hints.put(EncodeHintType.MARGIN, 1);
            // ZXing scales the code to the requested size; the loops below read only the width by
            // height area of the matrix.
            BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, width, height, hints);
            // Pixels are row-major, (x, y) at y * width + x, matching createBitmap with the stride
            // equal to width.
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        } catch (WriterException e) {
            e.printStackTrace();
            return null;
        }
    }
}
