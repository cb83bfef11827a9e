/*
 * Base scene node for panorama render models. The constructor builds a chain of nested
 * transformation layers, and every child add, lookup and removal goes to the deepest layer.
 * Subclasses fill mHolder and the parallel image and video material arrays in initModel and
 * initMaterial. buildModel and updateModel call these once, guarded by flags, and
 * updateTextureCatchException then picks the image or video material for each holder by texture
 * type. Tasks queued without a renderer run at the start of render, before drawing. render can
 * also hide sticker children for a single draw.
 */
package com.melsatra.insta360.sdk.render.renderer.model;

import com.melsatra.insta360.sdk.render.ext3d.ExtObject3D;
import android.util.Log;

import com.melsatra.insta360.arutils.source.ISource;
import com.melsatra.insta360.arutils.utils.Insta360Log;
import com.melsatra.insta360.sdk.render.renderer.BasePanoRenderer;
import com.melsatra.insta360.sdk.render.renderer.Insta360PanoRenderer;
import com.melsatra.insta360.sdk.render.renderer.model.sticker.ISticker;
import com.melsatra.insta360.sdk.render.renderer.model.sticker.StickerManager;
import com.melsatra.insta360.sdk.render.util.CameraUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Stack;

import org.rajawali3d.Object3D;
import org.rajawali3d.cameras.Camera;
import org.rajawali3d.materials.Material;
import org.rajawali3d.materials.textures.ATexture;
import org.rajawali3d.math.Matrix4;
import org.rajawali3d.math.Quaternion;
import org.rajawali3d.math.vector.Vector3;

public abstract class RenderModel extends ExtObject3D {

    private static final String TAG = "RenderModel";

    public static final int DEFAULT_RADIUS = 800;
    /**
     * Default grid density used by subclass constructors that receive no segment counts.
     */
    public static final int DEFAULT_SEGMENTS_W = 100;
    public static final int DEFAULT_SEGMENTS_H = 50;

    // default should be 3
    private int mLayerCounter = 3;
    /**
     * True once initModel has run, set by buildModel or updateModel.
     */
    protected boolean mHasBuild = false;
    private boolean mHasInitMaterial = false;

    protected Material[] mImageMaterials = null;
    protected Material[] mVideoMaterials = null;
    /**
     * Entry i pairs with mImageMaterials[i] and mVideoMaterials[i]; updateTextureCatchException
     * relies on the three arrays having matching lengths.
     */
    protected Object3D[] mHolder = null;
    protected ATexture mCurTexture = null;
    protected ATexture mSecondaryTexture = null;

    protected Camera mCamera;
    /**
     * Guarded by synchronizing on the list itself. It is filled from any thread and drained in
     * render.
     */
    private final LinkedList<Runnable> mFrameTaskQueue = new LinkedList<>();

    protected Matrix4 mPreMatrix = new Matrix4();
    protected Matrix4 mPostMatrix = new Matrix4();

    protected List<Object3D> mLayers = new ArrayList<>();

    /**
     * Whether the elements on the model (its stickers and logo) are drawn with it.
     */
    private boolean mDrawElement = true;

    /**
     * Builds this -> L0 -> L1 -> L2 for the default count of 3, and getLastNode then returns L2.
     * The first node goes through super.addChild because this class's addChild redirects to the
     * deepest layer, which does not exist yet.
     */
    public RenderModel(String id) {
        Object3D lastNode = this;
        for (int i = 0; i < mLayerCounter; i++) {
            Object3D transformationNode = new ExtObject3D();
            // This is true only on the first pass, while lastNode is still the model itself.
            if (lastNode.equals(this)) {
                super.addChild(transformationNode);
            } else {
                lastNode.addChild(transformationNode);
            }
            mLayers.add(transformationNode);

            lastNode = transformationNode;
        }

        // Only this constructor sets a camera; the two-argument constructor leaves mCamera null
        // until switchCamera is called.
        mCamera = CameraUtils.getProjectCamera(id);
    }

    /**
     * With layerCounter 0, mLayers stays empty and getLastNode, and every child method built on
     * it, throws.
     */
    public RenderModel(String id, int layerCounter) {
        mLayerCounter = layerCounter;
        Object3D lastNode = this;
        mLayers = new ArrayList<>();
        for (int i = 0; i < mLayerCounter; i++) {
            Object3D transformationNode = new ExtObject3D();
            if (lastNode.equals(this)) {
                super.addChild(transformationNode);
            } else {
                lastNode.addChild(transformationNode);
            }
            mLayers.add(transformationNode);
            lastNode = transformationNode;
        }
    }

    public abstract void initModel(BasePanoRenderer pano, ISource source);

    public abstract void initMaterial(String id, ISource source);

    public Camera getCamera() {
        return mCamera;
    }

    /**
     * Stores the caller's matrix by reference, so later changes to that object show up in anything
     * that reads mPreMatrix.
     */
    public void setPreMatrix(Matrix4 preRotation) {
        mPreMatrix = preRotation;
    }

    @Deprecated
    public void setPreMatrixOnGLThread(Insta360PanoRenderer panoRenderer, Matrix4 preRotation) {
        setPreMatrix(preRotation);
    }

    public Matrix4 getPreMatrix() {
        return mPreMatrix;
    }

    public void setPostMatrix(Matrix4 postMatrix) {
        mPostMatrix = postMatrix;
    }

    @Deprecated
    public void setPostMatrixOnGLThread(Insta360PanoRenderer panoRenderer, Matrix4 postRotation) {
        setPostMatrix(postRotation);
    }

    public void setOrientationOnGLThread(Insta360PanoRenderer panoRenderer, Quaternion quaternion) {
        setOrientationOnGLThread(panoRenderer, this, quaternion);
    }

    /**
     * The orientation is not applied now. It is queued and applied when the task runs.
     */
    public void setOrientationOnGLThread(Insta360PanoRenderer panoRenderer, final Object3D object3D, final Quaternion quaternion) {
        internalOfferTask(panoRenderer, new Runnable() {
            @Override
            public void run() {
                object3D.setOrientation(quaternion);
            }
        });
    }

    public Matrix4 getPostMatrix() {
        return mPostMatrix;
    }


    public void switchCamera(Camera camera) {
        mCamera = camera;
    }

    public boolean hasBuild() {
        return mHasBuild;
    }

    /**
     * Used when no renderer is given; the task then runs at the start of this model's next render.
     */
    private boolean internalOfferTask(Runnable task) {
        synchronized (mFrameTaskQueue) {
            return mFrameTaskQueue.offer(task);
        }
    }

    public void onSurfaceSizeChanged(int width, int height) {
        // Do nothing
    }

    public boolean typeEquals(RenderModel renderModel) {
        return getClass().equals(renderModel.getClass());
    }

    /**
     * Takes one task at a time and releases the lock before running it, so a task can queue more
     * work. The loop keeps going until the queue is empty, so tasks added during draining run in
     * the same pass.
     */
    private void performFrameTasks() {
        while (true) {
            Runnable task;
            synchronized (mFrameTaskQueue) {
                task = mFrameTaskQueue.poll();
            }
            if (task != null) {
                task.run();
            } else {
                break;
            }
        }
    }

    @Override
    public void render(Camera camera, Matrix4 projMatrix, Matrix4 vMatrix, Matrix4 parentMatrix, Material material) {
        // perform frame tasks
        performFrameTasks();
        // The common path draws everything with no visibility changes.
        if (mDrawElement) {
            super.render(camera, projMatrix, vMatrix, parentMatrix, material);
            return;
        }
        // The visible elements are hidden for this draw only.
        List<Object3D> hidden = new ArrayList<>();
        // Only direct children of the deepest layer that implement ISticker and are currently
        // visible are hidden, and exactly those are made visible again after the draw.
        Object3D lastNode = getLastNode();
        for (int i = 0; i < lastNode.getNumChildren(); i++) {
            Object3D child = lastNode.getChildAt(i);
            if (child instanceof ISticker && child.isVisible()) {
                child.setVisible(false);
                hidden.add(child);
            }
        }
        super.render(camera, projMatrix, vMatrix, parentMatrix, material);
        for (Object3D child : hidden) {
            child.setVisible(true);
        }
    }

    public void setDrawElement(boolean drawElement) {
        mDrawElement = drawElement;
    }

    public boolean needDrawElement() {
        return mDrawElement;
    }

    public void deInit() {
        // Do nothing
    }

    /**
     * A given renderer takes the task into its own queue; a null renderer falls back to this
     * model's queue.
     */
    public void internalOfferTask(Insta360PanoRenderer panoRenderer, Runnable task) {
        if (panoRenderer == null) {
            internalOfferTask(task);
        } else {
            panoRenderer.internalOfferTask(task);
        }
    }

    public boolean is3DModel() {
        return false;
    }

    public Object3D getLayerAt(int index) {
        return mLayers.get(index);
    }

    /**
     * Behaves the same as addChildByName: the child goes under the deepest layer and gets the
     * given name.
     */
    public void addChildByTag(String tag, Object3D child) {
        Object3D lastLayer = getLastNode();
        lastLayer.addChild(child);
        child.setName(tag);
    }

    public void addChildByName(String name, Object3D child) {
        Object3D lastLayer = getLastNode();
        lastLayer.addChild(child);
        child.setName(name);
    }

    /**
     * Clears the name, so a child added this way cannot be found later through getChildByName or
     * getChildByTag.
     */
    @Override
    public void addChild(Object3D child) {
        Object3D lastLayer = getLastNode();
        lastLayer.addChild(child);
        // clear the name
        child.setName("");
    }

    /**
     * The cast holds because the constructors add only ExtObject3D nodes to mLayers.
     */
    public ExtObject3D getLastNode() {
        return (ExtObject3D) mLayers.get(mLayers.size() - 1);
    }

    public Object3D getChildByTag(String tag) {
        return getLastNode().getChildByName(tag);
    }

    @Override
    public Object3D getChildByName(String name) {
        return getLastNode().getChildByName(name);
    }

    @Override
    public boolean removeChild(Object3D child) {
        return getLastNode().removeChild(child);
    }

    /**
     * Returns false when the deepest layer has no child with that name.
     */
    public boolean removeChild(String name) {
        Object3D obj = getChildByName(name);
        if (obj != null) {
            return getLastNode().removeChild(obj);
        }
        return false;
    }

    /**
     * initModel runs at most once, but initMaterial also runs when the model was built only
     * through updateModel. For example, calling updateModel and then buildModel runs initModel
     * once and initMaterial once.
     */
    public void buildModel(BasePanoRenderer pano, ISource source) {
        if (!mHasBuild || !mHasInitMaterial) {
            Insta360Log.i(TAG, "before init model");
            if (!mHasBuild) {
                initModel(pano, source);
            }
            Insta360Log.i(TAG, "before init material");
            initMaterial(pano.getId(), source);
            Insta360Log.i(TAG, "after init material");
            mHasBuild = true;
            mHasInitMaterial = true;
        }
    }

    /**
     * This path never creates materials, so buildModel must still run before textures can be
     * applied.
     */
    public void updateModel(BasePanoRenderer pano, ISource source) {
        if (!mHasBuild) {
            Log.i(TAG, "updateModel initModel");
            initModel(pano, source);
            Log.i(TAG, "updateModel initModele");
            mHasBuild = true;
        }
    }

    public void updateTexture(ATexture texture) {
        updateTexture(texture, null);
    }

    /**
     * A TextureException is logged and swallowed; the model keeps whatever state the failed call
     * left.
     */
    public void updateTexture(ATexture texture, ATexture secondaryTexture) {
        try {
            updateTextureCatchException(texture, secondaryTexture);
        } catch (ATexture.TextureException e) {
            Log.e(TAG, e.getMessage());
        }
    }

    public void updateTextureCatchException(ATexture texture) throws ATexture.TextureException {
        updateTextureCatchException(texture, null);
    }

    /**
     * Requires buildModel to have filled mHolder and both material arrays. Both materials of each
     * holder are cleared first, so switching between video and image textures leaves no stale
     * texture on the unused material.
     */
    public void updateTextureCatchException(ATexture texture, ATexture secondaryTexture) throws ATexture.TextureException {
        Insta360Log.i(TAG, "updateTexture:" + texture.getTextureName());
        Material material;
        for (int i = 0; i < mHolder.length; i++) {
            clearTextures(mVideoMaterials[i]);
            clearTextures(mImageMaterials[i]);
            if (texture.getTextureType() == ATexture.TextureType.VIDEO_TEXTURE) {
                material = mVideoMaterials[i];
            } else {
                material = mImageMaterials[i];
            }
            material.addTexture(texture);

            if (secondaryTexture != null) {
                // The same secondary instance is renamed and added to every holder's material, so
                // shaders sample it as uSecondaryTexture.
                secondaryTexture.setTextureName("uSecondaryTexture");
                material.addTexture(secondaryTexture);
            }

            mHolder[i].setMaterial(material);
        }
        // Stored only after every holder has its material, so a throw partway through leaves the
        // previous values in place.
        mCurTexture = texture;
        mSecondaryTexture = secondaryTexture;
    }

    /**
     * Returns null here; a model with stickers has to override this.
     */
    public StickerManager getStickerManager() {
        return null;
    }

    public ATexture getCurTexture() {
        return mCurTexture;
    }

    public Object3D[] getHolders() {
        return mHolder;
    }

    /**
     * Returns null here; projection is available only where a subclass implements it.
     */
    public double[] object3DToScreenPoint(Vector3 point3D, int[] viewport, Matrix4 projViewModelMatrix) {
        return null;
    }

    public Stack<Vector3> screenPointTo3D(double x, double y, int[] viewport) {
        return null;
    }
}
