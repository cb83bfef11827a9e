/*
 * Builds a flat plane that stitches two fisheye lens images in planar mode, following the same
 * sequence as the spherical VR180 model. initModel prepares the seamless worker for still images,
 * creates a VR180_3DDualLenPlane sized from the inherited mHeight, and may build an alpha texture
 * that updateTextureCatchException later attaches. initMaterial must come after initModel, because
 * it casts mHolder[0] to the plane and sets its vertex shader. The fragment shaders run in planar
 * mode and upload the model's width and height, and typeEquals counts those dimensions as part of
 * a model's identity.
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
import com.melsatra.insta360.sdk.render.ext3d.geometry.VR180_3DDualLenPlane;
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

public class VR180_3DDualLenModel extends PlanarRenderModel {
    private static final String TAG = "PlanarStitchModel";
    /**
     * Enables the alpha texture and the uOptimizeAlphaForWp uniform; false unless a constructor
     * passes true.
     */
    private boolean mWpBrightnessOptimize = false;
    private ATexture mAlphaTexture;
    /**
     * Set in initModel; the matrix setters check it for null, but updateModel and the shader
     * callbacks use it directly.
     */
    private VR180_3DDualLenPlane mPlane;
    private int mSegmentsW;
    private int mSegmentsH;
    /**
     * Forwards v to PlanarRenderModel unchanged; the other constructors supply 2 for it and the
     * default segment counts where omitted.
     */
    public VR180_3DDualLenModel(String tag,boolean wpBrightnessOptimize,int v,int segmentsW,int segmentsH) {
        super(tag,v);
        mSegmentsW = segmentsW;
        mSegmentsH = segmentsH;
        mWpBrightnessOptimize = wpBrightnessOptimize;
    }
    public VR180_3DDualLenModel(String tag,boolean wpBrightnessOptimize,int v) {
        this(tag,wpBrightnessOptimize, v,DEFAULT_SEGMENTS_W,DEFAULT_SEGMENTS_H);
    }
    public VR180_3DDualLenModel(String tag,boolean wpBrightnessOptimize) {
        this(tag,wpBrightnessOptimize,2,DEFAULT_SEGMENTS_W,DEFAULT_SEGMENTS_H);
    }
    public VR180_3DDualLenModel(String tag,boolean wpBrightnessOptimize,int segmentsW,int segmentsH) {
        this(tag,wpBrightnessOptimize,2,segmentsW,segmentsH);
    }
    public VR180_3DDualLenModel(String tag) {
        this(tag,false, 2,DEFAULT_SEGMENTS_W,DEFAULT_SEGMENTS_H);
    }

    /**
     * Image sources initialize the seamless worker; any Throwable from that step is logged and
     * construction of the plane continues.
     */
    @Override
    public void initModel(final BasePanoRenderer panoRenderer, ISource source) {
        Log.i("jdoe", "source:"+source.toString());
        final FishEyeMode fishEyeMode = source.getTextureVO();
        mHolder = new VR180_3DDualLenPlane[1];
        if (source.getType() == SOURCE_TYPE.IMAGE) {
            try {
                int textureWidth = source.getWidth();
                int textureHeight = source.getHeight();
                String offset = source.getOffset();
                panoRenderer.getSeamlessWorker().init(textureWidth, textureHeight, offset);
                panoRenderer.getSeamlessWorker().setImageSource((ImageSource) source);
            } catch (Throwable e) {
                Log.e(TAG, String.valueOf(e.getMessage()));
            }
        }

        // Passes the inherited mHeight together with the shared pre/post matrices and the seamless
        // worker, so the plane generates UVs from the same rotation state the shaders upload.
        mPlane = new VR180_3DDualLenPlane(source.getOffset(), mWpBrightnessOptimize, fishEyeMode,
                mHeight, mSegmentsW, mSegmentsH, mPreMatrix, mPostMatrix, panoRenderer.getSeamlessWorker());
        mPlane.setTransparent(true);
        mHolder[0] = mPlane;
        // Registered under the tag "plane"; the side flags are copied from the model's settings.
        addChildByTag("plane", mHolder[0]);
        mHolder[0].setBackSided(mBackSided);
        mHolder[0].setDoubleSided(mDoubleSided);

        // 白平衡调节
        if (mWpBrightnessOptimize) {
            // Builds left and right correction maps at 400×200 and writes them into one byte
            // array, with the right map's bytes following the left map's.
            SeamlessBlender.BlenderMap[] blenderMaps = { new SeamlessBlender.BlenderMap() , new SeamlessBlender.BlenderMap()  };
            SeamlessBlender.getLeftRightColorAdjust(400, 200, source.getOffset(), blenderMaps);
            byte[] bytes = new byte[blenderMaps[0].data.length + blenderMaps[1].data.length];
            for (int i = 0; i < blenderMaps[0].data.length; i++) {
                float value = blenderMaps[0].data[i];
                // Each value v becomes clamp((v − 1) × 255, 0, 255); for example, 1.2 gives 51 and
                // 2.0 gives 255, stored as byte 0xFF.
                value = Math.min(255.0f, Math.max(0.0f, (value - 1.0f) * 255.0f));
                bytes[i] = (byte) value;
            }
            for (int i = 0; i < blenderMaps[1].data.length; i++) {
                float value = blenderMaps[1].data[i];
                value = Math.min(255.0f, Math.max(0.0f, (value - 1.0f) * 255.0f));
                bytes[i+blenderMaps[0].data.length] = (byte) value;
            }
            ByteBuffer byteBuffer = ByteBuffer.wrap(bytes);
            // The upload height is twice the left map's height, so the buffer is read as the two
            // maps placed one after the other.
            mAlphaTexture = new ByteBufferTexture(panoRenderer.getId(), "uAlphaTexture", blenderMaps[0].width,
                    blenderMaps[0].height * 2, byteBuffer);
        }
    }

    /**
     * Produces one image material and one video material sharing a vertex shader; the loaded
     * fragment source is the planar dual-lens shader.
     */
    @Override
    public void initMaterial(String tag, ISource source) {
        mImageMaterials = new Material[1];
        mVideoMaterials = new Material[1];

        final FishEyeMode fishEyeMode = source.getTextureVO();
        Matrix4 tempEyeMatrix = new Matrix4();
        // Lens 1's pitch, yaw and roll are negated and applied after a −90° turn about Y; rotMat
        // is captured once, so later lens updates do not change it.
        tempEyeMatrix.rotate(Vector3.Y, -90);
        tempEyeMatrix.rotate(Vector3.Y, -fishEyeMode.getLens(1).getPitchAngle());
        tempEyeMatrix.rotate(Vector3.Z, -fishEyeMode.getLens(1).getYawAngle());
        tempEyeMatrix.rotate(Vector3.X, -fishEyeMode.getLens(1).getRollAngle());
        final Matrix4 rotMat = tempEyeMatrix;

        // A ClassCastException or NullPointerException results here if initModel has not set up
        // mHolder.
        VR180_3DDualLenPlane plane = (VR180_3DDualLenPlane) mHolder[0];
        VertexShader vertexShader = new VR180DualUVWithAlphaVertexShader(mWpBrightnessOptimize);
        plane.setVShader((VR180DualUVWithAlphaVertexShader) vertexShader);
        final String fragmentShaderStr = RawShaderLoader.fetch(R.raw.vr180_3d_dual_len_fragment_shader);
        // applyParams runs each time the shader's parameters are applied, so mWidth, mHeight and
        // both rotation matrices are read fresh on every pass.
        FragmentShader fragmentShader = new CustomedFragmentShader(fragmentShaderStr) {
            @Override
            public void applyParams() {
                super.applyParams();
                setUniform1f("uBlendAngle", fishEyeMode.getLens(1).getBlendWidth());
                setUniformMatrix4fv("uPreRotation", mPreMatrix.getFloatValues());
                setUniformMatrix4fv("uPostRotation", mPostMatrix.getFloatValues());
                setUniformMatrix4fv("uRotMat", rotMat.getFloatValues());
                setUniform1i("uAlphaRecalculate", mPlane.needAlphaRecalculate() ? 1 : 0);
                // Planar mode: uIsPlanarModel is 1, and the width and height uniforms carry the
                // model's own size instead of the zeros the spherical model sends.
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

        // 视频的Shader，注意它与普通图片Shader的区别
        final String fragmentShaderStrForVideo = RawShaderUtil.addOESDirective(fragmentShaderStr);
        // The video variant sets the same uniforms, but its source has the OES directive added so
        // it can sample external video textures.
        FragmentShader fragmentShaderForVideo = new CustomedFragmentShader(fragmentShaderStrForVideo) {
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

        // Only the vertex shader is generated; both fragment shaders use their loaded source as
        // written.
        vertexShader.setNeedsBuild(true);
        fragmentShader.setNeedsBuild(false);
        fragmentShaderForVideo.setNeedsBuild(false);

        // Zero colour influence lets the textures and the alpha blend alone decide the output
        // colour.
        Material mMaterial = new Material(vertexShader, fragmentShader);
        mMaterial.setColorInfluence(0f);
        mImageMaterials[0] = mMaterial;

        Material mMaterialForVideo = new Material(vertexShader, fragmentShaderForVideo);
        mMaterialForVideo.setColorInfluence(0f);
        mVideoMaterials[0] = mMaterialForVideo;
    }

    /**
     * After the base swap, every holder's material also receives the alpha texture, but only when
     * brightness optimization produced one.
     */
    @Override
    public void updateTextureCatchException(ATexture texture, ATexture secondaryTexture) throws ATexture.TextureException {
        super.updateTextureCatchException(texture, secondaryTexture);
        if (mWpBrightnessOptimize && mAlphaTexture != null) {
            for (int i = 0; i < mHolder.length; i++) {
                mHolder[i].getMaterial().addTexture(mAlphaTexture);
            }
        }
    }

    /**
     * Matches only the same runtime class with equal width, equal height and the same brightness
     * flag; a size mismatch returns false before the flag is compared.
     */
    @Override
    public boolean typeEquals(RenderModel model) {
        Class<? extends VR180_3DDualLenModel> thisClass = this.getClass();
        if (model instanceof VR180_3DDualLenModel && thisClass.equals(model.getClass())) {
            VR180_3DDualLenModel temp = (VR180_3DDualLenModel) model;
            if (temp.getWidth() == mWidth && temp.getHeight() == mHeight) {
                return mWpBrightnessOptimize == temp.mWpBrightnessOptimize;
            }
        }
        return false;
    }

    /**
     * The null check covers calls made before initModel; marking UVs dirty makes the plane rebuild
     * them from the new matrix.
     */
    @Override
    public void setPreMatrix(Matrix4 rotationMatrix) {
        super.setPreMatrix(rotationMatrix);
        if (mPlane != null) {
            mPlane.setPreMatrix(rotationMatrix);
            mPlane.setUVsDirty(true);
        }
    }

    /**
     * Handles the post matrix the same way as setPreMatrix.
     */
    @Override
    public void setPostMatrix(Matrix4 postMatrix) {
        super.setPostMatrix(postMatrix);
        if (mPlane != null) {
            mPlane.setPostMatrix(postMatrix);
            mPlane.setUVsDirty(true);
        }
    }

    /**
     * Calls reinit rather than init on the seamless worker, then updates the existing plane's lens
     * data in place instead of rebuilding the plane.
     */
    @Override
    public void updateModel(BasePanoRenderer panoRenderer, ISource source) {
        super.updateModel(panoRenderer, source);
        if (source != null) {
            if (source.getType() == SOURCE_TYPE.IMAGE) {
                try {
                    int textureWidth = source.getWidth();
                    int textureHeight = source.getHeight();
                    String offset = source.getOffset();
                    panoRenderer.getSeamlessWorker().reinit(textureWidth, textureHeight, offset);
                    panoRenderer.getSeamlessWorker().setImageSource((ImageSource) source);
                } catch (Throwable e) {
                    Log.e(TAG, String.valueOf(e.getMessage()));
                }
            }
            // Runs for video sources as well and needs mPlane from initModel; marking UVs dirty
            // applies the new lens parameters.
            mPlane.updateLens(source.getTextureVO());
            mPlane.setUVsDirty(true);
        }
    }

}
