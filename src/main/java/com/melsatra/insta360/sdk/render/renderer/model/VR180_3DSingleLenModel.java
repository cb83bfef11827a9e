/*
 * Builds and drives a single planar mesh that renders one lens of a VR180 3D source, with an
 * optional brightness-correction alpha texture. initModel must run first: it creates the plane
 * and, for image sources, prepares the renderer's seamless worker. initMaterial then casts that
 * plane, hands it the vertex shader, and builds one image material and one video material that
 * share it. The lens index, the middle flag and the pre/post matrices are shared state, read both
 * by the plane and by the shaders' per-frame uniforms. Matrix and source updates mark the plane's
 * UVs dirty so they are recomputed.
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
import com.melsatra.insta360.sdk.render.ext3d.geometry.VR180_3DSingleLenPlane;
import com.melsatra.insta360.sdk.render.ext3d.shaders.VR180DualUVWithAlphaVertexShader;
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

public class VR180_3DSingleLenModel extends PlanarRenderModel {

    private static final String TAG = "PlanarStitchModel";
    private VR180_3DSingleLenPlane mPlane;
    /**
     * Created only in initModel when brightness optimisation is on; it stays null otherwise and is
     * attached to the materials in updateTextureCatchException.
     */
    private ATexture mAlphaTexture;

    private boolean mWpBrightnessOptimize = false;
    /**
     * Passed to the plane only in initModel, so set it before that call; afterwards it still
     * drives the uLenFov uniform, which reads this lens's field of view on every applyParams.
     */
    private int mEnableLenIndex = 1;
    private boolean mEnableMiddle = true;


    public void setEnableLenIndex(int lenIndex) {
        mEnableLenIndex = lenIndex;
    }

    /**
     * Like the lens index, this reaches the plane only at initModel time but feeds the uMiddle
     * uniform (1 or 0) on every frame.
     */
    public void setEnableMiddle(boolean enableMiddle){
        this.mEnableMiddle = enableMiddle;
    }

    private int mSegmentsW;
    private int mSegmentsH;

    /**
     * Defaults to stereo mode 2, no brightness optimisation and the default mesh segments.
     */
    public VR180_3DSingleLenModel(String tag) {
        this(tag, false, 2);
    }

    public VR180_3DSingleLenModel(String tag, boolean wpBrightnessOptimize, int stereoMode) {
        super(tag, stereoMode);
        mSegmentsW = DEFAULT_SEGMENTS_W;
        mSegmentsH = DEFAULT_SEGMENTS_H;
        mWpBrightnessOptimize = wpBrightnessOptimize;
    }

    public VR180_3DSingleLenModel(String tag, boolean wpBrightnessOptimize) {
        this(tag, wpBrightnessOptimize, 2);
    }

    /**
     * Custom mesh density with the default stereo mode 2.
     */
    public VR180_3DSingleLenModel(String tag, boolean wpBrightnessOptimize, int segmentsW, int segmentsH) {
        this(tag, wpBrightnessOptimize, 2, segmentsW, segmentsH);
    }

    public VR180_3DSingleLenModel(String tag, boolean wpBrightnessOptimize, int stereoMode, int segmentsW, int segmentsH) {
        super(tag, stereoMode);
        mSegmentsW = segmentsW;
        mSegmentsH = segmentsH;
        mWpBrightnessOptimize = wpBrightnessOptimize;
    }

    @Override
    public void initModel(BasePanoRenderer pano, ISource source) {
        Log.i("xym","source:"+source.toString());
        FishEyeMode fishEyeMode = source.getTextureVO();
        mHolder = new VR180_3DSingleLenPlane[1];
        // Only image sources set up the seamless worker; failures are logged and swallowed, so the
        // plane is still built for a source that could not be prepared.
        if (source.getType() == SOURCE_TYPE.IMAGE) {
            try {
                int imageWidth = source.getWidth();
                int imageHeight = source.getHeight();
                String offset = source.getOffset();
                pano.getSeamlessWorker().init(imageWidth, imageHeight, offset);
                pano.getSeamlessWorker().setImageSource((ImageSource) source);
            } catch (Throwable e) {
                Log.e(TAG, String.valueOf(e.getMessage()));
            }
        }
        // The lens index and middle flag are passed by value here, so later setter calls do not
        // reach the plane itself.
        mPlane = new VR180_3DSingleLenPlane(source.getOffset(), mWpBrightnessOptimize, fishEyeMode, mHeight,
                mSegmentsW, mSegmentsH, mPreMatrix, mPostMatrix, pano.getSeamlessWorker(),mEnableLenIndex,mEnableMiddle);
        mPlane.setTransparent(true);
        mHolder[0] = mPlane;
        addChildByTag("plane", mHolder[0]);
        mHolder[0].setBackSided(mBackSided);
        mHolder[0].setDoubleSided(mDoubleSided);
        // Two blender maps become one byte texture, with the first map's rows followed by the
        // second's; that is why the texture is maps[0].width wide and twice maps[0].height tall, a
        // layout that relies on both maps having the same size.
        if (mWpBrightnessOptimize) {
            SeamlessBlender.BlenderMap[] maps = {
                    new SeamlessBlender.BlenderMap(),
                    new SeamlessBlender.BlenderMap()
            };
            SeamlessBlender.getLeftRightColorAdjust(400, 200, source.getOffset(), maps);
            byte[] data = new byte[maps[0].data.length + maps[1].data.length];
            for (int i = 0; i < maps[0].data.length; i++) {
                // Each factor is shifted by 1, scaled to a byte and clamped to 0..255: a factor of
                // 1.5 gives 127.5, stored as 127; 0.8 goes negative and is stored as 0; 2.2 gives
                // 306 and is clamped to 255.
                data[i] = (byte) Math.min(255, Math.max(0, (maps[0].data[i] - 1f) * 255));
            }
            for (int i = 0; i < maps[1].data.length; i++) {
                float v = Math.min(255, Math.max(0, (maps[1].data[i] - 1f) * 255));
                data[maps[0].data.length + i] = (byte) v;
            }
            ByteBuffer buffer = ByteBuffer.wrap(data);
            mAlphaTexture = new ByteBufferTexture(pano.getId(),
                    "uAlphaTexture",
                    maps[0].width,
                    maps[0].height * 2,
                    buffer);
        }
    }

    /**
     * Two models match only when they are exactly the same class with equal width, height and
     * brightness-optimisation flag; segments, lens index and middle flag are not compared.
     */
    @Override
    public boolean typeEquals(RenderModel model) {
        if (model instanceof VR180_3DSingleLenModel && getClass().equals(model.getClass())) {
            VR180_3DSingleLenModel l = (VR180_3DSingleLenModel) model;
            if (l.getWidth() == mWidth && l.getHeight() == mHeight && mWpBrightnessOptimize == l.mWpBrightnessOptimize) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void initMaterial(final String qualifier, final ISource source) {
        mImageMaterials = new Material[1];
        mVideoMaterials = new Material[1];
        final FishEyeMode version = source.getTextureVO();
        // Built once, after a fixed -90 degree turn about Y, from lens 1's pitch, yaw and roll,
        // and captured by both shaders; these angles are read only here, so uRotMat keeps them
        // until initMaterial runs again.
        final Matrix4 matrix = new Matrix4();
        // rotate for texture to be placed correctly
        matrix.rotate(Vector3.Y, -90.0);
        matrix.rotate(Vector3.Y, -version.getLens(1).getPitchAngle());
        matrix.rotate(Vector3.Z, -version.getLens(1).getYawAngle());
        matrix.rotate(Vector3.X, -version.getLens(1).getRollAngle());
        // Requires initModel to have filled mHolder with the plane; the vertex shader given to the
        // plane is also shared by both materials.
        VR180_3DSingleLenPlane plane = (VR180_3DSingleLenPlane) mHolder[0];
        VertexShader vertexShaderWP = new VR180DualUVWithAlphaVertexShader(mWpBrightnessOptimize);
        plane.setVShader((VR180DualUVWithAlphaVertexShader) vertexShaderWP);

        String FRAGMENT_SHADER = RawShaderLoader.fetch(R.raw.vr180_3d_single_len_fragment_shader);
        // Sets its uniforms on each applyParams, so matrices, size and flags are read fresh every
        // frame; uDualTexture is 1 only when a secondary texture is set, and uTextureMatrix is
        // skipped while there is no current texture.
        FragmentShader fragmentShader = new CustomedFragmentShader(FRAGMENT_SHADER) {
            @Override
            public void applyParams() {
                super.applyParams();
                setUniform1f("uBlendAngle", version.getLens(1).getBlendWidth());
                setUniformMatrix4fv("uPreRotation", mPreMatrix.getFloatValues());
                setUniformMatrix4fv("uPostRotation", mPostMatrix.getFloatValues());
                setUniformMatrix4fv("uRotMat", matrix.getFloatValues());
                setUniform1i("uAlphaRecalculate", mPlane.needAlphaRecalculate() ? 1 : 0);
                setUniform1i("uIsPlanarModel", 1);
                setUniform1f("uWidth", mWidth);
                setUniform1f("uHeight", mHeight);
                setUniform1i("uDualTexture", mSecondaryTexture == null ? 0 : 1);
                setUniform1f("uOptimizeAlphaForWp", mWpBrightnessOptimize ? 1f : 0f);
                setUniform1f("uLenFov", version.getLens(mEnableLenIndex).getFieldOfView());
                setUniform1f("uMiddle", mEnableMiddle ? 1f : 0f);
                if (mCurTexture != null) {
                    setUniformMatrix4fv("uTextureMatrix", TextureMatrices.get(mCurTexture).getFloatValues());
                }
            }
        };
        // Same fragment source with the external OES texture directive added, for video frames;
        // its uniforms match the image shader's exactly.
        String oesFragmentShaderCodeC = RawShaderUtil.addOESDirective(FRAGMENT_SHADER);
        FragmentShader oesFragmentShaderC = new CustomedFragmentShader(oesFragmentShaderCodeC) {
            @Override
            public void applyParams() {
                super.applyParams();
                setUniform1f("uBlendAngle", version.getLens(1).getBlendWidth());
                setUniformMatrix4fv("uPreRotation", mPreMatrix.getFloatValues());
                setUniformMatrix4fv("uPostRotation", mPostMatrix.getFloatValues());
                setUniformMatrix4fv("uRotMat", matrix.getFloatValues());
                setUniform1i("uAlphaRecalculate", mPlane.needAlphaRecalculate() ? 1 : 0);
                setUniform1i("uIsPlanarModel", 1);
                setUniform1f("uWidth", mWidth);
                setUniform1f("uHeight", mHeight);
                setUniform1i("uDualTexture", mSecondaryTexture == null ? 0 : 1);
                setUniform1f("uOptimizeAlphaForWp", mWpBrightnessOptimize ? 1f : 0f);
                setUniform1f("uLenFov", version.getLens(mEnableLenIndex).getFieldOfView());
                setUniform1f("uMiddle", mEnableMiddle ? 1f : 0f);
                if (mCurTexture != null) {
                    setUniformMatrix4fv("uTextureMatrix", TextureMatrices.get(mCurTexture).getFloatValues());
                }
            }
        };
        // The vertex shader is generated by the material system, while both fragment shaders use
        // their loaded source as is.
        vertexShaderWP.setNeedsBuild(true);
        fragmentShader.setNeedsBuild(false);
        oesFragmentShaderC.setNeedsBuild(false);
        Material materialC = new Material(vertexShaderWP, fragmentShader);
        // Colour influence 0 leaves the output entirely to the textures and shaders.
        materialC.setColorInfluence(0);
        mImageMaterials[0] = materialC;
        Material videoMaterialC = new Material(vertexShaderWP, oesFragmentShaderC);
        videoMaterialC.setColorInfluence(0);
        mVideoMaterials[0] = videoMaterialC;
    }

    @Override
    public void updateTextureCatchException(ATexture secondaryTexture, ATexture currentTexture) throws ATexture.TextureException {
        super.updateTextureCatchException(secondaryTexture, currentTexture);
        // The alpha texture is added only after the base class has updated the textures, and only
        // when brightness optimisation produced one.
        if (!mWpBrightnessOptimize) return;
        if (mAlphaTexture != null) {
            for (int i = 0; i < mHolder.length; i++) {
                mHolder[i].getMaterial().addTexture(mAlphaTexture);
            }
        }
    }

    /**
     * Also forwards the matrix to the plane and marks its UVs dirty so they are recomputed; before
     * initModel there is no plane and only the base class is updated.
     */
    @Override
    public void setPreMatrix(Matrix4 preMatrix) {
        super.setPreMatrix(preMatrix);
        if (mPlane != null) {
            mPlane.setPreMatrix(preMatrix);
            mPlane.setUVsDirty(true);
        }
    }

    /**
     * Same forwarding as setPreMatrix, applied to the post-rotation.
     */
    @Override
    public void setPostMatrix(Matrix4 postMatrix) {
        super.setPostMatrix(postMatrix);
        if (mPlane != null) {
            mPlane.setPostMatrix(postMatrix);
            mPlane.setUVsDirty(true);
        }
    }

    @Override
    public void updateModel(BasePanoRenderer pano, ISource source) {
        super.updateModel(pano, source);
        // A null source skips everything after the base update; otherwise the plane must already
        // exist, since its lens data is refreshed from the source.
        if (null != source) {
            if (source.getType() == SOURCE_TYPE.IMAGE) {
                try {
                    int imageWidth = source.getWidth();
                    int imageHeight = source.getHeight();
                    String offset = source.getOffset();
                    // Unlike initModel, this re-initialises the worker with the new size and
                    // offset.
                    pano.getSeamlessWorker().reinit(imageWidth, imageHeight, offset);
                    pano.getSeamlessWorker().setImageSource((ImageSource) source);
                } catch (Throwable e) {
                    Log.e(TAG, String.valueOf(e.getMessage()));
                }
            }
            mPlane.updateLens(source.getTextureVO());
            mPlane.setUVsDirty(true);
        }
    }
}
