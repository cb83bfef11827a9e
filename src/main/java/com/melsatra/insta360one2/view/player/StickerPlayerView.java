/*
 * Adds stickers to a panorama player. Each sticker is kept as a pair: a spherical sticker drawn in
 * the main render model that takes touches through the gesture controller, and a planar twin in a
 * secondary planar model that the thumbnail screen shows and export captures. mStickerMaps links
 * each spherical sticker to its twin, its resource id and whether it came from a face, while
 * mSphericalSticker marks the sticker the edit methods act on. getRenderModel must run first,
 * because it creates the planar model that most other methods use. Touch callbacks copy angle,
 * rotation and center changes onto the twin and report the sticker's screen box to a listener.
 */
package com.melsatra.insta360one2.view.player;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.melsatra.arcompose.ImageUtils;
import com.melsatra.arcompose.PanoInfo;
import com.melsatra.extradata.ARObject;
import com.melsatra.insta360.arutils.source.ISource;
import com.melsatra.insta360.arutils.source.SourceFactory;
import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.util.FrameworksAppConstants;
import com.melsatra.insta360.sdk.render.controller.GestureController;
import com.melsatra.insta360.sdk.render.renderer.model.PlanarModel;
import com.melsatra.insta360.sdk.render.renderer.model.PlanarRenderModel;
import com.melsatra.insta360.sdk.render.renderer.model.RenderModel;
import com.melsatra.insta360.sdk.render.renderer.model.ShaderPlanarStitchModel;
import com.melsatra.insta360.sdk.render.renderer.model.SphericalRenderModel;
import com.melsatra.insta360.sdk.render.renderer.model.sticker.ITouchArea;
import com.melsatra.insta360.sdk.render.renderer.model.sticker.PlanarStickerModel;
import com.melsatra.insta360.sdk.render.renderer.model.sticker.SphericalStickerModel;
import com.melsatra.insta360.sdk.render.renderer.model.sticker.StickerFactory;
import com.melsatra.insta360.sdk.render.renderer.screen.BaseScreen;
import com.melsatra.insta360.sdk.render.renderer.screen.ThumbnailScreen;
import com.melsatra.insta360.sdk.render.renderer.strategy.IRenderEffectStrategy;
import com.melsatra.insta360.sdk.render.renderer.strategy.LittleStarStrategy;
import com.melsatra.insta360.sdk.render.util.CaptureCallback;
import com.melsatra.insta360one2.utils.ApplyAttributeUtils;
import com.megvii.facepp.sdk.Facepp;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import org.rajawali3d.math.Matrix4;
import org.rajawali3d.math.vector.Vector3;

public class StickerPlayerView extends BasePlayerView {

    private static final Logger sLogger = Logger.getLogger(StickerPlayerView.class);

    /**
     * Faces whose confidence is below this are skipped by calculateFaceRect; with zero as the
     * limit, only negative confidences are dropped.
     */
    private static final float FACE_CONFIDENCE_LIMIT = 0;
    /**
     * Prefix of every generated sticker name.
     */
    private static final String STICKER_NAME = "sticker_name";

    /**
     * Keyed by the spherical sticker; each value holds the planar twin, the current resource id
     * and the face-attached flag. This HashMap's iteration order decides which face sticker gets
     * which resource, and the order of the list getters.
     */
    private HashMap<SphericalStickerModel, PlanarStickerRes> mStickerMaps = new HashMap<>();
    /**
     * Sticker the edit methods act on; when it is null, every edit method returns early.
     */
    private SphericalStickerModel mSphericalSticker;
    /**
     * Created in getRenderModel and handed to the thumbnail screen; export renders this model, not
     * the main one.
     */
    private PlanarRenderModel mPlanarRenderModel;

    private IStickerPlayerViewListener mStickerPlayerViewListener;

    /**
     * Guards tryFaceDetect against starting twice.
     */
    private boolean isFaceDetecting = false;
    /**
     * Resource ids last passed to attachStickerByFace, reused for later face placement.
     */
    private List<Integer> mResIdListForStickerAtFace;
    /**
     * Detected faces, plus the image size their rectangles are measured in; calculateFaceRect
     * divides by that size to get 0..1 coordinates.
     */
    private List<Facepp.Face> mFaces;
    private int mFaceWidth;
    private int mFaceHeight;

    /**
     * Rising counter: each new or touched sticker takes the current value and then bumps it, so
     * the latest one sorts on top. It is also appended to sticker names.
     */
    private int mZIndex = 0;

    public StickerPlayerView(Context context) {
        super(context);
    }

    public StickerPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StickerPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public StickerPlayerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Gives the planar model to the thumbnail screen as its content and enables its element
     * drawing.
     */
    @Override
    protected void applySecondaryRenderModel() {
        ((ThumbnailScreen) mRenderer.getRenderScreen()).setThumbHolder(mPlanarRenderModel);
        mPlanarRenderModel.setDrawElement(true);
    }

    /**
     * Builds the planar twin model before delegating. A source with an offset gets the stitching
     * shader model, and any other source gets the plain planar model. Saved view state is
     * reapplied only when it carries an extra matrix, and then the field of view and distance are
     * restored along with it.
     */
    @Override
    protected RenderModel getRenderModel(String path) {
        ISource source = getSource(mWork, mUrl);
        if (source != null && source.hasOffset()) {
            mPlanarRenderModel = new ShaderPlanarStitchModel(path, useWaterProofShader());
        } else {
            mPlanarRenderModel = new PlanarModel(path);
        }
        if (mRestoreStateParams != null) {
            if (mRestoreStateParams.mExtraMatrix != null) {
                mPlanarRenderModel.setPreMatrix(mRestoreStateParams.mExtraMatrix);
                mPlanarRenderModel.getCamera().setFieldOfView(mRestoreStateParams.mFov);
                mPlanarRenderModel.getCamera().setZ(mRestoreStateParams.mDistance);
            }
        }
        // The returned main model comes from the base class; the planar model is kept only in
        // mPlanarRenderModel.
        return super.getRenderModel(path);
    }

    @Override
    protected BaseScreen getRenderScreen(String path) {
        ThumbnailScreen thumbnailScreen = new ThumbnailScreen();
        // For a 1080-wide viewport this gives a 540 by 270 layer at the origin.
        thumbnailScreen.setOnCustomLayersCallback(new ThumbnailScreen.OnCustomLayersCallback() {
            @Override
            public BaseScreen.RenderLayer createThumbLayer(int viewportWidth, int viewportHeight) {
                // 2:1 thumbnail sized from the viewport width
                return new BaseScreen.RenderLayer(0, 0, viewportWidth / 2, viewportWidth / 4);
            }
        });
        return thumbnailScreen;
    }

    @Override
    protected IRenderEffectStrategy getRenderInitEffectStrategy() {
        // Little-star start view: field of view starts at 100 within 80..148, distance starts at
        // 650 within 600..750, and mDegreeX is 0.
        return new LittleStarStrategy() {
            @Override
            protected void initParams() {
                super.initParams();
                mNormalFov = 100;
                mNormalMinFov = 80;
                mNormalMaxFov = 148;
                mNormalDistance = 650;
                mNormalMinDistance = 600;
                mNormalMaxDistance = 750;
                mDegreeX = 0;
            }
        };
    }

    @Override
    public void setLogoEnabled(boolean enable) {
        super.setLogoEnabled(enable);
        // The logo goes on the planar model, so it shows in the thumbnail and in exported images;
        // it is removed only when one is present.
        if (enable) {
            ApplyAttributeUtils.setLogo(getLogoDefault(), FrameworksApplication.getInstance(), false, mRenderer,
                    mPlanarRenderModel, ApplyAttributeUtils.getSourceType(mUrlForParse));
        } else if (ApplyAttributeUtils.hasLogo(mPlanarRenderModel)) {
            ApplyAttributeUtils.removeLogo(mPlanarRenderModel);
        }
    }

    @Override
    public void setGyroAutoEnabled(boolean enable) {
        super.setGyroAutoEnabled(enable);
        if (enable) {
            ApplyAttributeUtils.setGyroAutoMatrix(mPlanarRenderModel, getGyroAutoMatrixDefault());
        } else {
            // An identity matrix clears any gyro correction on the planar model.
            ApplyAttributeUtils.setGyroAutoMatrix(mPlanarRenderModel, new Matrix4());
        }
    }

    @Override
    protected GestureController createGestureController() {
        GestureController gestureController = super.createGestureController();
        gestureController.setTraceMode(false);
        gestureController.setZoomEnabled(true);
        gestureController.setOnGestureChangeListener(new GestureController.OnGestureChangeListener() {
            @Override
            public void onChange() {
                // Copies the main view's trace matrix into the planar model so the thumbnail
                // follows the user's drag and zoom. It then reports the selected sticker's new
                // screen box.
                Matrix4 traceMatrix = mGestureController.getTraceMatrix();
                mPlanarRenderModel.setPreMatrix(traceMatrix);
                if (mStickerPlayerViewListener != null && mSphericalSticker != null) {
                    mStickerPlayerViewListener.onStickerChangedForUserGesture(calculateStickerRect(mSphericalSticker));
                }
            }

            @Override
            public void onActionUp() {

            }

            @Override
            public void onFlingEnd() {

            }

            @Override
            public void onZoomEnd() {

            }
        });
        gestureController.setOnGestureListener(new GestureDetector.OnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Each touch starts by clearing the selection, so the edit methods do nothing
                // afterwards unless onAreaTouch sets mSphericalSticker again.
                mSphericalSticker = null;
                if (mStickerPlayerViewListener != null) {
                    mStickerPlayerViewListener.onGestureDown();
                }
                return false;
            }

            @Override
            public void onShowPress(MotionEvent e) {

            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return false;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                return false;
            }

            @Override
            public void onLongPress(MotionEvent e) {

            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                return false;
            }
        });
        return gestureController;
    }

    @Override
    protected void afterRenderModelReplaced() {
        super.afterRenderModelReplaced();
    }

    /*=======================================   attach   =======================================*/

    public void attachSticker(int resId) {
        // Nothing happens until a render model exists.
        if (mRenderer == null || mRenderer.getRenderModel() == null) {
            return;
        }

        // Fixed world-space point, converted into the sphere's own coordinates. The clone is
        // needed because the conversion rotates its argument in place.
        Vector3 position = new Vector3(0.0, 0.435, -0.9);
        // Uses face angle 20 and rotation 0. Passing false skips a second conversion and also
        // records the sticker as manually attached. The new sticker becomes the current one.
        mSphericalSticker = attachSticker(resId, 20, 0, worldCoordToObjectPosition(position.clone()), false);
        mSphericalSticker.setSelected();

        // The box is measured inside a task queued on the render model and then posted to the UI
        // thread. It is dropped if the activity is gone or the selection was cleared in the
        // meantime.
        mRenderer.getRenderModel().internalOfferTask(null, new Runnable() {
            @Override
            public void run() {
                if (mActivity == null || mActivity.isFinishing()) {
                    return;
                }
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mSphericalSticker != null && mStickerPlayerViewListener != null) {
                            mStickerPlayerViewListener.onStickerRectCalculated(calculateStickerRect(mSphericalSticker));
                        }
                    }
                });
            }
        });
    }

    public void attachStickerByFace(List<Integer> resIdListForStickerAtFace) {
        // Keeps the list for later. With no faces yet it starts detection; otherwise it reports
        // the face count and attaches right away.
        mResIdListForStickerAtFace = resIdListForStickerAtFace;
        if (mFaces == null) {
            tryFaceDetect();
        } else {

            if (mStickerPlayerViewListener != null) {
                mStickerPlayerViewListener.onFaceDetectFinish(mResIdListForStickerAtFace, mFaces.size());
            }
            if (mResIdListForStickerAtFace != null) {
                doAttachStickerByFace(mResIdListForStickerAtFace);
            }
        }
    }

    public int getStickerNumber() {
        // Counts sticker pairs, both face-attached and manual.
        if (mStickerMaps != null) {
            return mStickerMaps.size();
        }
        return 0;
    }

    private void doAttachStickerByFace(List<Integer> resIdListForStickerAtFace) {
        // No faces means nothing to attach.
        if (mFaces.size() == 0) {
            return;
        }
        // fill exact stickers
        List<Integer> resIdListForSticker = new ArrayList<>();
        // Repeats shuffled copies of the ids until there is at least one per face. For example, 2
        // ids and 5 faces take three rounds, giving 6 ids of which the first 5 are used. Shuffling
        // each round varies which face gets which sticker.
        while (resIdListForSticker.size() < mFaces.size()) {
            List<Integer> resIds = new ArrayList<>(resIdListForStickerAtFace);
            Collections.shuffle(resIds);
            resIdListForSticker.addAll(resIds);
        }

        // If stickers are already on faces, they are only retextured with the new ids, in map
        // iteration order, instead of adding a second set.
        boolean hasAttached = false;
        for (Map.Entry<SphericalStickerModel, PlanarStickerRes> entry : mStickerMaps.entrySet()) {
            PlanarStickerRes value = entry.getValue();
            if (value.isFaceAttach) {
                hasAttached = true;
                break;
            }
        }
        if (hasAttached) {
            int index = 0;
            for (Map.Entry<SphericalStickerModel, PlanarStickerRes> entry : mStickerMaps.entrySet()) {
                PlanarStickerRes value = entry.getValue();
                if (value.isFaceAttach) {
                    // index counts only face-attached entries, so manual stickers keep their
                    // texture. Both models and mResId are updated so getStickerResList matches.
                    int resId = resIdListForSticker.get(index++);
                    value.mResId = resId;
                    SphericalStickerModel sphericalStickerModel = entry.getKey();
                    sphericalStickerModel.updateTexture(FrameworksApplication.getInstance(), resId);
                    PlanarStickerModel planarStickerModel = value.mPlanarStickerModel;
                    planarStickerModel.updateTexture(FrameworksApplication.getInstance(), resId);
                }
            }

        } else {
            // First time through: one sticker per face, with face i taking id i. Each one is
            // placed later on the renderer thread by calculateFaceRect.
            int i = 0;
            while (i < mFaces.size()) {
                int resId = resIdListForSticker.get(i);
                Facepp.Face face = mFaces.get(i);
                calculateFaceRect(resId, mFaceWidth, mFaceHeight, face);
                i++;
            }
        }

    }

    /**
     * Creates the spherical sticker and its planar twin from the same resource, angle, position
     * and rotation, and registers both under one name in their models' sticker managers. When
     * worldCoord is true, the position is first rotated into sphere space and normalized to unit
     * length. That same flag is stored as isFaceAttach. The angle bounds are set to 5 and 55.
     */
    private SphericalStickerModel attachSticker(int resId, float faceAngle, float rotation, Vector3 position, boolean worldCoord) {
        if (worldCoord) {
            worldCoordToObjectPosition(position);
            position.normalize();
        }
        String stickerName = generateStickerName();
        FrameworksApplication instance = FrameworksApplication.getInstance();
        String id = mRenderer.getId();

        SphericalStickerModel sphericalSticker = (SphericalStickerModel) StickerFactory.createSphericalSticker(instance, id, resId, faceAngle, position, rotation, 1, false);
        sphericalSticker.setZIndex(mZIndex);
        sphericalSticker.setMinAngle(5);
        sphericalSticker.setMaxAngle(55);
        // Names combine the clock in milliseconds with the z-index counter, so each sticker gets
        // its own name. The remove before each add keeps at most one manager entry per name.
        mRenderer.getRenderModel().getStickerManager().removeSticker(stickerName);
        mRenderer.getRenderModel().getStickerManager().addSticker(stickerName, sphericalSticker);
        // Only the spherical sticker is a touch area; the planar twin follows it through
        // mOnTouchAreaListener.
        mGestureController.registerTouchArea(sphericalSticker);

        PlanarStickerModel planarSticker = (PlanarStickerModel) StickerFactory.createPlanarSticker(FrameworksApplication.getInstance(), mRenderer.getId(), resId, faceAngle, position, rotation, 1, false);
        planarSticker.setZIndex(mZIndex);
        mPlanarRenderModel.getStickerManager().removeSticker(stickerName);
        mPlanarRenderModel.getStickerManager().addSticker(stickerName, planarSticker);
        // Keyed by the spherical sticker, so touch callbacks that receive it as an ITouchArea can
        // find the twin.
        mStickerMaps.put(sphericalSticker, new PlanarStickerRes(planarSticker, resId, worldCoord));

        sphericalSticker.setOnTouchAreaListener(mOnTouchAreaListener);
        // The next sticker draws above this one.
        mZIndex++;

        return sphericalSticker;
    }

    /**
     * Skips faces below the confidence limit and does nothing without a renderer. The geometry
     * runs later on the renderer thread because it reads the main model's sphere.
     */
    public void calculateFaceRect(final int resId, final int width, final int height, final Facepp.Face face) {
        if (face.confidence < FACE_CONFIDENCE_LIMIT) {
            return;
        }
        if (mRenderer == null) {
            return;
        }

        // 获取圆圈圈
        mRenderer.internalOfferTask(new Runnable() {
            @Override
            public void run() {
                // Normalizes the face box to 0..1 image coordinates. Example: a box 100..300 by
                // 200..400 in a 1000 by 500 image gives left 0.1, right 0.3, top 0.4, bottom 0.8
                // and center (0.2, 0.6).
                float left = 1.0f * face.rect.left / width;
                float top = 1.0f * face.rect.top / height;
                float right = 1.0f * face.rect.right / width;
                float bottom = 1.0f * face.rect.bottom / height;
                float centerX2 = 1.0f * (face.rect.left + face.rect.right) / 2 / width;
                float centerY2 = 1.0f * (face.rect.top + face.rect.bottom) / 2 / height;

                // shift the center upwards along the face's roll direction
                float value = (bottom - top) / 5;

                // roll is used as radians. In the example with roll 0, value is 0.08, dx is 0 and
                // dy is 0.08, so the center moves from v 0.6 to 0.52. A nonzero roll moves part of
                // that shift sideways by its sine.
                float dx = (float) Math.sin(face.roll) * value;
                float dy = (float) Math.cos(face.roll) * value;
                centerX2 = centerX2 - dx;
                centerY2 = centerY2 - dy;

                // Maps the shifted center and the four box corners onto the sphere.
                Vector3 center = ((SphericalRenderModel) mRenderer.getRenderModel()).uvTo3DPosition(centerX2, centerY2);
                Vector3 a = ((SphericalRenderModel) mRenderer.getRenderModel()).uvTo3DPosition(left, top);
                Vector3 b = ((SphericalRenderModel) mRenderer.getRenderModel()).uvTo3DPosition(left, bottom);
                Vector3 c = ((SphericalRenderModel) mRenderer.getRenderModel()).uvTo3DPosition(right, top);

                Vector3 d = ((SphericalRenderModel) mRenderer.getRenderModel()).uvTo3DPosition(right, bottom);

                // Half of each corner-to-corner diagonal in 3D; the larger one sets the sticker
                // size.
                float f1 = (float) Math.sqrt(Math.pow(a.x - d.x, 2) + Math.pow(a.y - d.y, 2) + Math.pow(a.z - d.z, 2)) / 2;

                float f2 = (float) Math.sqrt(Math.pow(b.x - c.x, 2) + Math.pow(b.y - c.y, 2) + Math.pow(b.z - c.z, 2)) / 2;

                sLogger.d("radius1:" + f1 + " radius2:" + f2);

                // The size angle is the arcsine of the larger half-diagonal over 800, in degrees,
                // scaled by 1.3. For example, 80 gives asin(0.1) = 5.74 degrees, which becomes
                // 7.46 after scaling.
                float degree = (float) Math.toDegrees(Math.asin(Math.max(f1, f2) / 800)) * 1.3f;
                // Rotation turns the roll into degrees and wraps it into 0..360, so roll 0.5 gives
                // 360 - 28.65 = 331.35. The center goes to world coordinates here, and
                // attachSticker with true rotates it back into sphere space and normalizes it.
                attachSticker(resId, degree, (float) (Math.toDegrees(-face.roll) + 360) % 360, objectPositionToWorldCoord(center), true);
            }
        });
    }

    /**
     * Format is the prefix, then the milliseconds, an underscore and the counter.
     */
    private String generateStickerName() {
        return STICKER_NAME + System.currentTimeMillis() + "_" + mZIndex;
    }

    /*=======================================   action   =======================================*/

    public boolean hasCurrentSticker() {
        // True while a sticker is selected.
        return mSphericalSticker != null;
    }

    /**
     * Flips the current mirror state and applies the same value to the sticker and its twin,
     * keeping them in step.
     */
    public void setStickerHorizontalMirror() {
        if (mSphericalSticker == null) {
            return;
        }
        boolean horizontalMirrorImage = !mSphericalSticker.isHorizontalMirrorImage();
        mSphericalSticker.setHorizontalMirrorImage(horizontalMirrorImage);
        mStickerMaps.get(mSphericalSticker).mPlanarStickerModel.setHorizontalMirrorImage(horizontalMirrorImage);
    }

    public void setStickerAngle(int faceAngle) {
        if (mSphericalSticker == null) {
            return;
        }
        mSphericalSticker.setAngleAndUpdate(faceAngle);
    }


    public void setStickerRotation(int rotation) {
        if (mSphericalSticker == null) {
            return;
        }
        mSphericalSticker.setRotationAndUpdate(rotation);
    }

    /**
     * Swaps the texture on both models and records the id, so getStickerResList and face
     * retexturing see the new value.
     */
    public void replaceSticker(int resId) {
        if (mSphericalSticker == null) {
            return;
        }
        mSphericalSticker.updateTexture(FrameworksApplication.getInstance(), resId);
        mStickerMaps.get(mSphericalSticker).mPlanarStickerModel.updateTexture(FrameworksApplication.getInstance(), resId);
        mStickerMaps.get(mSphericalSticker).mResId = resId;
    }

    /**
     * Finds the twin through mStickerMaps, so the map removal must stay after that lookup.
     * Clearing the listener and the selection stops this sticker reporting through
     * mOnTouchAreaListener.
     */
    public void removeSticker() {
        if (mSphericalSticker == null) {
            return;
        }
        mRenderer.getRenderModel().removeChild(mSphericalSticker);
        mGestureController.unregisterTouchArea(mSphericalSticker);
        mPlanarRenderModel.removeChild(mStickerMaps.get(mSphericalSticker).mPlanarStickerModel);
        mPlanarRenderModel.getStickerManager().removeSticker(mSphericalSticker.getName());
        mStickerMaps.remove(mSphericalSticker);
        mSphericalSticker.setOnTouchAreaListener(null);
        mSphericalSticker = null;
    }

    /**
     * Returns 0 when nothing is selected; the value is truncated to int.
     */
    public int getStickerRotation() {
        if (mSphericalSticker == null) {
            return 0;
        }
        return (int) mSphericalSticker.getRotation();
    }

    public int getStickerAngle() {
        if (mSphericalSticker == null) {
            return 0;
        }
        return (int) mSphericalSticker.getAngle();
    }

    public boolean isHasSticker() {
        return mStickerMaps.size() > 0;
    }

    /**
     * Returns null rather than an empty list when there are no stickers. The three list getters
     * walk the same HashMap, so their entries line up index by index as long as the map does not
     * change between calls.
     */
    public List<Double> getAngleList() {
        if (mStickerMaps.size() > 0) {
            List<Double> angles = new ArrayList<>();
            for (Map.Entry<SphericalStickerModel, PlanarStickerRes> entry : mStickerMaps.entrySet()) {
                SphericalStickerModel sphericalStickerModel = entry.getKey();
                angles.add(Double.valueOf(sphericalStickerModel.getAngle()));
            }
            return angles;
        }
        return null;
    }

    /**
     * Same order and null rule as getAngleList.
     */
    public List<Boolean> getMirrorList() {
        if (mStickerMaps.size() > 0) {
            List<Boolean> mirors = new ArrayList<>();
            for (Map.Entry<SphericalStickerModel, PlanarStickerRes> entry : mStickerMaps.entrySet()) {
                SphericalStickerModel sphericalStickerModel = entry.getKey();
                mirors.add(sphericalStickerModel.isHorizontalMirrorImage());
            }
            return mirors;
        }
        return null;
    }

    /**
     * Same order and null rule as getAngleList; ids reflect any replaceSticker or face
     * retexturing.
     */
    public List<Integer> getStickerResList() {
        if (mStickerMaps.size() > 0) {
            List<Integer> resList = new ArrayList<>();
            for (Map.Entry<SphericalStickerModel, PlanarStickerRes> entry : mStickerMaps.entrySet()) {
                PlanarStickerRes value = entry.getValue();
                resList.add(value.mResId);
            }
            return resList;
        }
        return null;
    }

    /**
     * True if any sticker came from face placement.
     */
    public boolean isFaceAttach() {
        if (mStickerMaps.size() > 0) {
            for (Map.Entry<SphericalStickerModel, PlanarStickerRes> entry : mStickerMaps.entrySet()) {
                PlanarStickerRes value = entry.getValue();
                if (value.isFaceAttach) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * True if any sticker was placed by attachSticker(int), the only path that passes false.
     */
    public boolean isManualAttach() {
        if (mStickerMaps.size() > 0) {
            for (Map.Entry<SphericalStickerModel, PlanarStickerRes> entry : mStickerMaps.entrySet()) {
                PlanarStickerRes value = entry.getValue();
                if (!value.isFaceAttach) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Renders the planar model with an identity pre-matrix so the capture ignores the user's
     * current view, and restores the saved matrix once capture succeeds. Output size is the
     * source's width and height. The listener gets 0 on success, or the error code when capture or
     * writing fails.
     */
    public void export(final String outputPath) {
        final Matrix4 lastMatrix = mPlanarRenderModel.getPreMatrix();
        mPlanarRenderModel.setPreMatrix(new Matrix4());
        // Creates any missing parent folders before the capture.
        File file = new File(outputPath);
        File parentFile = file.getParentFile();
        if (!parentFile.exists()) {
            parentFile.mkdirs();
        }
        sLogger.d("export " + Arrays.toString(mWork.getUrlsForPlay()) + " to " + outputPath);
        final ISource source = SourceFactory.create(mUrlForParse);
        mRenderer.renderAndCapture(source.getWidth(), source.getHeight(), mPlanarRenderModel, new CaptureCallback() {
            @Override
            public void onBeforeRender() {

            }

            @Override
            public void onSuccess(ByteBuffer data) {
                sLogger.d("export success");
                mPlanarRenderModel.setPreMatrix(lastMatrix);

                try {
                    // Pixels are four bytes each, so a row is width times 4 bytes; a
                    // 6000-pixel-wide source gives 24000-byte rows.
                    ImageUtils.compressToJpeg(data, source.getWidth(), source.getHeight(), source.getWidth() * 4, outputPath);
                    // Marks the JPEG as a panorama, then copies the source file's metadata onto
                    // the output. It stamps the output as stitched, with the current time as both
                    // creation and export time.
                    PanoInfo.writeImagePanoramaInfo(outputPath);

                    ARObject sourceARObject = ARObject.create(mUrlForParse);
                    ARObject destARObject = ARObject.create(outputPath);
                    destARObject.setFileType("stitch");
                    destARObject.setVersion(sourceARObject.getVersion());
                    destARObject.setSerialNumber(sourceARObject.getSerialNumber());
                    destARObject.setCreationTime(System.currentTimeMillis());
                    destARObject.setGps(sourceARObject.getGps());
                    destARObject.setIp(sourceARObject.getIp());
                    destARObject.setExportTime(System.currentTimeMillis());
                    destARObject.setCameraType(sourceARObject.getCameraType());
                    destARObject.setFWVersion(sourceARObject.getFWVersion());
                    destARObject.commit(3);
                } catch (IOException e) {
                    // Any write error reports failure and skips the success callback.
                    e.printStackTrace();
                    if (mStickerPlayerViewListener != null) {
                        mStickerPlayerViewListener.onStickerExported(outputPath, FrameworksAppConstants.ErrorCode.ERROR);
                    }
                    return;
                }

                if (mStickerPlayerViewListener != null) {
                    mStickerPlayerViewListener.onStickerExported(outputPath, 0);
                }
            }

            @Override
            public void onFailed(Throwable throwable) {
                sLogger.d("export fail");
                throwable.printStackTrace();
                if (mStickerPlayerViewListener != null) {
                    mStickerPlayerViewListener.onStickerExported(outputPath, FrameworksAppConstants.ErrorCode.ERROR);
                }
            }
        });
    }

    /*=======================================   detect   =======================================*/

    public void tryFaceDetect() {
        // Only sets the flag; a repeat call while it is set returns early.
        sLogger.d("try face detect");
        if (isFaceDetecting()) {
            return;
        }
        isFaceDetecting = true;
    }

    public boolean isFaceDetecting() {
        return isFaceDetecting;
    }

    /*=======================================   util   =======================================*/

    private Vector3 objectPositionToWorldCoord(Vector3 position) {
        // Rotates a copy by the model matrix of the child named sphere, leaving the argument
        // unchanged.
        Vector3 clone = position.clone();
        RenderModel renderModel = mRenderer.getRenderModel();
        Matrix4 sphereLocalTransForm = renderModel.getChildByName("sphere").getModelMatrix().clone();
        sphereLocalTransForm.rotateVector(clone);
        return clone;
    }

    /**
     * Rotates the argument itself by the inverse of the last node's model matrix and returns that
     * same object, so callers clone first when they need the original. The inverse is taken on a
     * clone, leaving the node's matrix untouched.
     */
    private Vector3 worldCoordToObjectPosition(Vector3 position) {
        RenderModel renderModel = mRenderer.getRenderModel();
        Matrix4 sphereWorldTransForm = renderModel.getLastNode().getModelMatrix();
        Matrix4 sphereLocalTransForm = sphereWorldTransForm.clone().inverse();
        sphereLocalTransForm.rotateVector(position);
        return position;
    }

    /*=======================================   callback   =======================================*/

    private SphericalStickerModel.OnTouchAreaListener mOnTouchAreaListener = new SphericalStickerModel.OnTouchAreaListener() {

        // One listener is shared by every sticker; it keeps each planar twin in step with its
        // spherical sticker. onSelected reports the box of mSphericalSticker, not of touchArea.
        @Override
        public void onSelected(ITouchArea touchArea) {
            if (mStickerPlayerViewListener != null) {
                mStickerPlayerViewListener.onStickerSelected(calculateStickerRect(mSphericalSticker));
            }
        }

        @Override
        public void onAreaTouch(ITouchArea touchArea) {
            // Touching a sticker selects it and lifts it to the top. It takes the next z-index on
            // both models, both node trees are re-sorted, and the touch areas are re-sorted to
            // match.
            mSphericalSticker = ((SphericalStickerModel) touchArea);
            mSphericalSticker.setZIndex(mZIndex);
            mRenderer.getRenderModel().getLastNode().sortChildren(mRenderer);
            mStickerMaps.get(mSphericalSticker).mPlanarStickerModel.setZIndex(mZIndex);
            mPlanarRenderModel.getLastNode().sortChildren(mRenderer);
            mGestureController.sortTouchAreas();
            mZIndex++;
        }

        @Override
        public void onChangeRotationCenter(ITouchArea touchArea, Vector3 center) {
            // The twin is looked up with the touched sticker, which may differ from
            // mSphericalSticker; the report always uses the selected one.
            mStickerMaps.get(touchArea).mPlanarStickerModel.setRotationCenter(center);
            if (mStickerPlayerViewListener != null && mSphericalSticker != null) {
                mStickerPlayerViewListener.onStickerCenterChanged(calculateStickerRect(mSphericalSticker));
            }
        }

        @Override
        public void onChangeAngle(ITouchArea touchArea, double angle) {
            mStickerMaps.get(touchArea).mPlanarStickerModel.setAngle(angle);
            if (mStickerPlayerViewListener != null && mSphericalSticker != null) {
                mStickerPlayerViewListener.onStickerAngleChanged(calculateStickerRect(mSphericalSticker));
            }
        }

        @Override
        public void onChangeRotation(ITouchArea touchArea, double rotation) {
            mStickerMaps.get(touchArea).mPlanarStickerModel.setRotation((float) rotation);
            if (mStickerPlayerViewListener != null && mSphericalSticker != null) {
                mStickerPlayerViewListener.onStickerRotationChanged(calculateStickerRect(mSphericalSticker));
            }
        }
    };

    /**
     * Projects the sticker to the panorama view's measured size and derives a rotated box. Returns
     * null without a renderer, or unless exactly four points come back.
     */
    private StickerInfo calculateStickerRect(SphericalStickerModel sphericalSticker) {
        if (mRenderer == null) {
            return null;
        }
        float rotation = sphericalSticker.getRotation();
        Stack<Vector3> v = sphericalSticker.object3DToScreenRect(new int[]{0, 0, mPanoramaView.getMeasuredWidth(), mPanoramaView.getMeasuredHeight()}, rotation);

        if (v != null && v.size() == 4) {
            // Points 0 and 2 form one diagonal and points 1 and 3 the other. Each side is a
            // diagonal times sqrt(2)/2, which is the side of a square with that diagonal: a
            // diagonal of 200 gives 141.4, truncated to 141.
            double width = Math.sqrt((v.get(0).x - v.get(2).x) * (v.get(0).x - v.get(2).x) +
                    (v.get(0).y - v.get(2).y) * (v.get(0).y - v.get(2).y)) * Math.sqrt(2) / 2;
            double height = Math.sqrt((v.get(1).x - v.get(3).x) * (v.get(1).x - v.get(3).x) +
                    (v.get(1).y - v.get(3).y) * (v.get(1).y - v.get(3).y)) * Math.sqrt(2) / 2;
            // The center is the middle of the points' bounding box; x values from 100 to 300 give
            // 200.
            double centerX = (Math.max(Math.max(Math.max(v.get(0).x, v.get(1).x), v.get(2).x), v.get(3).x) +
                    Math.min(Math.min(Math.min(v.get(0).x, v.get(1).x), v.get(2).x), v.get(3).x)) / 2;
            double centerY = (Math.max(Math.max(Math.max(v.get(0).y, v.get(1).y), v.get(2).y), v.get(3).y) +
                    Math.min(Math.min(Math.min(v.get(0).y, v.get(1).y), v.get(2).y), v.get(3).y)) / 2;
            return new StickerInfo((float) centerX, (float) centerY, (int) width, (int) height, rotation);
        }
        return null;
    }

    /**
     * Sticker box in the panorama view's pixels. mX and mY are the top-left corner of the
     * unrotated box.
     */
    public class StickerInfo {

        public int mWidth;
        public int mHeight;
        public float mCenterX;
        public float mCenterY;
        public float mRotation;
        public float mX;
        public float mY;

        public StickerInfo(float centerX, float centerY, int width, int height, float rotation) {
            mCenterX = centerX;
            mCenterY = centerY;
            mWidth = width;
            mHeight = height;
            mRotation = rotation;
            // Halving uses integer division: width 141 and center 500 give mX 430.
            mX = mCenterX - (mWidth/2);
            mY = mCenterY - (mHeight/2);
        }

        @Override
        public String toString() {
            return "StickerInfo{" +
                    "mWidth=" + mWidth +
                    ", mHeight=" + mHeight +
                    ", mCenterX=" + mCenterX +
                    ", mCenterY=" + mCenterY +
                    ", mRotation=" + mRotation +
                    ", mX=" + mX +
                    ", mY=" + mY +
                    '}';
        }
    }

    /**
     * Only one listener is kept; setting another replaces it, and null stops the callbacks.
     */
    public void setStickerPlayerViewListener(IStickerPlayerViewListener stickerPlayerViewListener) {
        mStickerPlayerViewListener = stickerPlayerViewListener;
    }

    /**
     * onStickerRectCalculated arrives on the UI thread. Any StickerInfo argument can be null when
     * the projection fails.
     */
    public interface IStickerPlayerViewListener {

        void onFaceDetectTakeLicenseFinish(List<Integer> stickerRes, boolean isSuccess);

        void onFaceDetectFinish(List<Integer> stickerRes, int faceNumber);

        void onStickerAngleChanged(StickerInfo stickerInfo);

        void onStickerRotationChanged(StickerInfo stickerInfo);

        void onStickerCenterChanged(StickerInfo stickerInfo);

        void onStickerSelected(StickerInfo stickerInfo);

        void onGestureDown();

        /**
         * result is 0 on success, otherwise the frameworks error code.
         */
        void onStickerExported(String outputPath, int result);

        void onStickerChangedForUserGesture(StickerInfo stickerInfo);

        void onStickerRectCalculated(StickerInfo stickerInfo);

    }

    /**
     * Pairs data for one spherical sticker: its planar twin, its resource id, and isFaceAttach,
     * which comes from the worldCoord argument of attachSticker.
     */
    private static class PlanarStickerRes {

        private PlanarStickerModel mPlanarStickerModel;
        private int mResId;
        private boolean isFaceAttach;

        private PlanarStickerRes(PlanarStickerModel planarStickerModel, int resId, boolean faceAttach) {
            mPlanarStickerModel = planarStickerModel;
            mResId = resId;
            isFaceAttach = faceAttach;
        }
    }
}
