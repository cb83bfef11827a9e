// Stand-in for the maker's native video editor (com.melsatra.arveditor.filter): the GL step the
// editor runs on each decoded frame.
package com.melsatra.arveditor.filter;

public interface TextureFilter {

    /**
     * A decoded frame: its texture and its time.
     */
    class Frame {
        public int textureId;
        public long rawPtsMs;
    }

    int init(int textureId, int index, boolean isTextureId, int targetFb, boolean rotated);

    int filter(Frame frame);

    void deinit();
}
