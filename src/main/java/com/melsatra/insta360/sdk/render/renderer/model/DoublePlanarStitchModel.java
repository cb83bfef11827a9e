/*
 * Renders a stitched fisheye source onto a single FishEyeStitchPlane built from the source's
 * FishEyeMode and the model's pre and post rotation matrices. initMaterial and updateModel cast
 * mHolder[0] without a null check, so initModel has to run first. setPreMatrix and setPostMatrix
 * skip the mesh while it is not built yet. Once it exists they push the matrix into it and mark
 * its UVs dirty. Both fragment shaders also read the matrices live on every draw.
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

import org.rajawali3d.materials.Material;
import org.rajawali3d.materials.shaders.FragmentShader;
import org.rajawali3d.materials.shaders.VertexShader;
import org.rajawali3d.math.Matrix4;
import org.rajawali3d.math.vector.Vector3;
import org.rajawali3d.util.RawShaderLoader;

public class DoublePlanarStitchModel extends PlanarRenderModel {

    public DoublePlanarStitchModel(String type, int level) {
        super(type, level);
    }

    /**
     * Only this constructor adds a 90-degree Z rotation to mPreMatrix on top of level 2. The
     * two-argument form leaves mPreMatrix as the superclass set it up.
     */
    public DoublePlanarStitchModel(String type) {
        this(type, 2);
        mPreMatrix.rotate(Vector3.Axis.Z, 90);
    }

    @Override
    public void initModel(BasePanoRenderer renderer, ISource source) {
        FishEyeMode FishEyeMode = source.getTextureVO();
        mHolder = new FishEyeStitchPlane[1];
        // Only the inherited mHeight is passed as a size. The shaders later read the plane's own
        // getWidth and getHeight instead of model fields.
        mHolder[0] = new FishEyeStitchPlane(FishEyeMode, mHeight, DEFAULT_SEGMENTS_W, DEFAULT_SEGMENTS_H,
                mPreMatrix, mPostMatrix);
        mHolder[0].setTransparent(true);
        addChildByTag("plane", mHolder[0]);
        mHolder[0].setDoubleSided(mDoubleSided);
        mHolder[0].setBackSided(mBackSided);
    }

    @Override
    public void initMaterial(String type, ISource source) {

        mImageMaterials = new Material[1];
        mVideoMaterials = new Material[1];

        // Both shader subclasses capture these two objects. plane supplies the size uniforms, and
        // matrix is a fixed -90-degree Y rotation sent as uRotMat that is never changed
        // afterwards.
        final FishEyeStitchPlane plane = (FishEyeStitchPlane) mHolder[0];
        final Matrix4 matrix = new Matrix4();
        matrix.rotate(Vector3.Y, -90);

        VertexShader vShader = new VertexShader(R.raw.simple_vertex_shader);

        // RGB
        String imageFragmentShader = RawShaderLoader.fetch(R.raw.stitch_plane_image_fragment_shader);

        FragmentShader fShaderImage = new CustomedFragmentShader(imageFragmentShader) {
            @Override
            public void applyParams() {
                super.applyParams();

                if(mCurTexture != null)
                    setUniformMatrix4fv("uTextureMatrix", TextureMatrices.get(mCurTexture).getFloatValues());

                // These uniforms are re-sent on every draw. uBlendAngle is fixed at 0,
                // uLeftCircleMirror at 0 and uAlphaRecalculate at 1. The pre and post matrices are
                // read from the model fields each time, so a change shows on the next frame.
                setUniform1f("uWidth", plane.getWidth());
                setUniform1f("uHeight", plane.getHeight());
                setUniform1f("uBlendAngle", (float) 0);
                setUniformMatrix4fv("uRotMat", matrix.getFloatValues());
                setUniformMatrix4fv("uPreRotation", mPreMatrix.getFloatValues());
                setUniformMatrix4fv("uPostRotation", mPostMatrix.getFloatValues());
                setUniform1i("uLeftCircleMirror", 0);
                setUniform1i("uAlphaRecalculate", 1);
            }
        };
        // YUV
        String videoFragmentShader = RawShaderUtil.addOESDirective(imageFragmentShader);
        FragmentShader fShaderVideo = new CustomedFragmentShader(videoFragmentShader) {
            @Override
            public void applyParams() {
                super.applyParams();

                if(mCurTexture != null)
                    setUniformMatrix4fv("uTextureMatrix", TextureMatrices.get(mCurTexture).getFloatValues());

                // This list matches the image shader's uniform list exactly, so an edit to one
                // needs the same edit in the other.
                setUniform1f("uWidth", plane.getWidth());
                setUniform1f("uHeight", plane.getHeight());
                setUniform1f("uBlendAngle", (float) 0);
                setUniformMatrix4fv("uRotMat", matrix.getFloatValues());
                setUniformMatrix4fv("uPreRotation", mPreMatrix.getFloatValues());
                setUniformMatrix4fv("uPostRotation", mPostMatrix.getFloatValues());
                setUniform1i("uLeftCircleMirror", 0);
                setUniform1i("uAlphaRecalculate", 1);
            }
        };

        // Marking the shaders as not needing a build makes Rajawali compile the fetched GLSL as
        // is. The single vertex shader serves both materials.
        vShader.setNeedsBuild(false);
        fShaderImage.setNeedsBuild(false);
        fShaderVideo.setNeedsBuild(false);

        Material imageMaterial = new Material(vShader, fShaderImage);
        imageMaterial.setColorInfluence(0);
        mImageMaterials[0] = imageMaterial;

        Material videoMaterial = new Material(vShader, fShaderVideo);
        videoMaterial.setColorInfluence(0);
        mVideoMaterials[0] = videoMaterial;
    }

    @Override
    public void setPreMatrix(Matrix4 matrix) {
        super.setPreMatrix(matrix);
        // Before initModel, the superclass only stores the matrix. Once the plane exists, it also
        // receives the matrix and its UVs are flagged for recomputation.
        if (mHolder == null) return;
        ((FishEyeStitchPlane)mHolder[0]).setPreMatrix(matrix);
        ((FishEyeStitchPlane)mHolder[0]).setUVsDirty(true);
    }

    @Override
    public void setPostMatrix(Matrix4 matrix) {
        super.setPostMatrix(matrix);
        // Same pattern as setPreMatrix, applied to the post rotation.
        if (mHolder == null) return;
        ((FishEyeStitchPlane)mHolder[0]).setPostMatrix(matrix);
        ((FishEyeStitchPlane)mHolder[0]).setUVsDirty(true);
    }

    @Override
    public void updateModel(BasePanoRenderer renderer, ISource source) {
        super.updateModel(renderer, source);
        // After the superclass update, lens data is reloaded from the new source's FishEyeMode. A
        // null source leaves the plane's lens unchanged, but mHolder must already hold the plane.
        if( source != null) {
            ((FishEyeStitchPlane)mHolder[0]).updateLens(source.getTextureVO());
        }
    }
}
