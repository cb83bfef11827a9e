/*
 * Builds one fisheye sphere for a VR180 dual-lens source and gives it a stitch material for still
 * images and one for OES video, both sharing a single vertex shader. initModel must run before
 * initMaterial, because initMaterial installs the vertex shader on the sphere created there. Both
 * fragment shaders read the sphere, the pre/post matrices and the chosen lens index on every draw.
 * For image sources, the renderer's seamless worker is set up from the source size and offset.
 * With brightness optimization on, two color adjust maps become one alpha texture that is attached
 * whenever textures are updated.
 */
package com.melsatra.insta360.sdk.render.renderer.model;

import com.melsatra.insta360.sdk.render.util.TextureMatrices;
import android.util.Log;

import com.melsatra.insta360.sdk.render.ext3d.shaders.CustomedFragmentShader;
import com.melsatra.algorithm.SeamlessBlender;
import com.melsatra.insta360.arutils.source.ISource;
import com.melsatra.insta360.arutils.source.ImageSource;
import com.melsatra.insta360.arutils.source.SOURCE_TYPE;
import com.melsatra.insta360.arutils.vo.FishEyeMode;
import com.melsatra.insta360.sdk.R;
import com.melsatra.insta360.sdk.render.ext3d.geometry.VR180DualSingleFisheyeSphere;
import com.melsatra.insta360.sdk.render.ext3d.shaders.VR180DualUVWithAlphaVertexShader;
import com.melsatra.insta360.sdk.render.renderer.BasePanoRenderer;
import com.melsatra.insta360.sdk.render.util.QuaternionUtils;
import com.melsatra.insta360.sdk.render.util.RawShaderUtil;

import java.nio.ByteBuffer;
import java.util.Stack;

import org.rajawali3d.Object3D;
import org.rajawali3d.materials.Material;
import org.rajawali3d.materials.shaders.FragmentShader;
import org.rajawali3d.materials.textures.ATexture;
import org.rajawali3d.materials.textures.ByteBufferTexture;
import org.rajawali3d.math.Matrix4;
import org.rajawali3d.math.vector.Vector3;
import org.rajawali3d.util.RawShaderLoader;

public class VR180DualSingleSphericalStitchModel extends SphericalRenderModel {

    private static final String TAG = "VR180DSphericalStitch";

    private int mSegmentsW;
    private int mSegmentsH;
    /**
     * Created only when brightness optimization is on; otherwise it stays null and is never
     * attached.
     */
    private ATexture mAlphaTexture;
    private boolean mWpBrightnessOptimize;

    /**
     * Defaults to lens 0; each draw sends it as uLenIndex and uses it to pick the lens whose field
     * of view goes to uLenFov.
     */
    private int mEnableLenIndex;

    /**
     * Typed alias of mHolder[0], set in initModel; null until then.
     */
    private VR180DualSingleFisheyeSphere mSphere;

    public VR180DualSingleSphericalStitchModel(String modelId) {
        this(modelId, false);
    }

    public VR180DualSingleSphericalStitchModel(String modelId, boolean wpBrightnessOptimize) {
        this(modelId, wpBrightnessOptimize, DEFAULT_SEGMENTS_W, DEFAULT_SEGMENTS_H);
    }

    public VR180DualSingleSphericalStitchModel(String modelId, boolean wpBrightnessOptimize, int segmentsW, int segmentsH) {
        super(modelId);
        mSegmentsW = segmentsW;
        mSegmentsH = segmentsH;
        mWpBrightnessOptimize = wpBrightnessOptimize;
    }

    /**
     * Read on every draw, so a change shows on the next frame; the index must exist in the
     * source's lens list or the FOV lookup in applyParams will fail.
     */
    public void setEnableLenIndex(int index) {
        mEnableLenIndex = index;
    }

    /**
     * Converts the orientation of layer 0 to Euler radians and returns them in degrees, reordered
     * as elements 2, 0, 1 of the converter's result.
     */
    public double[] getRotateDegree() {
        double[] doubles = QuaternionUtils.quaternion2euler(getLayerAt(0).getOrientation());
        return new double[]{Math.toDegrees(doubles[2]), Math.toDegrees(doubles[0]), Math.toDegrees(doubles[1])};
    }

    /**
     * Same conversion and reordering, applied to this model's own orientation instead of layer 0.
     */
    public double[] getRenderModelRotateDegree() {
        double[] doubles = QuaternionUtils.quaternion2euler(getOrientation());
        return new double[]{Math.toDegrees(doubles[2]), Math.toDegrees(doubles[0]), Math.toDegrees(doubles[1])};
    }

    @Override
    public void initModel(BasePanoRenderer renderer, ISource cameraProxy) {
        Log.i(TAG, "initModel");
        FishEyeMode lensInfo = cameraProxy.getTextureVO();
        mHolder = new VR180DualSingleFisheyeSphere[1];
        // Only image sources get the seamless worker; any failure is logged and swallowed, so the
        // sphere is still built.
        if (cameraProxy.getType() == SOURCE_TYPE.IMAGE) {
            try {
                int width = cameraProxy.getWidth();
                int height = cameraProxy.getHeight();
                String offset = cameraProxy.getOffset();
                renderer.getSeamlessWorker().init(width, height, offset);
                renderer.getSeamlessWorker().setImageSource((ImageSource) cameraProxy);
            } catch (Throwable e) {
                Log.e(TAG, String.valueOf(e.getMessage()));
            }
        }
        mHolder[0] = new VR180DualSingleFisheyeSphere(DEFAULT_RADIUS, mSegmentsW, mSegmentsH, cameraProxy.getOffset(), mWpBrightnessOptimize, lensInfo,
                mPreMatrix, mPostMatrix, renderer.getSeamlessWorker());
        // Mirrors the sphere on X and turns it 90 degrees about Y; initMaterial's rotMat starts
        // with a -90 degree Y turn.
        mHolder[0].setScaleX(-1);
        mHolder[0].setTransparent(true);
        mHolder[0].rotate(Vector3.Axis.Y, 90);
        addChildByName("sphere", mHolder[0]);
        mSphere = (VR180DualSingleFisheyeSphere) mHolder[0];
        mSphere.setDoubleSided(mDoubleSided);
        mSphere.setBackSided(mBackSided);

        if (mWpBrightnessOptimize) {
            // Both color adjust maps are packed into one alpha texture, stacked vertically
            SeamlessBlender.BlenderMap[] blenderMaps = new SeamlessBlender.BlenderMap[]{new SeamlessBlender.BlenderMap(), new SeamlessBlender.BlenderMap()};
            // The generated maps' size is read back from blenderMaps[0] below rather than assumed.
            SeamlessBlender.getLeftRightColorAdjust(400, 200, cameraProxy.getOffset(), blenderMaps);
            byte[] byteResult = new byte[blenderMaps[0].data.length + blenderMaps[1].data.length];
            for (int i = 0; i < blenderMaps[0].data.length; i++) {
                float v = blenderMaps[0].data[i];
                // Maps each factor to 255*(v-1), clamped to 0..255: v=1.2 gives 51, v<=1 gives 0,
                // v>=2 gives 255. Values above 127 wrap to negative Java bytes but keep the same
                // unsigned bit pattern.
                byteResult[i] = (byte) Math.min(255, Math.max(0, 255 * (v - 1)));
            }
            for (int i = 0; i < blenderMaps[1].data.length; i++) {
                float v = blenderMaps[1].data[i];
                // Offsetting by the first map's length places the second map directly after it,
                // i.e. below it in the texture.
                byteResult[i + blenderMaps[0].data.length] = (byte) Math.min(255, Math.max(0, 255 * (v - 1)));
            }
            ByteBuffer buffer = ByteBuffer.wrap(byteResult);
            // Width and height come from the first map only, so the second map must be the same
            // size for the byte count to match width*height*2.
            mAlphaTexture = new ByteBufferTexture(renderer.getId(), "uAlphaTexture", blenderMaps[0].width, blenderMaps[0].height * 2, buffer);
        }
    }

    public Object3D getSphere() {
        return mSphere;
    }

    @Override
    public void initMaterial(String modelId, ISource cameraProxy) {
        mImageMaterials = new Material[1];
        mVideoMaterials = new Material[1];
        final FishEyeMode lensInfo = cameraProxy.getTextureVO();
        // Lens 1's angles feed rotMat, applied after a -90 degree Y turn, in the order pitch about
        // Y, yaw about Z, roll about X.
        Matrix4 rotMat = new Matrix4();
        rotMat.rotate(Vector3.Y, -90);
        rotMat.rotate(Vector3.Y, -lensInfo.getLens(1).getPitchAngle());
        rotMat.rotate(Vector3.Z, -lensInfo.getLens(1).getYawAngle());
        rotMat.rotate(Vector3.X, -lensInfo.getLens(1).getRollAngle());
        VR180DualUVWithAlphaVertexShader vs = new VR180DualUVWithAlphaVertexShader(mWpBrightnessOptimize);
        vs.setNeedsBuild(true);
        mSphere.setVShader(vs);
        String imageFragShader = RawShaderLoader.fetch(R.raw.vr180_dual_single_uv_alpha_blend_fragment_shader);
        // applyParams runs on each draw, so matrix, texture and lens index changes reach the
        // shader without rebuilding the material.
        FragmentShader frag = new CustomedFragmentShader(imageFragShader) {
            @Override
            public void applyParams() {
                super.applyParams();
                // Blend width always comes from lens 1, while the FOV below follows
                // mEnableLenIndex.
                setUniform1f("uBlendAngle", lensInfo.getLens(1).getBlendWidth());
                setUniformMatrix4fv("uPreRotation", mPreMatrix.getFloatValues());
                setUniformMatrix4fv("uPostRotation", mPostMatrix.getFloatValues());
                setUniformMatrix4fv("uRotMat", rotMat.getFloatValues());
                setUniform1i("uAlphaRecalculate", mSphere.needAlphaRecalculate() ? 1 : 0);
                setUniform1i("uIsPlanarModel", 0);
                setUniform1f("uWidth", 0);
                setUniform1f("uHeight", 0);
                // Tells the shader whether a second texture is bound; the flag is re-evaluated
                // every draw.
                setUniform1i("uDualTexture", mSecondaryTexture != null ? 1 : 0);
                setUniform1f("uOptimizeAlphaForWp", mWpBrightnessOptimize ? 1 : 0);
                setUniform1i("uLenIndex", mEnableLenIndex);
                setUniform1f("uLenFov", lensInfo.getLens(mEnableLenIndex).getFieldOfView());
                if (mCurTexture != null) {
                    // Only sent once a current texture exists, so early draws keep whatever matrix
                    // the shader already holds.
                    setUniformMatrix4fv("uTextureMatrix", TextureMatrices.get(mCurTexture).getFloatValues());
                }
            }
        };
        // The video shader is the image shader source with the OES directive added, so it receives
        // the identical set of uniforms.
        String videoFragShader = RawShaderUtil.addOESDirective(imageFragShader);
        FragmentShader videoFrag = new CustomedFragmentShader(videoFragShader) {
            @Override
            public void applyParams() {
                super.applyParams();
                setUniform1f("uBlendAngle", lensInfo.getLens(1).getBlendWidth());
                setUniformMatrix4fv("uPreRotation", mPreMatrix.getFloatValues());
                setUniformMatrix4fv("uPostRotation", mPostMatrix.getFloatValues());
                setUniformMatrix4fv("uRotMat", rotMat.getFloatValues());
                setUniform1i("uAlphaRecalculate", mSphere.needAlphaRecalculate() ? 1 : 0);
                setUniform1i("uIsPlanarModel", 0);
                setUniform1f("uWidth", 0);
                setUniform1f("uHeight", 0);
                setUniform1i("uDualTexture", mSecondaryTexture != null ? 1 : 0);
                setUniform1f("uOptimizeAlphaForWp", mWpBrightnessOptimize ? 1 : 0);
                setUniform1i("uLenIndex", mEnableLenIndex);
                setUniform1f("uLenFov", lensInfo.getLens(mEnableLenIndex).getFieldOfView());
                if (mCurTexture != null) {
                    setUniformMatrix4fv("uTextureMatrix", TextureMatrices.get(mCurTexture).getFloatValues());
                }
            }
        };
        // The fragment shaders use the loaded source text as is; only the vertex shader above is
        // marked to be built.
        frag.setNeedsBuild(false);
        videoFrag.setNeedsBuild(false);
        Material imageMaterial = new Material(vs, frag);
        Material videoMaterial = new Material(vs, videoFrag);
        // Zero color influence keeps the material's base color from tinting the sampled texture.
        imageMaterial.setColorInfluence(0.0f);
        videoMaterial.setColorInfluence(0.0f);
        mImageMaterials[0] = imageMaterial;
        mVideoMaterials[0] = videoMaterial;
    }

    @Override
    public void updateTextureCatchException(ATexture primaryTexture, ATexture secondaryTexture) throws ATexture.TextureException {
        super.updateTextureCatchException(primaryTexture, secondaryTexture);
        // Runs after the base update has bound the primary and secondary textures, adding the
        // alpha texture to every sphere material.
        if (mWpBrightnessOptimize && mAlphaTexture != null) {
            for (int i = 0; i < mHolder.length; i++) {
                mHolder[i].getMaterial().addTexture(mAlphaTexture);
            }
        }
    }

    @Override
    public void setPreMatrix(Matrix4 matrix) {
        super.setPreMatrix(matrix);
        // Setters may be called before initModel; the matrix is then only stored by the base
        // class.
        if (mSphere != null) {
            mSphere.setPreMatrix(matrix);
            // Marking UVs dirty makes the sphere recompute its UVs with the new matrix.
            mSphere.setUVsDirty(true);
        }
    }

    @Override
    public void setPostMatrix(Matrix4 matrix) {
        super.setPostMatrix(matrix);
        if (mSphere != null) {
            mSphere.setPostMatrix(matrix);
            mSphere.setUVsDirty(true);
        }
    }

    @Override
    public boolean typeEquals(RenderModel o) {
        // Two models match only when they have exactly the same class and the same brightness
        // flag; segment counts and lens index are ignored.
        return o instanceof VR180DualSingleSphericalStitchModel && this.getClass().equals(o.getClass()) && this.mWpBrightnessOptimize == ((VR180DualSingleSphericalStitchModel) o).mWpBrightnessOptimize;
    }

    @Override
    public void updateModel(BasePanoRenderer renderer, ISource cameraProxy) {
        super.updateModel(renderer, cameraProxy);
        // With a null source only the base update runs and the sphere keeps its current lens data.
        if (cameraProxy != null) {
            if (cameraProxy.getType() == SOURCE_TYPE.IMAGE) {
                try {
                    int width = cameraProxy.getWidth();
                    int height = cameraProxy.getHeight();
                    String offset = cameraProxy.getOffset();
                    // Reinitializes rather than initializes the worker, which initModel already
                    // set up for image sources.
                    renderer.getSeamlessWorker().reinit(width, height, offset);
                    renderer.getSeamlessWorker().setImageSource((ImageSource) cameraProxy);
                } catch (Throwable e) {
                    Log.e(TAG, String.valueOf(e.getMessage()));
                }
            }
            // New lens data changes UV mapping, so the UVs are flagged for recomputation right
            // after.
            mSphere.updateLens(cameraProxy.getTextureVO());
            mSphere.setUVsDirty(true);
        }
    }

    @Override
    public synchronized Stack<Vector3> screenPointTo3D(double x, double y, int[] viewPort) {
        if (mSphere != null) {
            return mSphere.screenPointTo3D(x, y, viewPort);
        }
        return null;
    }

    @Override
    public synchronized double[] object3DToScreenPoint(Vector3 point, int[] viewPort, Matrix4 mViewMatrix) {
        if (mSphere != null) {
            return mSphere.object3DToScreenPoint(point, viewPort, mViewMatrix);
        }
        return null;
    }

    @Override
    public synchronized Vector3 uvTo3DPosition(float u, float v) {
        // Unlike the methods above, this needs mSphere to exist.
        Vector3 position = mSphere.uvTo3DPosition(u, v);
        // Clones keep the stored matrices from being inverted in place; the post rotation is
        // undone before the pre rotation, reversing their order.
        mPostMatrix.clone().inverse().rotateVector(position);
        mPreMatrix.clone().inverse().rotateVector(position);
        // Swaps y and z in the returned vector.
        return new Vector3(position.x, position.z, position.y);
    }
}
