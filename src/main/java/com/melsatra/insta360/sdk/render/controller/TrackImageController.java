/*
 * Follows an image region across frames of the panorama using a KCF tracker. Each enabled update
 * renders the model scene into an offscreen target shrunk by mScale and reads its RGB pixels back.
 * The first pass initializes the tracker on the scaled crop rect; later passes update it. A
 * success is reported as the rect scaled back up plus the rotation between the 3D directions of
 * the first and current region centers. initTrack must supply both rects before updates do
 * anything, and the tracker object's lock guards the rects and tracker state against releaseTrack.
 */
package com.melsatra.insta360.sdk.render.controller;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.opengl.GLES20;
import android.os.Environment;
import android.util.Log;

import com.melsatra.algorithm.KCFTracker;
import com.melsatra.insta360.sdk.render.renderer.Insta360PanoRenderer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Stack;

import com.melsatra.insta360.sdk.render.ext3d.ExtObject3D;
import org.rajawali3d.ATransformable3D;
import org.rajawali3d.materials.textures.TextureManager;
import org.rajawali3d.math.Matrix4;
import org.rajawali3d.math.Quaternion;
import org.rajawali3d.math.vector.Vector3;
import com.melsatra.insta360.sdk.render.renderer.PanoRenderTarget;
import com.melsatra.insta360.sdk.render.util.GLPixels;
import org.rajawali3d.scene.RajawaliScene;
import org.rajawali3d.util.ScreenGrab;

public class TrackImageController extends PanoramaController {
    private static final String TAG = "TrackImageController";
    private static final boolean DEBUG = false;
    private static final String DEBUG_BITMAP_SAVE_PATH = Environment.getExternalStorageDirectory() + "/Download/SmartTrack/";
    private static final String DEBUG_BITMAP_SAVE_PATH_ALL = DEBUG_BITMAP_SAVE_PATH + "All/";
    private static final String DEBUG_BITMAP_SAVE_PATH_RECT = DEBUG_BITMAP_SAVE_PATH + "Rect/";

    private int mDebugBitmapIndex = 0;
    Insta360PanoRenderer mRenderer;
    RajawaliScene mRenderModelScene;
    OnTrackImageCallback mCallback;
    /**
     * Offscreen render target, recreated whenever the scaled target size changes.
     */
    PanoRenderTarget mRenderTarget = null;


    /**
     * mLimitRect's size divided by mScale sets the offscreen size; mCropRect is the starting
     * region in full-scale coordinates.
     */
    Rect mLimitRect;
    Rect mCropRect;

    boolean mRollEnabled;

    KCFTracker mKCFTracker = new KCFTracker();
    /**
     * False until the next update initializes the tracker; it is cleared again by
     * releaseKCFTracker.
     */
    boolean mIsKCFInit;
    /**
     * Downscale factor for the offscreen image; a 1920x960 limit rect with 6 gives a 320x160
     * target.
     */
    float mScale = 6.0f;

    public TrackImageController(Insta360PanoRenderer renderer, OnTrackImageCallback callback) {
        mRenderer = renderer;
        mCallback = callback;
        mRenderModelScene = mRenderer.getRenderModelScene();
        // Tracking runs only for onUpdate calls whose flags include bit 2.
        mFlags = 2;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
    }

    public void initTrack(Rect limitRect, Rect cropRect) {
        mLimitRect = limitRect;
        mCropRect = cropRect;
    }

    /**
     * Clearing the rects makes update return early. The retry budget is restored and the tracker
     * released, so a later initTrack starts a fresh track.
     */
    public void releaseTrack() {
        synchronized (mKCFTracker) {
            mLimitRect = null;
            mCropRect = null;
            retry = mRetryTime;
            releaseKCFTracker();
        }
    }

    /**
     * Normalized 3D direction of the first region's center; every result rotation starts from it.
     */
    Vector3 mInitVector;

    public void setScale(float scale) {
        mScale = scale;
    }

    /**
     * retry counts down across failed updates and is restored only by setRetryTime or
     * releaseTrack; a success does not refill it.
     */
    int mRetryTime = 1;
    int retry = mRetryTime;

    public void setRetryTime(int retry) {
        mRetryTime = retry;
        this.retry = mRetryTime;
    }

    public interface OnTrackImageCallback {
        void onTrackResult(Rect rect, Quaternion quaternion);

        void onFailed();
    }


    public void setRollEnabled(boolean rollEnabled) {
        mRollEnabled = rollEnabled;
    }

    @Override
    public void onUpdate(int flags, Object... params) {
        if (!mEnabled) {
            return;
        }
        if (getHolders() == null) {
            return;
        }
        if (!updateEnabled(flags)) {
            return;
        }
        update();
    }

    private void update() {
        synchronized (mKCFTracker) {
            if (mLimitRect == null || mCropRect == null) {
                return;
            }
            try {
                // A size change makes the old texture and tracker unusable, so both are released
                // and the next pass initializes the tracker on the new image.
                if (mRenderTarget == null || mRenderTarget.getWidth() != getTargetWidth() || mRenderTarget.getHeight() != getTargetHeight()) {
                    if (mRenderTarget != null) {
                        mRenderTarget.getTexture().shouldRecycle(true);
                        TextureManager.getInstance().taskRemove(mRenderTarget.getTexture());
                        mRenderTarget.deinit();
                    }
                    releaseKCFTracker();
                    mRenderTarget = new PanoRenderTarget(mRenderer.getId(), "fc_rt_" + System.currentTimeMillis(), getTargetWidth(), getTargetHeight());
                    mRenderTarget.createAndCatchException();
                }

                // The viewport and screen size are switched to the target size only for this
                // offscreen pass; the finally block restores the defaults.
                GLES20.glViewport(0, 0, getTargetWidth(), getTargetHeight());
                mRenderer.getRenderScreen().onSizeChanged(getTargetWidth(), getTargetHeight());
                mRenderModelScene.render(0, 0, mRenderTarget, null);
                // Binding the target's framebuffer makes the pixel read below come from the
                // offscreen image, not the screen.
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mRenderTarget.getFrameBufferHandle());

                KCFTracker.TrackerImage trackerImage = new KCFTracker.TrackerImage();
                trackerImage.width = getTargetWidth();
                trackerImage.height = getTargetHeight();
                trackerImage.data = GLPixels.getRGBPixelsFromBuffer(0, 0, trackerImage.width, trackerImage.height);

                if (!mIsKCFInit) {
                    // Works on a copy so mCropRect stays full scale. For example,
                    // (600,300,900,600) with scale 6 becomes (100,50,150,100) in target pixels.
                    Rect cropRect = new Rect(mCropRect.left, mCropRect.top, mCropRect.right, mCropRect.bottom);
                    scaleRect(cropRect, 1.0f / mScale);
                    Log.i(TAG, "init: " + cropRect.toString());
                    mKCFTracker.init(trackerImage, cropRect);
                    mIsKCFInit = true;
                    mInitVector = transfer(cropRect.centerX(), cropRect.centerY());
                } else {
                    Rect rect = new Rect();
                    boolean result = mKCFTracker.update(trackerImage, rect);
                    if (result) {
                        Vector3 current = transfer(rect.centerX(), rect.centerY());
                        // The rotation that carries the first center's direction onto the current
                        // one.
                        Quaternion quaternion = Quaternion.createFromRotationBetween(mInitVector, current);
                        Log.i(TAG, "success:" + retry + " result: " + rect.toString());
                        // Converts the result back to full-scale coordinates before it is
                        // reported.
                        scaleRect(rect, mScale);
                        if (mCallback != null) {
                            mCallback.onTrackResult(rect, quaternion);
                        }
                    } else if (retry-- > 0) {
                        Log.i(TAG, "retry time:" + retry);
                        update();
                    } else {
                        Log.i(TAG, "failed:" + retry);
                        if (mCallback != null) {
                            mCallback.onFailed();
                        }
                    }
                }

            } catch (Throwable e) {
                Log.e(TAG, "track update error", e);
                if (mCallback != null) {
                    mCallback.onFailed();
                }
            } finally {
                // Always returns to the default framebuffer and viewport so normal rendering
                // continues unaffected.
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
                GLES20.glViewport(0, 0, mRenderer.getDefaultViewportWidth(), mRenderer.getDefaultViewportHeight());
                mRenderer.getRenderScreen().onSizeChanged(mRenderer.getDefaultViewportWidth(), mRenderer.getDefaultViewportHeight());
            }
        }
    }

    /**
     * Creates the directory if needed, then deletes the files directly inside it.
     */
    private void createAndClear(File dir) {
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File[] files = dir.listFiles();
        for (File file : files) {
            file.delete();
        }
    }

    /**
     * Writes the bitmap as a JPEG at quality 100; an IOException is only printed.
     */
    private void saveBitmap(Bitmap bitmap, File target) {

        try {
            FileOutputStream out = new FileOutputStream(target);
            boolean result = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
            Log.d(TAG,"saveBitmap result: "+result);
        } catch (
                IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * Projects a target-pixel point into 3D using the offscreen viewport and keeps the second of
     * the two returned points, normalized. It returns null when the projection does not return
     * exactly two points.
     */
    private Vector3 transfer(int x, int y) {
        int[] viewport = new int[]{0, 0, getTargetWidth(), getTargetHeight()};
        Stack<Vector3> out = mRenderer.getRenderModel().screenPointTo3D(x, y, viewport);
        Vector3 result = null;
        if (out != null && out.size() == 2) {
            result = out.get(1).clone();
            result.normalize();
        }
        return result;
    }

    /**
     * Rotates the given vector in place by the inverse of the "sphere" child's parent matrix,
     * normalizes it and returns the same instance.
     */
    public Vector3 transformVector(Vector3 vector) {
        ExtObject3D mainModel = (ExtObject3D) mRenderer.getRenderModel().getChildByName("sphere");
        Matrix4 matrix = mainModel.getParentMatrix().clone();
        matrix.inverse();
        matrix.rotateVector(vector);
        vector.normalize();
        return vector;
    }

    /**
     * Every non-null holder receives the same quaternion instance.
     */
    private void setHolderQuaternion(Quaternion quaternion) {
        ATransformable3D[] holders = getHolders();
        if (holders != null) {
            for (ATransformable3D holder : holders) {
                if (holder == null) {
                    continue;
                }
                holder.setOrientation(quaternion);
            }
        }
    }

    public Quaternion getHolderQuaternion() {
        if (getHolder(0) != null) {
            return getHolder(0).getOrientation();
        }
        return null;
    }

    /**
     * Rounds to the nearest pixel: a width of 1000 with scale 6 gives 166.67 + 0.5, which
     * truncates to 167.
     */
    public int getTargetWidth() {
        return (int) (mLimitRect.width() / mScale + 0.5f);
    }

    public int getTargetHeight() {
        return (int) (mLimitRect.height() / mScale + 0.5f);
    }


    public void scaleRect(Rect rect, float scale) {
        // The check uses mScale, not the scale argument, so nothing is scaled when mScale is 1.
        // Each edge is rounded to the nearest integer.
        if (mScale != 1) {
            rect.left = (int) (rect.left * scale + 0.5f);
            rect.top = (int) (rect.top * scale + 0.5f);
            rect.right = (int) (rect.right * scale + 0.5f);
            rect.bottom = (int) (rect.bottom * scale + 0.5f);
        }
    }

    private void releaseKCFTracker() {
        // deinit is called only on an initialized tracker; the flag is cleared either way.
        if (mIsKCFInit) {
            mKCFTracker.deinit();
        }
        mIsKCFInit = false;
    }

    @Override
    public void destroy() {
        // Frees the offscreen texture and target and the tracker, then drops the renderer and
        // callback references.
        if (mRenderTarget != null) {
            mRenderTarget.getTexture().shouldRecycle(true);
            TextureManager.getInstance().taskRemove(mRenderTarget.getTexture());
            mRenderTarget.deinit();
            mRenderTarget = null;
        }
        releaseKCFTracker();
        mRenderer = null;
        mCallback = null;
        super.destroy();
    }

}
