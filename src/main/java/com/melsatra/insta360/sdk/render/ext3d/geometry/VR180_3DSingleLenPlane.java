/*
 * Builds a flat grid mesh, twice as wide as it is tall, whose vertices stand for directions on a
 * sphere, and fills per-vertex fisheye texture coordinates and blend alphas for it. The
 * constructor lays out positions and indices in init, which calls createUVs before passing
 * everything to setData; updateUVs reruns createUVs and pushes the result through updateBuffers.
 * createUVs takes one of two paths: when the SeamlessWorker can be used it fills both texture
 * arrays and the alphas from that worker's maps, otherwise createUV projects each direction
 * through a single lens model. Both paths and getTexCoord share the pre and post matrices, the
 * fish-eye mode and the grid order, where vertex (w, h) sits at index w*(mSegmentsH+1)+h.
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

public class VR180_3DSingleLenPlane extends VR180DualUVWithAlphaObject {
    private final float PI = (float) Math.PI;
    private static String TAG = VR180_3DSingleLenPlane.class.getName();

    protected float mWidth;
    protected float mHeight;
    private Vector3.Axis mUpAxis;
    private boolean mCreateTextureCoords;
    private boolean mCreateVertexColorBuffer;
    protected int mNumTextureTiles;
    private Matrix4 mPreMatrix;
    private Matrix4 mPostMatrix;
    private FishEyeMode mFishEyeMode;
    private int mEnableLenIndex;
    private boolean mMiddle;
    protected boolean mRSC2Enabled;
    protected SeamlessWorker mSeamlessWorker;

    public VR180_3DSingleLenPlane(String name, boolean isForSingleRender, FishEyeMode fishEyeMode, float height, int numSegW, int numSegH, Matrix4 preMatrix, Matrix4 postMatrix, SeamlessWorker seamlessWorker, int leftLenIndex, boolean middle) {
        super(numSegW, numSegH, name, isForSingleRender);
        this.mSeamlessWorker = seamlessWorker;
        this.mPreMatrix = preMatrix;
        this.mPostMatrix = postMatrix;
        this.mFishEyeMode = fishEyeMode;
        // The plane is always twice as wide as tall; for height 1 it spans x in [-1, 1] and y in
        // [-0.5, 0.5], which getTexCoord relies on to turn positions back into grid fractions.
        this.mWidth = height * 2f;
        this.mHeight = height;
        this.mUpAxis = Vector3.Axis.Z;

        this.mCreateTextureCoords = true;
        this.mCreateVertexColorBuffer = false;
        this.mNumTextureTiles = 1;
        // A value of 1 selects lens 1 with no extra rotation in createUVs; any other value selects
        // lens 0 turned 180 degrees about Z.
        this.mEnableLenIndex = leftLenIndex;

        this.mMiddle = middle;

        // init must run after every field above is set, since createUVs reads the matrices, the
        // lens mode and the seamless worker.
        init();
    }

    @Override
    public void destroy() {
        super.destroy();
    }

    public void setPreMatrix(Matrix4 preMatrix) {
        this.mPreMatrix = preMatrix;
    }

    public void setPostMatrix(Matrix4 postMatrix) {
        this.mPostMatrix = postMatrix;
    }

    public void updateLens(FishEyeMode fishEyeMode) {
        // Keeps the current mode when either the stored or the new mode is null. Only the
        // reference is swapped here; texture coordinates change on the next updateUVs call.
        if (this.mFishEyeMode == null || fishEyeMode == null) {
            return;
        }

        if (!this.mFishEyeMode.equals(fishEyeMode)) {
            this.mFishEyeMode = fishEyeMode;
        }
    }

    private void init() {
        // Example: 4 by 2 segments gives 5*3 = 15 vertices and 4*2*6 = 48 indices, two triangles
        // per cell.
        int numVertices = (mSegmentsW + 1) * (mSegmentsH + 1);
        float[] vertices = new float[numVertices * 3];
        float[] normals = new float[numVertices * 3];
        int[] indices = new int[(mSegmentsW) * (mSegmentsH) * 6];

        int vertIndex = 0;

        // w is the outer loop, so vertices are stored column by column; the triangle loop and both
        // UV generators assume this order.
        for (int w = 0; w <= mSegmentsW; ++w) {
            for (int h = 0; h <= mSegmentsH; ++h) {
                // Maps w from [0, segW] to [-width/2, width/2]; for example w = segW/2 gives 0.
                float percentageW = (float) w / (float) mSegmentsW;
                percentageW -= 0.5f;
                percentageW *= mWidth;
                float percentageH = (float) h / (float) mSegmentsH;
                percentageH -= 0.5f;
                percentageH *= mHeight;
                if (mUpAxis == Vector3.Axis.X) {
                    vertices[vertIndex] = 0;
                    vertices[vertIndex + 1] = percentageW;
                    vertices[vertIndex + 2] = percentageH;
                } else if (mUpAxis == Vector3.Axis.Y) {
                    vertices[vertIndex] = percentageW;
                    vertices[vertIndex + 1] = 0;
                    vertices[vertIndex + 2] = percentageH;
                } else if (mUpAxis == Vector3.Axis.Z) {
                    vertices[vertIndex] = percentageW;
                    vertices[vertIndex + 1] = percentageH;
                    vertices[vertIndex + 2] = 0;
                }

                // The normal is the unit vector of the up axis, so with Z it is (0, 0, 1) for
                // every vertex.
                normals[vertIndex] = mUpAxis == Vector3.Axis.X ? 1 : 0;
                normals[vertIndex + 1] = mUpAxis == Vector3.Axis.Y ? 1 : 0;
                normals[vertIndex + 2] = mUpAxis == Vector3.Axis.Z ? 1 : 0;
                vertIndex += 3;
            }
        }

        // Runs before setData so mTextureCoords is already filled when it is handed over.
        if (mCreateTextureCoords) {
            createUVs();
        }

        // xx is the vertex count per column; roff and roffnext are adjacent vertices in column y,
        // and loff and loffnext are the same rows in column y+1.
        int xx = mSegmentsH + 1;
        int index = 0;

        for (int y = 0; y < mSegmentsW; y++) {
            for (int x = 0; x < mSegmentsH; x++) {
                int roff = (y) * xx + x;
                int roffnext = roff + 1;
                int loff = (y + 1) * xx + x;
                int loffnext = loff + 1;
                // X and Z use one vertex order for the two triangles of a cell; Y uses the
                // reversed order.
                if (mUpAxis == Vector3.Axis.X || mUpAxis == Vector3.Axis.Z) {
                    indices[index++] = loff;
                    indices[index++] = loffnext;
                    indices[index++] = roff;
                    indices[index++] = loffnext;
                    indices[index++] = roffnext;
                    indices[index++] = roff;
                } else {
                    indices[index++] = loff;
                    indices[index++] = roff;
                    indices[index++] = loffnext;
                    indices[index++] = loffnext;
                    indices[index++] = roff;
                    indices[index++] = roffnext;
                }
            }
        }

        float[] colors = null;

        // Turned off in the constructor, so colors stays null and setData receives no color array.
        if (mCreateVertexColorBuffer) {
            colors = new float[numVertices * 4];
            for (int i = 0; i < colors.length; i += 4) {
                colors[i] = 1;
                colors[i + 1] = 1;
                colors[i + 2] = 1;
                colors[i + 3] = 1;
            }
        }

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
        // The seamless path writes both coordinate arrays and the alphas; the fallback writes only
        // mTextureCoords, plus the alphas through createUV.
        if (!mSeamlessWorker.canUseSeamless()) {
            Log.i("xym", "use normal method createUVs");
            if (mEnableLenIndex == 1) {
                IFishEyeLens leftLens = mFishEyeMode.getLens(1);
                createUV(new Matrix4(), leftLens, mTextureCoords, true);
            } else {
                IFishEyeLens rightLens = mFishEyeMode.getLens(0);

                // Lens 0 is sampled after a 180 degree turn about Z, the same turn getTexCoord
                // applies for lenIndex 0.
                Matrix4 rightNewMatrix = new Matrix4();
                Vector3.Axis axis = Vector3.Axis.Z;
                rightNewMatrix.rotate(axis, 180);
                createUV(rightNewMatrix, rightLens, mTextureCoords, true);
            }
        } else {
            Log.i("xym", "use seamless method createUVs");
            long startTime = System.currentTimeMillis();
            createSeamlessUVs();

            Log.i("SeamlessWorker ", "create uv:" + (System.currentTimeMillis() - startTime) + " MS");
        }
    }

    private void createSeamlessUVs() {
        int index_uv_left = 0;
        int index_uv_right = 0;
        int index_alpha = 0;
        // Same sphere walk as createUV: h sweeps theta from 0 to pi, so z goes from -1 at h = 0 to
        // 1 at the last row, while w sweeps phi from 2pi down to 0.
        for (int w = 0; w <= mSegmentsW; ++w) {
            for (int h = 0; h <= mSegmentsH; ++h) {
                double theta = (double) h / (double) (mSegmentsH) * PI;
                double z = -Math.cos(theta);
                double r = Math.sin(theta);

                double phi = (1-(double) w / (double) (mSegmentsW)) * PI * 2;

                double x = r * Math.cos(phi);
                double y = r * Math.sin(phi);

                Vector3 xyz = new Vector3(x, y, z);

                // Pre is applied before post; rotations do not commute, so swapping them changes
                // the result.
                mPreMatrix.rotateVector(xyz);

                mPostMatrix.rotateVector(xyz);

                // 计算经纬度
                double latitude = Math.atan2(Math.sqrt(xyz.x * xyz.x + xyz.y * xyz.y), xyz.z);
                double longitude = Math.atan2(xyz.y, xyz.x);

                // 转换经纬度到纹理坐标
                float u = 1 - (float) ((longitude + 2 * PI) % (2 * PI)) / (2 * PI);
                float v = (float) ((latitude + PI) % PI) / PI;

                // Each worker map returns a pair; the left result goes into the first texture
                // array and the right into the second.
                float[] textureUV = mSeamlessWorker.leftMap(u, v);
                mTextureCoords[index_uv_left++] = textureUV[0];
                mTextureCoords[index_uv_left++] = textureUV[1];

                textureUV = mSeamlessWorker.rightMap(u, v);
                mTextureCoords2[index_uv_right++] = textureUV[0];
                mTextureCoords2[index_uv_right++] = textureUV[1];

                // Only the left alpha map is sampled; the second slot holds its complement, so the
                // two weights of a vertex add up to 1.
                float alpha = mSeamlessWorker.leftAlphaMap(u, v)[0];
                if (!mWaterProofBrightnessOptimized) {
                    alpha = PanoMathUtil.alphaNormalized(alpha);
                }
                mAlphas[index_alpha++] = alpha;
                mAlphas[index_alpha++] = 1 - alpha;
            }
        }
    }

    public boolean needAlphaRecalculate() {
        // True only for an offset version 5 lens 0 on the non-seamless path.
        if (mFishEyeMode.getLens(0).getOffsetVersion() == 5 && !mSeamlessWorker.canUseSeamless()) {
            return true;
        }
        return false;
    }

    public boolean needCircleMirror() {
        // Only lens 0's offset version is checked; createUV and getTexCoord use the result to
        // mirror u.
        if (mFishEyeMode.getLens(0).getOffsetVersion() == 5) {
            return true;
        }
        return false;
    }

    /**
     * Projects every grid direction through one fisheye lens and writes a u,v pair per vertex into
     * texture, plus the alpha pair when isForSingleRender is set. Each direction passes through
     * the pre matrix, the middle turn, then the post matrix or a per-vertex RSC matrix, then
     * newMatrix and the lens orientation.
     */
    private void createUV(Matrix4 newMatrix, IFishEyeLens lens, float[] texture, boolean isForSingleRender) {
        Matrix4 lensMatrix = new Matrix4();
        // Lens orientation is a fixed -90 degree turn about Y followed by the negated pitch, yaw
        // and roll of the lens.
        lensMatrix.rotate(Vector3.Y, -90.0);
        lensMatrix.rotate(Vector3.Y, -lens.getPitchAngle());
        lensMatrix.rotate(Vector3.Z, -lens.getYawAngle());
        lensMatrix.rotate(Vector3.X, -lens.getRollAngle());

        Matrix4 middleMatrix = new Matrix4();
        if (mMiddle) {
            middleMatrix.rotate(Vector3.Axis.Z, 180);
        }

        // Both counters grow by 2 per vertex, so at the top of each iteration they equal twice the
        // vertex index.
        int indexUv = 0;
        int indexAlpha = 0;
        for (int w = 0; w <= mSegmentsW; ++w) {
            for (int h = 0; h <= mSegmentsH; ++h) {
                double theta = (double) h / (double) (mSegmentsH) * PI;
                double z = -Math.cos(theta);
                double r = Math.sin(theta);

                double phi = (1-(double) w / (double) (mSegmentsW)) * PI * 2;

                double x = r * Math.cos(phi);
                double y = r * Math.sin(phi);

                Vector3 xyz = new Vector3(x, y, z);

                mPreMatrix.rotateVector(xyz);

                middleMatrix.rotateVector(xyz);

                // The post matrix is used only when no per-vertex RSC matrix is available; an RSC
                // matrix replaces it rather than following it.
                final Matrix4 matrix2Use = mPostMatrix;
                if (isForSingleRender) {
                    if (mRSC2Enabled && hasRSCMatrices()) {
                        // 2-pass rendering: the first pass will render data which has vertex rsc1 applied in vertex shader, so we need the batch rsc matrices.
                        float[] rscMatrixFloatArray_ = new float[16];
                        ((FloatBuffer) getRSCMatrices().position(indexUv * 4 * 2)).get(rscMatrixFloatArray_, 0, 16);
                        // indexUv*4*2 is 16 floats times the vertex index, so vertex i reads the
                        // i-th 4x4 matrix; rewind resets the position so later reads start from 0.
                        getRSCMatrices().rewind();
                        Matrix4 rscMatrix = new Matrix4(rscMatrixFloatArray_);
                        rscMatrix.rotateVector(xyz);
                    } else {
                        matrix2Use.rotateVector(xyz);
                    }
                } else {
                    if (mRSC2Enabled && hasRSCMatrices2()) {
                        // 2-pass rendering: the first pass will render data which has vertex rsc1 applied in vertex shader, so we need the batch rsc matrices.
                        float[] rscMatrixFloatArray_ = new float[16];
                        ((FloatBuffer) getRSCMatrices2().position(indexUv * 4 * 2)).get(rscMatrixFloatArray_, 0, 16);
                        getRSCMatrices2().rewind();
                        Matrix4 rscMatrix = new Matrix4(rscMatrixFloatArray_);
                        rscMatrix.rotateVector(xyz);
                    } else {
                        matrix2Use.rotateVector(xyz);
                    }
                }

                if (mWaterProofBrightnessOptimized) {
                    // indexUv/2 is the vertex index, giving three floats per vertex; the direction
                    // is stored before the newMatrix and lens turns.
                    int index = (indexUv / 2) * 3;
                    mWpAlphaCoordMap[index] = (float) xyz.x;
                    mWpAlphaCoordMap[index + 1] = (float) xyz.y;
                    mWpAlphaCoordMap[index + 2] = (float) xyz.z;
                }

                newMatrix.rotateVector(xyz);

                lensMatrix.rotateVector(xyz);

                // 计算经纬度
                double latitude = Math.atan2(Math.sqrt(xyz.x * xyz.x + xyz.y * xyz.y), xyz.z);
                double longitude = Math.atan2(xyz.y, xyz.x);

                // Caps the polar angle at 10 degrees past the middle of the blend band; blend
                // width 10 gives (10+180)/2+10 = 105 degrees, so no ray is projected farther than
                // that from the lens axis.
                latitude = Math.min(latitude, Math.toRadians((lens.getBlendWidth() + 180f) / 2f + 10));

                // 通过规则球映射到图片上，生成坐标
                if (isForSingleRender) { // 计算渐渡亮度alpha
                    float alpha = calculateAlpha(lens.getBlendWidth(), (float) latitude);
                    mAlphas[indexAlpha++] = alpha;
                    mAlphas[indexAlpha++] = 1 - alpha; // A通道的值为1 - R通道的值
                }

                // tan holds the capped angle in degrees, the unit lens.map is given here.
                double tan = latitude / Math.PI * 180;
                // Scaled so that half the field of view lands exactly on radius getCenterR; the
                // result is then offset from the circle centre and divided by the image size.
                double R = lens.map(tan) / lens.map(lens.getFieldOfView() / 2) * lens.getCenterR();
                double imageX = Math.cos(longitude) * R + lens.getCenterX();
                double imageY = Math.sin(longitude) * R + lens.getCenterY();
                // When needCircleMirror holds and the call is not for single render, u is
                // reflected as 0.5 minus the normalized x.
                if (needCircleMirror() && !isForSingleRender) {
                    // 图片圆圈上下翻转
                    texture[indexUv++] = 0.5f - ((float) imageX / lens.getOriginWidth());
                } else {
                    texture[indexUv++] = (float) imageX / lens.getOriginWidth();
                }
                texture[indexUv++] = (float) imageY / lens.getOriginHeight();
            }
        }
    }

    private float calculateAlpha(float blendWidth, float latitude_) {
        // Example with blend width 10: 85 degrees gives (90+5-85)/10 = 1, 90 degrees gives 0.5,
        // and 95 degrees gives 0, so alpha falls across the band centred on 90 degrees.
        float alpha = (float) ((90.0 + blendWidth / 2.0 - latitude_ / Math.PI * 180.0) / blendWidth);
        alpha = Math.min(1, Math.max(0, alpha));
        // The raw clamped value is kept only when the waterproof brightness flag is set.
        return !mWaterProofBrightnessOptimized ? PanoMathUtil.alphaNormalized(alpha) : alpha;
    }

    @Override
    public void setVertexRSC2Enabled(boolean enabled) {
        // Read by createUV on the next UV build to choose per-vertex RSC matrices over the post
        // matrix.
        mRSC2Enabled = enabled;
    }

    @Override
    public Vector2 getTexCoord(Vector3 position, int lenIndex) {
        // Turns a plane position back into its sphere direction and projects it through the chosen
        // lens, with the same lens orientation, cap and radius scaling as createUV. It applies no
        // middle turn or RSC matrix and computes no alpha.
        IFishEyeLens lens = mFishEyeMode.getLens(lenIndex);

        int side = 0;
        Matrix4 newMatrix = new Matrix4();
        if (lenIndex == 0) {
            side = 0;
            Matrix4 rightNewMatrix = new Matrix4();
            Vector3.Axis axis = Vector3.Axis.Z;
            rightNewMatrix.rotate(axis, 180);
            newMatrix = rightNewMatrix;
        } else {
            side = 1;
            newMatrix = new Matrix4();
        }

        Matrix4 lensMatrix = new Matrix4();
        lensMatrix.rotate(Vector3.Y, -90.0);
        lensMatrix.rotate(Vector3.Y, -lens.getPitchAngle());
        lensMatrix.rotate(Vector3.Z, -lens.getYawAngle());
        lensMatrix.rotate(Vector3.X, -lens.getRollAngle());

        // 转到陀螺仪坐标系
        double percentageW = 0;
        double percentageH = 0;

        if (mUpAxis == Vector3.Axis.X) {
            percentageW = position.y;
            percentageH = position.z;
        } else if (mUpAxis == Vector3.Axis.Y) {
            percentageW = position.x;
            percentageH = position.z;
        } else if (mUpAxis == Vector3.Axis.Z) {
            percentageW = position.x;
            percentageH = position.y;
        }
        // position/size + 0.5 recovers the grid fractions h/segH and w/segW used in init; for
        // example x = 0 gives phi = pi.
        double theta = (percentageH / mHeight + 0.5) * PI;
        double phi = (1 - (percentageW / mWidth + 0.5)) * 2 * PI;

        Vector3 xyz = new Vector3(Math.sin(theta) * Math.cos(phi), Math.sin(theta) * Math.sin(phi), -Math.cos(theta));

        mPreMatrix.rotateVector(xyz);

        mPostMatrix.rotateVector(xyz);

        newMatrix.rotateVector(xyz);

        lensMatrix.rotateVector(xyz);

        // 计算经纬度.
        double latitude = Math.atan2(Math.sqrt(xyz.x * xyz.x + xyz.y * xyz.y), xyz.z);
        double longitude = Math.atan2(xyz.y, xyz.x);

        latitude = Math.min(latitude, Math.toRadians((lens.getBlendWidth() + 180f) / 2f + 10));

        // 转换
        double tan = latitude / Math.PI * 180;
        double R = lens.map(tan) / lens.map(lens.getFieldOfView() / 2) * lens.getCenterR();
        double imageX = Math.cos(longitude) * R + lens.getCenterX();
        double imageY = Math.sin(longitude) * R + lens.getCenterY();

        double u = 0;
        double v = 0;
        // Side 0 (lens 0) mirrors u when needCircleMirror holds, like createUV with
        // isForSingleRender false.
        if (needCircleMirror() && side == 0) {
            // 图片圆圈上下翻转
            u = 0.5f - ((float) imageX / lens.getOriginWidth());
        } else {
            u = (float) imageX / lens.getOriginWidth();
        }
        v = (float) imageY / lens.getOriginHeight();

        return new Vector2(u, v);
    }

    public float getWidth() {
        return mWidth;
    }

    public float getHeight() {
        return mHeight;
    }
}
