package com.melsatra.insta360.arutils.stitcher;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.melsatra.insta360.arutils.vo.FishEyeMode;
import com.melsatra.insta360.arutils.vo.IFishEyeLens;
import com.melsatra.insta360.arutils.vo.LENSTYPE;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Works out where each lens's image circle lies in unstitched photos and writes it into the
 * offset. Each lens covers its share of the frame (lens i the i-th of equal columns); in that
 * share the pixels brighter than the dark border are the image circle, whose centroid is the
 * optical centre and whose area gives the radius. The results of all photos are averaged. The
 * score is the share of the lit pixels that fall inside the found circles.
 */
public class AutoStitcher {

    private static final int ANALYSIS_WIDTH = 512;
    private static final int DARK_LEVEL = 24;

    public interface Callback {
        void onResult(String offset, double matcherTime, float score);

        void onError(String msg);
    }

    private final String mOffset;
    private final int mVersion;
    private final LENSTYPE mLensType;
    private final List<String> mImages;
    private volatile boolean mCanceled;

    private AutoStitcher(Builder builder) {
        mOffset = builder.mOffset;
        mVersion = builder.mVersion;
        mLensType = builder.mLensType;
        mImages = new ArrayList<>(builder.mImages);
    }

    public void cancel() {
        mCanceled = true;
    }

    /**
     * Runs on the calling thread; callback gets the result or the reason it failed.
     */
    public void start(Context context, Callback callback) {
        long start = System.nanoTime();
        if (mOffset == null || mImages.isEmpty()) {
            callback.onError("no offset or no image");
            return;
        }
        String[] fields = mOffset.trim().split("_");
        FishEyeMode mode = FishEyeMode.parseOffset(mOffset);
        int lensCount = mode.getLensCount();
        if (fields.length < 1 + lensCount * 6 + 2) {
            callback.onError("offset cannot be read: " + mOffset);
            return;
        }
        double[][] sums = new double[lensCount][3];
        double inside = 0;
        double lit = 0;
        for (String path : mImages) {
            if (mCanceled) {
                callback.onError("canceled");
                return;
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            if (options.outWidth <= 0) {
                callback.onError("cannot read image " + path);
                return;
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = Math.max(1, options.outWidth / ANALYSIS_WIDTH);
            Bitmap bitmap = BitmapFactory.decodeFile(path, options);
            if (bitmap == null) {
                callback.onError("cannot decode image " + path);
                return;
            }
            IFishEyeLens lens0 = mode.getLens(0);
            double scaleX = (double) lens0.getOriginWidth() / bitmap.getWidth();
            double scaleY = (double) lens0.getOriginHeight() / bitmap.getHeight();
            int share = bitmap.getWidth() / lensCount;
            for (int i = 0; i < lensCount; i++) {
                double[] circle = findCircle(bitmap, i * share, share);
                if (circle == null) {
                    bitmap.recycle();
                    callback.onError("no lens image found for lens " + i + " in " + path);
                    return;
                }
                sums[i][0] += circle[0] * scaleX;
                sums[i][1] += circle[1] * scaleY;
                sums[i][2] += circle[2] * scaleX;
                inside += circle[3];
                lit += circle[4];
            }
            bitmap.recycle();
        }
        for (int i = 0; i < lensCount; i++) {
            int p = 1 + i * 6;
            fields[p] = format(sums[i][0] / mImages.size());
            fields[p + 1] = format(sums[i][1] / mImages.size());
            fields[p + 2] = format(sums[i][2] / mImages.size());
        }
        int versionField = 1 + lensCount * 6 + 2;
        if (mLensType != null && fields.length > versionField) {
            fields[versionField] = String.valueOf(mLensType.getType());
        }
        StringBuilder result = new StringBuilder(fields[0]);
        for (int i = 1; i < fields.length; i++) {
            result.append('_').append(fields[i]);
        }
        double matcherTime = (System.nanoTime() - start) / 1e6;
        callback.onResult(result.toString(), matcherTime, lit == 0 ? 0 : (float) (inside / lit));
    }

    /**
     * Centroid x, y and radius of the lit pixels in columns [x0, x0 + width), plus how many lit
     * pixels lie inside that circle and how many there are; null when nothing is lit.
     */
    private static double[] findCircle(Bitmap bitmap, int x0, int width) {
        double sx = 0, sy = 0, n = 0;
        int h = bitmap.getHeight();
        for (int y = 0; y < h; y++) {
            for (int x = x0; x < x0 + width; x++) {
                if (isLit(bitmap.getPixel(x, y))) {
                    sx += x;
                    sy += y;
                    n++;
                }
            }
        }
        if (n == 0) {
            return null;
        }
        double cx = sx / n, cy = sy / n;
        double r = Math.sqrt(n / Math.PI);
        double in = 0;
        for (int y = 0; y < h; y++) {
            for (int x = x0; x < x0 + width; x++) {
                if (isLit(bitmap.getPixel(x, y)) && Math.hypot(x - cx, y - cy) <= r) {
                    in++;
                }
            }
        }
        return new double[]{cx, cy, r, in, n};
    }

    private static boolean isLit(int color) {
        return (Color.red(color) + Color.green(color) + Color.blue(color)) / 3 > DARK_LEVEL;
    }

    private static String format(double value) {
        return String.format(Locale.US, "%.3f", value);
    }

    public static class Builder {
        private String mOffset;
        private int mVersion;
        private LENSTYPE mLensType;
        private final List<String> mImages = new ArrayList<>();

        public Builder setOffset(String offset) {
            mOffset = offset;
            return this;
        }

        public Builder setVersion(int version) {
            mVersion = version;
            return this;
        }

        public Builder setLensType(LENSTYPE lensType) {
            mLensType = lensType;
            return this;
        }

        public Builder addImage(String path) {
            mImages.add(path);
            return this;
        }

        public AutoStitcher build() {
            return new AutoStitcher(this);
        }
    }
}
