/*
 * Renders a two-lens fisheye source as a stitched panorama that repeats horizontally across three
 * side-by-side planes. initModel reads the lens data from the source, builds the lens rotation
 * matrices and a packed parameter matrix, then lays out the planes. initMaterial must run after
 * initModel, because it sizes its material arrays from mHolder. The anonymous fragment shaders
 * read the matrix fields on every draw rather than keeping copies, so when updateModel replaces
 * those fields for a new source, the next frame uses the new values.
 */
package com.melsatra.insta360.sdk.render.renderer.model;

import com.melsatra.insta360.sdk.render.util.TextureMatrices;
import com.melsatra.insta360.sdk.render.ext3d.shaders.CustomedFragmentShader;
import com.melsatra.insta360.arutils.source.ISource;
import com.melsatra.insta360.arutils.vo.FishEyeMode;
import com.melsatra.insta360.arutils.vo.IFishEyeLens;
import com.melsatra.insta360.sdk.R;
import com.melsatra.insta360.sdk.render.renderer.BasePanoRenderer;
import com.melsatra.insta360.sdk.render.util.RawShaderUtil;

import org.rajawali3d.Object3D;
import org.rajawali3d.materials.Material;
import org.rajawali3d.materials.shaders.FragmentShader;
import org.rajawali3d.materials.shaders.VertexShader;
import org.rajawali3d.math.Matrix4;
import org.rajawali3d.math.vector.Vector3;
import org.rajawali3d.primitives.Plane;
import org.rajawali3d.util.RawShaderLoader;

/**
 * 无缝拼接
 */
public class ShaderPlanarStitchLoopModel extends PlanarRenderModel {

    /**
     * Rotation for lens 1, which the shader receives as uLeftOffsetMatrix; calculateUVParams
     * replaces it with a new object rather than changing it in place.
     */
    private Matrix4 mLeftOffsetMatrix = null;
    private Matrix4 mRightOffsetMatrix = null;

    /**
     * Lens data from the source, kept so that calculateUVParams can read both lens 0 and lens 1.
     */
    private FishEyeMode mFishEyeMode;

    /**
     * Sixteen calibration values packed into one matrix so they can be sent to the shader as a
     * single uniform, uMapParams.
     */
    private Matrix4 mMapParamsMatrix;
    /**
     * Sent to the shader as the integer 1 or 0.
     */
    protected boolean mLeftCircleMirror = false;

    public ShaderPlanarStitchLoopModel(String userDataFormat, float ratio) {
        super(userDataFormat, ratio);
    }

    @Override
    public void initModel(BasePanoRenderer renderer, ISource source) {
        mFishEyeMode = source.getTextureVO();

        int version = mFishEyeMode.getLens(0).getOffsetVersion();

        // This flag follows the offset version of lens 0. updateModel re-checks it for each new
        // source.
        mLeftCircleMirror = (version == 5);

        // The matrix fields start as null and the shader callbacks dereference them, so they must
        // be built here before any material is drawn.
        calculateUVParams();

        // three planes side by side so the panorama wraps around horizontally
        mHolder = new Object3D[3];
        int mColumns = DEFAULT_SEGMENTS_W;
        int mRows = DEFAULT_SEGMENTS_H;
        // setX((i - 1) * mWidth) places plane 0 at -mWidth, plane 1 at 0 and plane 2 at +mWidth,
        // so the middle plane is centred and each neighbour touches its edge exactly.
        for (int i = 0; i < mHolder.length; ++i) {
            mHolder[i] = new Plane(mWidth, mHeight, mColumns, mRows);
            mHolder[i].setTransparent(true);
            addChildByTag("plane." + i, mHolder[i]);
            mHolder[i].setBackSided(mBackSided);
            mHolder[i].setX((i - 1) * (mWidth));
            mHolder[i].setDoubleSided(mDoubleSided);
        }
    }

    /**
     * Builds two lens rotations from mFishEyeMode: lens 1 feeds the left matrix and lens 0 feeds
     * the right. Each one starts with a fixed -90° turn about Y, then applies the negated pitch
     * about Y, the negated yaw about Z and the negated roll about X. Rotations do not commute, so
     * changing this order changes the result.
     */
    private void calculateUVParams() {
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
            // The 16 slots are filled in this order: five map parameters and then the field of
            // view, blend width, origin width and origin height of lens 0; next the centre X, Y
            // and R of lens 1, then those of lens 0; and finally 0. The map parameter array must
            // hold at least five entries.
            double[] mapParmas = mFishEyeMode.getLens(0).getMapParams();
            float[] data = new float[]{
                    (float) mapParmas[0], (float) mapParmas[1], (float) mapParmas[2], (float) mapParmas[3], (float) mapParmas[4],
                    mFishEyeMode.getLens(0).getFieldOfView(),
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
    }

    @Override
    public void initMaterial(String textureID, ISource source) {
        // Each plane gets one image material and one video material, at the same index as the
        // plane in mHolder.
        mImageMaterials = new Material[mHolder.length];
        mVideoMaterials = new Material[mHolder.length];
        for (int i = 0; i < mHolder.length; ++i) {
            // The left rotation stays at identity and the right one is a 180° turn about Z; both
            // are captured by the shader callbacks below.
            final Matrix4 leftRotMat = new Matrix4();
            final Matrix4 rightRotMat = new Matrix4();
            rightRotMat.rotate(Vector3.Z, 180.0);

            final VertexShader vShader = new VertexShader(R.raw.stitch_plane_image_vertex_shader_with_uv_blend);
            String fragmentShaderCode = RawShaderLoader.fetch(R.raw.stitch_plane_image_fragment_shader_with_uv_blend);
            FragmentShader imgFShader = new CustomedFragmentShader(fragmentShaderCode) {
                @Override
                public void applyParams() {
                    super.applyParams();
                    // uTextureMatrix is uploaded only while a current texture is set; when there
                    // is none, the uniform is left as it was.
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
                }
            };
            // The video shader uses the same source text, passed through
            // RawShaderUtil.addOESDirective, so that it can sample an external video texture.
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
                }
            };
            // Setting this to false makes Rajawali use the loaded shader source as it is, instead
            // of generating shader code of its own.
            vShader.setNeedsBuild(false);
            imgFShader.setNeedsBuild(false);
            videoFShader.setNeedsBuild(false);
            Material material = new Material(vShader, imgFShader);
            // With zero colour influence, the material's own colour has no effect, so the pixels
            // come only from the textures.
            material.setColorInfluence(0.f);
            mImageMaterials[i] = material;
            Material videoMaterial = new Material(vShader, videoFShader);
            videoMaterial.setColorInfluence(0.f);
            mVideoMaterials[i] = videoMaterial;
        }
    }

    @Override
    public void updateModel(BasePanoRenderer renderer, ISource source) {
        // calculateUVParams replaces the matrix fields that the existing shader callbacks read, so
        // the materials do not need to be rebuilt.
        super.updateModel(renderer, source);
        mFishEyeMode = source.getTextureVO();
        mLeftCircleMirror = (mFishEyeMode.getLens(0).getOffsetVersion() == 5);
        calculateUVParams();
    }

}
