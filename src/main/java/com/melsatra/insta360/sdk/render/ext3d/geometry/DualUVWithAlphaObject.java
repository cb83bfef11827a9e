/*
 * Keeps, beside the base mesh, a second texture-coordinate set, two blend weights per vertex and,
 * optionally, three case-direction coordinates per vertex, each as an array plus a GL array-buffer
 * descriptor. Subclasses fill the arrays and call createExtraBuffers once to create the GL
 * buffers, then call updateBuffers to re-upload changed contents. The buffer handles go to a
 * DualUVWithAlphaVertexShader whenever one is set, and destroy deletes the second-UV and alpha
 * buffers before the base cleanup.
 */
package com.melsatra.insta360.sdk.render.ext3d.geometry;

import com.melsatra.insta360.sdk.render.ext3d.ExtObject3D;
import android.opengl.GLES20;
import android.util.Log;

import com.melsatra.insta360.sdk.render.ext3d.shaders.DualUVWithAlphaVertexShader;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import org.rajawali3d.BufferInfo;
import org.rajawali3d.Geometry3D;
import org.rajawali3d.Object3D;

public class DualUVWithAlphaObject extends ExtObject3D {
    protected BufferInfo mTextureCoord2Buffer;
    protected BufferInfo mWaterProofCaseAlphaCoord;
    protected BufferInfo mAlphaBuffer;
    protected float[] mTextureCoords;
    protected float[] mTextureCoords2;
    protected float[] mAlphas;
    protected int mSegmentsW, mSegmentsH;
    protected String mOffset;
    protected DualUVWithAlphaVertexShader mVShader;
    protected boolean mWaterProofBrightnessOptimized;
    protected float[] mWpAlphaCoordMap;


    /**
     * Arrays are sized from (segmentsW+1)(segmentsH+1) positions: two floats each for UVs and
     * alphas, three for case coordinates; e.g. 2 × 1 segments give 6 positions, 12-float UV arrays
     * and an 18-float case array. The case array and its descriptor exist only when
     * waterProofBrightnessOptimized is true, and later code checks that flag before touching them.
     */
    public DualUVWithAlphaObject(int segmentsW, int segmentsH, String offset, boolean waterProofBrightnessOptimized) {
        mWaterProofBrightnessOptimized = false;
        mSegmentsW = segmentsW;
        mSegmentsH = segmentsH;
        mOffset = offset;
        int positionCount = (segmentsW + 1) * (segmentsH + 1);
        mTextureCoords = new float[positionCount * 2];
        mTextureCoords2 = new float[positionCount * 2];
        mWaterProofBrightnessOptimized = waterProofBrightnessOptimized;
        if (mWaterProofBrightnessOptimized) {
            mWpAlphaCoordMap = new float[positionCount * 3];
            mWaterProofCaseAlphaCoord = new BufferInfo();
            mWaterProofCaseAlphaCoord.target = GLES20.GL_ARRAY_BUFFER;
            mWaterProofCaseAlphaCoord.bufferType = Geometry3D.BufferType.FLOAT_BUFFER;
        }
        mAlphas = new float[positionCount * 2];
        mTextureCoord2Buffer = new BufferInfo();
        mAlphaBuffer = new BufferInfo();
        mTextureCoord2Buffer.target = GLES20.GL_ARRAY_BUFFER;
        mTextureCoord2Buffer.bufferType = Geometry3D.BufferType.FLOAT_BUFFER;
        mAlphaBuffer.target = GLES20.GL_ARRAY_BUFFER;
        mAlphaBuffer.bufferType = Geometry3D.BufferType.FLOAT_BUFFER;
    }

    public DualUVWithAlphaObject(int segmentsW, int segmentsH, String offset, boolean waterProofBrightnessOptimized, DualUVWithAlphaVertexShader shader) {
        this(segmentsW, segmentsH, offset, waterProofBrightnessOptimized);
        mVShader = shader;
    }

    /**
     * Copies each array into a fresh native-order direct buffer, 4 bytes per float, and replaces
     * the GL data from offset 0; the buffers must already exist from setData and
     * createExtraBuffers.
     */
    protected void updateBuffers() {
        Log.i("Geometry", "updateBuffers");
        FloatBuffer buffer = ByteBuffer.allocateDirect(4 * mTextureCoords.length).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(mTextureCoords);
        mGeometry.changeBufferData(mGeometry.getTexCoordBufferInfo(), buffer, 0);
        FloatBuffer buffer2 = ByteBuffer.allocateDirect(4 * mTextureCoords2.length).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer2.put(mTextureCoords2);
        mGeometry.changeBufferData(mTextureCoord2Buffer, buffer2, 0);
        FloatBuffer buffer3 = ByteBuffer.allocateDirect(4 * mAlphas.length).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer3.put(mAlphas);
        mGeometry.changeBufferData(mAlphaBuffer, buffer3, 0);
        if (mWaterProofBrightnessOptimized) {
            FloatBuffer caseAlphaCoord = ByteBuffer.allocateDirect(4 * mWpAlphaCoordMap.length).order(ByteOrder.nativeOrder()).asFloatBuffer();
            caseAlphaCoord.put(mWpAlphaCoordMap);
            mGeometry.changeBufferData(mWaterProofCaseAlphaCoord, caseAlphaCoord, 0);
        }
    }

    @Override
    public void destroy() {
        // Each descriptor is nulled after its delete, so a second destroy call skips these
        // deletes.
        if (mTextureCoord2Buffer != null) {
            GLES20.glDeleteBuffers(1, new int[]{mTextureCoord2Buffer.bufferHandle}, 0);
            if (mTextureCoord2Buffer.buffer != null) {
                mTextureCoord2Buffer.buffer.clear();
                mTextureCoord2Buffer.buffer = null;
            }
            mTextureCoord2Buffer = null;
        }

        if (mAlphaBuffer != null) {
            GLES20.glDeleteBuffers(1, new int[]{mAlphaBuffer.bufferHandle}, 0);
            if (mAlphaBuffer.buffer != null) {
                mAlphaBuffer.buffer.clear();
                mAlphaBuffer.buffer = null;
            }
            mAlphaBuffer = null;
        }
        // The arrays are dropped too, so neither upload method may run after destroy.
        mTextureCoords = null;
        mAlphas = null;
        mTextureCoords2 = null;
        super.destroy();
    }


    /**
     * Must run after the arrays are filled: it wraps their contents in direct buffers, lets the
     * geometry create a GL buffer for each, then pushes the handles to the shader.
     */
    protected void createExtraBuffers() {
        FloatBuffer uvBuff2 = ByteBuffer.allocateDirect(4 * mTextureCoords2.length).order(ByteOrder.nativeOrder()).asFloatBuffer();
        FloatBuffer alphaBuff = ByteBuffer.allocateDirect(4 * mAlphas.length).order(ByteOrder.nativeOrder()).asFloatBuffer();
        uvBuff2.put(mTextureCoords2);
        alphaBuff.put(mAlphas);
        mTextureCoord2Buffer.buffer = uvBuff2;
        mAlphaBuffer.buffer = alphaBuff;
        mGeometry.createBuffer(mTextureCoord2Buffer);
        mGeometry.createBuffer(mAlphaBuffer);
        if (mWaterProofBrightnessOptimized) {
            FloatBuffer caseAlphaCoord = ByteBuffer.allocateDirect(4 * mWpAlphaCoordMap.length).order(ByteOrder.nativeOrder()).asFloatBuffer();
            caseAlphaCoord.put(mWpAlphaCoordMap);
            mWaterProofCaseAlphaCoord.buffer = caseAlphaCoord;
            mGeometry.createBuffer(mWaterProofCaseAlphaCoord);
        }
        // The handles are set by createBuffer, so they are forwarded only after creation.
        setBufferHandles();
    }

    /**
     * Does nothing without a shader; the case-coordinate handle is forwarded only when that buffer
     * exists.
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

    /**
     * A shader attached after the buffers exist still receives the current handles.
     */
    public void setVShader(DualUVWithAlphaVertexShader shader) {
        mVShader = shader;
        setBufferHandles();
    }
}
