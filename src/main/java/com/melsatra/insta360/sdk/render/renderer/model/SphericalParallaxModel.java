/*
 * Draws a stereo panorama on two overlapping mirrored spheres, named "sphere.0" and "sphere.1".
 * Each sphere gets an image material and a video material from the _3d fragment shader. Within
 * each kind, the two materials differ only in the "index" uniform, 0 or 1. is3DModel reports true,
 * and the geometry matches the pano parallax variant; only the fragment shader resource differs.
 */
package com.melsatra.insta360.sdk.render.renderer.model;

import com.melsatra.insta360.sdk.render.util.TextureMatrices;
import com.melsatra.insta360.arutils.source.ISource;
import com.melsatra.insta360.sdk.R;
import com.melsatra.insta360.sdk.render.ext3d.shaders.CustomedFragmentShader;
import com.melsatra.insta360.sdk.render.renderer.BasePanoRenderer;
import com.melsatra.insta360.sdk.render.util.RawShaderUtil;

import org.rajawali3d.Object3D;
import org.rajawali3d.materials.Material;
import org.rajawali3d.materials.shaders.VertexShader;
import org.rajawali3d.primitives.Sphere;
import org.rajawali3d.util.RawShaderLoader;

public class SphericalParallaxModel extends SphericalRenderModel {

    public SphericalParallaxModel(String holderTag) {
        super(holderTag);
    }

    @Override
    public boolean is3DModel() {
        // Always true, so this model is reported as a 3D model.
        return true;
    }

    @Override
    public void initModel(BasePanoRenderer renderer, ISource source) {
        // Two slots, indexed in step with the material arrays built in initMaterial.
        mHolder = new Object3D[2];
        mHolder[0] = new Sphere(DEFAULT_RADIUS, DEFAULT_SEGMENTS_W, DEFAULT_SEGMENTS_H);
        // Negative X scale mirrors each sphere; both spheres get identical geometry so they
        // coincide.
        mHolder[0].setScaleX(-1);
        mHolder[0].setTransparent(true);
        addChildByName("sphere.0", mHolder[0]);

        mHolder[1] = new Sphere(DEFAULT_RADIUS, DEFAULT_SEGMENTS_W, DEFAULT_SEGMENTS_H);
        mHolder[1].setScaleX(-1);
        mHolder[1].setTransparent(true);
        addChildByName("sphere.1", mHolder[1]);
    }

    @Override
    public void initMaterial(String name, ISource source) {
        mImageMaterials = new Material[2];
        mVideoMaterials = new Material[2];

        // One pass per sphere; pass i fills slot i of both material arrays.
        for (int i = 0; i < 2; i++) {
            VertexShader vertexShader = new VertexShader(R.raw.simple_vertex_shader);

            // The _3d fragment source is reloaded on each pass, and the two passes differ only
            // through the uniforms set below.
            String panoFragment = RawShaderLoader.fetch(R.raw._3d_image_fragment_shader);
            CustomedFragmentShader imageFragmentShader = new CustomedFragmentShader(panoFragment) {
                @Override
                public void applyParams() {
                    super.applyParams();
                    if (mCurTexture != null) {
                        setUniformMatrix4fv("uTextureMatrix", TextureMatrices.get(mCurTexture).getFloatValues());
                    }
                }

            };

            // The OES directive lets the video shader read external video textures; its
            // applyParams logic is the same as the image shader's.
            String oesPanoFragment = RawShaderUtil.addOESDirective(panoFragment);
            CustomedFragmentShader videoFragmentShader = new CustomedFragmentShader(oesPanoFragment) {
                @Override
                public void applyParams() {
                    super.applyParams();
                    if (mCurTexture != null) {
                        setUniformMatrix4fv("uTextureMatrix", TextureMatrices.get(mCurTexture).getFloatValues());
                    }
                }
            };

            // The raw sources are complete GLSL, so Rajawali is told not to assemble shader code.
            vertexShader.setNeedsBuild(false);
            imageFragmentShader.setNeedsBuild(false);
            videoFragmentShader.setNeedsBuild(false);

            // The shader receives 0 for the first sphere and 1 for the second.
            imageFragmentShader.setIntegerUniform("index", i);

            videoFragmentShader.setIntegerUniform("index", i);

            Material imageMaterial = new Material(vertexShader, imageFragmentShader);
            imageMaterial.setColorInfluence(0.0f);
            mImageMaterials[i] = imageMaterial;

            // The video material reuses this pass's vertex shader, so each pass has one vertex
            // shader for both materials.
            Material videoMaterial = new Material(vertexShader, videoFragmentShader);
            videoMaterial.setColorInfluence(0.0f);
            mVideoMaterials[i] = videoMaterial;
        }
    }

}
