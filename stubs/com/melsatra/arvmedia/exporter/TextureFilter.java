// Stand-in for the maker's native exporter (com.melsatra.arvmedia.exporter): the GL step an
// exporter runs on each decoded frame before encoding it.
package com.melsatra.arvmedia.exporter;

import java.nio.ByteBuffer;

public interface TextureFilter {

    /**
     * A decoded frame: its textures (the second one for a dual stream) and its time.
     */
    class Frame {
        public int textureId;
        public int secTextureId;
        public long rawPtsMs;
    }

    /**
     * A dashboard overlay image for a frame, RGBA.
     */
    class DashBoardImage {
        public ByteBuffer data;
        public int width;
        public int height;
    }

    int init(int a, int b, int c, int d, boolean e, int targetFb, boolean f);

    int filter(Frame frame);

    void deinit();

    DashBoardImage getDashboardData(long ptsUs);

    void tailClearRGBA(ByteBuffer buffer, int width, int height);

    void tailClearI420(ByteBuffer y, ByteBuffer u, ByteBuffer v, int stride, int height);

    void tailClearNV12(ByteBuffer y, ByteBuffer uv, int stride, int height);
}
