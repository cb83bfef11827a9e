package com.melsatra.insta360.arutils.source;

import com.melsatra.insta360.arutils.vo.FishEyeMode;

/**
 * Something the renderer can show: an image, a video, a stream or a texture, with the frame size
 * and the lens offset that say how to unwrap it.
 */
public interface ISource {

    SOURCE_TYPE getType();

    /**
     * The url, path, bitmap or texture name the source was made from.
     */
    Object getData();

    int getWidth();

    int getHeight();

    /**
     * The lens offset string (see {@link FishEyeMode}), or null when the source has none.
     */
    String getOffset();

    boolean hasOffset();

    void updateOffset(String offset);

    /**
     * The lenses parsed from the offset.
     */
    FishEyeMode getTextureVO();

    MODEL_TYPE getModelType();

    /**
     * The text comment stored in the file, or "" when it has none.
     */
    String getComment();
}
