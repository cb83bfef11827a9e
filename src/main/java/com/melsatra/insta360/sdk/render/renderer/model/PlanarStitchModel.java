/*
 * Draws the two fisheye lenses of a source stitched onto one flat plane. The order of calls
 * matters: initModel must run before initMaterial, because initMaterial reads mHolder[0], and both
 * read and write mPlane. initModel builds a single DualFisheyeStitchPlane under the model's
 * deepest layer and, for image sources, primes the renderer's seamless worker. When brightness
 * optimization is on, initModel also packs two blender maps into an alpha texture, and
 * updateTextureCatchException attaches that texture after the base class swaps materials. The
 * matrix setters and updateModel forward changes to the plane and mark its UVs dirty so it
 * rebuilds them.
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
import com.melsatra.insta360.sdk.render.ext3d.geometry.DualFisheyeStitchPlane;
import com.melsatra.insta360.sdk.render.ext3d.shaders.DualUVWithAlphaVertexShader;
import com.melsatra.insta360.sdk.render.renderer.BasePanoRenderer;
import com.melsatra.insta360.sdk.render.util.RawShaderUtil;

import java.nio.ByteBuffer;

import org.rajawali3d.materials.Material;
import org.rajawali3d.materials.shaders.FragmentShader;
import org.rajawali3d.materials.shaders.VertexShader;
import org.rajawali3d.materials.textures.ATexture;
import org.rajawali3d.materials.textures.ByteBufferTexture;
import org.rajawali3d.math.Matrix4;
import org.rajawali3d.math.vector.Vector3;
import org.rajawali3d.util.RawShaderLoader;

public class PlanarStitchModel extends PlanarRenderModel {

    private static final String TAG = "PlanarStitchModel";
    /**
     * When true, initModel builds mAlphaTexture, both shaders get uOptimizeAlphaForWp = 1, and
     * typeEquals treats models with different values as different types.
     */
    private boolean mWpBrightnessOptimize = false;
    private DualFisheyeStitchPlane mPlane;
    private int mSegmentsW;
    private int mSegmentsH;
    /**
     * Set only in initModel and only when mWpBrightnessOptimize is true, so it stays null
     * otherwise and updateTextureCatchException skips it.
     */
    private ATexture mAlphaTexture;

    public PlanarStitchModel(String id) {
        this(id, false);
    }

    /**
     * Uses two transformation layers instead of the base class's one-argument default of three.
     */
    public PlanarStitchModel(String id, boolean wpBrightnessOptimize) {
        this(id, wpBrightnessOptimize, 2);
    }

    public PlanarStitchModel(String id, boolean wpBrightnessOptimize, int segmentsW, int segmentsH) {
        this(id, wpBrightnessOptimize, 2, segmentsW, segmentsH);
    }

    /**
     * Falls back to the base grid of DEFAULT_SEGMENTS_W by DEFAULT_SEGMENTS_H, 100 by 50.
     */
    public PlanarStitchModel(String id, boolean wpBrightnessOptimize, int layerCount) {
        this(id, wpBrightnessOptimize, layerCount, DEFAULT_SEGMENTS_W, DEFAULT_SEGMENTS_H);
    }

    public PlanarStitchModel(String id, boolean wpBrightnessOptimize, int layerCount, int segmentsW, int segmentsH) {
        super(id, layerCount);
        mSegmentsW = segmentsW;
        mSegmentsH = segmentsH;
        mWpBrightnessOptimize = wpBrightnessOptimize;
    }

    @Override
    public void initModel(BasePanoRenderer renderer, ISource source) {
        Log.i("xym", "source:" + source.toString());
        FishEyeMode vo = source.getTextureVO();
        // There is exactly one holder, so the base class loop over mHolder touches index 0 only,
        // which matches the one-element material arrays built in initMaterial.
        mHolder = new DualFisheyeStitchPlane[1];

        // Only image sources set up the seamless worker. Any failure is logged and swallowed, so
        // the plane below is still created.
        if (source.getType() == SOURCE_TYPE.IMAGE) {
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

        // The plane takes the current pre and post matrices. If a setter ran before this point,
        // the plane starts from the stored value.
        mPlane = new DualFisheyeStitchPlane(source.getOffset(), mWpBrightnessOptimize, vo, mHeight, mSegmentsW, mSegmentsH, mPreMatrix, mPostMatrix, renderer.getSeamlessWorker());
        mPlane.setTransparent(true);
        mHolder[0] = mPlane;
        // Attaches the plane under the deepest layer with the name "plane", so
        // getChildByTag("plane") returns it.
        addChildByTag("plane", mHolder[0]);
        mHolder[0].setBackSided(mBackSided);
        mHolder[0].setDoubleSided(mDoubleSided);

        if (mWpBrightnessOptimize) {
            SeamlessBlender.BlenderMap mapGray0 = new SeamlessBlender.BlenderMap();
            SeamlessBlender.BlenderMap mapGray1 = new SeamlessBlender.BlenderMap();
            int blendWidth = 400, blendWidth2 = 200;
            SeamlessBlender.getLeftRightColorAdjust(blendWidth, blendWidth2, source.getOffset(), new SeamlessBlender.BlenderMap[]{mapGray0, mapGray1});
            // Both adjustment maps are stacked vertically into one alpha texture
            byte[] data = new byte[mapGray0.data.length + mapGray1.data.length];
            for (int i = 0; i < mapGray0.data.length; i++) {
                // Maps a blender value v to (v - 1) * 255, clamped to 0..255. For example, 1.5
                // gives 127.5, which becomes 127; anything at or below 1.0 gives 0, and 2.0 or
                // more gives 255. Values above 127 keep their bit pattern in the signed byte.
                float alpha = Math.min(255.0f, Math.max(0.0f, (mapGray0.data[i] - 1.0f) * 255.0f));
                data[i] = (byte) (int) alpha;
            }
            // The second map is written right after the first, starting at offset
            // mapGray0.data.length.
            for (int j = 0; j < mapGray1.data.length; j++) {
                float alpha = Math.min(255.0f, Math.max(0.0f, (mapGray1.data[j] - 1.0f) * 255.0f));
                data[mapGray0.data.length + j] = (byte) (int) alpha;
            }
            ByteBuffer byteBuffer = ByteBuffer.wrap(data);
            // Sized as map 0's width by twice its height, so the two maps must share the same
            // dimensions to fill the buffer exactly.
            mAlphaTexture = new ByteBufferTexture(renderer.getId(), "uAlphaTexture", mapGray0.width, mapGray0.height * 2, byteBuffer);
        }
    }

    @Override
    public void initMaterial(String id, ISource source) {
        // One material per holder, indexed in step with mHolder.
        mImageMaterials = new Material[1];
        mVideoMaterials = new Material[1];

        final FishEyeMode fishEyeMode = source.getTextureVO();
        // Built once from lens 1's angles and captured by both shaders; updateModel changes the
        // plane's lens but does not rebuild this matrix.
        final Matrix4 rotMat = new Matrix4();
        // The rotations run in a fixed order: -90 degrees about Y, then negated pitch about Y,
        // negated yaw about Z and negated roll about X.
        rotMat.rotate(Vector3.Y, -90.0);
        rotMat.rotate(Vector3.Y, -fishEyeMode.getLens(1).getPitchAngle());
        rotMat.rotate(Vector3.Z, -fishEyeMode.getLens(1).getYawAngle());
        rotMat.rotate(Vector3.X, -fishEyeMode.getLens(1).getRollAngle());

        // Depends on initModel having filled mHolder[0]; otherwise this throws.
        DualFisheyeStitchPlane plane = (DualFisheyeStitchPlane) mHolder[0];

        VertexShader dualUVWithAlphaVertexShader = new DualUVWithAlphaVertexShader(mWpBrightnessOptimize);
        plane.setVShader((DualUVWithAlphaVertexShader) dualUVWithAlphaVertexShader);

        String rawFrag = RawShaderLoader.fetch(R.raw.dual_uv_alpha_blend_fragment_shader);
        // The video fragment shader uses the same source with the OES directive added, so it can
        // sample external video textures.
        String rawVideoFrag = RawShaderUtil.addOESDirective(rawFrag);

        // applyParams reads the fields live each time it runs, so new matrices, sizes or a
        // secondary texture take effect on the next draw without rebuilding the material.
        FragmentShader fragmentShader = new CustomedFragmentShader(rawFrag) {

            @Override
            public void applyParams() {
                super.applyParams();
                setUniform1f("uBlendAngle", fishEyeMode.getLens(1).getBlendWidth());
                setUniformMatrix4fv("uPreRotation", mPreMatrix.getFloatValues());
                setUniformMatrix4fv("uPostRotation", mPostMatrix.getFloatValues());
                setUniformMatrix4fv("uRotMat", rotMat.getFloatValues());
                // Forwards the plane's current answer each time the parameters are applied.
                setUniform1i("uAlphaRecalculate", mPlane.needAlphaRecalculate() ? 1 : 0);
                setUniform1i("uIsPlanarModel", 1);
                setUniform1f("uWidth", mWidth);
                setUniform1f("uHeight", mHeight);
                // Tells the shader whether the last texture update supplied a secondary texture.
                setUniform1i("uDualTexture", mSecondaryTexture == null ? 0 : 1);
                setUniform1f("uOptimizeAlphaForWp", mWpBrightnessOptimize ? 1.0f : 0.0f);
                // mCurTexture is null until the first texture update, so the texture matrix is
                // skipped before then.
                if (mCurTexture != null) {
                    setUniformMatrix4fv("uTextureMatrix", TextureMatrices.get(mCurTexture).getFloatValues());
                }
            }

        };

        // Sets the same uniforms as the image shader; the two shaders differ only in source.
        FragmentShader videoFragmentShader = new CustomedFragmentShader(rawVideoFrag) {

            @Override
            public void applyParams() {
                super.applyParams();
                setUniform1f("uBlendAngle", fishEyeMode.getLens(1).getBlendWidth());
                setUniformMatrix4fv("uPreRotation", mPreMatrix.getFloatValues());
                setUniformMatrix4fv("uPostRotation", mPostMatrix.getFloatValues());
                setUniformMatrix4fv("uRotMat", rotMat.getFloatValues());
                setUniform1i("uAlphaRecalculate", mPlane.needAlphaRecalculate() ? 1 : 0);
                setUniform1i("uIsPlanarModel", 1);
                setUniform1f("uWidth", mWidth);
                setUniform1f("uHeight", mHeight);
                setUniform1i("uDualTexture", mSecondaryTexture == null ? 0 : 1);
                setUniform1f("uOptimizeAlphaForWp", mWpBrightnessOptimize ? 1.0f : 0.0f);

                if (mCurTexture != null) {
                    setUniformMatrix4fv("uTextureMatrix", TextureMatrices.get(mCurTexture).getFloatValues());
                }
            }

        };

        // Only the shared vertex shader is marked for building; both fragment shaders come from
        // raw GLSL and are marked not to be.
        dualUVWithAlphaVertexShader.setNeedsBuild(true);
        fragmentShader.setNeedsBuild(false);
        videoFragmentShader.setNeedsBuild(false);
        Material material = new Material(dualUVWithAlphaVertexShader, fragmentShader);
        // With color influence 0, only the textures contribute color.
        material.setColorInfluence(0);
        mImageMaterials[0] = material;

        material = new Material(dualUVWithAlphaVertexShader, videoFragmentShader);
        material.setColorInfluence(0);
        mVideoMaterials[0] = material;
    }

    @Override
    public void updateTextureCatchException(ATexture texture, ATexture secondaryTexture) throws ATexture.TextureException {
        super.updateTextureCatchException(texture, secondaryTexture);
        // The base call has just cleared every texture from both materials, so the alpha texture
        // is added again after each texture update.
        if (mWpBrightnessOptimize && mAlphaTexture != null) {
            for (int i = 0; i < mHolder.length; i++) {
                mHolder[i].getMaterial().addTexture(mAlphaTexture);
            }
        }
    }

    @Override
    public boolean typeEquals(RenderModel renderModel) {
        // Requires the exact same class, so a subclass instance never matches.
        if (!(renderModel instanceof PlanarStitchModel) || !(this.getClass().equals(renderModel.getClass()))) {
            return false;
        }
        PlanarStitchModel planarStitchModel = (PlanarStitchModel) renderModel;
        // Only width, height and the brightness flag are compared; segment counts and layer count
        // are ignored.
        return planarStitchModel.getWidth() == mWidth
                && planarStitchModel.getHeight() == mHeight
                && mWpBrightnessOptimize == planarStitchModel.mWpBrightnessOptimize;
    }

    @Override
    public void setPreMatrix(Matrix4 preMatrix) {
        super.setPreMatrix(preMatrix);
        // mPlane is null before initModel. In that case only the base field is stored, and
        // initModel passes it to the plane when it builds it.
        if (mPlane != null) {
            mPlane.setPreMatrix(preMatrix);
            // Marks the UVs dirty so the plane recomputes them with the new matrix.
            mPlane.setUVsDirty(true);
        }
    }

    @Override
    public void setPostMatrix(Matrix4 postMatrix) {
        super.setPostMatrix(postMatrix);
        if (mPlane != null) {
            mPlane.setPostMatrix(postMatrix);
            mPlane.setUVsDirty(true);
        }
    }

    @Override
    public void updateModel(BasePanoRenderer renderer, ISource source) {
        // The base call runs initModel when the model is not built yet, which creates mPlane
        // before it is used below.
        super.updateModel(renderer, source);
        if (source != null) {
            if (source.getType() == SOURCE_TYPE.IMAGE) {
                try {
                    int width = source.getWidth();
                    int height = source.getHeight();
                    String offset = source.getOffset();
                    // Uses reinit rather than init because initModel has already initialized the
                    // worker.
                    renderer.getSeamlessWorker().reinit(width, height, offset);
                    renderer.getSeamlessWorker().setImageSource((ImageSource) source);
                } catch (Throwable e) {
                    Log.e(TAG, String.valueOf(e.getMessage()));
                }
            }
            // Pushes the new lens data to the plane, then marks its UVs dirty so they are rebuilt
            // from it.
            mPlane.updateLens(source.getTextureVO());
            mPlane.setUVsDirty(true);
        }
    }

}
