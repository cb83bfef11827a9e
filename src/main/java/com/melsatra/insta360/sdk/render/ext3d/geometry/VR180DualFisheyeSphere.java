/*
 * Builds a sphere mesh for VR180 dual-fisheye playback and computes, for each vertex, texture
 * coordinates into two fisheye images plus a pair of blend weights. init lays out the vertex grid
 * and triangle list, then createUVs fills mTextureCoords, mTextureCoords2 and mAlphas. It works
 * either from each lens's calibration through createUV or, when the seamless worker allows it,
 * from that worker's lookup maps. updateUVs reruns this after the lens or the matrices change.
 * Every grid direction is turned by the pre-rotation and pre-correction matrices before it is
 * projected into a lens image. The class also maps screen points to sphere hits and back, and
 * turns an image uv back into a 3D point by inverting the lens projection.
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

public class VR180DualFisheyeSphere extends VR180DualUVWithAlphaObject {
    private final float PI = (float) Math.PI;
    private float mRadius;
    /**
     * Lenses 0 and 1 are read by index, so the mode must hold at least two lenses whenever UVs are
     * built.
     */
    private FishEyeMode mFishEyeMode;
    /**
     * Used with no null check: it decides between the seamless and calibrated UV paths and
     * supplies the seamless lookup maps.
     */
    private SeamlessWorker mSeamlessWorker;
    private boolean mCreateTextureCoords;
    private boolean mCreateVertexColorBuffer;
    // 自转矩阵
    private Matrix4 mPreMatrix;
    // 预矫正矩阵
    private Matrix4 mPostMatrix;

    /**
     * Passed as the 180 degree flag for the lens-0 UV pass in createUVs.
     */
    private boolean m3DPic;

    /**
     * The matrix is only read while UVs are built, so a new one takes effect on the next
     * updateUVs, not at once.
     */
    public void setPreMatrix(Matrix4 mPreMatrix) {
        this.mPreMatrix = mPreMatrix;
    }

    public void setPostMatrix(Matrix4 mPostMatrix) {
        this.mPostMatrix = mPostMatrix;
    }

    /**
     * Sphere constructor.
     *
     * @param biR            Radius of the sphere
     * @param widthSegments  Number of horizontal segments
     * @param heightSegments Number of vertical segments
     * @param fishEyeMode    Information of the fisheye lens combination
     */
    public VR180DualFisheyeSphere(float biR, int widthSegments, int heightSegments,
                                  String tpfrag,
                                  boolean transparency, boolean createTextureCoords, boolean createVertexColorBuffer, FishEyeMode fishEyeMode, Matrix4 mPreMatrix, Matrix4 mPostMatrix, SeamlessWorker seamlessWorker, boolean m3DPic) {
        // Every field that init and createUVs read is assigned before init runs at the end of this
        // constructor.
        super(widthSegments, heightSegments, tpfrag, transparency);

        mSeamlessWorker = seamlessWorker;
        mFishEyeMode = fishEyeMode;
        this.mPreMatrix = mPreMatrix;
        this.mPostMatrix = mPostMatrix;
        mRadius = biR;
        mCreateTextureCoords = createTextureCoords;
        mCreateVertexColorBuffer = createVertexColorBuffer;

        // Material debug configuration
        if (DEBUG) {
            mDrawingMode = GLES20.GL_LINE_STRIP;
            mCreateTextureCoords = false;
            mCreateVertexColorBuffer = true;
            setTransparent(false);
            setColor(0xffffff);
        }

        // Must be set before init, because init reaches createUVs, which reads this flag.
        this.m3DPic = m3DPic;
        init();
    }

    public VR180DualFisheyeSphere(float biR, int widthSegments, int heightSegments,
                                  String tpfrag,
                                  boolean transparency, FishEyeMode fishEyeMode, Matrix4 mPreMatrix, Matrix4 mPostMatrix, SeamlessWorker seamlessWorker, boolean m3DPic) {
        // Convenience form with texture coordinates on and no vertex colour buffer.
        this(biR, widthSegments, heightSegments, tpfrag, transparency, true, false, fishEyeMode, mPreMatrix, mPostMatrix, seamlessWorker, m3DPic);
    }

    /**
     * A null mode is ignored and the old one kept. The UVs are not rebuilt here; updateUVs must
     * run for the change to show.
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

    /**
     * Vertex j,i sits at polar angle j*PI/H and azimuth i*2PI/W. Rows run top pole to bottom pole,
     * and each row holds W+1 vertices, so the seam column appears twice and can carry different
     * UVs.
     */
    private void init() {
        // Our geometry
        int nbIndices = (mSegmentsW + 1) * (mSegmentsH + 1);
        // Pole rows get one triangle per column and inner rows get two, giving 2W(H-1) triangles.
        // For W=4, H=3 that is 4+8+4=16 triangles, or 48 indices. The count assumes at least two
        // height segments.
        int nbFaces = mSegmentsW * 2 * (mSegmentsH - 1) * 3;

        float verteices[] = new float[(nbIndices) * 3];
        float normals[] = new float[verteices.length];
        int indices[] = new int[nbFaces];

        float invRadius = 1.0f / mRadius;
        int i, j, l1, l2, nIndex = 0, vIndex = 0;

        // Generate the vertices of the sphere
        for (j = 0; j <= mSegmentsH; j++) {
            float v = j * PI / mSegmentsH;
            i = 0;
            float sinv = (float) Math.sin(v);
            float cosv = (float) Math.cos(v);

            // The vertical coordinate is R*cos(v), so row 0 is the top pole and row H the bottom.
            // Those rings collapse to a single point because sin(v) is 0 there.
            float uBaseRadius = (-(mRadius) * cosv);
            float vBaseRadius = (mRadius * sinv);

            do {
                float u = i * PI * 2 / mSegmentsW;
                float x = (float) Math.cos(u) * (vBaseRadius);
                float y = (float) Math.sin(u) * (vBaseRadius);

                // The normal takes the point's x and z divided by the radius but the opposite sign
                // on the vertical part.
                normals[vIndex] = x * invRadius;
                verteices[vIndex++] = x;
                normals[vIndex] = uBaseRadius * invRadius;
                verteices[vIndex++] = -uBaseRadius;
                normals[vIndex] = y * invRadius;
                verteices[vIndex++] = y;
            } while (++i <= mSegmentsW);

        }

        // Generate the element list
        for (j = 1; j <= mSegmentsH; j++) {
            for (i = 1; i <= mSegmentsW; i++) {
                // l1 and l2 are the current and previous columns on row j; l3 and l4 are the
                // previous and current columns on row j-1.
                l1 = (j) * (mSegmentsW + 1) + i;
                l2 = (j) * (mSegmentsW + 1) + (i - 1);
                int l3 = ((mSegmentsW + 1) * (j - 1) + (i - 1));
                int l4 = (mSegmentsW + 1) * (j - 1) + i;

                // On the last row l1 and l2 coincide at the bottom pole, so only l1,l3,l4 forms a
                // real triangle. On the first row l3 and l4 coincide at the top pole, so only
                // l1,l2,l3 is emitted.
                if (j == mSegmentsH) {
                    indices[nIndex++] = l1;
                    indices[nIndex++] = l3;
                    indices[nIndex++] = l4;
                } else if (j == 1) {
                    indices[nIndex++] = l1;
                    indices[nIndex++] = l2;
                    indices[nIndex++] = l3;
                } else {
                    indices[nIndex++] = l1;
                    indices[nIndex++] = l2;
                    indices[nIndex++] = l3;
                    indices[nIndex++] = l1;
                    indices[nIndex++] = l3;
                    indices[nIndex++] = l4;
                }
            }
        }


        // UVs are built before setData so that mTextureCoords and mTextureCoords2 are already
        // filled when the buffers are created.
        if (mCreateTextureCoords)
            createUVs();

        float colors[] = null;
        if (mCreateVertexColorBuffer) {
            // One opaque white RGBA entry per vertex.
            colors = new float[nbIndices * 4];
            int numColors = colors.length;
            for (int cpt = 0; cpt < numColors; cpt += 4) {
                colors[cpt] = 1.0f;
                colors[cpt + 1] = 1.0f;
                colors[cpt + 2] = 1.0f;
                colors[cpt + 3] = 1.0f;
            }
        }

        setData(verteices, normals, mTextureCoords, mTextureCoords2, colors, indices, true);
        createExtraBuffers();
    }

    /**
     * Recomputes all UVs and alphas into the existing arrays, then pushes them to the GPU buffers.
     */
    @Override
    protected void updateUVs() {
        createUVs();
        updateBuffers();
    }

    private void createUVs() {
        Log.i("FisheyeUV","createUVs begin");
        if(!mSeamlessWorker.canUseSeamless()){
            Log.i("FisheyeUV","use normal method createUVs");
            // Lens 1 feeds the first coordinate set and the alpha weights. Lens 0 then feeds the
            // second set, with pre_tr turned 180 degrees about Z. The rotation must come after the
            // first call so that only lens 0 sees it.
            IFishEyeLens firstLens = mFishEyeMode.getLens(1);
            Matrix4 pre_tr = new Matrix4();
            createUV(pre_tr, firstLens, mTextureCoords, true, false);
            IFishEyeLens secondLens = mFishEyeMode.getLens(0);
            pre_tr.rotate(Vector3.Axis.Z, 180.0);
            createUV(pre_tr, secondLens, mTextureCoords2, false, m3DPic);
        }
        else {
            Log.i("FisheyeUV","use seamless method createUVs");
            long timeDuring = System.currentTimeMillis();
            createSeamlessUVs();
            Log.i("SeamlessWorker", " create uv:" + (System.currentTimeMillis() - timeDuring) + " MS");
        }

    }

    /**
     * Writes two coordinates and two alphas per vertex, in the same row-major order as the vertex
     * grid, so entry k lines up with vertex k.
     */
    private void createSeamlessUVs() {

        int uvIndex = 0;
        int uv2Index = 0;
        int alphaIndex = 0;

        for (int y = 0; y <= this.mSegmentsH; y++) {

            double bt = (double) y / (double) this.mSegmentsH * PI;
            double cosb = Math.cos(bt);
            double sinb = Math.sin(bt);

            for (int x = 0; x <= this.mSegmentsW; x++) {
                double pt = (double) x / (double) this.mSegmentsW * PI * 2;

                float[] nmap;

                double x3d = Math.cos(pt) * sinb;
                double y3d = sinb * Math.sin(pt);
                // A unit direction with the pole on +z, turned first by the pre-rotation and then
                // by the pre-correction matrix.
                Vector3 origin = new Vector3(x3d, y3d, cosb);

                // 自转矩阵
                mPreMatrix.rotateVector(origin);
                mPostMatrix.rotateVector(origin);

                double phi = Math.atan2(Math.sqrt(origin.x * origin.x + origin.y * origin.y), origin.z);
                // Adding 2PI before the modulo folds negative azimuths into [0, 2PI). For example,
                // -PI/2 gives 3PI/2 and u = 1-0.75 = 0.25, while +x gives u = 1. The v value is
                // the polar angle divided by PI.
                float left_u = 1 - (float) ((Math.atan2(origin.y, origin.x) + PI * 2.0) % (PI * 2.0)) / (PI * 2);
                float left_v = (float) ((phi + PI) % PI) / PI;

                nmap = mSeamlessWorker.leftMap(left_u, left_v);
                mTextureCoords[uvIndex++] = nmap[0];
                mTextureCoords[uvIndex++] = nmap[1];
                nmap = mSeamlessWorker.rightMap(left_u, left_v);
                mTextureCoords2[uv2Index++] = nmap[0];
                mTextureCoords2[uv2Index++] = nmap[1];

                float alpha = mSeamlessWorker.leftAlphaMap(left_u, left_v)[0];
                // Without brightness optimisation the raw map value is passed through
                // PanoMathUtil.alphaNormalized.
                if(!mWaterProofBrightnessOptimized) alpha = PanoMathUtil.alphaNormalized(alpha);

                // Alphas are interleaved as the weight for the first texture, then its complement.
                mAlphas[alphaIndex ++] = alpha;
                mAlphas[alphaIndex ++] = 1 - alpha;

            }

        }
    }

    /**
     * True only for calibration offset version 5 on lens 0 when the seamless path is unavailable.
     */
    public boolean needAlphaRecalculate() {             // 是否需要重新计算alpha
        return mFishEyeMode.getLens(0).getOffsetVersion() == 5 && !mSeamlessWorker.canUseSeamless();
    }

    /**
     * Offset version 5 on lens 0 turns on the mirrored u computation in createUV.
     */
    public boolean needCircleMirror(){                  // 单目鱼眼图片是否需要反射左右UV
        return mFishEyeMode.getLens(0).getOffsetVersion() == 5;
    }

    /**
     * For each grid vertex the direction is turned in this order: pre-rotation, optional 180
     * degrees, pre-correction, pre_tr, then the lens base. Its polar angle and azimuth in the lens
     * frame are then mapped to a point in the fisheye image.
     */
    private void createUV(Matrix4 pre_tr, IFishEyeLens lens, float uv[], boolean calculateAlpha, boolean r180) {
        //
        // Polar coordinate
        // latitude: phi
        // longitude: theta
        //
        // base matrix handle most common case for the lens, first use a revert Rot90 rotate the z axis as left of the lens,
        //first apply the pitch rotation to rotate along y axis, then use yaw and roll angle to adjust the angle
        Matrix4 base = new Matrix4();
        // Turns the lens's optical axis onto +z, then removes the lens's pitch, yaw and roll, so
        // phi below is measured from the lens centre.
        base.rotate(Vector3.Y, -90.0f); // lens
        base.rotate(Vector3.Y, -lens.getPitchAngle());
        base.rotate(Vector3.Z, -lens.getYawAngle());
        base.rotate(Vector3.X, -lens.getRollAngle());

        // Optional 180 degree rotation around Z
        Matrix4 tr_180 = new Matrix4();
        if(r180) tr_180.rotate(Vector3.Axis.Z, -180.0);

        int uvIndex = 0;
        int alphaIndex = 0;

        for (int y = 0; y <= this.mSegmentsH; y++) {

            final double b = ((double) y / (double) this.mSegmentsH) * PI;
            final double sinb = Math.sin(b);
            final double cosb = Math.cos(b);

            for (int x = 0; x <= this.mSegmentsW; x++) {
                double a = ((double) x / (double) this.mSegmentsW) * PI * 2;
                double s = Math.cos(a) * sinb;
                double t = sinb * Math.sin(a);
                Vector3 pPoint = new Vector3(s, t, cosb);

                // 自转矩阵
                this.mPreMatrix.rotateVector(pPoint);

                // 旋转180
                tr_180.rotateVector(pPoint);

                // 预矫正矩阵
                this.mPostMatrix.rotateVector(pPoint);

                // Stores the direction before the per-lens rotations, at vertex index times 3.
                // Both lens passes write the same slots, so the lens-0 pass's values remain.
                if (mWaterProofBrightnessOptimized) {
                    int pos = (uvIndex / 2) * 3;
                    mWpAlphaCoordMap[pos] = (float) pPoint.x;
                    mWpAlphaCoordMap[pos + 1] = (float) pPoint.y;
                    mWpAlphaCoordMap[pos + 2] = (float) pPoint.z;
                }

                pre_tr.rotateVector(pPoint);

                base.rotateVector(pPoint);

                // Custom texture coordinate
                {

                    // The polar angle is capped at half of 180 plus the blend width, plus 10
                    // degrees. A 10 degree blend width gives a cap of 105 degrees, so points
                    // behind the lens clamp to a ring just past the blend zone.
                    double phi = Math.atan2(Math.sqrt(pPoint.x * pPoint.x + pPoint.y * pPoint.y), pPoint.z);
                    phi = Math.min(phi, Math.toRadians((lens.getBlendWidth() + 180f) / 2.0f + 10.0f));   // 透明度混合角度
                    double theta = Math.atan2(pPoint.y, pPoint.x);

                    // Only the lens-1 pass writes alphas, two per vertex.
                    if(calculateAlpha){
                        float alpha = calculateAlpha(lens.getBlendWidth(), (float) phi);
                        mAlphas[alphaIndex ++] = alpha;
                        mAlphas[alphaIndex ++] = 1.0f - alpha;
                    }

                    // xy regulation
                    // 鱼眼图像的实际半径 = lens.map(phi) / lens.map(fov/2) * 鱼眼图像半径
                    double newr = phi;
                    newr = lens.map(newr / Math.PI * 180.0);
                    newr /= lens.map(lens.getFieldOfView() / 2);
                    // The mapped angle is scaled so that half the field of view lands exactly on
                    // centerR, the image circle's edge.
                    newr *= lens.getCenterR();

                    double x_ = lens.getCenterX() + newr * Math.cos(theta);
                    double y_ = lens.getCenterY() + newr * Math.sin(theta);

                    // 单目鱼眼要做UV的序号反调
                    if(needCircleMirror() && !calculateAlpha) uv[uvIndex++] = 0.5f - (float) x_ / lens.getOriginWidth();       // 宽度为0.5而不是1.0
                    else uv[uvIndex++] = (float) x_ / lens.getOriginWidth();
                    // Pixel positions are divided by the lens's origin image size to give
                    // normalized coordinates. In the mirrored case u becomes 0.5 minus that value,
                    // for the second lens pass only.
                    uv[uvIndex++] = (float) y_ / lens.getOriginHeight();
                }

            }
        }
    }

    /**
     * Linear ramp on phi in degrees: alpha = clamp((bw/2 + 90 - phi) / bw, 0, 1). With bw=10, phi
     * of 85 gives 1, 90 gives 0.5 and 95 gives 0.
     */
    private float calculateAlpha(float mBlendWidth, float phi) {
        // Linear blend across mBlendWidth degrees centred on 90 degrees
        float alpha = Math.max(0.0f, Math.min(1.0f, (mBlendWidth / 2.0f + 90.0f - (float) (phi / Math.PI * 180.0)) / mBlendWidth));
        if(!mWaterProofBrightnessOptimized) alpha = PanoMathUtil.alphaNormalized(alpha);
        return alpha;
    }

    /**
     * get the 3D point on the screen on the Sphere
     *
     * @param screenX  x coordinate on the screen
     * @param screenY  y coordinate on the screen
     * @param viewport viewport of the screen
     * @return Stack of points
     */
    public synchronized Stack<Vector3> screenPointTo3D(final double screenX, final double screenY, int[] viewport) {

        // Returns null when there is no geometry or viewport, and an empty stack when the ray hits
        // nothing.
        if (mGeometry == null || mGeometry.getNumVertices() <= 0 || viewport == null) {
            return null;
        }
        // Screen coordinates are divided by viewport width and height, with no offset subtracted.
        final double relX = screenX / viewport[2];
        final double relY = screenY / viewport[3];
        final Ray ray = Ray.screenPointToViewportRay(relX, relY, mVPMatrix);

        Stack<Vector3> intersections = new Stack<Vector3>();
        // Intersects the ray with a sphere of mRadius at this object's position.
        Vector3[] intersectionsNative = Ray.intersects(ray, getPosition(), mRadius);

        if (intersectionsNative != null) {
            for (Vector3 intersection : intersectionsNative) {
                intersections.add(intersection);
            }
        }

        return intersections;
    }

    public synchronized double[] object3DToScreenPoint(final Vector3 target, int[] viewport,
                                                       Matrix4 worldMatrix) {
        if (viewport == null || worldMatrix == null) {
            return null;
        }

        Matrix4 wm = worldMatrix.clone();
        Matrix4 vpm = mVPMatrix.clone();

        double[] coord = new double[4];

        // Projects with the given world matrix as the model matrix and mVPMatrix as the
        // projection.
        GLU.gluProject(target.x, target.y, target.z, wm.getDoubleValues(), 0,
                vpm.getDoubleValues(), 0, viewport, 0,
                coord, 0);

        // GL window y grows upward, so y is flipped against the viewport height to match screen
        // coordinates. Depth is returned as the third value.
        return new double[]{coord[0], viewport[3] - coord[1], coord[2]};
    }

    /**
     * Picks the lens whose image centre is nearest to the uv in pixels. Ties keep the lower index,
     * and -1 is returned when the mode has no lenses.
     */
    private int findLens(float u, float v) {
        double minr = Double.MAX_VALUE;
        int lens = -1;
        for (int i = 0; i < mFishEyeMode.getLensCount(); i++) {
            double r = getRadius(u, v, mFishEyeMode.getLens(i));
            if (r < minr) {
                minr = r;
                lens = i;
            }
        }
        return lens;
    }

    private double getRadius(float u, float v, IFishEyeLens lens) {
        float x = u * lens.getOriginWidth();
        float y = v * lens.getOriginHeight();
        float xx = x - lens.getCenterX();
        float yy = y - lens.getCenterY();
        return Math.sqrt(xx * xx + yy * yy);
    }

    /**
     * Binary search in degrees over [0, fov/2] for the angle whose mapped radius matches r within
     * 0.0001. This inverts the radius formula used in createUV and assumes lens.map grows across
     * that range.
     */
    private double getPhiByRadius(IFishEyeLens lens, double r) {
        double max = lens.getFieldOfView() / 2;
        double min = 0;
        while (min <= max) {
            double middle = (max + min) / 2;
            double temp_r = lens.map(middle);
            temp_r /= lens.map(lens.getFieldOfView() / 2);
            temp_r *= lens.getCenterR();
            double minus_r = Math.abs(temp_r - r);
            if (minus_r < 0.0001) {
                return middle;
            } else if (temp_r < r) {
                // The tiny step moves the bound past middle so the loop ends once min passes max.
                min = middle + 0.00000001;
            } else {
                max = middle - 0.00000001;
            }

        }
        // Reached when no angle matches closely enough, for example when r lies beyond centerR;
        // the point is then treated as the lens centre.
        return 0;
    }

    public Vector3 uvTo3DPosition(float u, float v) {
        Log.i("fffff", "uv:" + u + ";" + v);
        // The lens whose centre is nearest decides which calibration inverts this uv.
        int lensIndex = findLens(u, v);
        if (lensIndex == -1) {
            return null;
        }
        IFishEyeLens lens = mFishEyeMode.getLens(lensIndex);
        double r = getRadius(u, v, lens);
        Log.i("fffff", "radius:" + r);

        float x = u * lens.getOriginWidth();
        float y = v * lens.getOriginHeight();
        float yy = y - lens.getCenterY();
        float xx = x - lens.getCenterX();

        double theta = Math.atan2(yy, xx);
        Log.i("sssssss", " theta:" + theta);
        double phi = getPhiByRadius(lens, r);
        // The search works in degrees, while the trig below needs radians.
        phi = Math.toRadians(phi);
        Log.i("sssssss", "phi:" + phi + " r:" + r);
        // Builds a point of radius mRadius in the lens frame, with polar angle phi from +z and
        // azimuth theta.
        float z = mRadius * (float) Math.cos(phi);
        float base_z = mRadius * (float) Math.sin(phi);
        float base_x = (float) Math.cos(theta) * base_z;
        float base_y = base_z * (float) Math.sin(theta);

        Vector3 pPoint = new Vector3(base_x, base_y, z);
        Log.i("sssssss", " x:" + base_x + " y :" + base_y + " z:" + z);

        Matrix4 base = new Matrix4();
        base.rotate(Vector3.Y, -90.0f); // lens
        base.rotate(Vector3.Y, -lens.getPitchAngle());
        base.rotate(Vector3.Z, -lens.getYawAngle());
        base.rotate(Vector3.X, -lens.getRollAngle());

        // Inverting the same base rotation that createUV uses returns the point from the lens
        // frame to sphere space.
        base.inverse();
        base.rotateVector(pPoint);

        // Undo the 180 degree rotation applied to lens 0
        Matrix4 tr_180 = new Matrix4();
        // Lens 0 also gets its 180 degree turn about Z undone; for other lenses tr_180 stays
        // identity.
        if (lensIndex == 0) tr_180.rotate(Vector3.Axis.Z, 180.0);
        tr_180.inverse();
        tr_180.rotateVector(pPoint);

        return pPoint;

    }

}
