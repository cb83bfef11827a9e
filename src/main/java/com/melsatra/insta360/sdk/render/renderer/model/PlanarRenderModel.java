package com.melsatra.insta360.sdk.render.renderer.model;

import com.melsatra.insta360.sdk.render.renderer.model.sticker.ISticker;
import com.melsatra.insta360.sdk.render.renderer.model.sticker.StickerManager;
import com.melsatra.insta360.sdk.render.util.CameraUtils;

import org.rajawali3d.Object3D;
import org.rajawali3d.cameras.OrthographicCamera;
import org.rajawali3d.math.Matrix4;

/**
 * <p/>
 * EN: Planar Model Abstract Class. Support internal camera with ortho camera
 * of the whole size.
 * <p/>
 * CN: 平面模型基类。支持以平面为单位的正交相机aspect进行初始化。
 */
public abstract class PlanarRenderModel extends RenderModel {

    /**
     * Both stay 0 until a constructor sets them.
     */
    protected float mHeight = 0, mWidth = 0;
    private StickerManager mStickerManager;

    // ------------------------------------------
    // Constructor
    // ------------------------------------------
    public PlanarRenderModel(String tag, float height) {
        super(tag, 1);
        mHeight = height;
        // Keeps a 2:1 frame. A height of 512 gives a width of 1024, and the camera is built from
        // the int-truncated values.
        mWidth = mHeight * 2;
        mCamera = CameraUtils.getOrthoCamera(tag, (int) mWidth, (int) mHeight);

        // Init element objects.
        mStickerManager = new StickerManager(this);
    }

    /**
     * Use ortho camera.
     *
     * @param tag
     * @param width
     * @param height
     */
    public PlanarRenderModel(String tag, float width, float height, double left, double right, double bottom, double top) {
        super(tag, 1);
        mWidth = width;
        mHeight = height;
        mCamera = CameraUtils.getOrthoCamera(tag, left, right, top, bottom);

        // Init element objects.
        mStickerManager = new StickerManager(this);
    }

    /**
     * @param tag
     * @param contentWidth  video or image width
     * @param contentHeight video or image height
     * @param cameraWidth   width of viewport, like 1920
     * @param cameraHeight  height of viewport, like 1080
     */
    public PlanarRenderModel(String tag, float contentWidth, float contentHeight, int cameraWidth, int cameraHeight) {
        super(tag, 1);
        mWidth = contentWidth;
        mHeight = contentHeight;

        // The camera follows the viewport size and not the content size, so the two are
        // independent.
        mCamera = CameraUtils.getOrthoCamera(tag, cameraWidth, cameraHeight);

        // Init element objects.
        mStickerManager = new StickerManager(this);
    }

    // ------------------------------------------
    // Override Methods
    // ------------------------------------------

    @Override
    public boolean typeEquals(RenderModel other) {
        // Requires the exact same class, so a subclass never matches its parent. other must not be
        // null. Sizes are compared with exact float equality.
        if (this.getClass().equals(other.getClass())) {
            PlanarRenderModel that = (PlanarRenderModel) other;
            return this.mWidth == that.mWidth && this.mHeight == that.mHeight;
        }
        return false;
    }

    /**
     * Whether adaptive screen size.
     *
     * @param autoAdaptive
     */
    public void setCameraAutoAdaptive(boolean autoAdaptive) {
        ((CameraUtils.PlanarCamera) mCamera).setAutoAdaptive(autoAdaptive);
    }

    @Override
    public void setPostMatrix(Matrix4 matrix) {
        super.setPostMatrix(matrix);

        // Stickers live in the last layer, so mLayers must not be empty. Only ISticker children
        // get the matrix.
        Object3D stickerParent = mLayers.get(mLayers.size() - 1);
        for (int i = 0, size = stickerParent.getNumChildren(); i < size; i++) {
            Object3D child = stickerParent.getChildAt(i);
            if (child instanceof ISticker) {
                ISticker sticker = (ISticker) child;
                sticker.setPostMatrix(matrix);
                // Marks UVs dirty so they are rebuilt with the new matrix.
                sticker.setUVsDirty(true);
            }
        }

    }

    @Override
    public void setPreMatrix(Matrix4 matrix) {
        super.setPreMatrix(matrix);

        // Same as setPostMatrix: the last layer holds the stickers, and each one is flagged to
        // rebuild its UVs.
        Object3D stickerParent = mLayers.get(mLayers.size() - 1);
        for (int i = 0, size = stickerParent.getNumChildren(); i < size; i++) {
            Object3D child = stickerParent.getChildAt(i);
            if (child instanceof ISticker) {
                ISticker sticker = (ISticker) child;
                sticker.setPreMatrix(matrix);

                sticker.setUVsDirty(true);
            }
        }
    }

    @Override
    public StickerManager getStickerManager() {
        return mStickerManager;
    }

    /**
     * EN: Panoramic frame width. CN: 画面展开的宽.
     */
    public float getWidth() {
        return mWidth;
    }

    public float getHeight() {
        return mHeight;
    }
}
