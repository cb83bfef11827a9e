/*
 * Builds a horizontally looping stitched panorama from three FishEyeStitchPlanes placed side by
 * side, each fed the whole fisheye source. initModel creates the planes. initMaterial then makes
 * one image and one video material per plane, so it needs mHolder from initModel. The shaders set
 * their uniforms in applyParams on every draw, reading the model's current pre and post matrices
 * and the mirror flag, so changes from setPreMatrix, setPostMatrix and updateModel show on the
 * next frame. The matrix setters also hand the matrix to each plane and mark its UVs dirty.
 */
package com.melsatra.insta360.sdk.render.renderer.model;

import com.melsatra.insta360.sdk.render.util.TextureMatrices;
import com.melsatra.insta360.sdk.render.ext3d.shaders.CustomedFragmentShader;
import com.melsatra.insta360.arutils.source.ISource;
import com.melsatra.insta360.arutils.vo.FishEyeMode;
import com.melsatra.insta360.sdk.R;
import com.melsatra.insta360.sdk.render.ext3d.geometry.FishEyeStitchPlane;
import com.melsatra.insta360.sdk.render.renderer.BasePanoRenderer;
import com.melsatra.insta360.sdk.render.util.RawShaderUtil;

import org.rajawali3d.Object3D;
import org.rajawali3d.materials.Material;
import org.rajawali3d.materials.shaders.FragmentShader;
import org.rajawali3d.materials.shaders.VertexShader;
import org.rajawali3d.math.Matrix4;
import org.rajawali3d.math.vector.Vector3;
import org.rajawali3d.util.RawShaderLoader;

public class PlanarStitchLoopModel extends PlanarRenderModel {

    // ------------------------------------------
    // Member Vars
    // ------------------------------------------
    protected int mSegmentsW = DEFAULT_SEGMENTS_W, mSegmentsH = DEFAULT_SEGMENTS_H;

    /**
     * Set when lens 0 reports offset version 5 and sent to the shaders as uLeftCircleMirror.
     */
    protected boolean mLeftCircleMirror = false;

    // ------------------------------------------
    // Constructor
    // ------------------------------------------

    public PlanarStitchLoopModel(String tag, float planeHeight) {
        // The base constructor makes the width twice the height, so height 1 gives width 2 and an
        // ortho camera of that size.
        super(tag, planeHeight);
    }

    public PlanarStitchLoopModel(String tag, float planeHeight, int segmentsW, int segmentsH) {
        super(tag, planeHeight);
        // Stored after super and used only when initModel builds the planes.
        mSegmentsW = segmentsW;
        mSegmentsH = segmentsH;
    }

    // ------------------------------------------
    // Override Methods
    // ------------------------------------------

    @Override
    public void initModel(BasePanoRenderer renderer, ISource source) {
        FishEyeMode textureVO = source.getTextureVO();

        // Only sets the flag here; updateModel recomputes it both ways.
        if (textureVO.getLens(0).getOffsetVersion() == 5) {
            mLeftCircleMirror = true;
        }

        // Three planes side by side so the panorama can loop horizontally.
        mHolder = new Object3D[3];
        for (int i = 0; i < mHolder.length; i++) {
            // Each plane gets the full texture object and the model's current pre and post
            // matrices.
            mHolder[i] = new FishEyeStitchPlane(textureVO, mHeight, mSegmentsW, mSegmentsH, mPreMatrix, mPostMatrix);
            // (i - 1) * width puts the planes at -width, 0 and +width, e.g. -2, 0 and 2 for width
            // 2, so the centred plane has a copy on each side.
            mHolder[i].setX((i - 1) * mWidth);
            addChildByTag("plane." + i, mHolder[i]);
        }
    }

    @Override
    public void initMaterial(String tag, ISource source) {

        FishEyeMode textureVO = source.getTextureVO();

        mImageMaterials = new Material[3];
        mVideoMaterials = new Material[3];
        for (int i = 0; i < 3; i++) {

            // Final locals so the anonymous shaders below can capture them.
            final FishEyeStitchPlane plane = (FishEyeStitchPlane) mHolder[i];
            // Read once here from lens 0, so a later updateModel does not change uBlendAngle.
            final float blendWidth = textureVO.getLens(0).getBlendWidth();

            final Matrix4 matrix = new Matrix4();
            matrix.rotate(Vector3.Y, -90);

            VertexShader vertexShader = new VertexShader(R.raw.simple_vertex_shader);

            String imageFragmentShader = RawShaderLoader.fetch(R.raw.stitch_plane_image_fragment_shader);
            FragmentShader imageCustomFragmentShader = new CustomedFragmentShader(imageFragmentShader) {
                @Override
                public void applyParams() {
                    super.applyParams();
                    setUniform1f("uWidth", plane.getWidth());
                    setUniform1f("uHeight", plane.getHeight());
                    setUniform1f("uBlendAngle", blendWidth);
                    setUniformMatrix4fv("uRotMat", matrix.getFloatValues());

                    // Read from the model fields at draw time, so matrices set later reach the
                    // shader without rebuilding the materials.
                    setUniformMatrix4fv("uPreRotation", mPreMatrix.getFloatValues());
                    setUniformMatrix4fv("uPostRotation", mPostMatrix.getFloatValues());

                    setUniform1i("uLeftCircleMirror", mLeftCircleMirror ? 1 : 0);
                    setUniform1i("uAlphaRecalculate", 1);

                    // The texture matrix is skipped while no texture is current.
                    if (null != mCurTexture) {
                        setUniformMatrix4fv("uTextureMatrix", TextureMatrices.get(mCurTexture).getFloatValues());
                    }
                }
            };

            // Same source plus the OES directive, for sampling an external video texture.
            String videoFragmentShader = RawShaderUtil.addOESDirective(imageFragmentShader);
            FragmentShader videoCustomFragmentShader = new CustomedFragmentShader(videoFragmentShader) {
                @Override
                public void applyParams() {
                    super.applyParams();
                    setUniform1f("uWidth", plane.getWidth());
                    setUniform1f("uHeight", plane.getHeight());
                    setUniform1f("uBlendAngle", blendWidth);
                    setUniformMatrix4fv("uRotMat", matrix.getFloatValues());

                    setUniformMatrix4fv("uPreRotation", mPreMatrix.getFloatValues());
                    setUniformMatrix4fv("uPostRotation", mPostMatrix.getFloatValues());

                    setUniform1i("uLeftCircleMirror", mLeftCircleMirror ? 1 : 0);
                    setUniform1i("uAlphaRecalculate", 1);

                    if (null != mCurTexture) {
                        setUniformMatrix4fv("uTextureMatrix", TextureMatrices.get(mCurTexture).getFloatValues());
                    }
                }
            };

            // Turning off the build keeps the loaded GLSL as the shader source instead of having
            // the material generate it.
            vertexShader.setNeedsBuild(false);
            imageCustomFragmentShader.setNeedsBuild(false);
            videoCustomFragmentShader.setNeedsBuild(false);

            Material imageMaterial = new Material(vertexShader, imageCustomFragmentShader);
            imageMaterial.setColorInfluence(0);
            mImageMaterials[i] = imageMaterial;

            Material videoMaterial = new Material(vertexShader, videoCustomFragmentShader);
            videoMaterial.setColorInfluence(0);
            mVideoMaterials[i] = videoMaterial;
        }

    }

    @Override
    public void setPreMatrix(Matrix4 matrix) {
        super.setPreMatrix(matrix);

        // mHolder is null until initModel runs, so this setter may be called earlier without
        // reaching any plane.
        if (mHolder != null) {
            for (Object3D stitchPlane : mHolder) {
                // Each plane gets the new matrix and is marked UV-dirty so its texture coordinates
                // follow the new rotation.
                if (stitchPlane != null) {
                    ((FishEyeStitchPlane) stitchPlane).setPreMatrix(matrix);
                }
                if (stitchPlane != null) {
                    ((FishEyeStitchPlane) stitchPlane).setUVsDirty(true);
                }
            }
        }

    }

    @Override
    public void setPostMatrix(Matrix4 matrix) {
        // Propagates the post matrix to the planes the same way setPreMatrix does.
        super.setPostMatrix(matrix);

        if (mHolder != null) {
            for (Object3D stitchPlane : mHolder) {
                if (stitchPlane != null) {
                    ((FishEyeStitchPlane) stitchPlane).setPostMatrix(matrix);
                }
                if (stitchPlane != null) {
                    ((FishEyeStitchPlane) stitchPlane).setUVsDirty(true);
                }
            }
        }

    }

    @Override
    public void updateModel(BasePanoRenderer renderer, ISource source) {
        super.updateModel(renderer, source);

        if (source != null && mHolder != null) {
            // Recomputed on every update, so switching to a source whose lens 0 has another offset
            // version also clears the mirror.
            mLeftCircleMirror = (source.getTextureVO().getLens(0).getOffsetVersion() == 5);
            for (Object3D stitchPlane : mHolder) {
                // Each plane receives the whole texture object rather than a single lens.
                if (stitchPlane != null) {
                    ((FishEyeStitchPlane) stitchPlane).updateLens(source.getTextureVO());
                }
            }
        }
    }

}
