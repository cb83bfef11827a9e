/*
 * Builds and maintains a sphere-shaped scene node that stitches two fisheye lens images into a
 * VR180 view. initModel must run before initMaterial, because initMaterial attaches its vertex
 * shader to the VR180DualFisheyeSphere that initModel creates. initModel also prepares the
 * renderer's seamless worker for still images and, when brightness optimization is on, precomputes
 * an alpha texture that updateTextureCatchException later adds to the sphere's material. The pre-
 * and post-rotation matrices are used in three places: the sphere gets them for UV generation, the
 * shader callbacks upload them on each parameter pass, and uvTo3DPosition inverts them to map
 * texture coordinates back to positions.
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
import com.melsatra.insta360.sdk.render.ext3d.geometry.VR180DualFisheyeSphere;
import com.melsatra.insta360.sdk.render.ext3d.shaders.VR180DualUVWithAlphaVertexShader;
import com.melsatra.insta360.sdk.render.renderer.BasePanoRenderer;
import com.melsatra.insta360.sdk.render.util.QuaternionUtils;
import com.melsatra.insta360.sdk.render.util.RawShaderUtil;

import java.nio.ByteBuffer;
import java.util.Stack;

import org.rajawali3d.Object3D;
import org.rajawali3d.materials.Material;
import org.rajawali3d.materials.shaders.FragmentShader;
import org.rajawali3d.materials.shaders.VertexShader;
import org.rajawali3d.materials.textures.ATexture;
import org.rajawali3d.materials.textures.ByteBufferTexture;
import org.rajawali3d.math.Matrix4;
import org.rajawali3d.math.vector.Vector3;
import org.rajawali3d.util.RawShaderLoader;

public class VR180SphericalStitchModel extends SphericalRenderModel {
    private static final String TAG = "VR180SphericalStitchM";
    /**
     * Horizontal and vertical segment counts of the sphere mesh, handed to VR180DualFisheyeSphere
     * in initModel.
     */
    private int mSegmentsW;
    private int mSegmentsH;
    /**
     * When true, initModel builds the per-lens alpha texture and the shaders receive
     * uOptimizeAlphaForWp = 1.0.
     */
    private boolean mWpBrightnessOptimize;
    /**
     * Built only when mWpBrightnessOptimize is true, so it stays null otherwise and
     * updateTextureCatchException skips it.
     */
    private ATexture mAlphaTexture;
    private VR180DualFisheyeSphere mSphere;
    /**
     * Passed unchanged to the sphere's constructor; this class does not read it anywhere else.
     */
    private boolean m3DPic;

    /**
     * Same as the three-argument form with brightness optimization turned off.
     */
    public VR180SphericalStitchModel(String tag, boolean m3DPic) {
        this(tag,false,m3DPic);
    }

    public VR180SphericalStitchModel(String tag, boolean wpBrightnessOptimize, boolean m3DPic) {
        this(tag, wpBrightnessOptimize, DEFAULT_SEGMENTS_W, DEFAULT_SEGMENTS_H,m3DPic);
    }

    /**
     * Only stores settings; no geometry exists until initModel runs.
     */
    public VR180SphericalStitchModel(String tag, boolean wpBrightnessOptimize, int width, int height, boolean m3DPic) {
        super(tag);
        mSegmentsW = width;
        mSegmentsH = height;
        mWpBrightnessOptimize = wpBrightnessOptimize;
        this.m3DPic = m3DPic;
    }

    /**
     * Converts layer 0's orientation quaternion to Euler radians and returns degrees in the order
     * [index 2, index 0, index 1], i.e. {z, x, y}; for example, radian angles {0.5, 0, π/2} come
     * back as {90, ~28.65, 0}.
     */
    public double[] getRotateDegree() {
        double[] eulerAngles = QuaternionUtils.quaternion2euler(getLayerAt(0).getOrientation());
        double z = eulerAngles[2];
        double x = eulerAngles[0];
        double y = eulerAngles[1];
        return new double[] {Math.toDegrees(z), Math.toDegrees(x), Math.toDegrees(y)};
    }

    /**
     * Failures while preparing the seamless worker are logged and do not stop the sphere from
     * being built.
     */
    @Override
    public void initModel(final BasePanoRenderer panoRenderer, ISource source) {
        Log.i(TAG, "initModel");
        final FishEyeMode fishEyeMode = source.getTextureVO();
        mHolder = new VR180DualFisheyeSphere[1];
        // Only image sources set up the seamless worker here; the cast to ImageSource relies on
        // this type check.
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
        // The sphere receives the same mPreMatrix and mPostMatrix objects that the shader
        // callbacks later upload, plus the seamless worker it may query during UV generation.
        VR180DualFisheyeSphere sphere = new VR180DualFisheyeSphere(DEFAULT_RADIUS, mSegmentsW, mSegmentsH, source.getOffset(), mWpBrightnessOptimize,
                fishEyeMode, mPreMatrix, mPostMatrix, panoRenderer.getSeamlessWorker(),m3DPic);
        // Negative X scale mirrors the mesh, and the 90° turn about Y lines it up with the view;
        // transparency lets the alpha from the blend shader take effect.
        sphere.setScaleX(-1);
        sphere.setTransparent(true);
        sphere.rotate(Vector3.Axis.Y, 90);
        mHolder[0] = sphere;
        addChildByName("sphere", mHolder[0]);
        mSphere = sphere;
        sphere.setDoubleSided(mDoubleSided);
        sphere.setBackSided(mBackSided);

        // 白平衡调节
        if (mWpBrightnessOptimize) {
            // Asks SeamlessBlender for left and right lens correction maps at 400×200 from the
            // source offset, then packs both into one byte array, left map first.
            SeamlessBlender.BlenderMap[] blenderMaps = { new SeamlessBlender.BlenderMap() , new SeamlessBlender.BlenderMap()  };
            SeamlessBlender.getLeftRightColorAdjust(400, 200, source.getOffset(), blenderMaps);
            byte[] bytes = new byte[blenderMaps[0].data.length + blenderMaps[1].data.length];
            for (int i = 0; i < blenderMaps[0].data.length; i++) {
                float value = blenderMaps[0].data[i];
                // Maps each float so that 1.0 becomes 0 and 2.0 becomes 255, clamping the result;
                // for example, 1.5 gives 127.5, which the cast truncates to 127, and 0.8 clamps to
                // 0.
                value = Math.min(255.0f, Math.max(0.0f, (value - 1.0f) * 255.0f));
                bytes[i] = (byte) value;
            }
            for (int i = 0; i < blenderMaps[1].data.length; i++) {
                float value = blenderMaps[1].data[i];
                value = Math.min(255.0f, Math.max(0.0f, (value - 1.0f) * 255.0f));
                bytes[i+blenderMaps[0].data.length] = (byte) value;
            }
            ByteBuffer byteBuffer = ByteBuffer.wrap(bytes);
            // The texture's width comes from the left map and its height is doubled, so the two
            // maps sit one after the other in a single buffer of width × 2·height bytes.
            mAlphaTexture = new ByteBufferTexture(panoRenderer.getId(), "uAlphaTexture", blenderMaps[0].width,
                    blenderMaps[0].height * 2, byteBuffer);
        }
    }

    /**
     * Returns null until initModel has run.
     */
    public Object3D getSphere() {
        return mSphere;
    }

    /**
     * Builds one image material and one video material that share a single vertex shader and
     * differ only in their fragment shader source.
     */
    @Override
    public void initMaterial(String tag, ISource source) {
        mImageMaterials = new Material[1];
        mVideoMaterials = new Material[1];
        final FishEyeMode fishEyeMode = source.getTextureVO();
        Matrix4 tempEyeMatrix = new Matrix4();
        // Rotation applied in order: −90° about Y, then minus lens 1's pitch about Y, yaw about Z
        // and roll about X. It is built once here, so later lens changes from updateModel do not
        // change rotMat.
        tempEyeMatrix.rotate(Vector3.Y, -90);
        tempEyeMatrix.rotate(Vector3.Y, -fishEyeMode.getLens(1).getPitchAngle());
        tempEyeMatrix.rotate(Vector3.Z, -fishEyeMode.getLens(1).getYawAngle());
        tempEyeMatrix.rotate(Vector3.X, -fishEyeMode.getLens(1).getRollAngle());
        final Matrix4 rotMat = tempEyeMatrix;
        // Must follow initModel, because mSphere is dereferenced here without a null check.
        VertexShader vertexShader = new VR180DualUVWithAlphaVertexShader(mWpBrightnessOptimize);
        vertexShader.setNeedsBuild(true);
        mSphere.setVShader((VR180DualUVWithAlphaVertexShader) vertexShader);
        final String fragmentShaderStr = RawShaderLoader.fetch(R.raw.vr180_dual_uv_alpha_blend_fragment_shader);
        // applyParams runs each time Rajawali applies the shader's parameters, so the matrices,
        // blend width and texture flags read here are always current values, not snapshots.
        FragmentShader fragmentShader = new CustomedFragmentShader(fragmentShaderStr) {
            @Override
            public void applyParams() {
                super.applyParams();
                setUniform1f("uBlendAngle", fishEyeMode.getLens(1).getBlendWidth());
                setUniformMatrix4fv("uPreRotation", mPreMatrix.getFloatValues());
                setUniformMatrix4fv("uPostRotation", mPostMatrix.getFloatValues());
                setUniformMatrix4fv("uRotMat", rotMat.getFloatValues());
                // Spherical mode: uIsPlanarModel is 0 and the width and height uniforms are fixed
                // at 0.
                setUniform1i("uAlphaRecalculate", mSphere.needAlphaRecalculate() ? 1 : 0);
                setUniform1i("uIsPlanarModel", 0);
                setUniform1f("uWidth", 0f);
                setUniform1f("uHeight", 0f);
                // Set to 1 only when a secondary texture has been supplied.
                setUniform1i("uDualTexture", mSecondaryTexture == null ? 0 : 1);
                setUniform1f("uOptimizeAlphaForWp", mWpBrightnessOptimize ? 1.0f : 0.0f);
                if (mCurTexture != null) {
                    setUniformMatrix4fv("uTextureMatrix", TextureMatrices.get(mCurTexture).getFloatValues());
                }
            }
        };

        // 视频的Shader，注意它与普通图片Shader的区别
        final String fragmentShaderStrForVideo = RawShaderUtil.addOESDirective(fragmentShaderStr);
        // Sets the same uniforms as the image shader; only its source differs, since it gains the
        // directive needed to sample external OES video textures.
        FragmentShader fragmentShaderForVideo = new CustomedFragmentShader(fragmentShaderStrForVideo) {
            @Override
            public void applyParams() {
                super.applyParams();
                setUniform1f("uBlendAngle", fishEyeMode.getLens(1).getBlendWidth());
                setUniformMatrix4fv("uPreRotation", mPreMatrix.getFloatValues());
                setUniformMatrix4fv("uPostRotation", mPostMatrix.getFloatValues());
                setUniformMatrix4fv("uRotMat", rotMat.getFloatValues());
                setUniform1i("uAlphaRecalculate", mSphere.needAlphaRecalculate() ? 1 : 0);
                setUniform1i("uIsPlanarModel", 0);
                setUniform1f("uWidth", 0f);
                setUniform1f("uHeight", 0f);
                setUniform1i("uDualTexture", mSecondaryTexture == null ? 0 : 1);
                setUniform1f("uOptimizeAlphaForWp", mWpBrightnessOptimize ? 1.0f : 0.0f);
                if (mCurTexture != null) {
                    setUniformMatrix4fv("uTextureMatrix", TextureMatrices.get(mCurTexture).getFloatValues());
                }
            }
        };

        // The fragment shaders keep their loaded GLSL as written, while the vertex shader is
        // flagged to be generated.
        fragmentShader.setNeedsBuild(false);
        fragmentShaderForVideo.setNeedsBuild(false);

        Material mMaterial = new Material(vertexShader, fragmentShader);
        Material mMaterialForVideo = new Material(vertexShader, fragmentShaderForVideo);
        // Zero colour influence keeps the material colour out of the output, so only the textures
        // and the blend determine the pixels.
        mMaterial.setColorInfluence(0f);
        mMaterialForVideo.setColorInfluence(0f);
        mImageMaterials[0] = mMaterial;
        mVideoMaterials[0] = mMaterialForVideo;
    }

    /**
     * Runs after the base class has swapped textures, then adds the alpha texture to every
     * holder's material.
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
     * mSphere may still be null if this is called before initModel; marking UVs dirty makes the
     * sphere recompute them with the new matrix.
     */
    @Override
    public void setPreMatrix(Matrix4 rotationMatrix) {
        super.setPreMatrix(rotationMatrix);
        if (mSphere != null) {
            mSphere.setPreMatrix(rotationMatrix);
            mSphere.setUVsDirty(true);
        }
    }

    @Override
    public void setPostMatrix(Matrix4 postMatrix) {
        super.setPostMatrix(postMatrix);
        if (mSphere != null) {
            mSphere.setPostMatrix(postMatrix);
            mSphere.setUVsDirty(true);
        }
    }

    /**
     * Two models match only if they have the same runtime class and the same brightness flag;
     * segment counts and the 3D flag are not compared.
     */
    @Override
    public boolean typeEquals(RenderModel model) {
        Class<? extends VR180SphericalStitchModel> thisClass = this.getClass();
        if (model instanceof VR180SphericalStitchModel && thisClass.equals(model.getClass())) {
            VR180SphericalStitchModel temp = (VR180SphericalStitchModel) model;
            return mWpBrightnessOptimize == temp.mWpBrightnessOptimize;
        }
        return false;
    }

    /**
     * Unlike initModel, this path calls reinit on the seamless worker and then pushes the new lens
     * data into the existing sphere instead of rebuilding it.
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
            // Runs for every non-null source, including video, and assumes initModel has already
            // created mSphere.
            mSphere.updateLens(source.getTextureVO());
            mSphere.setUVsDirty(true);
        }
    }

    /**
     * Delegates to the sphere and returns null before initModel has run.
     */
    public synchronized Stack<Vector3> screenPointTo3D(double x, double y, int[] viewportDims) {
        Stack<Vector3> vertices;
        if (mSphere != null) {
            vertices = mSphere.screenPointTo3D(x, y, viewportDims);
        } else {
            vertices = null;
        }
        return vertices;
    }

    /**
     * Same null behaviour as screenPointTo3D, with the model matrix passed through to the sphere.
     */
    public synchronized double[] object3DToScreenPoint(Vector3 worldVector, int[] viewportDims, Matrix4 modelMatrix) {
        double[] vertice;
        if (mSphere != null) {
            vertice = mSphere.object3DToScreenPoint(worldVector, viewportDims, modelMatrix);
        } else {
            vertice = null;
        }
        return vertice;
    }
    public synchronized Vector3 uvTo3DPosition(float u, float v){
        Vector3 position = mSphere.uvTo3DPosition(u,v);
        // Undoes the post rotation and then the pre rotation, reversing the order in which they
        // are applied; the clones stop inverse() from overwriting the shared matrices.
        mPostMatrix.clone().inverse().rotateVector(position);
        mPreMatrix.clone().inverse().rotateVector(position);
        // Swaps the y and z components of the rotated position to build the returned vector.
        Vector3 result = new Vector3(position.x, position.z, position.y);
        return result;
    }


}
