// Stand-in for the maker's native object tracker (com.melsatra.algorithm.KCFTracker). It tracks
// by template matching: the grey patch of the first rect is looked for in each new frame within
// a window around its last place (least mean absolute difference); the match is lost when even
// the best place differs by more than a quarter of the grey range.
package com.melsatra.algorithm;

import android.graphics.Rect;

public class KCFTracker {

    public static class TrackerImage {
        public int width;
        public int height;
        /**
         * RGB, three bytes a pixel, row by row.
         */
        public byte[] data;
    }

    private static final double LOST_DIFFERENCE = 64;

    private int[] mTemplate;
    private final Rect mRect = new Rect();

    public synchronized void init(TrackerImage image, Rect rect) {
        mRect.set(rect);
        mRect.intersect(0, 0, image.width, image.height);
        mTemplate = patch(image, mRect.left, mRect.top, mRect.width(), mRect.height());
    }

    /**
     * Finds the object in image; on success out is its rect and true is returned.
     */
    public synchronized boolean update(TrackerImage image, Rect out) {
        if (mTemplate == null || mRect.isEmpty()) {
            return false;
        }
        int w = mRect.width(), h = mRect.height();
        int reachX = Math.max(2, w / 2), reachY = Math.max(2, h / 2);
        double best = Double.MAX_VALUE;
        int bestX = mRect.left, bestY = mRect.top;
        int step = Math.max(1, Math.min(w, h) / 16);
        for (int y = Math.max(0, mRect.top - reachY); y <= Math.min(image.height - h, mRect.top + reachY); y += step) {
            for (int x = Math.max(0, mRect.left - reachX); x <= Math.min(image.width - w, mRect.left + reachX); x += step) {
                double d = difference(image, x, y, w, h, best);
                if (d < best) {
                    best = d;
                    bestX = x;
                    bestY = y;
                }
            }
        }
        if (best > LOST_DIFFERENCE) {
            return false;
        }
        mRect.offsetTo(bestX, bestY);
        out.set(mRect);
        return true;
    }

    public synchronized void deinit() {
        mTemplate = null;
        mRect.setEmpty();
    }

    private static int grey(TrackerImage image, int x, int y) {
        int i = (y * image.width + x) * 3;
        return ((image.data[i] & 0xff) + (image.data[i + 1] & 0xff) + (image.data[i + 2] & 0xff)) / 3;
    }

    private static int[] patch(TrackerImage image, int left, int top, int w, int h) {
        int[] p = new int[Math.max(0, w * h)];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                p[y * w + x] = grey(image, left + x, top + y);
            }
        }
        return p;
    }

    private double difference(TrackerImage image, int left, int top, int w, int h, double giveUp) {
        long sum = 0;
        long limit = (long) (giveUp * w * h);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                sum += Math.abs(grey(image, left + x, top + y) - mTemplate[y * w + x]);
            }
            if (sum > limit) {
                return Double.MAX_VALUE;
            }
        }
        return (double) sum / (w * h);
    }
}
