/*
 * Lays out either one full layer or two halves for stereo viewing, and shows one eye's sphere per
 * half. onSizeChanged builds left and right halves when the surface is wider than tall and stacked
 * halves otherwise, with switchSide swapping their order in the list. setSingle and
 * switchSideBySide rerun that build and notify the listener. The delta setters only record margins
 * and raise mLayerUpdate under mSyncObject; getRenderLayers then rebuilds shrunken landscape
 * halves once, so the margins apply lazily on the next layer query.
 */
package com.melsatra.insta360.sdk.render.renderer.screen;

import com.melsatra.insta360.sdk.render.util.CameraUtils;
import android.util.Log;

import com.melsatra.insta360.sdk.render.renderer.BasePanoRenderer;
import com.melsatra.insta360.sdk.render.renderer.model.RenderModel;

import java.util.ArrayList;
import java.util.List;

import org.rajawali3d.cameras.Camera;
import org.rajawali3d.materials.Material;

public class DoubleScreen extends BaseScreen {

    /**
     * Set by the delta setters and cleared once updateDoubleLayers has rebuilt the layers; guarded
     * by mSyncObject together with the four delta fields.
     */
    private boolean mLayerUpdate;
    private int mViewPortLeftDelta;
    private int mViewPortRightDelta;
    private int mViewPortMidLeft;
    private int mViewPortMidRight;
    private boolean switchSide;
    private Object mSyncObject = new Object();
    private boolean isSingle;

    public DoubleScreen(boolean isSingle) {
        this.isSingle = isSingle;
    }

    public boolean isSingle() {
        return isSingle;
    }

    public void setSingle(boolean single) {
        isSingle = single;
        onSizeChanged(mViewportWidth, mViewportHeight);
        if (mScreenChangedListener != null) {
            mScreenChangedListener.onChanged(getScreenType());
        }
    }

    public void switchSideBySide() {
        switchSide = !switchSide;
        onSizeChanged(mViewportWidth, mViewportHeight);
        if (mScreenChangedListener != null) {
            mScreenChangedListener.onChanged(getScreenType());
        }
    }

    /**
     * @brief 设置左右屏偏移量
     * 
     * @param leftDelta
     *            代表左屏出去多少
     * @param rightDelta
     *            代表右屏出去多少
     */
    public void setLeftRightDelta(int leftDelta, int rightDelta) {
        // Ignored in single mode or when the surface is not wider than tall, because only the
        // side-by-side layout uses these margins; the test uses the size from the last
        // onSizeChanged.
        if (!isSingle() && mViewportWidth > mViewportHeight) {
            synchronized (mSyncObject) {
                mViewPortLeftDelta = leftDelta;
                mViewPortRightDelta = rightDelta;
                mLayerUpdate = true;
                Log.i("DoubleScreen", " mViewPortLeftDelta " + mViewPortLeftDelta + " mViewPortRightDelta "
                        + mViewPortRightDelta);
            }
        }
    }

    /**
     * @brief 设置中间空隙偏移量
     * 
     * @param leftDelta
     *            代表左屏出去多少
     * @param rightDelta
     *            代表右屏出去多少
     */
    public void setMiddleDelta(int leftDelta, int rightDelta) {
        if (!isSingle() && mViewportWidth > mViewportHeight) {
            synchronized (mSyncObject) {
                mViewPortMidLeft = leftDelta;
                mViewPortMidRight = rightDelta;
                mLayerUpdate = true;
                Log.i("DoubleScreen", " mViewPortMidLeft " + mViewPortMidLeft + " mViewPortRightDelta "
                        + mViewPortMidRight);
            }
        }
    }

    /**
     * Example with width 1920, height 1080, left and right deltas 20 and middle deltas 10: mid is
     * 960, so the left layer becomes x 20, width 930 and the right layer x 970, width 930, leaving
     * a 20-pixel gap in the middle. Nothing changes unless mLayerUpdate was raised.
     */
    private void updateDoubleLayers() {
        if (!isSingle() && mViewportWidth > mViewportHeight) {
            synchronized (mSyncObject) {
                if (mLayerUpdate) {
                    List<RenderLayer> layers = new ArrayList<RenderLayer>();
                    int mid = mViewportWidth / 2;
                    if (!switchSide) {
                        layers.add(new RenderLayer(mViewPortLeftDelta, 0, mid - mViewPortLeftDelta - mViewPortMidLeft,
                                mViewportHeight));
                        layers.add(new RenderLayer(mid + mViewPortMidRight, 0, mid - mViewPortMidRight
                                - mViewPortRightDelta, mViewportHeight));
                    } else {
                        layers.add(new RenderLayer(mid + mViewPortMidRight, 0, mid - mViewPortMidRight
                                - mViewPortRightDelta, mViewportHeight));
                        layers.add(new RenderLayer(mViewPortLeftDelta, 0, mid - mViewPortLeftDelta - mViewPortMidLeft,
                                mViewportHeight));
                    }

                    mLayerUpdate = false;
                    mLayers = layers;
                }
            }
        }
    }

    @Override
    public synchronized List<RenderLayer> getRenderLayers() {
        updateDoubleLayers();
        return mLayers;
    }

    @Override
    public synchronized void onSizeChanged(int width, int height) {
        // A resize or a mode switch rebuilds plain halves without the margins. The margins return
        // only when a delta setter raises mLayerUpdate again, or if the flag is still pending.
        super.onSizeChanged(width, height);

        List<RenderLayer> layers = new ArrayList<RenderLayer>();

        if (isSingle()) {
            layers.add(new RenderLayer(0, 0, mViewportWidth, mViewportHeight));
        } else {
            if (mViewportWidth > mViewportHeight) {
                // Integer division: for width 1921, mid is 960 and both halves are 960 wide, so
                // the last column is not covered.
                int mid = mViewportWidth / 2;
                if (!switchSide) {
                    layers.add(new RenderLayer(0, 0, mid, mViewportHeight));
                    layers.add(new RenderLayer(mid, 0, mid, mViewportHeight));
                } else {
                    layers.add(new RenderLayer(mid, 0, mid, mViewportHeight));
                    layers.add(new RenderLayer(0, 0, mid, mViewportHeight));
                }
            } else {
                int mid = mViewportHeight / 2;
                if (!switchSide) {
                    // In the stacked layout the first layer in the list sits at y = mid, which is
                    // the upper half with GL's lower-left origin, unless switchSide puts the lower
                    // half first.
                    layers.add(new RenderLayer(0, mid, mViewportWidth, mid));
                    layers.add(new RenderLayer(0, 0, mViewportWidth, mid));
                } else {
                    layers.add(new RenderLayer(0, 0, mViewportWidth, mid));
                    layers.add(new RenderLayer(0, mid, mViewportWidth, mid));
                }
            }
        }

        // 设置层级顺序
        mLayers = layers;
    }

    /**
     * A PanoCamera gets VR mode on exactly when the screen is split; other cameras get only the
     * base viewport and projection.
     */
    @Override
    public void onRenderBefore(int eye, BasePanoRenderer renderer, RenderLayer layer, Camera cam) {
        // 双屏时开启VR模式
        if (cam instanceof CameraUtils.PanoCamera) {
            ((CameraUtils.PanoCamera) cam).setVRMode(!isSingle);
        }
        super.onRenderBefore(eye, renderer, layer, cam);
    }

    @Override
    public void onRender(int eye, BasePanoRenderer renderer, RenderLayer layer, Material defaultMaterial) {
        // For 3D models, only one of the children named sphere.0 and sphere.1 is made visible
        // before the scene draws: sphere.0 in single mode and for eye 0, sphere.1 for any other
        // eye. Missing children are skipped.
        RenderModel model = renderer.getRenderModel();
        if (isSingle()) {
            if (model != null && model.is3DModel()) {
                leftSphereVisiable(model);
            }
        } else {
            if (model != null && model.is3DModel()) {
                if (eye == 0) {
                    leftSphereVisiable(model);
                } else {
                    rightSphereVisiable(model);
                }
            }
        }
        super.onRender(eye, renderer, layer, defaultMaterial);
    }

    private void leftSphereVisiable(RenderModel model) {
        if (model.getChildByName("sphere.0") != null)
            model.getChildByName("sphere.0").setVisible(true);
        if (model.getChildByName("sphere.1") != null)
            model.getChildByName("sphere.1").setVisible(false);
    }

    private void rightSphereVisiable(RenderModel model) {
        if (model.getChildByName("sphere.0") != null)
            model.getChildByName("sphere.0").setVisible(false);
        if (model.getChildByName("sphere.1") != null)
            model.getChildByName("sphere.1").setVisible(true);
    }

    @Override
    public void onRenderAfter(int eye) {
        super.onRenderAfter(eye);
    }

    @Override
    public int getScreenType() {
        // This is the value sent to the listener by setSingle and switchSideBySide, so a side swap
        // alone reports the same type again.
        return isSingle ? super.getScreenType() : TYPE_VR;
    }
}
