/*
 * Builds the lens list of a fisheye file from its underscore-separated offset string and hands out
 * read-only lens views. parseOffset is the only way in. It first reads the trailing fields that
 * all lenses share, then builds one Lens from each block of six leading numbers. If parsing throws
 * or yields no lens, it falls back to two stock lenses. Equality and hashing depend on the offset
 * string alone, so two modes parsed from the same text compare equal.
 */
package com.melsatra.insta360.arutils.vo;

import java.util.ArrayList;
import java.util.List;

/**
 * The lenses of a file, parsed from its offset string. The string is the fields joined by "_":
 * <pre>
 * lensCount, then per lens: centerX, centerY, radius, yaw, pitch, roll,
 * then originWidth, originHeight, lensVersion,
 * and optionally: fieldOfView, blendWidth and five mapping coefficients (offset version 5).
 * </pre>
 * Missing trailing fields take their defaults: lens version {@link LENSTYPE#ONEX}, a 200 degree
 * field of view, a 10 degree blend and an equidistant mapping (r = theta). A string that cannot
 * be read gives two default lenses centred in the halves of a 2:1 frame, so the callers always
 * find lens 0 and lens 1.
 */
public class FishEyeMode {

    /**
     * Defaults for offsets below version 5 and for the fallback lenses.
     */
    private static final float DEFAULT_FOV = 200f;
    private static final float DEFAULT_BLEND_WIDTH = 10f;
    /**
     * This gives r = theta, since only the first coefficient is 1. Every default lens holds this
     * one array, which is why getMapParams returns a copy.
     */
    private static final double[] EQUIDISTANT = {1, 0, 0, 0, 0};

    private final String mOffset;
    private final List<IFishEyeLens> mLenses = new ArrayList<>();

    private FishEyeMode(String offset) {
        mOffset = offset;
    }

    public static FishEyeMode parseOffset(String offset) {
        FishEyeMode mode = new FishEyeMode(offset);
        try {
            String[] f = offset.trim().split("_");
            int count = Integer.parseInt(f[0]);
            // Index of the first field after the per-lens blocks. With count 2, base is 13, so
            // width is f[13], height f[14] and lens version f[15]. A count of 0 adds no lens and
            // so takes the fallback. A negative count makes base negative, and f[base] throws.
            int base = 1 + count * 6;
            // Width and height may be written as decimals; "3840.0" truncates to 3840.
            int width = (int) Float.parseFloat(f[base]);
            int height = (int) Float.parseFloat(f[base + 1]);
            int lensVersion = f.length > base + 2 ? (int) Float.parseFloat(f[base + 2]) : LENSTYPE.ONEX.getType();
            int offsetVersion = 3;
            float fov = DEFAULT_FOV;
            float blend = DEFAULT_BLEND_WIDTH;
            double[] params = EQUIDISTANT;
            // Version 5 needs all seven extras. With count 2 the string needs at least 23 fields:
            // fov at f[16], blend at f[17] and coefficients at f[18] to f[22]. One to six extra
            // fields are ignored, and the lens stays version 3.
            if (f.length >= base + 3 + 7) {
                offsetVersion = 5;
                fov = Float.parseFloat(f[base + 3]);
                blend = Float.parseFloat(f[base + 4]);
                params = new double[5];
                for (int i = 0; i < 5; i++) {
                    params[i] = Double.parseDouble(f[base + 5 + i]);
                }
            }
            for (int i = 0; i < count; i++) {
                int p = 1 + i * 6;
                mode.mLenses.add(new Lens(Float.parseFloat(f[p]), Float.parseFloat(f[p + 1]), Float.parseFloat(f[p + 2]),
                        Float.parseFloat(f[p + 3]), Float.parseFloat(f[p + 4]), Float.parseFloat(f[p + 5]),
                        width, height, fov, blend, params, offsetVersion, lensVersion));
            }
        } catch (RuntimeException e) {
            // A bad number, a short string or a null offset (trim throws) all land here. Clearing
            // drops any lenses added before the failing one.
            mode.mLenses.clear();
        }
        // After this step getLensCount is at least 1: either all count lenses parsed (count at
        // least 1), or these two were added.
        if (mode.mLenses.isEmpty()) {
            int width = 2, height = 1;
            // Fallback geometry in a 2-by-1 frame: centres at x 0.5 and 1.5, radius 0.5, and the
            // second lens turned 180 degrees in yaw.
            mode.mLenses.add(new Lens(0.5f, 0.5f, 0.5f, 0, 0, 0, width, height, DEFAULT_FOV, DEFAULT_BLEND_WIDTH,
                    EQUIDISTANT, 3, LENSTYPE.ONEX.getType()));
            mode.mLenses.add(new Lens(1.5f, 0.5f, 0.5f, 180, 0, 0, width, height, DEFAULT_FOV, DEFAULT_BLEND_WIDTH,
                    EQUIDISTANT, 3, LENSTYPE.ONEX.getType()));
        }
        return mode;
    }

    /**
     * Throws IndexOutOfBoundsException for an index outside 0 to getLensCount() - 1.
     */
    public IFishEyeLens getLens(int index) {
        return mLenses.get(index);
    }

    public int getLensCount() {
        return mLenses.size();
    }

    public String getOffset() {
        return mOffset;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof FishEyeMode)) {
            return false;
        }
        String other = ((FishEyeMode) o).mOffset;
        // A null offset equals only another null offset.
        return mOffset == null ? other == null : mOffset.equals(other);
    }

    @Override
    public int hashCode() {
        return mOffset == null ? 0 : mOffset.hashCode();
    }

    private static class Lens implements IFishEyeLens {
        private final float mCenterX, mCenterY, mCenterR, mYaw, mPitch, mRoll;
        private final int mOriginWidth, mOriginHeight;
        private final float mFov, mBlendWidth;
        private final double[] mParams;
        private final int mOffsetVersion, mLenVersion;

        Lens(float centerX, float centerY, float centerR, float yaw, float pitch, float roll, int originWidth,
             int originHeight, float fov, float blendWidth, double[] params, int offsetVersion, int lenVersion) {
            mCenterX = centerX;
            mCenterY = centerY;
            mCenterR = centerR;
            mYaw = yaw;
            mPitch = pitch;
            mRoll = roll;
            mOriginWidth = originWidth;
            mOriginHeight = originHeight;
            mFov = fov;
            mBlendWidth = blendWidth;
            mParams = params;
            mOffsetVersion = offsetVersion;
            mLenVersion = lenVersion;
        }

        /**
         * r(theta) = p0 theta + p1 theta^2 + ... + p4 theta^5, theta in radians.
         */
        @Override
        public double map(double degree) {
            double theta = Math.toRadians(degree);
            double r = 0;
            double power = theta;
            // Works for any number of coefficients. With the default {1,0,0,0,0}, 90 degrees gives
            // theta of about 1.5708, and r is the same.
            for (double p : mParams) {
                r += p * power;
                power *= theta;
            }
            return r;
        }

        @Override
        public double[] getMapParams() {
            // A copy, so callers cannot change an array that several lenses may share.
            return mParams.clone();
        }

        @Override
        public float getCenterX() {
            return mCenterX;
        }

        @Override
        public float getCenterY() {
            return mCenterY;
        }

        @Override
        public float getCenterR() {
            return mCenterR;
        }

        @Override
        public float getYawAngle() {
            return mYaw;
        }

        @Override
        public float getPitchAngle() {
            return mPitch;
        }

        @Override
        public float getRollAngle() {
            return mRoll;
        }

        @Override
        public int getOriginWidth() {
            return mOriginWidth;
        }

        @Override
        public int getOriginHeight() {
            return mOriginHeight;
        }

        @Override
        public float getFieldOfView() {
            return mFov;
        }

        @Override
        public float getBlendWidth() {
            return mBlendWidth;
        }

        @Override
        public int getOffsetVersion() {
            return mOffsetVersion;
        }

        @Override
        public int getLenVersion() {
            return mLenVersion;
        }
    }
}
