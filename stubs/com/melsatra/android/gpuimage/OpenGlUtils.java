// Stand-in for the maker's GPUImage fork (com.melsatra.android.gpuimage), whose filters draw a
// texture through a GL shader. GL does not run here: a filter keeps its set-up (output size,
// target framebuffer, rotation) and its draw does nothing.
package com.melsatra.android.gpuimage;

import java.nio.ByteBuffer;

public class OpenGlUtils {

    /**
     * Uploads RGBA pixels into a texture (usedTexId, or a new one when it is -1) and gives its id;
     * with no GL here no texture exists, so the id given is usedTexId.
     */
    public static int loadTexture(ByteBuffer data, int width, int height, int usedTexId) {
        return usedTexId;
    }
}
