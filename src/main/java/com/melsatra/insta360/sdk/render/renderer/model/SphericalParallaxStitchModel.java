/*
 * Renders a stitched stereo view from fisheye input on two FishEyeSphere objects. The spheres are
 * built with Z rotations of 90° and 270° as their pre matrices and share the model's post matrix.
 * initMaterial first hangs two logo planes on each sphere, then builds per-sphere image and video
 * materials whose blend angle comes from the matching lens and whose uIndex uniform is the
 * sphere's slot. initMaterial reads mHolder, so initModel must run first. updateModel refreshes
 * both spheres' lens data whenever a source is given.
 */
package com.melsatra.insta360.sdk.render.renderer.model;

import com.melsatra.insta360.sdk.render.util.TextureMatrices;
import com.melsatra.insta360.arutils.source.ISource;
import com.melsatra.insta360.arutils.utils.Insta360Log;
import com.melsatra.insta360.arutils.vo.FishEyeMode;
import com.melsatra.insta360.arutils.vo.IFishEyeLens;
import com.melsatra.insta360.sdk.R;
import com.melsatra.insta360.sdk.render.ext3d.geometry.FishEyeSphere;
import com.melsatra.insta360.sdk.render.ext3d.shaders.CustomedFragmentShader;
import com.melsatra.insta360.sdk.render.renderer.BasePanoRenderer;
import com.melsatra.insta360.sdk.render.util.RawShaderUtil;

import org.rajawali3d.materials.Material;
import org.rajawali3d.materials.shaders.VertexShader;
import org.rajawali3d.materials.textures.Texture;
import org.rajawali3d.math.Matrix4;
import org.rajawali3d.math.vector.Vector3;
import org.rajawali3d.primitives.Plane;
import org.rajawali3d.util.RawShaderLoader;

public class SphericalParallaxStitchModel extends SphericalRenderModel {

    /**
     * -1 means no logo resource was supplied, and initMaterial then falls back to R.raw.logo2.
     */
    private int mLogoRes = -1;

    public SphericalParallaxStitchModel(String holderTag) {
        super(holderTag);
    }

    /**
     * Takes a raw resource id for the logo image drawn on the side planes.
     */
    public SphericalParallaxStitchModel(String holderTag, int logoRes) {
        super(holderTag);
        mLogoRes = logoRes;
    }

    @Override
    public boolean is3DModel() {
        return true;
    }

    @Override
    public void initModel(BasePanoRenderer renderer, ISource source) {
        FishEyeMode mode = source.getTextureVO();

        mHolder = new FishEyeSphere[2];
        // This fixed rotation is passed to the sphere in place of the model's mPreMatrix; the
        // second sphere uses 270°, so the two are turned 180° apart about Z.
        Matrix4 m = new Matrix4();
        m.rotate(Vector3.Axis.Z, 90);
        FishEyeSphere sphere = new FishEyeSphere(DEFAULT_RADIUS, DEFAULT_SEGMENTS_W, DEFAULT_SEGMENTS_H, mode, m, mPostMatrix);
        sphere.setTransparent(true);
        sphere.setScaleX(-1);
        mHolder[0] = sphere;
        addChildByName("sphere.0", mHolder[0]);

        Matrix4 m2 = new Matrix4();
        m2.rotate(Vector3.Axis.Z, 270);
        FishEyeSphere sphere1 = new FishEyeSphere(DEFAULT_RADIUS, DEFAULT_SEGMENTS_W, DEFAULT_SEGMENTS_H, mode, m2, mPostMatrix);
        sphere1.setTransparent(true);
        sphere1.setScaleX(-1);

        mHolder[1] = sphere1;
        addChildByName("sphere.1", mHolder[1]);

    }

    @Override
    public void initMaterial(String name, ISource source) {
        // Uses the custom logo when one was given, otherwise the bundled default.
        Texture logoTexture = new Texture("logo", mLogoRes == -1 ? R.raw.logo2 : mLogoRes);
        Material logoMaterial = new Material();
        logoMaterial.setColor(0);
        try {
            logoMaterial.addTexture(logoTexture);
        } catch (Exception e) {
        }

        // Each sphere gets two 440-unit logo planes at x = -800 and x = 800 (y 15, z 165), turned
        // -90° and +90° about Y to match their side; all four planes share one material.
        mHolder[0].addChild(createPlane(440.0f, -800, 15, 165, logoMaterial, -90));
        mHolder[0].addChild(createPlane(440.0f, 800, 15, 165, logoMaterial, 90));

        mHolder[1].addChild(createPlane(440.0f, -800, 15, 165, logoMaterial, -90));
        mHolder[1].addChild(createPlane(440.0f, 800, 15, 165, logoMaterial, 90));

        FishEyeMode mode = source.getTextureVO();

        // Array sizes follow the holder length, which is 2 after initModel.
        mImageMaterials = new Material[mHolder.length];
        mVideoMaterials = new Material[mHolder.length];

        Insta360Log.i("TAG", "init material");

        for (int i = 0; i < mHolder.length; i++) {
            // The lens index wraps by lens count: with two lenses, sphere 0 uses lens 0 and sphere
            // 1 uses lens 1; with one lens, both use lens 0. A lens count of 0 would divide by
            // zero.
            IFishEyeLens lens = mode.getLens(i % mode.getLensCount());

            VertexShader vertexShader = new VertexShader(R.raw.simple_vertex_shader);

            String stitchFragment = RawShaderLoader.fetch(R.raw.stitch_3d_image_fragment_shader);
            CustomedFragmentShader imageFragmentShader = new CustomedFragmentShader(stitchFragment) {
                @Override
                public void applyParams() {
                    super.applyParams();
                    if (mCurTexture != null) {
                        setUniformMatrix4fv("uTextureMatrix", TextureMatrices.get(mCurTexture).getFloatValues());
                    }
                }
            };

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

            // The raw shader sources are complete, so Rajawali does not generate code for them.
            vertexShader.setNeedsBuild(false);

            imageFragmentShader.setNeedsBuild(false);
            videoFragmentShader.setNeedsBuild(false);

            // Each sphere's shaders get their own lens blend width and the slot number as uIndex.
            imageFragmentShader.setFloatUniform("uBlendAngle", lens.getBlendWidth());
            imageFragmentShader.setIntegerUniform("uIndex", i);
            videoFragmentShader.setFloatUniform("uBlendAngle", lens.getBlendWidth());
            videoFragmentShader.setIntegerUniform("uIndex", i);

            Material imageMaterial = new Material(vertexShader, imageFragmentShader);

            imageMaterial.setColorInfluence(0.0f);
            mImageMaterials[i] = imageMaterial;

            Material videoMaterial = new Material(vertexShader, videoFragmentShader);
            videoMaterial.setColorInfluence(0.0f);
            mVideoMaterials[i] = videoMaterial;
        }
    }

    /**
     * Builds a square plane of the given size with 4 × 4 segments. It is double-sided so it is
     * visible from either side, turned about Y by rotOffset, placed at (x, y, z), transparent, and
     * drawn with the given material.
     */
    private Plane createPlane(float size, float x, float y, float z, Material material, float rotOffset) {
        Plane plane = new Plane(size, size, 4, 4);
        plane.setDoubleSided(true);
        plane.setRotY(rotOffset);
        plane.setX(x);
        plane.setY(y);
        plane.setZ(z);
        plane.setTransparent(true);
        plane.setMaterial(material);
        return plane;
    }

    @Override
    public void updateModel(BasePanoRenderer renderer, ISource source) {
        super.updateModel(renderer, source);

        // Both spheres take the same lens data from the source; a null source skips this step.
        if (source != null) {
            ((FishEyeSphere) mHolder[0]).updateLens(source.getTextureVO());
            ((FishEyeSphere) mHolder[1]).updateLens(source.getTextureVO());
        }
    }

}
