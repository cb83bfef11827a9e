/*
 * Renders a VR180 capture as one fisheye-mapped sphere whose alpha blends the lens edge, with an
 * optional brightness correction for the stitch seam. initModel must run before initMaterial,
 * because it builds the sphere that initMaterial attaches the vertex shader to and that the shader
 * callbacks read. updateTextureCatchException adds the correction texture after each texture swap.
 * The pre and post matrices are shared state: the sphere's UVs, the shader uniforms and
 * uvTo3DPosition all read them.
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
import com.melsatra.insta360.sdk.render.ext3d.geometry.VR180SingleFisheyeSphere;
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

public class VR180SingleSphericalStitchModel extends SphericalRenderModel {

    private static final String TAG = "VR180SSphericalStitchM";

    /**
     * Lens whose field of view feeds uLenFov and which is passed to the sphere; the blend width
     * and rotation angles stay tied to lens 1.
     */
    private int mEnableLenIndex = 1;

    private VR180SingleFisheyeSphere mSphere;

    /**
     * Sphere tessellation counts given to the sphere at initModel; changing them later has no
     * effect on a built model.
     */
    private int mSegmentsW;
    private int mSegmentsH;

    //Wp拼接微调整
    private ATexture mAlphaTexture;
    /**
     * When true, initModel builds mAlphaTexture, the shaders switch on uOptimizeAlphaForWp, and
     * typeEquals treats differing flags as different model types.
     */
    private boolean mWpBrightnessOptimize;

    public VR180SingleSphericalStitchModel(String name, boolean wpBrightnessOptimize, int width, int height) {
        super(name);

        mSegmentsW = width;
        mSegmentsH = height;
        mWpBrightnessOptimize = wpBrightnessOptimize;
    }

    public VR180SingleSphericalStitchModel(String name) {
        this(name, false);
    }

    public VR180SingleSphericalStitchModel(String name, boolean wpBrightnessOptimize) {
        this(name, wpBrightnessOptimize, DEFAULT_SEGMENTS_W, DEFAULT_SEGMENTS_H);
    }

    public void setEnableLenIndex(int enableLenIndex) {
        mEnableLenIndex = enableLenIndex;
    }

    /**
     * quaternion2euler returns roll, pitch and yaw at indices 0, 1 and 2; they are reordered to
     * yaw, roll, pitch and converted to degrees. This reads the first child layer's orientation,
     * while getRenderModelRotateDegree reads the model's own.
     */
    public double[] getRotateDegree() {
        double[] result = QuaternionUtils.quaternion2euler(getLayerAt(0).getOrientation());
        double yaw = result[2];
        double roll = result[0];
        double pitch = result[1];
        return new double[]{Math.toDegrees(yaw), Math.toDegrees(roll), Math.toDegrees(pitch)};
    }

    public double[] getRenderModelRotateDegree() {
        double[] result = QuaternionUtils.quaternion2euler(getOrientation());
        double yaw = result[2];
        double roll = result[0];
        double pitch = result[1];
        return new double[]{Math.toDegrees(yaw), Math.toDegrees(roll), Math.toDegrees(pitch)};
    }

    @Override
    public void initModel(BasePanoRenderer renderer, ISource cacheSource) {
        Log.i(TAG, "initModel");
        // The lens data is read before the sphere exists because the sphere's constructor needs it
        // to build its UVs.
        FishEyeMode fishEyeMode = cacheSource.getTextureVO();
        mHolder = new VR180SingleFisheyeSphere[1];

        // Only image sources prime the seamless worker; any failure is logged and swallowed, so
        // the sphere is still built with whatever state the worker holds.
        if (cacheSource.getType() == SOURCE_TYPE.IMAGE) {
            try {
                int width = cacheSource.getWidth();
                int height = cacheSource.getHeight();
                String offsets = cacheSource.getOffset();
                renderer.getSeamlessWorker().init(width, height, offsets);
                renderer.getSeamlessWorker().setImageSource((ImageSource) cacheSource);
            } catch (Throwable throwable) {
                Log.e(TAG, String.valueOf(throwable.getMessage()));
            }
        }

        VR180SingleFisheyeSphere sphere = new VR180SingleFisheyeSphere(DEFAULT_RADIUS, mSegmentsW, mSegmentsH, cacheSource.getOffset(), mWpBrightnessOptimize, fishEyeMode, mPreMatrix, mPostMatrix, renderer.getSeamlessWorker(), mEnableLenIndex);
        // Mirroring X makes the sphere viewable from inside. Transparency lets the shader's alpha
        // take effect, and the 90° Y turn sets the front of the sphere.
        sphere.setScaleX(-1);
        sphere.setTransparent(true);
        sphere.rotate(Vector3.Axis.Y, 90);
        mHolder[0] = sphere;
        addChildByName("sphere", mHolder[0]);
        mSphere = sphere;
        sphere.setDoubleSided(mDoubleSided);
        sphere.setBackSided(mBackSided);

        if (mWpBrightnessOptimize) {
            SeamlessBlender.BlenderMap[] maps = {new SeamlessBlender.BlenderMap(), new SeamlessBlender.BlenderMap()};
            // Fills the two maps, one per side of the seam, from the source offsets at the fixed
            // 400 by 200 size.
            SeamlessBlender.getLeftRightColorAdjust(400, 200, cacheSource.getOffset(), maps);
            byte[] colorAdjust = new byte[maps[0].data.length + maps[1].data.length];
            for (int i = 0; i < maps[0].data.length; i++) {
                // Each gain is mapped to (gain - 1) * 255 and clamped to 0..255. For example, 1.5
                // gives 127.5, stored as 127, while 0.8 goes negative and is clamped to 0. Any
                // gain of 2 or more stores 0xFF.
                float value = (float) (maps[0].data[i] - 1.0f) * 255.0f;
                colorAdjust[i] = (byte) Math.min(255.0f, Math.max(0.0f, value));
            }
            for (int i = 0; i < maps[1].data.length; i++) {
                float value = (float) (maps[1].data[i] - 1.0f) * 255.0f;
                colorAdjust[i + maps[0].data.length] = (byte) Math.min(255.0f, Math.max(0.0f, value));
            }
            ByteBuffer buffer = ByteBuffer.wrap(colorAdjust);

            //两个map上下拼接成一张纹理，高度为单个map的两倍
            mAlphaTexture = new ByteBufferTexture(renderer.getId(), "uAlphaTexture", maps[0].width, maps[0].height * 2, buffer);
        }
    }

    public Object3D getSphere() {
        return mSphere;
    }

    @Override
    public void initMaterial(String TAG, ISource cacheSource) {
        mImageMaterials = new Material[1];
        mVideoMaterials = new Material[1];
        FishEyeMode fishEyeMode = cacheSource.getTextureVO();
        Matrix4 rotMatrix = new Matrix4();
        rotMatrix.rotate(Vector3.Y, -90);
        // The rotations are concatenated in order: a fixed -90° on Y, then the negated lens-1
        // pitch on Y, yaw on Z and roll on X. The result is captured once and sent as uRotMat on
        // every draw.
        rotMatrix.rotate(Vector3.Y, -fishEyeMode.getLens(1).getPitchAngle());
        rotMatrix.rotate(Vector3.Z, -fishEyeMode.getLens(1).getYawAngle());
        rotMatrix.rotate(Vector3.X, -fishEyeMode.getLens(1).getRollAngle());

        //3. VertexShader材质
        VR180DualUVWithAlphaVertexShader vShader = new VR180DualUVWithAlphaVertexShader(mWpBrightnessOptimize);
        // The vertex shader is generated from code and must be built, whereas the fragment shaders
        // below come from raw source strings.
        vShader.setNeedsBuild(true);
        mSphere.setVShader(vShader);

        //4. FragtmentShader材质，图片与视频各用一份着色器字符串
        String imageFragmentShaderString = RawShaderLoader.fetch(R.raw.vr180_single_uv_alpha_blend_fragment_shader);
        // applyParams runs before each draw. Because it reads mPreMatrix, mPostMatrix,
        // mSecondaryTexture and mCurTexture at that point, later setter calls reach the GPU
        // without rebuilding the material.
        FragmentShader imageFShader = new CustomedFragmentShader(imageFragmentShaderString) {
            @Override
            public void applyParams() {
                super.applyParams();

                setUniform1f("uBlendAngle", fishEyeMode.getLens(1).getBlendWidth());
                setUniformMatrix4fv("uPreRotation", mPreMatrix.getFloatValues());
                setUniformMatrix4fv("uPostRotation", mPostMatrix.getFloatValues());
                setUniformMatrix4fv("uRotMat", rotMatrix.getFloatValues());
                // Asked of the sphere on every draw, so the shader follows the sphere's current
                // alpha state rather than a value fixed here.
                setUniform1i("uAlphaRecalculate", mSphere.needAlphaRecalculate() ? 1 : 0);

                setUniform1i("uIsPlanarModel", 0);
                // Planar mode is off for this sphere, so the width and height uniforms are fixed
                // at zero.
                setUniform1f("uWidth", 0);
                setUniform1f("uHeight", 0);
                // Two-texture sampling is on only while a secondary texture is set.
                setUniform1i("uDualTexture", mSecondaryTexture != null ? 1 : 0);

                setUniform1f("uOptimizeAlphaForWp", mWpBrightnessOptimize ? 1.0f : 0.0f);

                setUniform1f("uLenFov", fishEyeMode.getLens(mEnableLenIndex).getFieldOfView());

                if (mCurTexture != null) {
                    // The texture matrix is sent only when a current texture exists; otherwise the
                    // uniform keeps its previous value.
                    setUniformMatrix4fv("uTextureMatrix", TextureMatrices.get(mCurTexture).getFloatValues());
                }
            }
        };

        // The video shader is the image shader source with the OES directive added, so its
        // applyParams duplicates the image version uniform for uniform; edit both together.
        String videoFragmentShaderString = RawShaderUtil.addOESDirective(imageFragmentShaderString);
        FragmentShader videoFShader = new CustomedFragmentShader(videoFragmentShaderString) {
            @Override
            public void applyParams() {
                super.applyParams();

                setUniform1f("uBlendAngle", fishEyeMode.getLens(1).getBlendWidth());
                setUniformMatrix4fv("uPreRotation", mPreMatrix.getFloatValues());
                setUniformMatrix4fv("uPostRotation", mPostMatrix.getFloatValues());
                setUniformMatrix4fv("uRotMat", rotMatrix.getFloatValues());
                setUniform1i("uAlphaRecalculate", mSphere.needAlphaRecalculate() ? 1 : 0);

                setUniform1i("uIsPlanarModel", 0);
                setUniform1f("uWidth", 0);
                setUniform1f("uHeight", 0);
                setUniform1i("uDualTexture", mSecondaryTexture != null ? 1 : 0);

                setUniform1f("uOptimizeAlphaForWp", mWpBrightnessOptimize ? 1.0f : 0.0f);

                setUniform1f("uLenFov", fishEyeMode.getLens(mEnableLenIndex).getFieldOfView());

                if (mCurTexture != null) {
                    setUniformMatrix4fv("uTextureMatrix", TextureMatrices.get(mCurTexture).getFloatValues());
                }
            }
        };

        //5. 组装好的Fragment Shader更新到材质中
        imageFShader.setNeedsBuild(false);
        videoFShader.setNeedsBuild(false);
        Material imageMaterial = new Material(vShader, imageFShader);
        Material videoMaterial = new Material(vShader, videoFShader);
        // A color influence of 0 leaves the output to the sampled textures only.
        imageMaterial.setColorInfluence(0);
        videoMaterial.setColorInfluence(0);
        mImageMaterials[0] = imageMaterial;
        mVideoMaterials[0] = videoMaterial;
    }

    @Override
    public void updateTextureCatchException(ATexture texture, ATexture secondaryTexture) throws ATexture.TextureException {
        // The parent installs the new textures first; the correction texture is then added to each
        // held sphere's material. It is skipped when the flag is off or initModel never built it.
        super.updateTextureCatchException(texture, secondaryTexture);

        //Seamless
        if (mWpBrightnessOptimize) {
            if (mAlphaTexture != null) {
                for (int i = 0; i < mHolder.length; i++) {
                    mHolder[i].getMaterial().addTexture(mAlphaTexture);
                }
            }
        }
    }

    @Override
    public void setPreMatrix(Matrix4 preMatrix) {
        // Besides updating the uniform source, the sphere needs the matrix itself because it bakes
        // it into its UVs, and marking them dirty makes it rebuild them. Before initModel only the
        // parent stores it.
        super.setPreMatrix(preMatrix);
        if (mSphere != null) {
            mSphere.setPreMatrix(preMatrix);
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

    @Override
    public boolean typeEquals(RenderModel renderModel) {
        // Models that differ only in the brightness flag are not interchangeable, since one
        // carries the extra alpha texture and shader path.
        return renderModel instanceof VR180SingleSphericalStitchModel
                && getClass().equals(renderModel.getClass())
                && mWpBrightnessOptimize == ((VR180SingleSphericalStitchModel) renderModel).mWpBrightnessOptimize;
    }
    @Override
    public void updateModel(BasePanoRenderer renderer, ISource cacheSource) {
        super.updateModel(renderer, cacheSource);

        if (cacheSource != null) {
            //重新初始化过渡区域的权重map
            if (cacheSource.getType() == SOURCE_TYPE.IMAGE) {
                try {
                    int width = cacheSource.getWidth();
                    int height = cacheSource.getHeight();
                    String offsets = cacheSource.getOffset();
                    // reinit is used rather than init, as for an already-initialised worker. As in
                    // initModel, errors are only logged.
                    renderer.getSeamlessWorker().reinit(width, height, offsets);
                    renderer.getSeamlessWorker().setImageSource((ImageSource) cacheSource);
                } catch (Throwable throwable) {
                    Log.e(TAG, String.valueOf(throwable.getMessage()));
                }
            }
            // mSphere must already exist here. This means updateModel with a non-null source
            // requires a prior initModel.
            mSphere.updateLens(cacheSource.getTextureVO());
            mSphere.setUVsDirty(true);
        }
    }

    @Override
    public synchronized Stack<Vector3> screenPointTo3D(double x, double y, int[] viewport) {
        if (mSphere != null) {
            return mSphere.screenPointTo3D(x, y, viewport);
        }
        return null;
    }

    @Override
    public synchronized double[] object3DToScreenPoint(Vector3 v, int[] viewport, Matrix4 vpMatrix) {
        if (mSphere != null) {
            return mSphere.object3DToScreenPoint(v, viewport, vpMatrix);
        }
        return null;
    }

    @Override
    public synchronized Vector3 uvTo3DPosition(float u, float v) {
        // There is no null check, so this fails before initModel.
        Vector3 spherePointOut = mSphere.uvTo3DPosition(u, v);
        // The post rotation is undone before the pre rotation, the reverse of their application
        // order. Clones keep the shared matrices unchanged.
        mPostMatrix.clone().inverse().rotateVector(spherePointOut);
        mPreMatrix.clone().inverse().rotateVector(spherePointOut);
        // The y and z components are swapped to give the caller's axis convention.
        return new Vector3(spherePointOut.x, spherePointOut.z, spherePointOut.y);
    }
}
