/*
 * Renders a work as a still cover image and exports it to a file. Loading the source builds a
 * planar model, stitched when the source has an offset and otherwise a flat plane sized to the
 * source's aspect ratio. That model becomes the ThumbnailScreen's thumb holder but is not drawn on
 * the main view. Once loading finishes, the view seeks to the start, and each completed seek
 * pauses playback and notifies the cover listener. export reuses the planar model, applying the
 * anti-shake rotation when enabled, renders it offscreen at the work's size, writes panorama info
 * into the saved file and reports a result code to the listener.
 */
package com.melsatra.insta360one2.view.player;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;

import com.melsatra.arcompose.PanoInfo;
import com.melsatra.insta360.arutils.exception.SourceException;
import com.melsatra.insta360.arutils.source.ISource;
import com.melsatra.insta360.arutils.source.SourceFactory;
import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.util.CoordinateUtil;
import com.melsatra.insta360.frameworks.util.FrameworksAppConstants;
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

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;

import org.rajawali3d.materials.textures.ISurfacePlayer;
import org.rajawali3d.math.Matrix4;
import org.rajawali3d.math.Quaternion;

public class CoverPlayerView extends BasePlayerView implements IShareDependency.ICoverPlayerView {

    private static Logger sLogger = Logger.getLogger(CoverPlayerView.class);

    /**
     * Receives seek-complete and export results; every call site checks it for null, so leaving it
     * unset just drops those notifications.
     */
    private IShareDependency.ICoverPlayerView.ICoverPlayerViewListener mCoverPlayerViewListener;

    /**
     * Strategy injected through setRenderInitEffectStrategy; while it is null the base class
     * default is used.
     */
    private IRenderEffectStrategy mStrategy;

    /**
     * Planar model rebuilt by getRenderModel on each load and shared by the thumbnail screen, the
     * logo setter and export; it keeps its previous value when no source is found.
     */
    private PlanarRenderModel mPlanarRenderModel;

    public CoverPlayerView(Context context) {
        super(context);
    }

    public CoverPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CoverPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(value = Build.VERSION_CODES.LOLLIPOP)
    public CoverPlayerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void applySecondaryRenderModel() {
        // The cast holds because getRenderScreen here always creates a ThumbnailScreen; the planar
        // model stays attached as the thumb holder but is not drawn as an element of its own.
        ThumbnailScreen screen = (ThumbnailScreen) mRenderer.getRenderScreen();
        screen.setThumbHolder(mPlanarRenderModel);
        mPlanarRenderModel.setDrawElement(false);
    }

    @Override
    protected OnLoadSourceListener createOnLoadSourceListener() {
        // Wraps the base listener so its loading work runs first; the steps after it use the
        // renderer's texture holder and player delegate.
        final OnLoadSourceListener onLoadSourceListener = super.createOnLoadSourceListener();
        return new OnLoadSourceListener() {
            @Override
            public void loadSourceFinish(ISource source) {
                onLoadSourceListener.loadSourceFinish(source);

                mRenderer.getTextureHolder().getPlayerDelegate().setOnSeekCompleteListener(
                        new ISurfacePlayer.OnSeekCompleteListener() {
                            @Override
                            public void onSeekComplete(ISurfacePlayer mp) {
                                // Each completed seek leaves playback paused, so the cover stays
                                // on the frame sought to before the listener hears of it.
                                pause(true);
                                if (mCoverPlayerViewListener != null) {
                                    mCoverPlayerViewListener.onCoverSeekComplete();
                                }
                            }
                        }
                );

                // seek to the start when no state is being restored
                if (mRestoreStateParams == null) {
                    seekTo(0);
                }
            }

            @Override
            public void loadSourceError(SourceException error) {
                onLoadSourceListener.loadSourceError(error);
            }
        };
    }

    @Override
    protected RenderModel getRenderModel(String url) {
        ISource source = getSource(mWork, mUrl);
        if (source != null) {
            if (source.hasOffset()) {
                // planar stitch model for cover
                mPlanarRenderModel = new ShaderPlanarStitchModel(url, useWaterProofShader());
            } else {
                // Float division keeps the fraction; a 3840x1920 source gives 2.0, so the plane is
                // 4 units wide and 2 high.
                float whRatio = source.getWidth() * 1.0f / source.getHeight();
                mPlanarRenderModel = new PlanarModel(url, 4, 4 / whRatio);
                mPlanarRenderModel.setCameraAutoAdaptive(true);
                ((PlanarModel) mPlanarRenderModel).setAdaptiveSizeToSurface(true);
                mPlanarRenderModel.onSurfaceSizeChanged(source.getWidth(), source.getHeight());
            }
        }
        // The planar model is a side product; the main render model still comes from the base
        // class.
        return super.getRenderModel(url);
    }

    @Override
    protected BaseScreen getRenderScreen(String url) {
        ThumbnailScreen screen = new ThumbnailScreen();
        screen.setOnCustomLayersCallback(new ThumbnailScreen.OnCustomLayersCallback() {
            @Override
            public BaseScreen.RenderLayer createThumbLayer(int width, int height) {
                // The thumb layer sits at the origin in a 2:1 box tied only to the width; a
                // 1080-pixel-wide screen gives 540x270 whatever the height.
                return new BaseScreen.RenderLayer(0, 0, width / 2, width / 4);
            }
        });
        return screen;
    }

    @Override
    protected IRenderEffectStrategy getRenderInitEffectStrategy() {
        if (mStrategy != null) {
            return mStrategy;
        }
        return super.getRenderInitEffectStrategy();
    }

    @Override
    public void setRenderInitEffectStrategy(IRenderEffectStrategy strategy) {
        mStrategy = strategy;
    }

    @Override
    public void setCoverPlayerViewListener(IShareDependency.ICoverPlayerView.ICoverPlayerViewListener coverPlayerViewListener) {
        mCoverPlayerViewListener = coverPlayerViewListener;
    }

    @Override
    public void setLogoEnabled(boolean enabled) {
        super.setLogoEnabled(enabled);
        if (enabled) {
            // Besides the base handling, the logo is applied to or removed from the planar model
            // so exported covers follow the same setting; removal is skipped when no logo is
            // present.
            ApplyAttributeUtils.setLogo(getLogoDefault(), FrameworksApplication.getInstance(), false, mRenderer, mPlanarRenderModel, ApplyAttributeUtils.getSourceType(mUrlForParse));
        } else {
            if (ApplyAttributeUtils.hasLogo(mPlanarRenderModel)) {
                ApplyAttributeUtils.removeLogo(mPlanarRenderModel);
            }
        }
    }

    @Override
    public void onDestroy() {
        if (mPlayerDelegate != null) {
            // Detaches the seek listener before teardown so a seek that finishes late cannot pause
            // the view or notify the listener afterwards.
            mPlayerDelegate.setOnSeekCompleteListener(null);
        }
        super.onDestroy();
    }

    @Override
    public void export(final String savePath) {
        // Missing parent folders are created before rendering so the capture has a directory to
        // write into.
        File folder = new File(savePath).getParentFile();
        if (!folder.exists()) {
            folder.mkdirs();
        }

        // anti shake
        if (isAntiShakeEnabled()) {
            // With anti-shake on, the orientation of the main model's layer at index 1 is turned
            // into a UV matrix so the export carries the same rotation; otherwise a fresh Matrix4
            // replaces any earlier post matrix.
            Quaternion rotation = mRenderer.getRenderModel().getLayerAt(1).getOrientation();
            mPlanarRenderModel.setPostMatrix(CoordinateUtil.toUVMatrix(rotation));
        } else {
            Matrix4 postMatrix = new Matrix4();
            mPlanarRenderModel.setPostMatrix(postMatrix);
        }

        SourceFactory.create(mUrlForParse);
        // Renders the planar model offscreen at the work's full width and height into savePath,
        // independent of the view's own size.
        mRenderer.renderAndCapture(mWork.getWidth(), mWork.getHeight(), mPlanarRenderModel, savePath, new CaptureCallback() {
            @Override
            public void onBeforeRender() {
            }

            @Override
            public void onSuccess(ByteBuffer buffer) {
                try {
                    // Panorama metadata is written into the saved image after capture; an
                    // IOException here is only printed and the listener still receives code 0.
                    PanoInfo.writeImagePanoramaInfo(savePath);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (mCoverPlayerViewListener != null) {
                    mCoverPlayerViewListener.onCoverSourceExported(savePath, 0);
                }
            }

            @Override
            public void onFailed(Throwable e) {
                e.printStackTrace();
                if (mCoverPlayerViewListener != null) {
                    // Failures report ErrorCode.ERROR with the same path, so the listener tells
                    // outcomes apart by the code alone.
                    mCoverPlayerViewListener.onCoverSourceExported(savePath, FrameworksAppConstants.ErrorCode.ERROR);
                }
            }
        });
    }

}
