/*
 * Builds the Rajawali textures a panorama renderer draws from, chosen by the type of an ISource,
 * and connects streaming textures to the media player held by a PlayerDelegate. For video and
 * live-stream sources, each texture's create and release callbacks pass its Surface, GlTarget or
 * VideoTexture to the player, so frames decoded by the player land in the texture. The render loop
 * calls updateStreamingTexture to latch new frames. reloadTexture swaps in textures for a new
 * source, and release detaches textures and the player. An optional secondary texture is filled
 * when the player or source reports a dual stream.
 */
package com.melsatra.insta360.sdk.render.renderer;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.os.Bundle;
import android.view.Surface;

import com.melsatra.arplayer.GlTarget;
import com.melsatra.arvmedia.previewer.VideoTexture;
import com.melsatra.insta360.arutils.exception.SourceException;
import com.melsatra.insta360.arutils.source.ISource;
import com.melsatra.insta360.arutils.source.ImageSource;
import com.melsatra.insta360.arutils.source.TextureSource;
import com.melsatra.insta360.arutils.utils.Insta360Log;
import com.melsatra.insta360.sdk.render.player.InstaARVMediaPlayer;
import com.melsatra.insta360.sdk.render.player.PlayerDelegate;

import org.rajawali3d.materials.textures.ATexture;
import org.rajawali3d.materials.textures.GLStreamingTexture;
import org.rajawali3d.materials.textures.StreamingTexture;
import org.rajawali3d.materials.textures.SurfaceStreamingTexture;
import org.rajawali3d.materials.textures.Texture;
import org.rajawali3d.materials.textures.TextureManager;
import org.rajawali3d.materials.textures.ThirdPartyStreamingTexture;
import org.rajawali3d.materials.textures.ThirdPartyTexture;
import org.rajawali3d.materials.textures.VideoStreamingTexture;

public class TextureHolder {

    private Context mContext;
    private String mOwnerIdentity;
    /**
     * Read again inside every player callback rather than captured once, so the callbacks always
     * reach whatever player the delegate holds at that moment.
     */
    private PlayerDelegate mPlayerDelegate;

    private ATexture mTexture;
    //secondary texture, used for dual stream sources
    private ATexture mSecondaryTexture;
    /**
     * Passed into surface-based streaming textures and tied to their SurfaceTexture frame events.
     */
    private SurfaceTexture.OnFrameAvailableListener mFrameAvailableListener;
    private VideoTexture.OnVideoTextureRenderCallback mVideoTextureFrameAvailableListener;
    /**
     * Passed only into GL-target textures made by makeGLStreamingTexture.
     */
    private GlTarget.OnFrameRenderCallback mFrameRenderCallback;

    /**
     * Lets surface-based textures latch frames while the player is not playing, for example to
     * show a frame while paused. It is cleared by release and by reloadTexture, so it must be set
     * again after each reload.
     */
    private boolean mForceUpdateTexture;


    /**
     * The listeners given here are captured by textures at the moment they are built, so they must
     * be set before initTexture or reloadTexture runs.
     */
    public TextureHolder(String identity, Context context, PlayerDelegate playerDelegate, SurfaceTexture.OnFrameAvailableListener frameListener, GlTarget.OnFrameRenderCallback renderCallback){
        mContext = context;
        mOwnerIdentity = identity;
        mPlayerDelegate = playerDelegate;
        mFrameAvailableListener = frameListener;
        mFrameRenderCallback = renderCallback;
    }

    /**
     * Only primary VideoStreamingTextures use this listener, and it is read when the texture is
     * built, so a change reaches only textures made later.
     */
    public void setVideoTextureFrameAvailableListener(VideoTexture.OnVideoTextureRenderCallback callback) {
        mVideoTextureFrameAvailableListener = callback;
    }

    /**
     * Queues both textures for removal by the TextureManager and destroys the player. After this
     * the context and player delegate are null, so setDataSource and initTexture can no longer be
     * used on this holder.
     */
    public void release() {
        mForceUpdateTexture = false;
        if (mTexture != null) {
            TextureManager.getInstance().taskRemove(mTexture);
        }
        if (mSecondaryTexture != null) {
            TextureManager.getInstance().taskRemove(mSecondaryTexture);
        }
        if (mPlayerDelegate.getPlayer() != null) {
            mPlayerDelegate.getPlayer().destroy();
        }

        mContext = null;
        mFrameAvailableListener = null;
        mVideoTextureFrameAvailableListener = null;
        mPlayerDelegate = null;
    }

    public void setDataSource(String url) throws Throwable {
        if (url.startsWith("Assets://")) {
            // replace strips every occurrence of the prefix, not only the leading one.
            // AssetManager.openFd throws rather than returning null when the asset is missing.
            AssetFileDescriptor afd = mContext.getAssets().openFd(url.replace("Assets://", ""));
            if (afd == null) {
                return;
            }
            if (mPlayerDelegate.getPlayer() != null) {
                mPlayerDelegate.getPlayer().setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            }
            // The player has already been given the descriptor, offset and length by this point,
            // so the holder closes its own copy.
            afd.close();
        } else if (url.startsWith("Resources://")) {
            // The text after the prefix must be a decimal resource id; any other text throws
            // NumberFormatException to the caller.
            AssetFileDescriptor afd = mContext.getResources().openRawResourceFd(Integer.parseInt(url.replace("Resources://", "")));
            if (afd == null) {
                return;
            }
            if (mPlayerDelegate.getPlayer() != null) {
                mPlayerDelegate.getPlayer().setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            }
            afd.close();
        } else {
            if (url.toLowerCase().startsWith("file://")) {
                if (mPlayerDelegate.getPlayer() != null) {
                    mPlayerDelegate.getPlayer().setDataSource(mContext, Uri.parse(url));
                }
            } else {
                if (mPlayerDelegate.getPlayer() != null) {
                    mPlayerDelegate.getPlayer().setDataSource(url);
                }
            }
        }
    }

    public void setForceUpdateTexture(boolean force) {
        mForceUpdateTexture = force;
    }

    public PlayerDelegate getPlayerDelegate() {
        return mPlayerDelegate;
    }

    /**
     * Swaps in textures for a new source and expects a texture to be set already; only the
     * secondary may be null. The old textures are always marked for recycling and removed from the
     * TextureManager in the finally block, so they are dropped even when initTexture throws.
     */
    public void reloadTexture(Insta360PanoRenderer renderer, ISource source) throws SourceException {
        // Cleared so that a forced update meant for the old source does not carry over to the new
        // one.
        mForceUpdateTexture = false;
        // The old references are kept here because initTexture overwrites both fields.
        ATexture oldTex = mTexture;
        ATexture secOldTex = mSecondaryTexture;
        // Runs before initTexture. For streaming textures the
        // player is destroyed and re-initialised, so the fresh player gets the create callbacks of
        // the new textures.
        releaseTexture();
        try {
            initTexture(renderer, source);
        } catch (SourceException e) {
            throw e;
        } finally {
            oldTex.shouldRecycle(true);
            TextureManager.getInstance().removeTexture(oldTex);
            if (secOldTex != null) {
                secOldTex.shouldRecycle(true);
                TextureManager.getInstance().removeTexture(secOldTex);
            }
        }
    }

    /**
     * Only streaming textures are tied to the player, so image and third-party textures leave it
     * running. The player is rebuilt with initPlayer right after it is destroyed, so it is ready
     * when the new textures call back.
     */
    protected void releaseTexture() {
        if (mTexture instanceof StreamingTexture || mTexture instanceof GLStreamingTexture || mTexture instanceof VideoStreamingTexture) {
            if (mPlayerDelegate.getPlayer() != null) {
                mPlayerDelegate.getPlayer().destroy();
                mPlayerDelegate.getPlayer().initPlayer();
            }
        }
    }

    public void setTexture(ATexture texture) {
        setTexture(texture, null);
    }

    /**
     * Sets both references directly, with no release of the textures they replace. The
     * single-argument form clears the secondary.
     */
    public void setTexture(ATexture texture, ATexture secTexture) {
        mTexture = texture;
        mSecondaryTexture = secTexture;
    }

    /**
     * Clearing the secondary first means a single-stream source never keeps a secondary from an
     * earlier source. A null source leaves the primary untouched. Unknown types throw
     * SourceException 103 after logging.
     */
    public void initTexture(Insta360PanoRenderer renderer, ISource source) throws SourceException {
        mSecondaryTexture = null;
        if (source != null) {
            switch (source.getType()) {
                case BITMAP:
                    Bitmap bitmap = (Bitmap)source.getData();
                    mTexture = new Texture("image_" + renderer.getId(), bitmap);
                    break;
                case IMAGE:
                    ImageSource imageSource = (ImageSource)source;
                    bitmap = imageSource.getBitmapByUrl(mContext);
                    mTexture = new Texture("image_" + renderer.getId(), bitmap);
                    break;
                case VIDEO:
                case LIVE_STREAM:
                    // Chooses the texture kind in a fixed order: a GL target if the player uses
                    // one, then VideoStreamingTexture for InstaARVMediaPlayer, and a surface
                    // texture otherwise. The surface texture is the fallback even when there is no
                    // player.
                    if (mPlayerDelegate.getPlayer() != null && mPlayerDelegate.getPlayer().useGLTarget()) {
                        mTexture = makeGLStreamingTexture(renderer.getId(), false);
                        if (mPlayerDelegate.getPlayer().useDualStream()) {
                            mSecondaryTexture = makeGLStreamingTexture(renderer.getId(), true);
                        }
                    } else if (mPlayerDelegate.getPlayer() != null && mPlayerDelegate.getPlayer() instanceof InstaARVMediaPlayer) {
                        mTexture = makeVideoStreamingTexture(renderer.getId(), false);
                        if (mPlayerDelegate.getPlayer().useDualStream()) {
                            mSecondaryTexture = makeVideoStreamingTexture(renderer.getId(), true);
                        }
                    } else {
                        mTexture = makeStreamingTexture(renderer.getId(), false);
                        if (mPlayerDelegate.getPlayer() != null && mPlayerDelegate.getPlayer().useDualStream()) {
                            mSecondaryTexture = makeStreamingTexture(renderer.getId(), true);
                        }
                    }
                    break;
                case TEXTURE:
                    TextureSource textureSource = (TextureSource)source;
                    // OES sources get streaming wrappers, while plain textures are wrapped with
                    // the width and height the source reports. Both kinds are keyed by the owner
                    // identity.
                    if (textureSource.isOESTexture()) {
                        mTexture = new ThirdPartyStreamingTexture(mOwnerIdentity, "stream_" + renderer.getId());
                        if (textureSource.isDualStream()) {
                            mSecondaryTexture = new ThirdPartyStreamingTexture(mOwnerIdentity, "stream2_" + renderer.getId());
                        }
                    } else {
                        mTexture = new ThirdPartyTexture(mOwnerIdentity, "image_" + renderer.getId(), textureSource.getWidth(), textureSource.getHeight());
                        if (textureSource.isDualStream()) {
                            mSecondaryTexture = new ThirdPartyTexture(mOwnerIdentity, "image2_" + renderer.getId(), textureSource.getWidth(), textureSource.getHeight());
                        }
                    }
                    break;
                default :
                    Insta360Log.e("xym", "unknown type : " + source.getData().toString());
                    throw new SourceException(103, source);
            }
            // Mipmapping is turned off for every texture this method builds.
            if (mTexture != null) {
                mTexture.setMipmap(false);
            }
            if (mSecondaryTexture != null) {
                mSecondaryTexture.setMipmap(false);
            }
        }
    }

    /**
     * Builds a standalone texture that is never stored in this holder. It returns null when
     * decoding fails or yields no bitmap. The name joins the current millisecond time and the
     * owner identity, so repeated loads get distinct names.
     */
    public ATexture loadImageTexture(String url) {
        ImageSource imageSource = new ImageSource(url);
        Bitmap bitmap = null;
        try {
            bitmap = imageSource.getBitmapByUrl(mContext);
        } catch (SourceException e) {
            Insta360Log.e("xym", "load image failed : " + url);
        }
        if (bitmap == null) {
            return null;
        }
        ATexture tex = new Texture("image_" + System.currentTimeMillis() + mOwnerIdentity, bitmap);
        tex.setMipmap(false);
        return tex;
    }

    /**
     * Surface textures latch a frame only while playing or when forced. GL textures latch on every
     * call and forward params. Video textures latch only when at least one param is passed. In
     * every branch the secondary is updated after the primary and only if it is the same kind.
     */
    public void updateStreamingTexture(Object... params) {
        if (mTexture instanceof SurfaceStreamingTexture) {
            if (mPlayerDelegate != null && (mForceUpdateTexture || mPlayerDelegate.isPlaying())) {
                ((SurfaceStreamingTexture) mTexture).updateTexImage();
                if (mSecondaryTexture != null && mSecondaryTexture instanceof SurfaceStreamingTexture) {
                    ((SurfaceStreamingTexture) mSecondaryTexture).updateTexImage();
                }
            }
        } else if (mTexture instanceof GLStreamingTexture) {
            if (mPlayerDelegate != null) {
                ((GLStreamingTexture) mTexture).updateTexImage(params);
                if (mSecondaryTexture != null && mSecondaryTexture instanceof GLStreamingTexture) {
                    ((GLStreamingTexture) mSecondaryTexture).updateTexImage(params);
                }
            }
        } else {
            if (params != null && params.length > 0
                    && mTexture instanceof VideoStreamingTexture) {
                ((VideoStreamingTexture) mTexture).updateTextureImage();
                // The frame time and repeat offset of the primary video texture are written into
                // the player's extra Bundle under fixed keys, so code reading that Bundle sees the
                // frame just latched.
                Bundle ext = getPlayerDelegate().getPlayer().getExtra();
                if (ext != null) {
                    ext.putLong("frameSrcTime", ((VideoStreamingTexture) mTexture).getCurrentFrameTime());
                    ext.putLong("repeatMediaTimeOffset", ((VideoStreamingTexture) mTexture).getCurrentRepeatMediaTimeOffset());
                }
                if (mSecondaryTexture != null && mSecondaryTexture instanceof VideoStreamingTexture) {
                    ((VideoStreamingTexture) mSecondaryTexture).updateTextureImage();
                }
            }
        }
    }

    public ATexture getTexture() {
        return mTexture;
    }

    public ATexture getSecondaryTexture() {
        return mSecondaryTexture;
    }

    /**
     * The millisecond suffix gives each rebuilt texture a new name, so a texture made during
     * reload is named apart from the one it replaces. The dual flag picks which player hooks get
     * the surface: the secondary hooks or the primary ones.
     */
    private ATexture makeStreamingTexture(String id, boolean dualStream) {
        if (dualStream) {
            return new SurfaceStreamingTexture(mOwnerIdentity, "movie2_" + id + "_" + System.currentTimeMillis(), new SurfaceStreamingTexture.OnSurfaceCallback() {

                @Override
                public void onCreateSurface(Surface surface) {
                    if (mPlayerDelegate.getPlayer() != null) {
                        mPlayerDelegate.getPlayer().onCreateSecSurface(surface);
                    }
                }

                @Override
                public void onReleaseSurface(Surface surface) {
                    if (mPlayerDelegate.getPlayer() != null) {
                        mPlayerDelegate.getPlayer().onReleaseSecSurface(surface);
                    }
                }

            }, mFrameAvailableListener);
        } else {
            return new SurfaceStreamingTexture(mOwnerIdentity, "movie_" + id + "_" + System.currentTimeMillis(), new SurfaceStreamingTexture.OnSurfaceCallback() {

                @Override
                public void onCreateSurface(Surface surface) {
                    if (mPlayerDelegate.getPlayer() != null) {
                        mPlayerDelegate.getPlayer().onCreateSurface(surface);
                    }
                }

                @Override
                public void onReleaseSurface(Surface surface) {
                    if (mPlayerDelegate.getPlayer() != null) {
                        mPlayerDelegate.getPlayer().onReleaseSurface(surface);
                    }
                }

            }, mFrameAvailableListener);
        }
    }

    /**
     * The player takes a single GL target, so only the primary texture hands its target on. The
     * secondary is named "movie2_", as the other dual-stream textures are.
     */
    private ATexture makeGLStreamingTexture(String id, final boolean dualStream) {
        // The secondary still gets its own GLStreamingTexture and frame callback; its target
        // callbacks are simply no-ops.
        return new GLStreamingTexture(mOwnerIdentity, (dualStream ? "movie2_" : "movie_") + id + "_" + System.currentTimeMillis(), new GLStreamingTexture.OnGLTargetCallback() {

            @Override
            public void onCreateGLTarget(GlTarget glTarget) {
                if (!dualStream && mPlayerDelegate.getPlayer() != null) {
                    mPlayerDelegate.getPlayer().onCreateGLTarget(glTarget);
                }
            }

            @Override
            public void onReleaseGLTarget(GlTarget glTarget) {
                if (!dualStream && mPlayerDelegate.getPlayer() != null) {
                    mPlayerDelegate.getPlayer().onReleaseGLTarget(glTarget);
                }
            }

        }, mFrameRenderCallback);
    }

    /**
     * Both variants forward VideoTexture lifecycle events to the player only when it is an
     * InstaARVMediaPlayer. The secondary is built with a literal true where the primary passes the
     * frame listener.
     */
    private ATexture makeVideoStreamingTexture(String id, boolean dualStream) {
        if (dualStream) {
            return new VideoStreamingTexture(mOwnerIdentity, "movie2_" + id + "_" + System.currentTimeMillis(), new VideoStreamingTexture.OnVideoTextureCallback() {

                @Override
                public void onCreatedVideoTexture(VideoTexture videoTexture) {
                    if (mPlayerDelegate.getPlayer() != null && mPlayerDelegate.getPlayer() instanceof InstaARVMediaPlayer) {
                        ((InstaARVMediaPlayer) mPlayerDelegate.getPlayer()).onCreateSecVideoTexture(videoTexture);
                    }
                }

                @Override
                public void onReleaseVideoTexture(VideoTexture videoTexture) {
                    if (mPlayerDelegate.getPlayer() != null && mPlayerDelegate.getPlayer() instanceof InstaARVMediaPlayer) {
                        ((InstaARVMediaPlayer) mPlayerDelegate.getPlayer()).onReleaseSecVideoTexture(videoTexture);
                    }
                }

            }, true);
        } else {
            return new VideoStreamingTexture(mOwnerIdentity, "movie_" + id + "_" + System.currentTimeMillis(), new VideoStreamingTexture.OnVideoTextureCallback() {

                @Override
                public void onCreatedVideoTexture(VideoTexture videoTexture) {
                    if (mPlayerDelegate.getPlayer() != null && mPlayerDelegate.getPlayer() instanceof InstaARVMediaPlayer) {
                        // Hands the primary's native instance id to the secondary texture. This
                        // happens only if the secondary already exists when this callback fires,
                        // and it is done before the player learns of the primary texture.
                        if (mSecondaryTexture != null) {
                            ((VideoStreamingTexture) mSecondaryTexture).setNativeInstanceId(videoTexture.getNativeInstanceId());
                        }
                        ((InstaARVMediaPlayer) mPlayerDelegate.getPlayer()).onCreateVideoTexture(videoTexture);
                    }
                }

                @Override
                public void onReleaseVideoTexture(VideoTexture videoTexture) {
                    if (mPlayerDelegate.getPlayer() != null && mPlayerDelegate.getPlayer() instanceof InstaARVMediaPlayer) {
                        ((InstaARVMediaPlayer) mPlayerDelegate.getPlayer()).onReleaseVideoTexture(videoTexture);
                    }
                }

            }, mVideoTextureFrameAvailableListener);
        }
    }
}
