// Stand-in for the maker's native seam blender (com.melsatra.algorithm.SeamlessBlender). For a
// dual-lens frame it evens out the colour of the two lens images (each half is scaled toward the
// common mean colour) and gives the render models a blend map: the left lens's weight, falling
// linearly to 0 across a band of the blend angle around each seam; the warp maps move nothing.
package com.melsatra.algorithm;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileOutputStream;
import java.io.IOException;

public class SeamlessBlender {

    public static class BlenderMap {
        public int width;
        public int height;
        public float[] data;
    }

    private static final int MAP_WIDTH = 64;
    private static final int MAP_HEIGHT = 32;

    private float mBlendAngle = 10f;
    private int mWidth;
    private int mHeight;
    private int[] mImage;
    private volatile boolean mCanceled;

    public SeamlessBlender(int mode) {
    }

    public void setBlendAngle(float angle) {
        mBlendAngle = angle;
    }

    public void init(int width, int height, String offset) {
        mWidth = width;
        mHeight = height;
    }

    public void setImageData(int[] imageData) {
        mImage = imageData;
    }

    public void getLeftMap(BlenderMap map) {
        fill(map, 2, 0);
    }

    public void getRightMap(BlenderMap map) {
        fill(map, 2, 0);
    }

    /**
     * The left lens covers longitudes -90..90 (the middle of the map); its weight is 1 inside the
     * band, 0 outside, and falls linearly across the blend angle at each seam.
     */
    public void getLeftAlpha(BlenderMap map) {
        fill(map, 1, 0);
        for (int y = 0; y < MAP_HEIGHT; y++) {
            for (int x = 0; x < MAP_WIDTH; x++) {
                double longitude = (x + 0.5) / MAP_WIDTH * 360 - 180;
                double fromSeam = 90 - Math.abs(longitude);
                double alpha = 0.5 + fromSeam / Math.max(mBlendAngle, 1e-3);
                map.data[y * MAP_WIDTH + x] = (float) Math.max(0, Math.min(1, alpha));
            }
        }
    }

    /**
     * Brightness gain maps for the two lens images of a waterproof-shell shot, whose edges come
     * out darker: maps[0] for the left lens, maps[1] for the right, each a row of width values
     * rising from 1 in the middle of the image to 1.5 at its edge band (blendWidth2 wide at each
     * end).
     */
    public static void getLeftRightColorAdjust(int width, int blendWidth, String offset, BlenderMap[] maps) {
        for (BlenderMap map : maps) {
            map.width = width;
            map.height = 1;
            map.data = new float[width];
            for (int x = 0; x < width; x++) {
                int fromEdge = Math.min(x, width - 1 - x);
                float t = blendWidth <= 0 ? 0 : Math.max(0, 1 - (float) fromEdge / blendWidth);
                map.data[x] = 1 + 0.5f * t;
            }
        }
    }

    private static void fill(BlenderMap map, int channels, float value) {
        map.width = MAP_WIDTH;
        map.height = MAP_HEIGHT;
        map.data = new float[MAP_WIDTH * MAP_HEIGHT * channels];
        java.util.Arrays.fill(map.data, value);
    }

    /**
     * Colour-matches the two halves of the image file input and writes it to output as JPEG.
     * 0: done, -1: the image could not be read or written, -2: canceled.
     */
    public int blendImage(String input, String output, int width, int height) {
        mCanceled = false;
        Bitmap bitmap = BitmapFactory.decodeFile(input);
        if (bitmap == null) {
            return -1;
        }
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        bitmap.recycle();
        if (mCanceled) {
            return -2;
        }
        matchHalves(pixels, w, h);
        Bitmap out = Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
        try (FileOutputStream stream = new FileOutputStream(output)) {
            out.compress(Bitmap.CompressFormat.JPEG, 95, stream);
        } catch (IOException e) {
            return -1;
        } finally {
            out.recycle();
        }
        return mCanceled ? -2 : 0;
    }

    /**
     * As blendImage, for a blender whose image was never set.
     */
    public int blendImageWithNotSetImage(String input, String output, int width, int height) {
        return blendImage(input, output, width, height);
    }

    public void cancelBlend() {
        mCanceled = true;
    }

    public void release() {
        mImage = null;
    }

    private static void matchHalves(int[] pixels, int w, int h) {
        double[][] mean = new double[2][3];
        int half = w / 2;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int c = pixels[y * w + x];
                double[] m = mean[x < half ? 0 : 1];
                m[0] += (c >> 16) & 0xff;
                m[1] += (c >> 8) & 0xff;
                m[2] += c & 0xff;
            }
        }
        double[][] gain = new double[2][3];
        for (int k = 0; k < 3; k++) {
            double left = mean[0][k] / Math.max(1, half * h);
            double right = mean[1][k] / Math.max(1, (w - half) * h);
            double target = (left + right) / 2;
            gain[0][k] = left > 0 ? target / left : 1;
            gain[1][k] = right > 0 ? target / right : 1;
        }
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int i = y * w + x;
                int c = pixels[i];
                double[] g = gain[x < half ? 0 : 1];
                int r = clamp(((c >> 16) & 0xff) * g[0]);
                int gr = clamp(((c >> 8) & 0xff) * g[1]);
                int b = clamp((c & 0xff) * g[2]);
                pixels[i] = (c & 0xff000000) | (r << 16) | (gr << 8) | b;
            }
        }
    }

    private static int clamp(double v) {
        return (int) Math.max(0, Math.min(255, Math.round(v)));
    }
}
