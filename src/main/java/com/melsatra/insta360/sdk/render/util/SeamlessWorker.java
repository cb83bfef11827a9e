/*
 * Holds a SeamlessBlender set up from a camera offset string. After an image is supplied, it reads
 * three lookup maps back from the blender: two two-channel maps and one alpha map, which callers
 * sample with bilinear interpolation. Calls must come in order: setEnabled(true), then init or
 * reinit with a positive size and a non-empty offset, then setImageSource, setImageBitmap or
 * setImageData. Each step returns silently when its precondition is missing. release drops the
 * blender, the maps and the remembered source, so the next load starts over.
 */
package com.melsatra.insta360.sdk.render.util;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;

import com.melsatra.algorithm.SeamlessBlender;
import com.melsatra.insta360.arutils.source.ImageSource;
import com.melsatra.insta360.arutils.vo.FishEyeMode;
import com.melsatra.insta360.arutils.vo.LENSTYPE;

import org.rajawali3d.util.RawShaderLoader;

public class SeamlessWorker {

    private final String TAG = "SeamlessWorker";

    SeamlessBlender mSeamlessBlender;

    /**
     * Set to true by initMaps and cleared only by release.
     */
    boolean mUseSeamless;
    /**
     * Checked by init, reinit, setImageSource and initMaps, so nothing is created or loaded until
     * setEnabled(true) has been called.
     */
    boolean mEnabled = false;
    /**
     * The offset last accepted by init or reinit; reinit compares against it to skip rebuilding.
     */
    String mOffset;

    int mWidth;
    int mHeight;

    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }

    public boolean isEnabled() {
        return mEnabled;
    }

    /**
     * Text of the last ImageSource data that was loaded, used to skip reloading the same source.
     */
    private String mLastUrl;

    /**
     * mEnabled is left as it is, so a released worker can be initialised again directly. Clearing
     * mLastUrl makes the next setImageSource reload even an identical source.
     */
    public void release() {
        mLastUrl = null;
        mUseSeamless = false;
        if (mSeamlessBlender != null) {
            mSeamlessBlender.release();
            mSeamlessBlender = null;
        }
        mLeftMap = null;
        mRightMap = null;
        mLeftAlphaMap = null;
        mHeight = 0;
        mWidth = 0;
    }

    public void init(int width, int height, String offset) {

        if (!mEnabled) {
            return;
        }

        if (width <= 0 || height <= 0) {
            return;
        }

        if (TextUtils.isEmpty(offset)) {
            return;
        }

        Log.i(TAG, " init: " + width + ", " + height + ", " + offset);

        mSeamlessBlender = new SeamlessBlender(0);

        mWidth = width;
        mHeight = height;
        mOffset = offset;

        if (null != mOffset) {
            FishEyeMode fishEyeMode = FishEyeMode.parseOffset(mOffset);
            // The blend angle follows the lens version of lens 0 parsed from the offset: 12 for
            // ONE, 10 for ONEX, and 8 for the waterproof and diving variants. Any other version
            // gets no setBlendAngle call.
            if (fishEyeMode.getLens(0).getLenVersion() == LENSTYPE.ONE.getType()) {
                mSeamlessBlender.setBlendAngle(12.0f);
            } else if (fishEyeMode.getLens(0).getLenVersion() == LENSTYPE.ONE_WATERPROOF.getType()) {
                mSeamlessBlender.setBlendAngle(8.0f);
            } else if (fishEyeMode.getLens(0).getLenVersion() == LENSTYPE.ONEX.getType()) {
                mSeamlessBlender.setBlendAngle(10.0f);
            }else if (fishEyeMode.getLens(0).getLenVersion() == LENSTYPE.ONEXDIVING_WATER.getType()) {
                mSeamlessBlender.setBlendAngle(8.0f);
            }else if (fishEyeMode.getLens(0).getLenVersion() == LENSTYPE.ONEXWATERPROOF.getType()) {
                mSeamlessBlender.setBlendAngle(8.0f);
            }
        }

        mSeamlessBlender.init(mWidth, mHeight, mOffset);
    }

    public void reinit(int width, int height, String offset) {
        if (!mEnabled) {
            return;
        }

        if (width <= 0 || height <= 0) {
            return;
        }

        if (TextUtils.isEmpty(offset)) {
            return;
        }

        // An unchanged size and offset keep the current blender and maps, so repeated calls with
        // the same values do nothing.
        if (width == mWidth && height == mHeight && mOffset.equals(offset)) return;

        Log.i(TAG, " reinit: " + width + ", " + height + ", " + offset);

        // The previous blender is released before a new one takes its place.
        if (mSeamlessBlender != null) {
            mSeamlessBlender.release();
            mSeamlessBlender = null;
        }
        mSeamlessBlender = new SeamlessBlender(0);

        mWidth = width;
        mHeight = height;
        mOffset = offset;

        if (null != mOffset) {
            FishEyeMode fishEyeMode = FishEyeMode.parseOffset(mOffset);
            // Only ONE (12) and ONE_WATERPROOF (8) get an explicit angle here; the ONEX versions
            // handled in init get no setBlendAngle call on this path.
            if (fishEyeMode.getLens(0).getLenVersion() == LENSTYPE.ONE.getType()) {
                mSeamlessBlender.setBlendAngle(12.0f);
            } else if (fishEyeMode.getLens(0).getLenVersion() == LENSTYPE.ONE_WATERPROOF.getType()) {
                mSeamlessBlender.setBlendAngle(8.0f);
            }
        }

        // The stored maps are not touched here and still come from the previous image until
        // setImageData runs again.
        mSeamlessBlender.init(mWidth, mHeight, mOffset);
    }

    /**
     * Passes the pixels to the blender and then rebuilds the maps from it. Does nothing before
     * init or reinit has created a blender.
     */
    public void setImageData(int[] imageData) {
        if (mSeamlessBlender == null || imageData == null) return;

        Log.i(TAG, " setImageData: " + imageData);

        mSeamlessBlender.setImageData(imageData);
        initMaps();
    }

    public void setImageBitmap(Bitmap bitmap) {
        if (mSeamlessBlender == null || bitmap == null || bitmap.isRecycled()) return;

        Log.i(TAG, " setImageBitmap: " + bitmap);

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // Copies the whole bitmap row by row, with the stride equal to its width; for example, a
        // 4x2 bitmap gives 8 ints in row-major order.
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        this.setImageData(pixels);
    }

    /**
     * Uses the source's in-memory bitmap when it has one, otherwise decodes the source from its
     * URL with the context held by RawShaderLoader.
     */
    public void setImageSource(ImageSource source) {
        // Skip if the same source was already loaded and the maps exist
        if (mLastUrl != null && mLastUrl.equals(source.getData().toString()) && mLeftMap != null) {
            return;
        }
        if (!mEnabled) {
            return;
        }
        try {

            // The URL is stored before loading, so a failed load still records it. The check above
            // also requires mLeftMap, so such a source is tried again next time.
            mLastUrl = source.getData().toString();
            Log.i(TAG, " setImageSource: " + mLastUrl);

            Bitmap texture = source.getBitmapRef();
            if (texture != null) {
                setImageBitmap(texture);
            } else {
                Bitmap bitmap = source.getBitmapByUrl(RawShaderLoader.mContext.get());
                setImageBitmap(bitmap);
                // Only the bitmap decoded here is recycled; the source's own bitmap reference is
                // left alone.
                bitmap.recycle();
            }
        } catch (Throwable t) {
            // Any Throwable is printed and swallowed, and the previously stored maps stay in
            // place.
            t.printStackTrace();
        }
    }

    /**
     * Returns -1 when there is no blender or when points or image is empty; otherwise it returns
     * the blender's own result.
     */
    public int blendImage(String points, String image, int FISHEYE_SIZE, int RESULT_SIZE) {
        if (mSeamlessBlender == null || TextUtils.isEmpty(points) || TextUtils.isEmpty(image)) {
            return -1;
        }
        return mSeamlessBlender.blendImage(points, image, FISHEYE_SIZE, RESULT_SIZE);
    }

    /**
     * Same guard and -1 result as blendImage, delegating to the blender method of the same name.
     */
    public int blendImageWithNotSetImage(String points, String image, int FISHEYE_SIZE, int RESULT_SIZE) {
        if (mSeamlessBlender == null || TextUtils.isEmpty(points) || TextUtils.isEmpty(image)) {
            return -1;
        }
        return mSeamlessBlender.blendImageWithNotSetImage(points, image, FISHEYE_SIZE, RESULT_SIZE);
    }

    /**
     * Filled by initMaps; leftMap, rightMap and leftAlphaMap sample these and need them to be
     * non-null.
     */
    SeamlessBlender.BlenderMap mLeftMap;
    SeamlessBlender.BlenderMap mRightMap;
    SeamlessBlender.BlenderMap mLeftAlphaMap;

    /**
     * Bilinear sample at pixel coordinates (xOffset, yOffset) over interleaved data, where element
     * i of pixel (col,row) sits at (row*width+col)*channel+i. A neighbour past the right or bottom
     * edge wraps to column or row 0.
     */
    private float[] mapValue(float xOffset, float yOffset, SeamlessBlender.BlenderMap bmap, int channel) {
        //双线性插值
        int blX = (int) xOffset;
        int blY = (int) yOffset;
        int trX = blX + 1;
        int trY = blY + 1;

        if (trX >= bmap.width) {
            trX = 0;
        }

        if (trY >= bmap.height) {
            trY = 0;
        }

        xOffset = xOffset - blX;
        yOffset = yOffset - blY;

        // Example: at (2.25, 3.5) the fractions are 0.25 and 0.5, giving weights 0.375 for (2,3),
        // 0.125 for (3,3), 0.375 for (2,4) and 0.125 for (3,4), which sum to 1.
        float blRatio = (1.0f - xOffset) * (1.0f - yOffset);
        float brRatio = (1.0f - xOffset) * yOffset;
        float tlRatio = xOffset * (1.0f - yOffset);
        float trRatio = xOffset * yOffset;

        int thisRowPosBL = bmap.width * blY;
        int nextRowPosBL = bmap.width * trY;
        float[] result = new float[channel];
        for (int i = 0; i < channel; i++) {
            result[i] = bmap.data[(thisRowPosBL + blX) * channel + i] * blRatio +
                    bmap.data[(thisRowPosBL + trX) * channel + i] * tlRatio +
                    bmap.data[(nextRowPosBL + blX) * channel + i] * brRatio +
                    bmap.data[(nextRowPosBL + trX) * channel + i] * trRatio;
        }

        return result;
    }

    /**
     * x and y run from 0 to 1 and are scaled to 0..width-1 and 0..height-1. At x=1 the wrapped
     * right neighbour gets weight 0. Returns two channels, and the map must already be loaded.
     */
    public float[] leftMap(float xOffset, float yOffset) {
        return mapValue(xOffset * (mLeftMap.width - 1), yOffset * (mLeftMap.height - 1), mLeftMap, 2);
    }

    public float[] rightMap(float xOffset, float yOffset) {
        return mapValue(xOffset * (mRightMap.width - 1), yOffset * (mRightMap.height - 1), mRightMap, 2);
    }

    /**
     * Same scaling as leftMap, but samples the single-channel alpha map and returns a one-element
     * array.
     */
    public float[] leftAlphaMap(float xOffset, float yOffset) {
        return mapValue(xOffset * (mLeftAlphaMap.width - 1), yOffset * (mLeftAlphaMap.height - 1), mLeftAlphaMap, 1);
    }

    /**
     * Reads the three maps back after the blender has received image data, and logs how long the
     * reads took.
     */
    private void initMaps() {

        if (mSeamlessBlender == null) return;
        if (!mEnabled) return;

        Log.i(TAG, "initMaps");

        long ts = System.currentTimeMillis();

        mLeftMap = getLeftMap(mSeamlessBlender);
        Log.i(TAG, "getLeftMap :" + mLeftMap.width + "," + mLeftMap.height + " length:" + mLeftMap.data.length);
        mRightMap = getRightMap(mSeamlessBlender);
        Log.i(TAG, "mRightMap :" + mRightMap.width + "," + mRightMap.height + " length:" + mRightMap.data.length);
        mLeftAlphaMap = getLeftAlpha(mSeamlessBlender);
        Log.i(TAG, "mLeftAlphaMap :" + mLeftAlphaMap.width + "," + mLeftAlphaMap.height + " length:" + mLeftAlphaMap.data.length);

        Log.i(TAG, "Seamless initMaps :" + (System.currentTimeMillis() - ts) + " MS");

        // This is the only place where mUseSeamless becomes true.
        if (mLeftMap != null && mRightMap != null && mLeftAlphaMap != null) {
            mUseSeamless = true;
        }
    }

    /**
     * setEnabled(false) turns this off without freeing the blender or the maps.
     */
    public boolean canUseSeamless() {
        return mUseSeamless && mEnabled;
    }

    public void cancelBlend() {
        if (mSeamlessBlender != null) {
            mSeamlessBlender.cancelBlend();
        }
    }

    /**
     * Each of the three getters allocates an empty BlenderMap and lets the blender fill it. The
     * parameter hides the field of the same name.
     */
    public SeamlessBlender.BlenderMap getLeftMap(SeamlessBlender mSeamlessBlender) {
        SeamlessBlender.BlenderMap blenderMap = new SeamlessBlender.BlenderMap();
        mSeamlessBlender.getLeftMap(blenderMap);
        return blenderMap;
    }

    public SeamlessBlender.BlenderMap getRightMap(SeamlessBlender mSeamlessBlender) {
        SeamlessBlender.BlenderMap blenderMap = new SeamlessBlender.BlenderMap();
        mSeamlessBlender.getRightMap(blenderMap);
        return blenderMap;
    }

    public SeamlessBlender.BlenderMap getLeftAlpha(SeamlessBlender mSeamlessBlender) {
        SeamlessBlender.BlenderMap blenderMap = new SeamlessBlender.BlenderMap();
        mSeamlessBlender.getLeftAlpha(blenderMap);
        return blenderMap;
    }
}
