/*
 * Builds a flat grid mesh with a 2:1 aspect and, for every grid vertex, texture coordinates into
 * two fisheye images plus a blend weight, so the mesh shows both lenses stitched into one
 * equirectangular picture. init lays out vertices column by column, at index i*(segmentsH+1)+j,
 * and createUVs walks the same order. It turns each vertex into a direction on the unit sphere,
 * rotates it by the pre and post matrices and then projects it either through the SeamlessWorker
 * maps or through each lens's model. The arrays live in the parent class and reach the GPU through
 * setData and createExtraBuffers at construction, or through updateUVs later. getTexCoord repeats
 * the lens projection for a single point on the plane.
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

public class DualFisheyeStitchPlane extends DualUVWithAlphaObject {

    private final static String TAG = DualFisheyeStitchPlane.class.getName();

    /**
     * Float copy of π; where it meets a double the arithmetic is done in double, but the constant
     * itself carries only float precision.
     */
    private final float PI = (float) Math.PI;

    private FishEyeMode mFishEyeMode;

    private boolean mCreateVertexColorBuffer;

    /**
     * Set to Z in the constructor, so the plane lies in XY with +Z normals; the X and Y branches
     * in init and getTexCoord cover the other choices.
     */
    private Vector3.Axis mUpAxis;

    protected float mWidth, mHeight;

    protected int mNumTextureTiles;
    private boolean mCreateTextureCoords;
    protected boolean mRSC2Enabled;

    /**
     * canUseSeamless decides whether UVs and alphas come from this worker's left/right maps
     * instead of the lens models.
     */
    protected SeamlessWorker mSeamlessWorker;

    /**
     * The pre matrix is applied to every sphere direction first; the post matrix follows it,
     * except in the lens path when a per-vertex RSC matrix takes its place.
     */
    private Matrix4 mPreMatrix, mPostMatrix;

    public DualFisheyeStitchPlane(String type, boolean waterProofBrightnessOptimized, FishEyeMode fishEyeMode, float height, int segmentsW,
                                  int segmentsH, Matrix4 matrix, Matrix4 matrix2, SeamlessWorker seamlessWorker) {
        super(segmentsW, segmentsH, type, waterProofBrightnessOptimized);
        // These must be assigned before init, which builds the UVs from them at once.
        mSeamlessWorker = seamlessWorker;
        mPreMatrix = matrix;
        mPostMatrix = matrix2;
        this.mFishEyeMode = fishEyeMode;
        // Width is twice the height so the grid spans 360° of azimuth against 180° of polar angle,
        // e.g. height 1 gives a 2 × 1 plane.
        this.mWidth = 2.0f * height;
        this.mHeight = height;
        mUpAxis = Vector3.Axis.Z;
        mCreateTextureCoords = true;
        mCreateVertexColorBuffer = false;
        mNumTextureTiles = 1;
        init();
    }

    @Override
    public void destroy() {
        super.destroy();
    }

    /**
     * Only stores the matrix; UVs already built keep the old rotation until updateUVs runs, while
     * getTexCoord uses the new one at once.
     */
    public void setPreMatrix(Matrix4 matrix) {
        this.mPreMatrix = matrix;
    }

    public void setPostMatrix(Matrix4 matrix) {
        this.mPostMatrix = matrix;
    }

    /**
     * A null on either side leaves the current mode, and an equal mode is not reassigned; only the
     * field changes, so built UVs follow the new lens data after updateUVs.
     */
    public void updateLens(FishEyeMode fishEyeMode) {
        if (mFishEyeMode == null || fishEyeMode == null) {
            return;
        }
        if (!mFishEyeMode.equals(fishEyeMode)) {
            mFishEyeMode = fishEyeMode;
        }
    }

    /**
     * Example: 2 × 1 segments give 6 vertices, 18 position floats and 2 × 1 × 6 = 12 indices, two
     * triangles per cell.
     */
    private void init() {
        int k, i, j;
        int numVertices = (mSegmentsW + 1) * (mSegmentsH + 1);
        int numIndices = mSegmentsW * mSegmentsH * 6;

        float[] vertices = new float[3 * numVertices];
        float[] normals = new float[3 * numVertices];
        int[] indices = new int[numIndices];

        k = 0;
        // i outer and j inner makes vertex index i*(segmentsH+1)+j; createUV, createSeamlessUVs
        // and the RSC matrix offsets all rely on this same order.
        for (i = 0; i <= mSegmentsW; i++) {
            for (j = 0; j <= mSegmentsH; j++) {
                // x runs from -width/2 at i = 0 to +width/2 at i = segmentsW; y does the same over
                // the height with j.
                float x = (((float) i / mSegmentsW) - 0.5f) * mWidth;
                float y = (((float) j / mSegmentsH) - 0.5f) * mHeight;
                if (mUpAxis == Vector3.Axis.X) {
                    vertices[k] = 0;
                    vertices[k + 1] = x;
                    vertices[k + 2] = y;
                } else if (mUpAxis == Vector3.Axis.Y) {
                    vertices[k] = x;
                    vertices[k + 1] = 0;
                    vertices[k + 2] = y;
                } else if (mUpAxis == Vector3.Axis.Z) {
                    vertices[k] = x;
                    vertices[k + 1] = y;
                    vertices[k + 2] = 0;
                }

                normals[k] = mUpAxis == Vector3.Axis.X ? 1.0f : 0;
                normals[k + 1] = mUpAxis == Vector3.Axis.Y ? 1.0f : 0;
                normals[k + 2] = mUpAxis == Vector3.Axis.Z ? 1.0f : 0;
                k += 3;
            }
        }

        // Fills mTextureCoords, mTextureCoords2 and mAlphas in place before setData reads them.
        if (mCreateTextureCoords) createUVs();

        int idx1, idx2, idx3, idx4;

        k = 0;
        for (i = 0; i < mSegmentsW; i++) {
            for (j = 0; j < mSegmentsH; j++) {
                // idx1/idx2 are neighbours along j in column i, idx3/idx4 the same rows in column
                // i+1; e.g. with segmentsH = 1, cell (0,0) uses 0, 1, 2 and 3.
                idx1 = i * (mSegmentsH + 1) + j;
                idx2 = i * (mSegmentsH + 1) + j + 1;
                idx3 = (i + 1) * (mSegmentsH + 1) + j;
                idx4 = (i + 1) * (mSegmentsH + 1) + j + 1;
                // X and Z up axes use the winding (3,4,1),(4,2,1); the other branch flips the
                // order of each triangle.
                if (mUpAxis == Vector3.Axis.X || mUpAxis == Vector3.Axis.Z) {
                    indices[k++] = idx3;
                    indices[k++] = idx4;
                    indices[k++] = idx1;

                    indices[k++] = idx4;
                    indices[k++] = idx2;
                    indices[k++] = idx1;
                } else {
                    indices[k++] = idx3;
                    indices[k++] = idx1;
                    indices[k++] = idx4;

                    indices[k++] = idx4;
                    indices[k++] = idx1;
                    indices[k++] = idx2;
                }
            }
        }

        float[] colors = null;

        // False in this class, so colors stays null; when set, each vertex gets opaque white.
        if (mCreateVertexColorBuffer) {
            int numColors = numVertices * 4;
            colors = new float[numColors];
            for (i = 0; i < numColors; i += 4) {
                colors[i] = 1.0f;
                colors[i + 1] = 1.0f;
                colors[i + 2] = 1.0f;
                colors[i + 3] = 1.0f;
            }
        }

        // setData takes the first UV set; createExtraBuffers then uploads the second UV set, the
        // alpha pairs and the optional case coordinates.
        setData(vertices, normals, mTextureCoords, colors, indices, true);
        createExtraBuffers();
    }

    @Override
    protected void updateUVs() {
        createUVs();
        updateBuffers();
    }

    private void createUVs() {
        Log.i("xym", "createUVs begin");
        // Without the worker, lens 1 fills the first UV set and writes the alpha pairs; lens 0
        // fills the second set after an extra 180° turn about Z and writes no alphas.
        if (!mSeamlessWorker.canUseSeamless()) {
            Log.i("xym", "use normal method createUVs");
            IFishEyeLens lens = mFishEyeMode.getLens(1);
            Matrix4 matrix1 = new Matrix4();
            createUV(matrix1, lens, mTextureCoords, true);
            IFishEyeLens lens2 = mFishEyeMode.getLens(0);
            Matrix4 matrix2 = new Matrix4();
            matrix2.rotate(Vector3.Axis.Z, 180);
            createUV(matrix2, lens2, mTextureCoords2, false);
        } else {
            Log.i("xym", "use seamless method createUVs");
            long createTime = System.currentTimeMillis();
            createSeamlessUVs();
            Log.i("SeamlessWorker ", "create uv:" + (System.currentTimeMillis() - createTime) + " MS");
        }
    }

    private void createSeamlessUVs() {
        int uvId = 0;
        int uvId2 = 0;
        int alphaId = 0;
        for (int i = 0; i <= mSegmentsW; ++i) {
            for (int j = 0; j <= mSegmentsH; ++j) {
                // Polar angle j/segmentsH·π starts at the -Z pole (j = 0 gives z = -1) and azimuth
                // (1 - i/segmentsW)·2π runs backwards over the columns; e.g. the middle row and
                // column give (-1, 0, 0).
                double z = -Math.cos((double) j / (double) mSegmentsH * PI);
                double x = Math.sin((double) j / (double) mSegmentsH * PI) * Math.cos((1.0 - (double) i / (double) mSegmentsW) * 2.0 * PI);
                double y = Math.sin((double) j / (double) mSegmentsH * PI) * Math.sin((1.0 - (double) i / (double) mSegmentsW) * 2.0 * PI);
                Vector3 vector3 = new Vector3(x, y, z);
                mPreMatrix.rotateVector(vector3);
                mPostMatrix.rotateVector(vector3);

                double thetaR = Math.atan2(Math.sqrt(vector3.x * vector3.x + vector3.y * vector3.y), vector3.z);
                // atan2 with a non-negative first argument gives thetaR in [0, π]; the modulo and
                // division turn it into a fraction of π, e.g. a direction on the equator gives
                // 0.5.
                float theta = (float) ((thetaR + PI) % (PI)) / PI;
                // Azimuth shifted into [0, 2π), scaled to [0, 1) and flipped, e.g. atan2 = π/2
                // gives 1 - 0.25 = 0.75.
                float phi = 1.0f - (float) ((Math.atan2(vector3.y, vector3.x) + PI * 2) % (PI * 2)) / (2 * PI);

                float[] LeftUv = mSeamlessWorker.leftMap(phi, theta);
                mTextureCoords[uvId++] = LeftUv[0];
                mTextureCoords[uvId++] = LeftUv[1];

                float[] RightUv = mSeamlessWorker.rightMap(phi, theta);
                mTextureCoords2[uvId2++] = RightUv[0];
                mTextureCoords2[uvId2++] = RightUv[1];

                // Only the left alpha map is read; the right weight is stored as its complement,
                // so each vertex's pair sums to 1.
                float alpha = mSeamlessWorker.leftAlphaMap(phi, theta)[0];
                if (!mWaterProofBrightnessOptimized) {
                    alpha = PanoMathUtil.alphaNormalized(alpha);
                }

                mAlphas[alphaId++] = alpha;
                mAlphas[alphaId++] = 1.0f - alpha;
            }
        }
    }

    public boolean needAlphaRecalculate() {
        // True only for offset version 5 when the lens path, not the seamless maps, produced the
        // alphas.
        return mFishEyeMode.getLens(0).getOffsetVersion() == 5 && !mSeamlessWorker.canUseSeamless();
    }

    public boolean needCircleMirror() {
        // Offset version 5 also switches lens 0's horizontal coordinate to the mirrored form 0.5 -
        // x/width in createUV and getTexCoord.
        return mFishEyeMode.getLens(0).getOffsetVersion() == 5;
    }

    /**
     * Per vertex: sphere direction, pre matrix, then an RSC matrix or the post matrix, then
     * mMatrix3 and the lens orientation, then the lens's radial mapping to a pixel normalized by
     * the origin size. updateAlpha selects the first RSC buffer and writes alpha pairs; otherwise
     * the second RSC buffer is read and mAlphas is untouched.
     */
    private void createUV(Matrix4 mMatrix3, IFishEyeLens mLens, float[] outputTextureCoord, boolean updateAlpha) {
        // Undoes the lens orientation: -90° about Y, then the negated pitch, yaw and roll, in that
        // order.
        Matrix4 mRotateMatrix = new Matrix4();
        mRotateMatrix.rotate(Vector3.Y, -90d);
        mRotateMatrix.rotate(Vector3.Y, -mLens.getPitchAngle());
        mRotateMatrix.rotate(Vector3.Z, -mLens.getYawAngle());
        mRotateMatrix.rotate(Vector3.X, -mLens.getRollAngle());

        int uvId = 0;
        int mWpAlphaCoordId = 0;
        int alphaId = 0;
        for (int i = 0; i <= mSegmentsW; ++i) {
            for (int j = 0; j <= mSegmentsH; ++j) {
                double z = -Math.cos((double) j / (double) mSegmentsH * PI);
                double x = Math.sin((double) j / (double) mSegmentsH * PI) * Math.cos((1.0 - (double) i / (double) mSegmentsW) * 2.0 * PI);
                double y = Math.sin((double) j / (double) mSegmentsH * PI) * Math.sin((1.0 - (double) i / (double) mSegmentsW) * 2.0 * PI);
                Vector3 vector3 = new Vector3(x, y, z);
                mPreMatrix.rotateVector(vector3);
                if (updateAlpha) {
                    // When enabled and present, the stored per-vertex matrix replaces the post
                    // matrix for this vertex.
                    if (mRSC2Enabled && hasRSCMatrices()) {
                        // one 4x4 matrix per vertex
                        float[] matrix4 = new float[16];
                        ((FloatBuffer) getRSCMatrices().position(uvId * 2 * 4)).get(matrix4, 0, 16);
                        // uvId grows by 2 per vertex, so uvId*2*4 is 16 × vertex index, e.g.
                        // vertex 3 has uvId 6 and reads floats 48–63; the rewind resets the shared
                        // buffer's position after that read.
                        getRSCMatrices().rewind();
                        Matrix4 matrix = new Matrix4(matrix4);
                        matrix.rotateVector(vector3);
                    } else {
                        mPostMatrix.rotateVector(vector3);
                    }
                } else {
                    if (mRSC2Enabled && hasRSCMatrices2()) {
                        float[] matrix4 = new float[16];
                        ((FloatBuffer) getRSCMatrices2().position(uvId * 2 * 4)).get(matrix4, 0, 16);
                        getRSCMatrices2().rewind();
                        Matrix4 matrix = new Matrix4(matrix4);
                        matrix.rotateVector(vector3);
                    } else {
                        mPostMatrix.rotateVector(vector3);
                    }
                }

                // Stores the direction after the pre and post/RSC rotation but before the lens
                // rotations, three floats per vertex; both createUV calls write from index 0, so
                // the later lens 0 call leaves its values.
                if (mWaterProofBrightnessOptimized) {
                    mWpAlphaCoordMap[mWpAlphaCoordId++] = (float) vector3.x;
                    mWpAlphaCoordMap[mWpAlphaCoordId++] = (float) vector3.y;
                    mWpAlphaCoordMap[mWpAlphaCoordId++] = (float) vector3.z;
                }

                mMatrix3.rotateVector(vector3);
                mRotateMatrix.rotateVector(vector3);

                double thetaR = Math.atan2(Math.sqrt(vector3.x * vector3.x + vector3.y * vector3.y), vector3.z);

                // Caps the angle at half of blendWidth + 180° plus 10°; e.g. blendWidth 10 caps it
                // at 105°.
                thetaR = Math.min(thetaR, Math.toRadians((mLens.getBlendWidth() + 180.0f) / 2.0f + 10.0f));
                if (updateAlpha) {
                    float alpha = calculateAlpha(mLens.getBlendWidth(), (float) thetaR);
                    mAlphas[alphaId++] = alpha;
                    mAlphas[alphaId++] = 1.0f - alpha;
                }

                double phi = Math.atan2(vector3.y, vector3.x);

                // Divides the lens mapping of the angle in degrees by its mapping of half the
                // field of view, so an angle of fov/2 lands exactly on centerR.
                double R = mLens.map(thetaR / Math.PI * 180.0) / mLens.map(mLens.getFieldOfView() / 2) * mLens.getCenterR();

                double x2 = R * Math.cos(phi) + mLens.getCenterX();
                double y2 = R * Math.sin(phi) + mLens.getCenterY();

                // Mirroring applies only to the lens 0 pass, the one that writes no alphas.
                if (needCircleMirror() && !updateAlpha) {
                    outputTextureCoord[uvId++] = 0.5f - ((float) x2 / mLens.getOriginWidth());
                } else {
                    outputTextureCoord[uvId++] = ((float) x2 / mLens.getOriginWidth());
                }
                outputTextureCoord[uvId++] = ((float) y2 / mLens.getOriginHeight());
            }
        }
    }

    /**
     * Linear ramp centered at 90°: (blendZone/2 + 90 - θ°)/blendZone clamped to [0, 1]; e.g.
     * blendZone 10 gives 1 at 85°, 0.5 at 90° and 0 at 95°.
     */
    private float calculateAlpha(float blendZone, float thetaR) {
        float alpha;
        alpha = Math.min(1.0f, Math.max(0.0f, (float) ((blendZone / 2.0 + 90.0 - thetaR / Math.PI * 180.0) / blendZone)));
        if (!mWaterProofBrightnessOptimized) {
            alpha = PanoMathUtil.alphaNormalized(alpha);
        }
        return alpha;
    }

    @Override
    public void setVertexRSC2Enabled(boolean enabled) {
        mRSC2Enabled = enabled;
    }

    @Override
    public Vector2 getTexCoord(Vector3 vertex, int index) {
        IFishEyeLens lens = mFishEyeMode.getLens(index);
        Matrix4 mMatrix3 = new Matrix4();
        if (index == 0) {
            mMatrix3.rotate(Vector3.Axis.Z, 180);
            index = 0;
        } else {
            index = 1;
        }

        Matrix4 mRotateMatrix = new Matrix4();
        mRotateMatrix.rotate(Vector3.Y, -90d);
        mRotateMatrix.rotate(Vector3.Y, -lens.getPitchAngle());
        mRotateMatrix.rotate(Vector3.Z, -lens.getYawAngle());
        mRotateMatrix.rotate(Vector3.X, -lens.getRollAngle());

        double z = 0;
        double x = 0;
        double y = 0;

        if (mUpAxis == Vector3.Axis.X) {
            z = vertex.z;
            x = vertex.y;
        } else if (mUpAxis == Vector3.Axis.Y) {
            z = vertex.z;
            x = vertex.x;
        } else if (mUpAxis == Vector3.Axis.Z) {
            z = vertex.y;
            x = vertex.x;
        }

        // E.g. on a 2 × 1 plane, vertex (0.5, 0, 0) gives x = 0.75 and z = π/2: column fraction
        // 0.75 on the equator.
        x = 0.5 + x / mWidth;
        z = (0.5 + z / mHeight) * PI;
        y = ((1.0 - x) * 2.0 * PI);
        double fx = Math.sin(z) * Math.cos(y);
        double fy = Math.sin(z) * Math.sin(y);
        double fz = -Math.cos(z);
        Vector3 vector3 = new Vector3(fx, fy, fz);
        mPreMatrix.rotateVector(vector3);
        mPostMatrix.rotateVector(vector3);
        mMatrix3.rotateVector(vector3);
        mRotateMatrix.rotateVector(vector3);
        double thetaR = Math.atan2(Math.sqrt(vector3.x * vector3.x + vector3.y * vector3.y), vector3.z);
        // Same angle cap as createUV.
        thetaR = Math.min(thetaR, Math.toRadians((lens.getBlendWidth() + 180.0f) / 2.0f + 10.0f));
        double phi = Math.atan2(vector3.y, vector3.x);
        double R = lens.map(thetaR / Math.PI * 180.0) / lens.map(lens.getFieldOfView() / 2) * lens.getCenterR();
        double x2 = R * Math.cos(phi) + lens.getCenterX();
        double y2 = R * Math.sin(phi) + lens.getCenterY();
        if (needCircleMirror() && index == 0) {
            x2 = 0.5f - ((float) x2 / lens.getOriginWidth());
        } else {
            x2 = ((float) x2 / lens.getOriginWidth());
        }
        y2 = ((float) y2 / lens.getOriginHeight());
        return new Vector2(x2, y2);
    }


    public float getWidth() {
        return mWidth;
    }

    public float getHeight() {
        return mHeight;
    }

}
