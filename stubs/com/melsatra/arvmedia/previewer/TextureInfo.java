// Stand-in for the maker's native media previewer (com.melsatra.arvmedia.previewer): the frame a
// video texture holds.
package com.melsatra.arvmedia.previewer;

public class TextureInfo {

    private final int mTextureId;
    private final long mOriginalPts;
    private final long mRepeatMediaTimeOffsetMs;

    public TextureInfo(int textureId, long originalPts, long repeatMediaTimeOffsetMs) {
        mTextureId = textureId;
        mOriginalPts = originalPts;
        mRepeatMediaTimeOffsetMs = repeatMediaTimeOffsetMs;
    }

    public int getTextureId() {
        return mTextureId;
    }

    public long getOriginalPts() {
        return mOriginalPts;
    }

    public long getRepeatMediaTimeOffsetMs() {
        return mRepeatMediaTimeOffsetMs;
    }
}
