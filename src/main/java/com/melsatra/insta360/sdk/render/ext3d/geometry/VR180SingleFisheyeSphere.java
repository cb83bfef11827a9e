/*
 * Builds a textured UV sphere for VR180 playback from one or two fisheye lenses, with per-vertex
 * texture coordinates and blend alphas. The constructor stores the lens mode, rotation matrices
 * and seamless worker, then calls init. init lays out vertices, normals and indices, fills UVs
 * through createUVs and passes everything to setData. createUVs either projects each vertex
 * direction through one lens model in createUV, or asks SeamlessWorker for two UV sets and an
 * alpha; both walk vertices in the same row-major order as init. The public helpers map between
 * screen points, sphere points and texture UVs.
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

public class VR180SingleFisheyeSphere extends VR180DualUVWithAlphaObject {
    /**
     * Float copy of π, so the angle math in init stays in float; the UV loops mix it into double
     * expressions.
     */
    private final float PI = (float) Math.PI;

    // 无缝拼接
    private SeamlessWorker mSeamlessWorker;

    /**
     * Lens set read by createUV, findLens, uvTo3DPosition and the offset-version checks;
     * updateLens replaces it.
     */
    private FishEyeMode mFishEyeMode;

    /**
     * Applied to each unit vertex direction before mPostMatrix in both UV generators; changing
     * either matrix affects only UVs computed afterwards, such as by updateUVs.
     */
    private Matrix4 mPreMatrix;
    private Matrix4 mPostMatrix;

    /**
     * Radius used for vertex positions, normal scaling, the ray intersection in screenPointTo3D
     * and the points returned by uvTo3DPosition.
     */
    private float mRadius;

    /**
     * Should geometry generate texture coordinates?
     */
    private boolean mCreateTextureCoords;
    /**
     * Should geometry generate vertex color buffers?
     */
    private boolean mCreateVertexColorBuffer;

    /**
     * Picks the lens for the non-seamless path: 1 uses lens 1 unrotated, and any other value uses
     * lens 0 turned 180 degrees about Z.
     */
    private int mEnableLenIndex;


    public VR180SingleFisheyeSphere(
            float radius, int segmentsW, int segmentsH,
            String textureName,
            boolean isTransparent,
            boolean createTextureCoords,
            boolean createVertexColorBuffer,
            FishEyeMode fishEyeMode,
            Matrix4 preMatrix,
            Matrix4 postMatrix,
            SeamlessWorker seamlessWorker,
            int enableLenIndex) {
        super(segmentsW, segmentsH, textureName, isTransparent);

        // Every field that createUVs reads must be assigned before init runs at the end of the
        // constructor.
        mSeamlessWorker = seamlessWorker;

        mFishEyeMode = fishEyeMode;
        mPreMatrix = preMatrix;
        mPostMatrix = postMatrix;

        mRadius = radius;
        mCreateTextureCoords = createTextureCoords;
        mCreateVertexColorBuffer = createVertexColorBuffer;
        mEnableLenIndex = enableLenIndex;

        // In debug builds a white wireframe is drawn: texture coordinates are skipped and an
        // all-white color buffer is created instead.
        if (DEBUG) {
            mDrawingMode = GLES20.GL_LINE_STRIP;
            mCreateTextureCoords = false;
            mCreateVertexColorBuffer = true;
            setTransparent(false);
            setColor(0xffffff);
        }

        // Passes a 180 degree Y rotation to the superclass before the geometry is built.
        setMVPRotate(new Matrix4().rotate(Vector3.Axis.Y, 180));


        init();
    }

    /**
     * Does not regenerate UVs; the new matrix is picked up by the next createUVs call.
     */
    public void setPreMatrix(Matrix4 preMatrix) {
        this.mPreMatrix = preMatrix;
    }

    public void setPostMatrix(Matrix4 postMatrix) {
        this.mPostMatrix = postMatrix;
    }

    public VR180SingleFisheyeSphere(
            float radius, int segmentsW, int segmentsH,
            String textureName,
            boolean isTransparent,
            FishEyeMode fishEyeMode,
            Matrix4 preMatrix,
            Matrix4 postMatrix,
            SeamlessWorker seamlessWorker,
            int enableLenIndex
    ) {
        // Convenience form that always generates texture coordinates and never a vertex color
        // buffer.
        this(
                radius,
                segmentsW,
                segmentsH,
                textureName,
                isTransparent,
                true,
                false,
                fishEyeMode,
                preMatrix,
                postMatrix,
                seamlessWorker,
                enableLenIndex
        );
    }

    /**
     * Null is ignored and the previous lens set stays; UVs are not rebuilt here.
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

        // The grid is (W+1) x (H+1) vertices with a duplicated seam column. The index count gives
        // one triangle per column in the first and last rows and two in the others, so it matches
        // only for segmentsH >= 2. Example: W=4, H=3 gives 20 vertices and 48 indices (12 + 24 +
        // 12).
        int numVertices = (mSegmentsW + 1) * (mSegmentsH + 1);
        int numIndices = 3 * 2 * mSegmentsW * (mSegmentsH - 1);

        float vertices[] = new float[3 * numVertices];
        float normals[] = new float[3 * numVertices];
        int indices[] = new int[numIndices];

        // Every vertex lies at distance mRadius, so scaling by 1/mRadius yields unit normals.
        float normLen = 1f / mRadius;

        int a, b, c, d;

        int vidx = 0;
        int iidx = 0;

        // Theta runs from 0 at the top pole (y = +mRadius) to π at the bottom. Phi goes once
        // around, so ix = 0 and ix = mSegmentsW share a position but keep separate UVs.
        for (int iy = 0; iy <= mSegmentsH; ++iy) {
            final float theta = (float) iy * PI / mSegmentsH;
            final float sinTheta = (float) Math.sin(theta);
            final float cosTheta = (float) Math.cos(theta);
            final float tempWidthByRadius = mRadius * sinTheta;
            final float tempHeight = -mRadius * cosTheta;
            for (int ix = 0; ix <= mSegmentsW; ++ix) {
                final float phi = (float) ix * 2.0f * PI / mSegmentsW;
                final float sinPhi = (float) Math.sin(phi);
                final float cosPhi = (float) Math.cos(phi);
                final float tempWidth = tempWidthByRadius * cosPhi;
                final float tempLength = tempWidthByRadius * sinPhi;

                normals[vidx] = tempWidth * normLen;
                vertices[vidx++] = tempWidth;

                // The normal's y is -cos(theta) while the vertex y is +mRadius*cos(theta), so only
                // the vertical normal component has the opposite sign of the position.
                normals[vidx] = tempHeight * normLen;
                vertices[vidx++] = -tempHeight;

                normals[vidx] = tempLength * normLen;
                vertices[vidx++] = tempLength;

                // a and b are the current and previous column in this row; c and d are the same
                // columns in the row above.
                if (ix > 0 && iy > 0) {
                    a = (mSegmentsW + 1) * iy + ix;
                    b = (mSegmentsW + 1) * iy + ix - 1;
                    c = (mSegmentsW + 1) * (iy - 1) + ix - 1;
                    d = (mSegmentsW + 1) * (iy - 1) + ix;

                    // In the last row a and b both sit on the bottom pole, so only a,c,d has area;
                    // in row 1, c and d sit on the top pole, so only a,b,c is kept. The last-row
                    // test comes first.
                    if (iy == mSegmentsH) {
                        indices[iidx++] = a;
                        indices[iidx++] = c;
                        indices[iidx++] = d;
                    } else if (iy == 1) {
                        indices[iidx++] = a;
                        indices[iidx++] = b;
                        indices[iidx++] = c;
                    } else {
                        indices[iidx++] = a;
                        indices[iidx++] = b;
                        indices[iidx++] = c;

                        indices[iidx++] = a;
                        indices[iidx++] = c;
                        indices[iidx++] = d;
                    }
                }
            }
        }

        // createUVs writes into the superclass arrays in place, so it must run before setData
        // reads them.
        if (mCreateTextureCoords)
            createUVs();

        float[] colors = null;

        // Opaque white, four floats per vertex.
        if (mCreateVertexColorBuffer) {
            colors = new float[numVertices * 4];
            for (int i = 0; i < colors.length; ) {
                colors[i++] = 1.0f;
                colors[i++] = 1.0f;
                colors[i++] = 1.0f;
                colors[i++] = 1.0f;
            }
        }

        setData(vertices, normals, mTextureCoords, mTextureCoords2, colors, indices, true);
        createExtraBuffers();
    }

    @Override
    protected void updateUVs() {
        // Recomputes all UVs and alphas from the current lens and matrices, then uploads them.
        createUVs();
        updateBuffers();
    }

    private void createUVs() {
        // 创建纹理数据
        Log.i("xym", "createUVs begin");
        // Without seamless data a single lens is projected directly; needAlpha is true, so mAlphas
        // is filled as well.
        if (!mSeamlessWorker.canUseSeamless()) {
            Log.i("xym", "use normal method createUVs");
            if (mEnableLenIndex == 1) {
                IFishEyeLens lens = mFishEyeMode.getLens(1);
                createUV(
                        new Matrix4(),
                        lens,
                        mTextureCoords,
                        true);
            } else {
                IFishEyeLens lens = mFishEyeMode.getLens(0);
                Matrix4 matrix = new Matrix4();
                matrix.rotate(Vector3.Axis.Z, 180);
                createUV(
                        matrix,
                        lens,
                        mTextureCoords,
                        true);
            }
        } else {
            Log.i("xym", "use seamless method createUVs");
            long startTime = System.currentTimeMillis();
            createSeamlessUVs();
            long createSeamlessUVsTime = System.currentTimeMillis() - startTime;
            Log.i("SeamlessWorker", " create uv:" + createSeamlessUVsTime + " MS");
        }
    }


    // 创建无缝拼接 UV 坐标
    private void createSeamlessUVs() {
        // Each index advances by 2 per vertex in the same iy-then-ix order as init, so entry pair
        // k belongs to vertex iy*(mSegmentsW+1)+ix.
        int vidx = 0;
        int vidx2 = 0;
        int aidx = 0;
        for (int iy = 0; iy <= mSegmentsH; ++iy) {
            final double theta = ((double) iy / mSegmentsH) * PI;
            final double sinTheta = Math.sin(theta);
            final double cosTheta = Math.cos(theta);
            for (int ix = 0; ix <= mSegmentsW; ++ix) {
                final double phi = ((double) ix / mSegmentsW) * PI * 2;
                final double sinPhi = Math.sin(phi);
                final double cosPhi = Math.cos(phi);
                // Unit direction with z as the polar axis, unlike init where y is vertical; the
                // pre and post rotations then reorient it before it is turned into angles.
                Vector3 position = new Vector3(cosPhi * sinTheta, sinPhi * sinTheta, cosTheta);
                mPreMatrix.rotateVector(position);
                mPostMatrix.rotateVector(position);
                // phi2 is the angle from +z in [0, π]; theta2 is the azimuth in (-π, π].
                double r = Math.sqrt(position.x * position.x + position.y * position.y);
                double phi2 = Math.atan2(r, position.z);
                double theta2 = Math.atan2(position.y, position.x);

                // uv
                float u = (float) ((theta2 + 2 * PI) % (2 * PI)) / (2 * PI);
                // The modulo keeps v in [0, 1), and u wraps the azimuth into [0, 1) before being
                // mirrored. Example: direction (0, 1, 0) gives theta2 = π/2, u = 0.25 and then
                // 0.75, and v = 0.5.
                float v = (float) ((phi2 + PI) % PI) / PI;
                u = 1 - u;
                {
                    // The same (u, v) is mapped separately into each lens's UV set.
                    float[] texCoord = mSeamlessWorker.leftMap(u, v);
                    mTextureCoords[vidx++] = texCoord[0];
                    mTextureCoords[vidx++] = texCoord[1];
                }
                {
                    float[] texCoord = mSeamlessWorker.rightMap(u, v);
                    mTextureCoords2[vidx2++] = texCoord[0];
                    mTextureCoords2[vidx2++] = texCoord[1];
                }

                {
                    // Only the first element of the left alpha map is used; storing (alpha, 1 -
                    // alpha) makes the two lens weights sum to 1.
                    float alpha = mSeamlessWorker.leftAlphaMap(u, v)[0];
                    if (!mWaterProofBrightnessOptimized) {
                        alpha = PanoMathUtil.alphaNormalized(alpha);
                    }
                    mAlphas[aidx++] = alpha;
                    mAlphas[aidx++] = 1.f - alpha;
                }
            }
        }
    }

    public boolean needAlphaRecalculate() {
        // True only for lens offset version 5 while the seamless path is off, that is, when alphas
        // come from createUV.
        return mFishEyeMode.getLens(0).getOffsetVersion() == 5 && !mSeamlessWorker.canUseSeamless();
    }

    public boolean needCircleMirror() {
        return mFishEyeMode.getLens(0).getOffsetVersion() == 5;
    }

    private void createUV(
            Matrix4 rotateMatrix,
            IFishEyeLens lensParams,
            float[] textureArray,
            boolean needAlpha) {
        // Lens orientation: a fixed -90 degree Y turn followed by the negated pitch, yaw and roll.
        // uvTo3DPosition builds the same matrix and inverts it.
        Matrix4 axisMatrix = new Matrix4();
        axisMatrix.rotate(Vector3.Y, -90);
        axisMatrix.rotate(Vector3.Y, -lensParams.getPitchAngle());
        axisMatrix.rotate(Vector3.Z, -lensParams.getYawAngle());
        axisMatrix.rotate(Vector3.X, -lensParams.getRollAngle());
        int offsetTexture = 0;
        int offsetAlpha = 0;
        for (int iy = 0; iy <= mSegmentsH; ++iy) {
            final double theta = ((double) iy / mSegmentsH) * PI;
            final double sinTheta = Math.sin(theta);
            final double cosTheta = Math.cos(theta);
            for (int ix = 0; ix <= mSegmentsW; ++ix) {
                final double phi = ((double) ix / mSegmentsW) * PI * 2;
                final double sinPhi = Math.sin(phi);
                final double cosPhi = Math.cos(phi);
                Vector3 position = new Vector3(cosPhi * sinTheta, sinPhi * sinTheta, cosTheta);
                mPreMatrix.rotateVector(position);
                mPostMatrix.rotateVector(position);

                // Stores the direction after the pre and post rotations but before the lens
                // rotations; offsetTexture/2 is the vertex index, so there are three floats per
                // vertex.
                if (mWaterProofBrightnessOptimized) {
                    int pos = (offsetTexture / 2) * 3;
                    mWpAlphaCoordMap[pos] = (float) position.x;
                    mWpAlphaCoordMap[pos + 1] = (float) position.y;
                    mWpAlphaCoordMap[pos + 2] = (float) position.z;
                }


                rotateMatrix.rotateVector(position);
                axisMatrix.rotateVector(position);
                double r = Math.sqrt(position.x * position.x + position.y * position.y);
                // phi2 is the angle between the direction and the lens axis (+z).
                double phi2 = Math.atan2(r, position.z);

                // Capped 10 degrees past the blend band edge; with blendWidth 10 the cap is (10 +
                // 180)/2 + 10 = 105 degrees. The capped angle feeds both the alpha and the pixel
                // radius, so directions beyond it land on one fixed ring.
                phi2 = Math.min(phi2, Math.toRadians((lensParams.getBlendWidth() + 180) / 2 + 10));
                if (needAlpha) {
                    float alpha;
                    alpha = calculateAlpha(lensParams.getBlendWidth(), (float) (phi2));
                    mAlphas[offsetAlpha++] = alpha;
                    mAlphas[offsetAlpha++] = 1.f - alpha;
                }
                double theta2 = Math.atan2(position.y, position.x);
                // The angle goes to degrees and through the lens map, then is scaled so that half
                // the field of view lands exactly getCenterR pixels from the lens center.
                double r2 = phi2 / Math.PI * (180);
                r2 = lensParams.map(r2);
                double fovR2 = lensParams.map(lensParams.getFieldOfView() / 2);
                r2 = r2 / fovR2 * lensParams.getCenterR();
                // Pixel position in the original image; dividing by its width and height below
                // gives normalized coordinates.
                double x = r2 * Math.cos(theta2) + lensParams.getCenterX();
                double y = r2 * Math.sin(theta2) + lensParams.getCenterY();

                // The mirrored u applies only for offset version 5 when no alpha is requested.
                if (needCircleMirror() && !needAlpha) {
                    textureArray[offsetTexture++] = 0.5f - (float) x / lensParams.getOriginWidth();
                } else {
                    textureArray[offsetTexture++] = (float) (x / lensParams.getOriginWidth());
                }
                textureArray[offsetTexture++] = (float) (y / lensParams.getOriginHeight());
            }
        }
    }


    private float calculateAlpha(float bw, float phi) {
        // Linear ramp across a band centered on 90 degrees: with bw = 10, phi of 85 degrees gives
        // 1, 90 gives 0.5 and 95 gives 0, and values outside the band are clamped. bw must be
        // nonzero.
        final float alpha = (bw / 2 + 90 - (float) (phi / Math.PI * (180))) / (bw);
        float alphaClamped = Math.max(0f, Math.min(1f, alpha));
        if (!mWaterProofBrightnessOptimized) {
            alphaClamped = PanoMathUtil.alphaNormalized(alphaClamped);
        }
        return alphaClamped;
    }

    public synchronized Stack<Vector3> screenPointTo3D(double x, double y, int[] viewState) {
        // Returns null when there is no geometry or no viewport.
        if (mGeometry != null && mGeometry.getNumVertices() > 0 && viewState != null) {
            // Screen coordinates become fractions of the viewport width and height; the viewport
            // origin in viewState[0] and viewState[1] is not subtracted.
            double cx = x / viewState[2];
            double cy = y / viewState[3];

            Ray ray = Ray.screenPointToViewportRay(cx, cy, mVPMatrix);

            Stack<Vector3> viewPortIntersections = new Stack<Vector3>();
            // Intersects a sphere of mRadius at the object position; the stack is empty rather
            // than null when the ray misses.
            Vector3[] intersecs = Ray.intersects(ray, getPosition(), mRadius);
            if (intersecs != null) {
                for (int i = 0; i < intersecs.length; i++) {
                    viewPortIntersections.add(intersecs[i]);
                }
            }
            return viewPortIntersections;

        } else {
            return null;
        }
    }


    public synchronized double[] object3DToScreenPoint(Vector3 object, int[] viewState, Matrix4 vMatrix) {
        if (viewState == null || vMatrix == null)
            return null;

        Matrix4 m = vMatrix.clone();
        Matrix4 v = mVPMatrix.clone();
        double[] projectCoord = new double[4];
        // vMatrix serves as the model-view matrix and mVPMatrix as the projection.
        GLU.gluProject(object.x, object.y, object.z, m.getDoubleValues(), 0, v.getDoubleValues(), 0, viewState, 0, projectCoord, 0);
        // y is flipped against the viewport height so the origin is top-left; the third value is
        // window depth.
        return new double[]{projectCoord[0], viewState[3] - projectCoord[1], projectCoord[2]};
    }

    /**
     * Chooses the lens whose image center is nearest the uv point in pixels. Ties keep the lower
     * index, and -1 is returned only when there are no lenses.
     */
    private int findLens(float u, float v) {
        double minR = Double.MAX_VALUE;
        int findLens = -1;
        for (int i = 0; i < mFishEyeMode.getLensCount(); i++) {
            double r = getRadius(u, v, mFishEyeMode.getLens(i));
            if (r < minR) {
                minR = r;
                findLens = i;
            }
        }

        return findLens;
    }

    private double getRadius(float u, float v, IFishEyeLens lens) {
        // u and v are scaled by the lens's original image size, so the result is a pixel distance.
        float x = lens.getOriginWidth() * u;
        float y = lens.getOriginHeight() * v;
        float dx = (x - lens.getCenterX());
        float dy = (y - lens.getCenterY());
        double r = Math.sqrt(dx * dx + dy * dy);
        return r;
    }

    // 二分查找给定半径对应的角度
    private double getPhiByRadius(IFishEyeLens lens, double targetR) {


        // Bisects the angle over [0, fieldOfView/2], assuming the normalized radius grows with the
        // angle as createUV maps it. If targetR exceeds getCenterR, the search climbs past the end
        // and returns 0.
        double leftPhi = 0;
        double rightPhi = lens.getFieldOfView() / 2;

        while (leftPhi <= rightPhi) {
            final double midPhi = (leftPhi + rightPhi) / 2;

            double r = lens.map(midPhi);
            double fovR2 = lens.map(lens.getFieldOfView() / 2);

            r = r / fovR2 * lens.getCenterR();
            // The tolerance is 0.0001 pixels; the 1e-8 steps keep the bounds moving so the loop
            // ends.
            if (Math.abs(r - targetR) < 0.0001) {
                return midPhi;
            } else if (r < targetR) {
                leftPhi = midPhi + 0.00000001;
            } else {
                rightPhi = midPhi - 0.00000001;
            }
        }
        return 0;
    }

    public Vector3 uvTo3DPosition(float u, float v) {
        Log.i("fffff", "uv:" + u + ";" + v);

        // Reverses createUV: nearest lens, pixel radius and azimuth, the angle by bisection, then
        // the point on the sphere in the lens frame.
        int lensIndex = findLens(u, v);
        if (lensIndex == -1) {
            return null;
        }
        IFishEyeLens lens = mFishEyeMode.getLens(lensIndex);
        double r = getRadius(u, v, lens);
        Log.i("fffff", "radius:" + r);

        double y = v * lens.getOriginHeight() - lens.getCenterY();
        double x = u * lens.getOriginWidth() - lens.getCenterX();
        double theta = Math.atan2(y, x);

        Log.i("sssssss", " theta:" + theta);
        double phi = getPhiByRadius(lens, r);
        // getPhiByRadius works in degrees, since createUV feeds map degrees.
        phi = Math.toRadians(phi);
        Log.i("sssssss", "phi:" + phi + " r:" + r);

        double cosTheta = Math.cos(theta);
        double sinTheta = Math.sin(theta);
        double cosPhi = Math.cos(phi);
        double sinPhi = Math.sin(phi);
        // z runs along the lens axis, the same axis phi2 is measured from in createUV.
        float z = mRadius * (float) cosPhi;
        float tempWidthByRadius = mRadius * (float) sinPhi;
        float tempWidth = (float) cosTheta * tempWidthByRadius;
        float tempLength = tempWidthByRadius * (float) sinTheta;


        Vector3 position = new Vector3(tempWidth, tempLength, z);
        Log.i("sssssss", " x:" + tempWidth + " y :" + tempLength + " z:" + z);

        Matrix4 axisMatrix = new Matrix4();
        axisMatrix.rotate(Vector3.Y, -90);
        axisMatrix.rotate(Vector3.Y, -lens.getPitchAngle());
        axisMatrix.rotate(Vector3.Z, -lens.getYawAngle());
        axisMatrix.rotate(Vector3.X, -lens.getRollAngle());

        // Undoes the lens orientation and then the 180 degree Z turn used for lens 0. mPreMatrix
        // and mPostMatrix are not undone, so the result is in the frame createUV reaches after
        // them.
        axisMatrix.inverse();
        axisMatrix.rotateVector(position);


        Matrix4 rotateMatrix = new Matrix4();
        if (lensIndex == 0) {
            rotateMatrix.rotate(Vector3.Axis.Z, 180);
        }
        rotateMatrix.inverse();
        rotateMatrix.rotateVector(position);


        return position;
    }
}
