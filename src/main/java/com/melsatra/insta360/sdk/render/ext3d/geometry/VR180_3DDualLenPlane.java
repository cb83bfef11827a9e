/*
 * Builds a flat grid mesh, twice as wide as tall, whose vertices stand for directions on a sphere.
 * For each vertex it fills two texture-coordinate sets, one into each fisheye image of a dual-lens
 * VR180 frame, plus a blend alpha pair. The constructor stores the rotation matrices, lens
 * calibration and SeamlessWorker, then init lays out vertices and triangles and calls createUVs
 * before handing the arrays to setData. createUVs either projects every direction through the lens
 * model in createUV, or looks each one up through the SeamlessWorker. The setters only store
 * values, so their effect on the mesh appears once updateUVs rebuilds the coordinates; getTexCoord
 * runs a similar projection for a single point.
 */
package com.melsatra.insta360.sdk.render.ext3d.geometry;

import android.util.Log;

import com.melsatra.insta360.arutils.vo.FishEyeMode;
import com.melsatra.insta360.arutils.vo.IFishEyeLens;
import com.melsatra.insta360.sdk.render.util.PanoMathUtil;
import com.melsatra.insta360.sdk.render.util.SeamlessWorker;

import java.nio.FloatBuffer;

import org.rajawali3d.math.Matrix4;
import org.rajawali3d.math.vector.Vector2;
import org.rajawali3d.math.vector.Vector3;

public class VR180_3DDualLenPlane extends VR180DualUVWithAlphaObject {

    private static String TAG = VR180_3DDualLenPlane.class.getCanonicalName();

    protected int mNumTextureTiles;
    protected float mWidth;
    protected float mHeight;
    private final float PI = (float) Math.PI;
    protected boolean mRSC2Enabled; // 使用VertexRSC2平移旋转矩阵

    /**
     * Chooses between the lens-model and seamless UV paths in createUVs, and is also read by
     * needAlphaRecalculate.
     */
    protected SeamlessWorker mSeamlessWorker;
    /**
     * Every UV pass applies mPreMatrix first; mPostMatrix is applied later unless createUV uses
     * per-vertex RSC matrices instead.
     */
    private Matrix4 mPreMatrix;
    private Matrix4 mPostMatrix;
    // 镜头标定结果
    private FishEyeMode mFishEyeMode;

    private boolean mCreateVertexColorBuffer;
    private boolean mCreateTextureCoords;
    private Vector3.Axis mUpAxis;

    /**
     * init runs here, so seamlessWorker and both matrices must already be non-null, and so must
     * fishEyeMode unless the seamless path is taken. RSC is still off at this point, so
     * mPostMatrix is used. Example: sphereSize 1 gives a 2 by 1 plane.
     */
    public VR180_3DDualLenPlane(String name, boolean waterProofBrightnessOptimized, FishEyeMode fishEyeMode, float sphereSize, int segmentsW,
                                int segmentsH, Matrix4 preMatrix, Matrix4 postMatrix, SeamlessWorker seamlessWorker) {
        super(segmentsW, segmentsH, name, waterProofBrightnessOptimized);
        mSeamlessWorker = seamlessWorker;
        mPreMatrix = preMatrix;
        mPostMatrix = postMatrix;
        mFishEyeMode = fishEyeMode;
        // The width is twice the height, matching the 2:1 longitude/latitude range.
        this.mWidth = 2 * sphereSize;
        this.mHeight = sphereSize;
        this.mUpAxis = Vector3.Axis.Z;
        mCreateTextureCoords = true;
        mCreateVertexColorBuffer = false;
        this.mNumTextureTiles = 1;

        init();
    }

    @Override
    public void destroy() {
        super.destroy();
    }

    public void setPreMatrix(Matrix4 matrix4) {
        mPreMatrix = matrix4;
    }

    public void setPostMatrix(Matrix4 matrix4) {
        mPostMatrix = matrix4;
    }

    /**
     * A null argument, or one equal to the current mode, is ignored. The new mode only reaches the
     * mesh when UVs are rebuilt.
     */
    public void updateLens(FishEyeMode fishEyeMode) {
        if (mFishEyeMode != null && fishEyeMode != null && !mFishEyeMode.equals(fishEyeMode)) {
            mFishEyeMode = fishEyeMode;
        }
    }

    private void init() {

        // Example: segmentsW 4 and segmentsH 2 give 5 * 3 = 15 vertices and 4 * 2 * 6 = 48
        // indices.
        int numVertices = (mSegmentsW + 1) * (mSegmentsH + 1);
        int numIndices = mSegmentsW * mSegmentsH * 6;// Each square is made up of two
                                                     // triangles (6 vertices) and there
                                                     // is one square less than there
                                                     // are rows/columns (width-1 *
                                                     // height-1)

        float[] vertices = new float[numVertices * 3];
        float[] normals = new float[numVertices * 3];
        int[] indices = new int[numIndices];

        // Loops to compute the vertices and the normals
        int vertIndex = 0;

        // The outer loop walks the width segments and the inner loop the height segments, so
        // vertex i = y * (mSegmentsH + 1) + x. Every UV loop uses the same order, so UV and alpha
        // entries line up with these vertices.
        for (int y = 0; y <= mSegmentsW; ++y) {
            // y0 runs from -mWidth/2 to +mWidth/2, and x0 below from -mHeight/2 to +mHeight/2.
            float y0 = ((float) y / (float) mSegmentsW - .5f) * mWidth;

            for (int x = 0; x <= mSegmentsH; ++x) {
                float x0 = ((float) x / (float) mSegmentsH - .5f) * mHeight;

                // mUpAxis is set to Z in the constructor, so only the Z branch runs, placing the
                // grid in the XY plane with normal +Z.
                if (mUpAxis == Vector3.Axis.X) {
                    vertices[vertIndex + 0] = 0;
                    vertices[vertIndex + 1] = y0;
                    vertices[vertIndex + 2] = x0;
                } else if (mUpAxis == Vector3.Axis.Y) {
                    vertices[vertIndex + 0] = y0;
                    vertices[vertIndex + 1] = 0;
                    vertices[vertIndex + 2] = x0;
                } else if (mUpAxis == Vector3.Axis.Z) {
                    vertices[vertIndex + 0] = y0;
                    vertices[vertIndex + 1] = x0;
                    vertices[vertIndex + 2] = 0;
                }

                normals[vertIndex + 0] = (mUpAxis == Vector3.Axis.X) ? 1 : 0;
                normals[vertIndex + 1] = (mUpAxis == Vector3.Axis.Y) ? 1 : 0;
                normals[vertIndex + 2] = (mUpAxis == Vector3.Axis.Z) ? 1 : 0;
                vertIndex += 3;
            }
        }

        // createUVs must run before setData because it fills mTextureCoords, which setData
        // receives.
        if (mCreateTextureCoords) {
            createUVs();
        }

        // vertOffset is the row stride. Example with segmentsH 2, q 1 and r 0: t1=3, t2=4, t3=6,
        // t4=7 are the quad's corners, split into two triangles.
        int vertOffset = mSegmentsH + 1;
        int t1, t2, t3, t4;

        int idx = 0;
        for (int q = 0; q < mSegmentsW; ++q) {
            for (int r = 0; r < mSegmentsH; ++r) {
                t1 = vertOffset * q + r;
                t2 = vertOffset * q + r + 1;
                t3 = vertOffset * (q + 1) + r;
                t4 = vertOffset * (q + 1) + r + 1;
                // The winding is reversed for the Y axis so the triangles still face along the
                // normal.
                if (mUpAxis == Vector3.Axis.X || mUpAxis == Vector3.Axis.Z) {
                    indices[idx++] = t3;
                    indices[idx++] = t4;
                    indices[idx++] = t1;
                    indices[idx++] = t4;
                    indices[idx++] = t2;
                    indices[idx++] = t1;
                } else {
                    indices[idx++] = t3;
                    indices[idx++] = t1;
                    indices[idx++] = t4;
                    indices[idx++] = t4;
                    indices[idx++] = t1;
                    indices[idx++] = t2;
                }
            }
        }

        // mCreateVertexColorBuffer is false from the constructor, so colors stays null here.
        float[] colors = null;
        if (mCreateVertexColorBuffer) {
            colors = new float[numVertices * 4];
            int a = colors.length;
            for (int i1 = 0; i1 < a; i1 += 4) {
                colors[i1] = 1.0f;
                colors[i1 + 1] = 1.0f;
                colors[i1 + 2] = 1.0f;
                colors[i1 + 3] = 1.0f;
            }
        }
        setData(vertices, normals, mTextureCoords, colors, indices, true);

        createExtraBuffers();
    }

    /**
     * Rewrites the UV and alpha arrays in place, then pushes them to the GPU buffers through
     * updateBuffers.
     */
    @Override
    protected void updateUVs() {
        createUVs();
        updateBuffers();
    }

    private void createUVs() {
        Log.i("xym", "createUVs begin");
        // Lens-model path: calibration lens 1 fills mTextureCoords and the alphas, while lens 0
        // fills mTextureCoords2 with an extra 180 degree turn about Z.
        if (!mSeamlessWorker.canUseSeamless()) {
            Log.i("xym", "use normal method createUVs");
            IFishEyeLens leftLens = mFishEyeMode.getLens(1);
            Matrix4 left1 = new Matrix4();
            createUV(left1, leftLens, mTextureCoords, true);
            IFishEyeLens rightLens = mFishEyeMode.getLens(0);
            Matrix4 right1 = new Matrix4();
            right1.rotate(Vector3.Axis.Z, 180);
            createUV(right1, rightLens, mTextureCoords2, false);
        } else {
            Log.i("xym", "use seamless method createUVs");
            long t = System.currentTimeMillis();
            createSeamlessUVs();
            long t2 = System.currentTimeMillis();
            Log.i("SeamlessWorker ", "create uv:" + (t2 - t) + " MS");
        }

    }

    /**
     * Maps each vertex direction through the pre and post matrices into normalized panorama
     * coordinates. It then asks the SeamlessWorker for both lens UVs and the blend alpha.
     */
    private void createSeamlessUVs() {
        float[] LenRet, RightRet;
        int u0 = 0, v0 = 0, u1 = 0;
        for (int y = 0; y <= mSegmentsW; ++y) {
            for (int x = 0; x <= mSegmentsH; ++x) {
                double Vx, Vy, Vz;
                double LonIn1, LatIn;
                float LonOut, LatOut;
                // LonIn1 is the polar angle, 0 to PI along the height; LatIn is the azimuth,
                // running from 2*PI down to 0 along the width. Example: segmentsH 2 and x 1 give
                // PI/2, the equator; x 0 gives the direction (0, 0, -1).
                LonIn1 = (double) x / mSegmentsH * PI;
                LatIn = (1 - (double) y / mSegmentsW) * 2 * PI;
                Vx = Math.sin(LonIn1) * Math.cos(LatIn);
                Vy = Math.sin(LonIn1) * Math.sin(LatIn);
                Vz = -Math.cos(LonIn1);
                Vector3 v1 = new Vector3(Vx, Vy, Vz);
                mPreMatrix.rotateVector(v1);
                mPostMatrix.rotateVector(v1);

                // Adding 2*PI before the modulo moves a negative atan2 into [0, 2*PI): -PI/2
                // becomes 3*PI/2.
                LonOut = (float) ((Math.atan2(v1.y, v1.x) + 2 * PI) % (2 * PI));
                double r = Math.sqrt(v1.x * v1.x + v1.y * v1.y);
                LatOut = (float) ((Math.atan2(r, v1.z) + PI) % PI);
                // Example: LonOut 3*PI/2 gives ac 0.25, and LatOut PI/2 gives bc 0.5.
                float ac = 1.0f - LonOut / (2 * PI);
                float bc = LatOut / PI;

                LenRet = mSeamlessWorker.leftMap(ac, bc);
                mTextureCoords[u0++] = LenRet[0];
                mTextureCoords[u0++] = LenRet[1];

                RightRet = mSeamlessWorker.rightMap(ac, bc);
                mTextureCoords2[v0++] = RightRet[0];
                mTextureCoords2[v0++] = RightRet[1];

                // Each vertex stores two alpha floats, alpha for the first texture and 1 - alpha
                // for the second, so u1 advances by 2.
                float alpha = mSeamlessWorker.leftAlphaMap(ac, bc)[0];
                if (!mWaterProofBrightnessOptimized) {
                    alpha = PanoMathUtil.alphaNormalized(alpha);
                }
                mAlphas[u1++] = alpha;
                mAlphas[u1++] = 1 - alpha;
            }
        }
    }

    public boolean needAlphaRecalculate() {
        return mFishEyeMode.getLens(0).getOffsetVersion() == 5 && !mSeamlessWorker.canUseSeamless();
    }

    public boolean needCircleMirror() {
        return mFishEyeMode.getLens(0).getOffsetVersion() == 5;
    }

    /**
     * Per vertex, the pre matrix runs first, then a +90 or -90 degree turn about Z, then either a
     * per-vertex RSC matrix or the post matrix. The per-lens matrix and the calibration rotation
     * follow, and the result is projected through the fisheye model into normalized image
     * coordinates.
     */
    private void createUV(Matrix4 matrix4, IFishEyeLens fishEyeLens, float[] uv, boolean isLens1) {
        // Turns the sphere into the lens frame: -90 degrees about Y, then the negated calibration
        // pitch, yaw and roll.
        Matrix4 originMatrix4 = new Matrix4();
        originMatrix4.rotate(Vector3.Y, -90);
        originMatrix4.rotate(Vector3.Y, -fishEyeLens.getPitchAngle());
        originMatrix4.rotate(Vector3.Z, -fishEyeLens.getYawAngle());
        originMatrix4.rotate(Vector3.X, -fishEyeLens.getRollAngle());
        Matrix4 gyroDirectionCorrect = new Matrix4();
        gyroDirectionCorrect.rotate(Vector3.Axis.Z, 90.0);
        Matrix4 gyroDirectionCorrect2 = new Matrix4();
        gyroDirectionCorrect2.rotate(Vector3.Axis.Z, -90.0);

        int u0 = 0;
        int a1 = 0;
        for (int y = 0; y <= mSegmentsW; ++y) {
            for (int x = 0; x <= mSegmentsH; ++x) {
                double Vx, Vy, Vz;
                double LonIn, LatIn;
                double LonOut, LatOut;

                LonIn = (double) x / mSegmentsH * PI;
                LatIn = (1 - (double) y / mSegmentsW) * PI * 2;

                Vx = Math.sin(LonIn) * Math.cos(LatIn);
                Vy = Math.sin(LonIn) * Math.sin(LatIn);
                Vz = -(Math.cos(LonIn));

                Vector3 v1 = new Vector3(Vx, Vy, Vz);

                mPreMatrix.rotateVector(v1);

                if (isLens1) {
                    gyroDirectionCorrect.rotateVector(v1);
                    if (mRSC2Enabled && hasRSCMatrices()) {
                        float[] matrix_f = new float[16];
                        // u0 is twice the vertex index here, so u0 * 4 * 2 = vertex * 16: each
                        // vertex owns one 4x4 matrix of 16 floats. The rewind returns the shared
                        // buffer to 0 for later reads.
                        FloatBuffer m = getRSCMatrices().position(u0 * 4 * 2);
                        m.get(matrix_f, 0, 16);
                        getRSCMatrices().rewind();
                        new Matrix4(matrix_f).rotateVector(v1);
                    } else {
                        mPostMatrix.rotateVector(v1);
                    }
                } else {
                    gyroDirectionCorrect2.rotateVector(v1);
                    if (mRSC2Enabled && hasRSCMatrices2()) {
                        float[] matrix_f = new float[16];
                        FloatBuffer m = getRSCMatrices2().position(u0 * 4 * 2);
                        m.get(matrix_f, 0, 16);
                        getRSCMatrices2().rewind();
                        new Matrix4(matrix_f).rotateVector(v1);
                    } else {
                        mPostMatrix.rotateVector(v1);
                    }
                }
                // Stores the direction before the lens rotations, at vertex * 3. Both passes write
                // here; createUVs runs the second-lens pass last, so its values remain.
                if (mWaterProofBrightnessOptimized) {
                    int index = u0 / 2 * 3;
                    mWpAlphaCoordMap[index] = (float) v1.x;
                    mWpAlphaCoordMap[index + 1] = (float) v1.y;
                    mWpAlphaCoordMap[index + 2] = (float) v1.z;
                }
                matrix4.rotateVector(v1);
                originMatrix4.rotateVector(v1);

                double r = Math.sqrt(v1.x * v1.x + v1.y * v1.y);

                // Clamp the polar angle to the lens coverage plus a 10 degree margin
                LatOut = Math.min(Math.atan2(r, v1.z), Math.toRadians((fishEyeLens.getBlendWidth() + 180.0f) / 2.0f + 10.0f));
                // Alphas come only from the first lens pass, using the clamped polar angle.
                if (isLens1) {
                    float alpha = calculateAlpha(fishEyeLens.getBlendWidth(), (float) LatOut);
                    mAlphas[a1++] = alpha;
                    mAlphas[a1++] = 1 - alpha;
                }
                LonOut = Math.atan2(v1.y, v1.x);

                // Scales the lens mapping of the polar angle, in degrees, by its value at half the
                // field of view, so a direction at half FOV lands exactly centerR from the image
                // center.
                double radius = fishEyeLens.map(LatOut / Math.PI * 180) / fishEyeLens.map(fishEyeLens.getFieldOfView() / 2) * fishEyeLens.getCenterR();
                float u = (float) (fishEyeLens.getCenterX() + radius * Math.cos(LonOut));
                float v = (float) (fishEyeLens.getCenterY() + radius * Math.sin(LonOut));

                // For offset version 5, the second lens's u is mirrored as 0.5 - u/originWidth.
                if (needCircleMirror() && !isLens1) {
                    uv[u0++] = 0.5f - u / fishEyeLens.getOriginWidth();
                } else {
                    uv[u0++] = u / fishEyeLens.getOriginWidth();
                }
                uv[u0++] = v / fishEyeLens.getOriginHeight();
            }
        }
    }

    /**
     * Converts the polar angle to degrees and ramps linearly across the blend band. Example with
     * blendWidth 10: 90 degrees gives (95 - 90) / 10 = 0.5; 85 degrees or less clamps to 1, and 95
     * or more to 0.
     */
    private float calculateAlpha(float blendWidth, float radianLatOut) {
        float alpha = Math.min(1.0f, Math.max(0.f, (float) (((blendWidth / 2.0 + 90) - radianLatOut / Math.PI * 180) / blendWidth)));
        return !mWaterProofBrightnessOptimized ? PanoMathUtil.alphaNormalized(alpha) : alpha;
    }

    /**
     * Only createUV reads this flag, so it takes effect on the next UV rebuild.
     */
    @Override
    public void setVertexRSC2Enabled(boolean enabled) {
        mRSC2Enabled = enabled;
    }

    public float getWidth() {
        return mWidth;
    }

    public float getHeight() {
        return mHeight;
    }

    @Override
    public Vector2 getTexCoord(Vector3 position, int lensIndex) {
        IFishEyeLens lens = mFishEyeMode.getLens(lensIndex);

        Matrix4 gyroDirectionCorrect = new Matrix4();
        if (lensIndex == 0) {
            gyroDirectionCorrect.rotate(Vector3.Axis.Z, 180);
        }

        // sphere rotate to camera
        Matrix4 originMatrix4 = new Matrix4();
        originMatrix4.rotate(Vector3.Y, -90);
        originMatrix4.rotate(Vector3.Y, -lens.getPitchAngle());
        originMatrix4.rotate(Vector3.Z, -lens.getYawAngle());
        originMatrix4.rotate(Vector3.X, -lens.getRollAngle());

        double x = 0;
        double y = 0;

        if (mUpAxis == Vector3.Axis.X) {
            x = position.y;
            y = position.z;
        } else if (mUpAxis == Vector3.Axis.Y) {
            x = position.x;
            y = position.z;
        } else if (mUpAxis == Vector3.Axis.Z) {
            x = position.x;
            y = position.y;

        }

        // Inverts init's layout: position.y / mHeight + 0.5 recovers x / mSegmentsH, so y 0 gives
        // the equator PI/2.
        double LonIn = (y / mHeight + 0.5) * PI;
        double LatIn = (1 - (x / mWidth + 0.5)) * PI * 2;

        double Vx = Math.sin(LonIn) * Math.cos(LatIn);
        double Vy = Math.sin(LonIn) * Math.sin(LatIn);
        double Vz = -(Math.cos(LonIn));

        Vector3 v1 = new Vector3(Vx, Vy, Vz);
        mPreMatrix.rotateVector(v1);
        mPostMatrix.rotateVector(v1);
        gyroDirectionCorrect.rotateVector(v1);
        originMatrix4.rotateVector(v1);

        double LonOut;
        double LatOut;

        double r = Math.sqrt(v1.x * v1.x + v1.y * v1.y);

        // The same clamp as in createUV: blendWidth 10 limits the polar angle to 105 degrees.
        LatOut = Math.min(Math.atan2(r, v1.z), Math.toRadians((lens.getBlendWidth() + 180.0f) / 2.0f + 10.0f));
        LonOut = Math.atan2(v1.y, v1.x);

        double radius = lens.map(LatOut / Math.PI * 180) / lens.map(lens.getFieldOfView() / 2) * lens.getCenterR();
        float u = (float) (lens.getCenterX() + radius * Math.cos(LonOut));
        float v = (float) (lens.getCenterY() + radius * Math.sin(LonOut));

        double uOut;
        double vOut;

        // Matches createUV, where lens 0 is the second pass that gets mirrored.
        if (needCircleMirror() && lensIndex == 0) {
            uOut = 0.5f - u / lens.getOriginWidth();
        } else {
            uOut = u / lens.getOriginWidth();
        }

        vOut = v / lens.getOriginHeight();

        return new Vector2(uOut, vOut);
    }
}
