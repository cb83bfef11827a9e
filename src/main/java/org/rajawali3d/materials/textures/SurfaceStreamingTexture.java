/*
 * Wraps the player's decode Surface in a streaming texture and keeps the texture and the Surface's
 * owner in step. The public constructor builds a SurfaceHandler and passes it both to the base
 * class, as its surface listener, and back through the private constructor, which links it to this
 * texture. Whenever a Surface is set, the handler remembers it for release, so reset and remove
 * can hand that same Surface back through the callback and then free it. updateTexImage is the
 * per-frame step that latches a frame and publishes its matrix.
 */
package org.rajawali3d.materials.textures;

import android.graphics.SurfaceTexture;
import android.view.Surface;

import com.melsatra.insta360.sdk.render.util.TextureMatrices;

import org.rajawali3d.math.Matrix4;

/**
 * A video texture fed through a Surface: when the texture is made on the GL thread, the player
 * gets the Surface to decode into (onCreateSurface); when it is reset or removed, the player is
 * told to stop using it (onReleaseSurface). Each latched frame brings its texture matrix.
 */
public class SurfaceStreamingTexture extends StreamingTexture {

    public interface OnSurfaceCallback {
        void onCreateSurface(Surface surface);

        void onReleaseSurface(Surface surface);
    }

    /**
     * Same object the base class got as listener; kept here so reset and remove can reach its
     * release.
     */
    private final SurfaceHandler mHandler;
    /**
     * Reused buffer for each frame's 4x4 matrix, column-major as SurfaceTexture fills it, so no
     * array is allocated per frame.
     */
    private final float[] mTransform = new float[16];

    public SurfaceStreamingTexture(String ownerIdentity, String name, OnSurfaceCallback callback,
                                   SurfaceTexture.OnFrameAvailableListener frameAvailableListener) {
        this(name, new SurfaceHandler(callback, frameAvailableListener));
        setOwnerIdentity(ownerIdentity);
    }

    private SurfaceStreamingTexture(String name, SurfaceHandler handler) {
        super(name, handler);
        mHandler = handler;
        // setSurface dereferences mTexture, so it relies on this back link being set before any
        // Surface arrives.
        handler.mTexture = this;
    }

    /**
     * Latches the newest frame and takes its texture matrix.
     */
    public void updateTexImage() {
        SurfaceTexture surfaceTexture = getSurfaceTexture();
        // No SurfaceTexture yet, or none any more, means no frame to latch; the matrix is left as
        // it was.
        if (surfaceTexture == null) {
            return;
        }
        update();
        // Read after update so the matrix belongs to the frame just latched, then stored in
        // TextureMatrices under this texture as a new Matrix4.
        surfaceTexture.getTransformMatrix(mTransform);
        TextureMatrices.set(this, new Matrix4(mTransform));
    }

    @Override
    void reset() throws TextureException {
        // The player is told to drop the Surface before the base class resets the texture behind
        // it.
        mHandler.release();
        super.reset();
    }

    @Override
    void remove() throws TextureException {
        mHandler.release();
        super.remove();
    }

    private static class SurfaceHandler implements ISurfaceListener {
        private final OnSurfaceCallback mCallback;
        private final SurfaceTexture.OnFrameAvailableListener mFrameAvailableListener;
        private SurfaceStreamingTexture mTexture;
        private Surface mSurface;

        SurfaceHandler(OnSurfaceCallback callback, SurfaceTexture.OnFrameAvailableListener frameAvailableListener) {
            mCallback = callback;
            mFrameAvailableListener = frameAvailableListener;
        }

        @Override
        public void setSurface(Surface surface) {
            mSurface = surface;
            // The frame listener goes on only when one was given and the SurfaceTexture exists.
            if (mFrameAvailableListener != null && mTexture.getSurfaceTexture() != null) {
                mTexture.getSurfaceTexture().setOnFrameAvailableListener(mFrameAvailableListener);
            }
            if (mCallback != null) {
                mCallback.onCreateSurface(surface);
            }
        }

        void release() {
            // No Surface held, or one already released, makes a repeated reset or remove a no-op.
            if (mSurface == null) {
                return;
            }
            if (mCallback != null) {
                // The owner is told while the Surface is still valid, before it is released below.
                mCallback.onReleaseSurface(mSurface);
            }
            mSurface.release();
            mSurface = null;
        }
    }
}
