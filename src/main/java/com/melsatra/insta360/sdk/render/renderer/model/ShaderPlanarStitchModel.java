/*
 * Renders a two-lens fisheye source stitched onto a single flat plane, with an optional colour
 * correction texture for the waterproof brightness mode. initModel stores the lens data and runs
 * calculateUVParams, which builds the lens matrices and, when the mode is on, the correction
 * texture; it then creates the plane. initMaterial builds one image material and one video
 * material whose shaders upload these values on every draw. Each time textures are swapped,
 * updateTextureCatchException attaches the correction texture again. getTexCoord repeats the lens
 * mapping on the CPU to find the UV coordinates of a plane point in the image of one lens.
 */
package com.melsatra.insta360.sdk.render.renderer.model;

import com.melsatra.insta360.sdk.render.util.TextureMatrices;
import com.melsatra.insta360.sdk.render.ext3d.shaders.CustomedVertexShader;
import com.melsatra.insta360.sdk.render.ext3d.shaders.CustomedFragmentShader;
import com.melsatra.algorithm.SeamlessBlender;
import com.melsatra.insta360.arutils.source.ISource;
import com.melsatra.insta360.arutils.vo.FishEyeMode;
import com.melsatra.insta360.arutils.vo.IFishEyeLens;
import com.melsatra.insta360.sdk.R;
import com.melsatra.insta360.sdk.render.renderer.BasePanoRenderer;
import com.melsatra.insta360.sdk.render.util.RawShaderUtil;

import java.nio.ByteBuffer;

import org.rajawali3d.Object3D;
import org.rajawali3d.materials.Material;
import org.rajawali3d.materials.shaders.FragmentShader;
import org.rajawali3d.materials.shaders.VertexShader;
import org.rajawali3d.materials.textures.ATexture;
import org.rajawali3d.materials.textures.ByteBufferTexture;
import org.rajawali3d.math.Matrix4;
import org.rajawali3d.math.vector.Vector2;
import org.rajawali3d.math.vector.Vector3;
import org.rajawali3d.primitives.Plane;
import org.rajawali3d.util.RawShaderLoader;

public class ShaderPlanarStitchModel extends PlanarRenderModel {
    private Matrix4 mLeftOffsetMatrix = null;
    private Matrix4 mRightOffsetMatrix = null;
    /**
     * When true, calculateUVParams builds mAlphaTexture, and both shaders receive
     * uOptimizeAlphaForWp set to 1.
     */
    private boolean mWaterProofBrightnessOptimized = false;

    private Plane mPlane;
    private FishEyeMode mFishEyeMode;
    /**
     * Built only when the brightness option is on; otherwise it stays null and is never attached.
     */
    private ATexture mAlphaTexture;
    private Matrix4 mMapParamsMatrix;
    protected boolean mLeftCircleMirror = false;
    /**
     * The plane's grid resolution, passed straight to the Plane constructor.
     */
    private int mSegmentsW;

    private int mSegmentsH;

    public ShaderPlanarStitchModel(String userDataFormat, boolean waterProofBrightnessOptimize, int ratioVersion, int segmentsW, int segmentsH) {
        super(userDataFormat, ratioVersion);
        mSegmentsW = segmentsW;
        mSegmentsH = segmentsH;
        mWaterProofBrightnessOptimized = waterProofBrightnessOptimize;
    }

    /**
     * The shorter constructors default to ratio version 2 and DEFAULT_SEGMENTS_W by
     * DEFAULT_SEGMENTS_H, and the single-argument one also turns the brightness option off.
     */
    public ShaderPlanarStitchModel(String userDataFormat, boolean waterProofBrightnessOptimize, int ratioVersion) {
        this(userDataFormat, waterProofBrightnessOptimize, ratioVersion, DEFAULT_SEGMENTS_W, DEFAULT_SEGMENTS_H);
    }

    public ShaderPlanarStitchModel(String userDataFormat, boolean waterProofBrightnessOptimize) {
        this(userDataFormat, waterProofBrightnessOptimize, 2, DEFAULT_SEGMENTS_W, DEFAULT_SEGMENTS_H);
    }

    public ShaderPlanarStitchModel(String userDataFormat) {
        this(userDataFormat, false, 2, DEFAULT_SEGMENTS_W, DEFAULT_SEGMENTS_H);
    }

    public ShaderPlanarStitchModel(String userDataFormat, boolean waterProofBrightnessOptimize, int segmentsW, int segmentsH) {
        this(userDataFormat, waterProofBrightnessOptimize, 2, segmentsW, segmentsH);
    }

    @Override
    public void initModel(BasePanoRenderer renderer, ISource source) {
        mFishEyeMode = source.getTextureVO();

        int version = mFishEyeMode.getLens(0).getOffsetVersion();
        if (version == 5) {
            mLeftCircleMirror = true;
        }

        // This only needs mFishEyeMode, which was set above, so it can run before the plane
        // exists.
        calculateUVParams(renderer, source);

        mHolder = new Object3D[1];
        // A single plane at full model size, with the segment counts given to the constructor.
        mPlane = new Plane(mWidth, mHeight, mSegmentsW, mSegmentsH);
        mPlane.setTransparent(true);
        mHolder[0] = mPlane;
        addChildByTag("plane", mHolder[0]);
        mHolder[0].setBackSided(mBackSided);
        mHolder[0].setDoubleSided(mDoubleSided);
    }

    /**
     * Builds the left and right lens rotations and uMapParams in the same way as the looped model.
     * Lens 1 feeds the left matrix and lens 0 the right, and each starts with -90° about Y,
     * followed by the negated pitch, yaw and roll. uMapParams packs lens 0's map parameters, field
     * of view, blend width and origin size, then the centres of lens 1 and lens 0, and finally 0.
     */
    private void calculateUVParams(BasePanoRenderer renderer, ISource source) {
        {
            mLeftOffsetMatrix = new Matrix4();
            IFishEyeLens lens = mFishEyeMode.getLens(1);
            mLeftOffsetMatrix.rotate(Vector3.Y, -90.0);
            mLeftOffsetMatrix.rotate(Vector3.Y, -(lens.getPitchAngle()));
            mLeftOffsetMatrix.rotate(Vector3.Z, -(lens.getYawAngle()));
            mLeftOffsetMatrix.rotate(Vector3.X, -(lens.getRollAngle()));
        }

        {
            mRightOffsetMatrix = new Matrix4();
            IFishEyeLens lens = mFishEyeMode.getLens(0);
            mRightOffsetMatrix.rotate(Vector3.Y, -90.0);
            mRightOffsetMatrix.rotate(Vector3.Y, -(lens.getPitchAngle()));
            mRightOffsetMatrix.rotate(Vector3.Z, -(lens.getYawAngle()));
            mRightOffsetMatrix.rotate(Vector3.X, -(lens.getRollAngle()));
        }

        {
            double[] mapParmas = mFishEyeMode.getLens(0).getMapParams();
            float[] data = new float[]{
                    (float) mapParmas[0],(float) mapParmas[1],(float) mapParmas[2],(float) mapParmas[3],(float) mapParmas[4],
                    mFishEyeMode.getLens(0).getFieldOfView() ,
                    mFishEyeMode.getLens(0).getBlendWidth(),
                    mFishEyeMode.getLens(0).getOriginWidth(), mFishEyeMode.getLens(0).getOriginHeight(),
                    mFishEyeMode.getLens(1).getCenterX(),
                    mFishEyeMode.getLens(1).getCenterY(),
                    mFishEyeMode.getLens(1).getCenterR(),
                    mFishEyeMode.getLens(0).getCenterX(),
                    mFishEyeMode.getLens(0).getCenterY(),
                    mFishEyeMode.getLens(0).getCenterR(),
                    0
            };
            mMapParamsMatrix = new Matrix4(data);
        }

        // SeamlessBlender fills two float maps from the source offset. Each value v is stored as
        // the clamped byte (v - 1) * 255: for example 1.2 gives 51, 0.9 clamps to 0 and 2.5 clamps
        // to 255. Values above 127 keep their unsigned bit pattern in the signed byte.
        if (mWaterProofBrightnessOptimized) {
            SeamlessBlender.BlenderMap[] maps = new SeamlessBlender.BlenderMap[]{new SeamlessBlender.BlenderMap(), new SeamlessBlender.BlenderMap()};
            SeamlessBlender.getLeftRightColorAdjust(401, 201, source.getOffset(), maps);
            // 退化成byte
            byte[] bytes = new byte[maps[0].data.length + maps[1].data.length];
            for (int i = 0; i < maps[0].data.length; ++i) {
                bytes[i] = (byte) Math.min(255.f, Math.max(0.f, (maps[0].data[i] - 1.f) * 255.f));
            }
            for (int i = 0; i < maps[1].data.length; ++i) {
                float colorData = Math.min(255.f, Math.max(0.f, (maps[1].data[i] - 1.f) * 255.f));
                bytes[maps[0].data.length + i] = (byte) colorData;
            }
            ByteBuffer bb = ByteBuffer.wrap(bytes);
            // A new texture is created on every call, including the calls made from updateModel;
            // it takes effect once updateTextureCatchException attaches it.
            mAlphaTexture = new ByteBufferTexture(renderer.getId(), "uAlphaTexture", maps[0].width, maps[0].height * 2, bb);
        }
    }

    @Override
    public void initMaterial(String textureID, ISource source) {
        mImageMaterials = new Material[1];
        mVideoMaterials = new Material[1];
        final Matrix4 leftRotMat = new Matrix4();
        final Matrix4 rightRotMat = new Matrix4();
        // The right lens gets the same 180° Z flip that getTexCoord applies to lens 0.
        rightRotMat.rotate(Vector3.Z, 180.0);

        // A custom vertex shader is used so that uUseRSC and the brightness flag can be set on
        // every draw.
        VertexShader vShader = new CustomedVertexShader(R.raw.stitch_plane_image_vertex_shader_with_uv_blend) {
            @Override
            public void applyParams() {
                super.applyParams();
                // Read on each draw: the RSC matrices are used once the gyro decoder turns them on.
                setUniform1i("uUseRSC", isVertexRSC2Enabled() ? 1 : 0);
                setUniform1i("uOptimizeAlphaForWp", mWaterProofBrightnessOptimized ? 1 : 0);
            }
        };
        String fragmentShaderCode = RawShaderLoader.fetch(R.raw.stitch_plane_image_fragment_shader_with_uv_blend);
        FragmentShader imgFShader = new CustomedFragmentShader(fragmentShaderCode) {
            @Override
            public void applyParams() {
                super.applyParams();
                if (mCurTexture != null) {
                    setUniformMatrix4fv("uTextureMatrix", TextureMatrices.get(mCurTexture).getFloatValues());
                }
                setUniform1f("uWidth", mWidth);
                setUniform1f("uHeight", mHeight);
                setUniformMatrix4fv("uPreRotation", mPreMatrix.getFloatValues());
                setUniformMatrix4fv("uPostRotation", mPostMatrix.getFloatValues());
                setUniformMatrix4fv("uLeftRotMat", leftRotMat.getFloatValues());
                setUniformMatrix4fv("uLeftOffsetMatrix", mLeftOffsetMatrix.getFloatValues());
                setUniformMatrix4fv("uRightRotMat", rightRotMat.getFloatValues());
                setUniformMatrix4fv("uRightOffsetMatrix", mRightOffsetMatrix.getFloatValues());
                setUniformMatrix4fv("uMapParams", mMapParamsMatrix.getFloatValues());
                setUniform1i("uLeftCircleMirror", mLeftCircleMirror ? 1 : 0);
                setUniform1i("uAlphaRecalculate", 1);
                // Set to 1 only while a secondary texture is present.
                setUniform1i("uDualTexture", mSecondaryTexture == null ? 0 : 1);
                setUniform1i("uOptimizeAlphaForWp", mWaterProofBrightnessOptimized ? 1 : 0);
            }
        };
        // The same fragment source with the OES directive added, for sampling the video texture.
        String videoFragmentShaderCode = RawShaderUtil.addOESDirective(fragmentShaderCode);
        FragmentShader videoFShader = new CustomedFragmentShader(videoFragmentShaderCode) {
            @Override
            public void applyParams() {
                super.applyParams();
                if (mCurTexture != null) {
                    setUniformMatrix4fv("uTextureMatrix", TextureMatrices.get(mCurTexture).getFloatValues());
                }
                setUniform1f("uWidth", mWidth);
                setUniform1f("uHeight", mHeight);
                setUniformMatrix4fv("uPreRotation", mPreMatrix.getFloatValues());
                setUniformMatrix4fv("uPostRotation", mPostMatrix.getFloatValues());
                setUniformMatrix4fv("uLeftRotMat", leftRotMat.getFloatValues());
                setUniformMatrix4fv("uLeftOffsetMatrix", mLeftOffsetMatrix.getFloatValues());
                setUniformMatrix4fv("uRightRotMat", rightRotMat.getFloatValues());
                setUniformMatrix4fv("uRightOffsetMatrix", mRightOffsetMatrix.getFloatValues());
                setUniformMatrix4fv("uMapParams", mMapParamsMatrix.getFloatValues());
                setUniform1i("uLeftCircleMirror", mLeftCircleMirror ? 1 : 0);
                setUniform1i("uAlphaRecalculate", 1);
                setUniform1i("uDualTexture", mSecondaryTexture == null ? 0 : 1);
                setUniform1i("uOptimizeAlphaForWp", mWaterProofBrightnessOptimized ? 1 : 0);
            }
        };
        vShader.setNeedsBuild(false);
        imgFShader.setNeedsBuild(false);
        videoFShader.setNeedsBuild(false);
        Material material = new Material(vShader, imgFShader);
        material.setColorInfluence(0.f);
        mImageMaterials[0] = material;
        Material videoMaterial = new Material(vShader, videoFShader);
        videoMaterial.setColorInfluence(0.f);
        mVideoMaterials[0] = videoMaterial;
    }

    @Override
    public void updateModel(BasePanoRenderer renderer, ISource source) {
        // This recomputes the mirror flag and matrices, and with the brightness option on it also
        // rebuilds the correction texture.
        super.updateModel(renderer, source);
        mFishEyeMode = source.getTextureVO();
        mLeftCircleMirror = (mFishEyeMode.getLens(0).getOffsetVersion() == 5);
        calculateUVParams(renderer, source);
    }

    @Override
    public void updateTextureCatchException(ATexture texture, ATexture secondaryTexture) throws ATexture.TextureException {
        super.updateTextureCatchException(texture, secondaryTexture);
        // Runs after the parent has swapped textures, and adds the correction texture to the
        // material of each holder; it is skipped when the option is off or no texture was built.
        if (this.mWaterProofBrightnessOptimized && mAlphaTexture != null) {
            for (int i = 0; i < mHolder.length; ++i) {
                mHolder[i].getMaterial().addTexture(mAlphaTexture);
            }
        }
    }

    @Override
    public boolean typeEquals(RenderModel model) {
        // Requires exactly the same class, so a subclass instance never matches. Width and height
        // are compared with exact float equality, along with the brightness option.
        if (model instanceof ShaderPlanarStitchModel && getClass().equals(model.getClass())) {
            return (((ShaderPlanarStitchModel) model).getWidth() == mWidth
                    && ((ShaderPlanarStitchModel) model).getHeight() == mHeight
                    && mWaterProofBrightnessOptimized == ((ShaderPlanarStitchModel) model).mWaterProofBrightnessOptimized
            );
        }
        return false;
    }

    /**
     * Returns the UV coordinates, in the image of lens index, that the given plane point samples.
     * The point is turned into a direction on the sphere, rotated by the pre, post, flip and lens
     * offset matrices, converted to a polar angle and a direction around the lens axis, and then
     * projected into the lens circle using the lens centre and radius.
     */
    @Override
    public Vector2 getTexCoord(Vector3 vector3, int index) {
        IFishEyeLens mapCfgBO = mFishEyeMode.getLens(index);
        Matrix4 flipMatrix = new Matrix4();

        if (index == 0) {
            flipMatrix.rotate(Vector3.Z, 180.0);
        }

        // This is the same offset rotation as in calculateUVParams, rebuilt on each call for the
        // requested lens.
        Matrix4 mOffsetMatrix = new Matrix4();
        mOffsetMatrix.rotate(Vector3.Y, -90.0);
        mOffsetMatrix.rotate(Vector3.Y, -(mapCfgBO.getPitchAngle()));
        mOffsetMatrix.rotate(Vector3.Z, -(mapCfgBO.getYawAngle()));
        mOffsetMatrix.rotate(Vector3.X, -(mapCfgBO.getRollAngle()));

        double point_x = vector3.x;
        double point_y = vector3.y;

        // a maps x from -mWidth/2..mWidth/2 onto 0..1, b maps y onto 0..π, and c = (1 - a)·2π. For
        // example, the plane centre (0, 0) gives a = 0.5, b = π/2 and c = π, which is the
        // direction (-1, 0, 0).
        double a = point_x / mWidth + 0.5;
        double b = (point_y / mHeight + 0.5) * Math.PI;
        double c = (1.0 - a) * 2 * Math.PI;

        double vector3Point_x = Math.sin(b) * Math.cos(c);
        double vector3Point_y = Math.sin(b) * Math.sin(c);
        double vector3Point_z = -Math.cos(b);

        Vector3 vector3Point = new Vector3(vector3Point_x, vector3Point_y, vector3Point_z);

        // The pre, post, flip and offset rotations are applied in that order; rotations do not
        // commute, so swapping them moves the sampled point.
        mPreMatrix.rotateVector(vector3Point);
        mPostMatrix.rotateVector(vector3Point);
        flipMatrix.rotateVector(vector3Point);
        mOffsetMatrix.rotateVector(vector3Point);

        //计算点 angle，并限制在融合区域以内
        double p_angle_acos = Math.atan2(Math.sqrt(vector3Point.x * vector3Point.x + vector3Point.y * vector3Point.y), vector3Point.z);
        // The cap in degrees is (blendWidth + 180) / 2 + 10. For example, a blend width of 10
        // gives 105°, so any direction further than 105° from the lens axis is clamped to that
        // angle.
        double p_angle = Math.toRadians((mapCfgBO.getBlendWidth() + 180.0f) / 2.0f + 10.0f);

        p_angle = Math.min(p_angle_acos, p_angle);

        //计算点坐标方向
        double angleRXY = Math.atan2(vector3Point.y, vector3Point.x);

        // The radius is map(angle in degrees) / map(fieldOfView / 2) × centerR, so a direction at
        // exactly half the field of view lands on the lens circle at radius centerR.
        double angle_ss = mapCfgBO.map(p_angle / Math.PI * 180.0) / mapCfgBO.map(mapCfgBO.getFieldOfView() / 2) * mapCfgBO.getCenterR();
        double a_ss_x = Math.cos(angleRXY) * angle_ss + mapCfgBO.getCenterX();
        double a_ss_y = angle_ss * Math.sin(angleRXY) + mapCfgBO.getCenterY();

        // Dividing by the lens origin width and height turns pixel positions into 0..1 texture
        // coordinates, after first narrowing each position to float.
        double a_ss_x_uv = (float) a_ss_x / mapCfgBO.getOriginWidth();
        double a_ss_y_uv = (float) a_ss_y / mapCfgBO.getOriginHeight();
        return new Vector2(a_ss_x_uv, a_ss_y_uv);
    }
}
