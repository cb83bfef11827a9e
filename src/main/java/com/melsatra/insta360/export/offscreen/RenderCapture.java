/*
 * Captures a renderer's frames into a TextureEncoder at a fixed rate. startCapture creates and
 * starts the encoder, then a single-thread timer ticks once per frame interval and offers the
 * renderer a task that encodes its current texture with a timestamp taken at the tick. stopCapture
 * shuts the timer down before stopping the encoder. Both are synchronized so a start and a stop
 * cannot interleave.
 */
package com.melsatra.insta360.export.offscreen;

import com.melsatra.arcompose.TextureEncoder;
import com.melsatra.insta360.sdk.render.renderer.Insta360PanoRenderer;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Records what a renderer shows into a video (or live stream) at output: at the frame rate, a task
 * on the renderer's GL thread hands the current frame to a texture encoder.
 */
public class RenderCapture {

    private final Insta360PanoRenderer mRenderer;
    private final int mFrameRate;
    private final int mWidth;
    private final int mHeight;
    private final int mBitrate;
    private final String mOutput;
    /**
     * Read only when startCapture builds the encoder, so it must be set before that call to take
     * effect.
     */
    private TextureEncoder.Callbacks mCallbacks;
    private TextureEncoder mEncoder;
    private ScheduledExecutorService mTimer;
    private long mStartNs;

    public RenderCapture(Insta360PanoRenderer renderer, int frameRate, int width, int height, int bitrate, String output,
                         boolean withAudio) {
        mRenderer = renderer;
        mFrameRate = frameRate;
        mWidth = width;
        mHeight = height;
        mBitrate = bitrate;
        mOutput = output;
    }

    public void setTextureEncoderCallback(TextureEncoder.Callbacks callbacks) {
        mCallbacks = callbacks;
    }

    /**
     * immediately: the first frame is taken at once rather than after one frame interval.
     */
    public synchronized void startCapture(boolean immediately) {
        // A second start while capturing is ignored, so one encoder and one timer exist at a time.
        if (mEncoder != null) {
            return;
        }
        mEncoder = new TextureEncoder(mOutput, mWidth, mHeight, mFrameRate, mBitrate, mCallbacks);
        mEncoder.start();
        mStartNs = System.nanoTime();
        // Frame period in microseconds, matching the MICROSECONDS unit below: 30 fps gives 33333,
        // and a rate of 0 or less counts as 1, giving one tick a second.
        long interval = 1000000L / Math.max(1, mFrameRate);
        mTimer = Executors.newSingleThreadScheduledExecutor();
        mTimer.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                // Copied to a local so the GL task uses the encoder current at this tick, and a
                // tick after stopCapture cleared the field does nothing.
                final TextureEncoder encoder = mEncoder;
                if (encoder == null) {
                    return;
                }
                final long pts = System.nanoTime() - mStartNs;
                mRenderer.internalOfferTask(new Runnable() {
                    @Override
                    public void run() {
                        // Id 0 is passed while the renderer holds no texture.
                        encoder.encodeFrame(mRenderer.getTextureHolder().getTexture() == null ? 0
                                : mRenderer.getTextureHolder().getTexture().getTextureId(), pts);
                    }
                });
            }
        }, immediately ? 0 : interval, interval, TimeUnit.MICROSECONDS);
    }

    public synchronized void stopCapture() {
        if (mTimer != null) {
            // The timer goes first so no new frame task is offered to an encoder being stopped.
            mTimer.shutdownNow();
            mTimer = null;
        }
        if (mEncoder != null) {
            mEncoder.stop();
            mEncoder = null;
        }
    }
}
