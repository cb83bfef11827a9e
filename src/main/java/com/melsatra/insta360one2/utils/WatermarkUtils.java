/*
 * Works out where the bundled watermark image should sit in the bottom-right corner of a frame,
 * and builds a GPU blend filter that draws it there. getWatermarkRect reads only the image's pixel
 * bounds so it can keep the aspect ratio. It scales the logo size and corner offsets against a
 * 1792-unit reference. getWatermarkFilter takes that rect as the filter's border, and both methods
 * use getWatermarkResId so the measured image and the drawn image match.
 */
package com.melsatra.insta360one2.utils;

import android.graphics.BitmapFactory;

import com.melsatra.android.gpuimage.GPUImageSourceOverBlendFilter;
import com.melsatra.android.gpuimage.GPUImageWatermarkFilter;
import com.melsatra.insta360.arutils.utils.CropRect;
import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360one2.R;

public class WatermarkUtils {

    public static int getWatermarkResId() {
        return R.drawable.ic_watermark_one2;
    }

    public static CropRect getWatermarkRect(int width, int height, int marginLeft, int marginTop) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the image bounds are decoded here, so no bitmap is allocated; outWidth and
        // outHeight are all that is read afterwards.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(FrameworksApplication.getInstance().getResources(), getWatermarkResId(), options);

        int validWidth = width - marginLeft * 2;
        int validHeight = height - marginTop * 2;
        // Offsets and logo width are proportional to the usable area, for example width 1920 with
        // marginLeft 64 gives validWidth 1792, align 50 and logoWidth 313.
        int align = 50 * validWidth / 1792;

        // The vertical offset scales validHeight by the same 1792 divisor as the horizontal one.
        int align2 = 46 * validHeight / 1792;
        int logoHeight = options.outHeight;

        int logoWidth = 313 * validWidth / 1792;
        // This rescales the image's native height by logoWidth / outWidth so the logo keeps its
        // aspect ratio.
        logoHeight = logoWidth * logoHeight / options.outWidth;

        CropRect cropRect = new CropRect();
        // The rect is measured back from the right and bottom edges, so right minus left equals
        // logoWidth and bottom minus top equals logoHeight.
        cropRect.left = width - logoWidth - align - marginLeft;
        cropRect.top = height - logoHeight - align2 - marginTop;
        cropRect.right = width - align - marginLeft;
        cropRect.bottom = height - align2 - marginTop;

        return cropRect;
    }

    public static GPUImageSourceOverBlendFilter getWatermarkFilter(CropRect rect) {
        GPUImageWatermarkFilter gpuImageSourceOverBlendFilter = new GPUImageWatermarkFilter(FrameworksApplication.getInstance());
        gpuImageSourceOverBlendFilter.setBitmapByIndex(FrameworksApplication.getInstance().getResources(), getWatermarkResId(), 0);
        gpuImageSourceOverBlendFilter.setBoarder(rect);
        return gpuImageSourceOverBlendFilter;
    }
}
