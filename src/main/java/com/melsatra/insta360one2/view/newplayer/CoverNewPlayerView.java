/*
 * Shows a work as a paused still and exports one rendered frame of it to an image file.
 * getRenderModel builds a second planar model, mPlanarRenderModel, beside the base model.
 * applySecondaryRenderModel then hands it to the ThumbnailScreen as its thumb holder.
 * setLogoEnabled and export also act on that model, so it must exist before any of them run. After
 * the source loads, the view pauses and either restores saved state or seeks to 0. Seek
 * completions and export results go to the cover listener when one is set.
 */
package com.melsatra.insta360one2.view.newplayer;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;

import com.melsatra.arcompose.PanoInfo;
import com.melsatra.insta360.arutils.exception.SourceException;
import com.melsatra.insta360.arutils.source.ISource;
import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.model.IWork;
import com.melsatra.insta360.frameworks.util.CoordinateUtil;
import com.melsatra.insta360.frameworks.util.FrameworksAppConstants;
import com.melsatra.insta360.sdk.render.controller.gyro.VideoAntiShakeController;
import com.melsatra.insta360.sdk.render.renderer.model.PlanarModel;
import com.melsatra.insta360.sdk.render.renderer.model.PlanarRenderModel;
import com.melsatra.insta360.sdk.render.renderer.model.RenderModel;
import com.melsatra.insta360.sdk.render.renderer.model.ShaderPlanarStitchModel;
import com.melsatra.insta360.sdk.render.renderer.screen.BaseScreen;
import com.melsatra.insta360.sdk.render.renderer.screen.ThumbnailScreen;
import com.melsatra.insta360.sdk.render.renderer.strategy.IRenderEffectStrategy;
import com.melsatra.insta360.sdk.render.source.OnLoadSourceListener;
import com.melsatra.insta360.sdk.render.util.CaptureCallback;
import com.melsatra.insta360.share.IShareDependency;
import com.melsatra.insta360one2.utils.ApplyAttributeUtils;
import com.melsatra.insta360one2.view.player.BasePlayerView;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;

import org.rajawali3d.materials.textures.ISurfacePlayer;
import org.rajawali3d.math.Matrix4;
import org.rajawali3d.math.Quaternion;

public class CoverNewPlayerView extends BaseNewPlayerView implements IShareDependency.ICoverNewPlayerView {

    private static final Logger sLogger = Logger.getLogger(CoverNewPlayerView.class);

    /**
     * Built only in getRenderModel, and only when getSource returns a source; otherwise it keeps
     * its earlier value, which may be null.
     */
    private PlanarRenderModel mPlanarRenderModel;
    /**
     * Receives seek-complete and export callbacks; every use checks it for null first.
     */
    private IShareDependency.ICoverPlayerView.ICoverPlayerViewListener mCoverPlayerViewListener;
    /**
     * Set from outside; when it is null, getRenderInitEffectStrategy logs an error and uses the
     * base strategy.
     */
    private IRenderEffectStrategy mStrategy;

    public CoverNewPlayerView(Context context) {
        super(context);
    }

    public CoverNewPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CoverNewPlayerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CoverNewPlayerView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
    }

    @Override
    protected boolean autoPlayAfterPrepared() {
        // Playback is never started on prepare; loadSourceFinish pauses and positions the player
        // instead.
        return false;
    }

    @Override
    protected boolean isGestureControllerEnabled() {
        // Touch gestures are on only when play is not driven by angle.
        return !getPlayWithAngle();
    }

    @Override
    protected boolean isUseRollingShutterRenderModel() {
        return false;
    }

    @Override
    protected ISurfacePlayer.OnPreparedListener createOnPreparedListener() {
        // The base listener is captured once here and runs before mIsPlayerPrepared is set, so it
        // still sees the flag unset.
        final ISurfacePlayer.OnPreparedListener onPreparedListener = super.createBaseOnPreparedListener();
        return new ISurfacePlayer.OnPreparedListener() {
            @Override
            public void onPrepared(ISurfacePlayer surfacePlayer) {
                if (onPreparedListener != null) {
                    onPreparedListener.onPrepared(surfacePlayer);
                }
                mIsPlayerPrepared = true;
            }
        };
    }

    @Override
    protected ISurfacePlayer.OnStateChangedListener createOnStateChangedListener() {
        return super.createBaseOnStateChangedListener();
    }

    @Override
    protected OnLoadSourceListener createOnLoadSourceListener() {
        return new OnLoadSourceListener() {
            @Override
            public void loadSourceFinish(ISource source) {
                setLoadingSource(false);
                onLoadSourceFinish();
                // Pausing and then seeking makes the first or restored frame the still that is
                // shown.
                pause(true);
                if (mRestoreStateParams != null) {
                    applyRestoreStateParams();
                } else {
                    seekTo(0);
                }
            }

            @Override
            public void loadSourceError(SourceException e) {
                // Errors get the base behaviour by building a fresh base listener and forwarding
                // to it.
                OnLoadSourceListener onLoadSourceListener = CoverNewPlayerView.super.createOnLoadSourceListener();
                if (onLoadSourceListener != null) {
                    onLoadSourceListener.loadSourceError(e);
                }
            }
        };
    }

    @Override
    protected ISurfacePlayer.OnSeekCompleteListener createOnSeekCompleteListener() {
        final ISurfacePlayer.OnSeekCompleteListener onSeekCompleteListener = super.createOnSeekCompleteListener();
        return new ISurfacePlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(ISurfacePlayer surfacePlayer) {
                if (onSeekCompleteListener != null) {
                    onSeekCompleteListener.onSeekComplete(surfacePlayer);
                }

                // Runs after the base seek handling on every seek, so the listener sees the
                // finished position.
                if (mCoverPlayerViewListener != null) {
                    mCoverPlayerViewListener.onCoverSeekComplete();
                }
            }
        };
    }

    @Override
    protected RenderModel getRenderModel(String url) {
        // The source is looked up by mUrl, while the models get the url argument.
        ISource source = getSource(mWork, mUrl);
        if (source != null) {
            if (source.hasOffset()) {
                mPlanarRenderModel = new ShaderPlanarStitchModel(url, useWaterProofShader());
            } else {
                // Multiplying by 1.0f forces float division: a 1920x1080 source gives a = 1.777…,
                // so the plane is 4 wide and 2.25 tall. Integer division would give 1 and a 4x4
                // plane.
                float a = source.getWidth() * 1.0f / source.getHeight();
                mPlanarRenderModel = new PlanarModel(url, 4f, 4f / a);
                mPlanarRenderModel.setCameraAutoAdaptive(true);
                ((PlanarModel) mPlanarRenderModel).setAdaptiveSizeToSurface(true);
                mPlanarRenderModel.onSurfaceSizeChanged(source.getWidth(), source.getHeight());
            }
        }
        // The base model is still returned as the main render model; mPlanarRenderModel is only
        // the secondary one.
        return super.getRenderModel(url);
    }

    @Override
    protected BaseScreen getRenderScreen(String url) {
        ThumbnailScreen thumbnailScreen = new ThumbnailScreen();
        thumbnailScreen.setOnCustomLayersCallback(new ThumbnailScreen.OnCustomLayersCallback() {
            @Override
            public BaseScreen.RenderLayer createThumbLayer(int texWidth, int texHeight) {
                // The layer sits at the origin, half the texture width wide and a quarter of it
                // tall, so it is always 2:1. For example, texWidth 1920 gives 960x480, whatever
                // texHeight is.
                return new BaseScreen.RenderLayer(0, 0, texWidth / 2, texWidth / 4);
            }
        });
        return thumbnailScreen;
    }

    @Override
    protected void applySecondaryRenderModel() {
        ((ThumbnailScreen) mRenderer.getRenderScreen()).setThumbHolder(mPlanarRenderModel);
        mPlanarRenderModel.setDrawElement(false);
    }

    @Override
    protected IRenderEffectStrategy getRenderInitEffectStrategy() {
        if (mStrategy != null) {
            return mStrategy;
        }

        sLogger.e("mStrategy is null!");
        return super.getRenderInitEffectStrategy();
    }

    @Override
    public void setRenderInitEffectStrategy(IRenderEffectStrategy strategy) {
        mStrategy = strategy;
    }

    @Override
    public void setCoverPlayerViewListener(IShareDependency.ICoverPlayerView.ICoverPlayerViewListener listener) {
        mCoverPlayerViewListener = listener;
    }

    @Override
    public void setLogoEnabled(boolean enabled) {
        super.setLogoEnabled(enabled);

        // Enabling applies the default logo to the planar model; disabling removes a logo only
        // when one is present.
        if (enabled) {
            ApplyAttributeUtils.setLogo(getLogoDefault(), FrameworksApplication.getInstance(),
                    false, mRenderer, mPlanarRenderModel, ApplyAttributeUtils.getSourceType(mUrlForParse));
        } else if (ApplyAttributeUtils.hasLogo(mPlanarRenderModel)) {
            ApplyAttributeUtils.removeLogo(mPlanarRenderModel);
        }
    }

    @Override
    public void setVideoAntiShaker(BasePlayerView.VideoAntiShaker videoAntiShaker) {
        // This is ignored for photos, when there is no renderer or work, and when the shaker is
        // null. Basic anti-shake is on for any mode other than NONE. The held temp reference is
        // cleared only when it is this same instance.
        if (mRenderer != null && mWork != null && !mWork.isPhoto() && videoAntiShaker != null) {
            mAntiShakeMode = videoAntiShaker.mAntiShakeMode;
            ApplyAttributeUtils.setBasicAntishakeEnabled(videoAntiShaker.mAntiShakeMode != IWork.AntiShakeMode.NONE,
                    mRenderer, mRenderModel, videoAntiShaker.mVideoAntiShakeController);
            if (mVideoAntiShakerTemp == videoAntiShaker) {
                mVideoAntiShakerTemp = null;
            }
        }
    }

    @Override
    protected VideoAntiShakeController.AntiShakeMode getVideoAntiShakeMode(IWork.AntiShakeMode workAntiShakeMode) {
        VideoAntiShakeController.AntiShakeMode antiShakeMode = null;
        // NORMAL and DIRECTIONAL both map to DEFAULT, and BULLET_TIME maps to BULLET_TIME; any
        // other mode, such as NONE, returns null.
        switch (workAntiShakeMode) {
            case NORMAL:
            case DIRECTIONAL:
                antiShakeMode = VideoAntiShakeController.AntiShakeMode.DEFAULT;
                break;
            case BULLET_TIME:
                antiShakeMode = VideoAntiShakeController.AntiShakeMode.BULLET_TIME;
                break;
        }
        return antiShakeMode;
    }

    @Override
    public void export(String path) {
        File file = new File(path);
        // Parent directories are created so the capture can write to path.
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        // With anti-shake on, the orientation of render layer 1 becomes a UV post matrix, so the
        // export matches the stabilised view. Otherwise an identity matrix clears any earlier post
        // matrix.
        if (isAntiShakeEnabled()) {
            Quaternion quaternion = mRenderer.getRenderModel().getLayerAt(1).getOrientation();
            mPlanarRenderModel.setPostMatrix(CoordinateUtil.toUVMatrix(quaternion));
        } else {
            Matrix4 matrix4 = new Matrix4();
            mPlanarRenderModel.setPostMatrix(matrix4);
        }
        // Renders the planar model at the work's full width and height and writes it to path.
        mRenderer.renderAndCapture(mWork.getWidth(), mWork.getHeight(), mPlanarRenderModel, path, new CaptureCallback() {
            @Override
            public void onBeforeRender() {
            }

            @Override
            public void onSuccess(ByteBuffer buffer) {
                try {
                    // Panorama info is written into the saved image. If that fails, the error is
                    // only printed and success code 0 is still reported.
                    PanoInfo.writeImagePanoramaInfo(path);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (mCoverPlayerViewListener != null) {
                    mCoverPlayerViewListener.onCoverSourceExported(path, 0);
                }
            }

            @Override
            public void onFailed(Throwable throwable) {
                throwable.printStackTrace();
                if (mCoverPlayerViewListener != null) {
                    // A failed capture reports the ERROR code for the same path.
                    mCoverPlayerViewListener.onCoverSourceExported(path, FrameworksAppConstants.ErrorCode.ERROR);
                }
            }
        });
    }

}
