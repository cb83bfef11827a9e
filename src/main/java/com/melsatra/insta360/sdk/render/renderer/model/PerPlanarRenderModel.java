/*
 * Shows the source as one flat Plane whose width is a fraction of mWidthRate and whose height
 * follows the source aspect ratio, shifted vertically by mOffsetY. initModel builds the mesh and
 * registers it under the tag "plane". initMaterial builds one image and one video material that
 * share a vertex shader. Their fragment shaders differ only by RawShaderUtil.addOESDirective
 * applied to the same source text.
 */
package com.melsatra.insta360.sdk.render.renderer.model;

import com.melsatra.insta360.sdk.render.util.TextureMatrices;
import android.util.Log;

import com.melsatra.insta360.arutils.source.ISource;
import com.melsatra.insta360.sdk.R;
import com.melsatra.insta360.sdk.render.ext3d.shaders.CustomedFragmentShader;
import com.melsatra.insta360.sdk.render.renderer.BasePanoRenderer;
import com.melsatra.insta360.sdk.render.util.RawShaderUtil;

import org.rajawali3d.Object3D;
import org.rajawali3d.materials.Material;
import org.rajawali3d.materials.shaders.VertexShader;
import org.rajawali3d.primitives.Plane;
import org.rajawali3d.util.RawShaderLoader;

public class PerPlanarRenderModel extends SphericalStitchModel {


    private static final String TAG = "PerPlanarRenderModel";

    //平面长度
    private float mWidthRate = 400;
    /**
     * Like mWidthRate, mOffsetY and mPercent are always replaced by the constructor. mPercent
     * scales the width and, through it, the height.
     */
    private float mOffsetY = 0;
    private float mPercent;

    public PerPlanarRenderModel(String type, float percent, float widthRate, float yOffset) {
        super(type, false);
        mPercent = percent;
        mWidthRate = widthRate;
        mOffsetY = yOffset;
    }

    @Override
    public void initModel(BasePanoRenderer renderer, ISource source) {
        try {
            // Any failure here, including one from a null source, is caught and logged. mHolder
            // may then stay unset or hold a mesh that was never added.
            float textureRate = source.getWidth() * 1.0f / source.getHeight();
            Log.i("eeeeee", "textureRate:" + textureRate);
            //平面高度 = 平面宽度 / (总宽度/总高度)
            float width = mWidthRate * mPercent;
            // Worked case: mWidthRate 400, mPercent 0.5 and a 3840 x 1920 source (textureRate 2)
            // give a 200 x 100 plane.
            float height = width / textureRate;
            mHolder = new Object3D[1];
            mHolder[0] = new Plane(width, height, DEFAULT_SEGMENTS_W, DEFAULT_SEGMENTS_H);
            Log.i("eeeeee", "height:" + height);
            // The plane is moved by mOffsetY alone, whereas CylinderRenderModel also adds half its
            // height.
            mHolder[0].setTransparent(true);
            /**
             *调整高度偏移
             */
            mHolder[0].setY(mOffsetY);
            addChildByTag("plane", mHolder[0]);
            mHolder[0].setBackSided(mBackSided);
            mHolder[0].setDoubleSided(mDoubleSided);
        } catch (Throwable e) {
            Log.e(TAG, e.getMessage());
        }
    }

    @Override
    public void initMaterial(String type, ISource source) {

        mImageMaterials = new Material[1];
        mVideoMaterials = new Material[1];

        // Marking the shaders as not needing a build makes Rajawali skip its code generation and
        // use the raw GLSL directly. This one vertex shader is shared by both materials.
        VertexShader vShader = new VertexShader(R.raw.simple_vertex_shader);
        vShader.setNeedsBuild(false);
        String imageFragmentShader = RawShaderLoader.fetch(R.raw.simple_fragment_shader);
        CustomedFragmentShader fShaderImage = new CustomedFragmentShader(imageFragmentShader) {
            @Override
            public void applyParams() {
                super.applyParams();
                // uTextureMatrix is updated only while a current texture exists; on a draw without
                // one, the uniform keeps its previous value.
                if(mCurTexture != null)
                    setUniformMatrix4fv("uTextureMatrix", TextureMatrices.get(mCurTexture).getFloatValues());
            }
        };
        fShaderImage.setNeedsBuild(false);

        String videoFragmentShader = RawShaderUtil.addOESDirective(imageFragmentShader);
        CustomedFragmentShader fShaderVideo = new CustomedFragmentShader(videoFragmentShader) {
            @Override
            public void applyParams() {
                super.applyParams();
                if(mCurTexture != null)
                    setUniformMatrix4fv("uTextureMatrix", TextureMatrices.get(mCurTexture).getFloatValues());
            }
        };
        fShaderVideo.setNeedsBuild(false);

        Material imageMaterial = new Material(vShader, fShaderImage);
        imageMaterial.setColorInfluence(0);
        mImageMaterials[0] = imageMaterial;

        Material videoMaterial = new Material(vShader, fShaderVideo);
        videoMaterial.setColorInfluence(0);
        mVideoMaterials[0] = videoMaterial;
    }
}
