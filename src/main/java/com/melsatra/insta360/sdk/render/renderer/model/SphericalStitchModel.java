/*
 * Builds one dual-fisheye sphere that stitches two lens images into a panorama, with the seam
 * blended in a fragment shader. initModel creates the sphere and, when brightness optimization is
 * on, an alpha texture of per-side color adjustment. initMaterial must run after initModel,
 * because it calls into mSphere; it builds an image material and an OES video material that share
 * one vertex shader. The pre and post rotation matrices are shared with the sphere and the shader
 * uniforms, and changing either marks the sphere's UVs dirty. For image sources, the renderer's
 * seamless worker is set up in initModel and set up again in updateModel, using the source size
 * and offset.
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
import com.melsatra.insta360.sdk.render.ext3d.geometry.DualFisheyeSphere;
import com.melsatra.insta360.sdk.render.ext3d.shaders.DualUVWithAlphaVertexShader;
import com.melsatra.insta360.sdk.render.renderer.BasePanoRenderer;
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

public class SphericalStitchModel extends SphericalRenderModel {

    private static final String TAG = "SphericalStitchModel";

    private int mSegmentsW;
    private int mSegmentsH;
    /**
     * When true, the vertex shader is built with alpha support, an alpha texture is made and
     * attached, and typeEquals treats models with different values as different types.
     */
    private boolean mWpBrightnessOptimize;

    private DualFisheyeSphere mSphere;
    /**
     * Stays null unless brightness optimization is on; it holds both blender maps stacked
     * vertically.
     */
    private ATexture mAlphaTexture;

    /**
     * Read on every shader parameter pass, so toggling these takes effect on the next draw without
     * rebuilding materials.
     */
    protected boolean mDisableLeftEye = false;
    protected boolean mDisableRightEye = false;

    public SphericalStitchModel(String renderModelName) {
        this(renderModelName, false);
    }

    public SphericalStitchModel(String renderModelName, boolean wpBrightnessOptimize) {
        this(renderModelName, wpBrightnessOptimize, DEFAULT_SEGMENTS_W, DEFAULT_SEGMENTS_H);
    }

    public SphericalStitchModel(String renderModelName, boolean wpBrightnessOptimize, int segmentsW, int segmentsH) {
        super(renderModelName);
        mSegmentsW = segmentsW;
        mSegmentsH = segmentsH;
        mWpBrightnessOptimize = wpBrightnessOptimize;
    }

    @Override
    public void initModel(BasePanoRenderer renderer, ISource source) {
        Log.i(TAG, "initModel");
        FishEyeMode textureVO = source.getTextureVO();
        // The holder has exactly one slot, so the loop over mHolder in updateTextureCatchException
        // only reaches this sphere.
        mHolder = new DualFisheyeSphere[1];
        if (source.getType() == SOURCE_TYPE.IMAGE) {
            // Failures here are logged and swallowed, so the sphere is still built with the same
            // worker passed in.
            try {
                int width = source.getWidth();
                int height = source.getHeight();
                String offset = source.getOffset();
                renderer.getSeamlessWorker().init(width, height, offset);
                renderer.getSeamlessWorker().setImageSource((ImageSource) source);
            } catch (Throwable e) {
                Log.e(TAG, String.valueOf(e.getMessage()));
            }
        }
        mSphere = new DualFisheyeSphere(DEFAULT_RADIUS, mSegmentsW, mSegmentsH, source.getOffset(), mWpBrightnessOptimize, textureVO, mPreMatrix, mPostMatrix, renderer.getSeamlessWorker());
        // The negative X scale mirrors the geometry, and the 90 degree Y turn sets where the
        // lenses sit; changing either moves the stitched image.
        mSphere.setScaleX(-1);
        mSphere.setTransparent(true);
        mSphere.rotate(Vector3.Axis.Y, 90);
        mHolder[0] = mSphere;
        addChildByName("sphere", mHolder[0]);

        // Applied after construction, so the sphere takes whatever sidedness the model holds when
        // initModel runs.
        mSphere.setDoubleSided(mDoubleSided);
        mSphere.setBackSided(mBackSided);

        if (mWpBrightnessOptimize) {
            SeamlessBlender.BlenderMap[] blenderMaps = new SeamlessBlender.BlenderMap[]{new SeamlessBlender.BlenderMap(), new SeamlessBlender.BlenderMap()};
            // Fills both maps for a fixed 400 by 200 request using the source offset.
            SeamlessBlender.getLeftRightColorAdjust(400, 200, source.getOffset(), blenderMaps);

            // Left map bytes come first and right map bytes follow, which is why the texture
            // height below is twice one map's height; this assumes both maps share width and
            // height.
            byte[] b = new byte[blenderMaps[0].data.length + blenderMaps[1].data.length];

            // Map the color adjustment factors to alpha bytes clamped to [0, 255]
            for (int j = 0; j < blenderMaps[0].data.length; j++) {
                // A factor of 1.0 or less gives 0, 1.5 gives 127.5, which casts to 127, and 2.0 or
                // more clamps to 255, stored as byte -1, which reads as 0xFF unsigned.
                float tmpValue = 255 * (blenderMaps[0].data[j] - 1);
                b[j] = (byte) Math.min(255.0f, Math.max(0.0f, tmpValue));
            }

            for (int j = 0; j < blenderMaps[1].data.length; j++) {
                float tmpValue = 255 * (blenderMaps[1].data[j] - 1);
                b[blenderMaps[0].data.length + j] = (byte) Math.min(255.0f, Math.max(0.0f, tmpValue));
            }

            ByteBuffer buffer = ByteBuffer.wrap(b);

            // Width is one map's width and height is doubled to hold both maps.
            mAlphaTexture = new ByteBufferTexture(renderer.getId(), "uAlphaTexture", blenderMaps[0].width, blenderMaps[0].height * 2, buffer);
        }
    }

    /**
     * Returns null before initModel has run.
     */
    public Object3D getSphere() {
        return mSphere;
    }

    @Override
    public void initMaterial(String vertexShader, ISource source) {
        mImageMaterials = new Material[1];
        mVideoMaterials = new Material[1];

        final FishEyeMode textureVO = source.getTextureVO();

        // Lens 1 angles are read only once, so rotMat does not follow later lens updates; the
        // blend width, by contrast, is read again from the same textureVO on each draw.
        final Matrix4 rotMat = new Matrix4();
        rotMat.rotate(Vector3.Y, -90);
        rotMat.rotate(Vector3.Y, -textureVO.getLens(1).getPitchAngle());
        rotMat.rotate(Vector3.Z, -textureVO.getLens(1).getYawAngle());
        rotMat.rotate(Vector3.X, -textureVO.getLens(1).getRollAngle());

        DualUVWithAlphaVertexShader vs = new DualUVWithAlphaVertexShader(mWpBrightnessOptimize);
        // Only the vertex shader is marked for building; both fragment shaders come from raw
        // source and are set not to build, lower down.
        vs.setNeedsBuild(true);
        mSphere.setVShader(vs);

        String shader = RawShaderLoader.fetch(R.raw.dual_uv_alpha_blend_fragment_shader);
        // applyParams runs per draw, so each uniform reflects the current field values at that
        // moment.
        FragmentShader fs = new CustomedFragmentShader(shader) {
            @Override
            public void applyParams() {
                super.applyParams();
                setUniform1f("uBlendAngle", textureVO.getLens(1).getBlendWidth());
                setUniformMatrix4fv("uPreRotation", mPreMatrix.getFloatValues());
                setUniformMatrix4fv("uPostRotation", mPostMatrix.getFloatValues());
                setUniformMatrix4fv("uRotMat", rotMat.getFloatValues());
                // The sphere is asked each draw whether alpha must be recalculated.
                setUniform1i("uAlphaRecalculate", mSphere.needAlphaRecalculate() ? 1 : 0);
                setUniform1i("uIsPlanarModel", 0);
                setUniform1f("uWidth", 0.0f);
                setUniform1f("uHeight", 0.0f);

                // Set to 1 only when a secondary texture is present.
                setUniform1i("uDualTexture", mSecondaryTexture != null ? 1 : 0);
                setUniform1f("uOptimizeAlphaForWp", mWpBrightnessOptimize ? 1f : 0f);

                setUniform1f("uDisableLeftEye", mDisableLeftEye ? 1f : 0f);
                setUniform1f("uDisableRightEye", mDisableRightEye ? 1f : 0f);

                // Skipped when there is no current texture, in which case the program keeps
                // whatever texture matrix it last received.
                if (mCurTexture != null) {
                    setUniformMatrix4fv("uTextureMatrix", TextureMatrices.get(mCurTexture).getFloatValues());
                }
            }
        };

        // Same shader source with the OES directive added, for external video textures.
        String videoFragmentShader = RawShaderUtil.addOESDirective(shader);
        // Mirrors the image shader's uniforms exactly, so any uniform change must be made in both
        // blocks.
        FragmentShader videoFS = new CustomedFragmentShader(videoFragmentShader) {
            @Override
            public void applyParams() {
                super.applyParams();
                setUniform1f("uBlendAngle", textureVO.getLens(1).getBlendWidth());
                setUniformMatrix4fv("uPreRotation", mPreMatrix.getFloatValues());
                setUniformMatrix4fv("uPostRotation", mPostMatrix.getFloatValues());
                setUniformMatrix4fv("uRotMat", rotMat.getFloatValues());
                setUniform1i("uAlphaRecalculate", mSphere.needAlphaRecalculate() ? 1 : 0);
                setUniform1i("uIsPlanarModel", 0);
                setUniform1f("uWidth", 0.0f);
                setUniform1f("uHeight", 0.0f);

                setUniform1i("uDualTexture", mSecondaryTexture != null ? 1 : 0);
                setUniform1f("uOptimizeAlphaForWp", mWpBrightnessOptimize ? 1f : 0f);

                setUniform1f("uDisableLeftEye", mDisableLeftEye ? 1f : 0f);
                setUniform1f("uDisableRightEye", mDisableRightEye ? 1f : 0f);

                if (mCurTexture != null) {
                    setUniformMatrix4fv("uTextureMatrix", TextureMatrices.get(mCurTexture).getFloatValues());
                }
            }
        };
        fs.setNeedsBuild(false);
        videoFS.setNeedsBuild(false);
        Material imageMaterial = new Material(vs, fs);
        Material videoMaterial = new Material(vs, videoFS);

        // A color influence of 0 leaves color to the textures alone.
        imageMaterial.setColorInfluence(0);
        videoMaterial.setColorInfluence(0);

        mImageMaterials[0] = imageMaterial;
        mVideoMaterials[0] = videoMaterial;
    }

    @Override
    public void updateTextureCatchException(ATexture texture, ATexture secondaryTexture) throws ATexture.TextureException {
        // The base update runs first, so the alpha texture is added after the main textures; a
        // TextureException from addTexture propagates to the caller.
        super.updateTextureCatchException(texture, secondaryTexture);
        if (mWpBrightnessOptimize && mAlphaTexture != null) {
            for (int i = 0; i < mHolder.length; i++) {
                mHolder[i].getMaterial().addTexture(mAlphaTexture);
            }
        }
    }

    @Override
    public void setPreMatrix(Matrix4 matrix) {
        super.setPreMatrix(matrix);
        if (mSphere != null) {
            mSphere.setPreMatrix(matrix);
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
    public boolean typeEquals(RenderModel renderModel) {
        // Needs the exact same class and the same optimize flag; segment counts are not compared.
        return renderModel instanceof SphericalStitchModel && getClass().equals(renderModel.getClass())
                && mWpBrightnessOptimize == ((SphericalStitchModel) renderModel).mWpBrightnessOptimize;
    }

    @Override
    public void updateModel(BasePanoRenderer renderer, ISource source) {
        super.updateModel(renderer, source);
        if (source != null) {
            if (source.getType() == SOURCE_TYPE.IMAGE) {
                try {
                    int width = source.getWidth();
                    int height = source.getHeight();
                    String offset = source.getOffset();
                    // Uses reinit, not init, on an existing worker; errors are logged, and the
                    // lens update below still runs.
                    renderer.getSeamlessWorker().reinit(width, height, offset);
                    renderer.getSeamlessWorker().setImageSource((ImageSource) source);
                } catch (Throwable e) {
                    Log.e(TAG, String.valueOf(e.getMessage()));
                }
            }

            // Runs for any non-null source type, while only image sources touch the worker; with a
            // null source, only the superclass update happens.
            mSphere.updateLens(source.getTextureVO());
            mSphere.setUVsDirty(true);
        }
    }

    @Override
    public synchronized Stack<Vector3> screenPointTo3D(double x, double y, int[] viewportDimensions) {
        if (mSphere != null) {
            return (mSphere).screenPointTo3D(x, y, viewportDimensions);
        }
        return null;
    }

    @Override
    public synchronized double[] object3DToScreenPoint(Vector3 coord3D,
               int[] viewportDimensions, Matrix4 modelViewProjectionMatrix) {
        if (mSphere != null) {
            return (mSphere).object3DToScreenPoint(coord3D, viewportDimensions, modelViewProjectionMatrix);
        }
        return null;
    }


    @Override
    public synchronized Vector3 uvTo3DPosition(float u, float v) {
        // mSphere is used without a check here, so initModel must have run first.
        Vector3 vector3 = mSphere.uvTo3DPosition(u, v);
        // The inverses are applied post first, then pre, undoing the rotations in reverse order;
        // the clones leave the shared matrices untouched.
        mPostMatrix.clone().inverse().rotateVector(vector3);
        mPreMatrix.clone().inverse().rotateVector(vector3);
        // Swaps y and z in the returned vector.
        return new Vector3(vector3.x, vector3.z, vector3.y);
    }
}
