/*
 * Vertex shader for the VR180 path that adds a second UV set, an alpha UV set and, optionally, a
 * vec3 waterproof-case coordinate, passing each straight to a varying. The order of use is:
 * initialize registers the variables, main generates the copy statements, setLocations fetches
 * attribute locations, and applyParams binds the caller-supplied buffer objects to those
 * locations. The setters must receive valid buffer names before drawing, since every attribute
 * pointer reads from offset 0 of the currently bound array buffer.
 */
package com.melsatra.insta360.sdk.render.ext3d.shaders;

import android.opengl.GLES20;

import org.rajawali3d.materials.shaders.VertexShader;

/**
 * 含有第二组纹理坐标和 alpha 纹理坐标的顶点着色器
 */
public class VR180DualUVWithAlphaVertexShader extends VertexShader{
    private static final String ATTR_ALPHA = "aAlpha";
    private static final String ATTR_TEXTURE_COORD2 = "aSecondTextureCoord";
    private static final String ATTR_WP_ALPHA_COORD = "aWpAlphaCoord";
    private static final String VARY_ALPHA = "vAlpha";
    private static final String VARY_TEXTURE_COORD2 = "vSecondTextureCoord";
    private static final String VARY_WP_ALPHA_COORD = "vWpAlphaCoord";

    /**
     * Rajawali shader-variable objects that main uses to build GLSL source.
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
     * Left at -1 when the waterproof flag is false, since setLocations then skips the lookup.
     */
    private int mWpCaseCoordHandle = -1;
    private int mWpCaseCoordBufferHandle = -1;
    /**
     * Set only in the constructors. It decides whether the waterproof attribute is located, bound
     * and copied, although initialize declares it in both cases.
     */
    private boolean mWaterproofOptimize = false;

    /**
     * @param rawResId 自定义的 Shader 字符串资源 ID
     * @param waterproofOptimize 是否启用防水壳纹理坐标
     */
    public VR180DualUVWithAlphaVertexShader(int rawResId, boolean waterproofOptimize) {
        super(rawResId);
        mWaterproofOptimize = waterproofOptimize;
    }

    public VR180DualUVWithAlphaVertexShader(boolean waterproofOptimize) {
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
        // Resolved ahead of super.setLocations; the base class lookups do not depend on these.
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
        // A location of -1 means the linked program does not use the attribute, so enabling and
        // pointing are skipped.
        if (maTextureCoord2Handle != -1) {
            GLES20.glEnableVertexAttribArray(maTextureCoord2Handle);
            // Offset 0 refers to the buffer bound just before, so the bind must precede this call;
            // each vertex reads two packed floats.
            GLES20.glVertexAttribPointer(maTextureCoord2Handle, 2, GLES20.GL_FLOAT, false, 0, 0);
        }

        //设置 alpha shader 的纹理坐标
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, maAlphaBufferHandle);

        if (maAlphaHandle != -1) {
            GLES20.glEnableVertexAttribArray(maAlphaHandle);
            GLES20.glVertexAttribPointer(maAlphaHandle, 2, GLES20.GL_FLOAT, false, 0, 0);
        }

        // Bound from its own buffer object with three floats per vertex, unlike the two-float
        // attributes above.
        if (mWaterproofOptimize) {
            GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, mWpCaseCoordBufferHandle);
            GLES20.glEnableVertexAttribArray(mWpCaseCoordHandle);
            GLES20.glVertexAttribPointer(mWpCaseCoordHandle, 3, GLES20.GL_FLOAT, false, 0, 0);
        }
    }

    @Override
    public void main() {
        super.main();
        // Generates GLSL that copies the attribute into its varying; the copy runs on the GPU, not
        // in Java.
        mvTextureCoord2.assign(maTextureCoord2);
        mvAlpha.assign(maAlpha);
        // When the flag is false, no statement writes vWpAlphaCoord.
        if (mWaterproofOptimize) {
            mvWpAlphaCoord.assign(maWpAlphaCoord);
        }
    }

    public int getAlphaBufferHandle() {
        return maAlphaBufferHandle;
    }

    /**
     * Stores a GL buffer object name; it is only used when applyParams binds it.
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

    /**
     * Set before drawing, because applyParams binds this handle and reads from its start.
     */
    public void setTextureCoord2BufferHandle(int textureCoord2BufferHandle) {
        maTextureCoord2BufferHandle = textureCoord2BufferHandle;
    }
}
