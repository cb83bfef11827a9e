/*
 * Extends the Rajawali vertex shader with a second texture coordinate, an alpha coordinate and an
 * optional vec3 waterproof-case coordinate, each copied unchanged into a varying. initialize
 * declares the attributes and varyings, main emits the GLSL copies, setLocations looks up the
 * attribute locations, and applyParams points each attribute at a GL buffer object. The buffer
 * handles come from the setters and must be set before applyParams, because each attribute reads
 * from offset 0 of the buffer just bound.
 */
package com.melsatra.insta360.sdk.render.ext3d.shaders;

import android.opengl.GLES20;

import org.rajawali3d.materials.shaders.VertexShader;

/**
 * 含有第二组纹理坐标和 alpha 纹理坐标的顶点着色器
 */
public class DualUVWithAlphaVertexShader extends VertexShader{
    private static final String ATTR_ALPHA = "aAlpha";
    private static final String ATTR_TEXTURE_COORD2 = "aSecondTextureCoord";
    private static final String ATTR_WP_ALPHA_COORD = "aWpAlphaCoord";
    private static final String VARY_ALPHA = "vAlpha";
    private static final String VARY_TEXTURE_COORD2 = "vSecondTextureCoord";
    private static final String VARY_WP_ALPHA_COORD = "vWpAlphaCoord";

    /**
     * Shader-graph variables used by main to emit GLSL, not per-vertex values.
     */
    private RVec2 maTextureCoord2;
    private RVec2 maAlpha;
    private RVec2 mvTextureCoord2;
    private RVec2 mvAlpha;
    private int maTextureCoord2Handle;
    private int maAlphaHandle;

    private int maTextureCoord2BufferHandle;        //在这里把 bufferHandle 存起来，然后在 applyParams 里面用。
    private int maAlphaBufferHandle;

    private RVec3 maWpAlphaCoord;
    private RVec3 mvWpAlphaCoord;
    /**
     * Stays -1 unless the waterproof flag is on when setLocations runs.
     */
    private int mWpCaseCoordHandle = -1;
    private int mWpCaseCoordBufferHandle = -1;
    /**
     * Fixed at construction; it gates the location lookup, the buffer binding and the varying
     * copy. initialize declares the waterproof attribute and varying either way.
     */
    private boolean mWaterproofOptimize = false;

    /**
     * @param rawResId 自定义的 Shader 字符串资源 ID
     * @param waterproofOptimize 是否启用防水壳纹理坐标
     */
    public DualUVWithAlphaVertexShader(int rawResId, boolean waterproofOptimize) {
        super(rawResId);
        mWaterproofOptimize = waterproofOptimize;
    }

    public DualUVWithAlphaVertexShader(boolean waterproofOptimize) {
        super();
        mWaterproofOptimize = waterproofOptimize;
    }

    @Override
    public void initialize() {
        super.initialize();
        maTextureCoord2 = (RVec2) addAttribute(ATTR_TEXTURE_COORD2, DataType.VEC2);
        maAlpha = (RVec2) addAttribute(ATTR_ALPHA, DataType.VEC2);

        mvAlpha = (RVec2) addVarying(VARY_ALPHA, DataType.VEC2);
        mvTextureCoord2 = (RVec2) addVarying(VARY_TEXTURE_COORD2, DataType.VEC2);
        maWpAlphaCoord = (RVec3) addAttribute(ATTR_WP_ALPHA_COORD, DataType.VEC3);
        mvWpAlphaCoord = (RVec3) addVarying(VARY_WP_ALPHA_COORD, DataType.VEC3);
    }

    @Override
    public void setLocations(int programHandle) {
        // These lookups happen before super.setLocations, so they do not depend on anything the
        // base class resolves.
        maTextureCoord2Handle = getAttribLocation(programHandle, ATTR_TEXTURE_COORD2);
        maAlphaHandle = getAttribLocation(programHandle, ATTR_ALPHA);
        if (mWaterproofOptimize) {
            mWpCaseCoordHandle = getAttribLocation(programHandle, ATTR_WP_ALPHA_COORD);
        }

        super.setLocations(programHandle);
    }

    @Override
    public void applyParams() {
        super.applyParams();

        //设置纹理坐标 2
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, maTextureCoord2BufferHandle);
        // A location of -1 means the attribute is inactive in the linked program, so its array is
        // left untouched.
        if (maTextureCoord2Handle != -1) {
            GLES20.glEnableVertexAttribArray(maTextureCoord2Handle);
            // The final 0 is a byte offset into the GL_ARRAY_BUFFER bound just above, so binding
            // must come first; size 2 and stride 0 mean tightly packed vec2s.
            GLES20.glVertexAttribPointer(maTextureCoord2Handle, 2, GLES20.GL_FLOAT, false, 0, 0);
        }

        //设置 alpha shader 的纹理坐标
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, maAlphaBufferHandle);

        if (maAlphaHandle != -1) {
            GLES20.glEnableVertexAttribArray(maAlphaHandle);
            GLES20.glVertexAttribPointer(maAlphaHandle, 2, GLES20.GL_FLOAT, false, 0, 0);
        }

        // The waterproof attribute uses its own buffer and three floats per vertex.
        if (mWaterproofOptimize) {
            GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, mWpCaseCoordBufferHandle);
            GLES20.glEnableVertexAttribArray(mWpCaseCoordHandle);
            GLES20.glVertexAttribPointer(mWpCaseCoordHandle, 3, GLES20.GL_FLOAT, false, 0, 0);
        }
    }

    @Override
    public void main() {
        super.main();
        // Each assign emits a GLSL statement that copies the attribute to its varying for the
        // fragment stage.
        mvTextureCoord2.assign(maTextureCoord2);
        mvAlpha.assign(maAlpha);
        // With the flag off, vWpAlphaCoord is declared but never written.
        if (mWaterproofOptimize) {
            mvWpAlphaCoord.assign(maWpAlphaCoord);
        }
    }

    public int getAlphaBufferHandle() {
        return maAlphaBufferHandle;
    }

    /**
     * Takes a GL buffer object name that applyParams binds on each draw.
     */
    public void setAlphaBufferHandle(int alphaBufferHandle) {
        maAlphaBufferHandle = alphaBufferHandle;
    }

    public void setWpCaseCoordBufferHandle(int wpCaseCoordBufferHandle) {
        mWpCaseCoordBufferHandle = wpCaseCoordBufferHandle;
    }

    public int getTextureCoord2BufferHandle() {
        return maTextureCoord2BufferHandle;
    }

    public void setTextureCoord2BufferHandle(int textureCoord2BufferHandle) {
        maTextureCoord2BufferHandle = textureCoord2BufferHandle;
    }
}
