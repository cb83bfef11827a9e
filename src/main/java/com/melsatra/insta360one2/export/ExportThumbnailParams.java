/*
 * Holds export parameters together with the callback that receives a generated thumbnail. Both
 * public fields are set by the constructor, and toString prints both.
 */
package com.melsatra.insta360one2.export;

public class ExportThumbnailParams {

    public ExportParams mExportParams;
    public ThumbnailGenerator.IGenerateThumbnailCallback mGenerateThumbnailCallback;

    public ExportThumbnailParams(ExportParams exportParams, ThumbnailGenerator.IGenerateThumbnailCallback generateThumbnailCallback) {
        mExportParams = exportParams;
        mGenerateThumbnailCallback = generateThumbnailCallback;
    }

    @Override
    public String toString() {
        return "ExportThumbnailParams{" +
                "mExportParams=" + mExportParams +
                ", mGenerateThumbnailCallback=" + mGenerateThumbnailCallback +
                '}';
    }
}
