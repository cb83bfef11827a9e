/*
 * Places the source texture on the side of a cylinder whose height follows the source aspect ratio
 * and a visible fraction mPercent. initModel sizes, turns and lifts a single CylinderSide held in
 * mHolder and registers it under the tag "cylinder". initMaterial builds one image and one video
 * material. The two materials share a vertex shader, and their fragment shaders differ only by
 * RawShaderUtil.addOESDirective.
 */
package com.melsatra.insta360.sdk.render.renderer.model;

import com.melsatra.insta360.sdk.render.util.TextureMatrices;
import android.util.Log;

import com.melsatra.insta360.arutils.source.ISource;
import com.melsatra.insta360.sdk.R;
import com.melsatra.insta360.sdk.render.ext3d.geometry.CylinderSide;
import com.melsatra.insta360.sdk.render.ext3d.shaders.CustomedFragmentShader;
import com.melsatra.insta360.sdk.render.renderer.BasePanoRenderer;
import com.melsatra.insta360.sdk.render.util.RawShaderUtil;

import org.rajawali3d.Object3D;
import org.rajawali3d.materials.Material;
import org.rajawali3d.materials.shaders.VertexShader;
import org.rajawali3d.math.vector.Vector3;
import org.rajawali3d.util.RawShaderLoader;

public class CylinderRenderModel extends SphericalStitchModel {

    private static final String TAG = "CylinderRenderModel";

    /**
     * The sole constructor always replaces both defaults. mWidthRate is CylinderSide's first
     * argument and also scales the height. mPercent is passed to CylinderSide and scales the
     * height, the segment count and the starting rotation.
     */
    private float mWidthRate = 400;
    private float mOffsetY = 0;
    private float mPercent;

    public CylinderRenderModel(String model, float percent, float widthRate, float offsetY) {
        super(model, false);
        mPercent = percent;
        mWidthRate = widthRate;
        mOffsetY = offsetY;
    }

    @Override
    public void initModel(BasePanoRenderer renderer, ISource source) {
        try {
            // textureRate is width over height, so a 3840 x 1920 source gives 2. Any exception
            // here or below, including one from a null source, is only logged, so mHolder may stay
            // unset or hold a mesh that was never added.
            float textureRate = source.getWidth() * 1.0f / source.getHeight();
            Log.i("eeeeee", "textureRate:" + textureRate);
            //圆柱高度
            float height = ((float) Math.PI / textureRate * 2 * mWidthRate * 1.02f) * mPercent;
            // With textureRate 2, mWidthRate 400 and mPercent 1, the height is π/2·2·400·1.02 ≈
            // 1281.8; mPercent 0.5 halves it to about 640.9.
            mHolder = new Object3D[1];
            // The segment count is (int)(100 / mPercent): 100 for mPercent 1 and 200 for 0.5. With
            // mPercent 0 the float division gives Infinity, which the cast turns into
            // Integer.MAX_VALUE.
            mHolder[0] = new CylinderSide(mWidthRate, (int) (100 / mPercent), height, mPercent);
            Log.i("eeeeee", "height:" + height);
            // The rotation below is -360·(1 − mPercent)/2 degrees about Y: -90 for mPercent 0.5
            // and 0 for a full cylinder. The Y offset then lifts the mesh by half its height plus
            // mOffsetY, for example by about 640.9 when the height is 1281.8 and the offset is 0.
            mHolder[0].setTransparent(true);
            //让中间部分露出来
            mHolder[0].rotate(Vector3.Axis.Y, -360 * (1.0f - mPercent) / 2);
            //en.调整高度偏移 zh.调整高度偏移
            mHolder[0].setY(mOffsetY + height / 2.0f);
            addChildByTag("cylinder", mHolder[0]);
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

        // Marking the shaders as not needing a build makes Rajawali use the GLSL loaded from the
        // raw resources as given. This one vertex shader instance is shared by both materials.
        VertexShader vShader = new VertexShader(R.raw.simple_vertex_shader);
        vShader.setNeedsBuild(false);
        String imageFragmentShader = RawShaderLoader.fetch(R.raw.simple_fragment_shader);
        // applyParams runs each time the material draws. uTextureMatrix is sent only while a
        // current texture exists; on a draw without one, the uniform keeps whatever value it last
        // held.
        CustomedFragmentShader fShaderImage = new CustomedFragmentShader(imageFragmentShader) {
            @Override
            public void applyParams() {
                super.applyParams();
                if(mCurTexture != null)
                    setUniformMatrix4fv("uTextureMatrix", TextureMatrices.get(mCurTexture).getFloatValues());
            }
        };
        fShaderImage.setNeedsBuild(false);

        // The video shader is derived from the same source text, so any edit to the image shader
        // reaches both variants.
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
