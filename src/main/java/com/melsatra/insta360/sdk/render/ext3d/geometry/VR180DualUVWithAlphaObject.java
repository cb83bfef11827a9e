/*
 * Holds the per-vertex data a mesh needs for two-texture blending: a second UV set and a pair of
 * blend weights. With the waterproof flag it also holds a direction per vertex, and it owns the GL
 * buffers for these arrays. A subclass fills the arrays and calls createExtraBuffers once after
 * its geometry exists, then calls updateBuffers to re-upload the same buffers later. Buffer
 * handles reach the vertex shader through setBufferHandles, both at creation and whenever a shader
 * is attached afterwards.
 */
package com.melsatra.insta360.sdk.render.ext3d.geometry;

import com.melsatra.insta360.sdk.render.ext3d.ExtObject3D;
import android.opengl.GLES20;
import android.util.Log;

import com.melsatra.insta360.sdk.render.ext3d.shaders.VR180DualUVWithAlphaVertexShader;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import org.rajawali3d.BufferInfo;
import org.rajawali3d.Geometry3D;
import org.rajawali3d.Object3D;

public class VR180DualUVWithAlphaObject extends ExtObject3D {
    protected int mSegmentsW;
    protected int mSegmentsH;
    /**
     * Two floats per vertex; uploaded into the geometry's own texture coordinate buffer.
     */
    protected float[] mTextureCoords;
    protected String mOffset;
    protected float[] mTextureCoords2;
    /**
     * Two floats per vertex: the weight for the first texture and its complement.
     */
    protected float[] mAlphas;
    protected BufferInfo mTextureCoord2Buffer, mAlphaBuffer;
    protected VR180DualUVWithAlphaVertexShader mVShader;
    protected boolean mWaterProofBrightnessOptimized = false;
    /**
     * Three floats per vertex; allocated only when waterProofBrightnessOptimized is set.
     */
    protected float[] mWpAlphaCoordMap;
    protected BufferInfo mWaterProofCaseAlphaCoord;

    public VR180DualUVWithAlphaObject(int segmentsW,
                                      int segmentsH, String scene, boolean waterProofBrightnessOptimized) {
        super();
        mSegmentsW = segmentsW;
        mSegmentsH = segmentsH;
        mOffset = scene;
        // Two floats per grid vertex; for example, 4 by 4 segments give 2*5*5 = 50 entries.
        int length = 2 * (segmentsW + 1) * (segmentsH + 1);
        mTextureCoords = new float[length];
        mTextureCoords2 = new float[length];
        mWaterProofBrightnessOptimized = waterProofBrightnessOptimized;
        if (waterProofBrightnessOptimized) {
            mWpAlphaCoordMap = new float[ (segmentsW + 1) * (segmentsH + 1) * 3];
            mWaterProofCaseAlphaCoord = new BufferInfo();
            mWaterProofCaseAlphaCoord.target = GLES20.GL_ARRAY_BUFFER;
            mWaterProofCaseAlphaCoord.bufferType = Geometry3D.BufferType.FLOAT_BUFFER;
        }
        mAlphas = new float[length];
        mTextureCoord2Buffer = new BufferInfo();
        mAlphaBuffer = new BufferInfo();
        mTextureCoord2Buffer.target = GLES20.GL_ARRAY_BUFFER;
        mTextureCoord2Buffer.bufferType = Geometry3D.BufferType.FLOAT_BUFFER;
        mAlphaBuffer.target = GLES20.GL_ARRAY_BUFFER;
        mAlphaBuffer.bufferType = Geometry3D.BufferType.FLOAT_BUFFER;
    }

    public VR180DualUVWithAlphaObject(int segmentsW, int segmentsH, String scene, boolean waterProofBrightnessOptimized, VR180DualUVWithAlphaVertexShader shader) {
        this(segmentsW, segmentsH, scene, waterProofBrightnessOptimized);
        mVShader = shader;
    }

    /**
     * Builds new native-order direct buffers at 4 bytes per float on every call and overwrites
     * existing GL buffers from offset 0. It depends on createExtraBuffers having created those
     * buffers, and array lengths must not change.
     */
    protected void updateBuffers() {
        Log.i("Geometry", "updateBuffers");
        FloatBuffer t = ByteBuffer.allocateDirect(4 * mTextureCoords.length).order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        t.put(mTextureCoords);
        // The first UV set replaces the geometry's standard texture coordinate buffer rather than
        // an extra one.
        mGeometry.changeBufferData(mGeometry.getTexCoordBufferInfo(), t, 0);
        t = ByteBuffer.allocateDirect(4 * mTextureCoords2.length).order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        t.put(mTextureCoords2);
        mGeometry.changeBufferData(mTextureCoord2Buffer, t, 0);

        t = ByteBuffer.allocateDirect(4 * mAlphas.length).order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        t.put(mAlphas);
        mGeometry.changeBufferData(mAlphaBuffer, t, 0);
        if (mWaterProofBrightnessOptimized) {
            t = ByteBuffer.allocateDirect(4 * mWpAlphaCoordMap.length).order(ByteOrder.nativeOrder())
                    .asFloatBuffer();
            t.put(mWpAlphaCoordMap);
            mGeometry.changeBufferData(mWaterProofCaseAlphaCoord, t, 0);
        }
    }

    /**
     * glDeleteBuffers needs a current GL context, so this has to run on the render thread. The
     * arrays are nulled, so no update may follow.
     */
    @Override
    public void destroy() {
        if (mTextureCoord2Buffer != null) {
        	GLES20.glDeleteBuffers(1, new int[] {
        			mTextureCoord2Buffer.bufferHandle
        	}, 0);

        	 if (mTextureCoord2Buffer.buffer != null) {
                 mTextureCoord2Buffer.buffer.clear();
                 mTextureCoord2Buffer.buffer = null;
             }

             mTextureCoord2Buffer = null;
        }

        if (mAlphaBuffer != null) {
        	GLES20.glDeleteBuffers(1, new int[] {
        			mAlphaBuffer.bufferHandle
        	}, 0);

        	 if (mAlphaBuffer.buffer != null) {
                 mAlphaBuffer.buffer.clear();
                 mAlphaBuffer.buffer = null;
             }

             mAlphaBuffer = null;
        }

        mTextureCoords = null;
        mAlphas = null;
        mTextureCoords2 = null;

        super.destroy();
    }

    /**
     * Requires mGeometry to exist and the arrays to be filled, and runs once per mesh. Handles are
     * created first and only then passed to the shader.
     */
    protected void createExtraBuffers() {
        FloatBuffer t2 = ByteBuffer.allocateDirect(4 * mTextureCoords2.length).order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        FloatBuffer t3 = ByteBuffer.allocateDirect(4 * mAlphas.length).order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        t2.put(mTextureCoords2);
        t3.put(mAlphas);
        mTextureCoord2Buffer.buffer = t2;
        mAlphaBuffer.buffer = t3;

        mGeometry.createBuffer(mTextureCoord2Buffer);
        mGeometry.createBuffer(mAlphaBuffer);
        if (mWaterProofBrightnessOptimized) {
            FloatBuffer t = ByteBuffer.allocateDirect(4 * mWpAlphaCoordMap.length).order(ByteOrder.nativeOrder())
                    .asFloatBuffer();
            t.put(mWpAlphaCoordMap);
            mWaterProofCaseAlphaCoord.buffer = t;
            mGeometry.createBuffer(mWaterProofCaseAlphaCoord);
        }
        setBufferHandles();

    }

    /**
     * Does nothing until a shader is attached; setVShader repeats this step for a shader supplied
     * later.
     */
    protected void setBufferHandles() {
        if (mVShader != null) {
            mVShader.setAlphaBufferHandle(mAlphaBuffer.bufferHandle);
            mVShader.setTextureCoord2BufferHandle(mTextureCoord2Buffer.bufferHandle);
            if (mWaterProofBrightnessOptimized) {
                mVShader.setWpCaseCoordBufferHandle(mWaterProofCaseAlphaCoord.bufferHandle);
            }
        }

    }

    public void setVShader(VR180DualUVWithAlphaVertexShader vShader) {
        this.mVShader = vShader;
        setBufferHandles();
    }

}
