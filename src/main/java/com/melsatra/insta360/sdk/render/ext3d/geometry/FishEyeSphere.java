/*
 * Builds a UV sphere carrying two texture-coordinate sets, one per lens of a dual-fisheye mode.
 * init lays out vertices row by row from the top pole, builds pole-cap and band triangles, and
 * fills both UV sets through createUVs. updateLens swaps the mode and flags the UVs dirty; the
 * updateUVs override recomputes both sets and uploads them through updateGeometry. Each UV comes
 * from rotating a sphere direction through the pre, post, lens-offset and lens-pose rotations,
 * then projecting it into that lens's image circle. The pre and post matrices are read only while
 * UVs are computed, so their setters take effect at the next UV rebuild.
 */
package com.melsatra.insta360.sdk.render.ext3d.geometry;

import com.melsatra.insta360.sdk.render.ext3d.ExtObject3D;
import android.opengl.GLES20;

import com.melsatra.insta360.arutils.vo.FishEyeMode;
import com.melsatra.insta360.arutils.vo.IFishEyeLens;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import org.rajawali3d.Object3D;
import org.rajawali3d.math.Matrix4;
import org.rajawali3d.math.vector.Vector3;

/**
 * A sphere with two texture coordinate sets, each mapped from one lens of a fisheye mode.
 */
public class FishEyeSphere extends ExtObject3D {

    private final float PI = (float) Math.PI;

    private float mRadius;
    private int mSegmentsW, mSegmentsH;

    private boolean mCreateTextureCoords;
    private boolean mCreateVertexColorBuffer;
    private FishEyeMode mFishEyeMode;
    /**
     * These rotations are applied to every sphere direction before the per-lens ones, and must be
     * non-null whenever UVs are computed.
     */
    private Matrix4 mPreMatrix;
    private Matrix4 mPostMatrix;

    public static float maxU = Float.MIN_VALUE;
    public static float minU = Float.MAX_VALUE;

    public FishEyeSphere(float radius, int segmentsW, int segmentsH, boolean createTextureCoords, boolean createVertexColorBuffer,
                         FishEyeMode fishEyeMode, Matrix4 preMatrix, Matrix4 postMatrix) {

        super();
        mFishEyeMode = fishEyeMode;
        mPreMatrix = preMatrix;
        mPostMatrix = postMatrix;
        mRadius = radius;
        mSegmentsW = segmentsW;
        mSegmentsH = segmentsH;
        mCreateTextureCoords = createTextureCoords;
        mCreateVertexColorBuffer = createVertexColorBuffer;
        // Debug builds draw a white line-strip wireframe, and init then skips texture coordinates.
        if (DEBUG) {
            this.mDrawingMode = GLES20.GL_LINE_STRIP;
            mCreateTextureCoords = false;
            mCreateVertexColorBuffer = true;
            setTransparent(false);
            setColor(0xffffff);
        }
        init();
    }

    public void setPreMatrix(Matrix4 preMatrix) {
        mPreMatrix = preMatrix;
    }

    public void setPostMatrix(Matrix4 postMatrix) {
        mPostMatrix = postMatrix;
    }

    public FishEyeSphere(float radius, int segmentsW, int segmentsH, FishEyeMode fishEyeMode, Matrix4 preMatrix, Matrix4 postMatrix) {
        // Convenience form: texture coordinates on, vertex colours off.
        this(radius, segmentsW, segmentsH, true, false, fishEyeMode, preMatrix, postMatrix);

    }

    public void updateLens(FishEyeMode fishEyeMode) {
        // A null mode is ignored; otherwise only the UV sets are flagged for rebuild, and vertex
        // positions stay unchanged.
        if (fishEyeMode != null) {
            this.mFishEyeMode = fishEyeMode;
            setUVsDirty(true);
        }
    }

    private void init() {
        int i, j;
        int numVertices = (mSegmentsW + 1) * (mSegmentsH + 1);
        // The count allows one triangle per cell in the top and bottom rows and two elsewhere, so
        // 4×3 segments give 4+4+8 = 16 triangles and 48 indices. mSegmentsH must be at least 2 for
        // every emitted index to fit.
        int numIndices = mSegmentsW * 2 * (mSegmentsH - 1) * 3;

        float[] vertices = new float[numVertices * 3];
        float[] normals = new float[numVertices * 3];
        int[] indices = new int[numIndices];
        float normLen = 1.0f / mRadius;
        int numVertIndex = 0;
        int triIndex = 0;

        for (i = 0; i <= mSegmentsH; ++i) {
            // vertical
            float py = i * PI / mSegmentsH;
            // y coor
            float cy = -mRadius * (float) Math.cos(py);
            // py runs from 0 to π, and the ring radius pr is zero at the poles. The vertex height
            // -cy = R·cos(py) puts row 0 at +R and the last row at -R.
            float pr = mRadius * (float) Math.sin(py);

            for (j = 0; j <= mSegmentsW; ++j) {
                // horizontal
                double px = j * (2 * PI) / mSegmentsW;
                float nx = (float) Math.cos(px) * pr;
                float nz = (float) Math.sin(px) * pr;

                // x
                normals[numVertIndex] = nx * normLen;
                vertices[numVertIndex++] = nx;

                // y
                normals[numVertIndex] = cy * normLen;
                // The normal keeps cy while the position stores -cy, so normals match positions
                // scaled to unit length except for a negated Y.
                vertices[numVertIndex++] = -cy;

                // z
                normals[numVertIndex] = nz * normLen;
                vertices[numVertIndex++] = nz;

                // Each vertex past the first row and column closes the cell to its upper left:
                // a=(i,j), b=(i,j-1), c=(i-1,j-1), d=(i-1,j).
                if (j > 0 && i > 0) {
                    int a = (mSegmentsW + 1) * i + j;
                    int b = (mSegmentsW + 1) * i + j - 1;
                    int c = (mSegmentsW + 1) * (i - 1) + j - 1;
                    int d = (mSegmentsW + 1) * (i - 1) + j;

                    // On the last row a and b lie at the bottom pole, leaving only (a,c,d). On row
                    // 1, c and d lie at the top pole, leaving only (a,b,c).
                    if (i == mSegmentsH) {
                        indices[triIndex++] = a;
                        indices[triIndex++] = c;
                        indices[triIndex++] = d;
                    } else if (i == 1) {
                        indices[triIndex++] = a;
                        indices[triIndex++] = b;
                        indices[triIndex++] = c;
                    } else {
                        indices[triIndex++] = a;
                        indices[triIndex++] = b;
                        indices[triIndex++] = c;

                        indices[triIndex++] = a;
                        indices[triIndex++] = c;
                        indices[triIndex++] = d;
                    }
                }
            }
        }

        float[] textureCoords1 = null;
        float[] textureCoords2 = null;
        // Both UV arrays hold two floats per vertex, in the same row order as the vertices.
        if (mCreateTextureCoords) {
            textureCoords1 = new float[numVertices * 2];
            textureCoords2 = new float[numVertices * 2];
            createUVs(textureCoords1, textureCoords2);
        }

        float colors[] = null;
        if (mCreateVertexColorBuffer) {
            int numColors = (mSegmentsW + 1) * (mSegmentsH + 1) * 4;
            colors = new float[numColors];

            for (i = 0; i < numColors; i += 4) {
                colors[i] = 1.0f;
                colors[i + 1] = 1.0f;
                colors[i + 2] = 1.0f;
                colors[i + 3] = 1.0f;
            }
        }

        setData(vertices, normals, textureCoords1, textureCoords2, colors, indices, true);
    }

    @Override
    protected void updateUVs() {
        // Rebuilds both UV sets from the current mode and matrices and overwrites the existing
        // texture buffers, leaving vertices unchanged.
        int numVertices = (mSegmentsW + 1) * (mSegmentsH + 1);
        float[] textureCoords1 = new float[numVertices * 2];
        float[] textureCoords2 = new float[numVertices * 2];
        createUVs(textureCoords1, textureCoords2);
        updateGeometry(textureCoords1, textureCoords2);
    }

    private void createUVs(float[] textureCoords1, float[] textureCoords2) {
        // Set 1 is computed from lens 1 with no extra turn. navMatrix is then turned 180° about Z
        // for lens 0, so this call must come first or lens 1 would inherit the turn.
        IFishEyeLens lens = mFishEyeMode.getLens(1);
        Matrix4 navMatrix = new Matrix4();
        createUV(navMatrix, lens, textureCoords1);
        lens = mFishEyeMode.getLens(0);
        navMatrix.rotate(Vector3.Axis.Z, 180);
        createUV(navMatrix, lens, textureCoords2);
    }

    protected void updateGeometry(float[] textureCoords1, float[] textureCoords2) {
        // Each set is copied into its own direct native-order buffer and written at offset 0 of
        // the first and second texture-coordinate buffers respectively.
        FloatBuffer uvBuffer = ByteBuffer.allocateDirect(textureCoords1.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        uvBuffer.put(textureCoords1);
        mGeometry.changeBufferData(mGeometry.getTexCoordBufferInfo(), uvBuffer, 0);
        FloatBuffer uvBuffer2 = ByteBuffer.allocateDirect(textureCoords2.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        uvBuffer2.put(textureCoords2);
        mGeometry.changeBufferData(getTexCoordBufferInfo2(), uvBuffer2, 0);
    }

    private void createUV(Matrix4 navMatrix, IFishEyeLens lens, float[] textureCoords) {
        int index = 0;
        Matrix4 poseMatrix = new Matrix4();
        // Lens pose, built once per lens: a fixed -90° about Y, then the negated pitch, yaw and
        // roll.
        poseMatrix.rotate(Vector3.Y, -90);
        poseMatrix.rotate(Vector3.Y, -lens.getPitchAngle());
        poseMatrix.rotate(Vector3.Z, -lens.getYawAngle());
        poseMatrix.rotate(Vector3.X, -lens.getRollAngle());

        for (int i = 0; i <= mSegmentsH; ++i) {
            // The rows-then-columns order matches init's vertex order, so index/2 is the vertex
            // number. Here z0 = cos(theta), so row 0 starts at +Z before rotation.
            double theta = 1.0 * i / mSegmentsH * PI;
            double z0 = Math.cos(theta);
            double s0 = Math.sin(theta);

            for (int j = 0; j <= mSegmentsW; ++j) {
                double phi = 1.0 * j / mSegmentsW * (PI * 2);
                double x0 = s0 * Math.cos(phi);
                double y0 = s0 * Math.sin(phi);
                Vector3 spherePoint = new Vector3(x0, y0, z0);
                Vector3 backinSpherePoint = spherePoint;
                Vector3 originSpherePoint = spherePoint;

                // 逆矫正
                mPreMatrix.rotateVector(spherePoint);
                // 逆边缘
                mPostMatrix.rotateVector(spherePoint);
                // 球 -》 老鱼眼
                navMatrix.rotateVector(spherePoint);
                //老鱼眼球面变换
                poseMatrix.rotateVector(spherePoint);

                // 老式鱼眼 -》 平面鱼眼
                double lambda = Math.atan2(Math.sqrt(spherePoint.x * spherePoint.x + spherePoint.y * spherePoint.y), spherePoint.z);
                double fi = Math.atan2(spherePoint.y, spherePoint.x);
                // As in the plane, half the field of view lands at radius getCenterR from the
                // circle centre, and the result is normalised by that lens's source image size.
                double rLambda = lens.map(lambda / Math.PI * 180) / lens.map(lens.getFieldOfView() / 2) * lens.getCenterR();
                double xLambda = rLambda * Math.cos(fi);
                double yLambda = rLambda * Math.sin(fi);
                double x1 = xLambda + lens.getCenterX();
                double y1 = yLambda + lens.getCenterY();
                float xw = (float) x1 / lens.getOriginWidth();
                float yw = ((float) y1) / (lens.getOriginHeight());

                textureCoords[index++] = xw;
                textureCoords[index++] = yw;
            }
        }
    }
}
