/*
 * Renders a fisheye source as one FishEyeParallaxPlane per lens, stacked vertically and viewed
 * through an orthographic camera. initModel builds and positions the planes. initMaterial then
 * builds one image and one video material per lens, and their shaders read plane 0's size, so it
 * must run after initModel. updateModel pushes fresh lens data from the source into the existing
 * planes. Each pair of materials shares one vertex shader and one fragment source, and both
 * refresh the current texture's matrix on every draw.
 */
package com.melsatra.insta360.sdk.render.renderer.model;

import com.melsatra.insta360.sdk.render.util.TextureMatrices;
import com.melsatra.insta360.arutils.source.ISource;
import com.melsatra.insta360.arutils.vo.FishEyeMode;
import com.melsatra.insta360.sdk.R;
import com.melsatra.insta360.sdk.render.ext3d.geometry.FishEyeParallaxPlane;
import com.melsatra.insta360.sdk.render.ext3d.shaders.CustomedFragmentShader;
import com.melsatra.insta360.sdk.render.renderer.BasePanoRenderer;
import com.melsatra.insta360.sdk.render.util.CameraUtils;
import com.melsatra.insta360.sdk.render.util.RawShaderUtil;

import org.rajawali3d.Object3D;
import org.rajawali3d.materials.Material;
import org.rajawali3d.materials.shaders.VertexShader;
import org.rajawali3d.math.Matrix4;
import org.rajawali3d.math.vector.Vector3;
import org.rajawali3d.util.RawShaderLoader;

/**
 * <p/>
 * EN: Planar parallax model.
 * <p/>
 * CN: 平面视差模型。
 */
public class PlanarParallaxModel extends PlanarRenderModel {

    // ------------------------------------------
    // Constructor
    // ------------------------------------------

    public PlanarParallaxModel(String tag, int planeCount) {
        // The int count goes to the base constructor that takes a plane height, so with the
        // default of 2 the height is 2 and the width is 4, and the base camera is then replaced by
        // a square 4 by 4 ortho camera.
        super(tag, planeCount);
        // The lens planes are stacked vertically, so the camera is square.
        mCamera = CameraUtils.getOrthoCamera(tag, (int) mWidth, (int) mWidth);
    }

    public PlanarParallaxModel(String tag) {
        this(tag, 2);
    }

    /**
     * EN: Custom width and height of content, like panoramic videos and
     * pictures.
     * <p/>
     * CN: 自定义视频内容的宽度和高度，如全景视频全景图.
     */
    public PlanarParallaxModel(String tag, float contentWidth, float contentHeight, int cameraWidth, int cameraHeight) {
        // Keeps the base camera sized to the given viewport, not the square camera the other
        // constructors set.
        super(tag, contentWidth, contentHeight, cameraWidth, cameraHeight);
    }

    // ------------------------------------------
    // Override Methods
    // ------------------------------------------

    @Override
    public void initModel(BasePanoRenderer renderer, ISource source) {
        FishEyeMode textureVO = source.getTextureVO();
        // One plane per lens, so the lens count fixes the length of mHolder and of both material
        // arrays.
        mHolder = new Object3D[textureVO.getLensCount()];
        for (int i = 0; i < textureVO.getLensCount(); i++) {
            mHolder[i] = new FishEyeParallaxPlane(textureVO.getLens(i), mHeight, DEFAULT_SEGMENTS_W, DEFAULT_SEGMENTS_H);
            mHolder[i].setTransparent(true);
            addChildByTag("plane", mHolder[i]);
            // Plane i sits at i * height - height / 2, so with height 2 lens 0 is at y -1 and lens
            // 1 at y 1, one plane height apart.
            mHolder[i].setY(i * mHeight - mHeight / 2);
            mHolder[i].setDoubleSided(mDoubleSided);
            mHolder[i].setBackSided(mBackSided);
        }
    }

    @Override
    public void initMaterial(String tag, ISource source) {

        FishEyeMode textureVO = source.getTextureVO();
        mImageMaterials = new Material[textureVO.getLensCount()];
        mVideoMaterials = new Material[textureVO.getLensCount()];

        for (int i = 0; i < textureVO.getLensCount(); i++) {
            // Built per lens and shared by that lens's image and video materials.
            VertexShader vertexShader = new VertexShader(R.raw.simple_vertex_shader);

            String imageFragmentShader = RawShaderLoader.fetch(R.raw.stitch_parallax_plane_image_fragment_shader);
            CustomedFragmentShader imageCustomFragmentShader = new CustomedFragmentShader(imageFragmentShader) {
                @Override
                public void applyParams() {
                    super.applyParams();
                    // The texture matrix is skipped while no texture is current.
                    if (null != mCurTexture) {
                        setUniformMatrix4fv("uTextureMatrix", TextureMatrices.get(mCurTexture).getFloatValues());
                    }
                }
            };

            // Same fragment source as the image shader plus the OES directive, so the video
            // variant samples an external video texture.
            String videoFragmentShader = RawShaderUtil.addOESDirective(imageFragmentShader);
            CustomedFragmentShader videoCustomFragmentShader = new CustomedFragmentShader(videoFragmentShader) {
                @Override
                public void applyParams() {
                    super.applyParams();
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

            // Sizes come from plane 0 for every lens, which is why mHolder must already be filled
            // by initModel.
            imageCustomFragmentShader.setFloatUniform("uWidth", ((FishEyeParallaxPlane) mHolder[0]).getWidth());
            imageCustomFragmentShader.setFloatUniform("uHeight", ((FishEyeParallaxPlane) mHolder[0]).getHeight());
            imageCustomFragmentShader.setFloatUniform("uClipAngle", 200.0f);
            // One -90 degree turn about Y, shared by both shaders of this lens.
            Matrix4 matrix = new Matrix4();
            matrix.rotate(Vector3.Y, -90);
            imageCustomFragmentShader.setMatrix4fUniform("uRotMat", matrix);

            videoCustomFragmentShader.setFloatUniform("uWidth", ((FishEyeParallaxPlane) mHolder[0]).getWidth());
            videoCustomFragmentShader.setFloatUniform("uHeight", ((FishEyeParallaxPlane) mHolder[0]).getHeight());
            videoCustomFragmentShader.setFloatUniform("uClipAngle", 200.0f);
            videoCustomFragmentShader.setMatrix4fUniform("uRotMat", matrix);

            Material imageMaterial = new Material(vertexShader, imageCustomFragmentShader);
            imageMaterial.setColorInfluence(0);
            mImageMaterials[i] = imageMaterial;

            Material videoMaterial = new Material(vertexShader, videoCustomFragmentShader);
            videoMaterial.setColorInfluence(0);
            mVideoMaterials[i] = videoMaterial;
        }
    }

    @Override
    public void updateModel(BasePanoRenderer renderer, ISource source) {
        super.updateModel(renderer, source);

        // A null source skips the lens refresh, and the loop runs over mHolder.length, so the
        // source must still have a lens for each plane made in initModel.
        if (source != null) {
            for (int i = 0; i < mHolder.length; i++) {
                ((FishEyeParallaxPlane) mHolder[i]).updateLens(source.getTextureVO().getLens(i));
            }
        }
    }

}
