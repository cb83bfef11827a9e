package com.melsatra.insta360.sdk.hdr;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Merges three bracketed photos of one scene into one by exposure fusion: each pixel is the
 * average of the three, each weighted by how well exposed it is there (close to mid grey), so
 * shadows come from the bright shot and highlights from the dark one.
 */
public class Hdr {

    private static final double SIGMA = 0.2;

    private volatile boolean mCanceled;

    /**
     * Writes the merged photo to output as JPEG. Returns false when a photo cannot be read, the
     * sizes differ, the merge was canceled or the output cannot be written. isPano tells that the
     * photos are stitched panoramas; the merge is the same for both.
     */
    public boolean doHdr(String first, String second, String third, String output, boolean isPano) {
        mCanceled = false;
        Bitmap[] shots = {BitmapFactory.decodeFile(first), BitmapFactory.decodeFile(second), BitmapFactory.decodeFile(third)};
        try {
            for (Bitmap shot : shots) {
                if (shot == null || shot.getWidth() != shots[0].getWidth() || shot.getHeight() != shots[0].getHeight()) {
                    return false;
                }
            }
            int w = shots[0].getWidth();
            int h = shots[0].getHeight();
            int[][] rows = new int[3][w];
            int[] out = new int[w];
            Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            for (int y = 0; y < h; y++) {
                if (mCanceled) {
                    result.recycle();
                    return false;
                }
                for (int i = 0; i < 3; i++) {
                    shots[i].getPixels(rows[i], 0, w, 0, y, w, 1);
                }
                for (int x = 0; x < w; x++) {
                    out[x] = fuse(rows[0][x], rows[1][x], rows[2][x]);
                }
                result.setPixels(out, 0, w, 0, y, w, 1);
            }
            try (FileOutputStream stream = new FileOutputStream(output)) {
                return result.compress(Bitmap.CompressFormat.JPEG, 95, stream);
            } catch (IOException e) {
                return false;
            } finally {
                result.recycle();
            }
        } finally {
            for (Bitmap shot : shots) {
                if (shot != null) {
                    shot.recycle();
                }
            }
        }
    }

    static int fuse(int... colors) {
        double r = 0, g = 0, b = 0, total = 0;
        for (int c : colors) {
            double cr = ((c >> 16) & 0xff) / 255.0, cg = ((c >> 8) & 0xff) / 255.0, cb = (c & 0xff) / 255.0;
            double luma = 0.299 * cr + 0.587 * cg + 0.114 * cb;
            double weight = Math.exp(-(luma - 0.5) * (luma - 0.5) / (2 * SIGMA * SIGMA)) + 1e-6;
            r += cr * weight;
            g += cg * weight;
            b += cb * weight;
            total += weight;
        }
        return 0xff000000 | channel(r / total) << 16 | channel(g / total) << 8 | channel(b / total);
    }

    private static int channel(double v) {
        return (int) Math.round(Math.max(0, Math.min(1, v)) * 255);
    }

    public void cancel() {
        mCanceled = true;
    }
}
