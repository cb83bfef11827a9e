/*
 * Builds a UV sphere whose vertices each carry two sets of fisheye texture coordinates and a pair
 * of blend weights, so a shader can mix two lens images onto one sphere. init lays out positions,
 * normals and triangle indices. createUVs then fills the inherited coordinate and alpha arrays,
 * either by projecting each vertex direction through the lens model (createUV) or through
 * SeamlessWorker lookups, and the parent uploads them as extra GL buffers. setPreMatrix,
 * setPostMatrix and updateLens only store new state, which takes effect at the next updateUVs
 * call. The picking helpers map screen points to sphere hits and texture points back to 3D
 * positions by inverting the lens projection.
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

public class VR180DualSingleFisheyeSphere extends VR180DualUVWithAlphaObject {
    /**
     * Float approximation of pi; the angle math in this class mixes it with Math.PI.
     */
    private final float PI = 3.1415927f;
    /**
     * Radius used both for the mesh vertices and for ray intersection in screenPointTo3D.
     */
    private float mRadius;
    /**
     * Applied to every sampled direction before mPostMatrix when texture coordinates are computed;
     * stored by reference, not copied.
     */
    private Matrix4 mPreMatrix;
    private Matrix4 mPostMatrix;
    /**
     * Supplies the lenses: lens 1 drives the first coordinate set and the alphas, and lens 0
     * drives the second set.
     */
    private FishEyeMode mFishEyeMode;
    private boolean mCreateTextureCoords;
    private boolean mCreateVertexColorBuffer;
    private SeamlessWorker mSeamlessWorker;

    public VR180DualSingleFisheyeSphere(float radius,
                                        int segmentsW,
                                        int segmentsH,
                                        String offset,
                                        boolean waterProofCase,
                                        boolean createTextureCoords,
                                        boolean createVertexColorBuffer,
                                        FishEyeMode fishEyeMode,
                                        Matrix4 preMatrix,
                                        Matrix4 postMatrix,
                                        SeamlessWorker seamlessWorker) {
        super(segmentsW, segmentsH, offset, waterProofCase);
        mSeamlessWorker = seamlessWorker;
        mFishEyeMode = fishEyeMode;
        mPreMatrix = preMatrix;
        mPostMatrix = postMatrix;
        mRadius = radius;
        mCreateTextureCoords = createTextureCoords;
        mCreateVertexColorBuffer = createVertexColorBuffer;
        // Debug mode draws white wireframe line strips with vertex colours and no texture
        // coordinates.
        if (DEBUG) {
            mDrawingMode = GLES20.GL_LINE_STRIP;
            mCreateTextureCoords = false;
            mCreateVertexColorBuffer = true;
            setTransparent(false);
            setColor(0xffffff);
        }
        // Turns the whole sphere 180 degrees about Y in the model-view-projection path.
        setMVPRotate(new Matrix4().rotate(Vector3.Axis.Y, 180));
        // Must run after every field above is set, because createUVs reads the seamless worker,
        // the lens mode and both matrices. The parent constructor has already allocated the arrays
        // it fills.
        init();
    }

    /**
     * Convenience form that enables texture coordinates and leaves out the vertex colour buffer.
     */
    public VR180DualSingleFisheyeSphere(float radius,
                                        int segmentsW,
                                        int segmentsH,
                                        String offset,
                                        boolean waterProofCase,
                                        FishEyeMode fishEyeMode,
                                        Matrix4 preMatrix,
                                        Matrix4 postMatrix,
                                        SeamlessWorker seamlessWorker){
        this(radius, segmentsW, segmentsH, offset, waterProofCase, true, false, fishEyeMode, preMatrix, postMatrix, seamlessWorker);
    }

    public void setPreMatrix(Matrix4 preMatrix) {
        mPreMatrix = preMatrix;
    }

    public void setPostMatrix(Matrix4 postMatrix) {
        mPostMatrix = postMatrix;
    }

    /**
     * A null argument is ignored; the coordinates are not recomputed until updateUVs runs.
     */
    public void updateLens(FishEyeMode fishEyeMode) {
        if (fishEyeMode != null) {
            this.mFishEyeMode = fishEyeMode;
        }
    }

    @Override
    public void destroy() {
        super.destroy();
    }

    private void init() {
        // The grid holds (W+1)(H+1) vertices because the seam column and both pole rows are
        // duplicated. Pole rows add one triangle per quad and inner rows add two, giving
        // W*2*(H-1)*3 indices. For W=4 and H=4 that is 4*2*3*3 = 72 indices, or 24 triangles. The
        // count assumes segmentsH is at least 2.
        int numVertices = (mSegmentsW + 1) * (mSegmentsH + 1);
        int numIndices = (mSegmentsW * 2) * (mSegmentsH - 1) * 3;

        float radius = mRadius;

        float[] vertices = new float[numVertices * 3];
        float[] normals = new float[numVertices * 3];
        float[] colors;
        int[] indices = new int[numIndices];

        float px, py, pz, p;
        int vertIndex = 0;
        int i = 0;

        final float ta = 2 * PI;
        final float va = PI;

        float inverseRadius = 1.0f / radius;

        for (int y = 0; y <= mSegmentsH; ++y) {
            // v runs from 0 to pi down the rows; py starts at -radius, and because the stored y is
            // -py, row 0 sits at +radius.
            final float v = va * y / mSegmentsH;
            py = -mRadius * (float) Math.cos(v);
            p = mRadius * (float) Math.sin(v);
            for (int x = 0; x <= mSegmentsW; ++x) {
                final float u = ta * x / mSegmentsW;
                px = p * (float) Math.cos(u);
                pz = p * (float) Math.sin(u);

                normals[vertIndex] = px * inverseRadius;
                vertices[vertIndex++] = px;
                normals[vertIndex] = py * inverseRadius;
                vertices[vertIndex++] = -py;
                normals[vertIndex] = pz * inverseRadius;
                vertices[vertIndex++] = pz;

                // a is the current vertex, b the one to its left, c the left one on the previous
                // row and d the one above a.
                if (x > 0 && y > 0) {
                    int a = (mSegmentsW + 1) * y + x;
                    int b = (mSegmentsW + 1) * y + x - 1;
                    int c = (mSegmentsW + 1) * (y - 1) + x - 1;
                    int d = (mSegmentsW + 1) * (y - 1) + x;

                    // On the last row a and b both lie on the pole, so only triangle a,c,d is
                    // emitted. On row 1, c and d lie on the top pole, so only a,b,c is emitted.
                    // The last-row test comes first.
                    if (y == mSegmentsH) {
                        indices[i++] = a;
                        indices[i++] = c;
                        indices[i++] = d;
                    } else if (y == 1) {
                        indices[i++] = a;
                        indices[i++] = b;
                        indices[i++] = c;
                    } else {
                        indices[i++] = a;
                        indices[i++] = b;
                        indices[i++] = c;
                        indices[i++] = a;
                        indices[i++] = c;
                        indices[i++] = d;
                    }
                }
            }
        }

        // createUVs fills the inherited arrays in place; when it is skipped they stay all-zero but
        // are still handed to setData.
        if (mCreateTextureCoords) {
            createUVs();
        }

        if (mCreateVertexColorBuffer) {
            colors = new float[(numVertices * 4)];
            for (i = 0; i < colors.length; i += 4) {
                colors[i] = 1.0f;
                colors[i + 1] = 1.0f;
                colors[i + 2] = 1.0f;
                colors[i + 3] = 1.0f;
            }
        } else {
            colors = null;
        }

        // createExtraBuffers attaches the second UV set and the alphas to the geometry that
        // setData builds here, so it must come after this call.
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
        // Without seamless data, lens 1 maps into the first coordinate set with no extra rotation
        // and also writes the alphas. Lens 0 then maps into the second set turned 180 degrees
        // about Z, and its alphas are not written.
        if (!mSeamlessWorker.canUseSeamless()) {
            Log.i("xym", "use normal method createUVs");
            IFishEyeLens lens = mFishEyeMode.getLens(1);
            Matrix4 rotate = new Matrix4();
            createUV(rotate, lens, mTextureCoords, true);

            lens = mFishEyeMode.getLens(0);
            // The same matrix is reused, so this rotation must come after the first createUV call
            // has finished with the identity.
            rotate.rotate(Vector3.Axis.Z, 180);
            createUV(rotate, lens, mTextureCoords2, false);
        } else {
            Log.i("xym", "use seamless method createUVs");
            long time = System.currentTimeMillis();
            createSeamlessUVs();
            Log.i("SeamlessWorker", " create uv:" + (System.currentTimeMillis() - time) + " MS");
        }
    }

    /**
     * Uses the same per-vertex direction as createUV, converts it to normalized spherical
     * coordinates, and lets the worker supply both texture lookups and the blend weight.
     */
    private void createSeamlessUVs() {
        float u, v;
        int colorIndex1 = 0;
        int colorIndex2 = 0;
        int index = 0;
        // The y-outer, x-inner order matches init, so the k-th direction belongs to vertex k in
        // every array.
        for (int y = 0; y <= mSegmentsH; y++) {
            double alpha = (double) y / mSegmentsH * PI;
            double cosAlpha = Math.cos(alpha);
            double sinAlpha = Math.sin(alpha);
            for (int x = 0; x <= mSegmentsW; x++) {
                double beta = (double) x / mSegmentsW * 2 * PI;
                double pointX = sinAlpha * Math.cos(beta);
                double pointY = sinAlpha * Math.sin(beta);
                Vector3 vector = new Vector3(pointX, pointY, cosAlpha);
                mPreMatrix.rotateVector(vector);
                mPostMatrix.rotateVector(vector);
                pointX = vector.x;
                pointY = vector.y;
                double pointZ = vector.z;

                final double kevin = Math.sqrt(pointX * pointX + pointY * pointY);
                double theta0 = Math.atan2(kevin, pointZ);
                double theta1 = Math.atan2(pointY, pointX);
                // u is the azimuth wrapped into 0..2pi, normalized and reversed. For example,
                // theta1 = -pi/2 wraps to 3pi/2, which is 0.75, so u = 0.25.
                u = 1.0f - (float) ((theta1 + 2 * PI) % (2 * PI)) / (2 * PI);
                v = (float) ((theta0 + PI) % PI) / PI;

                float[] tmpUV = mSeamlessWorker.leftMap(u, v);
                mTextureCoords[colorIndex1++] = tmpUV[0];
                mTextureCoords[colorIndex1++] = tmpUV[1];

                tmpUV = mSeamlessWorker.rightMap(u, v);
                mTextureCoords2[colorIndex2++] = tmpUV[0];
                mTextureCoords2[colorIndex2++] = tmpUV[1];

                // Only the left alpha map is read; the second weight is its complement, so each
                // pair sums to 1.
                float alpha2 = mSeamlessWorker.leftAlphaMap(u, v)[0];
                if (!mWaterProofBrightnessOptimized) {
                    alpha2 = PanoMathUtil.alphaNormalized(alpha2);
                }
                mAlphas[index++] = alpha2;
                mAlphas[index++] = 1 - alpha2;
            }
        }
    }

    /**
     * True only when lens 0 reports offset version 5 and the seamless path is unavailable.
     */
    public boolean needAlphaRecalculate() {
        IFishEyeLens fishEyeLens = mFishEyeMode.getLens(0);
        return fishEyeLens.getOffsetVersion() == 5 && !mSeamlessWorker.canUseSeamless();
    }

    public boolean needCircleMirror() {
        IFishEyeLens fishEyeLens = mFishEyeMode.getLens(0);
        return fishEyeLens.getOffsetVersion() == 5;
    }

    /**
     * Each direction goes through the pre, post, caller and lens rotations. The angle from the
     * lens axis (+Z) then becomes a fisheye radius, and the azimuth becomes the angle around the
     * lens centre, with the result normalized by the lens image size. Output is two floats per
     * vertex in textureCoords.
     */
    private void createUV(Matrix4 rotate, IFishEyeLens lens, float[] textureCoords, boolean recalculateAlpha) {
        float u, v;
        int alphaIndex0 = 0;
        int textIndex = 0;
        // Rotates 90 degrees about Y and then undoes the lens pitch, yaw and roll, in that order,
        // so the lens optical axis lines up with +Z.
        Matrix4 mLensRotate = new Matrix4();
        mLensRotate.rotate(Vector3.Y, -90);
        mLensRotate.rotate(Vector3.Y, -lens.getPitchAngle());
        mLensRotate.rotate(Vector3.Z, -lens.getYawAngle());
        mLensRotate.rotate(Vector3.X, -lens.getRollAngle());
        for (int y = 0; y <= mSegmentsH; y++) {
            double alpha = (double) y / mSegmentsH * PI;
            double sinAlpha, pointZ, cosAlpha;
            cosAlpha = Math.cos(alpha);
            sinAlpha = Math.sin(alpha);
            for (int x = 0; x <= mSegmentsW; x++) {
                double beta = (double) x / mSegmentsW * 2 * PI;
                double pointX = sinAlpha * Math.cos(beta);
                double pointY = sinAlpha * Math.sin(beta);

                Vector3 vector = new Vector3(pointX, pointY, cosAlpha);
                mPreMatrix.rotateVector(vector);
                mPostMatrix.rotateVector(vector);
                if (mWaterProofBrightnessOptimized) {
                    // textIndex advances by two per vertex, so textIndex/2*3 is the vertex's
                    // offset in the three-per-vertex direction map. The direction is captured
                    // before the per-lens rotations, so it is shared by both lenses.
                    int index = (textIndex / 2 * 3);
                    mWpAlphaCoordMap[index] = (float) vector.x;
                    mWpAlphaCoordMap[index + 1] = (float) vector.y;
                    mWpAlphaCoordMap[index + 2] = (float) vector.z;
                }
                rotate.rotateVector(vector);
                mLensRotate.rotateVector(vector);
                pointX = vector.x;
                pointY = vector.y;
                pointZ = vector.z;
                final double kevin = Math.sqrt(pointX * pointX + pointY * pointY);
                double phi = Math.atan2(kevin, pointZ);
                // Caps the sampled angle 10 degrees past the blend band. For example, a blendWidth
                // of 10 gives (190)/2 + 10 = 105 degrees.
                double maxPhi = Math.toRadians((lens.getBlendWidth() + 180.0f) / 2.0f + 10.0f);
                if (phi > maxPhi) {
                    phi = maxPhi;
                }
                // Only the call made with recalculateAlpha set writes mAlphas, one weight and its
                // complement per vertex.
                if (recalculateAlpha) {
                    float alpha1 = calculateAlpha(lens.getBlendWidth(), (float) phi);
                    mAlphas[alphaIndex0++] = alpha1;
                    mAlphas[alphaIndex0++] = 1 - alpha1;
                }
                double theta = Math.atan2(pointY, pointX);
                // lens.map takes degrees; dividing by its value at half the field of view makes
                // that edge land exactly on centerR. For example, phi equal to half the FOV gives
                // y1 = centerR, so u = centerR*cos(theta) + centerX.
                double y1 = lens.map(phi / Math.PI * 180) / lens.map(lens.getFieldOfView() / 2) * lens.getCenterR();
                u = (float) (y1 * Math.cos(theta) + lens.getCenterX());
                v = (float) (y1 * Math.sin(theta) + lens.getCenterY());
                // For offset version 5, the second lens's horizontal coordinate is mirrored as 0.5
                // - u/width instead of u/width.
                if (needCircleMirror() && !recalculateAlpha) {
                    textureCoords[textIndex++] = 0.5f - u / lens.getOriginWidth();
                } else {
                    textureCoords[textIndex++] = u / lens.getOriginWidth();
                }
                textureCoords[textIndex++] = v / lens.getOriginHeight();
            }
        }
    }

    /**
     * A linear ramp across a band centred on 90 degrees. With blendWidth 10, phi of 85 degrees
     * gives 1, 90 gives 0.5 and 95 gives 0. A blendWidth of zero turns the ramp into a hard step
     * once clamped.
     */
    private float calculateAlpha(float blendWidth, float phi) {
        float kevin = 90f + blendWidth / 2 - (float) ((phi / Math.PI) * 180);
        float alpha = Math.max(0f, Math.min(1f, kevin / blendWidth));
        if (!mWaterProofBrightnessOptimized) {
            alpha = PanoMathUtil.alphaNormalized(alpha);
        }
        return alpha;
    }

    /**
     * Normalizes the screen point by viewport width and height, casts a ray through mVPMatrix, and
     * intersects it with a sphere of mRadius at the object position. It returns null without
     * geometry or a viewport, and an empty stack when nothing is hit.
     */
    public synchronized Stack<Vector3> screenPointTo3D(double x, double y, int[] mViewport) {
        if (mGeometry == null || mGeometry.getNumVertices() <= 0 || mViewport == null) {
            return null;
        }
        final Ray ray = Ray.screenPointToViewportRay(x / mViewport[2], y / mViewport[3], mVPMatrix);
        Stack<Vector3> intersections = new Stack<Vector3>();
        final Vector3[] ints = Ray.intersects(ray, getPosition(), mRadius);
        if (ints != null) {
            for (Vector3 v : ints) {
                intersections.add(v);
            }
        }
        return intersections;
    }

    /**
     * Projects with the given rotation as the model-view matrix and mVPMatrix as the projection. y
     * is flipped because GL window coordinates start at the bottom left. The result is {x, y,
     * depth}.
     */
    public synchronized double[] object3DToScreenPoint(Vector3 vec, int[] mViewport, Matrix4 mRotateMatrix) {
        if (mViewport == null || mRotateMatrix == null) {
            return null;
        }
        Matrix4 rotateClone = mRotateMatrix.clone();
        Matrix4 modelViewProjectMatrix = mVPMatrix.clone();
        double[] coord = new double[4];
        GLU.gluProject(vec.x, vec.y, vec.z, rotateClone.getDoubleValues(), 0, modelViewProjectMatrix.getDoubleValues(), 0, mViewport, 0, coord, 0);
        return new double[]{coord[0], (mViewport[3] - coord[1]), coord[2]};
    }

    /**
     * Picks the lens whose image centre is closest in pixels; -1 comes back only when the mode has
     * no lenses.
     */
    private int findLens(float texX, float texY) {
        double minRadius = Double.MAX_VALUE;
        int lensIndex = -1;
        for (int index = 0; index < mFishEyeMode.getLensCount(); index++) {
            double radius = getRadius(texX, texY, mFishEyeMode.getLens(index));
            if (radius < minRadius) {
                minRadius = radius;
                lensIndex = index;
            }
        }
        return lensIndex;
    }

    /**
     * Texture coordinates are scaled by the lens image size, so the distance is in pixels.
     */
    private double getRadius(float texX, float texY, IFishEyeLens lens) {
        float x = texX * lens.getOriginWidth();
        float y = texY * lens.getOriginHeight();
        //计算半径
        return Math.sqrt((x - lens.getCenterX()) * (x - lens.getCenterX()) + (y - lens.getCenterY()) * (y - lens.getCenterY()));
    }

    /**
     * Binary search over degrees in [0, FOV/2] that inverts the radial mapping used in createUV,
     * assuming lens.map grows with the angle. It returns 0 when no midpoint lands within 0.0001
     * pixels.
     */
    private double getPhiByRadius(IFishEyeLens fishEyeLens, double r) {
        double right = fishEyeLens.getFieldOfView() / 2;
        double left = 0;
        while (left <= right) {
            double middle = (left + right) / 2;
            double middleR = (fishEyeLens.map(middle) / fishEyeLens.map(fishEyeLens.getFieldOfView() / 2)) * fishEyeLens.getCenterR();
            if (Math.abs(middleR - r) < 0.0001) {
                return middle;
            }
            if (middleR < r) {
                left = middle + 0.00000001;
            } else {
                right = middle - 0.00000001;
            }
        }
        return 0;
    }

    /**
     * Inverts the fisheye projection. It finds the nearest lens, turns pixel radius and azimuth
     * back into an angle from the lens axis, places a point at mRadius, and then undoes the lens
     * rotation.
     */
    public Vector3 uvTo3DPosition(float texX, float texY) {
        Log.i("fffff", "uv:" + texX + ";" + texY);
        int lensIndex = findLens(texX, texY);
        if (lensIndex == -1) {
            return null;
        }
        IFishEyeLens lens = mFishEyeMode.getLens(lensIndex);
        double radius = getRadius(texX, texY, lens);
        Log.i("fffff", "radius:" + radius);
        double theta = Math.atan2((texY * lens.getOriginHeight() - lens.getCenterY()), (texX * lens.getOriginWidth() - lens.getCenterX()));
        Log.i("sssssss", " theta:" + theta);
        double phi = Math.toRadians(getPhiByRadius(lens, radius));
        Log.i("sssssss", "phi:" + phi + " r:" + radius);
        // getPhiByRadius returns degrees, so phi has been converted to radians before these trig
        // calls.
        float z = mRadius * (float) Math.cos(phi);
        float p = mRadius * (float) Math.sin(phi);
        float x = p * (float) Math.cos(theta);
        float y = p * (float) Math.sin(theta);
        Vector3 vector = new Vector3(x, y, z);
        Log.i("sssssss", " x:" + x + " y :" + y + " z:" + z);
        Matrix4 mLensRotate = new Matrix4();
        mLensRotate.rotate(Vector3.Y, -90);
        mLensRotate.rotate(Vector3.Y, -lens.getPitchAngle());
        mLensRotate.rotate(Vector3.Z, -lens.getYawAngle());
        mLensRotate.rotate(Vector3.X, -lens.getRollAngle());
        mLensRotate.inverse();
        mLensRotate.rotateVector(vector);
        Matrix4 rotate = new Matrix4();
        // Lens 0 was sampled with a 180-degree Z turn in createUVs, so that turn is inverted here
        // as well.
        if (lensIndex == 0) {
            rotate.rotate(Vector3.Axis.Z, 180);
        }
        rotate.inverse();
        rotate.rotateVector(vector);
        return vector;
    }
}
