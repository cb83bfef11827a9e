/*
 * Builds one flat stitched surface from a fisheye source, plus an image material and a video
 * material to draw it. initModel creates a single FishEyeStitchPlane from the source's lens data
 * and the model's pre and post matrices, and stores it in mHolder[0]. initMaterial then reads that
 * plane's width into both fragment shaders, so initModel must run before initMaterial. updateModel
 * runs the base update and then, for a non-null source, pushes the source's current lens data into
 * the plane.
 */
package com.melsatra.insta360.sdk.render.renderer.model;

import com.melsatra.insta360.sdk.render.util.TextureMatrices;
import com.melsatra.insta360.arutils.source.ISource;
import com.melsatra.insta360.arutils.utils.Insta360Log;
import com.melsatra.insta360.arutils.vo.FishEyeMode;
import com.melsatra.insta360.sdk.R;
import com.melsatra.insta360.sdk.render.ext3d.geometry.FishEyeStitchPlane;
import com.melsatra.insta360.sdk.render.ext3d.shaders.CustomedFragmentShader;
import com.melsatra.insta360.sdk.render.renderer.BasePanoRenderer;
import com.melsatra.insta360.sdk.render.util.RawShaderUtil;

import org.rajawali3d.materials.Material;
import org.rajawali3d.materials.shaders.VertexShader;
import org.rajawali3d.util.RawShaderLoader;

public class SinglePlanarStitchModel extends PlanarRenderModel {

    public SinglePlanarStitchModel(String holderTag) {
        // Delegates with a height of 2, which the parent keeps in mHeight and the plane
        // constructor later receives.
        this(holderTag, 2);
    }

    public SinglePlanarStitchModel(String name, int height) {
        super(name, height);
    }

    @Override
    public void initModel(BasePanoRenderer renderer, ISource source) {
        FishEyeMode mode = source.getTextureVO();

        // The holder has exactly one slot, and the rest of the class casts mHolder[0] back to
        // FishEyeStitchPlane, so it must stay that type.
        mHolder = new FishEyeStitchPlane[1];
        FishEyeStitchPlane plane = new FishEyeStitchPlane(mode, mHeight, DEFAULT_SEGMENTS_W, DEFAULT_SEGMENTS_H, mPreMatrix, mPostMatrix);
        Insta360Log.i("PlanarStitchModel", "plane:" + plane.getWidth() + ";" + plane.getHeight());
        plane.setTransparent(true);

        mHolder[0] = plane;

        addChildByTag("plane", plane);
    }

    @Override
    public void initMaterial(String name, ISource source) {
        FishEyeMode mode = source.getTextureVO();

        mImageMaterials = new Material[1];
        mVideoMaterials = new Material[1];

        // One vertex shader is shared by the image material and the video material.
        VertexShader vertexShader = new VertexShader(R.raw.simple_vertex_shader);

        String stitchFragment = RawShaderLoader.fetch(R.raw.stitch_single_plane_image_fragment_shader);
        // Each time parameters are applied, this sends the transform registered in TextureMatrices
        // for the bound texture; with no texture bound, the uniform is not sent.
        CustomedFragmentShader imageFragmentShader = new CustomedFragmentShader(stitchFragment) {
            @Override
            public void applyParams() {
                super.applyParams();
                if (mCurTexture != null) {
                    setUniformMatrix4fv("uTextureMatrix", TextureMatrices.get(mCurTexture).getFloatValues());
                }
            }

        };

        // The video variant uses the same stitch source with the OES directive added, so it can
        // sample external video textures; its applyParams logic matches the image shader.
        String oesStitchFragment = RawShaderUtil.addOESDirective(stitchFragment);
        CustomedFragmentShader videoFragmentShader = new CustomedFragmentShader(oesStitchFragment) {
            @Override
            public void applyParams() {
                super.applyParams();
                if (mCurTexture != null) {
                    setUniformMatrix4fv("uTextureMatrix", TextureMatrices.get(mCurTexture).getFloatValues());
                }
            }
        };

        // All three shaders are built from complete raw GLSL sources, so Rajawali is told not to
        // assemble shader code for them.
        vertexShader.setNeedsBuild(false);

        imageFragmentShader.setNeedsBuild(false);
        videoFragmentShader.setNeedsBuild(false);

        // uWidth comes from the plane built in initModel; if mHolder is still unset, this throws.
        imageFragmentShader.setFloatUniform("uWidth", ((FishEyeStitchPlane) mHolder[0]).getWidth());
        // Only lens 0's blend width is used, whatever the source's lens count.
        imageFragmentShader.setFloatUniform("uBlendAngle", mode.getLens(0).getBlendWidth());

        videoFragmentShader.setFloatUniform("uWidth", ((FishEyeStitchPlane) mHolder[0]).getWidth());
        videoFragmentShader.setFloatUniform("uBlendAngle", mode.getLens(0).getBlendWidth());

        Material imageMaterial = new Material(vertexShader, imageFragmentShader);
        // A colour influence of 0 keeps the material colour out of the output, so only the
        // shader's texture sampling shows.
        imageMaterial.setColorInfluence(0.0f);
        mImageMaterials[0] = imageMaterial;

        Material videoMaterial = new Material(vertexShader, videoFragmentShader);
        videoMaterial.setColorInfluence(0.0f);
        mVideoMaterials[0] = videoMaterial;
    }

    @Override
    public void updateModel(BasePanoRenderer renderer, ISource source) {
        super.updateModel(renderer, source);

        // A null source still gets the base update but leaves the plane's lens data unchanged.
        if (source != null) {
            ((FishEyeStitchPlane) mHolder[0]).updateLens(source.getTextureVO());
        }
    }

}
