/*
 * Computes rolling-shutter correction matrices for a video's render model from the gyro
 * quaternions that the base decoder supplies. The constructor sets a sweep time and gyro bias from
 * the frame rate and camera checks, and picks the ONE or AIR matrix convention. After setHolder,
 * getRSCMatrices and getRSCMatrices2 filter the pts and dispatch on the holder's class to a
 * spherical or planar routine. That routine first fills a per-vertex matrix cache, recomputed only
 * when pts changes, then posts a whole-frame UV matrix to stickers or the planar model and returns
 * the cache flattened. The fill step also refreshes the footage quaternion, which the caller then
 * applies to the frame matrix.
 */
package com.melsatra.insta360.sdk.render.controller.gyro;

import com.melsatra.insta360.sdk.render.ext3d.ExtObject3D;
import com.melsatra.insta360.arutils.utils.MatrixUtil;
import com.melsatra.insta360.arutils.utils.BidirectionalGyroStabilizerDecoder;
import com.melsatra.insta360.arutils.utils.IGyroStabilizerDecoder;
import com.melsatra.insta360.arutils.utils.MetaUtil;
import com.melsatra.insta360.sdk.render.renderer.model.PlanarRenderModel;
import com.melsatra.insta360.sdk.render.renderer.model.PlanarStitchModel;
import com.melsatra.insta360.sdk.render.renderer.model.RenderModel;
import com.melsatra.insta360.sdk.render.renderer.model.ShaderPlanarStitchModel;
import com.melsatra.insta360.sdk.render.renderer.model.SphericalStitchModel;
import com.melsatra.insta360.sdk.render.renderer.model.VR180DualSingleSphericalStitchModel;
import com.melsatra.insta360.sdk.render.renderer.model.VR180SingleSphericalStitchModel;
import com.melsatra.insta360.sdk.render.renderer.model.VR180SphericalStitchModel;
import com.melsatra.insta360.sdk.render.renderer.model.VR180_3DDualLenModel;
import com.melsatra.insta360.sdk.render.renderer.model.VR180_3DSingleLenModel;
import com.melsatra.insta360.sdk.render.renderer.model.sticker.ISticker;
import com.melsatra.insta360.sdk.render.util.QuaternionUtils;

import org.rajawali3d.Geometry3D;
import org.rajawali3d.Object3D;
import org.rajawali3d.math.Matrix4;
import org.rajawali3d.math.Quaternion;
import org.rajawali3d.math.vector.Vector2;
import org.rajawali3d.math.vector.Vector3;
import org.rajawali3d.util.ArrayUtils;

public class RollingShutterGyroStabilizerDecoder extends BidirectionalGyroStabilizerDecoder {

    /**
     * pts of the last fill of mMatrices; MAX_VALUE marks nothing computed yet. The spherical fills
     * and the planar index-1 fill share this cache.
     */
    private long mPrePtsUs = Long.MAX_VALUE;
    /**
     * One 16-float matrix per vertex, allocated at the first fill with the vertex count seen then
     * and reused afterwards.
     */
    private float[][] mMatrices;
    /**
     * Cache pair for planar index 0, filled only through getRSCMatrices2.
     */
    private long mPrePtsUs2 = Long.MAX_VALUE;
    private float[][] mMatrices2;
    /**
     * Width in microseconds of the exposure sweep; per-vertex sample times spread across a window
     * this wide, centered on the frame pts.
     */
    private long mSweepTimeUs;
    /**
     * Render model whose class selects the path; the geometry actually read is its child tagged
     * sphere or plane.
     */
    private Object3D mHolder;
    private GyroMatrixType mType;
    /**
     * Footage rotation from the most recent fill. When the lookup returns null it keeps the
     * previous frame's value, and the get methods read it after the fill to correct the frame
     * matrix.
     */
    Quaternion mFootageQuaternion = null;

    /**
     * Either this flag or mIsBulletTime turns on the footage-quaternion lookup in every fill.
     */
    private boolean mDrectionalEnable = false;
    private boolean mIsBulletTime = false;

    public RollingShutterGyroStabilizerDecoder(String file) {
        this(file, 0, 0);
    }

    public RollingShutterGyroStabilizerDecoder(String file, int biasTimeMs, float sweepTimeMs) {
        this(file, biasTimeMs, sweepTimeMs, 0);
    }

    public RollingShutterGyroStabilizerDecoder(String file, int biasTimeMs, float sweepTimeMs, int posPointRate) {
        this(file, biasTimeMs, sweepTimeMs, posPointRate, false);
    }

    public RollingShutterGyroStabilizerDecoder(String file, int gyroBiasTimeMs, float sweepTimeMs, int posPointRate, boolean isFullView) {
        this(file, gyroBiasTimeMs, sweepTimeMs, posPointRate, isFullView, null);
    }

    public RollingShutterGyroStabilizerDecoder(String file, int gyroBiasTimeMs, float sweepTimeMs, int posPointRate, boolean isFullView, IGyroStabilizerDecoder.ISegmentInputProgressCallback callback) {
        this(file, gyroBiasTimeMs, sweepTimeMs, posPointRate, isFullView, callback, 0);
    }

    public RollingShutterGyroStabilizerDecoder(String file, int gyroBiasTimeMs, float sweepTimeMs, int posPointRate, boolean isFullView, IGyroStabilizerDecoder.ISegmentInputProgressCallback callback, double timeOffsetMs) {
        super(file, posPointRate, isFullView, callback, timeOffsetMs);

        // Full-view files enable the footage path the same way the directional flag does.
        mIsBulletTime = isFullView;
        int fps = MetaUtil.getFPS(file);
        // The default sweep is one frame period: at 30 fps, 1000000/30 = 33333 µs; a frame rate
        // read as 0 gives 31000 µs.
        mSweepTimeUs = (fps != 0) ? 1000000 / fps : 31000;
        // Either explicit value being nonzero makes both override the presets, so bias 10 with
        // sweepTimeMs 0 gives a sweep of 0, and every vertex then samples the same time.
        if (gyroBiasTimeMs != 0 || sweepTimeMs != 0) {
            this.mGyroBiasTimeMs = gyroBiasTimeMs;
            mSweepTimeUs = (long) (1000 * sweepTimeMs);
        } else if (MetaUtil.isWorkOfOne2(file)) {
            if (fps >= 96) {
                this.mGyroBiasTimeMs = 14;
                mSweepTimeUs = 7270;
            } else if (fps >= 56) {
                this.mGyroBiasTimeMs = 7;
                mSweepTimeUs = 16330;
            } else if (fps >= 48) {
                this.mGyroBiasTimeMs = 23;
                mSweepTimeUs = 16880;
            } else {
                this.mGyroBiasTimeMs = 34;
                mSweepTimeUs = 23510;
            }
        } else if (MetaUtil.isWorkOfEVO(file)) {
            if (fps >= 96) {
                this.mGyroBiasTimeMs = 14;
                mSweepTimeUs = 7270;
            } else if (fps >= 56) {
                this.mGyroBiasTimeMs = 7;
                mSweepTimeUs = 16330;
            } else if (fps >= 48) {
                this.mGyroBiasTimeMs = 23;
                mSweepTimeUs = 16880;
            } else {
                this.mGyroBiasTimeMs = 34;
                mSweepTimeUs = 23510;
            }
        }
        // ONE applies the ±1 mask in the vertex transform and not in the UV transform; AIR, used
        // for every other file, is the reverse.
        if (MetaUtil.isVideoOfOne(file) || MetaUtil.isWorkOfOne2(file) || MetaUtil.isWorkOfEVO(file)) {
            mType = GyroMatrixType.ONE;
        } else {
            mType = GyroMatrixType.AIR;
        }
    }

    public void setDirectionalEnable(boolean enable) {
        mDrectionalEnable = enable;
    }

    public boolean isDirectionalEnable() {
        return mDrectionalEnable;
    }

    /**
     * Must be set before the matrix getters, which all dispatch on this object's class and return
     * null while it is unset.
     */
    public void setHolder(Object3D holder) {
        mHolder = holder;
    }

    /**
     * A null holder or an unlisted class changes nothing. Sphere children get the vertex RSC flag,
     * plane children the second RSC flag.
     */
    public void setRSCEnabled(boolean enabled) {
        if (mHolder == null) {
            return;
        }
        if (mHolder instanceof SphericalStitchModel) {
            ((ExtObject3D) ((SphericalStitchModel) mHolder).getChildByTag("sphere")).setVertexRSCEnabled(enabled);
        } else if (mHolder instanceof VR180SphericalStitchModel) {
            ((ExtObject3D) ((VR180SphericalStitchModel) mHolder).getChildByTag("sphere")).setVertexRSCEnabled(enabled);
        } else if (mHolder instanceof VR180SingleSphericalStitchModel) {
            ((ExtObject3D) ((VR180SingleSphericalStitchModel) mHolder).getChildByTag("sphere")).setVertexRSCEnabled(enabled);
        } else if (mHolder instanceof VR180DualSingleSphericalStitchModel) {
            ((ExtObject3D) ((VR180DualSingleSphericalStitchModel) mHolder).getChildByTag("sphere")).setVertexRSCEnabled(enabled);
        } else if (mHolder instanceof VR180_3DSingleLenModel) {
            ((ExtObject3D) ((VR180_3DSingleLenModel) mHolder).getChildByTag("plane")).setVertexRSC2Enabled(enabled);
        } else if (mHolder instanceof VR180_3DDualLenModel) {
            ((ExtObject3D) ((VR180_3DDualLenModel) mHolder).getChildByTag("plane")).setVertexRSC2Enabled(enabled);
        } else if (mHolder instanceof PlanarStitchModel) {
            ((ExtObject3D) ((PlanarStitchModel) mHolder).getChildByTag("plane")).setVertexRSC2Enabled(enabled);
        } else if (mHolder instanceof ShaderPlanarStitchModel) {
            // The plane of this model is drawn by the model's own shader, which reads the flag.
            ((ShaderPlanarStitchModel) mHolder).setVertexRSC2Enabled(enabled);
        }
    }

    /**
     * Returns the tagged geometry child rather than the holder itself; the fill methods read
     * vertices from it.
     */
    public Object3D getHolder() {
        if (mHolder == null) {
            return null;
        }
        if (mHolder instanceof SphericalStitchModel) {
            return ((SphericalStitchModel) mHolder).getChildByTag("sphere");
        }
        if (mHolder instanceof VR180SphericalStitchModel) {
            return ((VR180SphericalStitchModel) mHolder).getChildByTag("sphere");
        }
        if (mHolder instanceof VR180SingleSphericalStitchModel) {
            return ((VR180SingleSphericalStitchModel) mHolder).getChildByTag("sphere");
        }
        if (mHolder instanceof VR180DualSingleSphericalStitchModel) {
            return ((VR180DualSingleSphericalStitchModel) mHolder).getChildByTag("sphere");
        }
        if (mHolder instanceof VR180_3DSingleLenModel) {
            return ((VR180_3DSingleLenModel) mHolder).getChildByTag("plane");
        }
        if (mHolder instanceof VR180_3DDualLenModel) {
            return ((VR180_3DDualLenModel) mHolder).getChildByTag("plane");
        }
        if (mHolder instanceof PlanarStitchModel) {
            return ((PlanarStitchModel) mHolder).getChildByTag("plane");
        }
        if (mHolder instanceof ShaderPlanarStitchModel) {
            return ((ShaderPlanarStitchModel) mHolder).getChildByTag("plane");
        }
        return null;
    }

    /**
     * Spherical holders go to the spherical routine and planar ones to the planar routine with
     * index 1 (the mMatrices cache); the shader-planar holder has its own routine. Returns null
     * for a null or unlisted holder, or when no gyro quaternion exists at the pts.
     */
    public float[] getRSCMatrices(long ptsUs, boolean reCalculate) {
        ptsUs = timeLapsePtsFilter(ptsUs);
        if (mHolder == null) {
            return null;
        }
        if (mHolder instanceof SphericalStitchModel) {
            return getSphericalRSCMatrices(ptsUs, reCalculate);
        }
        if (mHolder instanceof VR180SphericalStitchModel) {
            return getSphericalRSCMatrices(ptsUs, reCalculate);
        }
        if (mHolder instanceof VR180SingleSphericalStitchModel) {
            return getSphericalRSCMatrices(ptsUs, reCalculate);
        }
        if (mHolder instanceof VR180DualSingleSphericalStitchModel) {
            return getSphericalRSCMatrices(ptsUs, reCalculate);
        }
        if (mHolder instanceof VR180_3DSingleLenModel) {
            return getPlanarRSCMatrices(ptsUs, reCalculate, 1);
        }
        if (mHolder instanceof VR180_3DDualLenModel) {
            return getPlanarRSCMatrices(ptsUs, reCalculate, 1);
        }
        if (mHolder instanceof PlanarStitchModel) {
            return getPlanarRSCMatrices(ptsUs, reCalculate, 1);
        }
        if (mHolder instanceof ShaderPlanarStitchModel) {
            return getShaderPlanarRSCMatrices(ptsUs, reCalculate, 1);
        }
        return null;
    }

    /**
     * Second matrix set, for planar holders only, filled through index 0 into mMatrices2; every
     * spherical holder gets null.
     */
    public float[] getRSCMatrices2(long ptsUs, boolean reCalculate) {
        ptsUs = timeLapsePtsFilter(ptsUs);
        if (mHolder == null) {
            return null;
        }
        if (mHolder instanceof SphericalStitchModel) {
            return null;
        }
        if (mHolder instanceof VR180SphericalStitchModel) {
            return null;
        }
        if (mHolder instanceof VR180SingleSphericalStitchModel) {
            return null;
        }
        if (mHolder instanceof VR180DualSingleSphericalStitchModel) {
            return null;
        }
        if (mHolder instanceof VR180_3DSingleLenModel) {
            return getPlanarRSCMatrices(ptsUs, reCalculate, 0);
        }
        if (mHolder instanceof VR180_3DDualLenModel) {
            return getPlanarRSCMatrices(ptsUs, reCalculate, 0);
        }
        if (mHolder instanceof PlanarStitchModel) {
            return getPlanarRSCMatrices(ptsUs, reCalculate, 0);
        }
        if (mHolder instanceof ShaderPlanarStitchModel) {
            return getShaderPlanarRSCMatrices(ptsUs, reCalculate, 0);
        }
        return null;
    }

    /**
     * Of these four, only the two spherical classes reach the VR180 spherical fill; the two lens
     * models take the planar path.
     */
    private boolean isVR180Invert() {
        if (mHolder == null) {
            return false;
        }
        if (mHolder instanceof VR180SingleSphericalStitchModel ||
                mHolder instanceof VR180DualSingleSphericalStitchModel ||
                mHolder instanceof VR180_3DSingleLenModel ||
                mHolder instanceof VR180_3DDualLenModel) {
            return true;
        }
        return false;
    }

    /**
     * Fills mMatrices with one rotation per sphere vertex, each from the gyro at the moment that
     * vertex's image row was exposed.
     */
    private void calculateSphericalRSCMatrices(Object3D holder, long ptsUs) {
        // Keyed on the requested pts, so a repeated frame reuses the previous matrices without
        // sampling the gyro.
        if (ptsUs == mPrePtsUs && mMatrices != null) {
            return;
        }
        mPrePtsUs = ptsUs;

        Geometry3D geometry = holder.getGeometry();
        int vertexCount = geometry.getNumVertices();
        float[] vertices = ArrayUtils.getFloatArrayFromBuffer(geometry.getVertices());
        float[] texCoords1 = ArrayUtils.getFloatArrayFromBuffer(geometry.getTextureCoords());
        // Second texture-coordinate set, used for vertices of the other lens; the holder must be
        // an ExtObject3D.
        float[] texCoords2 = ArrayUtils.getFloatArrayFromBuffer(((ExtObject3D) holder).getTextureCoords2());
        if (mMatrices == null) {
            mMatrices = new float[vertexCount][16];
        }

        // The window is centered on pts: with sweep 33333 at pts 1000000 it starts at 983333, so
        // row v=0 samples 983333, v=0.5 samples 1000000 and v=1 about 1016666.
        double time = mSweepTimeUs;
        long starttime = (long) (ptsUs - time * 0.5);

        // sweep would start before the first gyro sample: pin to it and drop the sweep
        long startTimestamp = ptsUsToGyroTimestamp(starttime);
        if (startTimestamp < getFirstGyroTimestamp()) {
            // Subtracts bias and offset from the first gyro timestamp and multiplies by 1000 to
            // give a pts value. mPrePtsUs already holds the requested pts, so later calls with it
            // still hit the cache.
            ptsUs = (getFirstGyroTimestamp() - getGyroBiasTimeMs() - getTimeOffsetMs()) * 1000;
            time = 0;
        }

        if (mDrectionalEnable || mIsBulletTime) {
            double[] footage = getFootageQuaternion(ptsUs);
            // A null footage result leaves the previous footage quaternion in place instead of
            // clearing it.
            if (footage != null) {
                mFootageQuaternion = new Quaternion(footage[3], footage[0], footage[1], footage[2]);
            }
        } else {
            mFootageQuaternion = null;
        }

        for (int i = 0; i < vertexCount; ++i) {
            Quaternion quat = null;
            // Vertices with x below -40 take their time from the first lens and those above 40
            // from the second. Between them, both row times are sampled and slerped by (x+40)/80,
            // so x=0 weights each 0.5 and x=-20 gives 0.25 toward the second.
            if (vertices[i * 3 + 0] < -40.0F) {
                double[] quate = getQuaternion((long) (ptsUs - time * 0.5 + texCoords1[i * 2 + 1] * time), false);
                quat = new Quaternion(quate[3], quate[0], quate[1], quate[2]);
            } else if (vertices[i * 3 + 0] > 40.0F) {
                double[] quate = getQuaternion((long) (ptsUs - time * 0.5 + texCoords2[i * 2 + 1] * time), false);
                quat = new Quaternion(quate[3], quate[0], quate[1], quate[2]);
            } else {
                float r1 = texCoords1[i * 2 + 1];
                float r2 = texCoords2[i * 2 + 1];
                double[] quate1 = getQuaternion((long) (ptsUs - time * 0.5 + r1 * time), false);
                double[] quate2 = getQuaternion((long) (ptsUs - time * 0.5 + r2 * time), false);

                Quaternion quat1 = new Quaternion(quate1[3], quate1[0], quate1[1], quate1[2]);
                Quaternion quat2 = new Quaternion(quate2[3], quate2[0], quate2[1], quate2[2]);

                // blend between both lenses across the seam band
                quat = Quaternion.slerpAndCreate(quat1, quat2, (vertices[i * 3 + 0] + 40.0F) / 80.0F);
            }

            if (mFootageQuaternion != null) {
                quat = quat.multiply(mFootageQuaternion);

                // Rajawali's multiply works in place, so this right-multiplies quat by the
                // quaternion w=0, z=1, a half turn about z, giving gyro × footage × that turn.
                quat.multiply(new Quaternion(0, 0, 0, 1));
            }

            // Each rotation goes through the vertex transform (ONE mask, second Euler angle
            // negated) before becoming this vertex's matrix.
            float[] fullMatrix = quat.toRotationMatrix().getFloatValues();
            Quaternion q = transformGyroToVertexQuaternion(fullMatrix, mType);
            mMatrices[i] = q.toRotationMatrix().getFloatValues();
        }
    }

    /**
     * Single-lens variant of the spherical fill: every vertex takes its row from the geometry's
     * first texture-coordinate set, with no split or blending. It uses the same cache fields and
     * the same pinning rule.
     */
    private void calculateVR180SphericalRSCMatrices(Object3D holder, long ptsUs) {
        if (ptsUs == mPrePtsUs && mMatrices != null) {
            return;
        }
        mPrePtsUs = ptsUs;

        Geometry3D geometry = holder.getGeometry();
        int vertexCount = geometry.getNumVertices();
        float[] texCoords2 = ArrayUtils.getFloatArrayFromBuffer(geometry.getTextureCoords());
        if (mMatrices == null) {
            mMatrices = new float[vertexCount][16];
        }

        double time = mSweepTimeUs;
        long starttime = (long) (ptsUs - time * 0.5);

        // sweep would start before the first gyro sample: pin to it and drop the sweep
        long startTimestamp = ptsUsToGyroTimestamp(starttime);
        if (startTimestamp < getFirstGyroTimestamp()) {
            ptsUs = (getFirstGyroTimestamp() - getGyroBiasTimeMs() - getTimeOffsetMs()) * 1000;
            time = 0;
        }

        if (mDrectionalEnable || mIsBulletTime) {
            double[] footage = getFootageQuaternion(ptsUs);
            if (footage != null) {
                mFootageQuaternion = new Quaternion(footage[3], footage[0], footage[1], footage[2]);
            }
        } else {
            mFootageQuaternion = null;
        }

        for (int i = 0; i < vertexCount; ++i) {
            double[] quate = getQuaternion((long) (ptsUs - time * 0.5 + texCoords2[i * 2 + 1] * time), false);
            Quaternion quat = new Quaternion(quate[3], quate[0], quate[1], quate[2]);

            if (mFootageQuaternion != null) {
                quat = quat.multiply(mFootageQuaternion);

                quat.multiply(new Quaternion(0, 0, 0, 1));
            }

            float[] fullMatrix = quat.toRotationMatrix().getFloatValues();
            Quaternion q = transformGyroToVertexQuaternion(fullMatrix, mType);
            mMatrices[i] = q.toRotationMatrix().getFloatValues();
        }
    }

    /**
     * Order matters: the fill runs before the footage step below, so mFootageQuaternion holds this
     * frame's value when applied. The frame matrix uses the unpinned pts even when the fill pinned
     * its own.
     */
    private float[] getSphericalRSCMatrices(long ptsUs, boolean reCalculate) {
        double[] quate = getQuaternion(ptsUs, false);
        // With no quaternion at pts, it returns before the cache or the stickers are touched.
        if (quate == null)
            return null;

        Quaternion quaternion = new Quaternion(quate[3], quate[0], quate[1], quate[2]);

        if (isVR180Invert()) {
            calculateVR180SphericalRSCMatrices(getHolder(), ptsUs);
        } else {
            calculateSphericalRSCMatrices(getHolder(), ptsUs);
        }

        if (mFootageQuaternion != null) {
            quaternion = quaternion.multiply(mFootageQuaternion);

            quaternion.multiply(new Quaternion(0, 0, 0, 1));
        }

        float[] fullMatrix = quaternion.toRotationMatrix().getFloatValues();
        Matrix4 uvMatrix = transformGyroToUVMatrix(fullMatrix, mType);
        // Every ISticker child of the model's last node gets the frame UV matrix as its post
        // matrix and is flagged to rebuild its UVs.
        Object3D base = ((RenderModel) mHolder).getLastNode();
        for (int i = 0, count = base.getNumChildren(); i < count; ++i) {
            Object3D child = base.getChildAt(i);
            if (child instanceof ISticker) {
                ISticker sticker = (ISticker) child;
                sticker.setPostMatrix(uvMatrix);
                sticker.setUVsDirty(true);
            }
        }
        // The per-vertex matrices are concatenated into one array of vertexCount × 16 floats, e.g.
        // 1000 vertices give 16000.
        return ArrayUtils.concatAllFloat(mMatrices);
    }

    /**
     * The planar fill samples the gyro at each vertex's texture-row time and stores a UV matrix
     * instead of a vertex rotation. index 1 targets mMatrices and any other value mMatrices2, each
     * with its own pts cache.
     */
    private void calculatePlanarRSCMatrices(Object3D holder, long ptsUs, int index) {
        if (index == 1) {
            if (ptsUs == mPrePtsUs && mMatrices != null) {
                return;
            }
            mPrePtsUs = ptsUs;
        } else {
            if (ptsUs == mPrePtsUs2 && mMatrices2 != null) {
                return;
            }
            mPrePtsUs2 = ptsUs;
        }

        // Vertices come from the tagged plane child, while texture lookups go through the holder
        // argument, which on the shader-planar route is the model itself.
        Geometry3D geometry = getHolder().getGeometry();
        int vertexCount = geometry.getNumVertices();
        // Both arrays are allocated on the first call of either index, sized by this plane's
        // vertex count.
        if (mMatrices == null) {
            mMatrices = new float[vertexCount][16];
        }
        if (mMatrices2 == null) {
            mMatrices2 = new float[vertexCount][16];
        }
        float[] vertices = ArrayUtils.getFloatArrayFromBuffer(geometry.getVertices());

        // This fill does no start-of-stream pinning; every vertex uses the full sweep window.
        if (mDrectionalEnable || mIsBulletTime) {
            double[] footage = getFootageQuaternion(ptsUs);
            if (footage != null) {
                mFootageQuaternion = new Quaternion(footage[3], footage[0], footage[1], footage[2]);
            }
        } else {
            mFootageQuaternion = null;
        }

        for (int i = 0; i < vertexCount; ++i) {
            Vector3 vertex = new Vector3(vertices[i * 3 + 0], vertices[i * 3 + 1], vertices[i * 3 + 2]);
            // The texture coordinate is recomputed from the vertex position on each call, using
            // the requested set; its y sets the sample time.
            Vector2 texcoord = ((ExtObject3D) holder).getTexCoord(vertex, index);
            float r = (float) texcoord.getY();

            // Same centered window as the spherical fill, computed in float: r=0.25 with sweep
            // 16330 samples about 4082 µs before pts.
            float startTime = ptsUs - mSweepTimeUs * 0.5f;
            float sliceTime = mSweepTimeUs;
            long time = (long) (startTime + sliceTime * r);
            double[] quate = getQuaternion(time, false);
            Quaternion quat = new Quaternion(quate[3], quate[0], quate[1], quate[2]);

            if (mFootageQuaternion != null) {
                quat = quat.multiply(mFootageQuaternion);

                quat.multiply(new Quaternion(0, 0, 0, 1));
            }

            float[] fullMatrix = quat.toRotationMatrix().getFloatValues();

            // Stored in UV form: transposed, with the mask applied only for AIR.
            if (index == 1) {
                mMatrices[i] = transformGyroToUVMatrix(fullMatrix, mType).getFloatValues();
            } else {
                mMatrices2[i] = transformGyroToUVMatrix(fullMatrix, mType).getFloatValues();
            }
        }
    }

    /**
     * Runs the fill first so the footage state is current, then posts the frame UV matrix on the
     * planar model and returns the flattened set chosen by index.
     */
    private float[] getPlanarRSCMatrices(long ptsUs, boolean reCalculate, int index) {
        double[] quate = getQuaternion(ptsUs, false);
        if (quate == null)
            return null;

        calculatePlanarRSCMatrices(getHolder(), ptsUs, index);

        Quaternion quaternion = new Quaternion(quate[3], quate[0], quate[1], quate[2]);
        if (mFootageQuaternion != null) {
            quaternion = quaternion.multiply(mFootageQuaternion);

            quaternion.multiply(new Quaternion(0, 0, 0, 1));
        }

        float[] fullMatrix = quaternion.toRotationMatrix().getFloatValues();
        Matrix4 uvMatrix = transformGyroToUVMatrix(fullMatrix, mType);
        ((PlanarRenderModel) mHolder).setPostMatrix(uvMatrix);

        if (index == 1) {
            return ArrayUtils.concatAllFloat(mMatrices);
        }

        return ArrayUtils.concatAllFloat(mMatrices2);
    }

    /**
     * Same steps as the planar routine, except that the model itself is passed to the fill for
     * texture lookups.
     */
    private float[] getShaderPlanarRSCMatrices(long ptsUs, boolean reCalculate, int index) {
        double[] quate = getQuaternion(ptsUs, false);
        if (quate == null)
            return null;

        Quaternion quaternion = new Quaternion(quate[3], quate[0], quate[1], quate[2]);

        calculatePlanarRSCMatrices(mHolder, ptsUs, index);

        if (mFootageQuaternion != null) {
            quaternion = quaternion.multiply(mFootageQuaternion);

            quaternion.multiply(new Quaternion(0, 0, 0, 1));
        }

        float[] fullMatrix = quaternion.toRotationMatrix().getFloatValues();
        Matrix4 uvMatrix = transformGyroToUVMatrix(fullMatrix, mType);
        ((PlanarRenderModel) mHolder).setPostMatrix(uvMatrix);

        if (index == 1) {
            return ArrayUtils.concatAllFloat(mMatrices);
        }

        return ArrayUtils.concatAllFloat(mMatrices2);
    }

    private Matrix4 transformGyroToUVMatrix(float[] matrix, GyroMatrixType type) {
        Matrix4 m = new Matrix4(matrix);
        // Transposing a pure rotation matrix gives its inverse.
        m.transpose();
        // For AIR, the ±1 mask is combined in through MatrixUtil.dotMultiply; ONE keeps the plain
        // transpose.
        if (type != GyroMatrixType.ONE) {
            MatrixUtil.dotMultiply(m, new Matrix4(new float[]{
                    1, 1, -1, 1,
                    1, 1, -1, 1,
                    -1, -1, 1, 1,
                    1, 1, 1, 1
            }));
        }
        return m;
    }

    /**
     * Vertex counterpart of the UV transform: there is no transpose, the mask applies to ONE
     * instead of AIR, and the result is rebuilt from Euler angles.
     */
    private Quaternion transformGyroToVertexQuaternion(float[] matrix, GyroMatrixType type) {
        Quaternion quaternion = new Quaternion();

        Matrix4 m = new Matrix4(matrix);
        if (type == GyroMatrixType.ONE) {
            MatrixUtil.dotMultiply(m, new Matrix4(new float[]{
                    1, 1, -1, 1,
                    1, 1, -1, 1,
                    -1, -1, 1, 1,
                    1, 1, 1, 1
            }));
        }
        quaternion.fromMatrix(m);
        // The round trip through Euler angles keeps the first and third angles and negates only
        // the second.
        double[] euler = QuaternionUtils.quaternion2euler(quaternion);
        return QuaternionUtils.angleQuaternion(euler[0], -euler[1], euler[2]);
    }
}
