/*
 * Draws the main scene in a full-surface layer and a separate thumb-holder model in a second,
 * thumbnail layer. The eye index picks the path. Eye 0 uses the base viewport and scene drawing.
 * Any other eye builds and textures the holder from the renderer's current source and texture,
 * then draws it with the holder's own camera. The callback must be set before onSizeChanged for a
 * custom thumbnail rectangle to apply.
 */
package com.melsatra.insta360.sdk.render.renderer.screen;

import android.opengl.GLES20;

import com.melsatra.insta360.sdk.render.renderer.BasePanoRenderer;
import com.melsatra.insta360.sdk.render.renderer.model.RenderModel;

import java.util.ArrayList;
import java.util.List;

import org.rajawali3d.cameras.Camera;
import org.rajawali3d.materials.Material;
import org.rajawali3d.math.Matrix4;

public class ThumbnailScreen extends BaseScreen {

    private RenderModel mThumbHolder;
    private OnCustomLayersCallback mCustomLayersCallback;

    public void setThumbHolder(RenderModel holder) {
        mThumbHolder = holder;
    }

    @Override
    public void release() {
        super.release();
        mThumbHolder = null;
    }

    @Override
    public void onSizeChanged(int width, int height) {
        super.onSizeChanged(width, height);

        List<RenderLayer> layers = new ArrayList<RenderLayer>();
        RenderLayer thumbLayer = new RenderLayer(0, 0, mViewportWidth, mViewportHeight);
        layers.add(thumbLayer);
        
        RenderLayer customLayer = null;
        if (mCustomLayersCallback != null) {
            customLayer = mCustomLayersCallback.createThumbLayer(mViewportWidth, mViewportHeight);
            
            //坐标系转换
            if (customLayer != null) {
                // The callback's y counts from the top edge, while glViewport counts from the
                // bottom; e.g. height 1080 and a layer at y 0 with height 360 becomes mY 720.
                customLayer.mY = height - customLayer.mY - customLayer.mHeight;
            }
        }
        
        if (customLayer == null) {
            //若没提供
            customLayer = new RenderLayer(0, 0, mViewportWidth, mViewportHeight / 3);
        }
        layers.add(customLayer);
        
        // 设置层级顺序
        mLayers = layers;
    }
    
    @Override
    public void onRenderBefore(int eye, BasePanoRenderer renderer, RenderLayer layer, Camera cam) {
        
        if (eye == 0) {
            super.onRenderBefore(eye, renderer, layer, cam);
        }else {
            //自定义的
            if (mThumbHolder != null) {
                boolean hasBuild = mThumbHolder.hasBuild();
                // The holder is built lazily on its first thumbnail pass, and only once the
                // renderer has a current source. Until then the viewport is left as it was and
                // onRender draws nothing for it.
                if (!hasBuild && renderer.getSourceManager().getCurrentSource() != null) {
                    mThumbHolder.buildModel(renderer, renderer.getSourceManager().getCurrentSource());
                }
                if (renderer.getTextureHolder().getTexture() != null) {
                    // 设置缩略图
                    if (mThumbHolder.getCurTexture() == null || !mThumbHolder.getCurTexture().equals(renderer.getTextureHolder().getTexture())) {
                        mThumbHolder.updateTexture(renderer.getTextureHolder().getTexture(), renderer.getTextureHolder().getSecondaryTexture());
                        
                    }
                }
                
                if (mThumbHolder.hasBuild()) {
                    GLES20.glViewport(layer.mX + mViewportOffsetX, layer.mY + mViewportOffsetY, layer.mWidth, layer.mHeight);
                    Camera camera = mThumbHolder.getCamera();
                    camera.setProjectionMatrix(layer.mWidth, layer.mHeight);
                }
            }
        }
    }

    @Override
    public void onRender(int eye, BasePanoRenderer renderer, RenderLayer layer, Material defaultMaterial) {
        if (eye == 0) {
            super.onRender(eye, renderer, layer, defaultMaterial);
        } else if (mThumbHolder != null && mThumbHolder.hasBuild()) {
            Camera camera = mThumbHolder.getCamera();
            Matrix4 view = camera.getViewMatrix();
            Matrix4 projection = camera.getProjectionMatrix();
            // Visibility is checked only here, so a hidden thumbnail layer still gets its viewport
            // and projection set in onRenderBefore.
            if (layer.isVisible()) {
                mThumbHolder.render(camera, projection, view, null, defaultMaterial);
            }
        }
    }
    
    public void setOnCustomLayersCallback(OnCustomLayersCallback callback){
        mCustomLayersCallback = callback;
    }
    
    public interface OnCustomLayersCallback{
        /**
         * @brief 创建缩略图的layer
         * @param width view长度
         * @param height view高度
         * @return layer
         */
        public RenderLayer createThumbLayer(int width, int height);
    }
}
