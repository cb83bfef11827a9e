/*
 * Builds a UV sphere for dual-fisheye footage whose vertices carry two texture coordinate sets,
 * one per lens, plus a pair of blend alphas that sum to 1, and converts between screen, sphere and
 * fisheye image points. init lays out the grid, then fills mTextureCoords, mTextureCoords2 and
 * mAlphas through createUVs, which takes either the lens-model path (createUV per lens) or the
 * SeamlessWorker lookup maps. Both paths walk the grid in the vertex order, row then column, so
 * entry k belongs to vertex k, and both rotate each point by mPreMatrix then mPostMatrix first.
 * Setters and updateLens only store state; UVs change when updateUVs rebuilds them and calls
 * updateBuffers.
 */
package com.melsatra.insta360.sdk.render.ext3d.geometry;

import android.opengl.GLES20;
import android.util.Log;

import com.melsatra.insta360.arutils.vo.FishEyeMode;
import com.melsatra.insta360.arutils.vo.IFishEyeLens;
import com.melsatra.insta360.sdk.render.util.PanoMathUtil;
import com.melsatra.insta360.sdk.render.util.SeamlessWorker;

import java.util.Stack;

import org.rajawali3d.math.Matrix4;
import org.rajawali3d.math.Ray;
import org.rajawali3d.math.vector.Vector3;
import org.rajawali3d.util.GLU;

/**
 * @description 双鱼眼 球体 基于DualUVWithAlphaObject渲染 可以增加其他的效果
 */
public class DualFisheyeSphere extends DualUVWithAlphaObject {

    private final float PI = (float) Math.PI;
    private SeamlessWorker mSeamlessWorker;
    private FishEyeMode mFishEyeMode;

    /**
     * Rotations applied to every sample point, pre first then post, before either UV path maps it;
     * both must be non-null whenever UVs are built, and setting them changes nothing until the UVs
     * are rebuilt.
     */
    private Matrix4 mPreMatrix;
    private Matrix4 mPostMatrix;

    public void setPreMatrix(Matrix4 mPreMatrix) {
        this.mPreMatrix = mPreMatrix;
    }

    public void setPostMatrix(Matrix4 mPostMatrix) {
        this.mPostMatrix = mPostMatrix;
    }

    private float mRadius;
    private boolean mCreateVertexColorBuffer;
    private boolean mCreateTextureCoords;

    /**
     * Defaults to building texture coordinates and no color buffer.
     */
    public DualFisheyeSphere(float radius, int segmentsW, int segmentsH, String textureUrl,
                             boolean depthTest, FishEyeMode fishEyeMode,Matrix4 preMatrix,Matrix4 postMatrix,
                             SeamlessWorker seamlessWorker) {
        this(radius, segmentsW, segmentsH, textureUrl, depthTest, true, false, fishEyeMode,
                preMatrix,postMatrix,seamlessWorker);
    }

    public DualFisheyeSphere(float radius, int segmentsW, int segmentsH, String textureUrl,
                             boolean depthTest, boolean createTextureCoords,
                             boolean createVertexColorBuffer, FishEyeMode fishEyeMode,
                             Matrix4 preMatrix, Matrix4 postMatrix, SeamlessWorker seamlessWorker) {
        super(segmentsW, segmentsH, textureUrl, depthTest);
        mSeamlessWorker = seamlessWorker;
        mFishEyeMode = fishEyeMode;
        mPreMatrix = preMatrix;
        mPostMatrix = postMatrix;
        mRadius = radius;
        mCreateTextureCoords = createTextureCoords;
        mCreateVertexColorBuffer = createVertexColorBuffer;

        if (DEBUG) {
            mDrawingMode = GLES20.GL_LINE_STRIP;
            mCreateTextureCoords = false;
            mCreateVertexColorBuffer = true;
            setTransparent(false);
            setColor(0xffffff);
        }

        init();
    }

    /**
     * A null mode is ignored; new lenses reach the UVs only when createUVs runs again, as through
     * updateUVs.
     */
    public void updateLens(FishEyeMode fishEyeMode) {
        if (fishEyeMode != null) {
            mFishEyeMode = fishEyeMode;
        }
    }

    @Override
    public void destroy() {
        super.destroy();
    }

    private void init() {
        // Grid of (W+1)×(H+1) vertices, where the first and last columns share a position so the
        // seam can carry distinct UVs. Each pole row yields one triangle per column and each
        // middle row two: W=4, H=3 gives 4 + 8 + 4 = 16 triangles, 48 indices. H must be at least
        // 2, since with 1 the count is zero while row 1 still writes triangles.
        int numVertices = (mSegmentsW + 1) * (mSegmentsH + 1);
        int numIndices = mSegmentsW * 2 * (mSegmentsH - 1) * 3;
        float vertices[] = new float[numVertices * 3];
        float normals[] = new float[numVertices * 3];
        float colors[] = null;
        int indices[] = new int[numIndices];

        int i;
        int indIndex = 0;

        for (i = 0; i <= mSegmentsH; ++i) {
            for (int j = 0; j <= mSegmentsW; ++j) {
                // Row 0 sits at y = +R and row H at y = -R, because the stored y is the negated
                // y1.
                float theta = i * PI / mSegmentsH;
                float y1 = -mRadius * (float) Math.cos(theta);
                float r1 = mRadius * (float) Math.sin(theta);

                float phi = j * 2.0f * PI / mSegmentsW;
                float x1 = r1 * (float) Math.cos(phi);
                float z1 = r1 * (float) Math.sin(phi);

                normals[i * (mSegmentsW + 1) * 3 + 3 * j] = x1 * (1.0f / mRadius);
                vertices[i * (mSegmentsW + 1) * 3 + 3 * j] = x1;

                normals[i * (mSegmentsW + 1) * 3 + 3 * j + 1] = y1 * (1.0f / mRadius);
                vertices[i * (mSegmentsW + 1) * 3 + 3 * j + 1] = -y1;

                normals[i * (mSegmentsW + 1) * 3 + 3 * j + 2] = z1 * (1.0f / mRadius);
                vertices[i * (mSegmentsW + 1) * 3 + 3 * j + 2] = z1;

                //set indices
                if (j > 0 && i > 0) {
                    int indx0 = i * (mSegmentsW + 1) + j;
                    int indx1 = i * (mSegmentsW + 1) + j - 1;
                    int indx2 = (i - 1) * (mSegmentsW + 1) + j - 1;
                    int indx3 = (i - 1) * (mSegmentsW + 1) + j;

                    // Every vertex of the bottom row is the same pole point, so indx1 duplicates
                    // indx0's position and is dropped, leaving one non-degenerate triangle.
                    if (i == mSegmentsH) /* Last rectangle row consists of triangles */ {
                        indices[indIndex++] = indx0;
                        indices[indIndex++] = indx2;
                        indices[indIndex++] = indx3;
                    } else if (i == 1) /* First rectangle row consists of triangles */ {
                        indices[indIndex++] = indx0;
                        indices[indIndex++] = indx1;
                        indices[indIndex++] = indx2;
                    } else {
                        //Front face
                        indices[indIndex++] = indx0;
                        indices[indIndex++] = indx1;
                        indices[indIndex++] = indx2;
                        //back face
                        indices[indIndex++] = indx0;
                        indices[indIndex++] = indx2;
                        indices[indIndex++] = indx3;
                    }
                }
            }
        }

        if (mCreateTextureCoords) {
            createUVs();
        }

        if (mCreateVertexColorBuffer) {
            int vertNums = (mSegmentsW + 1) * (mSegmentsH + 1);
            colors = new float[vertNums * 4];
            for (i = 0; i < vertNums * 4; i += 4) {
                colors[i] = 1.0f;
                colors[i + 1] = 1.0f;
                colors[i + 2] = 1.0f;
                colors[i + 3] = 1.0f;
            }
        }

        setData(vertices, normals, mTextureCoords, mTextureCoords2, colors, indices, true);
        createExtraBuffers();
    }

    @Override
    protected void updateUVs() {
        createUVs();
        updateBuffers();
    }

    private void createUVs() {
        Log.i("xym", "createUVs begin");
        // Without seamless support the left set comes from lens 1 and the right set from lens 0
        // turned 180° about Z; only the left call writes alphas, so mAlphas holds lens 1's weight
        // then its complement.
        if (!mSeamlessWorker.canUseSeamless()) {
            Log.i("xym", "use normal method createUVs");
            IFishEyeLens leftLens = mFishEyeMode.getLens(1);
            Matrix4 matrix = new Matrix4();
            createUV(matrix, leftLens, mTextureCoords, true);

            IFishEyeLens rightLens = mFishEyeMode.getLens(0);
            matrix.rotate(Vector3.Axis.Z, 180);
            createUV(matrix, rightLens, mTextureCoords2, false);
        } else {
            Log.i("xym", "use seamless method createUVs");
            long start = System.currentTimeMillis();
            createSeamlessUVs();
            Log.i("SeamlessWorker", " create uv:" + (System.currentTimeMillis() - start) + " MS");
        }
    }

    /**
     * 使用无缝拼接算法生成贴图坐标
     */
    private void createSeamlessUVs() {
        int coorIndex = 0;
        int coorIndex2 = 0;
        int alphaIndex = 0;
        // Sample points use z as the polar axis, unlike the y-up mesh, but keep the same i, j
        // order so each write lines up with its vertex.
        for (int i = 0; i <= mSegmentsH; i++) {

            double theta = (double) i / mSegmentsH * PI;
            double cosTheta = Math.cos(theta);
            double sinTheta = Math.sin(theta);

            for (int j = 0; j <= mSegmentsW; j++) {

                double phi = (double) j / mSegmentsW * (2.0f * PI);

                double x = sinTheta * Math.cos(phi);
                double y = sinTheta * Math.sin(phi);
                double z = cosTheta;

                Vector3 sphericalPoint = new Vector3(x, y, z);

                // 使用左右镜头的前处理的矩阵，旋转这个位点
                mPreMatrix.rotateVector(sphericalPoint);

                // 使用左右镜头的后处理的矩阵，旋转这个位点
                mPostMatrix.rotateVector(sphericalPoint);

                // 经纬度位点反推至UV
                double lati = Math.atan2(Math.sqrt(sphericalPoint.x * sphericalPoint.x + sphericalPoint.y * sphericalPoint.y), sphericalPoint.z);
                double longi = Math.atan2(sphericalPoint.y, sphericalPoint.x);
                // Longitude is shifted into [0, 2π) and flipped: atan2 giving -π/2 becomes 3π/2,
                // so tx = 1 - 0.75 = 0.25. ty is latitude over π, 0 at +z.
                float tx = 1.0F - (float) ((longi + PI * 2) % (PI * 2)) / (PI * 2);
                float ty = (float) ((lati + PI) % PI) / PI;

                // 左右UV坐标
                float[] left = mSeamlessWorker.leftMap(tx,  ty);
                mTextureCoords[coorIndex++] = left[0];
                mTextureCoords[coorIndex++] = left[1];

                float[] right = mSeamlessWorker.rightMap(tx,  ty);
                mTextureCoords2[coorIndex2++] = right[0];
                mTextureCoords2[coorIndex2++] = right[1];

                // 左右Alpha坐标
                // 防水亮度优化
                float leftAlpha = mSeamlessWorker.leftAlphaMap(tx, ty)[0];
                // Without the waterproof optimization the alpha is reshaped by alphaNormalized;
                // either way the right alpha is its complement.
                if (!mWaterProofBrightnessOptimized) {
                    leftAlpha = PanoMathUtil.alphaNormalized(leftAlpha);
                }
                float rightAlpha = 1 - leftAlpha;
                mAlphas[alphaIndex++] = leftAlpha;
                mAlphas[alphaIndex++] = rightAlpha;
            }
        }
    }

    /**
     * Both checks read only lens 0's offset version; this one is also false whenever the seamless
     * path is usable, and needCircleMirror drives the right lens's u mirroring in createUV.
     */
    public boolean needAlphaRecalculate() {
        return mFishEyeMode.getLens(0).getOffsetVersion() == 5
                && !mSeamlessWorker.canUseSeamless();
    }

    public boolean needCircleMirror() {
        return mFishEyeMode.getLens(0).getOffsetVersion() == 5;
    }

    private void createUV(Matrix4 preMatrix, IFishEyeLens fishEyeLens, float textureCoords[],
                            boolean left) {

        // Undoes the lens mounting: a fixed -90° about Y, then the lens pitch, yaw and roll, each
        // negated, bringing the lens axis onto +z, which vectorTheta measures from.
        Matrix4 invRMatrix = new Matrix4();
        invRMatrix.rotate(Vector3.Y, -90);
        invRMatrix.rotate(Vector3.Y, -fishEyeLens.getPitchAngle());
        invRMatrix.rotate(Vector3.Z, -fishEyeLens.getYawAngle());
        invRMatrix.rotate(Vector3.X, -fishEyeLens.getRollAngle());

        int coorIndex = 0;
        int alphaIndex = 0;
        double theta;
        double phi;
        double x;
        double y;
        double z;
        double vectorTheta;
        double vectorPhi;
        for (int i = 0; i <= mSegmentsH; i++) {

            theta = (double) i / mSegmentsH * PI;
            double cosTheta = Math.cos(theta);
            double sinTheta = Math.sin(theta);

            for (int j = 0; j <= mSegmentsW; j++) {

                phi = (double) j / mSegmentsW * (2.0f * PI);

                x = sinTheta * Math.cos(phi);
                y = sinTheta * Math.sin(phi);
                z = cosTheta;

                Vector3 sphericalPoint = new Vector3(x, y, z);

                // 使用左右镜头的前处理的矩阵，旋转这个位点
                mPreMatrix.rotateVector(sphericalPoint);
                // 使用左右镜头的后处理的矩阵，旋转这个位点
                mPostMatrix.rotateVector(sphericalPoint);

                // 水印亮度防水优化数据，记录原始坐标，用于防水计算
                if (mWaterProofBrightnessOptimized) {
                    // coorIndex advances by 2 per vertex, so coorIndex / 2 is the vertex number;
                    // the point is recorded before the per-lens rotation, so the second call
                    // rewrites the same values.
                    int vectorIndex = coorIndex / 2 * 3;
                    mWpAlphaCoordMap[vectorIndex++] = (float) sphericalPoint.x;
                    mWpAlphaCoordMap[vectorIndex++] = (float) sphericalPoint.y;
                    mWpAlphaCoordMap[vectorIndex] = (float) sphericalPoint.z;
                }

                // 使用镜头的前处理的矩阵，旋转这个位点
                preMatrix.rotateVector(sphericalPoint);
                // 使用镜头的后处理的矩阵，旋转这个位点
                invRMatrix.rotateVector(sphericalPoint);

                vectorTheta = Math.atan2(Math.sqrt(sphericalPoint.x * sphericalPoint.x + sphericalPoint.y * sphericalPoint.y), sphericalPoint.z);
                // Angles past half the blend-widened field plus 10° are clamped: with a blend
                // width of 10 the limit is 95 + 10 = 105°, and farther points reuse the radius at
                // 105°.
                double lensFov = Math.toRadians((fishEyeLens.getBlendWidth() + 180.0f) / 2.0f + 10.0f);
                double blendRange = Math.min(vectorTheta, lensFov);

                if (left) {
                    float alpha = calculateAlpha(fishEyeLens.getBlendWidth(), (float) blendRange);
                    mAlphas[alphaIndex++] = alpha;
                    mAlphas[alphaIndex++] = 1 - alpha;
                }

                vectorPhi = Math.atan2(sphericalPoint.y, sphericalPoint.x);
                // Image radius is the lens projection at this angle over the projection at half
                // the field of view, times the image circle radius; u, v are pixels around the
                // lens center, later divided by the source size.
                double r = fishEyeLens.map(blendRange / Math.PI * 180) / fishEyeLens.map(fishEyeLens.getFieldOfView() / 2) * fishEyeLens.getCenterR();
                double u = Math.cos(vectorPhi) * r + fishEyeLens.getCenterX();
                double v = Math.sin(vectorPhi) * r + fishEyeLens.getCenterY();

                if (!needCircleMirror() || left) {
                    textureCoords[coorIndex++] = (float) u / fishEyeLens.getOriginWidth();
                } else { //为true表示  需要做镜像处理
                    textureCoords[coorIndex++] = 0.5f - (float) u / fishEyeLens.getOriginWidth();
                }
                textureCoords[coorIndex++] = (float) v / fishEyeLens.getOriginHeight();
            }
        }
    }

    /**
     * Linear ramp over a band fov degrees wide centered on 90° from the lens axis: with fov 10,
     * 85° gives 1, 90° gives 0.5 and 95° gives 0, clamped to 0..1 beyond.
     */
    private float calculateAlpha(float fov, float phi) {
        float alpha = Math.max(0.0f, Math.min(1.0f,
                (fov / 2.0f + 90.0f - (float) (phi / Math.PI * 180)) / fov));

        if (!mWaterProofBrightnessOptimized) {
            alpha = PanoMathUtil.alphaNormalized(alpha);
        }
        return alpha;
    }

    /**
     * 将频幕点转换成球面点
     *
     * @param x
     * @param y
     * @return null 代表 有问题
     */
    public synchronized Stack<Vector3> screenPointTo3D(double x, double y, int[] viewport) {
        // Null means no geometry or no viewport; an empty stack means the ray misses.
        if (mGeometry == null || mGeometry.getNumVertices() <= 0 || viewport == null) {
            return null;
        }
        // Screen coordinates are divided by viewport width and height before the ray is built from
        // mVPMatrix; it is tested against a sphere of mRadius at the object's position, and hits
        // are pushed in the order intersects returns them.
        Ray ray = Ray.screenPointToViewportRay(x / viewport[2], y / viewport[3], mVPMatrix);
        Stack<Vector3> interPointStack = new Stack<>();
        Vector3[] interPoint = Ray.intersects(ray, getPosition(), mRadius);
        if (interPoint != null) {
            for (Vector3 point : interPoint) {
                interPointStack.add(point);
            }
        }
        return interPointStack;
    }

    /**
     * 将球面点 转换成屏幕点 放回null 代表 有问题
     *
     * @param point2D
     * @param viewport
     * @return
     */
    public synchronized double[] object3DToScreenPoint(Vector3 point2D, int[] viewport, Matrix4 modelMatrix) {
        if (viewport == null || modelMatrix == null) {
            return null;
        }
        // Clones keep gluProject away from the caller's matrix and mVPMatrix; mVPMatrix is passed
        // as the projection, so view and projection come from it together.
        Matrix4 newModelMatrix = modelMatrix.clone();
        Matrix4 newVPM = mVPMatrix.clone();
        double[] npos = new double[4];
        GLU.gluProject(point2D.x,
                point2D.y,
                point2D.z,
                newModelMatrix.getDoubleValues(), 0,
                newVPM.getDoubleValues(), 0,
                viewport, 0,
                npos, 0);
        // Flips y to a top-left origin using the viewport height; the third value is window depth.
        npos[1] = viewport[3] - npos[1];
        return new double[]{npos[0], npos[1], npos[2]};
    }

    /**
     * Picks the lens whose image center is nearest the uv point in pixels, keeping the first on
     * ties; -1 only when there are no lenses.
     */
    private int findLens(float u, float v) {
        double minR = Double.MAX_VALUE;
        int index = -1;
        for (int i = 0; i < mFishEyeMode.getLensCount(); i++) {
            double r = getRadius(u, v, mFishEyeMode.getLens(i));
            if (r < minR) {
                minR = r;
                index = i;
            }
        }
        return index;
    }

    private double getRadius(float u, float v, IFishEyeLens lens) {
        float x = u * lens.getOriginWidth();
        float y = v * lens.getOriginHeight();
        float dx = x - lens.getCenterX();
        float dy = y - lens.getCenterY();
        return Math.sqrt(dx * dx + dy * dy);
    }

    /**
     * 二分法
     *
     * @param lens
     * @param r
     * @return
     */
    private double getPhiByRadius(IFishEyeLens lens, double r) {
        // Bisects the angle in degrees over [0, fov/2] until the projected radius is within 1e-4
        // pixels of r, which relies on map rising with angle. If no angle comes that close, as
        // when r exceeds the circle radius, the bounds cross and 0 is returned, placing the point
        // on the lens axis.
        double left = 0;
        double right = lens.getFieldOfView() / 2;
        while (left <= right) {
            double mid = (left + right) / 2;
            double newR = lens.map(mid) / lens.map(lens.getFieldOfView() / 2) * lens.getCenterR();
            if (Math.abs(newR - r) < 1e-4) {
                return mid;
            }
            if (newR < r) {
                left = mid + 1e-8;
            } else {
                right = mid - 1e-8;
            }
        }
        return 0;
    }

    /**
     * 将uv坐标转换成空间坐标
     *
     * @param u
     * @param v
     * @return
     */
    public Vector3 uvTo3DPosition(float u, float v) {
        // Reverses the lens mapping for one point: nearest lens, polar angle around its center,
        // angle from the axis by bisection, then a point on the sphere of mRadius with z along the
        // lens axis.
        Log.i("fffff", "uv:" + u + ";" + v);
        int lensIndex = findLens(u, v);
        if (lensIndex == -1) {
            return null;
        }

        IFishEyeLens lens = mFishEyeMode.getLens(lensIndex);
        double r = getRadius(u, v, lens);
        Log.i("fffff", "radius:" + r);

        double theta = Math.atan2(v * lens.getOriginHeight() - lens.getCenterY(), u * lens.getOriginWidth() - lens.getCenterX());
        Log.i("sssssss", " theta:" + theta);
        double phi = Math.toRadians(getPhiByRadius(lens, r));

        Log.i("sssssss", "phi:" + phi + " r:" + r);
        float z = mRadius * ((float) Math.cos(phi));
        float r2 = mRadius * ((float) Math.sin(phi));
        float x = r2 * ((float) Math.cos(theta));
        float y = r2 * ((float) Math.sin(theta));
        Vector3 position3D = new Vector3(x, y, z);
        Log.i("sssssss", " x:" + x + " y :" + y + " z:" + z);

        Matrix4 invRMatrix = new Matrix4();
        invRMatrix.rotate(Vector3.Y, -90);
        invRMatrix.rotate(Vector3.Y, -lens.getPitchAngle());
        invRMatrix.rotate(Vector3.Z, -lens.getYawAngle());
        invRMatrix.rotate(Vector3.X, -lens.getRollAngle());

        // The inverted mounting rotation carries the point out of the lens frame, and lens 0 also
        // has the 180° Z turn reversed, the turn createUV gives the right lens.
        invRMatrix.inverse();         //求逆

        invRMatrix.rotateVector(position3D);

        Matrix4 rotationMatrix = new Matrix4();
        if (lensIndex == 0) {
            rotationMatrix.rotate(Vector3.Axis.Z, 180);
        }
        rotationMatrix.inverse();
        rotationMatrix.rotateVector(position3D);

        return position3D;
    }
}
