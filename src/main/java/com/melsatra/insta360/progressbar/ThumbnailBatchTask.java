/*
 * Carries one off-screen render request: the source path, target size, camera field of view and
 * distance, orientations for the render model and for two layers, and two callbacks. Through the
 * BatchTask overrides, onInit applies the target size and onCreateNewImageFilter supplies a
 * PanoRenderFilter, which reads these getters for each frame. onTaskComplete decodes the encoded
 * result bytes into a Bitmap for OffscreenRender's callback. It then calls the done listener,
 * which OffscreenRender uses to submit its next queued task.
 */
package com.melsatra.insta360.progressbar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.melsatra.arcompose.BatchImageFilter;
import com.melsatra.arcompose.BatchTask;

import org.rajawali3d.math.Matrix4;
import org.rajawali3d.math.Quaternion;

public class ThumbnailBatchTask extends BatchTask {

    private Context context;

    private String path;

    private int targetWidth;
    private int targetHeight;

    /**
     * Like cameraZ, a value of 0 means unset: PanoRenderFilter only applies values above zero.
     */
    private double fov = 0;

    private double cameraZ = 0;

    private Quaternion renderOrientation;

    private Quaternion layer0Orientation;

    private Quaternion layer1Orientation;

    private Matrix4 preMatrix = null;

    private Matrix4 postMatrix = null;

    private OffscreenRender.Callback callback;
    private OffscreenRender.TaskDoneListener listener;

    /**
     * Matches this task in OffscreenRender's queue and is echoed back in onResult so callers can
     * pair results with requests.
     */
    private int id;

    public ThumbnailBatchTask(Context context, int id, String path) {
        super(path);
        this.context = context;
        this.id = id;
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public int getId() {
        return id;
    }

    @Override
    public BatchImageFilter onCreateNewImageFilter() {
        return new PanoRenderFilter();
    }

    @Override
    public int onInit() {
        // Hands the sizes from the setters to the base class, so setTargetWidth and
        // setTargetHeight must be called before the task is initialized.
        setTargetSize(targetWidth, targetHeight);
        return 0;
    }

    @Override
    public boolean onIsCompatibleWithTask(BatchTask batchTask) {
        return true;
    }

    public Context getContext() {
        return context;
    }


    public void setFov(double fov) {
        this.fov = fov;
    }


    public void setTargetWidth(int targetWidth) {
        this.targetWidth = targetWidth;
    }

    /**
     * Layers other than 0 and 1 are ignored here, and getLayerOrientation returns null for them.
     */
    public void setLayerOrientation(int layer, Quaternion quaternion) {
        if (layer == 0) {
            layer0Orientation = quaternion;
        } else if (layer == 1) {
            layer1Orientation = quaternion;
        }
    }

    public void setCallback(OffscreenRender.Callback callback) {
        this.callback = callback;
    }

    public void setListener(OffscreenRender.TaskDoneListener listener) {
        this.listener = listener;
    }

    public void setRenderOrientation(Quaternion orientation) {
        this.renderOrientation = orientation;
    }


    public void setCameraZ(double cameraZ) {
        this.cameraZ = cameraZ;
    }


    public void setTargetHeight(int targetHeight) {
        this.targetHeight = targetHeight;
    }


    public int getTargetWidth() {
        return targetWidth;
    }

    public Quaternion getLayerOrientation(int layer) {
        if (layer == 0) {
            return layer0Orientation;
        } else if (layer == 1) {
            return this.layer1Orientation;
        }
        return null;
    }

    public int getTargetHeight() {
        return targetHeight;
    }

    public double getFov() {
        return fov;
    }

    public double getCameraZ() {
        return cameraZ;
    }

    public Quaternion getRenderOrientation() {
        return renderOrientation;
    }

    public Matrix4 getPreMatrix() {
        return preMatrix;
    }

    @Override
    public void onTaskComplete(int result, byte[] data) {
        if (null != callback) {
            Bitmap bmp = null;
            // A nonzero result leaves bmp null; on 0 the bytes are decoded as an encoded image,
            // and decodeByteArray yields null if it cannot decode them.
            if (result == 0) {
                bmp = BitmapFactory.decodeByteArray(data, 0, data.length);
            }
            callback.onResult(id, path, result, bmp);
        }
        // The done listener runs after the callback and even when no callback is set, so
        // OffscreenRender can still move on to its next task.
        if (null != listener) {
            listener.onTaskDone(id);
        }
    }
}
