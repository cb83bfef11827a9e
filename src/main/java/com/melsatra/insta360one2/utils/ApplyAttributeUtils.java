/*
 * Applies rendering effects to a panoramic renderer and its render model. The effects are logo
 * stickers, LUT, style, beauty, purple-fringe and watermark passes, gyro matrices, anti-shake
 * controllers, head tracking, VR split screen and effect strategies. Every method is static and
 * keeps no state of its own. Effects are keyed by the name constants below, or by the controller's
 * simple class name for anti-shake, so calling a setter again replaces the earlier effect instead
 * of stacking a second one. Filter and anti-shake changes are queued with
 * renderer.internalOfferTask and run later on the renderer's task queue, while logo, head-tracker
 * and VR changes act at once on the calling thread.
 */
package com.melsatra.insta360one2.utils;

import com.melsatra.insta360.sdk.render.renderer.filter.IPanoComponent;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;

import com.melsatra.android.gpuimage.GPUImageFilter;
import com.melsatra.android.gpuimage.extra.impl.BeautifyTypeFilter;
import com.melsatra.extradata.ARObject;
import com.melsatra.extradata.protobuf.ExtraMetadata;
import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.model.lutfilter.LutFilter;
import com.melsatra.insta360.frameworks.model.stylefilter.StyleFilter;
import com.melsatra.insta360.sdk.render.controller.GestureController;
import com.melsatra.insta360.sdk.render.controller.HeadTrackerController;
import com.melsatra.insta360.sdk.render.controller.gyro.VideoAntiShakeController;
import com.melsatra.insta360.sdk.render.renderer.Insta360PanoRenderer;
import com.melsatra.insta360.sdk.render.renderer.filter.RajawaliFilterAdapter;
import com.melsatra.insta360.sdk.render.renderer.model.PlanarRenderModel;
import com.melsatra.insta360.sdk.render.renderer.model.PlanarStitchModel;
import com.melsatra.insta360.sdk.render.renderer.model.RenderModel;
import com.melsatra.insta360.sdk.render.renderer.model.ShaderPlanarStitchModel;
import com.melsatra.insta360.sdk.render.renderer.model.SphericalRenderModel;
import com.melsatra.insta360.sdk.render.renderer.model.SphericalStitchModel;
import com.melsatra.insta360.sdk.render.renderer.model.sticker.ISticker;
import com.melsatra.insta360.sdk.render.renderer.model.sticker.StickerFactory;
import com.melsatra.insta360.sdk.render.renderer.screen.DoubleScreen;
import com.melsatra.insta360.sdk.render.renderer.strategy.IRenderEffectStrategy;
import com.melsatra.insta360one2.camera.One2Camera;
import com.melsatra.insta360one2.model.logo.Logo;

import org.rajawali3d.math.Matrix4;
import org.rajawali3d.math.Quaternion;
import org.rajawali3d.math.vector.Vector3;
import org.rajawali3d.postprocessing.IPostProcessingComponent;
import org.rajawali3d.postprocessing.passes.RmPurplePass;

/**
 * 设置全景相机画面渲染效果工具类
 */
public class ApplyAttributeUtils {
    /**
     * Compared with the camera type read from the stream's metadata to recognise footage that
     * needs the ONE logo placement.
     */
    private static final String CAMERA_TYPE_INSTA360_ONE = "Insta360 ONE";

    private static final Logger sLogger = Logger.getLogger(ApplyAttributeUtils.class);

    /**
     * Keys under which passes and the logo sticker are registered; each setter removes the
     * component with its key before adding a new one, so a repeated call swaps the effect rather
     * than adding another copy.
     */
    public static final String WATERMARK_NAME = "watermark_name";
    public static final String LUT_FILTER_NAME = "lut_filter_name";
    public static final String STYLE_FILTER_NAME = "style_filter_name";
    public static final String BEAUTY_FILTER_NAME = "beauty_filter_name";
    public static final String LOGO_NAME = "logo_name";
    public static final String REMOVE_PURPLE_BOUNDARY_NAME = "remove_purple_boundary_name";

    /**
     * Only ONE changes behaviour here: it moves the logo to another axis and rotates it by -90
     * degrees.
     */
    public enum SourceType {
        DEFAULT,  // 默认流
        ONE, // Insta360 ONE 生成的文件
    }

    /**
     * The USB stream name is checked first, so the live USB stream is DEFAULT without parsing any
     * metadata. Otherwise the name is parsed into an ARObject, which must report the ONE camera
     * type and the USB trigger source. A null object, a missing camera type or any other trigger
     * source all fall through to DEFAULT.
     */
    public static SourceType getSourceType(String streamName) {
        if (streamName != null && streamName.equalsIgnoreCase(One2Camera.getUSBStreamName())) {
            return SourceType.DEFAULT;
        }
        // create can return null here, which the next condition handles.
        ARObject arObject = ARObject.create(streamName);
        if (arObject != null && arObject.getCameraType() != null
                && arObject.getCameraType().equals(CAMERA_TYPE_INSTA360_ONE)
                && arObject.getTriggerSource() == ExtraMetadata.TriggerSource.USB.getValue()) {
            return SourceType.ONE;
        }
        return SourceType.DEFAULT;
    }

    /**
     * 设置陀螺仪自动水平校正的后置矩阵
     * @param renderModel
     * @param matrix
     */
    @Deprecated
    public static void setGyroAutoMatrix(RenderModel renderModel, Matrix4 matrix) {
        if (renderModel == null) {
            sLogger.e("setGyroAutoMatrix, but renderModel is null");
            return;
        }
        // Sets the post matrix; disabling rolling-shutter anti-shake later resets this same post
        // matrix to identity, which discards a matrix set here.
        renderModel.setPostMatrix(matrix);
    }

    /**
     * 设置陀螺仪角度递进的前置矩阵
     *
     * @param laterMatrix
     * @param renderModel
     */
    public static void setGyroManualMatrix(Matrix4 laterMatrix, RenderModel renderModel) {
        if (renderModel == null) {
            sLogger.e("setGyroManualMatrix, but renderModel is null");
            return;
        }
        // Uses the pre matrix, which is kept apart from the post matrix that the auto matrix and
        // anti-shake reset use.
        renderModel.setPreMatrix(laterMatrix);
    }

    public static Vector3 getLogoVector(SourceType sourceType) {
        // ONE footage puts the logo on the +X axis; everything else puts it on -Y.
        return sourceType == SourceType.ONE ? Vector3.X : Vector3.NEG_Y;
    }

    public static int getLogoRotation(Logo logo, SourceType sourceType) {
        // Example: a logo rotation of 90 gives 0 for ONE and stays 90 for DEFAULT, matching the
        // axis change in getLogoVector.
        return sourceType == SourceType.ONE ? logo.getRotation() - 90 : logo.getRotation();
    }

    /**
     * 设置Logo角标
     * @param logo
     * @param context
     * @param isSphericalStitch
     * @param renderer
     * @param renderModel
     * @param sourceType
     */
    public static void setLogo(Logo logo, Context context, boolean isSphericalStitch, Insta360PanoRenderer renderer, RenderModel renderModel, SourceType sourceType) {
        // logo itself is not checked for null and is dereferenced below.
        if (renderer == null || renderModel == null) {
            sLogger.e("setLogo, but renderer or renderModel is null");
            return;
        }

        String rendererId = renderer.getId();
        // Four variants: isSphericalStitch picks a spherical or planar sticker, and a custom logo
        // passes its logo id where a built-in one passes its resource id. The angle is scaled by
        // 0.65 in every variant, e.g. an angle of 40 becomes 26.
        ISticker sticker = isSphericalStitch ?
                (logo.isCustomLogo() ?
                        StickerFactory.createSphericalSticker(context, rendererId, logo.getLogoId(), logo.getAngle() * 0.65, getLogoVector(sourceType), getLogoRotation(logo, sourceType), logo.getAlpha(), true)
                        :
                        StickerFactory.createSphericalSticker(context, rendererId, logo.getLogoResId(), logo.getAngle() * 0.65, getLogoVector(sourceType), getLogoRotation(logo, sourceType), logo.getAlpha(), true)
                ) :
                (logo.isCustomLogo() ?
                        StickerFactory.createPlanarSticker(context, rendererId, logo.getLogoId(), logo.getAngle() * 0.65, getLogoVector(sourceType), getLogoRotation(logo, sourceType), logo.getAlpha(), true)
                        :
                        StickerFactory.createPlanarSticker(context, rendererId, logo.getLogoResId(), logo.getAngle() * 0.65, getLogoVector(sourceType), getLogoRotation(logo, sourceType), logo.getAlpha(), true));

        // 如果有logo，移除
        removeLogo(renderModel);
        // The old logo was removed just above, so the key is registered only once.
        renderModel.getStickerManager().addSticker(LOGO_NAME, sticker);
    }

    public static void removeLogo(RenderModel renderModel) {
        if (renderModel == null) {
            sLogger.e("removeLogo, but renderModel is null");
            return;
        }
        renderModel.getStickerManager().removeSticker(LOGO_NAME);
    }

    public static boolean hasLogo(RenderModel renderModel) {
        if (renderModel == null) {
            sLogger.e("hasLogo, but renderModel is null");
            return false;
        }
        // Looks for a child named LOGO_NAME under the model's last node instead of asking the
        // sticker manager that setLogo and removeLogo use.
        return renderModel.getLastNode().getChildByName(LOGO_NAME) != null;
    }

    /**
     * 设置LUT滤镜
     *
     * @param lutFilter
     * @param renderer
     */
    public static void setLutFilter(LutFilter lutFilter, final Insta360PanoRenderer renderer) {
        sLogger.d("setLutFilter " + lutFilter);
        if (renderer == null) {
            sLogger.e("setLutFilter, but renderer is null");
            return;
        }
        final LutFilter filter = lutFilter;
        // Runs later on the renderer's task queue, so the filter is captured in a final variable
        // and read when the task runs.
        renderer.internalOfferTask(new Runnable() {
            @Override
            public void run() {
                // 移除LUT滤镜
                IPanoComponent component = renderer.getPostProcessingManager().removeComponent(LUT_FILTER_NAME);
                // The removed pass is destroyed before a new one is built, so the replaced
                // filter's resources are released.
                if (component != null) {
                    component.onDestroy();
                }
                // 设置LUT滤镜
                GPUImageFilter gpuImageFilter = filter.newGPUImageFilter();
                if (gpuImageFilter != null) {
                    RajawaliFilterAdapter lutFilterAdapter = new RajawaliFilterAdapter(renderer, gpuImageFilter);
                    lutFilterAdapter.setName(LUT_FILTER_NAME);
                    // Inserted at position 1 instead of appended like the other effects, so passes
                    // appended later stay behind it whatever order the effects were switched on
                    // in.
                    renderer.getPostProcessingManager().insertPass(1, lutFilterAdapter);
                }
            }
        });
    }

    /**
     * 设置风格滤镜
     *
     * @param styleFilter
     * @param renderer
     */
    public static void setStyleFilter(StyleFilter styleFilter, final Insta360PanoRenderer renderer) {
        sLogger.d("setStyleFilter " + styleFilter);
        if (renderer == null) {
            sLogger.e("setStyleFilter, but renderer is null");
            return;
        }
        final StyleFilter filter = styleFilter;
        renderer.internalOfferTask(new Runnable() {
            @Override
            public void run() {
                // 移除风格滤镜
                IPanoComponent component = renderer.getPostProcessingManager().removeComponent(STYLE_FILTER_NAME);
                if (component != null) {
                    component.onDestroy();
                }
                // 设置风格滤镜
                GPUImageFilter gpuImageFilter = filter.newGPUImageFilter();
                if (gpuImageFilter != null) {
                    RajawaliFilterAdapter styleFilterAdapter = new RajawaliFilterAdapter(renderer, gpuImageFilter);
                    styleFilterAdapter.setName(STYLE_FILTER_NAME);
                    // Appended at the end, so the style pass's place among appended passes follows
                    // the order of the calls.
                    renderer.getPostProcessingManager().addPass(styleFilterAdapter);
                }
            }
        });
    }

    /**
     * 设置美颜滤镜级别
     *
     * @param level
     * @param renderer
     */
    public static void setBeautyFilterLevel(final int level, final Insta360PanoRenderer renderer) {
        sLogger.d("setBeautyFilterLevel " + level);
        if (renderer == null) {
            sLogger.e("setBeautyFilterLevel, but renderer is null");
            return;
        }
        renderer.internalOfferTask(new Runnable() {
            @Override
            public void run() {
                // 移除美颜滤镜
                IPanoComponent component = renderer.getPostProcessingManager().removeComponent(BEAUTY_FILTER_NAME);
                if (component != null) {
                    component.onDestroy();
                }
                BeautifyTypeFilter beautifyTypeFilter = null;
                // A level of 0 or below only removes the beauty pass. Positive levels are shifted
                // down by one for the filter, e.g. level 1 becomes 0 and level 3 becomes 2.
                if (level > 0) {
                    beautifyTypeFilter = new BeautifyTypeFilter(FrameworksApplication.getInstance(), level - 1);
                }
                if (beautifyTypeFilter != null) {
                    RajawaliFilterAdapter beautyFilterAdapter = new RajawaliFilterAdapter(renderer, beautifyTypeFilter);
                    beautyFilterAdapter.setName(BEAUTY_FILTER_NAME);
                    renderer.getPostProcessingManager().addPass(beautyFilterAdapter);
                }
            }
        });
    }

    /**
     * 设置是否开启视频滚动快门防抖
     *
     * @param enable        是否开启防抖
     * @param renderer
     * @param renderModel
     */
    public static void setRollingShutterAntishakeEnabled(boolean enable, final Insta360PanoRenderer renderer, final RenderModel renderModel, final VideoAntiShakeController videoAntiShakeController) {
        // videoAntiShakeController is not null-checked; it is used only inside the enable task.
        if (renderer == null || renderModel == null) {
            sLogger.e("setRollingShutterAntishakeEnabled, but renderer or renderModel is null");
            return;
        }
        if (enable) {
            renderer.internalOfferTask(new Runnable() {
                @Override
                public void run() {
                    // Only stitch models get the controller; for any other model the enable task
                    // does nothing.
                    if (renderModel instanceof SphericalStitchModel ||
                            renderModel instanceof PlanarStitchModel ||
                            renderModel instanceof ShaderPlanarStitchModel) {
                        // The model is rebuilt against the renderer's current source before the
                        // controller is pointed at it.
                        renderModel.buildModel(renderer, renderer.getSourceManager().getCurrentSource());
                        videoAntiShakeController.setHolders(renderModel);
                        videoAntiShakeController.setEnabled(true);
                        // Registered under the controller's simple class name, the same key basic
                        // anti-shake uses, so both modes share one slot and either disable path
                        // removes whichever is registered.
                        renderer.getControllerManager().addController(VideoAntiShakeController.class.getSimpleName(), videoAntiShakeController);
                    }
                }
            });
        } else {
            renderer.internalOfferTask(new Runnable() {
                @Override
                public void run() {
                    // After the controller is removed, the post matrix is reset to identity so the
                    // last correction does not stay on the picture.
                    renderer.getControllerManager().removeController(VideoAntiShakeController.class.getSimpleName());
                    // 重置后置矩阵
                    renderModel.setPostMatrix(new Matrix4());
                }
            });
        }
    }

    /**
     * 设置是否开启基础防抖
     *
     * @param enable        是否开启防抖
     */
    public static void setBasicAntishakeEnabled(final boolean enable, final Insta360PanoRenderer renderer, final RenderModel renderModel, final VideoAntiShakeController videoAntiShakeController) {
        if (renderer == null || renderModel == null) {
            sLogger.e("setBasicAntishakeEnabled, but renderer or renderModel is null");
            return;
        }
        if (enable) {
            renderer.internalOfferTask(new Runnable() {
                @Override
                public void run() {
                    renderModel.buildModel(renderer, renderer.getSourceManager().getCurrentSource());
                    // A spherical model hands its layer 1 to the controller and a planar model
                    // hands the model itself. Other model types skip setHolders, but the
                    // controller is still enabled and registered.
                    if (renderModel instanceof SphericalRenderModel) {
                        SphericalRenderModel sphericalRenderModel = (SphericalRenderModel) renderModel;
                        videoAntiShakeController.setHolders(sphericalRenderModel.getLayerAt(1));
                    } else if (renderModel instanceof PlanarRenderModel) {
                        PlanarRenderModel planarRenderModel = (PlanarRenderModel) renderModel;
                        videoAntiShakeController.setHolders(planarRenderModel);
                    }
                    videoAntiShakeController.setEnabled(enable);
                    renderer.getControllerManager().addController(VideoAntiShakeController.class.getSimpleName(), videoAntiShakeController);
                }
            });
        } else {
            renderer.internalOfferTask(new Runnable() {
                @Override
                public void run() {
                    renderer.getControllerManager().removeController(VideoAntiShakeController.class.getSimpleName());
                    // Disabling resets layer 1 to the identity orientation, whatever the model
                    // type.
                    renderModel.getLayerAt(1).setOrientation(new Quaternion());
                }
            });
        }
    }

    /**
     * 设置是否开启去紫边滤镜
     *
     * @param enable        是否开启去紫边
     * @param renderer
     */
    public static void setRemovePurpleEnabled(final boolean enable, final Insta360PanoRenderer renderer) {
        if (renderer == null) {
            sLogger.e("setRemovePurpleEnabled, but renderer is null");
            return;
        }
        renderer.internalOfferTask(new Runnable() {
            @Override
            public void run() {
                // 移除紫边滤镜
                IPanoComponent component = renderer.getPostProcessingManager().removeComponent(REMOVE_PURPLE_BOUNDARY_NAME);
                if (component != null) {
                    component.onDestroy();
                }
                // With enable false the task only removes the existing pass.
                if (enable) {
                    RmPurplePass rmPurplePass = new RmPurplePass(renderer.getId());
                    rmPurplePass.setName(REMOVE_PURPLE_BOUNDARY_NAME);
                    renderer.getPostProcessingManager().addPass(rmPurplePass);
                }
            }
        });
    }

    /**
     * 设置是否开启水印
     *
     * @param enable        是否开启水印
     * @param renderer
     */
    public static void setWatermarkEnabled(final boolean enable, final Insta360PanoRenderer renderer, final int x, final int y) {
        if (renderer == null) {
            sLogger.e("setWatermarkEnabled, but renderer is null");
            return;
        }
        renderer.internalOfferTask(new Runnable() {
            @Override
            public void run() {
                // 移除水印
                IPanoComponent component = renderer.getPostProcessingManager().removeComponent(WATERMARK_NAME);
                if (component != null) {
                    component.onDestroy();
                }
                if (enable) {
                    RajawaliFilterAdapter filterAdapter = new RajawaliFilterAdapter(renderer,
                            WatermarkUtils.getWatermarkFilter(WatermarkUtils.getWatermarkRect(renderer.getDefaultViewportWidth(), renderer.getDefaultViewportHeight(), x, y)));
                    filterAdapter.setName(WATERMARK_NAME);
                    renderer.getPostProcessingManager().addPass(filterAdapter);
                }
            }
        });
    }

    /**
     * 设置是否开启随手摇
     *
     * @param enable        是否开启随手摇
     * @param gestureController
     */
    public static void setHeadTrackerEnabled(boolean enable, GestureController gestureController, HeadTrackerController headTrackerController) {
        if (gestureController == null || headTrackerController == null) {
            sLogger.e("setHeadTrackerEnabled, but gestureController or headTrackerController is null");
            return;
        }
        // While head tracking is on, vertical drag is turned off and the gesture holders are
        // reset, so an earlier drag offset is not added to the tracked orientation. Turning it off
        // restores vertical drag and resets the tracker's holders.
        if (enable) {
            gestureController.setVerticalEnabled(false);
            gestureController.resetHolders();
            headTrackerController.setEnabled(true);
        } else {
            gestureController.setVerticalEnabled(true);
            headTrackerController.setEnabled(false);
            headTrackerController.resetHolders();
        }
    }

    /**
     * 设置是否切换为VR模式
     *
     * @param enable        当前是否VR模式
     * @param headTrackerEnable 当前是否随手摇模式
     * @param renderer
     * @param gestureController
     * @param headTrackerController
     */
    public static void setVRModeEnabled(boolean enable, Activity activity, boolean headTrackerEnable, Insta360PanoRenderer renderer, GestureController gestureController, HeadTrackerController headTrackerController, final int orientation) {
        if (renderer == null || gestureController == null || headTrackerController == null) {
            sLogger.e("setVRModeEnabled, but renderer or gestureController or headTrackerController is null");
            return;
        }
        // With any other screen type the call returns silently and changes nothing, not even the
        // orientation.
        if (!(renderer.getRenderScreen() instanceof DoubleScreen)) {
            // 仅双屏渲染时支持切换
            return;
        }
        if (enable) {
            // 重置画面角度
            renderer.getRenderModel().getLayerAt(0).setOrientation(new Quaternion());
            // 1. 切换为双屏
            DoubleScreen doubleScreen = (DoubleScreen) renderer.getRenderScreen();
            doubleScreen.setSingle(false);
            // 2. 打开随手摇交互，同时关闭垂直方向交互
            setHeadTrackerEnabled(true, gestureController, headTrackerController);
            // 3. 设置横屏状态
            headTrackerController.setScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else {
            // 1. 切换为单屏
            DoubleScreen doubleScreen = (DoubleScreen) renderer.getRenderScreen();
            doubleScreen.setSingle(true);
            // 2. 恢复原有随手摇状态
            setHeadTrackerEnabled(headTrackerEnable, gestureController, headTrackerController);
            // 3. 恢复原有屏幕方向
            headTrackerController.setScreenOrientation(orientation);
            activity.setRequestedOrientation(orientation);
        }
    }

    /**
     * 设置渲染效果策略
     *
     * @param renderer
     * @param strategy
     * @param isAnim
     */
    public static void setEffectStrategy(Insta360PanoRenderer renderer, IRenderEffectStrategy strategy, boolean isAnim) {
        if (renderer == null) {
            sLogger.e("setEffectStrategy, but renderer is null");
            return;
        }
        // isAnim chooses between the animated switch and the immediate one.
        if (isAnim) {
            renderer.setRenderEffectStrategyWithAnimation(strategy);
        } else {
            renderer.setRenderEffectStrategy(strategy);
        }
    }
}
