/*
 * Base for screens that split the GL surface into RenderLayer rectangles and draw once per layer.
 * Subclasses rebuild mLayers in onSizeChanged from the stored viewport size. The render hooks then
 * take one layer and an eye index: onRenderBefore sets the GL viewport and the camera projection
 * for that layer, and onRender draws the renderer's model scene with a default material.
 * mViewportOffsetX and mViewportOffsetY shift every layer's viewport, and subclasses report type
 * changes through the listener.
 */
package com.melsatra.insta360.sdk.render.renderer.screen;

import android.opengl.GLES20;

import com.melsatra.insta360.sdk.render.renderer.BasePanoRenderer;

import java.util.ArrayList;
import java.util.List;

import org.rajawali3d.cameras.Camera;
import org.rajawali3d.materials.Material;

public abstract class BaseScreen {

    public static final int TYPE_NORMAL = 0;
    public static final int TYPE_VR = 1;

    protected int mViewportWidth;
    protected int mViewportHeight;

    public int mViewportOffsetX = 0;
    public int mViewportOffsetY = 0;

    protected OnScreenChangedListener mScreenChangedListener = null;

    /**
     * Subclasses assign a fresh list on each resize, so a list obtained earlier from
     * getRenderLayers goes stale and is not cleared by a later release.
     */
    List<RenderLayer> mLayers = new ArrayList<RenderLayer>();

    /**
     * @brief 屏幕尺寸变化
     * 
     * @param width
     * @param height
     */
    public void onSizeChanged(int width, int height) {
        this.mViewportWidth = width;
        this.mViewportHeight = height;
    }

    /**
     * @brief 获取此屏幕的渲染层级
     * 
     * @return
     */
    public List<RenderLayer> getRenderLayers() {
        return mLayers;
    }

    /**
     * @brief 释放此屏幕
     */
    public void release() {
        mLayers.clear();
    }

    public void setOnScreenChangedListener(OnScreenChangedListener listener) {
        this.mScreenChangedListener = listener;
    }

    /**
     * @brief 执行渲染前操作，设置ViewPort、Camera等
     * 
     * @param eye
     * @param renderer
     * @param layer
     * @param cam
     */
    public void onRenderBefore(int eye, BasePanoRenderer renderer, RenderLayer layer, Camera cam) {
        // The offsets move the layer without resizing it; e.g. a 960x1080 layer at (0,0) with
        // mViewportOffsetX 100 gives glViewport(100, 0, 960, 1080). The projection uses the layer
        // size rather than the full surface, so its aspect matches the sub-rectangle.
        GLES20.glViewport(layer.mX + mViewportOffsetX, layer.mY + mViewportOffsetY, layer.mWidth, layer.mHeight);
        cam.setProjectionMatrix(layer.mWidth, layer.mHeight);
    }

    /**
     * @brief 执行渲染操作
     * 
     * @param eye
     * @param renderer
     * @param layer
     * @param defaultMaterial
     */
    public void onRender(int eye, BasePanoRenderer renderer, RenderLayer layer, Material defaultMaterial) {
        renderer.getRenderModelScene().renderChildren(defaultMaterial);
    }

    /**
     * @brief 执行渲染后操作
     * 
     * @param eye
     */
    public void onRenderAfter(int eye) {

    }

    /**
     * @brief 获取当前屏幕类型，0-普通屏幕，1-VR屏幕
     * 
     * @return
     */
    public int getScreenType() {
        return TYPE_NORMAL;
    }

    /**
     * A rectangle in surface pixels passed straight to glViewport, so x and y count from the
     * lower-left corner; the four-argument constructor leaves it visible.
     */
    static public class RenderLayer {
        
        int mX;
        int mY;
        int mWidth;
        int mHeight;

        // 是否渲染
        boolean mIsVisible = true;

        public RenderLayer(int x, int y, int width, int height, boolean isVisible) {
            mX = x;
            mY = y;
            mWidth = width;
            mHeight = height;
            mIsVisible = isVisible;
        }
        
        public RenderLayer(int x, int y, int width, int height) {
            this(x, y, width, height, true);
        }
        
        public int getWidth(){
            return mWidth;
        }
        
        public int getHeight(){
            return mHeight;
        }
        
        public void setVisible(boolean visible){
            mIsVisible = visible;
        }
        
        public boolean isVisible(){
            return mIsVisible;
        }
    }

    public interface OnScreenChangedListener {
        void onChanged(int type);
    }

    public void setViewportOffsetY(int y) {
        mViewportOffsetY = y;
    }

    public void setViewportOffsetX(int x) {
        mViewportOffsetX = x;
    }

    public int getViewportOffsetX() {
        return mViewportOffsetX;
    }

    public int getViewportOffsetY() {
        return mViewportOffsetY;
    }
}
