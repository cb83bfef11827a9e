package com.melsatra.insta360.sdk.render.util;

import com.melsatra.insta360.sdk.render.renderer.model.RenderModel;

import org.rajawali3d.cameras.Camera;
import org.rajawali3d.cameras.OrthographicCamera;

/**
 * The cameras of the render models: a perspective camera inside the panorama sphere, and
 * orthographic cameras that look at a flat model.
 */
public class CameraUtils {

    /**
     * An orthographic camera that shows the region right - left by top - bottom (world units)
     * around the origin. setDstWidthAndHeight changes that region. With auto adapt on, the
     * region keeps its height and takes its width from the viewport's aspect, so the picture is
     * never stretched.
     */
    public static class PlanarCamera extends OrthographicCamera {
        private double mLeft;
        private double mRight;
        private double mBottom;
        private double mTop;
        private boolean mAutoAdaptive;

        PlanarCamera(double left, double right, double top, double bottom) {
            mLeft = left;
            mRight = right;
            mTop = top;
            mBottom = bottom;
        }

        public void setDstWidthAndHeight(double width, double height) {
            mLeft = -width / 2;
            mRight = width / 2;
            mBottom = -height / 2;
            mTop = height / 2;
        }

        public void setAutoAdaptive(boolean autoAdaptive) {
            mAutoAdaptive = autoAdaptive;
        }

        @Override
        public void setProjectionMatrix(int width, int height) {
            double left = mLeft, right = mRight;
            if (mAutoAdaptive && width > 0 && height > 0) {
                double halfWidth = (mTop - mBottom) * width / height / 2;
                double center = (mLeft + mRight) / 2;
                left = center - halfWidth;
                right = center + halfWidth;
            }
            synchronized (mFrustumLock) {
                mProjMatrix.setToOrthographic(left, right, mBottom, mTop, mNearPlane, mFarPlane);
            }
            mLastWidth = width;
            mLastHeight = height;
        }
    }

    /**
     * The perspective camera of the panorama. Without auto resize it keeps the size of its
     * projection once it has one, whatever size the surface takes. VR mode tells whether it is drawing
     * one eye of a split screen (each eye's layer then sets the projection).
     */
    public static class PanoCamera extends Camera {
        private boolean mNeedAutoResize = true;
        private boolean mVRMode;

        public void setNeedAutoResize(boolean needAutoResize) {
            mNeedAutoResize = needAutoResize;
        }

        public void setVRMode(boolean vrMode) {
            mVRMode = vrMode;
        }

        public boolean isVRMode() {
            return mVRMode;
        }

        @Override
        public void setProjectionMatrix(int width, int height) {
            if (!mNeedAutoResize && mLastWidth > 0 && mLastHeight > 0) {
                // Keeps the size it has; a new field of view still applies.
                super.setProjectionMatrix(mLastWidth, mLastHeight);
                return;
            }
            super.setProjectionMatrix(width, height);
        }
    }

    /**
     * Shows width by height world units.
     */
    public static PlanarCamera getOrthoCamera(String tag, int width, int height) {
        return getOrthoCamera(tag, -width / 2.0, width / 2.0, height / 2.0, -height / 2.0);
    }

    public static PlanarCamera getOrthoCamera(String tag, double left, double right, double top, double bottom) {
        PlanarCamera camera = new PlanarCamera(left, right, top, bottom);
        camera.setNearPlane(0.1);
        camera.setFarPlane(100);
        camera.setZ(4);
        return camera;
    }

    /**
     * A perspective camera at the centre of the panorama sphere; its far plane reaches past the
     * sphere even when the camera backs away for the little star view.
     */
    public static Camera getProjectCamera(String id) {
        Camera camera = new PanoCamera();
        camera.setNearPlane(1);
        camera.setFarPlane(RenderModel.DEFAULT_RADIUS * 4);
        camera.setFieldOfView(90);
        return camera;
    }
}
